/*
 * Represents a choice group that visitors see framed: startVisit, then each member in collection
 * order, then endVisit.
 */
package fi.dalviria.pe.fast.orchestrationtools.xsd;

/**
 * Models "xsd:choice" tag.
 *
 */
public class XSDChoice extends XSDGroup {

	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		visitor.startVisit(this);
		super.accept(visitor);
		visitor.endVisit(this);
	}
}
