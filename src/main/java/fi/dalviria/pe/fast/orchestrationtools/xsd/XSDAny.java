package fi.dalviria.pe.fast.orchestrationtools.xsd;

/**
 * Models &lt;any&gt; tag.
 * 
 * 
 */
public class XSDAny extends XSDGroupMember {

	/*
	 * Following tags are bypassed:
	 * _namespace
	 * _processContents
	 */
	
	public XSDAny(){
		super();
	}


	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		// Has no children, so only the visitor callback runs.
		visitor.visit(this);
	}
}
