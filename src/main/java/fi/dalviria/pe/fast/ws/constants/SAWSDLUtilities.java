package fi.dalviria.pe.fast.ws.constants;

import javax.xml.namespace.QName;

/**
 * Names of the SAWSDL (Semantic Annotations for WSDL and XML Schema) attributes, as keys of the
 * external attributes read from a WSDL element.
 */
public abstract class SAWSDLUtilities {

  /**
   * All three attribute keys use this namespace. A QName key matches only if its namespace string
   * equals this one exactly.
   */
  public static final String NS_URI = "http://www.w3.org/ns/sawsdl";

  /**
   * The local part is case-sensitive, so "modelreference" would not match this key.
   */
  public static final QName MODEL_REFERENCE_ATTRIBUTE =
          new QName(NS_URI, "modelReference");

  public static final QName LIFTING_MAPPING_ATTRIBUTE =
          new QName(NS_URI, "liftingSchemaMapping");

  public static final QName LOWERING_MAPPING_ATTRIBUTE =
          new QName(NS_URI, "loweringSchemaMapping");
}
