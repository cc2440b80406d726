/*
 * Receives callbacks from each accept method while the XSD object model is walked. Attributes,
 * simple types, elements, choices and simple type restrictions arrive as a startVisit/endVisit
 * pair that frames their children. Complex types, all groups and sequences get a single visit
 * after their children.
 */
package fi.dalviria.pe.fast.orchestrationtools.xsd;

/**
 * Visitor pattern interface for XSD objects.
 *
 */

public interface XSDElementVisitor {
	public void startVisit(XSDAttribute element);
	public void endVisit(XSDAttribute element);
	
	public void startVisit(XSDSimpleType element);
	public void endVisit(XSDSimpleType element);
	
	public void visit(XSDComplexType element);
	
	public void visit(XSDAny any);
	
	public void startVisit(XSDElement element);
	public void endVisit(XSDElement element);
	public void visit(XSDAll xsdAll);
	
	public void startVisit(XSDChoice element);
	public void endVisit(XSDChoice element);
		
	public void visit(XSDSequence xsdSequence);
	
	public void visit(XSDSimpleContentExtension simpleContentExtension);
	public void visit(XSDSimpleContentRestriction simpleContentRestriction);
	public void startVisit(XSDSimpleTypeRestriction simpleTypeRestriction);
	public void endVisit(XSDSimpleTypeRestriction simpleTypeRestriction);
	
	public void visit(XSDEnumeration enumeration);
	public void visit(XSDPattern pattern);
	public void visit(XSDComplexContentExtension complexContentExtension);
	public void visit(XSDComplexContentRestriction complexContentRestriction);
}
