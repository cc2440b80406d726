package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for representing a web service operation.
 * 
 */
public class Operation implements ModelReferenceExtensible, WSDLElement {

	private String name;
	private Message inputMessage;
	private Message outputMessage;
	private Map<String, Message> faultMessages;
	private OperationType operationType;
	private PortType portType;
	private List<URI> modelReferences = new ArrayList<URI>();

	/**
	 * Constructor of Operation which needs the operation name as well
	 * as all the message objects related to the operation.
	 * 
	 * @param name
	 *            name of the operation
	 * @param operationType
	 *            operation type
	 * @param inputMessage
	 *            input message of the operation
	 * @param outputMessage
	 *            output message of the operation
	 * @param faultMessages
	 *            possible fault output messages of the operation
	 * @param modelRefs
	 *            references into the domain model (empty if none)
	 */
	public Operation(String name, OperationType operationType, Message inputMessage, Message outputMessage, Map<String, Message> faultMessages, List<URI> modelRefs) {

		this.name = name;
		this.operationType = operationType;
		this.inputMessage = inputMessage;
		// Each message gets a back-link to this operation, which Message.getDefaultAction needs.
		if (inputMessage != null) {
			inputMessage.setOperation(this);
		}
		this.outputMessage = outputMessage;
		if (outputMessage != null) {
			outputMessage.setOperation(this);
		}
		// The fault map is copied, and null becomes empty, so the visitor loop below never sees
		// null.
		this.faultMessages = faultMessages != null ? new HashMap<String, Message>(faultMessages) : new HashMap<String, Message>();
		if (faultMessages != null) {
			for (Message faultMessage : faultMessages.values()) {
				faultMessage.setOperation(this);
			}
		}
		// A null modelRefs throws NullPointerException.
		this.modelReferences.addAll(modelRefs);
	}

	/**
	 * Sets the name of the operation.
	 * 
	 * @param name
	 *            name of the Operation
	 */
	public void setName(String name) {

		this.name = name;
	}

	/**
	 * Retrieve the name of the operation.
	 * 
	 * @return operation name
	 */
	public String getName() {

		return name;
	}

	@Override
	public String toString() {

		return name;
	}

	@Override
	public boolean equals(Object obj) {
		
		if (!(obj instanceof Operation)) {
			return false;
		} else {
			Operation other = (Operation) obj;
			// This needs the port type to be set first, as PortType's constructor does; otherwise
			// it throws NullPointerException.
			return this.getName().equals(other.getName()) &&
					this.getPortType().getName().equals(other.getPortType().getName());
		}
	}

	@Override
	public int hashCode() {

		// The hash uses the port type's hash, which is its QName hash, so it matches equals.
		return this.getName().hashCode() ^ this.getPortType().hashCode();
	}

	/**
	 * Returns the type of operation this operation is.
	 * 
	 * @return operation type of this operation
	 */
	public OperationType getOperationType() {

		return operationType;
	}
	
	/**
	 * Set the port type to which the operation is bound to.
	 * 
	 * @param portType
	 *            port type of this operation
	 */
	public void setPortType(PortType portType) {

		this.portType = portType;
	}

	/**
	 * Get the port type to which the operation is bound to.
	 * 
	 * @return port type of this operation
	 */
	public PortType getPortType() {

		return portType;
	}

	/**
	 * Many operation types might use output messages. The first operation type
	 * one-way does not use them at all.
	 * 
	 * @return output message of the operation
	 */
	public Message getOutputMessage() {

		return outputMessage;
	}

	/**
	 * Return the input message for this operation.
	 * 
	 * @return input message of the operation
	 */
	public Message getInputMessage() {

		return inputMessage;
	}

	/**
	 * Return associated fault messages.
	 * 
	 * @return the faultMessage
	 */
	public Map<String, Message> getFaultMessages() {

		return Collections.unmodifiableMap(faultMessages);
	}

	/**
	 * This method returns the URI path that this operation would respond to. This
	 * value is needed for choosing the correct operation when invoking an operation.
	 * Depending on the operation type, this value is either the output message
	 * WS-Addressing action (notifications sent from the service) or the input
	 * message WS-Addressing action (all other operation types).
	 * 
	 * @return WS-Addressing action value
	 */
	public String getActionPath() {

		// NOTIFICATION uses the output message; every other type uses the input message, which
		// must not be null.
		switch (getOperationType()) {
			case NOTIFICATION:
				return getOutputMessage().getAction();
			default:
				return getInputMessage().getAction();
		}
	}
	
    @Override
    public URI getModelReference() {

        return modelReferences.isEmpty() ? null : modelReferences.iterator().next();
    }
    
    @Override
    public List<URI> getModelReferences() {

        return Collections.unmodifiableList(modelReferences);
    }

    @Override
    public void setModelReference(URI newReference) {
        
    	modelReferences.clear();
    	modelReferences.add(newReference);
    }
    
    @Override
    public void setModelReferences(List<URI> newReferences) {

    	modelReferences.clear();
    	modelReferences.addAll(newReferences);
    }
    
	@Override
	public WSDLVisitResult accept(WSDLElementVisitor visitor) {

		WSDLVisitResult visitResult = visitor.startVisit(this);
		switch (visitResult) {
			case SKIP_SUB_TREE:
				return WSDLVisitResult.CONTINUE;
			case TERMINATE_VISIT:
				return WSDLVisitResult.TERMINATE_VISIT;
			default:
		}
		if (inputMessage != null) {
			visitResult = inputMessage.accept(visitor);
			switch (visitResult) {
				case SKIP_SIBLINGS:
					return visitor.endVisit(this);
				case TERMINATE_VISIT:
					return WSDLVisitResult.TERMINATE_VISIT;
				default:
			}
		}
		// With no output message, the result of the input step (CONTINUE) is what gets checked
		// below.
		if (outputMessage != null) {
			visitResult = outputMessage.accept(visitor);
		}
		switch (visitResult) {
			case SKIP_SIBLINGS:
				return visitor.endVisit(this);
			case TERMINATE_VISIT:
				return WSDLVisitResult.TERMINATE_VISIT;
			default:
		}
		// Faults are visited in HashMap order, which is not fixed.
		for (Message fault : faultMessages.values()) {
			visitResult = fault.accept(visitor);
			switch (visitResult) {
				case SKIP_SIBLINGS:
					return visitor.endVisit(this);
				case TERMINATE_VISIT:
					return WSDLVisitResult.TERMINATE_VISIT;
				default:
			}
		}
		visitResult = visitor.endVisit(this);
		return visitResult;
	}
}
