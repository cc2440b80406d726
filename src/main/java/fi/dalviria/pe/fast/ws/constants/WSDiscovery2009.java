/*
 * Holds the namespace URI of the OASIS 2009 WS-Discovery schema and the QNames of its message and
 * content elements, grouped in the nested Schema class. Each QName joins Schema.NS_URI with a
 * local name, so it only matches elements in that namespace.
 */
package fi.dalviria.pe.fast.ws.constants;

import javax.xml.namespace.QName;

/**
 * Constants for the OASIS 2009 version (DPWS 1.1) of WS-Discovery.
 */
public abstract class WSDiscovery2009 {

  /**
   * Mirrors WSDiscovery2005.Schema name for name, and only NS_URI differs. A QName here therefore
   * never equals its counterpart there, even though both have the same local part.
   */
  public abstract static class Schema {

    /**
     *
     * Target namespace.
     */
    public static final String NS_URI =
            "http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01";

    /**
     *
     * Elements.
     */
    public static final QName BYE_ELEM =
            new QName(NS_URI, "Bye");

    public static final QName HELLO_ELEM =
            new QName(NS_URI, "Hello");

    public static final QName METADATA_VERSION_ELEM =
            new QName(NS_URI, "MetadataVersion");

    public static final QName PROBE_ELEM =
            new QName(NS_URI, "Probe");

    public static final QName PROBE_MATCH_ELEM =
            new QName(NS_URI, "ProbeMatch");

    public static final QName PROBE_MATCHES_ELEM =
            new QName(NS_URI, "ProbeMatches");

    public static final QName RESOLVE_MATCHES_ELEM =
            new QName(NS_URI, "ResolveMatches");

    public static final QName SCOPES_ELEM =
            new QName(NS_URI, "Scopes");

    public static final QName TYPES_ELEM =
            new QName(NS_URI, "Types");

    /**
     * Callers that accept either version must test against both classes' constants.
     */
    public static final QName XADDRS_ELEM =
            new QName(NS_URI, "XAddrs");
  }
}
