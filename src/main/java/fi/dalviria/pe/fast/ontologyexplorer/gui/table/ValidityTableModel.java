/*
 * Backs a three-column table of the reports in a Jena ValidityReport: whether each one is an
 * error, its type, and a button labelled with its description. setValidityReport rebuilds the
 * reports and buttons lists together, so row i of each belongs to the same report. Each button
 * opens a scrollable read-only dialog showing the full description.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.table;

import com.hp.hpl.jena.reasoner.ValidityReport;

import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.DialogResizeEnabler;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

public class ValidityTableModel extends AbstractTableModel {
    public static final String[] COLUMN_HEADERS = {"Error", "Type", "Description"};
    /**
     * Parallel to buttons, both indexed by row.
     */
    private List<ValidityReport.Report> reports = new ArrayList<ValidityReport.Report>();
    private List<JButton> buttons = new ArrayList<JButton>();
    
    @Override
    public int getRowCount() {
        return reports.size();
    }
    
    @Override
    public int getColumnCount() {
        return COLUMN_HEADERS.length;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ValidityReport.Report report = reports.get(rowIndex);
        switch (columnIndex) {
            case 0: return report.isError();
            case 1: return report.getType();
            // The description column holds the JButton component itself rather than text.
            case 2: return buttons.get(rowIndex);
        }
        return null;
    }
    
    @Override
    public String getColumnName(int column) {
        return COLUMN_HEADERS[column];
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Column classes come from row 0: Boolean for column 0, the type's runtime class for
        // column 1 and JButton for column 2.
        return getValueAt(0, columnIndex).getClass();
    }
    
    public void setValidityReport(ValidityReport report) {
        reports.clear();
        buttons.clear();
        if (report == null)
            return;
        Iterator<ValidityReport.Report> iterator = report.getReports();
        while (iterator.hasNext()) {
            // Declared final so the listener below can capture it.
            final ValidityReport.Report problemReport = iterator.next();
            reports.add(problemReport);
            
            // Button that shows the full description in a dialog.
            JButton descriptionButton = new JButton(problemReport.getDescription());
            descriptionButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Find out the active window.
                    Component parentComponent = null;
                    // The dialog's parent is the first focused window. When no window has focus it
                    // stays null, and JOptionPane then uses its default frame.
                    for (Window window : Window.getWindows()) {
                        if (window.isFocused()) {
                            parentComponent = window;
                            break;
                        }
                    }
                    
                    // A 10-row, 40-column wrapping text area that cannot be edited, placed in a
                    // scroll pane.
                    JTextArea messageArea = new JTextArea(10, 40);
                    String description = problemReport.getDescription();
                    messageArea.setLineWrap(true);
                    messageArea.setWrapStyleWord(true);
                    messageArea.setEditable(false);
                    messageArea.append(description);
                    JComponent message = new JScrollPane(messageArea);
                    String title = "Problem Description";
                    message.addHierarchyListener(DialogResizeEnabler.getSharedInstance());
                    JOptionPane.showMessageDialog(parentComponent, message, title, JOptionPane.PLAIN_MESSAGE);
                }
            });
            buttons.add(descriptionButton);
        }
        fireTableDataChanged();
    }
}
