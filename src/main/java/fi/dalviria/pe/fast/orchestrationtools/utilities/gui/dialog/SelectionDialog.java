package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Modal dialog showing options as table rows with an editable check column; the selection is kept
 * in a bitset indexed by option position.
 */
public class SelectionDialog<T> extends JDialog implements ActionListener{

    private JButton okButton;

    private JButton cancelButton;

    // Stays true unless OK is pressed, so closing the window counts as Cancel.
    private boolean cancelled = true;

    private List<T> options;

    private BitSet selectionValues;

    private boolean multipleSelection;

    /**
     * Creates a selection dialog with the given title and initial selections and options.
     * Optionally modifies the dialog so that only one item can be selected at a time.
     * @param parent the Window containing the dialog
     * @param title the title of the dialog
     * @param initialSelections the initial set of selected items
     * @param options the items which can be selected in the dialog
     * @param multipleSelection true if the user is allowed to select several items simultaneously, false otherwise
     */
    public SelectionDialog(Window parent, String title, Collection<T> initialSelections, Collection<T> options, boolean multipleSelection) {

        super(parent, title);
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        this.multipleSelection = multipleSelection;

        // Every initial selection must be one of the options, or the bitset could not represent
        // it; an empty initial collection always passes.
        if (!options.containsAll(initialSelections)) {
            throw new IllegalArgumentException();
        }

        this.options = new ArrayList<T>(options);
        // Bit i mirrors the selected state of this.options.get(i), so the options are copied into
        // an indexed list first.
        this.selectionValues = new BitSet(this.options.size());

        for (int i = 0; i < this.options.size(); i++) {
            T option = this.options.get(i);
            // Matching uses contains, so equal duplicate options all start selected.
            if (initialSelections.contains(option)) {
                this.selectionValues.set(i);
            }
        }

        this.initComponents();

        this.setLocationRelativeTo(parent);
    }

    /**
     * Initializes the dialog components.
     */
    private void initComponents() {

        TableModel tableModel = new SelectionTableModel();

        JTable table = new JTable(tableModel);

        int selectionMode = ListSelectionModel.SINGLE_SELECTION;

        if (multipleSelection) {
            selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        }

        table.getSelectionModel().setSelectionMode(selectionMode);

        // The check column is capped at twice the width of its header text.
        int maxWidth = table.getFontMetrics(table.getTableHeader().getFont()).stringWidth(tableModel.getColumnName(0)) * 2;
        table.getColumnModel().getColumn(table.convertColumnIndexToView(0)).setMaxWidth(maxWidth);

        JScrollPane tableScroller = new JScrollPane(table);

        Dimension size = table.getPreferredScrollableViewportSize();
        // Shows ten rows before scrolling, whatever the preferred height was.
        size.height = table.getRowHeight() * 10;
        table.setPreferredScrollableViewportSize(size);

        this.add(tableScroller, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();

        this.okButton = new JButton("OK");
        this.cancelButton = new JButton("Cancel");

        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);

        buttonPanel.add(this.okButton);
        buttonPanel.add(this.cancelButton);

        this.add(buttonPanel, BorderLayout.SOUTH);

        this.pack();

    }

    /**
     * Shows a modal selection dialog and returns the selection values chosen by the user.
     * If more than one selection is allowed, multiple items may be returned.
     * @param <V> the type of objects to select
     * @param parent the Window containing the dialog
     * @param title the title of the dialog
     * @param initialSelections the initial set of selected items
     * @param options the items which can be selected in the dialog
     * @return the items selected by the user, null if the selection was cancelled
     * @see SelectionDialog#SelectionDialog(Window, String, Collection, Collection, boolean)
     */
    public static <V> Collection<V> showSelectionDialog(Window parent, String title, Collection<V> initialSelections, Collection<V> options) {

        SelectionDialog<V> dialog = new SelectionDialog<V>(parent, title, initialSelections, options, true);
        // Blocks here until OK or Cancel hides the dialog, because the dialog is application
        // modal.
        dialog.setVisible(true);
        Collection<V> selectedValues = dialog.getSelectedValues();
        dialog.dispose();
        return selectedValues;
    }

    /**
     * Shows a modal selection dialog which allows only one item to be selected.
     * @param <V> the type of objects to select
     * @param parent the Window containing the dialog
     * @param title the title of the dialog
     * @param initialSelection the initial selection value, or null for none
     * @param options the items which can be selected in the dialog
     * @return the item selected by the user, null if nothing was selected or the selection was cancelled
     * @see SelectionDialog#SelectionDialog(Window, String, Collection, Collection, boolean)
     */
    public static <V> V showSingleSelectionDialog(Window parent, String title, V initialSelection, Collection<V> options) {

        // A null initial selection preselects nothing.
        List<V> initialSelections = initialSelection == null ? Collections.<V>emptyList() : Arrays.asList(initialSelection);

        SelectionDialog<V> dialog = new SelectionDialog<V>(parent, title, initialSelections, options, false);
        dialog.setVisible(true);
        Collection<V> selectedValues = dialog.getSelectedValues();
        dialog.dispose();
        if (selectedValues == null || selectedValues.isEmpty()) {
            return null;
        }
        // In single mode at most one bit stays set after user edits, so the first item is the
        // choice.
        return selectedValues.iterator().next();
    }

    /**
     * Returns the items which the user has selected in the dialog.
     * @return the items selected by the user, null if the selection was cancelled
     */
    public Collection<T> getSelectedValues() {

        if (cancelled) {
            return null;
        }

        // length() is the highest set bit plus one, used only as a capacity hint.
        Collection<T> values = new ArrayList<T>(this.selectionValues.length());

        // Walks set bits in ascending order, so results follow the option order rather than the
        // order of clicking.
        for (int i = this.selectionValues.nextSetBit(0); i >= 0; i = this.selectionValues.nextSetBit(i + 1)) {
            values.add(this.options.get(i));
        }

        return values;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();

        // Closing with the window decoration leaves the flag set, so the result stays cancelled.
        if (source == okButton) {
            cancelled = false;
            this.setVisible(false);
        }
        else if (source == cancelButton) {
            cancelled = true;
            this.setVisible(false);
        }
    }

    public class SelectionTableModel extends AbstractTableModel{

        private String[] columnNames= {"Selected", "Value"};

        public SelectionTableModel() {
            super();
        }


        @Override
        public int getRowCount() {
            return SelectionDialog.this.options.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Reads row 0 to pick the renderer (Boolean gives a check box); with no options this
            // throws.
            return getValueAt(0, columnIndex).getClass();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 0;
        }


        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            switch(columnIndex) {

                case 0:
                    return SelectionDialog.this.selectionValues.get(rowIndex);

                case 1:
                    return SelectionDialog.this.options.get(rowIndex);

                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

            switch(columnIndex) {

                case 0:
                    Boolean value = (Boolean) aValue;
                    // In single selection mode, selecting a new row clears the previous selection
                    if (!SelectionDialog.this.multipleSelection && value) {
                        // Clears only when a different row is checked; unchecking, or rechecking
                        // the same row, leaves other bits alone.
                        if (SelectionDialog.this.selectionValues.cardinality() > 0) {
                            if (!SelectionDialog.this.selectionValues.get(rowIndex)) {
                                int firstRow = SelectionDialog.this.selectionValues.nextSetBit(0);
                                // length() - 1 is the highest set bit, so this is the last
                                // selected row.
                                int lastRow = SelectionDialog.this.selectionValues.previousSetBit(SelectionDialog.this.selectionValues.length() - 1);
                                SelectionDialog.this.selectionValues.clear();
                                // Repaints the cleared rows before the new bit is set; the newly
                                // set row itself fires no update event.
                                this.fireTableRowsUpdated(firstRow, lastRow);
                            }
                        }
                    }
                    SelectionDialog.this.selectionValues.set(rowIndex, value);
                    break;

                default:
                    throw new IllegalArgumentException();
            }
        }



    }
}
