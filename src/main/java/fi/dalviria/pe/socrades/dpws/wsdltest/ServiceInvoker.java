package fi.dalviria.pe.socrades.dpws.wsdltest;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.ws.soap.AbstractSOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.InvocationFault;
import fi.dalviria.pe.fast.ws.soap.InvocationFaultBasic;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Binding;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class for invoking selected operations provided a service implementing a 
 * known set of namespaces.
 */
public class ServiceInvoker
{
	/**
	 * This logger is shared by the whole package, since it is named after the package rather than
	 * the class.
	 */
	private final static Logger LOGGER = Logger.getLogger(ServiceInvoker.class.getPackage().getName());

	/** Action path -> operation mappings */
	private Map<String, BindingOperation> operations = new HashMap<String, BindingOperation>();

	/** The endpoint address of the service, where the invocations should be sent */
	private String endpointURI;

	private SOAPMessenger messagingUtil;

	private Marshaller marshaller;
	private Unmarshaller unmarshaller;
	
	private DocumentBuilder docBuilder;

	/**
	 * Creates an invoker sending its requests with the given messenger.
	 * 
	 * @param messagingUtil The SOAP messenger used for invocations.
	 */
	public ServiceInvoker(SOAPMessenger messagingUtil)
	{
		this.messagingUtil = messagingUtil;
	}

	/**
	 * Initializes the invoker from the specified service.
	 * 
	 * @param service the service to set up.
	 * @return the number of known operations, 0 if the service has no WSDL
	 * 	service.
	 */
	public int initialize(ServiceData service)
	{
		final Service wsdlService = service.getService();
		if (wsdlService == null) {
			LOGGER.severe("No WSDL service!");
			return 0;
		}
		WSDLData wsdl = wsdlService.getWsdlData();
		return initialize(wsdl, service.getServiceAddress(), null);
	}
	
	/**
	 * Initializes the invoker from a parsed WSDL. A convenience method, same as 
	 * calling {@link #initialize(WSDLData, String, String)} with a null 
	 * package name.
	 * 
	 * @param wsdl The WSDL description of the service.
	 * @param endpointUri The endpoint URI for the service.
	 * @return the number of known operations.
	 */
	public int initialize(WSDLData wsdl, String endpointUri)
	{
		return initialize(wsdl, endpointUri, null);
	}

	/**
	 * Initializes the invoker from a parsed WSDL file and a JaxB context path.
	 * 
	 * @param wsdl The WSDL description of the service.
	 * @param endpointUri The endpoint URI for the service.
	 * @param packageName The context path, sep. with ':', for the JaxB 
	 * 	marshaller. May be null. 
	 * @return the number of known operations.
	 */
	public int initialize(WSDLData wsdl, String endpointUri,
			String packageName)
	{
		// Clears old operations first, so an invalid WSDL leaves the invoker with no operations.
		// The endpoint, marshaller and document builder keep their previous values until
		// reassigned below.
		reset();

		if (wsdl == null)
		{
			throw new NullPointerException("The wsdl parameter cannot be null!");
		}

		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed so that JAXB marshals the payload elements with their
			// qualified names.
			dbFactory.setNamespaceAware(true);
			docBuilder = dbFactory.newDocumentBuilder();
		} 
		catch (ParserConfigurationException e)
		{
			throw new IllegalArgumentException(e);
		}

		// With no package name, the marshaller stays as before (possibly null), and the JAXB
		// invoke methods then fail on it.
		if (packageName != null)
		{
			try
			{
				JAXBContext jbContext = JAXBContext.newInstance(packageName);
				marshaller = jbContext.createMarshaller();
				unmarshaller = jbContext.createUnmarshaller();
			} 
			catch (JAXBException e)
			{
				throw new IllegalArgumentException(e);
			}
		}
		
		/*
		 * Store operations in our operation Map.
		 */
		this.endpointURI = endpointUri;
		/*
		 * We just need to extract WSDLOperations from bindings, they provide 
		 * the binding name + operation name combination.
		 */
		final Map<javax.xml.namespace.QName, Binding> bindings = wsdl.getBindings();
		for (Binding binding : bindings.values()) 
		{
			for (BindingOperation operation : binding)
			{
				final Operation wsdlOperation = operation.getOperation();
				/* Should have message exchange pattern*/
				switch (wsdlOperation.getOperationType()) {
					case ONE_WAY:
					case REQUEST_RESPONSE:
						/* Add just operations right now, rest is implementation 
						 * detail. */
						final String actionPath = AbstractSOAPMessenger.getActionPath(operation);
						// An action path that appears in several bindings keeps the operation from
						// the binding iterated last.
						operations.put(actionPath, operation);
						break;
					default:
						/* Other operation types are not stored. */
						break;
				}
			}
		}
		// Counts distinct action paths, not all binding operations.
		return operations.size();
	}

	/**
	 * Resets the known operations. Use when the physical service has changed,
	 * or when the old operations are 'off'.
	 */
	public void reset()
	{
		operations.clear();
	}

	/**
	 * Returns currently set service endpoint URI.
	 * 
	 * @return a string representing the service endpoint URI.
	 */
	public synchronized String getEndpointURI()
	{
		return endpointURI;
	}

	public synchronized void setEndpointURI(String endpointURI)
	{
		this.endpointURI = endpointURI;
	}
	
	/**
	 * Invokes a service with string parameter values and returns the text
	 * content of the first body child of the response.
	 * 
	 * @param actionPath the action path to use, detectable from the WSDL. 
	 * @param parameters List of input values for the operation.
	 * 
	 * @return a String representation of the service return value.
	 * @throws InvocationFault if an error occurred during invocation
	 */
	public String invokeOperation(String actionPath,
			List<String> parameters)
					throws InvocationFault
	{
		// The messenger may return null, for example for a one-way operation without a reply; this
		// method then returns null.
		final SOAPEnvelope envelope = invokeOperationWithValues(
				actionPath, parameters);
		if (envelope == null)
		{
			return null;
		}
		try
		{
			final Node firstChild = envelope.getBody().getFirstChild();
			if (firstChild == null)
			{
				LOGGER.info("Could not find body content in this message:\n"
						+ XMLUtility.getNodeAsString(new Node[]{envelope}));
				return null;
			}
			// Text content joins the text of the whole first body child subtree. If that child is
			// a whitespace text node, the result is only that whitespace.
			return firstChild.getTextContent();
		} 
		catch (DOMException e)
		{
			throw new IllegalStateException(e);
		}
		catch (SOAPException e) 
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Invokes a service with the given parameter values, passing them to the
	 * messenger together with the operation.
	 * 
	 * @param actionPath The action path
	 * @param parameters Parameter list, may be empty, not null.
	 * 
	 * @return the {@link SOAPEnvelope} representing the request response.
	 * @throws InvocationFault if an error occurs in the invocation process. 
	 */
	public SOAPEnvelope invokeOperationWithValues(String actionPath, List<String> parameters)
					throws InvocationFault
	{
		if (endpointURI == null)
		{
			throw new IllegalStateException("Service endpoint URI not set!");
		}

		final BindingOperation bindingOperation = operations.get(actionPath);
		if (bindingOperation == null)
		{
			throw new IllegalArgumentException("Unrecognized action path '"
					+ actionPath + "'!");
		}
		return messagingUtil.invokeOperation(endpointURI,
				bindingOperation, parameters);
	}

	/**
	 * Invokes an operation using the supplied Element lists as input, i.e. the 
	 * contents of the lists are added as siblings under the operation (not 
	 * body) XML element.
	 * <p>
	 * Use when the operation needs to be fed with more complex data than just
	 * strings or integers.
	 * 
	 * @param actionpath The action path, identifying the operation to invoke 
	 * 	resulting from the target service WSDL.
	 * @param payload List of Elements to serve as payload in the request body.
	 * 
	 * @return a String representation of the service return value.
	 * @throws InvocationFault if an error occurs.
	 */
	public String invokeOperationWithPayload(String actionpath, List<? extends Element> payload)
					throws InvocationFault
	{
		String returnValue = null;
		final SOAPEnvelope envelope = invokeWithPayload(actionpath, payload);
		if (envelope != null)
		{
			try
			{
				// An empty body or a null envelope gives a null result.
				final Node firstChild = envelope.getBody().getFirstChild();
				if (firstChild != null)
				{
					returnValue = firstChild.getTextContent();
				}
			} 
			catch (DOMException e)
			{
				e.printStackTrace();
			}
			catch (SOAPException e) 
			{
				e.printStackTrace();
			}
		}
		return returnValue;
	}
	
	/**
	 * Invokes an operation using the supplied Element lists as input, i.e. the 
	 * contents of the lists are added as siblings under the operation (not 
	 * body) XML element.
	 * <p>
	 * Use when the operation needs to be fed with more complex data than just
	 * strings or integers. Returns the raw {@link SOAPEnvelope} received from
	 * the invoked service.
	 * 
	 * @param actionpath The action path, identifying the operation to invoke 
	 * 	resulting from the target service WSDL.
	 * @param payload List of Elements to serve as payload in the request body.
	 * 
	 * @return The {@link SOAPEnvelope} returned by the invoked service.
	 * @throws InvocationFault if something goes wrong during operation invocation.
	 */
	public SOAPEnvelope invokeWithPayload(String actionpath, List<? extends Element> payload)
					throws InvocationFault
	{
		// Unlike invokeOperationWithValues, there is no endpoint check here, so a null endpoint is
		// passed on to the messenger.
		final BindingOperation bindingOperation = operations.get(actionpath);
		if (bindingOperation == null)
		{
			throw new IllegalArgumentException("Unrecognized action path '"
					+ actionpath + "'!");
		}
		return messagingUtil.invokeWSDLOperation(endpointURI,
				bindingOperation, payload);
	}
	
	/**
	 * Invokes an operation using a JaxB element as a parameter.
	 * 
	 * @param actionpath The action path identifying the operation to invoke.
	 * @param jaxbElement The parameter object generated with JaxB.
	 *  
	 * @return The SOAPEnvelope received from the request response.
	 */
	public SOAPEnvelope invokeWithPayload(String actionpath, Object jaxbElement)
			throws InvocationFault
	{
		final BindingOperation bindingOperation = operations.get(actionpath);
		if (bindingOperation == null)
		{
			throw new IllegalArgumentException("Unrecognized action path '"
					+ actionpath + "'!");
		}
		// Requires that initialize has run, since docBuilder is created there.
		final Document doc = docBuilder.newDocument();
		try 
		{
			marshaller.marshal(jaxbElement, doc);
		} catch (JAXBException e)
		{
			throw new InvocationFaultBasic(e);
		}
		/* We have a 'modeled' document with our element under document root. */
		final List<Element> payload = Arrays.asList(doc.getDocumentElement());
		return messagingUtil.invokeWSDLOperation(endpointURI,
				bindingOperation, payload);
	}
	
	/**
	 * Invokes an operation using a JaxB element as a parameter and unmarshals
	 * the first body element of the response.
	 * 
	 * @param actionpath The action path identifying the operation to invoke.
	 * @param jaxbElement The parameter object generated with JaxB.
	 *  
	 * @return The unmarshalled response object, null if none.
	 */
	public Object invokeWithPayloadJAXB(String actionpath, Object jaxbElement)
			throws InvocationFault
	{
		final SOAPEnvelope envelope = invokeWithPayload(actionpath, jaxbElement);
		Object result = null;
		if (envelope == null)
		{
			return null;
		}
		try 
		{
			// Only the first body child is unmarshalled; further children are ignored.
			final Iterator<?> childElements = envelope.getBody().getChildElements();
			if (childElements.hasNext())
			{
				final Element element = (Element)childElements.next();
				result = unmarshaller.unmarshal(element);
			}
		} 
		catch (JAXBException e) 
		{
			e.printStackTrace();
		} 
		catch (SOAPException e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Convenience method, same as {@link #initialize(WSDLData, String, String)}
	 * with a null endpoint URI and package name.
	 * 
	 * @param wsdl The wsdl to initialize from.
	 * @return The number of initialized operations.
	 */
	public int initialize(WSDLData wsdl) {
		// Delegates with a null endpoint, so setEndpointURI must be called before value-based
		// invocation.
		return initialize(wsdl, null);
	}
}
