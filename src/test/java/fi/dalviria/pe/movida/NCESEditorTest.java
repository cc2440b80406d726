/*
 * Drives the NCES editor through its toolbar buttons and synthetic mouse events on the Swing event
 * thread, as a user would, and checks the model it builds. Before each test a visible frame is
 * created and the toolbar buttons are collected in order; tool clicks one, while click and center
 * turn model coordinates into canvas coordinates before pressing and releasing. The one test draws
 * a module, saves and reloads it, reopens it through the editor's file chooser, adds an arc, and
 * checks undo and redo. On a headless system the tests are skipped.
 */
package fi.dalviria.pe.movida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESLoaderDOM;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;

/**
 * Draws an NCES module in the editor with the toolbar and the mouse, as a user does, then saves
 * it, opens it again in the editor, draws on, and undoes and redoes a step.
 */
public class NCESEditorTest {
    private JFrame frame;
    private NCESEditor editor;
    /**
     * Filled in setUp in toolbar order, so the editor's button index constants select entries of
     * this list.
     */
    private List<AbstractButton> buttons = new ArrayList<AbstractButton>();

    @Before
    public void setUp() throws Exception {
        // Skips instead of failing where no display exists, since a JFrame cannot be shown there.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Runs on the event thread and waits, so every field is set before the test body starts.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("NCES Editor");
            editor = new NCESEditor(frame);
            frame.getContentPane().add(editor);
            frame.pack();
            frame.setVisible(true);
            // The toolbar is taken to be the editor's first child; only AbstractButtons are kept,
            // so separators do not shift the indices.
            for (Component c : ((JToolBar) editor.getComponent(0)).getComponents()) {
                if (c instanceof AbstractButton) {
                    buttons.add((AbstractButton) c);
                }
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Disposes every window, not only the frame, so a file chooser left open by a
                // failed step is closed too.
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    w.dispose();
                }
            });
        }
    }

    /** Toolbar buttons in order: module, place, transition, CI, CO, EI, EO, flow, cond., event
     * arc, open, save, undo, redo, select. */
    private void tool(int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> buttons.get(index).doClick());
    }

    /** The canvas point of an NCES point. */
    private Point canvas(int x, int y) {
        // Model points are relative to the drawn module and shifted by its drawing offset; with no
        // module they pass through unchanged. For a module at (20,20) drawn at offset (5,5), model
        // (100,100) maps to canvas (85,85).
        DrawArea da = editor.getDrawArea();
        Point offset = da.getDrawableXY();
        Drawable d = da.getDrawable();
        return d == null ? new Point(x, y) : new Point(x - d.getX() + offset.x, y - d.getY() + offset.y);
    }

    private void mouse(int id, Point p) throws Exception {
        DrawArea da = editor.getDrawArea();
        // Dispatched synchronously on the event thread; a drag carries the button-1-down modifier,
        // press and release carry none, and each event reports button 1 and a click count of 1.
        SwingUtilities.invokeAndWait(() -> da.dispatchEvent(new MouseEvent(da, id,
                System.currentTimeMillis(), id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
                p.x, p.y, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * A press and a release at the same canvas point, with no separate click event.
     */
    private void click(int x, int y) throws Exception {
        Point p = canvas(x, y);
        mouse(MouseEvent.MOUSE_PRESSED, p);
        mouse(MouseEvent.MOUSE_RELEASED, p);
    }

    /**
     * Clicks the middle of an element's bounds, which is how the arc tools pick an arc's source
     * and target.
     */
    private void center(Object element) throws Exception {
        Drawable d = (Drawable) element;
        click(d.getX() + d.getWidth() / 2, d.getY() + d.getHeight() / 2);
    }

    /**
     * open() runs through invokeLater, so its chooser appears later; this polls every 100 ms,
     * about 10 s in all, before giving up.
     */
    private static JFileChooser waitForChooser() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                // Only showing windows are searched, so hidden or disposed windows are ignored.
                JFileChooser found = w.isShowing() ? find(w) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no file chooser shown");
    }

    /**
     * Depth-first search through nested containers; returns null when no chooser is found.
     */
    private static JFileChooser find(java.awt.Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JFileChooser) {
                return (JFileChooser) child;
            }
            if (child instanceof java.awt.Container) {
                JFileChooser found = find((java.awt.Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void drawSaveReopenUndoRedo() throws Exception {
        // A module frame dragged from (20,20) to (420,320)
        tool(NCESEditor.NCES_BUTT);
        // Raw points are used because no module exists yet, so canvas would return them unchanged
        // anyway.
        mouse(MouseEvent.MOUSE_PRESSED, new Point(20, 20));
        mouse(MouseEvent.MOUSE_DRAGGED, new Point(420, 320));
        mouse(MouseEvent.MOUSE_RELEASED, new Point(420, 320));
        NCES module = editor.getNCES();
        assertNotNull(module);

        tool(NCESEditor.PLACE_BUTT);
        click(100, 100);
        tool(NCESEditor.TRANSITION_BUTT);
        click(200, 100);
        tool(NCESEditor.PLACE_BUTT);
        click(300, 100);
        tool(NCESEditor.EO_BUTT);
        // The event output is placed at x=415, inside the module frame's right edge at 420.
        click(415, 200);
        assertEquals(2, module.getPlaces().size());
        assertEquals(1, module.getTransitions().size());
        assertEquals(1, module.getEventOutputs().size());
        // Places are taken in drawing order: p1 at (100,100), then p2 at (300,100).
        Place p1 = module.getPlaces().get(0);
        Place p2 = module.getPlaces().get(1);
        Transition t1 = module.getTransitions().get(0);

        // Flow arcs p1 -> t1 -> p2, a condition arc p2 -> t1, an event arc t1 -> output
        tool(NCESEditor.FA_BUTT);
        center(p1);
        center(t1);
        // The arc tool is clicked again before each new arc.
        tool(NCESEditor.FA_BUTT);
        center(t1);
        center(p2);
        tool(NCESEditor.CA_BUTT);
        center(p2);
        center(t1);
        tool(NCESEditor.EA_BUTT);
        center(t1);
        center(module.getEventOutputs().get(0));
        assertEquals(2, module.getFlowArcs().size());
        assertEquals(1, module.getConditionArcs().size());
        assertEquals(1, module.getEventArcs().size());

        // Save and load back
        File dir = Files.createTempDirectory("nces").toFile();
        // The directory path is passed with a trailing separator; saving writes <type>.xml and
        // <type>.fbt into it.
        assertTrue(editor.saveNcesAsXml(module, dir.getPath() + File.separator));
        File xml = new File(dir, module.getType() + ".xml");
        assertTrue(xml.exists());
        assertTrue(new File(dir, module.getType() + ".fbt").exists());
        // Loaded with the model loader, apart from the editor, and compared by counts and by
        // coordinates.
        NCES loaded = new NCESLoaderDOM().load(xml.getName(), dir.getPath() + File.separator);
        assertNotNull(loaded);
        assertEquals(2, loaded.getPlaces().size());
        assertEquals(1, loaded.getTransitions().size());
        assertEquals(2, loaded.getFlowArcs().size());
        assertEquals(1, loaded.getConditionArcs().size());
        assertEquals(1, loaded.getEventArcs().size());
        assertEquals(p1.getX(), loaded.getPlaces().get(0).getX());
        assertEquals(t1.getY(), loaded.getTransitions().get(0).getY());

        // The editor's own Open (a file chooser) loads the saved file back into the editor
        editor.setSaved(true);
        // invokeLater, not invokeAndWait, so the test thread stays free to find and approve the
        // chooser that open() shows.
        SwingUtilities.invokeLater(() -> editor.open());
        JFileChooser chooser = waitForChooser();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(xml);
            chooser.approveSelection();
        });
        // An empty task that waits until the events queued before it, including the load after
        // approval, have been handled.
        SwingUtilities.invokeAndWait(() -> { });
        NCES reopened = editor.getNCES();
        // The reopened model must be a new object, not the one drawn earlier.
        assertTrue(reopened != module);
        assertEquals(2, reopened.getPlaces().size());
        assertEquals(2, reopened.getFlowArcs().size());
        tool(NCESEditor.EA_BUTT);
        center(reopened.getTransitions().get(0));
        center(reopened.getEventOutputs().get(0));
        // The reopened model already had one event arc, so one more makes two.
        assertEquals(2, reopened.getEventArcs().size());

        // Undo takes the last arc away (on a copy of the model), redo brings it back
        tool(NCESEditor.UNDO_BUTT);
        // Undo removes only the last arc; the condition arc drawn before saving stays.
        assertEquals(1, editor.getNCES().getEventArcs().size());
        assertEquals(1, editor.getNCES().getConditionArcs().size());
        tool(NCESEditor.REDO_BUTT);
        assertEquals(2, editor.getNCES().getEventArcs().size());
        // After redo the draw area shows the same object that the editor holds as its model.
        assertSame(editor.getDrawArea().getDrawable(), editor.getNCES());
    }
}
