/*
 * Publishes XML service descriptions such as WSDL and OWL documents through an embedded Jetty
 * server. The documents are served from a private temporary folder, and their references are
 * rewritten to point at the served copies. A caller starts the server and then publishes documents
 * one by one. Each publish fetches and parses the source URL, rewrites text that matches earlier
 * published locations, writes the result under the root folder and records the old-to-new location
 * in a shared map. WSDL templates take their own path: it sets SOAP 1.2 endpoint addresses,
 * follows OWL imports into their OWL-S groundings, and rewrites SAWSDL mappings and WSDL imports
 * using the same map. Every rewrite looks only at mappings already recorded, so dependencies must
 * be published before the documents that refer to them.
 */
package fi.dalviria.pe.socrades.dpws.util;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.NetworkUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.file.FileTreeEraser;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.URIUtility;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDL11SOAP12;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDL_1_1_Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.mortbay.jetty.Server;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServiceDescriptionServer {
	private final static Logger LOGGER = Logger.getLogger(ServiceDescriptionServer.class.getPackage().getName());

	public final static String WEB_CONTENT_ROOT_PREFIX = "DescriptionFolder-";
	
	private final static String NS_OWL = "http://www.w3.org/2002/07/owl#";
	private final static String NS_OWLS12_GROUNDING = "http://www.daml.org/services/owl-s/1.2/Grounding.owl#";

	private final static String OWL_IMPORTS_TAG = "imports";
	private final static String OWL_ONTOLOGY_TAG = "Ontology";

	private final static String WSDL_DOC_TAG = "wsdlDocument";

	private final static String RDF_PREFIX = "rdf";

	/**
	 * Number of random ports the no-argument start tries before it gives up.
	 */
	private final static int MAX_TRIES = 3;

	private final static QName RDF_RESOURCE_NAME = new QName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
	private final static QName ABOUT_TAG_NAME = new QName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about");

	private final static String DOCUMENT_URL_TEMPLATE = "http://%s:%d/%s/%s";

	/**
	 * The current root folder.
	 */
	private String webContentRoot;
	/**
	 * Temporary folder created by the constructor. The server's resource base is its path, so a
	 * file written under it becomes reachable at the matching URL path.
	 */
	private File rootFolder;

	/**
	 * The jetty webserver serving the published documents.
	 */
	private Server descriptionServer; // jetty webserver
	/**
	 * The port no. of the internal description server.
	 */
	private int descriptionServerPort = -1;


	/**
	 * Hostname or IP address for the server.
	 */
	private String hostAddress;

	/**
	 * The locations of published documents are added here for reference.
	 */
	private Map<String, String> publishedUris = new HashMap<String, String>();
	/**
	 * The files which can be referred with published documents (see {@link #publishedUris}).
	 */
	private Map<String, File> publishedFiles = new HashMap<String, File>();


	/**
	 * The root folder is created at once, before any server exists, and is registered with
	 * FileTreeEraser.addShutdownHook. An IOException while creating it is rethrown unchecked, so
	 * construction either yields a usable folder or fails.
	 */
	public ServiceDescriptionServer(String hostAddress) {
		this.hostAddress = hostAddress;
		try {
			// A null prefix lets the platform choose the folder name.
			Path directory = Files.createTempDirectory(null);
			rootFolder = directory.toFile();
			webContentRoot = rootFolder.getPath();
			
			FileTreeEraser.addShutdownHook(rootFolder);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}

	}

	/**
	 * Picks a random port and retries up to MAX_TRIES times until a start succeeds. If the server
	 * is already running, the loop is skipped and the current port is returned. If every try
	 * fails, the result is the port field, which is -1 unless an earlier start succeeded.
	 */
	public int start() {
		for (int counter = 0; !isStarted() && counter < MAX_TRIES; counter++) {
			// Math.random() lies in [0,1), so multiplying by 10000 and truncating gives 0..9999.
			// Values below 1000 are raised by 1000, which keeps the port in 1000..9999; for
			// example 0.0523 gives 523 and then 1523.
			int port = (int) (Math.random() * 10000.0);
			if (port < 1000) {
				port+=1000;
			}
			this.start(port);
		}
		return this.descriptionServerPort;
	}

	/**
	 * Starts the internal service server.
	 * @param port
	 */
	public int start(int port) {
		// Each call replaces the server field, so a failed start leaves a non-started server there
		// and isStarted stays false.
		descriptionServer = new Server(port);
		// Binds the first connector to hostAddress before the server opens it.
		descriptionServer.getConnectors()[0].setHost(hostAddress);
		try {
			descriptionServer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure -1 is returned and descriptionServerPort keeps its previous value.
			return -1;
		}

		// Add handler
		ServiceDescriptionHandler resourceHandler = new ServiceDescriptionHandler();
		// The handler's resource base is the root folder path, so request paths map onto the files
		// the publish methods write.
		resourceHandler.setResourceBase(webContentRoot);
		descriptionServer.setHandler(resourceHandler);


		// The port is recorded only after a successful start; publishDocument later embeds it in
		// the URLs it returns.
		descriptionServerPort = port;

		LOGGER.info("Description server started in port " + port + ".");

		return this.descriptionServerPort;
	}

	public boolean isStarted() {
		return descriptionServer != null && descriptionServer.isStarted();
	}

	/**
	 * Stops the description server
	 */
	public void stop() {
		// Stopping an instance that was never started, or is already stopped, does nothing.
		if (descriptionServer == null) {
			return;
		}

		try {
			descriptionServer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These fields are cleared even when stop threw, so isStarted then reports false and the
		// port reads -1. Published files and both maps are kept for a later start.
		descriptionServer = null;
		descriptionServerPort = -1;

	}

	/**
	 * Removes the top-level entries of the root folder and forgets all mappings. It neither stops
	 * the server nor removes the folder itself, and an entry whose delete fails is only logged.
	 */
	public void reset() {
		File[] files = rootFolder.listFiles();
		for (File file: files) {
			boolean delete = file.delete();
			if (!delete) {
				LOGGER.severe("Failed to delete file '" + file +"'!");
			}
		}
		publishedUris.clear();
		publishedFiles.clear();
	}

	protected Map<String, String> getPublishedUris() {
		// Returns a read-only view, not a snapshot, so it reflects later publishes and resets.
		return Collections.unmodifiableMap(publishedUris);
	}

	public File getRootFolder() {
		return rootFolder;
	}
	
	
	public int getDescriptionServerPort() {
		return descriptionServerPort;
	}
	
	
	public String getHostAddress() {
		return hostAddress;
	}
	
	/**
	 * Process the given WSDL template document and publish it in the given URL
	 * @param wsdlLoc
	 * @param endpointURI
	 * @return
	 */
	public String processWsdlTemplate(String wsdlLoc, String endpointURI) {
		// The same string serves as the document URL and as the base for resolving relative OWL
		// locations. A malformed string prints the stack trace and yields null.
		try {
			URL oldWsdlUrl = new URL(wsdlLoc);
			return processWsdlTemplate(oldWsdlUrl, wsdlLoc, endpointURI);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Process the given WSDL template document and publish it in the given URL
	 * @param wsdlURL
	 * @param wsdlBaseURL
	 * @param endpointURI
	 * @return
	 */
	public String processWsdlTemplate(URL wsdlURL, String wsdlBaseURL,
			String endpointURI) {
		// Imported OWL documents are processed by default.
		return processWsdlTemplate(wsdlURL, wsdlBaseURL, endpointURI, true);
	}

	/**
	 * Process the given WSDL template document and publish it in the given URL
	 * @param wsdlURL
	 * @param wsdlBaseURL
	 * @param endpointURI
	 * @return
	 */
	public String processWsdlTemplate(URL wsdlURL, String wsdlBaseURL,
			String endpointURI, boolean processImportedOwls) {
		return processWsdlTemplate(wsdlURL, wsdlBaseURL, endpointURI, null, processImportedOwls);
	}
	
	/**
	 * Process the given WSDL template document and publish it in the given URL
	 * 
	 * The fileSuffix will be added in the end of file name (before file ending).
	 * 
	 * @param wsdlURL
	 * @param wsdlBaseURL
	 * @param endpointURI
	 * @param fileSuffix Add this string after the file name but before the file extension.
	 * @return
	 */
	public String processWsdlTemplate(URL wsdlURL, String wsdlBaseURL,
			String endpointURI, String fileSuffix) {
		// Uses the given suffix and keeps OWL processing on.
		return processWsdlTemplate(wsdlURL, wsdlBaseURL, endpointURI, fileSuffix, true);
	}
	
	/**
	 * Fetches an OWL-S document and points it at the published WSDL. Returns the new served URL if
	 * anything changed, the given location unchanged if nothing did, and null if the fetch, file
	 * creation or write fails.
	 */
	private String processOwlsTemplate(String owlLocation, String newWsdlLoc,
			DocumentBuilder docBuilder, URL oldWsdlUrl) {
		try {
			boolean documentUpdated = false;
			
			URL owlURL = new URL(oldWsdlUrl, owlLocation);
			Document owlDoc = null;
			try {
				owlDoc = docBuilder.parse(owlURL.openStream());
			} catch (Exception e) {
				e.printStackTrace();
				LOGGER.severe("Failed to open OWL document at " + owlURL + "!");
				return null;
			}
			

			// Import rewriting runs first and its result seeds the flag, so a document that
			// changed only in its imports is still written out.
			documentUpdated = updateOwlImports(owlDoc);
			
			NodeList wsdlElements = owlDoc.getElementsByTagNameNS(NS_OWLS12_GROUNDING, WSDL_DOC_TAG);
			for (int i=0; i<wsdlElements.getLength(); i++) {
				Node wsdlNode = wsdlElements.item(i);
				// The trimmed text is compared, so whitespace around the location alone does not
				// count as a change.
				String oldLocation = wsdlNode.getTextContent().trim();
				if (!newWsdlLoc.equals(oldLocation)) {
					wsdlNode.setTextContent(newWsdlLoc);
					
					documentUpdated = true;
				}
			}
			
			
			if (documentUpdated) {
				
				// Only the last path element is kept and the file goes directly in the root
				// folder, so OWL files with the same name from different places share one output
				// file.
				String owlFileName = URIUtility.getName(owlLocation);
				String newOwlLoc = NetworkUtility.createUrl(getHostAddress() , getDescriptionServerPort(), owlFileName);
				
				// A file already recorded for that URL is reused as the target. Otherwise a new
				// file is created and scheduled for deletion at JVM exit.
				File newOwlFile = publishedFiles.get(newOwlLoc);
				if (newOwlFile == null) {
					// CREATE THE NEW OWL FILE
					newOwlFile = new File(rootFolder, owlFileName);
					if (!newOwlFile.createNewFile()) {
						LOGGER.warning(String.format("The file %s already exists and will be overwritten!",newOwlFile.getAbsolutePath()));
					}
					newOwlFile.deleteOnExit();
				}
				
				StreamResult owlResult = new StreamResult(newOwlFile);
				DOMSource owlSource = new DOMSource(owlDoc);
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				// The default transformer serializes the DOM as it is into the file, replacing any
				// earlier content.
				transformer.transform(owlSource, owlResult);
				
				
				// The new location is returned but not added to publishedUris, so this call
				// rewrites no other documents to point at it.
				owlLocation = newOwlLoc;
			}

			
			return owlLocation;
		} catch (TransformerException | IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Publishes the given map of owl documents.
	 * The map should be of type <new uri, old uri/url of owl>
	 * @param alternativeLocations
	 * @return
	 */
	public Map<String, String> publishDocuments(Map<String, String> alternativeLocations) {
		// Keys are the references to replace and values are the URLs to fetch. The result maps
		// each key to its served URL and leaves out entries that are malformed or fail to publish.
		// Entries are handled in the map's iteration order, and each document is rewritten only
		// against mappings recorded before it.
		Map<String, String> newPublished = new HashMap<String, String>();
		for (Map.Entry<String, String> entry: alternativeLocations.entrySet()) {
			String publicUri = entry.getKey();
			String localUri = entry.getValue();
			
			URL documentLoc = null;
			try {
				documentLoc = new URL(localUri);
				String publishedUri = publishDocument(documentLoc, publicUri);
				if (publishedUri != null) {
					newPublished.put(publicUri, publishedUri);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
		}
		return newPublished;
		
	}
	
	/**
	 * Publishes the given document in the given URL.
	 * Returns the new URL of the document or {@code null} if failed.
	 * @param documentLoc
	 * @param replacedUri The uri which will be replaced to new published uri.
	 * @return
	 */
	public String publishDocument(URL documentLoc, String replacedUri) {
		return publishDocument(documentLoc, replacedUri, null);
	}
	
	/**
	 * Publishes the given document in the given URL.
	 * Returns the new URL of the document or {@code null} if failed.
	 * @param documentLoc
	 * @param replacedUri The uri which will be replaced to new published uri.
	 * @param path The path in description server's rood folder (optional.)
	 * @return
	 */
	public String publishDocument(URL documentLoc, String replacedUri, String path) {
		// Publishing needs a running server because the port goes into the returned URL.
		if (!isStarted()) {
			throw new IllegalStateException("The server is not started!");
		}
		
		// Only the last name in the source URL is kept; folders in the source are not mirrored
		// unless a path is given.
		String fileName = URIUtility.getName(documentLoc.toString());
		
		
		String newDocumentLocation = null;
		
		// Create folder if needed, return the root path folder if path is not given.
		File folder = null;
		if (path == null) {
			folder = rootFolder;
			newDocumentLocation = "http://" + hostAddress + ":" + this.descriptionServerPort + "/" + fileName;
		}
		else {
			// Path is given
			folder = new File(rootFolder, path + File.separator);
			
			newDocumentLocation = String.format(DOCUMENT_URL_TEMPLATE, hostAddress, descriptionServerPort, path, fileName);
		}
		
		// The file's place under the root folder matches the URL path built above, so the server
		// can find it.
		File publishedFile = new File(folder, fileName);
		
		
		
		try {
			// Creates any missing sub-path folders; an existing file of the same name is
			// overwritten.
			publishedFile.getParentFile().mkdirs();
			if (!publishedFile.createNewFile()) {
				LOGGER.warning(String.format("The file %s already exists and will be overwritten!",publishedFile.getAbsolutePath()));
			}
			publishedFile.deleteOnExit();



			// PROCESS THE DOCUMENT
			// SET THE READED DOCUMENT TO A DOCUMENT BUILDER
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
			
			InputStream inputStream = null;
			try {
				inputStream = documentLoc.openStream();
			} catch (IOException e) {
				LOGGER.severe("Cannot read from url " + documentLoc +": " + e.getMessage());
				return null;				
			}
			
			// The document is parsed and then serialized back to a string, so references can be
			// rewritten as plain text in attributes and element text alike.
			Document document = docBuilder.parse(inputStream);
			



			Transformer transformer = TransformerFactory.newInstance().newTransformer();

			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(document);	    		    		   
			transformer.transform(source, result);

			String documentString = result.getWriter().toString();

			// Only mappings recorded before this call are applied; this document's own mapping is
			// added afterwards.
			documentString = updateDocumentReferences(documentString);

			documentString = documentString.trim();

			FileWriter writer = new FileWriter(publishedFile);
			writer.write(documentString);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
		
		// On success the replaced reference, when given, maps to the new URL, and that URL maps to
		// its file. Later publishes and processOwlsTemplate rely on these entries.
		if (newDocumentLocation != null) {
			if (replacedUri != null) {
				// Publishing the same reference again replaces the earlier mapping.
				publishedUris.put(replacedUri, newDocumentLocation);
			}
			publishedFiles.put(newDocumentLocation, publishedFile);
		}
		
		return newDocumentLocation;
		
	}

	/**
	 * Updates the document references with the published ones.
	 * 
	 * @param documentString
	 * @return
	 */
	private String updateDocumentReferences(String documentString) {
		// ALSO REFERENCES IN DOCUMENT NEED TO BE CHANGED!!!!
		for (Map.Entry<String, String> entry: publishedUris.entrySet()) {
			String oldReference = Pattern.quote(entry.getKey()) + "([^#])";
			String newReference = entry.getValue();

			Pattern pattern = Pattern.compile(oldReference);
			Matcher matcher = pattern.matcher(documentString);
			if (matcher.find()) {
				// quoteReplacement keeps any dollar sign or backslash in the new URL literal,
				// while the appended $1 restores the captured character.
				documentString = matcher.replaceAll(Matcher.quoteReplacement(newReference) + "$1");
			}
		}
		return documentString;
	}
	
	
	/**
	 * Rewrites the owl:imports of an OWL document to published locations by exact lookup, without
	 * fetching anything, and reports whether any import changed.
	 */
	private boolean updateOwlImports(Document document) {
		boolean updated = false;
		
		NodeList importElements = document.getElementsByTagNameNS(NS_OWL, OWL_IMPORTS_TAG);
		for (int i=0; i<importElements.getLength(); i++) {
			Element importElement = (Element) importElements.item(i);

			NodeList ontologyElements = importElement.getElementsByTagNameNS(NS_OWL, OWL_ONTOLOGY_TAG);

			for (int j=0; j<ontologyElements.getLength(); j++) {
				Element importedOntology = (Element) ontologyElements.item(j);

				String owlLocation = importedOntology.getAttributeNS(ABOUT_TAG_NAME.getNamespaceURI(), ABOUT_TAG_NAME.getLocalPart());
				String newOwlLoc = publishedUris.get(owlLocation);

				if (newOwlLoc != null) {
					// A nested ontology with a published mapping is taken out of its import. The
					// import then points at the new URL through an rdf:resource attribute.
					importedOntology.setAttributeNS(ABOUT_TAG_NAME.getNamespaceURI(), RDF_PREFIX+":"+ABOUT_TAG_NAME.getLocalPart(), newOwlLoc);


					importElement.removeChild(importedOntology);
					importElement.setAttributeNS(RDF_RESOURCE_NAME.getNamespaceURI(), RDF_PREFIX+":"+RDF_RESOURCE_NAME.getLocalPart(), newOwlLoc);
					updated = true;
				}
			}
			
			// Imports without a nested ontology carry their target in rdf:resource, which is
			// looked up by exact string.
			if (ontologyElements.getLength() == 0) {
				String owlLocation = importElement.getAttributeNS(RDF_RESOURCE_NAME.getNamespaceURI(), RDF_RESOURCE_NAME.getLocalPart());
				
				String newOwlLoc = publishedUris.get(owlLocation);
				if (newOwlLoc != null) {
					importElement.setAttributeNS(RDF_RESOURCE_NAME.getNamespaceURI(), RDF_PREFIX+":"+RDF_RESOURCE_NAME.getLocalPart(), newOwlLoc);
					updated = true;
				}
			}
		}
		
		return updated;
	}
	
	/**
	 * Process the given WSDL template document and publish it in the given URL
	 * 
	 * The fileSuffix will be added in the end of file name (before file ending).
	 * 
	 * @param wsdlURL
	 * @param wsdlBaseURL
	 * @param endpointURI
	 * @param fileSuffix Add this string after the file name but before the file extension.
	 * @return
	 */
	public String processWsdlTemplate(URL wsdlURL, String wsdlBaseURL,
			String endpointURI, String fileSuffix, boolean processImportedOwls) {

		// The output name comes from the last path element of the template URL.
		String fileName = URIUtility.getName(wsdlURL.toString());

		// The suffix goes before the last dot: service.wsdl with -2 gives service-2.wsdl, and a
		// name without a dot, such as service, gives service-2.
		if (fileSuffix != null) {
			int dotIndex = fileName.lastIndexOf(".");
			if (dotIndex < 0) {
				fileName = fileName + fileSuffix;
			}
			else {
				fileName = fileName.substring(0, dotIndex) + fileSuffix + fileName.substring(dotIndex);
			}
		}
		
		// The new location is computed before anything is written, so it can be placed in the
		// grounding of each processed OWL document.
		String newWsdlLoc = NetworkUtility.createUrl(getHostAddress() , getDescriptionServerPort(), fileName);

		File newWsdlFile = new File(rootFolder, fileName);

		try {
			URL baseURL = new URL(wsdlBaseURL);

			// Unlike publishDocument, this method records the WSDL in neither publishedUris nor
			// publishedFiles.
			if (!newWsdlFile.createNewFile()) {
				LOGGER.warning(String.format("The file %s already exists and will be overwritten!",newWsdlFile.getAbsolutePath()));
			}
			newWsdlFile.deleteOnExit();



			// PROCESS THE WSDL DOCUMENT
			// SET THE READED DOCUMENT TO A DOCUMENT BUILDER
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
			
			InputStream wsdlStream = null;
			try {
				wsdlStream = wsdlURL.openStream();
			} catch (IOException e) {
				LOGGER.severe("Cannot read from url " + wsdlURL +": " + e.getMessage());
				return null;				
			}
			
			Document wsdlDoc = docBuilder.parse(wsdlStream);
			
			
			
			// REPLACE SERVICE SOAP ADDRESSES IN THE WSDL FILE
			QName addressQName = WSDL11SOAP12.ADDRESS_ELEM;
			NodeList soap12AddressElements = wsdlDoc.getElementsByTagNameNS(addressQName.getNamespaceURI(),addressQName.getLocalPart());
			// Every SOAP 1.2 address in the document gets the same endpoint, whichever port
			// element it belongs to.
			for (int i=0; i<soap12AddressElements.getLength(); i++) {
				
				Element addressElement = (Element)soap12AddressElements.item(i);
				String locationAttribute = "location";
				addressElement.setAttribute(locationAttribute, endpointURI);
			}
			
			
			// OWL imports are handled before the SAWSDL and WSDL import rewrites, and may publish
			// OWL files along the way.
			rewriteOwlImports(processImportedOwls, wsdlDoc, newWsdlLoc, docBuilder,
					baseURL);
			
			// Scans every element for SAWSDL lifting and lowering attributes. Values with an exact
			// match in publishedUris are replaced; others are left unchanged.
			NodeList allElements = wsdlDoc.getElementsByTagName("*");
			for (int i=0; i<allElements.getLength(); i++ ) {
				Element element = (Element) allElements.item(i);
				Attr liftingMapping = element.getAttributeNodeNS("http://www.w3.org/ns/sawsdl", "liftingSchemaMapping");
				
				if (liftingMapping != null) {
					String value = liftingMapping.getValue();
					String publishedUri = publishedUris.get(value);
					if (publishedUri != null) {
						liftingMapping.setValue(publishedUri);
					}
				}
				
				Attr loweringMapping = element.getAttributeNodeNS("http://www.w3.org/ns/sawsdl", "loweringSchemaMapping");
				if (loweringMapping != null) {
					String value = loweringMapping.getValue();
					
					String publishedUri = publishedUris.get(value);
					if (publishedUri != null) {
						loweringMapping.setValue(publishedUri);
					}
				}
			}
			
			QName importQName = WSDL_1_1_Constants.IMPORT_ELEM;
			NodeList importNodes = wsdlDoc.getElementsByTagNameNS(importQName.getNamespaceURI(), importQName.getLocalPart());
			for (int i=0; i<importNodes.getLength(); i++) {
				Element importElement = (Element)importNodes.item(i);
				Attr locationNode = importElement.getAttributeNode("location");
				String oldLocation = locationNode.getNodeValue();
				
				// An import location is replaced only when it exactly matches a recorded
				// reference.
				String newLocation = publishedUris.get(oldLocation);
				if (newLocation != null) {
					locationNode.setNodeValue(newLocation);
				}
			}
			
			
			
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			
			DOMSource source = new DOMSource(wsdlDoc);
			
			StreamResult result = new StreamResult(new StringWriter());
			
			transformer.transform(source, result);
			
			String wsdlString = result.getWriter().toString();
			
			wsdlString = wsdlString.trim();
			
			FileWriter writer = new FileWriter(newWsdlFile);
			writer.write(wsdlString);
			writer.close();			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}


		return newWsdlLoc;

	}

	/**
	 * Points each owl:imports target in the WSDL at a published location. When processing is
	 * enabled, it also fetches and rewrites the imported OWL documents.
	 */
	private void rewriteOwlImports(boolean processImportedOwls,
			Document wsdlDoc, String newWsdlLoc,
			DocumentBuilder docBuilder, URL baseURL) {
		NodeList importElements = wsdlDoc.getElementsByTagNameNS(NS_OWL, OWL_IMPORTS_TAG);
		for (int i=0; i<importElements.getLength(); i++) {
			Element importElement = (Element) importElements.item(i);

			NodeList ontologyElements = importElement.getElementsByTagNameNS(NS_OWL, OWL_ONTOLOGY_TAG);
			
			
			
			
			for (int j=0; j<ontologyElements.getLength(); j++) {
				Element importedOntology = (Element) ontologyElements.item(j);
				
				String owlLocation = importedOntology.getAttributeNS(ABOUT_TAG_NAME.getNamespaceURI(), ABOUT_TAG_NAME.getLocalPart());
				
				
				
				
				String newOwlLoc = publishedUris.get(owlLocation);
				// With processing on, the OWL is read from its published copy if one exists,
				// otherwise from its original location. The processing result replaces the
				// looked-up value, so a failed fetch yields null and leaves rdf:about unchanged.
				if (processImportedOwls) {
					if (newOwlLoc == null) {
						newOwlLoc = processOwlsTemplate(owlLocation, newWsdlLoc, docBuilder, baseURL);
					}
					else {
						newOwlLoc = processOwlsTemplate(newOwlLoc, newWsdlLoc, docBuilder, baseURL);
					}
				}
				
				if (newOwlLoc != null) {
					importedOntology.setAttributeNS(ABOUT_TAG_NAME.getNamespaceURI(), RDF_PREFIX+":"+ABOUT_TAG_NAME.getLocalPart(), newOwlLoc);
				}
			}
			
			// For rdf:resource imports, an existing published mapping is applied directly, and
			// processing runs only when there is none.
			if (ontologyElements.getLength() == 0) {
				String owlLocation = importElement.getAttributeNS(RDF_RESOURCE_NAME.getNamespaceURI(), RDF_RESOURCE_NAME.getLocalPart());
				
				String newOwlLoc = publishedUris.get(owlLocation);
				
				if (processImportedOwls) {
					if (newOwlLoc == null) {
						newOwlLoc = processOwlsTemplate(owlLocation, newWsdlLoc, docBuilder, baseURL);
					}
				}
				
				if (newOwlLoc != null) {
					importElement.setAttributeNS(RDF_RESOURCE_NAME.getNamespaceURI(), RDF_PREFIX+":"+RDF_RESOURCE_NAME.getLocalPart(), newOwlLoc);
				}
			}
		}
	}

}
