/*
 * Pairs a single process output with an XSLT transformation held both as a string and as a URI.
 * The three values are set once at construction and no setter changes them. accept visits this
 * object alone, without descending into the output.
 */
package fi.dalviria.pe.fast.owls.model.impl.grounding;

import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.grounding.XsltOutputMessageMap;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;
import fi.dalviria.pe.fast.owls.model.process.Output;

public class DefaultXsltOutputMessageMap<O> extends OWLSIndividual<O> implements XsltOutputMessageMap<O> {

	private Output<O> output;
	private String xsltTransformationString;
	private String xsltTransformationUri;
	
	public DefaultXsltOutputMessageMap(String uri, O lowerLevelObject, Output<O> output, String xsltTransformationString, String xsltTransformationUri) {
		super(uri, lowerLevelObject);
		// Stored by reference: each map has exactly one output, in contrast with the input map's
		// copied collection.
		this.output = output;
		this.xsltTransformationString = xsltTransformationString;
		this.xsltTransformationUri = xsltTransformationUri;
	}

	@Override
	public Output<O> getOutput() {
		return output;
	}

	@Override
	public String getXsltTransformationString() {
		return xsltTransformationString;
	}

	@Override
	public String getXsltTransformationUri() {
		return xsltTransformationUri;
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}

}
