/*
 * Names of WS-BPEL elements as qualified names in the executable-process namespace, so parsed
 * element names can be compared against them. The class is abstract and has only static fields, so
 * it is not instantiated directly.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel;

import javax.xml.namespace.QName;

/**
 * Element names of the WS-BPEL 2.0 executable process schema, as qualified names.
 */
public abstract class WS_BPEL_Constants {

  /**
   *
   * Target namespace.
   */
  public static final String NS_URI =
          "http://docs.oasis-open.org/wsbpel/2.0/process/executable";

  /**
   *
   * Elements.
   */
  public static final QName FROM_ELEM =
          new QName(NS_URI, "from");

  /**
   * The plural names are separate elements that hold the singular part elements.
   */
  public static final QName FROM_PARTS_ELEM =
          new QName(NS_URI, "fromParts");

  public static final QName FROM_PART_ELEM =
          new QName(NS_URI, "fromPart");

  public static final QName TO_PARTS_ELEM =
          new QName(NS_URI, "toParts");

  public static final QName TO_PART_ELEM =
          new QName(NS_URI, "toPart");
}
