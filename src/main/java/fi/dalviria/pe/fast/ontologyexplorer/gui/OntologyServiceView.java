package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.demo.jena.ontologyservice.OntologyServiceConstants;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.ExecuteDialog;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableButtonListener;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableButtonRenderer;
import fi.dalviria.pe.fast.ws.discovery.SearchListener;
import fi.dalviria.pe.fast.ws.discovery.ServiceDiscoverer;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.DeviceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceInvoker;
import fi.dalviria.pe.socrades.dpws.wsdltest.TargetService;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

/**
 * This tab specifies an interface via which the user can invoke instances of
 * the Ontology Service. This view also permits the downloading or uploading
 * of an ontology model to and from the service.
 */
public class OntologyServiceView extends AbstractOlingvoTab implements ActionListener, ListSelectionListener, SearchListener {

	/**
	 * This tab shows information on the Ontology Service instances on the local network.
	 */
	public static final String TAB_NAME = "Services";
	
	/**
	 * Logger to write stuff in.
	 */
	private static final Logger LOGGER = Logger.getLogger(OntologyServiceView.class.getPackage().getName());

	/**
     * This is the scope String that the Ontology Service always uses.
     */
    private static final String ONT_SERVICE_SCOPE = OntologyServiceConstants.SERVICE_SCOPE;
    
    /**
     * The qualified name to which devices advertise if they include an ontology service instance.
     */
    private static final QName ONT_SERVICE_TYPE = new QName (ONT_SERVICE_SCOPE, "OntologyService"); 
    
    /**
     * The number of milliseconds to keep listening for incoming responses
     * after the last new device was found.
     */
    private static final long MAX_PROBE_MATCH_WAIT = 5000L;
    
    /**
     * The WSDL file that describes how an Ontology Service instance can be invoked.
     */
    private static WSDLData ontServiceWSDL;
	
	static {
        // The WSDL is parsed once per class load and shared by every view's invoker; a parse
        // failure makes the class unusable rather than leaving the field null.
        WSDLReader wsdlReader = new WSDLReader();
        try {
            ontServiceWSDL = wsdlReader.readWSDLFile(OntologyServiceConstants.class.getResource("/WSDL/OntologyService.wsdl"));
        } catch (ParseException e) {
            throw new ExceptionInInitializerError(e);
        }		
	}
	
	/**
	 * This button is used to initialize a discovery of available web service instances.
	 */
	private JButton discoverButton;
	
	/**
	 * This button is used to manually add a service.
	 */
	private JButton addServiceButton;
	
	/**
	 * Action to remove one or more services from the service table.
	 */
	private Action removeServicesAction;
	
	/**
	 * This table will contain the list of Ontology Service instances.
	 */
	private JTable serviceTable;
	
	/**
	 * This model will contain the information on the detected services.
	 */
	private OntologyServiceTableModel serviceTableModel = new OntologyServiceTableModel();
	
	/**
	 * The <code>SOAPMessenger</code> to use for sending SOAP messages.
	 */
	private SOAPMessenger messenger;
	
	/**
	 * The <code>ServiceInvoker</code> used for invoking operations in the
	 * Ontology Service instances.
	 */
	private ServiceInvoker invoker;
	
	/**
	 * This field keeps track of how long ago the last ProbeMatch was received.
	 * The time stored in this field is measured in milliseconds since some
	 * arbitrary time in the past, as measured by {@link System#currentTimeMillis()}.
	 * 
	 * <p> If no ProbeMatches are being actively received, the value of this field
	 * will be zero.
	 */
	private long lastMatchReceived;
	
	/**
	 * This Set will store all the devices detected in a discovery.
	 */
	private Set<DeviceData> devices = new HashSet<DeviceData>();
	
	/**
	 * The invoker is bound to the shared WSDL before any component can trigger a call, and this
	 * view registers as a search listener last so discovery callbacks only arrive once the table
	 * and device set exist.
	 */
	public OntologyServiceView (Olingvo mainApplication) {
		super(TAB_NAME, mainApplication);
		
		messenger = SOAPMessengerSocketFactory.getSharedInstance().createMessenger();
		invoker = new ServiceInvoker(messenger);
		invoker.initialize(ontServiceWSDL);
		
		initializeComponents();
		getMainApplication().getDeviceExplorer().addSearchListener(this);
	}
	
	private void initializeComponents() {

		BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(boxLayout);
		
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		discoverButton = new JButton("Discover");
		discoverButton.addActionListener(this);
		discoverButton.setToolTipText("Look up Ontology Services");
		discoverButton.setAlignmentX(LEFT_ALIGNMENT);
		buttonBox.add(discoverButton);
		
		addServiceButton = new JButton("Add");
		addServiceButton.addActionListener(this);
		addServiceButton.setToolTipText("Specify the URI of an Ontology Service manually");
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(addServiceButton);
		
		// Leave some room for a remove button.
		buttonBox.add(Box.createHorizontalStrut(5));
		removeServicesAction = new RemoveServiceAction();
		removeServicesAction.setEnabled(false);
		JButton removeButton = new JButton (removeServicesAction);
		buttonBox.add(removeButton);
		buttonBox.add(Box.createGlue());
		buttonBox.setAlignmentX(LEFT_ALIGNMENT);
		
		add(buttonBox);
		
		serviceTable = new JTable(serviceTableModel);
		ToolTipManager.sharedInstance().registerComponent(serviceTable);
		serviceTable.setDefaultRenderer(JButton.class, new TableButtonRenderer());
		final TableButtonListener tableButtonListener = new TableButtonListener(serviceTable);
		
		serviceTable.addMouseListener(tableButtonListener);
		serviceTable.addMouseMotionListener(tableButtonListener);
		serviceTable.getSelectionModel().addListSelectionListener(this);
		
		// String cells show the full address and get a tooltip only when the column is narrower
		// than the rendered text, so truncated addresses stay readable.
		serviceTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				String address = (String) value;
				TableColumn tc = table.getColumnModel().getColumn(column);
				
				setText(address);
				
				// The preferred size is measured after setText, so it reflects the width this
				// address needs.
				if( tc.getWidth() < this.getPreferredSize().width)
					setToolTipText(address);
				else
					setToolTipText(null);
				
				return this;
			}
		});
		
		add(Box.createVerticalStrut(5));
		
		JScrollPane serviceScroller = new JScrollPane (serviceTable);
		serviceScroller.setAlignmentX(LEFT_ALIGNMENT);
		serviceTable.setAlignmentX(LEFT_ALIGNMENT);
		add(serviceScroller);
		
		initializeColumnWidths();
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
	}
	
	// Initializes the preferred width of the columns in the service table.
	private void initializeColumnWidths() {
		
		// Columns are sized from the sample row rather than live data, because the table is empty
		// when this runs; each column takes the wider of its header and its sample cell.
		int columnCount = serviceTable.getColumnCount();
		TableCellRenderer headerRenderer = serviceTable.getTableHeader().getDefaultRenderer();
		
		TableColumn column = null;
		Component component = null;
		
		int headerWidth = 0;
		int cellWidth = 0;
		
		Object[] longValues = serviceTableModel.getSampleRow();
		int modelIndex = 0;
		Object longValue = null;
		
		for (int i = 0; i < columnCount; ++i) {
			modelIndex = serviceTable.convertColumnIndexToModel(i);
			longValue = longValues[modelIndex];
			column = serviceTable.getColumnModel().getColumn(i);
			
			component = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
			headerWidth = component.getPreferredSize().width;
			
			// The sample value's class picks the renderer, so the URL column is measured with the
			// custom String renderer and the button columns with the button renderer.
			component = serviceTable.getDefaultRenderer(longValue.getClass()).getTableCellRendererComponent(serviceTable, longValue, false, false, 0, i);
			
			cellWidth = component.getPreferredSize().width;
			
			column.setPreferredWidth(Math.max(headerWidth, cellWidth));
		}
		
	}

	@Override
	public void refreshAll() {
		// Empty. There is nothing to refresh here; everything here is independent of the
		// ontology model.	
	}

	@Override
	public void refreshResource(Resource ontResource, boolean childrenAffected) {
		// Empty. There is nothing to refresh here; everything here is independent of the
		// ontology model.		
	}

	/*
	 * Asks the user whether to upload the current model or request the Ontology Service
	 * to load a model from a given URI.
	 */
	private void uploadModel (String ontologyServiceInvoker) {
		
		// Option indexes follow this array: 0 uploads the local model, 1 asks for a URL; closing
		// the dialog returns CLOSED_OPTION and does nothing.
		Object[] options = {"Current", "URL" };
		int selection = JOptionPane.showOptionDialog(this, "Do you want to upload the current model to Ontology Service or request the "
						+ "service to load a model from a URL?", "Specify Model to Upload", JOptionPane.DEFAULT_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		
		switch (selection) {
		case 0: uploadCurrentModel(ontologyServiceInvoker); break;
		case 1: setServiceBaseOntology(ontologyServiceInvoker); break;
		case JOptionPane.CLOSED_OPTION: return;
		}
	}
	
	/*
	 * Asks an ontology service to replace its current ontology model with the current
	 * model (if any) in this Olingvo instance.
	 */
	private synchronized void uploadCurrentModel (final String ontologyServiceAddress) {

		final ExecuteDialog monitor = new ExecuteDialog(this, "Uploading the current model to Ontology Service");
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Serialization and the SOAP call run off the event thread; the result is only read in
		// done(), which runs on the event thread and may show dialogs.
		final SwingWorker<String, Void> modelSwitcher = new SwingWorker<String, Void>() {

			@Override
			protected String doInBackground() throws Exception {
				
				// Prepend an XML declaration to the serialized model.
				baos.write("<?xml version=\"1.0\"?>\n".getBytes());
				// The union model is written, so the upload carries everything the main
				// application's model exposes through it, not a single submodel.
				getMainApplication().getModel().getUnionModel().write(baos, "RDF/XML-ABBREV");
				
				byte modelBytes[] = baos.toByteArray();
				// The payload is sent as one hex string parameter, doubling its size: a 10 000
				// byte document becomes 20 000 characters.
				String byteString = DatatypeConverter.printHexBinary(modelBytes);
				
				List<String> parameters = Arrays.asList(byteString);

				invoker.setEndpointURI(ontologyServiceAddress);
				// Any response other than exactly "SUCCESS", including null, is reported as a
				// failed upload in done().
				String responseCode = invoker.invokeOperation("http://www.example.org/OntologyService/OntologyService/SetOntologyModelRequest", parameters);
				return responseCode;
			}	
			
			protected void done() {
				
				String result = null;
				
				try {
					result = get();
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(OntologyServiceView.this, "An error occurred while attempting to invoke the\n"
							+ "operation for changing the ontology.", "Failed to invoke operation", JOptionPane.ERROR_MESSAGE);
					return;
				} finally {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (!"SUCCESS".equals(result)) {
					JOptionPane.showMessageDialog(OntologyServiceView.this, "Failed to upload the ontology.", "Operation failed", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				JOptionPane.showMessageDialog(OntologyServiceView.this, "The ontology was successfully uploaded to Ontology Service.", "Operation completed",
						JOptionPane.INFORMATION_MESSAGE);
			}
		};
		
		monitor.setTask(modelSwitcher);
		modelSwitcher.execute();
		monitor.setVisible(true);
	}
	
	/*
	 * Instructs a service to change its ontology model based on the contents
	 * at a URL.
	 */
	private synchronized void setServiceBaseOntology (final String ontologyServiceInvoker) {
		
		// The dialog is asked before the worker is built; cancelling it gives null, and the null
		// check below stops before anything runs.
		final String ontologyUrl = JOptionPane.showInputDialog(this, "Please type the URL specifying the location URL of the OWL document\n" +
									"to be loaded by Ontology Service.", "Specify document location", JOptionPane.PLAIN_MESSAGE);

		final ExecuteDialog monitor = new ExecuteDialog(this, "Replacing the service ontology");
		final SwingWorker<String, Void> modelSwitcher = new SwingWorker<String, Void>() {
			
			@Override
			protected String doInBackground() throws Exception {
				
				invoker.setEndpointURI(ontologyServiceInvoker);
				List<String> parameters = Arrays.asList(ontologyUrl);
				String resultCode = invoker.invokeOperation("http://www.example.org/OntologyService/OntologyService/SetBaseOntologyRequest", parameters);
				return resultCode;
			}
			
			protected void done() {
				String result = null;
				
				try {
					result = get();
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(OntologyServiceView.this, "An error occurred while attempting to invoke the\n"
							+ "operation for changing the service ontology.", "Failed to invoke operation", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				if (!"SUCCESS".equals(result)) {
					JOptionPane.showMessageDialog(OntologyServiceView.this, "Failed to set the service ontology.", "Operation failed", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				JOptionPane.showMessageDialog(OntologyServiceView.this, "The service ontology was successfully changed.", "Operation completed",
					JOptionPane.INFORMATION_MESSAGE);
						
			}
		};
		
		// A null URL means the user cancelled, so no monitor is shown and no request is sent.
		if (ontologyUrl == null)
			return;
		
		monitor.setTask(modelSwitcher);
		modelSwitcher.execute();
		monitor.setVisible(true);
	}
	
	/*
	 * Retrieves the active ontology model from a peer and uses it for
	 * reinitializing this instance.
	 */
	private synchronized void downloadModel (String serviceAddress) {
		
		int selection = JOptionPane.showConfirmDialog(this, "This will replace the current ontology model. Any unsaved work will be lost.",
							"Confirm Model Download", JOptionPane.OK_CANCEL_OPTION);
		
		// Any answer other than OK, including closing the dialog, leaves the current model
		// untouched.
		if (selection != JOptionPane.OK_OPTION)
			return;
		
		final ExecuteDialog monitor = new ExecuteDialog(this, "Retrieving ontology");
		final SwingWorker<OwlModel, Void> modelLoader = new SwingWorker<OwlModel, Void>() {

			@Override
			protected OwlModel doInBackground() throws Exception {

				invoker.setEndpointURI(serviceAddress);
				// The service answers with either "BUSY", "FAILURE" or a "host:port" string naming
				// a socket that streams the model.
				String location = invoker.invokeOperation("http://www.example.org/OntologyService/OntologyService/GetDataIPRequest", Collections.<String>emptyList());

				if ("BUSY".equals(location) || "FAILURE".equals(location))
					return null;

				String [] locationParts = location.split(":");
				String host = locationParts[0];
				int port = Integer.valueOf(locationParts[1]);
				
				// The model is read into the application's current OwlModel instance, which is
				// then handed back to setModel in done().
				OwlModel owlModel = getMainApplication().getModel();
				
				LOGGER.info("Opening socket on " + host + " in port " + port + "...");
				
				// The socket is closed once reading finishes or fails.
				try (Socket socket = new Socket(host, port)) {
					
					InputStream in = socket.getInputStream();
					
					LOGGER.info("Starting to read OWL from address " + host + " port " + port + "...");
					
					owlModel.read(null, in);
				}
				
				setProgress(100);
				
				return owlModel;
			}
			
			protected void done() {
				
				OwlModel newModel = null;
				
				try {
					newModel = get();
				}
				catch (CancellationException ce) {
					return;
				}
				catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(OntologyServiceView.this, "An error occurred while attempting to retrieve the ontology model.",
							"Model not retrieved", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// A null model means the service reported BUSY or FAILURE, as opposed to an
				// exception during the transfer.
				if (newModel == null) {
					JOptionPane.showMessageDialog(OntologyServiceView.this, "The service was unable to deliver the model at this time.\n"
							+ "It may be busy.", "Model not retrieved", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Once done, replace the current model with the new one.
				getMainApplication().setModel(newModel, null);
				JOptionPane.showMessageDialog(OntologyServiceView.this, "The Ontology model was retrieved from the service.\n",
						"Model retrieved", JOptionPane.INFORMATION_MESSAGE);
			}
		};
		monitor.setTask(modelLoader);
		modelLoader.execute();
		monitor.setVisible(true);
	}
	
	/*
	 * Scans for Ontology Services running on the local network.
	 */
	private void discoverServices() {
		
		final ExecuteDialog monitor = new ExecuteDialog(this, "Scanning for Ontology Services");
		SwingWorker<List<String>, Void> serviceDiscoverer = new SwingWorker<List<String>, Void>() {

			@Override
			protected List<String> doInBackground() throws Exception {
				
				List<String> services = new ArrayList<>();
				
				List<QName> types = Arrays.asList(ONT_SERVICE_TYPE);
				List<String> scopes = Collections.emptyList();
				
				try {
    				ServiceDiscoverer deviceExplorer = getMainApplication().getDeviceExplorer();
    				
    				// Setting lastMatchReceived to the start time gives every scan at least
    				// MAX_PROBE_MATCH_WAIT ms; each newly found device pushes the deadline back by
    				// resetting it.
    				long start = System.currentTimeMillis();
    				lastMatchReceived = start;
    				
    				long lastProbeDistance = System.currentTimeMillis() - lastMatchReceived;
    				
    				deviceExplorer.discover(types, scopes, false);
    				
    				// Continue waiting for a specified number of seconds since the last device
    				// was discovered.
    				while (lastProbeDistance < MAX_PROBE_MATCH_WAIT) {
    					// Sleeps only the time left in the window, e.g. a device found 2000 ms ago
    					// leaves a 3000 ms sleep before rechecking.
    					Thread.sleep( MAX_PROBE_MATCH_WAIT - lastProbeDistance );
    					lastProbeDistance = System.currentTimeMillis() - lastMatchReceived;
    				}
    				
    				long end = System.currentTimeMillis();
    				LOGGER.info("Ontology Service scan finished in " + (end-start) + " milliseconds.");
    				
    				// Collect the addresses of the services hosted by the detected devices.
    				for (DeviceData device : devices) {
    				    
    				    // Every hosted service address of each matching device is listed, so one
    				    // device may add several rows.
    				    for (TargetService service : device.getHostedServices()) {
    				        String address = service.getAddress();
    				        services.add(address);
    				    }
    				}
				}
				
				finally {
					// Be courteous and restore things to their original state.
					lastMatchReceived = 0;
					// Clearing in finally means devices and lastMatchReceived are reset even when
					// discovery or the wait throws or is interrupted.
					devices.clear();
				}
				
				setProgress(100);
				return services;
			}
			
			protected void done() {
				
				List<String> services = null;
				
				// A failed or interrupted discovery still falls through with null services, which
				// clears the table and reports that nothing was found.
				try {
					services = get();
				} catch (ExecutionException e) {
					e.printStackTrace();
					monitor.setVisible(false);
					JOptionPane.showMessageDialog(OntologyServiceView.this,
								"Discovery failed", "Failed to detect Ontology Services", JOptionPane.ERROR_MESSAGE);
				} catch (CancellationException ce) {
					monitor.setVisible(false);
					return;
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				
				if (services == null)
					services = Collections.emptyList();
				
				// Discovery replaces the whole table, including services added by hand.
				serviceTableModel.setServices(services);
								
				if (services.isEmpty()) {
					JOptionPane.showMessageDialog(OntologyServiceView.this, "No Ontology Services were discovered.", "No Services available", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		};
		monitor.setTask(serviceDiscoverer);
		serviceDiscoverer.execute();
		monitor.setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();
		
		if (source == discoverButton)
			discoverServices();
		else if (source == addServiceButton)
			askServiceURI();
	}
	
	private synchronized void askServiceURI() {
	    
	    String uriString = "";
	    String endpointUri = null;
	    ServiceData service = null;
       
	    // Keeps prompting until the address yields service data or the user cancels; the previous
	    // entry is offered again so it can be corrected.
	    while (service == null) {
	        
	        uriString = (String) JOptionPane.showInputDialog(this, "Please specify the Ontology Service endpoint URI:", "Specify URI", JOptionPane.PLAIN_MESSAGE,
	                null, null, uriString);
	        
	        if (uriString == null)
	            return;
	        
	        // Check that the user provided a valid address.
	        service = messenger.createServiceData(uriString);
	        
	        if (service == null)
	            JOptionPane.showMessageDialog(this, "There is no valid web service at address " + uriString + "!", "Error Contacting Service", JOptionPane.ERROR_MESSAGE);
	        else
	            endpointUri = uriString;
	    }
	    
	    serviceTableModel.addService(endpointUri);
	}
	
	/**
	 * This model will contain the data on the Ontology Service instances.
	 */
	private class OntologyServiceTableModel extends AbstractTableModel {
		
		/**
		 * The names of the columns in this model.
		 */
		private final String[] COLUMN_NAMES = new String [] { "Service", "Download", "Upload" };
		
		/**
		 * A sample row that can be used for getting sizing hints out of. This is not
		 * used in the display of actual table data.
		 */
		private final Object[] sampleRow = new Object[] { "http://130.222.333.222:8080/9ab721bf-1858-f332-1c8a-4d13ad0c316e", new JButton(), new JButton() };
		/**
		 * Each row holds the endpoint URI, then the download and upload buttons, matching
		 * COLUMN_NAMES order.
		 */
		private ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		
		/**
		 * Sets the internal list of Ontology Services to match the one passed as a parameter.
		 * Fires an appropriate event that will prompt the communicating component to update
		 * its own views.
		 * 
		 * @param invokers The list of Ontology Services.
		 */
		public void setServices (List<String> invokers) {
			rows.clear();
			
			for (String call : invokers)
				makeRowFor(call);
			
			fireTableDataChanged();
		}
		
		/**
		 * Adds a new service to this model and fires the appropriate notification regarding
		 * the new state.
		 * 
		 * @param serviceEndpointUri The URI of the service to add.
		 */
		public void addService (String serviceEndpointUri) {
			makeRowFor(serviceEndpointUri);
			// makeRowFor appends, so the new row is always the last index.
			fireTableRowsInserted(rows.size()-1, rows.size()-1);
		}
		
		/*
		 * Creates the contents for a new row.
		 */
		private void makeRowFor (final String serviceEndpointUri) {
			
			ArrayList<Object> row = new ArrayList<Object>();
			
			// The two buttons in the final two cells are initialized here.
			JButton downloadButton = new JButton();
			JButton uploadButton = new JButton();
			
			downloadButton.setToolTipText("Download ontology");
			uploadButton.setToolTipText("Upload ontology...");
			
			// Each button captures its own row's URI, so removing other rows does not change which
			// service it targets.
			downloadButton.addActionListener(
					
					new ActionListener() {
						
						public void actionPerformed(ActionEvent e) {
							downloadModel(serviceEndpointUri);
						}
					});
			
			uploadButton.addActionListener (
					
					new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							uploadModel(serviceEndpointUri);
						}
					});
			
			row.add(serviceEndpointUri);
			row.add(downloadButton);
			row.add(uploadButton);
			
			rows.add(row);
		}
		
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return rows.get(rowIndex).get(columnIndex);
		}
		
		@Override
		public String getColumnName (int columnIndex) {
			return COLUMN_NAMES[columnIndex];
		}
		
		@Override
		public Class<?> getColumnClass (int columnIndex) {
			// Column classes come from the first live row, or the sample row when empty, so String
			// and JButton columns pick the matching renderers.
			if (getRowCount() > 0)
				return getValueAt(0, columnIndex).getClass();
			else
				return getSampleRow()[columnIndex].getClass();
		}
		
		public Object[] getSampleRow() {
			return sampleRow;
		}
		
		/**
		 * Removes the internal representation of the row with the specified index from
		 * this model and fires a notification about the deleted row. 
		 * 
		 * @param row The index of the row to remove. 
		 */
		public void removeRow (int row) {
			rows.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}
	
	/**
	 * Action that may be used for removing one or more services from the service table.
	 */
	private class RemoveServiceAction extends AbstractAction {

		public RemoveServiceAction() {
			super ("Remove");
			
			putValue(SHORT_DESCRIPTION, "Remove the selected service instance from the table");
		}
		
		public void actionPerformed (ActionEvent e) {
			
			int[] selectedRows = serviceTable.getSelectedRows();
			// View indexes are converted to model indexes so removal stays correct if the table is
			// sorted or filtered.
			int[] modelRows = new int[selectedRows.length];
			int row = 0;
			
			for (int i=0; i<selectedRows.length; ++i)
				modelRows[i] = serviceTable.convertRowIndexToModel(selectedRows[i]);
			
			// Remove from the highest index down so that earlier removals don't shift later ones.
			Arrays.sort(modelRows);
			
			for (int i=modelRows.length-1; i>=0; --i) {
				
				row = modelRows[i];
				
				serviceTableModel.removeRow(row);
			}
		}
	}

	@Override
	public void valueChanged (ListSelectionEvent e) {
		
		Object source = e.getSource();
		
		// Don't update the button action if the user is currently making the selection.
		if (e.getValueIsAdjusting())
			return;
		
		if (source != serviceTable.getSelectionModel())
			return;
		
		int[] selectedRows = serviceTable.getSelectedRows();
		removeServicesAction.setEnabled(selectedRows.length > 0);
	}

	@Override
	public void onDeviceFound(DeviceData device) {
	    
	    // Only devices not already in the set extend the discovery wait; repeated matches from a
	    // known device do not.
	    boolean newDevice = devices.add(device);
	    
	    if (newDevice)
	        lastMatchReceived = System.currentTimeMillis();
	}

	@Override
	public void onServiceFound(ServiceData service) {
		
		// This class does not require that a new service should give rise
		// to another message being sent out in return.
		LOGGER.info("Ignoring a ProbeMatch from a service endpoint.");
	}
}
