/*
 * Process output parameter, built either with a given type or from a model, an output URI and the
 * OWL-S Output class URI. In the second case the type stays unset until setParameterType is
 * called.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLType;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

public class Output<O> extends AbstractParameter<O> {

	public Output(String uri, O lowerLevelObject, OWLType<O> parameterType) {
		super(uri, lowerLevelObject, parameterType);
	}
	
	public Output(String outputUriString, OWLSModel<O> composeOnt) {
		super("http://www.daml.org/services/owl-s/1.2/Process.owl#Output", outputUriString, composeOnt);
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}

}
