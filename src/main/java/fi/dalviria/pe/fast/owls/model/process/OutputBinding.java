/*
 * Binds a value to a process output, in the same way as the input binding. The model-based
 * constructor leaves the target unset until setToVar passes it to addProperty, and accept visits
 * the target output before this binding.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLIndividual;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

public class OutputBinding<O> extends AbstractBinding<O> {

	private Output<O> toVar;

	public OutputBinding(String uri, O lowerLevelObject, Output<O> toVar, OWLIndividual<O> valueObject, String valueType) {
		super(uri, lowerLevelObject, valueObject, valueType);
		this.toVar = toVar;
	}
	
	public OutputBinding(OWLSModel<O> composeKB) {
		super(composeKB, "http://www.daml.org/services/owl-s/1.2/Process.owl#OutputBinding");
	}

	@Override
	public Output<O> getToVar() {
		return toVar;
	}
	
	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(toVar);
		visitor.visit(this);
	}

	public void setToVar(Output<O> toVar) {
		this.toVar = toVar;
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#toVar", toVar);
	}
}
