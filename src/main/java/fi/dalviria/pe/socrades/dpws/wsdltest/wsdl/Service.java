package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

/**
 * Class representation of a wsdl:service.
 * 
 */
public class Service implements WSDLElement {

	private WSDLData wsdlData;
	private QName name;
	private Map<String, Port> ports;

	/**
	 * Constructor taking the name of this service and the ports it has as
	 * parameters.
	 * 
	 * @param name
	 *            name of this service
	 * @param ports
	 *            service ports
	 */
	public Service(QName name, Map<String, Port> ports) {

		this.name = name;
		// A TreeMap keeps ports in name order, which makes both the lookup and the visitor order
		// fixed. A null port name throws NullPointerException.
		this.ports = new TreeMap<String, Port>(ports);
		for (Port port : ports.values()) {
			port.setService(this);
		}
	}

	/**
	 * Returns the name of this service.
	 * 
	 * @return name of this service
	 */
	public QName getName() {

		return name;
	}

	@Override
	public String toString() {

		return getName().getLocalPart();
	}

	/**
	 * Set new wsdl data which this service belongs to. 
	 * 
	 * @param wsdlData	new wsdl file data
	 * @see #getWsdlData()
	 */
	public void setWsdlData(WSDLData wsdlData) {

		this.wsdlData = wsdlData;
	}

	/**
	 * Returns the wsdl data that this service belongs to. 
	 * 
	 * @return associated WSDL file data
	 */
	public WSDLData getWsdlData() {

		return wsdlData;
	}

	/**
	 * Returns the ports this services has.
	 * 
	 * @return ports of this service
	 */
	public Map<String, Port> getPorts() {

		return Collections.unmodifiableMap(ports);
	}

	/**
	 * Returns the binding operation of this service that has the name given as
	 * the second parameter and is bound with SOAP 1.2. The operation must
	 * match also the portType parameter. If the portType is given as null, then
	 * the port type is left unmatched.
	 * 
	 * @param portType
	 *            the qualified port type of this service which the operation
	 *            wanted belongs to (for this web service)
	 * @param operation
	 *            name of the operation that the binding is wanted for
	 * @return SOAP Operation that matches the given portType and operation name
	 */
	public BindingOperation getBindingOperation(QName portType, String operation) {

		// This URI is the SOAP 1.2 envelope namespace, used as the binding protocol type.
		return getBindingOperation(portType, operation, "http://www.w3.org/2003/05/soap-envelope");
	}

	/**
	 * Returns the binding operation of this service that has the name given as
	 * the second parameter and is of the protocol type given as the third
	 * parameter. The operation must match also the portType parameter. If the
	 * portType is given as null, then the port type is left unmatched. If the
	 * binding type is given as null, neither the protocol nor the port type is
	 * matched.
	 * 
	 * @param portType
	 *            the qualified port type of this service which the operation
	 *            wanted belongs to
	 * @param operation
	 *            name of the operation that the binding is wanted for
	 * @param bindingType
	 *            the wanted binding's protocol as a string URI
	 * @return SOAP Operation that matches the given portType and operation name
	 *         and is of the specified binding type.
	 */
	public BindingOperation getBindingOperation(QName portType, String operation, String bindingType) {
		
		for (Port port : ports.values()) {
			Binding binding = port.getBinding();

			// With a null bindingType, neither the protocol nor the port type is checked, so the
			// first port in name order whose binding has the operation wins.
			if (bindingType != null) {
				String type = binding.getBindingProtocol();
				// Because && binds tighter than ||, this skips the port on a port-type mismatch
				// (when one is given) or on a protocol mismatch.
				if (portType != null && !port.getPortType().getName().equals(portType) || !bindingType.equals(type)) {
					continue;
				}
			}
			for (BindingOperation bindingOp : binding.getBindingOperations()) {
				// The first match in port-name and operation-list order is returned; null means no
				// match was found.
				if (bindingOp.getOperation().getName().equals(operation)) {
					return bindingOp;
				}
			}
		}
		return null;
	}

	@Override
	public WSDLVisitResult accept(WSDLElementVisitor visitor) {

		WSDLVisitResult visitResult = visitor.startVisit(this);
		switch (visitResult) {
			// CONTINUE falls through into the break, so a child's SKIP result only ends the port
			// loop, while TERMINATE_VISIT is passed up below.
			case CONTINUE:
				for (Port port : ports.values()) {
					visitResult = port.accept(visitor);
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

		if (visitResult == WSDLVisitResult.TERMINATE_VISIT) {
			return visitResult;
		} else {
			visitResult = visitor.endVisit(this);
		}

		return visitResult;
	}
}
