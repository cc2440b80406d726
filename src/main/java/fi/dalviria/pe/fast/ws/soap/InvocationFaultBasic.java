/*
 * Turns a SOAP fault into an InvocationFault, built from a wrapped exception, a plain message or a
 * Fault element. parseFromXml finds the Fault child of a body and passes it to the element
 * constructor, which reads the code and text in the SOAP 1.1 or 1.2 layout; any part it cannot
 * find stays null.
 */
package fi.dalviria.pe.fast.ws.soap;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.soap.SOAPUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.QNameUtility;
import fi.dalviria.pe.fast.util.constants.soap.Soap11;
import fi.dalviria.pe.fast.util.constants.soap.Soap12;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;

import org.w3c.dom.Element;

public class InvocationFaultBasic extends InvocationFault {

	private Element faultElement;
	
	private QName faultCode;
	private String faultString;

	/**
	 * The code is the SOAP 1.2 Sender fault, the text is the cause's toString, and no fault
	 * element is kept.
	 */
	public InvocationFaultBasic(Exception cause) {
		super(cause);
		this.faultCode = SOAPConstants.SOAP_SENDER_FAULT;
		this.faultString = cause.toString();
	}

	public InvocationFaultBasic(Element faultElement) {
		super((String)null);
		this.faultElement = faultElement;

		QName codeElementName;
		String soapVersion = SOAPUtility.identifySoapVersion(faultElement);
		// Only SOAP 1.1 is matched by name; any other version string is read as SOAP 1.2, with
		// Code/Value and Reason/Text children.
		switch (soapVersion) {
		case SOAPConstants.SOAP_1_1_PROTOCOL:
			codeElementName = Soap11.FAULTCODE_ELEM;
			Element stringElement = XMLUtility.getChildElementByName(
					faultElement, Soap11.FAULTSTRING_ELEM);
			if (stringElement != null) {
				faultString = stringElement.getTextContent();
			}
			break;
		default:
			codeElementName = Soap12.CODE_ELEM;
			Element reasonElement = XMLUtility.getChildElementByName(
					faultElement, Soap12.REASON_ELEM);
			if (reasonElement != null) {
				Element textElement = XMLUtility.getChildElementByName(
						reasonElement, Soap12.TEXT_ELEM);
				// The fault string is set only when Reason has a Text child.
				if (textElement != null) {
					String reasonString = reasonElement.getTextContent();
					faultString = reasonString;
				}
			}
		}
		Element codeElement = XMLUtility.getChildElementByName(faultElement,
				codeElementName);
		if (codeElement != null) {
			Element valueElement = codeElement;
			// SOAP 1.2 keeps the code in a Value child; without one, the Code element's own text
			// is used.
			if (codeElementName.equals(Soap12.CODE_ELEM)) {
				Element codeValueElement = XMLUtility.getChildElementByName(codeElement,
						new QName(codeElementName.getNamespaceURI(), "Value"));
				if (codeValueElement != null) {
					valueElement = codeValueElement;
				}
			}
			String codeString = valueElement.getTextContent().trim();
			String prefix = QNameUtility.getPrefix(codeString);
			String localName = QNameUtility.getLocalName(codeString);
			// The prefix of a value such as env:Sender is resolved against the namespaces in scope
			// at the Code element, so the QName keeps both the prefix and its URI.
			String namespaceURI = codeElement.lookupNamespaceURI(prefix);
			faultCode = new QName(namespaceURI, localName, prefix);
		}
	}

	public InvocationFaultBasic(String s) {
		super(s);
	}

	public static InvocationFault parseFromXml(Element soapBody) {
		if (soapBody == null) {
			return null;
		}
		QName faultElementName;
		// The version is judged from the body element itself, which decides whether a 1.1 or a 1.2
		// Fault child is sought.
		String soapVersion = SOAPUtility.identifySoapVersion(soapBody);
		switch (soapVersion) {
		case SOAPConstants.SOAP_1_1_PROTOCOL:
			faultElementName = Soap11.FAULT_ELEM;
			break;
		default:
			faultElementName = Soap12.FAULT_ELEM;
		}
		Element faultElement = XMLUtility.getChildElementByName(soapBody,
				faultElementName);
		if (faultElement == null) {
			return null;
		}
		return new InvocationFaultBasic(faultElement);
	}

	@Override
	public QName getFaultCode() {
		return faultCode;
	}

	@Override
	public String getFaultString() {
		return faultString;
	}

	@Override
	public Element getSoap() {
		return faultElement;
	}

}
