/*
 * Drives the MOVIDA main window through its menus as a user would. The singleton MovidaGen is
 * created once on the event thread and shared by all tests, and every window is disposed after the
 * class. Menu actions start with invokeLater, so the test thread stays free to find the dialog or
 * chooser they open through waitFor or waitForWindow and to answer it inside invokeAndWait.
 * Results are read through convertToNCES or from the written files. The class is skipped on
 * headless runs.
 */
package fi.dalviria.pe.movida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import fi.dalviria.pe.movida.analysis.TimeDiagram;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.siemens.parser.ITimerParser;

/**
 * The import jobs of the MOVIDA main window: a UML model (XMI) becomes the plant NCES, a Siemens
 * AWL source or an LD project becomes the controller NCES, the SESA input files are written, and
 * the activity scenario paths of an NCES and its reachability graph are drawn as a time diagram.
 */
public class MovidaGenTest {
    /**
     * Shared by all tests and assigned only on the event thread; it stays null when the class was
     * skipped for lack of a display.
     */
    private static MovidaGen mg;

    @BeforeClass
    public static void start() throws Exception {
        // A failed assumption in BeforeClass skips every test of the class.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The Swing window is created on the event thread.
        SwingUtilities.invokeAndWait(() -> mg = MovidaGen.getInstance());
    }

    @AfterClass
    public static void stop() throws Exception {
        // mg is null when setup was skipped, and then there is nothing to close.
        if (mg != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Disposes every window, including dialogs that a failed test left open.
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
        }
    }

    private static File resource(String name) throws Exception {
        // Resources are looked up next to this class; going through toURI decodes escaped
        // characters such as spaces in the path.
        return new File(MovidaGenTest.class.getResource(name).toURI());
    }

    /**
     * Searches only the direct internal modules, by exact name, and returns null when none
     * matches.
     */
    private static NCES module(NCES parent, String name) {
        for (NCES m : parent.getInternalModules()) {
            if (name.equals(m.getName())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void xmiStatechartBecomesPlantModule() throws Exception {
        NCES plant = mg.loadXMI(resource("conveyor.xmi"));
        assertNotNull(plant);
        assertEquals("Plant", plant.getName());
        NCES conveyor = module(plant, "conveyor1");
        assertNotNull(conveyor);
        // one place per state, one transition per statechart transition, guards as condition inputs
        assertEquals(2, conveyor.getPlaces().size());
        assertEquals(2, conveyor.getTransitions().size());
        // Two transitions with one input arc and one output arc each give 4 flow arcs, and one
        // guard per transition gives 2 condition arcs.
        assertEquals(4, conveyor.getFlowArcs().size());
        assertEquals(2, conveyor.getConditionArcs().size());
        assertNotNull(conveyor.getConditionInput("_start_button"));
        assertNotNull(conveyor.getConditionInput("not_start_button"));

        // Statistics > Contents (the first "Contents") counts the transitions of all modules
        SwingUtilities.invokeLater(() -> menuItem("Contents").doClick());
        // waitFor finds the message pane in the first showing window that contains one.
        JOptionPane stats = waitFor(JOptionPane.class);
        // Setting the value closes the modal pane, so the menu action can return.
        SwingUtilities.invokeAndWait(() -> stats.setValue(JOptionPane.OK_OPTION));
        // The message must end with the total; 2 matches conveyor1's two transitions.
        assertTrue(stats.getMessage().toString(), stats.getMessage().toString().endsWith("Transitions: 2"));

        // the .fbt text keeps the FB type but not the NCES net
        String fbt = MovidaGen.getFbtData(conveyor.getXMLFileData());
        assertTrue(fbt.contains("FBType"));
        assertTrue(!fbt.contains("<SNS"));
        // Input that is not XML gives null, not an exception.
        assertNull(MovidaGen.getFbtData("not xml"));
    }

    @Test
    public void awlProgramBecomesControllerModule() throws Exception {
        File awl = resource("motor.awl");
        // File > Open Siemens format... opens a file chooser, in which the user picks the file
        SwingUtilities.invokeLater(() -> menuItem("Open Siemens format...").doClick());
        chooseInChooser(awl);
        // The conversion runs on the event thread and works on whatever program was opened last.
        NCES controller = convertToNCES();
        assertNotNull(controller);
        assertEquals("CONTROLLER_MODEL", controller.getName());
        // the result of logic operation, one module per used bit and one for the block
        for (String name : new String[] {"RLO", "I0_0", "I0_1", "Q4_0", "OB_1"}) {
            assertNotNull(name, module(controller, name));
        }
        // Input bits also get a condition input named with _set, here for I0_0.
        assertNotNull(controller.getConditionInput("I0_0_set"));
    }

    /**
     * The timeout turns a parse that stalls on the altered file into a test failure.
     */
    @Test(timeout = 60000)
    public void awlProgramWithLeadingBlankLineLoads() throws Exception {
        // A blank first line must not stop parsing; the Q4_0 module shows that the program body
        // was still read.
        NCES controller = convertAwlAfter("\n");
        assertNotNull(controller);
        assertNotNull(module(controller, "Q4_0"));
    }

    @Test(timeout = 60000)
    public void awlInstanceDataBlockWithoutStructLoads() throws Exception {
        // An instance data block that refers to FB 1 and has no STRUCT section, placed before the
        // program.
        String db = "DATA_BLOCK DB 2\nTITLE =\nNAME : motor_db\nVERSION : 0.1\n\n FB 1\nBEGIN\n   run := TRUE;\nEND_DATA_BLOCK\n\n";
        NCES controller = convertAwlAfter(db);
        assertNotNull(controller);
        // The block's module is named from its NAME line, motor_db.
        assertNotNull(module(controller, "motor_db"));
        assertNotNull(module(controller, "Q4_0"));
    }

    @Test(timeout = 60000)
    public void awlDataBlockBoolBecomesMemoryModule() throws Exception {
        // A single BOOL field run is expected to give a memory module motor_db with a run
        // submodule and a set_run event input.
        String db = "DATA_BLOCK DB 1\nTITLE =\nNAME : motor_db\nVERSION : 0.1\n\n  STRUCT\n   run : BOOL ;\n  END_STRUCT ;\nBEGIN\n   run := FALSE;\nEND_DATA_BLOCK\n\n";
        NCES controller = convertAwlAfter(db);
        assertNotNull(controller);
        NCES memory = module(controller, "motor_db");
        assertNotNull(module(memory, "run"));
        assertNotNull(memory.getEventInput("set_run"));
    }

    @Test(timeout = 60000)
    public void awlDataBlockWithoutNameLineKeepsItsModule() throws Exception {
        // Without a NAME line, the test expects the block's module to be named DB.
        String db = "DATA_BLOCK DB 1\nTITLE =\nVERSION : 0.1\n\n  STRUCT\n   count : INT ;\n  END_STRUCT ;\nBEGIN\n   count := 0;\nEND_DATA_BLOCK\n\n";
        NCES controller = convertAwlAfter(db);
        assertNotNull(controller);
        assertNotNull(module(controller, "DB"));
    }

    /** Opens motor.awl with the given text before it, as File > Open Siemens format... does, and converts it. */
    private NCES convertAwlAfter(String before) throws Exception {
        // A new temporary directory for each call lets the file keep the name motor.awl.
        File awl = new File(Files.createTempDirectory("awl").toFile(), "motor.awl");
        // The file holds the prefix text followed by the content of the motor.awl resource.
        Files.write(awl.toPath(), (before + new String(Files.readAllBytes(resource("motor.awl").toPath()))).getBytes());
        SwingUtilities.invokeLater(() -> menuItem("Open Siemens format...").doClick());
        chooseInChooser(awl);
        return convertToNCES();
    }

    @Test
    public void sesaInputFilesOfPlant() throws Exception {
        assertNotNull(mg.loadXMI(resource("conveyor.xmi")));
        // A base path without extension; the .pnt and .tmd names are formed by appending to it.
        File base = new File(Files.createTempDirectory("sesa").toFile(), "conveyor");
        // Validation > SESA > Input asks where to write the .pnt and .tmd files
        SwingUtilities.invokeLater(() -> menuItem("Input").doClick());
        chooseInChooser(base);
        // This empty task runs only after the menu action on the event thread has finished writing
        // the files.
        SwingUtilities.invokeAndWait(() -> { });
        String pnt = new String(Files.readAllBytes(new File(base.getPath() + ".pnt").toPath()));
        // places with their names, then the two transitions
        assertTrue(pnt.contains("Stopped"));
        assertTrue(pnt.contains("Running"));
        assertTrue(pnt.contains("tr-nr."));
        assertTrue(new File(base.getPath() + ".tmd").exists());
    }

    @Test
    public void awlTimerValuesWithSeveralUnits() {
        // 2S500MS is 2 * 1000 + 500 = 2500 ms; 1H2M is 3600000 + 2 * 60000 = 3720000 ms.
        assertEquals(2500, ITimerParser.getTimeValueMS("S5T#2S500MS"));
        assertEquals(3720000, ITimerParser.getTimeValueMS("S5T#1H2M"));
        assertEquals(500, ITimerParser.getTimeValueMS("S5T#500MS"));
    }

    @Test
    public void ldProjectBecomesControllerModule() throws Exception {
        // openLD returns a non-null result when the project loads.
        assertNotNull(mg.openLD(resource("lamp.xdf")));
        NCES controller = convertToNCES();
        assertNotNull(controller);
        // a module per contact and coil address, the output variable and the scan change check
        for (String name : new String[] {"_0_00", "_0_01", "_10_00", "lamp", "change_check"}) {
            assertNotNull(name, module(controller, name));
        }
        // In this project the set condition input is named with no separator before set, unlike
        // I0_0_set from the AWL program.
        assertNotNull(controller.getConditionInput("_0_00set"));
    }

    @Test
    public void activityScenarioPathsOfNCESAndItsReachabilityGraph() throws Exception {
        // Validation > SESA > Activity Scenario Paths asks for the NCES file, then for the .arc
        SwingUtilities.invokeLater(() -> menuItem("Activity Scenario Paths").doClick());
        // Two file dialogs open one after the other: first the NCES XML, then its reachability
        // graph .arc file.
        choose("Select XML file to load...", resource("analysis/choice.xml"));
        choose("Select ARC file to load...", resource("analysis/choice.arc"));
        JFrame frame = (JFrame) waitForWindow("Time Diagram");
        // The first DrawArea in the frame holds the TimeDiagram as its drawable.
        DrawArea canvas = find(frame, DrawArea.class).get(0);
        TimeDiagram diagram = (TimeDiagram) canvas.getDrawable();

        // Configure > Compute paths... from state 1 to the deadlock 4: the one path goes by 3
        SwingUtilities.invokeLater(() -> menuItem(frame.getJMenuBar().getMenu(0), "Compute paths...").doClick());
        Dialog ends = (Dialog) waitForWindow("Setup parameters for Time Diagram:");
        SwingUtilities.invokeAndWait(() -> {
            // Only the second field is set, to the end state 4; the first button confirms.
            find(ends, JTextField.class).get(1).setText("4");
            find(ends, JButton.class).get(0).doClick();
        });
        // The paths show up in the frame as radio buttons once computed; polls up to 100 times 100
        // ms apart, flushing the event queue between polls.
        for (int i = 0; i < 100 && find(frame, JRadioButton.class).isEmpty(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> { });
        }
        assertEquals(1, diagram.getNoOfPossiblePaths());
        // Exactly one path exists, and it runs through states 1, 3 and 4.
        assertEquals(Arrays.asList(1, 3, 4), diagram.getPossiblePaths()[0]);
        // the markings of the chosen path are drawn
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> canvas.paint(image.getGraphics()));
        boolean ink = false;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                ink |= (image.getRGB(x, y) & 0xffffff) == 0;
            }
        }
        assertTrue(ink);
        // Removes the .ser work files that the path computation is expected to leave behind;
        // delete just returns false when a file is absent.
        for (String work : new String[] {".\\pathObjects.ser", ".\\childrenObjects.ser", ".\\childrenObjectsTEMP.ser"}) {
            new File(work).delete();
        }
    }

    @Test
    public void activityScenarioPathsCancelledLoadsNothing() throws Exception {
        // The first text area of the main window is its log; only text added after this point is
        // compared.
        JTextArea log = find(mg.getContentPane(), JTextArea.class).get(0);
        int before = log.getText().length();
        SwingUtilities.invokeLater(() -> menuItem("Activity Scenario Paths").doClick());
        FileDialog dialog = (FileDialog) waitForWindow("Select XML file to load...");
        // closing the dialog without a file cancels it
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        SwingUtilities.invokeAndWait(() -> { });
        // Cancelling must add nothing to the log.
        assertEquals("", log.getText().substring(before));
    }

    /** Picks the file in the file dialog of that title. */
    private static void choose(String title, File file) throws Exception {
        FileDialog dialog = (FileDialog) waitForWindow(title);
        SwingUtilities.invokeAndWait(() -> {
            // The directory, with a trailing separator, and the file name are set separately, and
            // hiding the dialog hands control back to the code that opened it.
            dialog.setDirectory(file.getParent() + File.separator);
            dialog.setFile(file.getName());
            dialog.setVisible(false);
        });
    }

    private static Window waitForWindow(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // Only frames and dialogs have titles; any other window never matches.
                String shown = w instanceof Frame ? ((Frame) w).getTitle()
                        : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                if (w.isShowing() && title.equals(shown)) {
                    return w;
                }
            }
            // Polls up to 100 times 100 ms apart, about 10 seconds, before failing.
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + title + " shown");
    }

    /**
     * Depth-first search in component order, parent before its children, so get(0) and get(1) at
     * the call sites depend on layout order.
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static JMenuItem menuItem(String text) {
        // Top-level menus are searched left to right and the first match wins, so a repeated label
        // such as Contents resolves to its earliest occurrence.
        for (int i = 0; i < mg.getJMenuBar().getMenuCount(); i++) {
            JMenuItem found = menuItem(mg.getJMenuBar().getMenu(i), text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static JMenuItem menuItem(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            // A submenu is searched fully before the items that follow it.
            if (c instanceof JMenu) {
                JMenuItem found = menuItem((JMenu) c, text);
                if (found != null) {
                    return found;
                }
            } else if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    /** Picks the file in the file chooser that opens. */
    private static void chooseInChooser(File file) throws Exception {
        JFileChooser chooser = waitFor(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // approveSelection closes the chooser as if the user had approved the chosen file.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private static NCES convertToNCES() throws Exception {
        // A one-element array lets the lambda hand its result back, since a lambda cannot assign a
        // local variable.
        final NCES[] result = new NCES[1];
        SwingUtilities.invokeAndWait(() -> result[0] = mg.convertToNCES());
        return result[0];
    }

    private static <T> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Every showing window is searched, not just the newest one, for the first component
            // of the requested type.
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    List<T> found = find(w, type);
                    if (!found.isEmpty()) {
                        return found.get(0);
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
