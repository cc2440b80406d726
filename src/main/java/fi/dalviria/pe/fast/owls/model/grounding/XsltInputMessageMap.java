/*
 * An input message map that also gives an XSLT transformation, by URI or as text.
 */
package fi.dalviria.pe.fast.owls.model.grounding;

public interface XsltInputMessageMap<O> extends WsdlInputMessageMap<O> {
	String getXsltTransformationUri();
	String getXsltTransformationString();
}
