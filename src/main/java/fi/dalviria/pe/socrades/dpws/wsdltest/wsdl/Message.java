package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class representation of a wsdl:message of a web service operation.
 * 
 */
public class Message implements ModelReferenceExtensible, WSDLElement {

	private String name;
	private String action;
	private MessageType messageType;
	private ParameterType type;
	private Operation operation;
	private List<URI> modelReferences = new ArrayList<URI>();

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            name of the message
	 * @param messageType
	 *            the message type connected to this operation
	 * @param type
	 *            type of message (input, output, fault)
	 * @param wsaAction
	 *            the WS-Addressing action to overwrite the default action
	 */
	public Message(String name, MessageType messageType, ParameterType type, String wsaAction) {

		this.name = name;
		this.messageType = messageType;
		this.type = type;

		setAction(wsaAction);
	}

	/**
	 * Sets the name of this message.
	 * 
	 * @param name
	 *            name to give this message
	 */
	public void setName(String name) {

		this.name = name;
	}

	/**
	 * Returns the name of this message.
	 * 
	 * @return name of this message
	 */
	public String getName() {

		return name;
	}

	/**
	 * Returns the WS-Addressing action set for this message. If it has not been
	 * set, a default action is created from the target namespace, port type
	 * local name, and message name.
	 * 
	 * @return WS-Addressing action of this message
	 * @see #setAction(String)
	 */
	public String getAction() {

		// A null or empty action falls back to the default. That needs the operation, port type
		// and WSDL data to be linked first, or it throws NullPointerException.
		return action != null && !action.isEmpty() ? action : getDefaultAction();
	}

	/**
	 * Sets the WS-Addressing action of this message. If already set, does
	 * nothing.
	 * 
	 * @param action
	 *            WS-Addressing action of this message
	 * @see #getAction()
	 */
	public void setAction(String action) {

		// Write-once: the first non-empty action wins, and later calls, as well as null or empty
		// input, are ignored.
		if (this.action == null || this.action.isEmpty()) {
			if (action != null && !action.isEmpty()) {
				this.action = action;
			}
		}
	}

	/**
	 * Creates the default WS-Addressing action for this message. The action is
	 * formed from the target namespace, port type local name and message name.
	 * 
	 * @return action URI for this message
	 */
	private String getDefaultAction() {

		StringBuilder builder = new StringBuilder(100);
		String targetNamespace = getOperation().getPortType().getWsdlData().getTargetNamespace();

		builder.append(targetNamespace);
		if (!targetNamespace.endsWith("/")) {
			builder.append("/");
		}
		builder.append(getOperation().getPortType().getName().getLocalPart());
		builder.append("/");
		builder.append(getName());

		return builder.toString();
	}

	@Override
	public String toString() {

		return getName() + " (" + getType() + ")";
	}

	/**
	 * Sets the operation this message is used in.
	 * 
	 * @param operation
	 *            operation this message is used in
	 */
	public void setOperation(Operation operation) {

		this.operation = operation;
	}

	/**
	 * Returns the operation that this message belongs to.
	 * 
	 * @return operation that this message belongs to
	 */
	public Operation getOperation() {

		return operation;
	}

	/**
	 * Returns the message type used with this operation.
	 * 
	 * @return message type used with this operation
	 */
	public MessageType getMessageType() {

		return messageType;
	}

	/**
	 * Returns the type of parameter this message represents.
	 * 
	 * @return type of parameter
	 */
	public ParameterType getType() {

		return type;
	}

	@Override
	public URI getModelReference() {

		// Returns the first reference in list order, or null when there are none.
		return modelReferences.isEmpty() ? null : modelReferences.iterator().next();
	}

	@Override
	public List<URI> getModelReferences() {

		return Collections.unmodifiableList(modelReferences);
	}

	@Override
	public void setModelReference(URI newReference) {
		
		// This replaces the whole list with one entry, and a null argument is stored as a single
		// null entry.
		modelReferences.clear();
		modelReferences.add(newReference);
	}

	@Override
	public void setModelReferences(List<URI> newReferences) {

		modelReferences.clear();
		// A null list simply leaves this message without references.
		if (newReferences != null) {
			modelReferences.addAll(newReferences);
		}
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
		// With no message type, the start result (CONTINUE or SKIP_SIBLINGS) is what gets checked
		// below.
		if (messageType != null) {
			visitResult = messageType.accept(visitor);
		}
		// Only TERMINATE_VISIT stops the walk here; SKIP_SIBLINGS from the message type still
		// leads to endVisit.
		switch (visitResult) {
			case TERMINATE_VISIT:
				return WSDLVisitResult.TERMINATE_VISIT;
			default:
		}
		return visitor.endVisit(this);
	}
}
