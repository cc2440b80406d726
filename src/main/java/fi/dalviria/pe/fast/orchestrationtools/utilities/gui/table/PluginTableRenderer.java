package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a plugin class cell by its simple name, with the fully qualified name as the tooltip.
 */
public class PluginTableRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Values that are not Class objects keep the text set by the superclass.
		if (value instanceof Class<?>) {
			Class<?> pluginClass = (Class<?>) value;
			label.setText(pluginClass.getSimpleName());
			label.setToolTipText(pluginClass.getName());
		} else {
			// The label is reused for every cell, so a tooltip from an earlier cell is cleared.
			label.setToolTipText(null);
		}

		return label;
	}
}
