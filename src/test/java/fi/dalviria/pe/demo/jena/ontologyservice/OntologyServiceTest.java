package fi.dalviria.pe.demo.jena.ontologyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ws.discovery.SearchListener;
import fi.dalviria.pe.fast.ws.discovery.ServiceDiscoverer;
import fi.dalviria.pe.fast.ws.discovery.socket.ServiceDiscovererSocketFactory;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.DeviceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceInvoker;
import fi.dalviria.pe.socrades.dpws.wsdltest.TargetService;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Ontology Service on 127.0.0.1, called the way the editor's Services tab calls it: the local
 * WSDL, the action URIs of the operations, and the socket transfer read by OwlModel.
 */
public class OntologyServiceTest implements OntologyServiceWsdlConstants {

	private static final String NS = "http://example.org/upload#";

	/**
	 * Shared by all tests; started once in startService and shut down in stopService.
	 */
	private static OntologyServiceServer server;

	private static ServiceInvoker invoker;

	@BeforeClass
	public static void startService() throws Exception {
		server = new OntologyServiceServer(new OwlModel(), "127.0.0.1");
		// start reports failure as false, so the class fails here rather than in each test.
		assertTrue(server.start());
		server.activateDevices();
		invoker = new ServiceInvoker(SOAPMessengerSocketFactory.getSharedInstance().createMessenger());
		invoker.initialize(new WSDLReader().readWSDLFile(OntologyServiceConstants.class.getResource(OntologyServiceConstants.LOCAL_WSDL_PATH)));
		// Calls go straight to the server's endpoint, without discovery.
		invoker.setEndpointURI(server.getEndpointAddress());
	}

	@AfterClass
	public static void stopService() {
		if (server != null)
			server.shutdown();
	}

	private static Model download() throws Exception {
		String location = invoker.invokeOperation(GET_DATA_IP_IN, Collections.<String>emptyList());
		String[] parts = location.split(":");
		OwlModel downloaded = new OwlModel();
		try (Socket socket = new Socket(parts[0], Integer.parseInt(parts[1]))) {
			downloaded.read(null, socket.getInputStream());
		}
		return downloaded.getUnionModel();
	}

	@Test
	public void uploadedModelIsDownloadedBack() throws Exception {
		Model model = ModelFactory.createDefaultModel();
		Resource pump = model.createResource(NS + "pump9").addProperty(RDF.type, model.createResource(NS + "Pump"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The document starts with an XML declaration before the RDF/XML, and it is sent as
		// upper-case hex digits, which HexFormat.of() on the service also parses.
		out.write("<?xml version=\"1.0\"?>\n".getBytes());
		model.write(out, "RDF/XML-ABBREV");
		String hex = HexFormat.of().withUpperCase().formatHex(out.toByteArray());

		assertEquals(Schema1.VALUE_SUCCESS_STRING, invoker.invokeOperation(SET_ONTOLOGY_MODEL_IN, List.of(hex)));

		Model downloaded = download();
		assertTrue(downloaded.contains(downloaded.getResource(pump.getURI()), RDF.type, downloaded.getResource(NS + "Pump")));
	}

	@Test
	public void baseOntologyIsReadFromAUrl() throws Exception {
		File plant = new File(OntologyServiceTest.class.getResource("/fi/dalviria/pe/fast/ontologyexplorer/gui/plant.owl").toURI());
		assertEquals(Schema1.VALUE_SUCCESS_STRING, invoker.invokeOperation(SET_BASE_ONTOLOGY_IN, List.of(plant.toURI().toString())));
		Model downloaded = download();
		assertNotNull(downloaded.getResource("http://example.org/plant#valve1").getPropertyResourceValue(RDF.type));

		// A URL that cannot be read answers FAILURE, and the next download shows the plant
		// ontology still in place, because the service reads into a separate model before
		// replacing its own.
		String missing = new File(plant.getParentFile(), "missing.owl").toURI().toString();
		assertEquals(Schema1.VALUE_FAILURE_STRING, invoker.invokeOperation(SET_BASE_ONTOLOGY_IN, List.of(missing)));
		downloaded = download();
		assertNotNull(downloaded.getResource("http://example.org/plant#valve1").getPropertyResourceValue(RDF.type));
	}

	@Test
	public void uploadThatIsNotRdfKeepsTheModel() throws Exception {
		File plant = new File(OntologyServiceTest.class.getResource("/fi/dalviria/pe/fast/ontologyexplorer/gui/plant.owl").toURI());
		assertEquals(Schema1.VALUE_SUCCESS_STRING, invoker.invokeOperation(SET_BASE_ONTOLOGY_IN, List.of(plant.toURI().toString())));
		// Valid hex of text that is not RDF/XML: decoding succeeds, reading fails, and the service
		// keeps the model set above.
		String hex = HexFormat.of().formatHex("not RDF/XML".getBytes());
		assertEquals(Schema1.VALUE_FAILURE_STRING, invoker.invokeOperation(SET_ONTOLOGY_MODEL_IN, List.of(hex)));
		Model downloaded = download();
		assertNotNull(downloaded.getResource("http://example.org/plant#valve1").getPropertyResourceValue(RDF.type));
	}

	@Test
	public void serviceIsDiscoveredByItsType() throws Exception {
		ServiceDiscoverer discoverer = ServiceDiscovererSocketFactory.getSharedInstance().createServiceDiscoverer("127.0.0.1",
				SOAPMessengerSocketFactory.getSharedInstance());
		// Collects the devices reported to the listener; poll waits up to 15 seconds for the first
		// one.
		BlockingQueue<DeviceData> found = new ArrayBlockingQueue<DeviceData>(10);
		discoverer.addSearchListener(new SearchListener() {
			public void onDeviceFound(DeviceData device) {
				found.add(device);
			}

			public void onServiceFound(ServiceData service) {
			}
		});
		discoverer.start();
		try {
			discoverer.discover(List.of(OntologyServiceConstants.SERVICE_TYPE), Collections.<String>emptyList(), false);
			DeviceData device = found.poll(15, TimeUnit.SECONDS);
			assertNotNull("no Ontology Service device found", device);
			boolean hostsService = false;
			// Passes if any hosted service of the found device has the server's endpoint address.
			for (TargetService service : device.getHostedServices())
				hostsService |= server.getEndpointAddress().equals(service.getAddress());
			assertTrue(hostsService);
		} finally {
			discoverer.stop();
		}
	}
}
