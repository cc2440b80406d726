package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Class representation of wsdl:binding of a web service.
 * 
 */
public class Binding implements Iterable<BindingOperation>, WSDLElement {

	private QName name;
	private PortType portType;
	private String bindingType;
	private List<BindingOperation> bindingOperations;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            name of the binding
	 * @param bindingType
	 *            type of the binding's protocol
	 * @param portType
	 *            the port type this binding uses
	 */
	public Binding(QName name, String bindingType, PortType portType) {

		this.name = name;
		this.bindingType = bindingType;
		this.portType = portType;
		this.bindingOperations = new ArrayList<BindingOperation>();
	}

	/**
	 * Returns the name of this binding.
	 * 
	 * @return name of this binding
	 */
	public QName getName() {

		return name;
	}

	/**
	 * Returns the type string of this binding's protocol.
	 * 
	 * @return type string of this binding's protocol
	 */
	public String getBindingProtocol() {

		return bindingType;
	}

	/**
	 * Returns the port type this binding uses.
	 * 
	 * @return port type this binding uses
	 */
	public PortType getPortType() {

		return portType;
	}

	@Override
	public String toString() {

		return getName().getLocalPart();
	}

	/**
	 * Returns a collection of binding operations that this binding contains.
	 * 
	 * @return binding operations that this binding contains
	 */
	public List<BindingOperation> getBindingOperations() {

		// Read-only view: operations can only be added through addBindingOperation, never removed.
		return Collections.unmodifiableList(bindingOperations);
	}

	/**
	 * Adds a binding operation to this binding.
	 * 
	 * @param bindingOperation
	 *            a binding operation to add
	 */
	public void addBindingOperation(BindingOperation bindingOperation) {

		bindingOperations.add(bindingOperation);
	}

	@Override
	public int hashCode() {

		// Equality and hash use only the name, so two bindings with the same QName but different
		// operations are equal.
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof Binding)) {
			return false;
		}
		Binding other = (Binding) obj;
		return name.equals(other.name);
	}

	@Override
	public Iterator<BindingOperation> iterator() {

		// This iterator comes from the backing list, so its remove call would bypass the read-only
		// view given by getBindingOperations.
		return bindingOperations.iterator();
	}

	@Override
	public WSDLVisitResult accept(WSDLElementVisitor visitor) {

		WSDLVisitResult visitResult = visitor.startVisit(this);
		// The CONTINUE case falls through into the break below, so after the operations loop the
		// last child result decides what happens next.
		switch (visitResult) {
			case CONTINUE:
				for (BindingOperation operation : bindingOperations) {
					visitResult = operation.accept(visitor);
					// Any result other than CONTINUE from an operation stops the walk over the
					// remaining operations of this binding.
					if (visitResult != WSDLVisitResult.CONTINUE) {
						break;
					}
				}
			case SKIP_SIBLINGS:
			case SKIP_SUB_TREE:
				break;
			case TERMINATE_VISIT:
				return visitResult;
		}

		// A TERMINATE_VISIT from a child must reach the caller unchanged; endVisit is not called
		// in that case.
		if (visitResult == WSDLVisitResult.TERMINATE_VISIT) {
			return visitResult;
		} else {
			visitResult = visitor.endVisit(this);
		}

		return visitResult;
	}
}
