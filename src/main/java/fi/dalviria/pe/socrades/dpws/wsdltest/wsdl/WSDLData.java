package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject;
import fi.dalviria.pe.fast.orchestrationtools.xsd.parser.XSDKnowledgeBase;
import fi.dalviria.pe.fast.ws.constants.SAWSDLUtilities;
import fi.dalviria.pe.socrades.dpws.wsdltest.PartnerLinkType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Represents a WSDL file. For this application, it is used only as data structure.
 */
public class WSDLData { 	
	private String targetNamespace;
	
	/**
	 * The type definitions used by the WSDL file.
	 */
	private XSDKnowledgeBase schemas;
	
	/**
	 * A set of PortType-QName -pairs. Indexed by the QName of the PortType.
	 */
	private Map<QName,PortType> portTypes;
	
	private Map<QName,Binding> bindings;
	
	/**
	 * A set of MessageType-QName -pairs. Indexed by the QName of the MessageType.
	 */
	private Map<QName,MessageType> messageTypes;
	
	/**
	 * A set of Service-QName -pairs. Indexed by the QName of the Service.
	 */
	private Map<QName,Service> services;
	
	private Map<String,PartnerLinkType> partnerLinkTypes;
	
	/**
	 * The WSDL in XML format.
	 */
	private String xmlString;
	
	/**
	 * The URL where WSDL file was retrieved from
	 */
	private String fileUrl;		
	
	public WSDLData(String targetNamespace, XSDKnowledgeBase schemas, Map<QName,PortType> portTypes, Map<QName,Binding> bindings, Map<QName,MessageType> operationMessages, Map<QName,Service> services, Map<String,PartnerLinkType> partnerLinkTypes, String xmlString, String fileUrl) {
		this.targetNamespace = targetNamespace;
		this.schemas = schemas;
		
		// The maps are copied so later changes to the caller's maps do not change this object, but
		// the PortType, Binding and other values inside are shared, not copied.
		this.portTypes = new HashMap<QName, PortType>(portTypes);
		this.bindings = new HashMap<QName, Binding>(bindings);	
		this.messageTypes = new HashMap<QName, MessageType>(operationMessages);
		this.services = new HashMap<QName, Service>(services);
		this.partnerLinkTypes = new HashMap<String,PartnerLinkType>(partnerLinkTypes);
		
		// Set the respective WSDLData for all PortTypes
		for (PortType portType : portTypes.values()) {
			portType.setWsdlData(this);
		}
		
		// Set the respective WSDLData for all Services
		for (Service service : services.values()) {
			service.setWsdlData(this);
		}
		
		this.xmlString = xmlString;
		this.fileUrl = fileUrl;
	}
	
	public String getFileUrl() {
		return fileUrl;
	}
	
	/**
	 * @return the representation of the XML schema defined by this WSDL document.
	 */
	public XSDKnowledgeBase getSchemas() {
		return schemas;
	}
	
	/**
	 * Returns the SAWSDL Model Reference URIs for a certain schema element.
	 * @return the SAWSDL Model Reference URIs for a certain schema element.
	 */
	public List<URI> getModelReferences(XSDObject schemaObject) {
		return getAttributeUris(schemaObject, SAWSDLUtilities.MODEL_REFERENCE_ATTRIBUTE);
	}
	
	/**
	 * Returns the URIs for a given attribute of the given XML schema element
	 * @return the URIs for a given attribute of the given XML schema element
	 */
	public List<URI> getAttributeUris(XSDObject schemaObject, QName attributeName) {
		// get the external attributes of the XSD element(s) realized by the message part		
		Map<QName, String> externalAttributes = schemaObject.getExternalAttributes();
		// Get the attribute
		String attributeValue = externalAttributes.get(attributeName);
		// An absent attribute gives an empty, immutable list; callers must not add to the result.
		if (attributeValue == null) {
			return Collections.emptyList();
		}
		List<URI> results = new ArrayList<URI>();
		// the value of the attribute is a space-separated list of URIs, so split the values
		String[] uriStrings = attributeValue.split("\\s+");
		for (String uriString : uriStrings) {
			try {
				URI uri = new URI(uriString);
				results.add(uri);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
			
		return results;
	}
		
	
	/**
	 * Returns the list of lifting or lowering schema mappings for the given XML schema element
	 * @param getLowering <code>true</code> if lowering mapping is asked, <code>false</code> if the lifting mapping is asked
	 * @return list of lifting or lowering schema mappings for the given XML schema element
	 */
	public List<String> getSchemaMappings(XSDObject schemaElement, boolean getLowering) {
		List<URI> attributeUris = null;
		// get the URIs of the mapping attribute
		if (getLowering) {
			attributeUris = getAttributeUris(schemaElement, SAWSDLUtilities.LOWERING_MAPPING_ATTRIBUTE);
		} else {
			attributeUris = getAttributeUris(schemaElement, SAWSDLUtilities.LIFTING_MAPPING_ATTRIBUTE);
		}
			
		// Returns the shared immutable empty list instead of allocating one when no mapping
		// attribute is present.
		if (attributeUris.isEmpty()) {
			return Collections.emptyList();
		}
		List<String> mappings = new ArrayList<String>(attributeUris.size());
		for (URI uri : attributeUris) {
			mappings.add(uri.toString());
		}
		
		return mappings;
	}

	public Collection<MessageType> getMessageTypes() {
		return Collections.unmodifiableCollection(messageTypes.values()); 
	}
	
	/**
	 * Only this getter is synchronized; other readers of the same maps are not, so this alone does
	 * not make the class thread-safe.
	 */
	public synchronized MessageType getMessageType(QName typeName) {
		return messageTypes.get(typeName);
	}
		
	public Map<QName, PortType> getPortTypes() {
		return Collections.unmodifiableMap(portTypes);
	} 
	
	/**
	 * Returns an arbitrary binding when there are several, because HashMap iteration order is
	 * unspecified; null only when there is none.
	 */
	public Binding getBinding() {
		if (bindings.isEmpty()) {
			return null;
		}
		return bindings.entrySet().iterator().next().getValue();
	}
	
	public Map<QName, Binding> getBindings() {
		return Collections.unmodifiableMap(bindings);
	}
	
	public Binding getBinding(QName qname) {
		return bindings.get(qname);
	}
	
	/**
	 * Returns the Operation that has a Message with the defined SOAP action as the response for that operation.
	 * @return the Operation that has a Message with the defined SOAP action as the response for that operation.
	 */
	public BindingOperation getOperationByOutputAction(String action) {
		for (Binding binding : bindings.values()) {
			for (BindingOperation bindingOperation : binding.getBindingOperations()) {
				Message output = bindingOperation.getOperation().getOutputMessage();
				// Operations without an output message, such as one-way operations, are skipped.
				if (output != null && action.equals(output.getAction())) {
					return bindingOperation;
				}				
			}
		}
		return null;
	}
	
	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}
	
	/**
	 * @return The targetNamespace
	 */
	public String getTargetNamespace() {
		return targetNamespace;
	}

	public Map<QName, Service> getServices() {
		return Collections.unmodifiableMap(services);
	}

	/**
	 * @return The service with the given qname, or null if it is not found.
	 */
	public Service getService(QName qname) {
		return services.get(qname);
	}
	
	public PartnerLinkType getPartnerLinkType(String name) {
		return partnerLinkTypes.get(name);
	}

	public PortType getPortType(QName qname) {
		return portTypes.get(qname);
	}
	
	public String getXMLString() {
		return xmlString;
	}
	
	/**
	 * Equality uses the target namespace and file URL only, so two objects with different contents
	 * but the same namespace and URL are equal. A null targetNamespace here throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WSDLData)) {
			return false;
		}
		
		WSDLData other = (WSDLData)obj;
		
		boolean equal = targetNamespace.equals(other.targetNamespace) &&
						ObjectUtility.equal(fileUrl, other.fileUrl);
		
		return equal;
	}
	
	/**
	 * Only the namespace is hashed; this stays consistent with equals, because equal objects
	 * always share a namespace.
	 */
	@Override
	public int hashCode() {
		return targetNamespace.hashCode();
	}
	
	@Override
	public String toString() {
		return targetNamespace;
	}
}
