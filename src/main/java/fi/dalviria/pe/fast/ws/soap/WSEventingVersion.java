package fi.dalviria.pe.fast.ws.soap;

/** The WS-Eventing version to be used. */
public enum WSEventingVersion {
  /** The submission version of WS-Eventing. */
  WSE_SUBMISSION,
  /** The recommendation version of WS-Eventing. */
  WSE_RECOMMENDATION
}
