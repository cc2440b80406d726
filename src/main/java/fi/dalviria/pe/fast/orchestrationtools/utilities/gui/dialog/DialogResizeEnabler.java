package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.SwingUtilities;

/**
 * Makes the dialog that a component is placed in resizable, for example the dialog that
 * JOptionPane builds around a message component. Add the shared instance as a hierarchy listener
 * of the component.
 */
public class DialogResizeEnabler implements HierarchyListener {

	/**
	 * One listener serves any number of components because it keeps no per-component state.
	 */
	private static DialogResizeEnabler sharedInstance;

	/**
	 * Lazy and unsynchronized, so it is meant only for the event dispatch thread.
	 */
	public static DialogResizeEnabler getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new DialogResizeEnabler();
		}
		return sharedInstance;
	}

	@Override
	public void hierarchyChanged(HierarchyEvent e) {
		// Hierarchy events also arrive before the component has a window. Then, or when the window
		// is not a Dialog such as a frame, nothing changes.
		Window window = SwingUtilities.getWindowAncestor(e.getComponent());
		if (window instanceof Dialog) {
			Dialog dialog = (Dialog) window;
			// The check skips the call on later hierarchy events once the dialog is already
			// resizable.
			if (!dialog.isResizable()) {
				dialog.setResizable(true);
			}
		}
	}
}
