/*
 * Binds a value to a process input. The model-based constructor leaves the target input unset
 * until setToVar, which also passes it to addProperty under the toVar property. accept visits the
 * target input before the binding itself, without calling the input's own accept.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLIndividual;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

public class InputBinding<O> extends AbstractBinding<O> {

	private Input<O> toVar;

	public InputBinding(OWLSModel<O> composeOnt) {
		super(composeOnt, "http://www.daml.org/services/owl-s/1.2/Process.owl#InputBinding");
	}
	
	public InputBinding(String uri, O lowerLevelObject, Input<O> toVar, OWLIndividual<O> valueObject, String valueType) {
		super(uri, lowerLevelObject, valueObject, valueType);
		this.toVar = toVar;
	}
	
	@Override
	public Input<O> getToVar() {
		return toVar;
	}
	
	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(toVar);
		visitor.visit(this);
	}

	public void setToVar(Input<O> toVar) {
		this.toVar = toVar;
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#toVar", toVar);
	}
	

}
