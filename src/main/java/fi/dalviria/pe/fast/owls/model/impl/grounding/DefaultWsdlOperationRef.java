/*
 * Holds a WSDL operation name and its port type as two strings set at construction, with no
 * setters to change them. A visitor sees it as a single node with no children.
 */
package fi.dalviria.pe.fast.owls.model.impl.grounding;

import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlOperationRef;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;

public class DefaultWsdlOperationRef<O> extends OWLSIndividual<O> implements WsdlOperationRef<O> {

	private String operation;
	private String portType;
	
	public DefaultWsdlOperationRef(String uri, O lowerLevelObject, String operation, String portType) {
		super(uri, lowerLevelObject);
		this.operation = operation;
		this.portType = portType;
	}

	@Override
	public String getOperation() {
		return operation;
	}

	@Override
	public String getPortType() {
		return portType;
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}

}
