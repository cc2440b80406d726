package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

/**
 * An operation that belongs to a binding.
 * 
 */
public class BindingOperation implements WSDLElement {

	private Binding binding;
	private Operation operation;
	private String soapActionURI;

	/**
	 * Constructor taking as parameters the binding and operation object.
	 * 
	 * @param binding
	 *            the binding that this binding operation belongs to
	 * @param operation
	 *            the operation that this binding operation is based on
	 */
	public BindingOperation(Binding binding, Operation operation) {

		this.binding = binding;
		this.operation = operation;
	}

	/**
	 * Returns the binding that this binding operation belongs to.
	 * 
	 * @return the binding that this binding operation belongs to
	 */
	public Binding getBinding() {

		return binding;
	}

	/**
	 * Returns the operation that represents the actual web service operation
	 * that the binding operation acts as a binding for.
	 * 
	 * @return the operation that represents the actual web service operation
	 */
	public Operation getOperation() {

		return operation;
	}

	/**
	 * Returns the URI of the SOAP-action. This can be used to invoke this
	 * operation with SOAP over HTTP.
	 * 
	 * @return URI of the SOAP-action, or empty string or null if no SOAP-action
	 *         URI is defined for this binding operation
	 */
	public String getSoapActionURI() {

		return soapActionURI;
	}

	/**
	 * Sets the URI of the SOAP-action. This can be used to invoke this
	 * operation with SOAP over HTTP.
	 * 
	 * @param soapActionURI
	 *            URI of the SOAP-action
	 */
	public void setSoapActionURI(String soapActionURI) {

		this.soapActionURI = soapActionURI;
	}

	@Override
	public String toString() {

		return operation.toString();
	}

	@Override
	public int hashCode() {

		// Equality is by binding and operation, so equal binding operations also hash equally
		// under the XOR.
		return binding.hashCode() ^ operation.hashCode();
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof BindingOperation)) {
			return false;
		}
		BindingOperation other = (BindingOperation) obj;
		return binding.equals(other.binding) && operation.equals(other.operation);
	}

	@Override
	public WSDLVisitResult accept(WSDLElementVisitor visitor) {

		WSDLVisitResult visitResult = visitor.startVisit(this);
		// SKIP_SUB_TREE skips the wrapped operation and also endVisit, and CONTINUE is returned so
		// siblings are still visited.
		switch (visitResult) {
			case TERMINATE_VISIT:
				return visitResult;
			case SKIP_SUB_TREE:
				return WSDLVisitResult.CONTINUE;
			default:
		}
		// SKIP_SIBLINGS from the operation is dropped here; only TERMINATE_VISIT is passed up.
		visitResult = operation.accept(visitor);
		if (visitResult == WSDLVisitResult.TERMINATE_VISIT) {
			return WSDLVisitResult.TERMINATE_VISIT;
		}

		return visitor.endVisit(this);
	}
}
