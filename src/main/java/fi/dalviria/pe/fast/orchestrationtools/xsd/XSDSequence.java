/*
 * Represents a sequence group for visitors.
 */
package fi.dalviria.pe.fast.orchestrationtools.xsd;

/**
 * Models "&lt;xsd:sequence&gt;" tag.
 *
 */
public class XSDSequence extends XSDGroup {

	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		// Members are visited in collection order before the sequence itself is reported.
		super.accept(visitor);
		visitor.visit(this);
	}
}
