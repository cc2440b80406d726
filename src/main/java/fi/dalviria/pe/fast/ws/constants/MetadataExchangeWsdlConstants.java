/*
 * Holds WS-MetadataExchange names as constants in a nested class: the namespace string, element
 * QNames built from it, and the local name of the Dialect attribute.
 */
package fi.dalviria.pe.fast.ws.constants;

import javax.xml.namespace.QName;

/**
 * Constants for WS-MetadataExchange (2004/09 namespace): the elements of its schema.
 */
public abstract class MetadataExchangeWsdlConstants {

  /**
   * Callers reach these as MetadataExchangeWsdlConstants.Schema2.X. The class is abstract, so it
   * cannot be instantiated directly.
   */
  public abstract static class Schema2 {

    /**
     *
     * Target namespace.
     */
    public static final String NS_URI =
            "http://schemas.xmlsoap.org/ws/2004/09/mex";

    /**
     *
     * Elements.
     */
    public static final QName GET_METADATA_ELEM =
            new QName(NS_URI, "GetMetadata");

    public static final QName LOCATION_ELEM =
            new QName(NS_URI, "Location");

    public static final QName METADATA_ELEM =
            new QName(NS_URI, "Metadata");

    public static final QName METADATA_REFERENCE_ELEM =
            new QName(NS_URI, "MetadataReference");

    /**
     * Each element QName pairs NS_URI with a local name, so comparisons with parsed elements match
     * on both parts.
     */
    public static final QName METADATA_SECTION_ELEM =
            new QName(NS_URI, "MetadataSection");

    /**
     *
     * Attributes.
     */
    public static final String DIALECT_ATTR = "Dialect";
  }
}
