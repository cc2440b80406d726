/*
 * Represents an all group for visitors.
 */
package fi.dalviria.pe.fast.orchestrationtools.xsd;

/**
 * Models "xsd:all" tag.
 *
 */
public class XSDAll extends XSDGroup{
	
	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		// Members are visited first, in collection order, and then the group itself.
		super.accept(visitor);
		visitor.visit(this);
	}

}
