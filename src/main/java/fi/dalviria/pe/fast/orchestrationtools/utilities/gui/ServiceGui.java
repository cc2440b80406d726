package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

import fi.dalviria.pe.fast.orchestrationtools.utilities.eventing.Observable;
import fi.dalviria.pe.fast.orchestrationtools.utilities.eventing.Observer;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * An user interface to be used with a service.
 *
 */
public class ServiceGui extends JFrame implements ActionListener, Observer
{
	/** The instance of the {@link Logger Java Logger}. */
	protected static final Logger LOGGER = Logger.getLogger(ServiceGui.class.getPackage().getName());
	/** The button for stopping the application. */
	private JButton stopButton;
	/** The button for starting the application. */
	private JButton startButton;
	/** The text field for ip. */
	private JTextField ipTag;
	/** The text field for port. */
	private JTextField portTag;
	/** The text field for device count. */
	private JTextField devicesTag;
	/** The text field for services per device. */
	private JTextField servicesTag;
	/** The text field for service status. */
	private JTextField statusTag;

	/** The owner of the service for this GUI. */
	private ServiceGuiOwner server;
	
	/**
	 * Constructs a new service gui.
	 * 
	 * @param title
	 *            The title of the window.
	 * @param applicationLogos
	 *            The list of the URLs of the window icons. Null is acceptable.
	 * @param server
	 *            The server that this gui represents.
	 */
	public ServiceGui(String title, List<URL> applicationLogos, ServiceGuiOwner server)
	{
		super(title);
		this.server = server;
		// Registers in the constructor, so update can arrive before initializeComponents has
		// created the buttons.
		this.server.registerObserver(this);
		initializeComponents(applicationLogos);
	}

	/**
	 * Initializes the components of this service GUI.
	 * 
	 * @param applicationLogos
	 *            The list of the URLs of the window icons. Null is acceptable.
	 */
	private void initializeComponents(List<URL> applicationLogos)
	{
		List<Image> logos = new ArrayList<Image>();
		if (applicationLogos != null)
		{
			for (URL logoUrl : applicationLogos)
			{
				// A null URL gives a null entry in the icon list.
				logos.add(getImage(logoUrl));
			}
		}

		// set the icons
		setIconImages(logos);
		
		// set up and add the buttons
		startButton = new JButton("Start");
		startButton.addActionListener(this);
		
		stopButton = new JButton("Stop");
		stopButton.addActionListener(this);
		
		// set up textfields etc
		JPanel centerPanel = new JPanel();
		GroupLayout layout = new GroupLayout(centerPanel);
		centerPanel.setLayout(layout);
		
		ipTag = new JTextField(16);
		portTag = new JTextField(16);
		devicesTag = new JTextField(16);
		servicesTag = new JTextField(16);
		statusTag = new JTextField(16);
		
		ipTag.setEditable(false);
		portTag.setEditable(false);
		devicesTag.setEditable(false);
		servicesTag.setEditable(false);
		statusTag.setEditable(false);
		
		ipTag.setHorizontalAlignment(JTextField.TRAILING);
		portTag.setHorizontalAlignment(JTextField.TRAILING);
		devicesTag.setHorizontalAlignment(JTextField.TRAILING);
		servicesTag.setHorizontalAlignment(JTextField.TRAILING);
		statusTag.setHorizontalAlignment(JTextField.TRAILING);
		
		// set the ip to the system ip
		try {
			// Shows the local host address until setHostAddress replaces it; on failure the field
			// stays empty.
			InetAddress ip = InetAddress.getLocalHost();
			ipTag.setText(ip.getHostAddress());
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
		}
		
		// create the labels
		JLabel ipHeader = new JLabel("IP Address");
		JLabel portHeader = new JLabel("Port");
		JLabel devicesHeader = new JLabel("Devices");
		JLabel servicesHeader = new JLabel("Services per Device");
		JLabel statusHeader = new JLabel("Status");
		
		// set the layout of the panel
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);

		// Set up the horizontal group
		SequentialGroup hGroup = layout.createSequentialGroup();
		hGroup.addGroup(layout.createParallelGroup()
				.addComponent(ipHeader)
				.addComponent(portHeader)
				.addComponent(devicesHeader)
				.addComponent(servicesHeader)
				.addComponent(statusHeader));
		
		hGroup.addGroup(layout.createParallelGroup()
				.addComponent(ipTag)
				.addComponent(portTag)
				.addComponent(devicesTag)
				.addComponent(servicesTag)
				.addComponent(statusTag));
		layout.setHorizontalGroup(hGroup);
		
		// Set up the vertical group
		SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(ipHeader)
				.addComponent(ipTag));
		vGroup.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(portHeader)
				.addComponent(portTag));
		vGroup.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(devicesHeader)
				.addComponent(devicesTag));
		vGroup.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(servicesHeader)
				.addComponent(servicesTag));
		vGroup.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(statusHeader)
				.addComponent(statusTag));
		layout.setVerticalGroup(vGroup);
		
		add(centerPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(startButton);
		buttonPanel.add(stopButton);
		
		add(buttonPanel, BorderLayout.SOUTH);
		
		pack();

		// shut down the server when the window is closing
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				LOGGER.info("Window closing");
				// Shutdown runs on the event thread before EXIT_ON_CLOSE ends the JVM, so it
				// blocks until done.
				server.shutdown();
			}
		});
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Gets the window logo image of the given URL.
	 * 
	 * @param logoURL
	 *            The URL of the logo image.
	 * @return The created image, or null if the URL is null.
	 */
	private Image getImage(URL logoURL)
	{
		if (logoURL == null) {
			return null;
		}
		
		return (new ImageIcon(logoURL)).getImage();
	}
	
	/**
	 * Activates or deactivates the devices of the server. The server call
	 * is run in the background by a Swing worker.
	 * @param active A boolean indicating whether the devices should be active
	 * or not.
	 */
	private void setDevicesActive(boolean active) {
		SwingWorker<Boolean, Void> thread = new SwingWorker<Boolean, Void>() {

			@Override
			public Boolean doInBackground() {
				boolean result = false;
				if (active) {
					// Runs off the event thread so a slow device call does not freeze the window.
					result = server.activateDevices();
				}
				else {
					result = server.deactivateDevices();
				}
				
				return result;
			}
			
			@Override
			protected void done() {
				// done runs on the event thread, so the button and dialog updates below are legal
				// there.
				Boolean result = null;
				try {
					result = get();
				} catch (Exception e) {
					e.printStackTrace();
					// An exception in the call is treated like a returned false and shows the
					// failure dialog.
					result = false;
				}
				
				if (result) {
					// the activation was successful, change the button states
					startButton.setEnabled(!active);
					stopButton.setEnabled(active);
					
					// update status
					setStatus(active ? ServiceStatus.RUNNING : ServiceStatus.STOPPED);
				}
				else {
					// the activation (or was it desactivation) failed
					String message = "Failed to activate devices.";
					if (!active) {
						message = "Failed to deactivate devices.";
					}
					
					JOptionPane.showMessageDialog(ServiceGui.this, message, "Operation failed", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		
		thread.execute();
	}
	
	/**
	 * Sets the service status label.
	 * @param status The new status.
	 */
	public void setStatus(ServiceStatus status) {
		boolean running = status == ServiceStatus.RUNNING;
		startButton.setEnabled(!running);
		stopButton.setEnabled(running);
		setLabel(statusTag, status.getString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
	 * )
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == startButton)
		{
			setDevicesActive(true);
		}
		else if (source == stopButton)
		{
			setDevicesActive(false);
		}
	}

	/**
	 * Sets the count of devices.
	 * @param i The count of devices.
	 */
	public void setDeviceCount(int i) {
		setLabel(devicesTag, i);
	}
	
	/**
	 * Sets a label.
	 * @param field The text field to edit.
	 * @param i The new value.
	 */
	private void setLabel(final JTextField field, Object i) {
		// invokeAndWait called from the event thread throws, so the direct path is needed there.
		if (SwingUtilities.isEventDispatchThread()) {
			field.setText(i.toString());
		}
		else {
			try {
				// Blocks the caller until the text is set; an interrupt only prints the stack
				// trace and the update may be lost.
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						field.setText(i.toString());
					}
				});
			} catch (InvocationTargetException | InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the count of services per device.
	 * @param i The count of services per device.
	 */
	public void setDeviceServiceCount(int i) {
		setLabel(servicesTag, i);
	}
	
	/**
	 * Sets the host address to display.
	 * @param hostAddress The host address.
	 */
	public void setHostAddress(String hostAddress) {
		setLabel(ipTag, hostAddress);
	}
	
	/**
	 * Sets the port bound by the service to display.
	 * @param port The port.
	 */
	public void setPort(int port) {
		setLabel(portTag, port);
	}

	@Override
	public void update(Observable observable) {
		// Ignores observables other than the owner given to the constructor.
		if (observable != server)
			return;
		
		boolean active = server.isActive();
		// Does not touch the status field, so the status text can disagree with the buttons until
		// setStatus is called.
		startButton.setEnabled(!active);
		stopButton.setEnabled(active);
	}
}
