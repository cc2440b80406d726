/*
 * An output message map that also gives an XSLT transformation, by URI or as text.
 */
package fi.dalviria.pe.fast.owls.model.grounding;

public interface XsltOutputMessageMap<O> extends WsdlOutputMessageMap<O> {
	String getXsltTransformationUri();
	String getXsltTransformationString();
}
