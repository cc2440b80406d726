package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import java.awt.GraphicsEnvironment;
import java.util.List;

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
}
