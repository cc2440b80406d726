package fi.dalviria.pe.fast.ws.soap;

/** Interface for simple SOAPMessenger factories. */
public interface SOAPMessengerFactory {
  /** Creates a new instance of a SOAPMessenger. */
  SOAPMessenger createMessenger();
}
