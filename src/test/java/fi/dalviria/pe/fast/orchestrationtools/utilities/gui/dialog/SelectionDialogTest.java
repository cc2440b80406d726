package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import static org.junit.Assert.assertNull;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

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
        SwingUtilities.invokeAndWait(
                () -> new SelectionDialog<String>(null, "Pick", List.of("a"), List.of("a", "b"), true).dispose());
    }

    @Test
    public void closingTheWindowCancels() throws Exception {
        Collection<String> selected = show(
                () -> SelectionDialog.showSelectionDialog(null, "Pick", List.of("a"), List.of("a", "b")),
                dialog -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertNull(selected);
    }

    /** Runs shower on its own thread, then answers the dialog it shows on the event thread. */
    private static <R> R show(Callable<R> shower, Consumer<SelectionDialog<?>> user) throws Exception {
        FutureTask<R> task = new FutureTask<>(shower);
        new Thread(task).start();
        for (int i = 0; i < 250 && !task.isDone(); i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof SelectionDialog && window.isShowing()) {
                    SwingUtilities.invokeAndWait(() -> user.accept((SelectionDialog<?>) window));
                    return task.get(5, TimeUnit.SECONDS);
                }
            }
            Thread.sleep(20);
        }
        return task.get(5, TimeUnit.SECONDS);
    }
}
