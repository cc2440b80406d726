/*
 * Keeps a combo box of elements and a two-column table bound to the shown element, whose
 * properties the table model reads afresh on every call, so firing a data change is all a refresh
 * needs. Every change the code makes to the combo box is wrapped in the updating flag, so the
 * box's action listener does not call displayItem again. displayItem moves the highlight from the
 * old element to the new one, lists it if needed and redraws the editor. The Delete button goes
 * through the editor's removeSelectedElement rather than calling removeItem here.
 */
package fi.dalviria.pe.movida;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import fi.dalviria.pe.movida.util.Editor;

/**
 * The property editor of an Editor: a list of all elements and a table of the properties of the
 * selected one. A changed value is written with PropEditable.setProperty (undo copy first); the
 * element may refuse it with IllegalArgumentException. Removing an item also removes the element
 * from its model (PropEditable.remove).
 */
public class PropertiesWindow extends JDialog {
    private Editor editor;
    private DefaultComboBoxModel items = new DefaultComboBoxModel();
    private JComboBox itemBox = new JComboBox(items);
    private PropertiesModel tableModel = new PropertiesModel();
    private JTable table = new JTable(tableModel);
    /**
     * The element whose properties the table lists, or null; after each change to the list the
     * box's selection is set back to it.
     */
    private Object shown;
    /** Set while the list is changed in code, so that no selection event is handled. */
    private boolean updating = false;

    public PropertiesWindow(Editor editor) {
        this.editor = editor;
        setTitle("Properties");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(itemBox, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton delete = new JButton("Delete");
        buttons.add(delete);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        itemBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!updating) {
                    displayItem(items.getSelectedItem());
                }
            }
        });
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (getSelectedItem() != null) {
                    PropertiesWindow.this.editor.removeSelectedElement();
                }
            }
        });
        setSize(260, 300);
    }

    public void addItem(Object item) {
        if (items.getIndexOf(item) < 0) {
            updating = true;
            items.addElement(item);
            // Adding to an empty DefaultComboBoxModel selects the new element, so the selection is
            // put back to the shown item.
            items.setSelectedItem(shown);
            updating = false;
        }
    }

    /** Adds the items that are not listed yet. */
    public void addItems(Vector elements) {
        for (int i = 0; i < elements.size(); i++) {
            addItem(elements.elementAt(i));
        }
    }

    /** Selects an item (highlighting it in the model), shows its properties and shows it in the editor. */
    public void displayItem(Object item) {
        // Only a different previous element loses its highlight; showing the same item again keeps
        // it highlighted.
        if (item != shown && shown instanceof PropEditable) {
            ((PropEditable) shown).setSelected(false);
        }
        // addItem runs while shown still holds the old item, so it keeps the old selection; the
        // new item is selected just below.
        addItem(item);
        shown = item;
        updating = true;
        items.setSelectedItem(item);
        updating = false;
        if (item instanceof PropEditable) {
            ((PropEditable) item).setSelected(true);
        }
        tableModel.fireTableDataChanged();
        if (item instanceof Drawable) {
            editor.centerViewOn((Drawable) item);
        }
        editor.update(editor.getGraphics());
    }

    public Object getSelectedItem() {
        return shown;
    }

    /** Removes the item from the list and its element from the model. */
    public void removeItem(Object item) {
        // shown is cleared before the item leaves, so the refreshed table no longer reads the
        // removed element's properties.
        if (item == shown) {
            shown = null;
            tableModel.fireTableDataChanged();
        }
        updating = true;
        items.removeElement(item);
        // Removing the selected element makes DefaultComboBoxModel select a neighbour; this puts
        // the box back to shown, which is null if the removed item was shown.
        items.setSelectedItem(shown);
        updating = false;
        if (item instanceof PropEditable) {
            ((PropEditable) item).setSelected(false);
            ((PropEditable) item).remove();
        }
    }

    public void removeAllItems() {
        // Highlights go first because deselectAllItems walks the list that is emptied next.
        deselectAllItems();
        updating = true;
        items.removeAllElements();
        updating = false;
        shown = null;
        tableModel.fireTableDataChanged();
    }

    /** Takes the highlight off every listed element. */
    public void deselectAllItems() {
        for (int i = 0; i < items.getSize(); i++) {
            Object o = items.getElementAt(i);
            if (o instanceof PropEditable) {
                ((PropEditable) o).setSelected(false);
            }
        }
    }

    private Object[][] properties() {
        if (shown instanceof PropEditable) {
            Object[][] p = ((PropEditable) shown).getProperties();
            if (p != null) {
                return p;
            }
        }
        // An empty table when nothing is shown or the element gives no properties.
        return new Object[0][2];
    }

    class PropertiesModel extends AbstractTableModel {
        public int getRowCount() {
            return properties().length;
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return column == 0 ? "Property" : "Value";
        }

        public Object getValueAt(int row, int column) {
            return properties()[row][column];
        }

        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }

        public void setValueAt(Object value, int row, int column) {
            if (!(shown instanceof PropEditable)) {
                return;
            }
            Object old = getValueAt(row, column);
            // An unchanged value does nothing: for example, confirming "5" over "5" writes no undo
            // entry and calls no setProperty.
            if (old != null && old.toString().equals(value.toString())) {
                return;
            }
            // The undo copy is stored before setProperty, so a refused value still leaves an undo
            // entry.
            editor.storeUNDO(editor.getDrawArea().copy());
            try {
                ((PropEditable) shown).setProperty(row, value.toString());
            } catch (IllegalArgumentException e) {
                JOptionPane.showMessageDialog(PropertiesWindow.this, e.getMessage(),
                        "Illegal value", JOptionPane.ERROR_MESSAGE);
            }
            // The table is refreshed even after a refusal, so the cell shows the element's value
            // again.
            fireTableDataChanged();
            // The box draws its items with toString, which a property change may alter.
            itemBox.repaint();
            editor.update(editor.getGraphics());
        }
    }
}
