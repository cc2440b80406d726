package fi.dalviria.pe.demo.jena.ontologyservice;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.util.communications.soap.SOAPResponse;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.AbstractServiceImplementation;
import fi.dalviria.pe.fast.ws.soap.DefaultSOAPResponse;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HexFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Ontology Service: keeps one ontology model that clients replace with SetOntologyModel (the
 * RDF/XML document as hexadecimal digits) or SetBaseOntology (a URL to read), and fetch with
 * GetDataIP, which answers "host:port" of a socket that then streams the model once in the packed
 * form of {@link OwlModel#write(OutputStream, String)}.
 */
public class OntologyService extends AbstractServiceImplementation implements OntologyServiceWsdlConstants {

	private static final Logger LOGGER = Logger.getLogger(OntologyService.class.getPackage().getName());

	/** How long a data socket waits for its client, in milliseconds. */
	private static final int DATA_ACCEPT_TIMEOUT = 30000;

	private final OwlModel model;

	private final String host;

	private final Operation getDataIP;

	private final Operation setOntologyModel;

	private final Operation setBaseOntology;

	/** The socket of the transfer in progress, or null; one transfer at a time. */
	private ServerSocket dataSocket;

	/**
	 * Creates the service.
	 * 
	 * @param wsdlService The service of the Ontology Service WSDL.
	 * @param model The model the service keeps.
	 * @param host The address the data sockets bind to.
	 */
	public OntologyService(Service wsdlService, OwlModel model, String host) {
		super(DpwsVersion.DPWS_2006.getWSAVersion());
		this.model = model;
		this.host = host;
		this.getDataIP = wsdlService.getBindingOperation(null, GET_DATA_IP).getOperation();
		this.setOntologyModel = wsdlService.getBindingOperation(null, SET_ONTOLOGY_MODEL).getOperation();
		this.setBaseOntology = wsdlService.getBindingOperation(null, SET_BASE_ONTOLOGY).getOperation();
	}

	/**
	 * Returns the model of this service.
	 * 
	 * @return The model.
	 */
	public OwlModel getModel() {
		return model;
	}

	@Override
	public SOAPResponse serveRequest(SOAPMessage request, String actionPath) {
		try {
			if (GET_DATA_IP_IN.equals(actionPath)) {
				return respond(getDataIP, request, Schema1.IPRESULT_ELEMENT_ELEM, provideData());
			} else if (SET_ONTOLOGY_MODEL_IN.equals(actionPath)) {
				String hex = XMLUtility.getChildText(request.getSOAPBody(), Schema1.MODEL_ELEMENT_ELEM);
				return respond(setOntologyModel, request, Schema1.SUCCESS_ELEMENT_ELEM, setModel(hex));
			} else if (SET_BASE_ONTOLOGY_IN.equals(actionPath)) {
				String url = XMLUtility.getChildText(request.getSOAPBody(), Schema1.URIELEMENT_ELEM);
				return respond(setBaseOntology, request, Schema1.SUCCESS_ELEMENT_ELEM, setBaseOntology(url));
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to serve " + actionPath, e);
			return new DefaultSOAPResponse(getMessageBuilder().createFaultMessage(request,
					SOAPConstants.SOAP_RECEIVER_FAULT, String.valueOf(e.getMessage())), true);
		}
		return null;
	}

	private SOAPResponse respond(Operation operation, SOAPMessage request, QName element, String value)
			throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		Element result = document.createElementNS(element.getNamespaceURI(), "os:" + element.getLocalPart());
		result.setTextContent(value);
		document.appendChild(result);
		SOAPMessage response = getMessageBuilder().createOperationResponse(operation,
				SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, request, List.of(result));
		return new DefaultSOAPResponse(response);
	}

	/**
	 * Replaces the model with the RDF/XML document given as hexadecimal digits.
	 * 
	 * @return SUCCESS or FAILURE.
	 */
	String setModel(String hex) {
		if (hex == null)
			return Schema1.VALUE_FAILURE_STRING;
		try {
			byte[] document = HexFormat.of().parseHex(hex.trim());
			// Read on its own first, so a document that cannot be read leaves the kept model as it was.
			OwlModel uploaded = new OwlModel(new ByteArrayInputStream(document));
			synchronized (model) {
				model.eraseAll();
				model.getImportRepository().addAll(uploaded.getImportRepository());
				model.setUnionModel(uploaded.getUnionModel());
			}
			LOGGER.info("The model was replaced by an uploaded document of " + document.length + " bytes.");
			return Schema1.VALUE_SUCCESS_STRING;
		} catch (RuntimeException e) {
			LOGGER.log(Level.WARNING, "The uploaded model could not be read.", e);
			return Schema1.VALUE_FAILURE_STRING;
		}
	}

	/**
	 * Replaces the model with the OWL document at the given URL.
	 * 
	 * @return SUCCESS or FAILURE.
	 */
	String setBaseOntology(String url) {
		if (url == null || url.trim().isEmpty())
			return Schema1.VALUE_FAILURE_STRING;
		try {
			// Read on its own first, so a URL that cannot be read leaves the kept model as it was.
			OwlModel read = new OwlModel(url.trim());
			synchronized (model) {
				model.eraseAll();
				model.getImportRepository().addAll(read.getImportRepository());
				model.setUnionModel(read.getUnionModel());
			}
			LOGGER.info("The model was read from " + url + ".");
			return Schema1.VALUE_SUCCESS_STRING;
		} catch (RuntimeException e) {
			LOGGER.log(Level.WARNING, "The model could not be read from " + url + ".", e);
			return Schema1.VALUE_FAILURE_STRING;
		}
	}

	/**
	 * Opens a socket that streams the model to the first client that connects.
	 * 
	 * @return "host:port" of the socket, BUSY while another transfer is in progress, or FAILURE.
	 */
	synchronized String provideData() {
		if (dataSocket != null)
			return Schema1.VALUE_BUSY_STRING;
		final ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket(0, 1, InetAddress.getByName(host));
			serverSocket.setSoTimeout(DATA_ACCEPT_TIMEOUT);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Could not open a data socket.", e);
			return Schema1.VALUE_FAILURE_STRING;
		}
		dataSocket = serverSocket;
		Thread sender = new Thread(() -> sendModel(serverSocket), "Ontology Service data transfer");
		sender.setDaemon(true);
		sender.start();
		return host + ":" + serverSocket.getLocalPort();
	}

	private void sendModel(ServerSocket serverSocket) {
		try (ServerSocket server = serverSocket; Socket socket = server.accept()) {
			synchronized (model) {
				model.write(socket.getOutputStream(), null);
			}
			LOGGER.info("The model was sent to " + socket.getRemoteSocketAddress() + ".");
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "The model was not sent.", e);
		} finally {
			synchronized (this) {
				dataSocket = null;
			}
		}
	}

	@Override
	public void cleanUp() {
		ServerSocket socket;
		synchronized (this) {
			socket = dataSocket;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				LOGGER.fine("Data socket already closed.");
			}
		}
	}
}
