/*
 * Builds the OWL-S window on the event dispatch thread and works on its table model directly. Two
 * rows are added by file URI and generated URI, and the first is removed by its generated URI. The
 * remaining row must keep the same button object while moving to row 0. Then every button labelled
 * Close is clicked, and the window must stop being displayable.
 */
package fi.dalviria.pe.fast.owls.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The standalone OWL-S window: its rows after a Remove, and its Close button.
 */
public class OWLSWindowTest {

    @Test
    public void rowsKeepTheirOwnButtonsAfterARemoveAndCloseDisposesTheWindow() throws Exception {
        // A window needs a display, so a headless run skips this test instead of failing it.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> {
            OWLSWindow window = new OWLSWindow(null, "Execute OWL-S", SOAPMessengerSocketFactory.getSharedInstance());
            // The first table in the window's component tree is taken as the row table, and its
            // model is cast to the window's own model type.
            OWLSWindow.OWLSTableModel rows = (OWLSWindow.OWLSTableModel) find(window, JTable.class).get(0).getModel();
            rows.addRowFor(URI.create("file:/a.owl"), URI.create("http://generated.url/a.owl"));
            rows.addRowFor(URI.create("file:/b.owl"), URI.create("http://generated.url/b.owl"));
            // Column 1 holds a per-row object, kept so identity can be checked after the removal.
            Object buttonOfB = rows.getValueAt(1, 1);

            // Rows are looked up by the generated URI, not the file URI.
            rows.removeRowFor(URI.create("http://generated.url/a.owl"));

            assertEquals(1, rows.getRowCount());
            assertEquals("file:/b.owl", rows.getValueAt(0, 0));
            // Same object, not an equal copy, shows the rows below the removed one keep their own
            // buttons.
            assertSame(buttonOfB, rows.getValueAt(0, 1));

            assertTrue(window.isDisplayable());
            for (AbstractButton button : find(window, AbstractButton.class)) {
                if ("Close".equals(button.getText())) {
                    button.doClick();
                }
            }
            // Without an owner the window is the whole program, so Close disposes it.
            assertFalse(window.isDisplayable());
        });
    }

    /**
     * Collects every component of the type, depth first, including those nested in child
     * containers. The list is empty when none match.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }
}
