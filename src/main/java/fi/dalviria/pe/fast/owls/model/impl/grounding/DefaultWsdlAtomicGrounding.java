/*
 * Ties one atomic process to a WSDL document URI and an operation reference, plus collections of
 * input and output message maps. The document URI, operation and process are set once at
 * construction. The two map collections start empty, and callers fill them through the collections
 * the getters return. Traversal is post-order: the operation, every input map, every output map,
 * and this grounding last.
 */
package fi.dalviria.pe.fast.owls.model.impl.grounding;

import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlAtomicGrounding;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlInputMessageMap;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlOperationRef;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlOutputMessageMap;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;
import fi.dalviria.pe.fast.owls.model.process.AtomicProcess;

import java.util.ArrayList;
import java.util.Collection;

public class DefaultWsdlAtomicGrounding<O> extends OWLSIndividual<O> implements WsdlAtomicGrounding<O> {

	private String wsdlDocumentUri;
	private WsdlOperationRef<O> wsdlOperation;
	private AtomicProcess<O> owlsProcess;
	private Collection<WsdlInputMessageMap<O>> wsdlInputs = new ArrayList<>();
	private Collection<WsdlOutputMessageMap<O>> wsdlOutputs = new ArrayList<>();
	
	public DefaultWsdlAtomicGrounding(String uri, O lowerLevelObject, String wsdlDocumentUri, WsdlOperationRef<O> wsdlOperation, AtomicProcess<O> owlsProcess) {
		super(uri, lowerLevelObject);
		this.wsdlDocumentUri = wsdlDocumentUri;
		this.wsdlOperation = wsdlOperation;
		this.owlsProcess = owlsProcess;
	}

	@Override
	public AtomicProcess<O> getOwlsProcess() {
		return owlsProcess;
	}

	@Override
	public String getWsdlDocumentUri() {
		return wsdlDocumentUri;
	}

	@Override
	public WsdlOperationRef<O> getWsdlOperation() {
		return wsdlOperation;
	}

	@Override
	public Collection<WsdlInputMessageMap<O>> getWsdlInputs() {
		// Returns the field itself, not a copy, so anything added here is what accept later walks.
		return wsdlInputs;
	}

	@Override
	public Collection<WsdlOutputMessageMap<O>> getWsdlOutputs() {
		return wsdlOutputs;
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		// The operation goes straight to visit rather than through its own accept, so the visitor
		// sees it before any message map.
		visitor.visit(wsdlOperation);
		for (WsdlInputMessageMap<O> inputMap : getWsdlInputs()) {
			inputMap.accept(visitor);
		}
		for (WsdlOutputMessageMap<O> outputMap : getWsdlOutputs()) {
			outputMap.accept(visitor);
		}
		visitor.visit(this);
	}

}
