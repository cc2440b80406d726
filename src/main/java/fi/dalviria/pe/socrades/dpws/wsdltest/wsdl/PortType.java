package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Class representation of wsdl:portType.
 * 
 */
public class PortType implements ModelReferenceExtensible {

	private WSDLData wsdlData;
	private Map<String, Operation> operations = new HashMap<String, Operation>();
	private QName name;
	private List<URI> modelReferences = new ArrayList<URI>();
	private boolean eventSource;

	/**
	 * Constructor taking a list of operations inside the port types.
	 * 
	 * @param name
	 *            name of the port type
	 * @param operations
	 *            operations inside this port type
	 * @param modelRefs
	 *            references into the domain model (empty if none)
	 */
	public PortType(QName name, List<Operation> operations, List<URI> modelRefs) {

		this.name = name;
		// Operations are keyed by name, so a later duplicate name replaces an earlier one in the
		// map, yet both still get this port type set.
		for (Operation operation : operations) {
			this.operations.put(operation.getName(), operation);
			operation.setPortType(this);
		}
		// A null modelRefs throws NullPointerException.
		this.modelReferences.addAll(modelRefs);
	}

	/**
	 * Retrieve the operations of a porttype.
	 * 
	 * @return map of operations
	 */
	public Map<String, Operation> getOperations() {

		return Collections.unmodifiableMap(operations);
	}

	/**
	 * Sets the wsdl data that this port type belongs to.
	 * 
	 * @param wsdlData
	 *            new wsdl data associated with this port type
	 * @see #getWsdlData()
	 */
	public void setWsdlData(WSDLData wsdlData) {

		this.wsdlData = wsdlData;
	}

	/**
	 * Returns the wsdl data that this port type belongs to.
	 * 
	 * @return associated wsdl data
	 */
	public WSDLData getWsdlData() {

		return wsdlData;
	}

	@Override
	public String toString() {

		return name.getLocalPart();
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof PortType)) {
			return false;
		} else {
			PortType other = (PortType) obj;
			// Identity is the QName only. Calling setName on a port type that is already in a
			// hashed collection breaks lookups there.
			return this.getName().equals(other.getName());
		}
	}

	@Override
	public int hashCode() {

		return this.getName().hashCode();
	}

	/**
	 * Sets the name of the port type.
	 * 
	 * @param name
	 *            name of the port type
	 * @see #getName()
	 */
	public void setName(QName name) {

		this.name = name;
	}

	/**
	 * Returns the name of the port type.
	 * 
	 * @return name of the port type
	 */
	public QName getName() {

		return name;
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

	/**
	 * Defines if this port type is a source of eventizable (e.g. notification or solicit-response
	 * messages) messages.
	 * 
	 * @return true if this port type is a source of eventizable messages
	 */
	public boolean isEventSource() {

		return eventSource;
	}

	/**
	 * This method sets if this port type is a source of eventizable messages. 
	 * Eventizable messages are messages that are connected to operations that are 
	 * notifications or solicit responses from the service to a client.
	 * 
	 * @param eventSource	defines if this port type is eventizable
	 */
	public void setEventSource(boolean eventSource) {

		this.eventSource = eventSource;
	}
}
