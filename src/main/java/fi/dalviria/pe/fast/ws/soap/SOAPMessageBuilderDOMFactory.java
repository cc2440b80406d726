/*
 * Hands out SOAPMessageBuilderDOM instances; one factory is created when the class loads, and
 * getSharedInstance returns that same factory on every call.
 */
package fi.dalviria.pe.fast.ws.soap;

import javax.xml.soap.SOAPMessage;

/** Factory for DOM-based SOAP message builders. */
public class SOAPMessageBuilderDOMFactory implements SOAPMessageBuilderFactory<SOAPMessage> {

  private static final SOAPMessageBuilderDOMFactory sharedInstance = new SOAPMessageBuilderDOMFactory();

  @Override
  public SOAPMessageBuilder<SOAPMessage> getBuilder(WSAddressingVersion wsaVersion) {
    // Each call builds a new builder, so separate callers never share one builder's visitor
    // fields.
    return new SOAPMessageBuilderDOM(wsaVersion);
  }

  public static SOAPMessageBuilderFactory<SOAPMessage> getSharedInstance() {
    return sharedInstance;
  }
}
