/*
 * Presents a validation report in an application-modal dialog. showValidationProblems stores the
 * problems, loads the report into the table, sets the title by whether the report is valid, and
 * shows the dialog. Explain displays the stored problems' explanation text, while Close and the
 * window's close box both clear the table and the stored problems before hiding.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui;

import fi.dalviria.pe.fast.ontologyexplorer.gui.table.ValidityTableModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.ValidationProblems;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.DialogResizeEnabler;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableButtonListener;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableButtonRenderer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;

/**
 * Dialog for browsing validation problems.
 */
public class ValidationProblemDialog extends JDialog implements ActionListener {

    /** The table model containing validation problems */
    private ValidityTableModel tableModel;
    
    /**
     * Set in showValidationProblems and cleared in closeWindow; Explain reads it, so it holds data
     * only while the dialog is shown.
     */
    private ValidationProblems problems;
    
    /** The close button */
    private JButton closeButton;
    
    private JButton explainButton;
    
    ValidationProblemDialog(Window owner) {
	// Application modality makes setVisible(true) in showValidationProblems block the caller until
	// the dialog is hidden.
	super(owner, "Validation Problems", Dialog.ModalityType.APPLICATION_MODAL);

	initializeComponents();
    }

    private void initializeComponents() {
	final JPanel problemPanel = new JPanel(new BorderLayout());
	tableModel = new ValidityTableModel();

	final JTable messageTable = new JTable(tableModel) {
	    // Shows a tooltip only over cells whose value is a JButton, using the button's text; any
	    // other cell returns null, which shows no tooltip.
	    public String getToolTipText(MouseEvent event) {
		final Point point = event.getPoint();
		final int column = this.columnAtPoint(point);
		final int row = this.rowAtPoint(point);
		final Object value = this.getValueAt(row, column);
		if (!(value instanceof JButton)) {
		    return null;
		}
		final JButton button = (JButton) value;
		return button.getText();
	    }
	};
	
	messageTable.setDefaultRenderer(JButton.class, new TableButtonRenderer());
	messageTable.addMouseListener(new TableButtonListener(messageTable));
	// Registration is needed because Swing asks a component for tooltip text only after it is
	// registered with the tooltip manager, and no tooltip text is set on the table itself.
	ToolTipManager.sharedInstance().registerComponent(messageTable);
	// Enable tool tips for buttons

	JScrollPane reportScroller = new JScrollPane(messageTable);
	problemPanel.add(reportScroller, BorderLayout.CENTER);

	JPanel buttonPanel = new JPanel();
	
	explainButton = new JButton("Explain");
	explainButton.setToolTipText("Explain inconsistency");
	explainButton.addActionListener(this);
	closeButton = new JButton("Close");
	closeButton.addActionListener(this);
	buttonPanel.add(explainButton);
	buttonPanel.add(closeButton);
	
	add(problemPanel, BorderLayout.CENTER);
	add(buttonPanel, BorderLayout.SOUTH);

	pack();
	// The default close is turned off so the window's close box goes through closeWindow, which
	// also clears the stored report.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    closeWindow();
		}
	    });
    }

    /**
     * Clear the shown problems and hide the dialog.
     */
    protected void closeWindow() {
	tableModel.setValidityReport(null);
	problems = null;
	setVisible(false);
    }
    
    /**
     * Show validation problems in the dialog.
     * 
     * @param problems the problems
     */
    public void showValidationProblems(ValidationProblems problems) {
	this.problems = problems;
	tableModel.setValidityReport(problems.getValidityReport());
	
	String title = "The Ontology is Inconsistent";
	// A report that is valid but was still passed here holds only warnings, so the title says so;
	// otherwise the title states that the ontology is inconsistent.
	if (problems.getValidityReport().isValid()) {
	    title = "The Ontology Contains Validity Warnings";
	}
	setTitle(title);
	
	setVisible(true);
    }
    
    protected void explainInconsistency(ValidationProblems problems) {
	JTextArea explanationArea = new JTextArea(problems.getExplanation());
	explanationArea.setEditable(false);
	explanationArea.setWrapStyleWord(true);
	explanationArea.setLineWrap(true);
	JScrollPane explanationScroller = new JScrollPane(explanationArea);
	explanationScroller.addHierarchyListener(DialogResizeEnabler.getSharedInstance());
	// The text area wraps at word boundaries and requests 100 columns, which sets its preferred
	// width inside the message dialog.
	explanationArea.setColumns(100);
	JOptionPane.showMessageDialog(this, explanationScroller, "Inconsistency Explanation", JOptionPane
			.INFORMATION_MESSAGE);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	final Object source = e.getSource();
	if (source == explainButton) {
	    explainInconsistency(this.problems);
	} else if (source == closeButton) {
	    closeWindow();
	}
	
    }
}
