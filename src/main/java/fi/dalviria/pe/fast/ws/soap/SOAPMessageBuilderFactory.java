package fi.dalviria.pe.fast.ws.soap;

/** Defines a factory for message builders.
 * @param <T> The message type, e.g. Document or SOAPMessage. */
public interface SOAPMessageBuilderFactory<T> {

  /** Creates a new message builder.
   * @param wsaVersion The WS addressing version to use. */
  SOAPMessageBuilder<T> getBuilder(WSAddressingVersion wsaVersion);
}
