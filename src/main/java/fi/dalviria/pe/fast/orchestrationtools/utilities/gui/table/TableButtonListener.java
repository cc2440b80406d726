package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.ContainedButtonListener;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Lets the JButtons stored in the cells of a table be pressed: a press and release on the same
 * button fires its action listeners. Add it to the table as a mouse listener, and as a mouse
 * motion listener for the rollover effect; paint the cells with a {@link TableButtonRenderer}.
 */
public class TableButtonListener extends ContainedButtonListener {

	private JTable table;

	public TableButtonListener(JTable table) {
		this.table = table;
	}

	@Override
	protected void refreshContainerView() {
		// A repaint makes the renderer copy the cell buttons' new pressed and rollover state.
		table.repaint();
	}

	/**
	 * @return the value of the cell under the mouse, null outside the cells
	 */
	@Override
	protected Object getValueFor(MouseEvent e) {
		Point point = e.getPoint();
		// Both methods return -1 when the point is outside the rows or columns.
		int row = table.rowAtPoint(point);
		int column = table.columnAtPoint(point);
		if (row < 0 || column < 0) {
			return null;
		}
		// The indexes are view indexes, which getValueAt on the table expects.
		return table.getValueAt(row, column);
	}
}
