package fi.dalviria.pe.fast.ws.soap;

/** Represents the WS-Addressing version to be used. */
public enum WSAddressingVersion {
  /** The submission version of WS-Addressing. */
  WSA_SUBMISSION,
  /** The WS-Addressing 1.0 recommendation version. */
  WSA_RECOMMENDATION
}
