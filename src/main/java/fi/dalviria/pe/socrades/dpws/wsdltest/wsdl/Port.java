package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

/**
 * Class representation of a wsdl:port instance of a wsdl:service.
 * 
 */
public class Port implements WSDLElement {

	private Binding binding;
	private String name;
	private Service service;
	private String address;

	/**
	 * Constructor taking the binding and name as parameters.
	 * 
	 * @param binding
	 *            the binding this port uses
	 * @param name
	 *            name of this port
	 */
	public Port(Binding binding, String name) {

		this.binding = binding;
		this.name = name;
	}

	/**
	 * Set target service for this port.
	 * 
	 * @param service target service for this port
	 */
	public void setService(Service service) {

		this.service = service;
	}
	
	/**
	 * Returns the address where this port is located.
	 * 
	 * @return address where this port is located
	 */
	public String getAddress() {

		return address;
	}

	/**
	 * Sets the address where this port is located.
	 * 
	 * @param address
	 *            address where this port is located
	 */
	public void setAddress(String address) {

		this.address = address;
	}

	/**
	 * Returns reference to the target service for this port.
	 * 
	 * @return reference to the target service for this port
	 */
	public Service getService() {

		return service;
	}

	/**
	 * Returns the port type used by this port (through the binding).
	 * 
	 * @return port type used by this port (through the binding)
	 */
	public PortType getPortType() {

		// Throws NullPointerException if the port was built without a binding.
		return binding.getPortType();
	}

	/**
	 * Returns the binding that this port is linked to.
	 * 
	 * @return binding that this port is linked to
	 */
	public Binding getBinding() {

		return binding;
	}

	/**
	 * Returns the name of this port.
	 * 
	 * @return name of this port
	 */
	public String getName() {

		return name;
	}

	@Override
	public String toString() {

		return getName();
	}

	@Override
	public WSDLVisitResult accept(WSDLElementVisitor visitor) {

		WSDLVisitResult visitResult = visitor.startVisit(this);
		// The binding is visited only on CONTINUE; SKIP_SIBLINGS and SKIP_SUB_TREE go straight to
		// endVisit.
		if (visitResult == WSDLVisitResult.CONTINUE) {
			visitResult = binding.accept(visitor);
		}
		// TERMINATE_VISIT skips endVisit so the walk stops at once.
		if (visitResult == WSDLVisitResult.TERMINATE_VISIT) {
			return visitResult;
		}
		visitResult = visitor.endVisit(this);
		return visitResult;
	}
}
