/*
 * Drives the Olingvo ontology editor window in tests that need a display. Before each test, a
 * plant ontology, its .repository file and a units ontology are copied into a temporary folder;
 * most tests then open the plant file and work on the window through its Swing components. Calls
 * that touch Swing go through SwingUtilities.invokeAndWait, and work that finishes later is
 * awaited by polling. An Olingvo subclass counts updateTabs calls, so tests can check that a
 * change refreshed the tabs.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologiesTreeModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.SWRLRuleParserImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ontology editor's window with a small plant ontology that imports a units ontology through
 * a .repository sidecar.
 */
public class OlingvoTest {

	private static final String PLANT = "http://example.org/plant#";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Olingvo olingvo;

	/**
	 * Incremented by every updateTabs call of the window; tests compare it before and after an
	 * action.
	 */
	private final AtomicInteger refreshes = new AtomicInteger();

	private File plantFile;

	@Before
	public void setUp() throws Exception {
		// On a headless JVM every test is skipped, since setUp runs before each one.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		// Copied side by side into the temporary folder, so each test starts from the unchanged
		// resource files.
		for (String name : new String[] { "plant.owl", "plant.repository", "units.owl" }) {
			try (InputStream in = OlingvoTest.class.getResourceAsStream(name)) {
				Files.copy(in, new File(folder.getRoot(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		plantFile = new File(folder.getRoot(), "plant.owl");
		// The window is built on the event thread, with updateTabs overridden to count a refresh
		// before doing its usual work.
		SwingUtilities.invokeAndWait(() -> olingvo = new Olingvo() {
			@Override
			public void updateTabs() {
				refreshes.incrementAndGet();
				super.updateTabs();
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		if (olingvo != null)
			SwingUtilities.invokeAndWait(() -> olingvo.dispose());
	}

	/**
	 * openOntology runs on the event thread, and the one-element array carries its result out of
	 * the lambda.
	 */
	private boolean open(File file) throws Exception {
		boolean[] opened = new boolean[1];
		SwingUtilities.invokeAndWait(() -> opened[0] = olingvo.openOntology(file.toURI().toString()));
		return opened[0];
	}

	@Test
	public void opensSavesAndReopensWithImport() throws Exception {
		assertTrue(open(plantFile));
		OntModel union = olingvo.getModel().getUnionModel();
		assertTrue(union.contains(union.getResource(PLANT + "pump1"), RDF.type, union.getResource(PLANT + "Pump")));
		// The import is found through the .repository file.
		assertNotNull(union.getOntClass("http://example.org/units#Unit"));
		assertEquals("Olingvo - plant.owl", olingvo.getTitle());

		// Saved into a separate folder under a new name; the test then checks that a
		// plantcopy.repository file is written beside it.
		File copy = new File(folder.newFolder("copy"), "plantcopy.owl");
		olingvo.getModel().getUnionModel().getBaseModel().createResource(PLANT + "pump2")
				.addProperty(RDF.type, union.getResource(PLANT + "Pump"));
		SwingUtilities.invokeAndWait(() -> assertTrue(olingvo.saveTo(copy)));
		assertTrue(new File(copy.getParentFile(), "plantcopy.repository").isFile());

		// The saved file read as a plain model, to compare with the reopened base model below.
		Model saved = ModelFactory.createDefaultModel().read(copy.toURI().toString());
		int refreshesBefore = refreshes.get();
		// Reopened as a file dropped on the window.
		SwingUtilities.invokeAndWait(() -> olingvo.receiveDroppedFile(copy));
		assertEquals("Olingvo - plantcopy.owl", olingvo.getTitle());
		assertTrue(refreshes.get() > refreshesBefore);
		OntModel reopened = olingvo.getModel().getUnionModel();
		// Isomorphism shows the reopened base model holds exactly the saved triples, including
		// pump2, which was added before saving.
		assertTrue(reopened.getBaseModel().isIsomorphicWith(saved));
		assertTrue(reopened.contains(reopened.getResource(PLANT + "pump2"), RDF.type, reopened.getResource(PLANT + "Pump")));
		// The import still resolves from the new folder, through the written .repository file.
		assertNotNull(reopened.getOntClass("http://example.org/units#Unit"));
	}

	@Test
	public void failedOpenLeavesAnEmptyModel() throws Exception {
		// With nothing opened before, a failed open leaves the plain title and an empty base
		// model.
		assertFalse(openMissingFile());
		assertEquals("Olingvo", olingvo.getTitle());
		assertTrue(olingvo.getModel().getUnionModel().getBaseModel().isEmpty());
	}

	@Test
	public void failedOpenKeepsTheOpenOntology() throws Exception {
		assertTrue(open(plantFile));
		assertFalse(openMissingFile());
		assertEquals("Olingvo - plant.owl", olingvo.getTitle());
		OntModel union = olingvo.getModel().getUnionModel();
		assertTrue(union.contains(union.getResource(PLANT + "pump1"), RDF.type, union.getResource(PLANT + "Pump")));
	}

	@Test
	public void sparqlUpdateChangesTheModelAndRefreshesTheTabs() throws Exception {
		assertTrue(open(plantFile));
		SparqlView sparqlView = find(olingvo, SparqlView.class).get(0);
		// The update tab is found by its class's simple name, and its text area as the editable
		// one.
		Container updateTab = (Container) find(sparqlView, Component.class).stream()
				.filter(c -> c.getClass().getSimpleName().equals("UpdateTab")).findFirst().get();
		JTextArea expression = find(updateTab, JTextArea.class).stream().filter(JTextArea::isEditable).findFirst().get();
		JButton execute = find(updateTab, JButton.class).stream().filter(b -> "> Execute >".equals(b.getText()))
				.findFirst().get();

		int refreshesBefore = refreshes.get();
		SwingUtilities.invokeAndWait(() -> {
			expression.setText("PREFIX plant: <" + PLANT + "> INSERT DATA { plant:tank2 a plant:Tank }");
			execute.doClick();
		});
		OntModel union = olingvo.getModel().getUnionModel();
		// The update may refresh the tabs later, so this polls every 50 ms, up to 100 times or
		// about five seconds, until the counter moves.
		for (int i = 0; i < 100 && refreshes.get() == refreshesBefore; i++)
			Thread.sleep(50);
		assertTrue(union.contains(union.getResource(PLANT + "tank2"), RDF.type, union.getResource(PLANT + "Tank")));
		assertTrue(refreshes.get() > refreshesBefore);
	}

	@Test
	public void swrlRuleRunsAndItsInferencesPopulateTheModel() throws Exception {
		assertTrue(open(plantFile));
		// The symmetric rule is parsed straight into the model, and updateTabs makes the SWRL tab
		// show it.
		assertNotNull(new SWRLRuleParserImpl().parseRule("connectedTo(?a, ?b) \u2192 connectedTo(?b, ?a)", olingvo.getModel()));
		SwingUtilities.invokeAndWait(() -> olingvo.updateTabs());
		SwrlView swrlView = find(olingvo, SwrlView.class).get(0);
		JButton load = button(swrlView, "Load OWL");
		JButton run = button(swrlView, "Run");
		JButton populate = button(swrlView, "Populate Model");

		SwingUtilities.invokeAndWait(load::doClick);
		// Loading the ontology into the rule view enables Run.
		assertTrue(run.isEnabled());
		SwingUtilities.invokeAndWait(run::doClick);
		// Run finishes later, so up to 200 polls of 50 ms, about ten seconds, wait for Populate
		// Model to be enabled.
		for (int i = 0; i < 200 && !populate.isEnabled(); i++)
			Thread.sleep(50);
		assertTrue(populate.isEnabled());
		int refreshesBefore = refreshes.get();
		SwingUtilities.invokeAndWait(populate::doClick);

		OntModel union = olingvo.getModel().getUnionModel();
		// Populating writes the inferred triples into the model, so a connectedTo triple from
		// valve1 to pump1 must now be present.
		assertTrue(union.contains(union.getResource(PLANT + "valve1"), union.getProperty(PLANT + "connectedTo"),
				union.getResource(PLANT + "pump1")));
		assertTrue(refreshes.get() > refreshesBefore);
	}

	@Test
	public void renamedSwrlRuleKeepsItsExecuteFlag() throws Exception {
		assertTrue(open(plantFile));
		// Three identical rules, giving the three rows named in the comment below.
		for (int i = 0; i < 3; i++)
			new SWRLRuleParserImpl().parseRule("connectedTo(?a, ?b) \u2192 connectedTo(?b, ?a)", olingvo.getModel());
		SwingUtilities.invokeAndWait(() -> olingvo.updateTabs());
		javax.swing.JTable rules = find(find(olingvo, SwrlView.class).get(0), javax.swing.JTable.class).get(0);
		List<String> unflagged = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			// Rows rule1, rule2, rule3: rule1 is not to execute, and rule3 becomes "arule", the first row.
			rules.setValueAt(Boolean.FALSE, 0, 0);
			rules.setValueAt("arule", 2, 1);
			// Collects the local names of rows whose execute flag is false, after the rename has
			// reordered the rows.
			for (int row = 0; row < rules.getRowCount(); row++)
				if (!(Boolean) rules.getValueAt(row, 0))
					unflagged.add(((com.hp.hpl.jena.rdf.model.Resource) rules.getValueAt(row, 1)).getLocalName());
		});
		// Only rule1 is unflagged, so the flag set on row 0 stayed with rule1 through the
		// reordering.
		assertEquals(List.of("rule1"), unflagged);
	}

	@Test
	public void propertyAndIndividualTabsCreateResources() throws Exception {
		assertTrue(open(plantFile));
		PropertyView propertyView = find(olingvo, PropertyView.class).get(0);
		JButton createProperty = find(propertyView, JButton.class).stream()
				.filter(b -> "Create object property".equals(b.getToolTipText())).findFirst().get();
		// The new property gets the generated name objectProperty_1 in the plant namespace.
		SwingUtilities.invokeAndWait(createProperty::doClick);
		OntModel union = olingvo.getModel().getUnionModel();
		assertNotNull(union.getObjectProperty("http://example.org/plant#objectProperty_1"));

		IndividualView individualView = find(olingvo, IndividualView.class).get(0);
		javax.swing.JTree classTree = find(individualView, javax.swing.JTree.class).get(0);
		JButton addIndividual = find(individualView, JButton.class).stream()
				.filter(b -> "Add Individual".equals(b.getToolTipText())).findFirst().get();
		SwingUtilities.invokeAndWait(() -> {
			// getNextMatch finds the first row, searching forward from row 0, whose text starts
			// with the given prefix.
			javax.swing.tree.TreePath pump = classTree.getNextMatch("plant:Pump", 0, javax.swing.text.Position.Bias.Forward);
			classTree.setSelectionPath(pump);
			addIndividual.doClick();
		});
		// The new individual is named pump_1 and typed with the selected class.
		assertTrue(union.contains(union.getResource("http://example.org/plant#pump_1"), RDF.type,
				union.getResource(PLANT + "Pump")));
	}

	@Test
	public void propertyIsNotDroppedOnItsOwnSubproperty() throws Exception {
		assertTrue(open(plantFile));
		PropertyView propertyView = find(olingvo, PropertyView.class).get(0);
		javax.swing.JTree tree = find(propertyView, javax.swing.JTree.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			// The window is shown at a known place with the property tab selected, so the robot's
			// mouse events reach the tree.
			olingvo.setLocation(0, 0);
			olingvo.setVisible(true);
			javax.swing.JTabbedPane tabs = find(olingvo, javax.swing.JTabbedPane.class).get(0);
			tabs.setSelectedIndex(tabs.indexOfTab(PropertyView.TAB_NAME));
		});
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(20);
		drag(robot, tree, "plant:connectedTo", "plant:feeds");
		OntModel union = olingvo.getModel().getUnionModel();
		com.hp.hpl.jena.rdf.model.Resource feeds = union.getResource(PLANT + "feeds");
		com.hp.hpl.jena.rdf.model.Resource connectedTo = union.getResource(PLANT + "connectedTo");
		// The first drag makes connectedTo a subproperty of feeds.
		assertTrue(union.contains(connectedTo, RDFS.subPropertyOf, feeds));
		// feeds onto connectedTo, now shown below it
		drag(robot, tree, "plant:feeds", "plant:connectedTo");
		// Dropping a property on its own subproperty must not add the reverse link, which would
		// make a cycle.
		assertFalse(union.contains(feeds, RDFS.subPropertyOf, connectedTo));
	}

	/**
	 * Drags with real mouse events from one tree row to another. Row positions are taken on the
	 * event thread, 20 pixels in from the row's left edge at its vertical middle, and converted to
	 * screen coordinates.
	 */
	private static void drag(java.awt.Robot robot, javax.swing.JTree tree, String from, String to) throws Exception {
		java.awt.Point[] points = new java.awt.Point[2];
		SwingUtilities.invokeAndWait(() -> {
			String[] names = { from, to };
			for (int i = 0; i < 2; i++) {
				java.awt.Rectangle row = tree.getPathBounds(tree.getNextMatch(names[i], 0, javax.swing.text.Position.Bias.Forward));
				points[i] = new java.awt.Point(row.x + 20, (int) row.getCenterY());
				SwingUtilities.convertPointToScreen(points[i], tree);
			}
		});
		robot.waitForIdle();
		robot.mouseMove(points[0].x, points[0].y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		// The pointer moves in ten steps, each 8 pixels below the straight line except the last.
		// For example, from (100, 200) to (100, 250), step 5 lands at (100, 233). The steps send
		// the tree a series of drag events before the release.
		for (int i = 1; i <= 10; i++)
			robot.mouseMove(points[0].x + (points[1].x - points[0].x) * i / 10, points[0].y + (points[1].y - points[0].y) * i / 10 + (i < 10 ? 8 : 0));
		robot.mouseMove(points[1].x, points[1].y);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		// Waiting for idle, pausing 300 ms and waiting again gives the drop time to be handled
		// before the caller checks the model.
		robot.waitForIdle();
		Thread.sleep(300);
		robot.waitForIdle();
	}

	/** A missing file shows an error dialog; it is closed as a user would. */
	private boolean openMissingFile() throws Exception {
		// The closer runs off the event thread because open holds the test thread in invokeAndWait
		// while the error dialog may be up. For about ten seconds (100 checks, 100 ms apart) it
		// disposes any showing JDialog on the event thread.
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof javax.swing.JDialog && w.isShowing())
						SwingUtilities.invokeLater(() -> ((javax.swing.JDialog) w).dispose());
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon it cannot keep the JVM alive, and the interrupt after open returns ends it
		// early.
		closer.setDaemon(true);
		closer.start();
		boolean opened = open(new File(folder.getRoot(), "missing.owl"));
		closer.interrupt();
		return opened;
	}

	@Test
	public void treeOfAClearedModelIsEmpty() throws Exception {
		// Built straight from the file, without the window; the tree shows two rows for this file,
		// and none once the model is set to null.
		OntologiesTreeModel treeModel = new OntologiesTreeModel(new OwlModel(plantFile.toURI().toString()));
		JTree tree = new JTree(treeModel);
		assertEquals(2, tree.getRowCount());
		treeModel.setModel(null);
		assertEquals(0, tree.getRowCount());
	}

	private static JButton button(Container root, String text) {
		// Returns the first button whose text matches exactly; get throws NoSuchElementException
		// when there is none.
		return find(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Searches the component tree depth-first in order, descending into every child container,
	 * including those that matched.
	 */
	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}
}
