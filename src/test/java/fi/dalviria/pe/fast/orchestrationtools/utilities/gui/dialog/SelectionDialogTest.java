/*
 * Exercises SelectionDialog on the event dispatch thread with a null owner. The show helper starts
 * the modal dialog through a FutureTask queued with invokeLater. It then polls from the test
 * thread until the dialog is showing, drives it like a user inside invokeAndWait and returns the
 * result. needsADisplay skips every test on headless runs.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The modal selection dialog, shown without an owner window and answered as a user would.
 */
public class SelectionDialogTest {

    @Before
    public void needsADisplay() {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    }

    @Test
    public void opensWithoutAnOwnerWindow() throws Exception {
        // Creating and disposing the dialog on the event thread checks that a null owner is
        // accepted.
        SwingUtilities.invokeAndWait(
                () -> new SelectionDialog<String>(null, "Pick", List.of("a"), List.of("a", "b"), true).dispose());
    }

    @Test
    public void closingTheWindowCancels() throws Exception {
        // WINDOW_CLOSING is the event the window's close button sends; the dialog must then return
        // null, not the initial selection a.
        Collection<String> selected = show(
                () -> SelectionDialog.showSelectionDialog(null, "Pick", List.of("a"), List.of("a", "b")),
                dialog -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertNull(selected);
    }

    @Test
    public void nullInitialSelectionPreselectsNothing() throws Exception {
        String selected = show(() -> SelectionDialog.showSingleSelectionDialog(null, "Pick", null, Arrays.asList("a", "b")),
                dialog -> {
                    // The dialog is expected to hold a scroll pane with the table in CENTER and a
                    // button panel in SOUTH.
                    BorderLayout layout = (BorderLayout) dialog.getContentPane().getLayout();
                    JTable table = (JTable) ((JScrollPane) layout.getLayoutComponent(BorderLayout.CENTER)).getViewport().getView();
                    // Ticking column 0 of row 1 selects b; doClick(0) presses the first SOUTH
                    // button with no press delay.
                    table.setValueAt(Boolean.TRUE, 1, 0);
                    ((JButton) ((Container) layout.getLayoutComponent(BorderLayout.SOUTH)).getComponent(0)).doClick(0);
                });
        // With nothing preselected and only b ticked, the single-selection result is b.
        assertEquals("b", selected);
    }

    /** Runs shower on the event thread, as the application does, then answers the dialog it shows. */
    private static <R> R show(Callable<R> shower, Consumer<SelectionDialog<?>> user) throws Exception {
        FutureTask<R> task = new FutureTask<>(shower);
        // invokeLater is used rather than invokeAndWait because the modal dialog blocks its caller
        // until it closes; the test thread must stay free to find and answer it.
        SwingUtilities.invokeLater(task);
        // At most 250 polls 20 ms apart, about 5 seconds, before giving up on seeing the dialog.
        for (int i = 0; i < 250 && !task.isDone(); i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof SelectionDialog && window.isShowing()) {
                    SwingUtilities.invokeAndWait(() -> user.accept((SelectionDialog<?>) window));
                    // Answering the dialog closes it, so the task finishes shortly after; get
                    // bounds that wait.
                    return task.get(5, TimeUnit.SECONDS);
                }
            }
            Thread.sleep(20);
        }
        // If no dialog ever showed, the task's own result or exception, or a TimeoutException,
        // comes out here.
        return task.get(5, TimeUnit.SECONDS);
    }
}
