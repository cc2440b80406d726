/*
 * Pairs a collection of process inputs with an XSLT transformation given both as a string and as a
 * URI. All three values are set at construction, and a visitor sees this map as a single node
 * without descending into the inputs.
 */
package fi.dalviria.pe.fast.owls.model.impl.grounding;

import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.grounding.XsltInputMessageMap;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;
import fi.dalviria.pe.fast.owls.model.process.Input;

import java.util.ArrayList;
import java.util.Collection;

public class DefaultXsltInputMessageMap<O> extends OWLSIndividual<O> implements XsltInputMessageMap<O> {

	private Collection<Input<O>> inputs = new ArrayList<>();
	private String xsltTransformationString;
	private String xsltTransformationUri;
	
	public DefaultXsltInputMessageMap(String uri, O lowerLevelObject, Collection<Input<O>> inputs, String xsltTransformationString, String xsltTransformationUri) {
		super(uri, lowerLevelObject);
		// Copies the given inputs into its own list, so later changes to the caller's collection
		// do not reach this map; a null collection makes addAll throw NullPointerException.
		this.inputs.addAll(inputs);
		this.xsltTransformationString = xsltTransformationString;
		this.xsltTransformationUri = xsltTransformationUri;
	}

	@Override
	public Collection<Input<O>> getInputs() {
		return inputs;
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
