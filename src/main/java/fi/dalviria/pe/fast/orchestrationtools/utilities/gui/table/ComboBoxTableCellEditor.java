/*
 * Cell editor that lets the user pick a value from a fixed array of items in a combo box.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class ComboBoxTableCellEditor<E> extends DefaultCellEditor {
    
    public ComboBoxTableCellEditor(E[] items) {
        
        super(new JComboBox(items));
    }
}
