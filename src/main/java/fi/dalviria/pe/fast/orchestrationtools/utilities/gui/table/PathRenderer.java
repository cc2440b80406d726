package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.URIUtility;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a URI or path cell by its last segment, with the whole value as the tooltip.
 */
public class PathRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// The superclass sets colors, focus border and the full text; the text is replaced below.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (value != null) {
			String path = value.toString();
			label.setText(URIUtility.getName(path));
			label.setToolTipText(path);
		} else {
			// The label is reused for every cell, so a tooltip from an earlier cell is cleared.
			label.setToolTipText(null);
		}

		return label;
	}
}
