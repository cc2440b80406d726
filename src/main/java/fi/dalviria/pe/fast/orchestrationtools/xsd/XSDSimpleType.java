package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Models &lt;simpleType&gt; tag.
 * 
 * Note: XSD supports global atribute groups - this is not implemented yet.
 * 
 */
public class XSDSimpleType extends XSDType {
	
	/*
	 * Skipped tags/attributes are:
	 * _final
	 * _id
	 */
	private XSDSimpleTypeContent content;
	
	/**
	 * Creates an unnamed type with no content and an empty external attribute map.
	 */
	public XSDSimpleType(){
		super();
	}
	
	public XSDSimpleType(QName name, Map<QName, String> externalAttributes){
		super(name,externalAttributes);
	}

	public XSDSimpleType(QName name, XSDSimpleTypeContent content, Map<QName, String> externalAttributes){
		super(name,externalAttributes);
		this.content = content;
	}
	
	
	/**
	 * @return the content
	 */
	public XSDSimpleTypeContent getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(XSDSimpleTypeContent content) {
		this.content = content;
	}

	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		// Content, when set, is visited between the start and end callbacks.
		visitor.startVisit(this);
		if(content != null){
			content.accept(visitor);
		}
		visitor.endVisit(this);
	}

	
}
