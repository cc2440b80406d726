/*
 * Cell editor for literal values that shows the current text on a flat button and edits it in a
 * modal dialog with a wrapping text area. Editing starts on a double click. invokeLater opens the
 * dialog after the current event has finished, by which time the table has installed the button.
 * OK copies the area's text into the text field and stops editing, so getCellEditorValue gives the
 * table a String. Any other choice cancels editing.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.table;

import com.hp.hpl.jena.rdf.model.Literal;

import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.DialogResizeEnabler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TableTextPopupEditor extends DefaultCellEditor {
    private JTextArea textArea;
    private Container textAreaHolder;
    private String text;
    private JButton editorComponent;
    
    public TableTextPopupEditor() {
        // The text field passed to the superclass is not what the table shows, because
        // getTableCellEditorComponent returns the button instead.
        super(new JTextField());
        setClickCountToStart(2);
        textArea = new JTextArea(5, 20);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textAreaHolder = new JScrollPane(textArea);
        textAreaHolder.addHierarchyListener(DialogResizeEnabler.getSharedInstance());
        final KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
        // Enter is rebound in the text area's input map, replacing its default insert-break
        // binding.
        textArea.getInputMap().put(enter, "no value");
        
        editorComponent = new JButton();
        editorComponent.setBackground(Color.WHITE);
        editorComponent.setBorderPainted(false);
        editorComponent.setContentAreaFilled(false);
    }
    
    @Override
    public synchronized Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
        // The cell value must be a Literal. Its Java value as a string becomes both the button
        // label and the dialog's starting text.
        final Literal oldValue = (Literal) value;
        text = oldValue.getValue().toString();
        editorComponent.setText(text);
        
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                textArea.setText(oldValue.getValue().toString());
                // The dialog is modal. Closing it with the window control returns CLOSED_OPTION,
                // which takes the cancel branch.
                int selection = JOptionPane.showOptionDialog(table, textAreaHolder, "Edit Value", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
                if (selection == JOptionPane.OK_OPTION) {
                    text = textArea.getText();
                    editorComponent.setText(text);
                    fireEditingStopped();
                } else {
                    fireEditingCanceled();
                }
            }
        });
        
        return editorComponent;
    }
    
    @Override
    public Object getCellEditorValue() {
        return text;
    }
}
