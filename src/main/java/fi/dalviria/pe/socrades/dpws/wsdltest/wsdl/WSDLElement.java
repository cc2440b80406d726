/*
 * Model elements accept a visitor; the returned result steers traversal.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

public interface WSDLElement {
	public WSDLVisitResult accept(WSDLElementVisitor visitor);
}
