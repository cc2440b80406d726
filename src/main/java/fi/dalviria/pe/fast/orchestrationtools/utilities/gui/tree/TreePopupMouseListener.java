package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Shows a popup menu on a tree at the popup trigger (right click). The row under the mouse is
 * selected first, so the menu's actions work on it; a click outside the rows keeps the selection.
 */
public class TreePopupMouseListener extends MouseAdapter {

	private JPopupMenu popup;
	private JTree tree;

	/**
	 * Register it for both press and release, because maybeShowPopup checks both.
	 */
	public TreePopupMouseListener(JPopupMenu popup, JTree tree) {
		this.popup = popup;
		this.tree = tree;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e) {
		// The trigger comes with the press on some platforms and with the release on others.
		if (!e.isPopupTrigger()) {
			return;
		}
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		// The path is null outside any row, and then the current selection is kept.
		if (path != null) {
			tree.setSelectionPath(path);
		}
		// Coordinates are relative to the tree, where the mouse was pressed.
		popup.show(tree, e.getX(), e.getY());
	}
}
