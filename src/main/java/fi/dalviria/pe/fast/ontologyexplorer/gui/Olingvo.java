package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.ValidationProblems;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.FileDropHandler;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.FileSelectionUtility;
import fi.dalviria.pe.fast.owls.gui.OWLSWindow;
import fi.dalviria.pe.fast.ws.discovery.ServiceDiscoverer;
import fi.dalviria.pe.fast.ws.discovery.socket.ServiceDiscovererSocketFactory;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Olingvo, the ontology editor: one OWL ontology model shown and edited in the tabs Metadata,
 * Properties, Individuals, Graph, SPARQL, SWRL and Services.
 * <p>
 * Start with an optional OWL file or URL as the first argument.
 */
public class Olingvo extends JFrame implements OlingvoCore, Observer {

	private static final Logger LOGGER = Logger.getLogger(Olingvo.class.getPackage().getName());

	/** The window title, followed by the name of the open document. */
	private static final String TITLE = "Olingvo";

	/** The background of input that is not valid. */
	public static final Color ERROR_COLOR = new Color(255, 170, 170);

	public static final Color OBJECT_PROPERTY_COLOR = new Color(0x20, 0x40, 0xC0);

	public static final Color DATATYPE_PROPERTY_COLOR = new Color(0x20, 0x80, 0x20);

	public static final Color INDIVIDUAL_COLOR = new Color(0x80, 0x20, 0x80);

	public static final Color LITERAL_COLOR = new Color(0xA0, 0x40, 0x10);

	public static final Icon ADD_OBJECT_PROPERTY_ICON = ObjectUtility.createImageIcon("/img/addObjectProperty.png", Olingvo.class);

	public static final Icon ADD_DATATYPE_PROPERTY_ICON = ObjectUtility.createImageIcon("/img/addDatatypeProperty.png", Olingvo.class);

	public static final Icon ADD_SUBPROPERTY_ICON = ObjectUtility.createImageIcon("/img/addSubProperty.png", Olingvo.class);

	public static final Icon DELETE_PROPERTY_ICON = ObjectUtility.createImageIcon("/img/deleteProperty.png", Olingvo.class);

	private static final Icon OBJECT_PROPERTY_ICON = ObjectUtility.createImageIcon("/img/objectProperty.png", Olingvo.class);

	private static final Icon DATATYPE_PROPERTY_ICON = ObjectUtility.createImageIcon("/img/datatypeProperty.png", Olingvo.class);

	private static final Icon ONTOLOGY_ICON = ObjectUtility.createImageIcon("/img/ontology.png", Olingvo.class);

	/** The one model of this window; loading replaces its contents, never the instance, once the new ontology has been read. */
	private OwlModel model;

	/** The file the model is saved to, or null when it has none yet. */
	private File saveFile;

	private List<OlingvoTab> tabs = new ArrayList<OlingvoTab>();

	private JTabbedPane tabbedPane = new JTabbedPane();

	private ServiceDiscoverer deviceExplorer;

	/** The OWL-S execution window, made on first use and hidden when closed. */
	private OWLSWindow owlsWindow;

	/**
	 * Creates the window with an empty model.
	 */
	public Olingvo() {
		super(TITLE);

		model = new OwlModel();
		// The window observes its model, so changes announced by the model refresh every tab.
		model.addObserver(this);

		// The tabs read the window size and the device explorer while they are built.
		setSize(1100, 800);
		deviceExplorer = ServiceDiscovererSocketFactory.getSharedInstance().createServiceDiscoverer("127.0.0.1",
				SOAPMessengerSocketFactory.getSharedInstance());
		deviceExplorer.start();

		setJMenuBar(createMenuBar());

		// This order sets both the order of the tab pane and the order in which
		// showOntologyResource asks the tabs.
		addTab(new MetadataView(this));
		addTab(new PropertyView(this));
		addTab(new IndividualView(this));
		addTab(new GraphView(this));
		addTab(new SparqlView(this));
		addTab(new SwrlView(this));
		addTab(new OntologyServiceView(this));
		add(tabbedPane);

		setTransferHandler(new FileDropHandler(this));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocationRelativeTo(null);

		updateTabs();
	}

	private void addTab(OlingvoTab tab) {
		tabs.add(tab);
		tabbedPane.addTab(tab.getTabName(), tab.getComponent());
	}

	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		fileMenu.add(new MenuAction("Open File...", KeyEvent.VK_O) {
			public void actionPerformed(ActionEvent e) {
				openFile();
			}
		});
		fileMenu.add(new MenuAction("Open URL...", 0) {
			public void actionPerformed(ActionEvent e) {
				openUrl();
			}
		});
		fileMenu.addSeparator();
		fileMenu.add(new MenuAction("Save", KeyEvent.VK_S) {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		fileMenu.add(new MenuAction("Save As...", 0) {
			public void actionPerformed(ActionEvent e) {
				saveAs();
			}
		});
		fileMenu.addSeparator();
		fileMenu.add(new MenuAction("Exit", KeyEvent.VK_Q) {
			public void actionPerformed(ActionEvent e) {
				// Sends a closing event instead of calling dispose, so Exit follows the window's
				// default close operation just like the close button.
				dispatchEvent(new WindowEvent(Olingvo.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		menuBar.add(fileMenu);

		JMenu ontologyMenu = new JMenu("Ontology");
		ontologyMenu.setMnemonic(KeyEvent.VK_N);
		ontologyMenu.add(new MenuAction("Validate", 0) {
			public void actionPerformed(ActionEvent e) {
				validateModel();
			}
		});
		menuBar.add(ontologyMenu);

		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setMnemonic(KeyEvent.VK_T);
		toolsMenu.add(new MenuAction("Execute OWL-S...", 0) {
			public void actionPerformed(ActionEvent e) {
				showOwlsWindow();
			}
		});
		menuBar.add(toolsMenu);

		return menuBar;
	}

	/** A menu action with an optional Ctrl accelerator. */
	private abstract static class MenuAction extends AbstractAction {
		MenuAction(String name, int acceleratorKey) {
			super(name);
			// Zero means no accelerator; any other key code gets Ctrl plus that key.
			if (acceleratorKey != 0)
				putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(acceleratorKey, java.awt.event.InputEvent.CTRL_DOWN_MASK));
		}
	}

	/**
	 * Returns the icon of the kind of the given resource: ontology, object property, datatype
	 * property, class or individual.
	 * 
	 * @param resource The resource.
	 * @param owlModel The model the resource is described in; if null, the resource's own model.
	 * @return The icon, or <code>null</code> if the resource is of none of these kinds.
	 */
	public static Icon getResourceIcon(Resource resource, OwlModel owlModel) {
		if (resource == null)
			return null;
		// With an OwlModel given, types are looked up in its union model rather than in the
		// resource's own model.
		Model m = owlModel != null ? owlModel.getUnionModel() : resource.getModel();
		if (m == null)
			return null;
		// The checks run in this order, so a resource typed as more than one kind gets the first
		// matching icon, with ontology first.
		if (m.contains(resource, RDF.type, OWL.Ontology))
			return ONTOLOGY_ICON;
		if (m.contains(resource, RDF.type, OWL.ObjectProperty))
			return OBJECT_PROPERTY_ICON;
		if (m.contains(resource, RDF.type, OWL.DatatypeProperty))
			return DATATYPE_PROPERTY_ICON;
		if (m.contains(resource, RDF.type, OWL.Class) || m.contains(resource, RDF.type, RDFS.Class)
				|| OWL.Thing.equals(resource))
			return GUIResources.CLASS_ICON;
		// Any other resource with some rdf:type (the null object matches any) counts as an
		// individual, unless it is a built-in resource.
		if (m.contains(resource, RDF.type, (Resource) null) && !OWLUtility.isBuiltinResource(resource))
			return GUIResources.INDIVIDUAL_ICON;
		return null;
	}

	/**
	 * Loads the ontology at the given URL into the model, in place of the current one.
	 * 
	 * @param url The URL of the OWL document, for example a file: URL.
	 * @return Whether the ontology was loaded.
	 */
	public boolean openOntology(String url) {
		File file = null;
		try {
			URI uri = new URI(url);
			if ("file".equals(uri.getScheme()))
				file = new File(uri);
		} catch (Exception e) {
			// Parsing only decides whether there is a save file; the URL is still passed to the
			// read below.
			LOGGER.fine("Not a file URL: " + url);
		}

		Cursor cursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean loaded = false;
		try {
			OwlModel newModel = new OwlModel();
			// The ontology is read into a separate model first, so a document that fails to load
			// throws before the current model is touched.
			newModel.read(url);
			// The contents are moved into the existing instance rather than replacing it, so the
			// tabs and this window's observer registration keep working on the same object.
			model.eraseAll();
			model.getImportRepository().addAll(newModel.getImportRepository());
			model.setUnionModel(newModel.getUnionModel());
			// Only a file: URL gives a save file; for any other scheme, or a URL that does not
			// parse, the file stays null and Save falls through to Save As.
			saveFile = file;
			loaded = true;
		} catch (RuntimeException e) {
			LOGGER.log(Level.WARNING, "Failed to read " + url, e);
			JOptionPane.showMessageDialog(this, "Failed to read the ontology from\n" + url + ":\n" + e.getMessage(),
					"Open Failed", JOptionPane.ERROR_MESSAGE);
		} finally {
			setCursor(cursor);
		}
		if (loaded)
			updateTitle(url);
		// Runs after a failed read too, so the tabs always show the model as it now stands.
		updateTabs();
		return loaded;
	}

	private void updateTitle(String document) {
		if (document == null)
			setTitle(TITLE);
		else
			setTitle(TITLE + " - " + (saveFile != null ? saveFile.getName() : document));
	}

	private void openFile() {
		// The chooser is given the folder of the current save file, or null when there is none.
		String directory = saveFile != null ? saveFile.getParent() : null;
		File file = FileSelectionUtility.selectLoadFile(this, directory, "OWL files", OWLUtility.OWL_FILE_EXTENSION);
		if (file != null)
			openOntology(file.toURI().toString());
	}

	private void openUrl() {
		String url = JOptionPane.showInputDialog(this, "The URL of the OWL document:", "Open URL",
				JOptionPane.PLAIN_MESSAGE);
		// A cancelled or blank entry is ignored, and the URL is trimmed before loading.
		if (url != null && !url.trim().isEmpty())
			openOntology(url.trim());
	}

	/**
	 * Saves the model into its file; asks for a file if it has none.
	 * 
	 * @return Whether the model was saved.
	 */
	private boolean save() {
		if (saveFile == null)
			return saveAs();
		return saveTo(saveFile);
	}

	/**
	 * Asks for a file and saves the model into it.
	 * 
	 * @return Whether the model was saved.
	 */
	private boolean saveAs() {
		String directory = saveFile != null ? saveFile.getParent() : null;
		File file = FileSelectionUtility.selectSaveFile(this, directory, OWLUtility.OWL_FILE_EXTENSION);
		if (file == null)
			return false;
		return saveTo(file);
	}

	/**
	 * Saves the model, its .repository file and its local imports, and makes the file the model's
	 * file.
	 * 
	 * @param file The file of the main ontology.
	 * @return Whether the model was saved.
	 */
	public boolean saveTo(File file) {
		try {
			model.save(file);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Failed to save " + file, e);
			JOptionPane.showMessageDialog(this, "Failed to save the ontology:\n" + e.getMessage(), "Save Failed",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The save file and the title change only after a successful save, so a failed Save As
		// keeps the previous file.
		saveFile = file;
		updateTitle(file.toURI().toString());
		return true;
	}

	/**
	 * Asks for a file or URL and imports its ontology into the active ontology.
	 */
	public void addImport() {
		Object[] options = { "File", "URL" };
		int selection = JOptionPane.showOptionDialog(this, "Import an ontology from a local file or from a URL?",
				"Add Import", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		String url = null;
		boolean local = false;
		// Closing the dialog gives neither 0 nor 1 and leaves the URL null, so nothing is
		// imported.
		if (selection == 0) {
			String directory = saveFile != null ? saveFile.getParent() : null;
			File file = FileSelectionUtility.selectLoadFile(this, directory, "OWL files", OWLUtility.OWL_FILE_EXTENSION);
			if (file != null) {
				url = file.toURI().toString();
				// Only an ontology chosen as a file is imported as local; one typed as a URL is
				// not.
				local = true;
			}
		} else if (selection == 1) {
			url = JOptionPane.showInputDialog(this, "The URL of the imported ontology:", "Add Import",
					JOptionPane.PLAIN_MESSAGE);
		}
		if (url == null || url.trim().isEmpty())
			return;
		try {
			model.importOWL(url.trim(), local);
		} catch (RuntimeException e) {
			LOGGER.log(Level.WARNING, "Failed to import " + url, e);
			JOptionPane.showMessageDialog(this, "Failed to import the ontology from\n" + url + ":\n" + e.getMessage(),
					"Import Failed", JOptionPane.ERROR_MESSAGE);
		}
		// The tabs are refreshed whether or not the import succeeded.
		updateTabs();
	}

	/**
	 * Removes the import of the given ontology from the active ontology.
	 * 
	 * @param ontology The imported ontology.
	 */
	public void removeImport(Resource ontology) {
		// An ontology without a URI cannot be named for removal, so it is ignored.
		if (ontology == null || ontology.getURI() == null)
			return;
		OWLUtility.removeImportedOntology(ontology.getURI(), model.getActiveModel(), model.getImportRepository());
		updateTabs();
	}

	/**
	 * Checks the model with the reasoner and shows the problems found.
	 */
	private void validateModel() {
		Cursor cursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		ValidationProblems problems;
		try {
			problems = OWLUtility.getValidationProblems(model.getUnionModel());
		} catch (RuntimeException e) {
			LOGGER.log(Level.WARNING, "Validation failed", e);
			JOptionPane.showMessageDialog(this, "Failed to validate the ontology:\n" + e.getMessage(),
					"Validation Failed", JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			// The finally restores the cursor on the error path too, before its return.
			setCursor(cursor);
		}
		// Success is reported only when the report is clean and no explanation was produced;
		// otherwise the dialog lists the problems.
		if (problems.getValidityReport().isClean() && problems.getExplanation() == null) {
			JOptionPane.showMessageDialog(this, "The ontology is consistent and no problems were found.",
					"Validation", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		ValidationProblemDialog dialog = new ValidationProblemDialog(this);
		dialog.setLocationRelativeTo(this);
		dialog.showValidationProblems(problems);
	}

	/**
	 * Closes the window and stops the device explorer.
	 */
	@Override
	public void dispose() {
		// The OWL-S window, if it was ever opened, is disposed together with this one.
		if (owlsWindow != null)
			owlsWindow.dispose();
		super.dispose();
		// The device explorer started in the constructor is stopped only after the window is gone.
		deviceExplorer.stop();
	}

	/**
	 * Shows the window for executing OWL-S services.
	 */
	private void showOwlsWindow() {
		if (owlsWindow == null) {
			owlsWindow = new OWLSWindow(this, "Execute OWL-S", SOAPMessengerSocketFactory.getSharedInstance());
			owlsWindow.setLocationRelativeTo(this);
		}
		owlsWindow.setVisible(true);
	}

	@Override
	public OwlModel getModel() {
		return model;
	}

	@Override
	public void setModel(OwlModel newModel, File saveFile) {
		// The observer moves only when the instance changes, so the old model stops refreshing
		// this window and the same model is not registered twice.
		if (newModel != model) {
			model.deleteObserver(this);
			model = newModel;
			model.addObserver(this);
		}
		this.saveFile = saveFile;
		updateTitle(saveFile != null ? saveFile.toURI().toString() : null);
		updateTabs();
	}

	@Override
	public void updateTabs() {
		for (OlingvoTab tab : tabs)
			tab.update(model);
	}

	@Override
	public void updateTabs(Resource resource, boolean childrenAffected) {
		for (OlingvoTab tab : tabs)
			tab.update(resource, childrenAffected);
	}

	@Override
	public boolean showOntologyResource(Resource resource) {
		for (OlingvoTab tab : tabs) {
			// The first tab that can show the resource is selected, and the later tabs are not
			// asked.
			if (tab.showOntologyResource(resource)) {
				tabbedPane.setSelectedComponent(tab.getComponent());
				return true;
			}
		}
		return false;
	}

	@Override
	public void saveOntology(String ontologyUri) throws IOException {
		// Saving a single ontology needs the model's file, so it fails until the model has been
		// saved once.
		if (saveFile == null)
			throw new IOException("The model has no file yet; save it first with Save As.");
		model.saveOntology(ontologyUri, saveFile);
	}

	@Override
	public ServiceDiscoverer getDeviceExplorer() {
		return deviceExplorer;
	}

	@Override
	public Window getWindow() {
		return this;
	}

	@Override
	public void receiveDroppedFile(File file) {
		openOntology(file.toURI().toString());
	}

	/**
	 * Refreshes the tabs when the model tells of a change, for example a new active ontology.
	 */
	@Override
	public void update(Observable observable, Object argument) {
		// Notifications may arrive off the event dispatch thread, and the tabs are Swing
		// components, so the refresh is moved onto that thread.
		if (SwingUtilities.isEventDispatchThread())
			updateTabs();
		else
			SwingUtilities.invokeLater(this::updateTabs);
	}

	/**
	 * Starts the editor.
	 * 
	 * @param args An optional OWL file or URL to open.
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Olingvo olingvo = new Olingvo();
				// Overrides the DISPOSE_ON_CLOSE set in the constructor, so closing a window
				// started from here ends the program, while a window made elsewhere only disposes
				// itself.
				olingvo.setDefaultCloseOperation(EXIT_ON_CLOSE);
				olingvo.setVisible(true);
				if (args.length > 0) {
					File file = new File(args[0]);
					// An argument naming an existing file becomes a file: URI, so its save file
					// gets set; anything else is passed on as a URL.
					olingvo.openOntology(file.exists() ? file.toURI().toString() : args[0]);
				}
			}
		});
	}
}
