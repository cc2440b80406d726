package fi.dalviria.pe.demo.jena.ontologyservice;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.eventing.Observer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.ServiceGui;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.ServiceGuiOwner;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.ServiceStatus;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployedService;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployer;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Hosts the {@link OntologyService} on a DPWS device of type
 * {@link OntologyServiceConstants#SERVICE_TYPE}, so that WS-Discovery finds it, and shows it in a
 * {@link ServiceGui} window whose Start and Stop buttons announce and withdraw the device.
 * <p>
 * Start with an optional OWL file or URL as the first argument; the service then keeps that model.
 */
public class OntologyServiceServer implements ServiceGuiOwner, OntologyServiceConstants {

	private static final Logger LOGGER = Logger.getLogger(OntologyServiceServer.class.getPackage().getName());

	/** The path of the service endpoint on the device's server. */
	public static final String SERVICE_PATH = "OntologyService";

	private final String host;

	private final DefaultDeployer deployer = new DefaultDeployer(DpwsVersion.DPWS_2006);

	private final DeployedDevice device;

	private final OntologyService service;

	private final List<Observer> observers = new ArrayList<Observer>();

	/**
	 * Creates the server of the given model.
	 * 
	 * @param model The model the service keeps.
	 * @param host The address the servers bind to, 127.0.0.1 for this machine only.
	 * @throws ParseException If the service WSDL cannot be read.
	 */
	public OntologyServiceServer(OwlModel model, String host) throws ParseException {
		this.host = host;
		// The WSDL is loaded from the classpath; a missing resource fails construction.
		WSDLData wsdl = new WSDLReader().readWSDLFile(OntologyServiceConstants.class.getResource(LOCAL_WSDL_PATH));
		// Only the first service of the WSDL is used. A WSDL with no service throws here.
		Service wsdlService = wsdl.getServices().values().iterator().next();
		service = new OntologyService(wsdlService, model, host);
		// The device has exactly one type and one scope.
		device = new DefaultDeployedDevice(new ArrayList<>(List.of(SERVICE_TYPE)), new ArrayList<>(List.of(SERVICE_SCOPE)),
				new DeviceInfo("1.0", "1", Collections.singletonMap("en", "Ontology Service")),
				new ModelInfo(Collections.singletonMap("en", "Olingvo"), SERVICE_SCOPE, "OntologyService",
						SERVICE_SCOPE, SERVICE_SCOPE, Collections.singletonMap("en", "Ontology Service")));
		// SERVICE_PATH must be the same key here, in registerDevice and in getEndpointAddress, or
		// the endpoint address will not reach the service.
		device.getServices().put(SERVICE_PATH, new DefaultDeployedService(wsdlService, service));
	}

	/**
	 * Starts the servers and registers the device; call {@link #activateDevices()} to announce it.
	 * 
	 * @return Whether the servers started.
	 */
	public boolean start() {
		// On failure nothing is registered and the device stays unknown.
		if (!deployer.start(host))
			return false;
		deployer.registerDevice(device, SERVICE_PATH);
		LOGGER.info("Ontology Service at " + getEndpointAddress());
		return true;
	}

	/**
	 * @return The address of the service endpoint, the one to give the editor's Services tab.
	 */
	public String getEndpointAddress() {
		// The port is only meaningful after start has succeeded.
		return "http://" + host + ":" + deployer.getPort() + "/" + SERVICE_PATH;
	}

	public int getPort() {
		return deployer.getPort();
	}

	@Override
	public void shutdown() {
		deployer.stop();
		// The servers stop first, so no request can reach the model after it is closed.
		service.getModel().close();
	}

	@Override
	public boolean deactivateDevices() {
		deployer.setActivityStatus(false);
		// Observers run after the status change, so isActive already returns the new value.
		notifyObservers();
		return true;
	}

	@Override
	public boolean activateDevices() {
		deployer.setActivityStatus(true);
		notifyObservers();
		return true;
	}

	@Override
	public boolean isActive() {
		return deployer.getActivityStatus();
	}

	@Override
	public void registerObserver(Observer observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterObserver(Observer observer) {
		observers.remove(observer);
	}

	@Override
	public void notifyObservers() {
		// Iterating over a copy lets an observer unregister itself inside update.
		for (Observer observer : new ArrayList<Observer>(observers))
			observer.update(this);
	}

	/**
	 * Starts the Ontology Service on 127.0.0.1 with its window.
	 * 
	 * @param args An optional OWL file or URL whose model the service starts with.
	 * @throws Exception If the service cannot start.
	 */
	public static void main(String[] args) throws Exception {
		OwlModel model = new OwlModel();
		if (args.length > 0) {
			File file = new File(args[0]);
			// An existing file is read through its file URI; any other argument is taken as a URL.
			model.read(file.exists() ? file.toURI().toString() : args[0]);
		}
		final OntologyServiceServer server = new OntologyServiceServer(model, "127.0.0.1");
		if (!server.start()) {
			System.err.println("The Ontology Service could not start.");
			System.exit(1);
		}
		// The device is announced before the window opens.
		server.activateDevices();
		System.out.println("Ontology Service at " + server.getEndpointAddress());
		// The window is built on the Swing event thread.
		SwingUtilities.invokeLater(() -> {
			ServiceGui gui = new ServiceGui("Ontology Service", null, server);
			// host is private, but main belongs to the same class and can read it.
			gui.setHostAddress(server.host);
			gui.setPort(server.getPort());
			gui.setDeviceCount(1);
			gui.setDeviceServiceCount(1);
			gui.setStatus(ServiceStatus.RUNNING);
			gui.setVisible(true);
		});
	}
}
