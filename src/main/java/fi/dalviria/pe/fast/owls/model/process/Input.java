/*
 * Process input parameter whose type is given at construction. A visitor sees it as a leaf node
 * and does not walk into its parameter type.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLType;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

public class Input<O> extends AbstractParameter<O> {

	public Input(String uri, O lowerLevelObject, OWLType<O> parameterType) {
		super(uri, lowerLevelObject, parameterType);
	}
	
	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}

}
