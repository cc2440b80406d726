package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSetRewindable;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog for choosing the start and end points of a path.
 * This is done by the user who selects two resources from a list
 * of candidates to be the start and the end point of the path,
 * respectively. This class may be used whenever the results returned
 * by a SPARQL query may be interpreted as paths between resources and
 * the user needs to choose a single one of them to proceed with.
 * 
 */
public class OrderPathDialog extends JDialog implements ActionListener {

	/** Combo box for selecting the start point of the path. */
	private JComboBox<RDFNode> startComboBox;

	/** Combo box for selecting the end point of the path. */
	private JComboBox<RDFNode> endComboBox;

	/** Button for confirming the selections. */
	private JButton okButton;

	/** Button for canceling the operation. */
	private JButton cancelButton;
	
	/** The selected starting point of the path. */
	private RDFNode startNode;
	
	/** The selected ending point of the path. */
	private RDFNode endNode;

	/**
	 * Creates a new OrderPathDialog with the given titles and lists of candidates.
	 * @param owner        the window that owns (opens) this dialog
	 * @param title        the title of this dialog
	 * @param startCandidates the candidates for the start point of the path
	 * @param endCandidates   the candidates for the end point of the path
	 */
	public OrderPathDialog(Frame owner, String title, Vector<RDFNode> startCandidates, Vector<RDFNode> endCandidates) {
		// The dialog is modal, so setVisible(true) in showPathEndpointDialog blocks until OK or
		// Cancel hides it, and the selections can be read right after that call returns.
		super(owner, title, true);
		// Components must be added and packed before the centering below, because getWidth and
		// getHeight are still zero until pack() has run.
		initializeComponents(startCandidates, endCandidates);
		
		// center this dialog relative to its owner element
		int x = Math.max(0, owner.getX() + (owner.getWidth() - this.getWidth()) / 2);
		// Math.max keeps the dialog on screen when it is larger than its owner; for example, an
		// owner at y=10 with height 100 and a dialog of height 300 gives 10 + (100 - 300) / 2 =
		// -90, which becomes 0.
		int y = Math.max(0, owner.getY() + (owner.getHeight() - this.getHeight()) / 2);
		setLocation(x, y);
	}

	/**
	 * Initialize the additional subcomponents of this dialog.
	 * This creates the combo boxes for setting the start and end points of the path,
	 * fills them with the given candidates and initializes the button for confirming
	 * the selection.
	 * @param startCandidates the candidates for the start point of the path
	 * @param endCandidates   the candidates for the end point of the path
	 */
	private void initializeComponents(Vector<RDFNode> startCandidates, Vector<RDFNode> endCandidates) {
		// Each combo box preselects its first candidate, so OK returns the first start and end
		// candidates if the user changes nothing.
		startComboBox = new JComboBox<RDFNode>(startCandidates);
		endComboBox = new JComboBox<RDFNode>(endCandidates);
		
		// add labels and combo boxes for setting the start and end points of the path
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel labelPanel = new JPanel(new GridLayout(2, 1, 0, 5));
		labelPanel.add(new JLabel("Start point"));
		labelPanel.add(new JLabel("End point"));
		JPanel selectionPanel = new JPanel(new GridLayout(2, 1, 0, 5));
		selectionPanel.add(startComboBox);
		selectionPanel.add(endComboBox);
		selectionPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		// "Before" is the BorderLayout.LINE_START constraint, so the labels sit beside the combo
		// boxes in the same two-row layout.
		mainPanel.add("Before", labelPanel);
		mainPanel.add("Center", selectionPanel);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(mainPanel, BorderLayout.CENTER);
		
		// add the OK and Cancel buttons for confirming or cancelling the operation
		JPanel buttonPanel = new JPanel();
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
		// pack() sizes the dialog to its contents, and the constructor needs that size to center
		// the dialog.
		pack();
	}

	/**
	 * Returns the selected start node of the path.
	 * @return the selected starting point
	 */
	public RDFNode getStartNode() {
		return startNode;
	}
	
	/**
	 * Returns the selected end node of the path.
	 * @return the selected end point
	 */
	public RDFNode getEndNode() {
		return endNode;
	}
	
	/**
	 * Shows a dialog that lets the user choose the start and end points of a path
	 * among the values of the first and last columns of the given query results.
	 * @param owner        the gui component that owns this dialog
	 * @param title        the title for the dialog
	 * @param queryResults contains the results returned by a query
	 * @return the start and end points of the path selected by the user,
	 *         or <code>null</code> if the operation is cancelled
	 */
	public static RDFNode[] showPathEndpointDialog(Component owner, String title, ResultSetRewindable queryResults) {
		
		// extract the candidates for the first and last point of the path from the query results
		Vector<RDFNode> startCandidates = new Vector<RDFNode>(), endCandidates = new Vector<RDFNode>();
		// Stays null when there are no results, which routes control to the two-column error
		// message below.
		List<?> varNames = null;
		if (queryResults != null)
			varNames = queryResults.getResultVars();
		if (varNames != null && varNames.size() >= 2) {
			// Only the first and last result variables are used, so any middle columns of a path
			// query are ignored.
			String firstVarName = (String)varNames.get(0);
			String lastVarName = (String)varNames.get(varNames.size() - 1);
			while (queryResults.hasNext()) {
				QuerySolution solution = queryResults.nextSolution();
				RDFNode startNode = solution.get(firstVarName);
				RDFNode endNode = solution.get(lastVarName);
				// Rows where either endpoint is unbound are skipped, so the two lists contain only
				// endpoints of complete paths.
				if (startNode != null && endNode != null) {
					// contains() uses RDFNode.equals, so each node is listed once even when many
					// paths share it; this check is linear, which makes extraction quadratic in
					// the number of rows.
					if (!startCandidates.contains(startNode))
						startCandidates.add(startNode);
					if (!endCandidates.contains(endNode))
						endCandidates.add(endNode);
				}
			}
			// The results are rewound so the caller can iterate them again after this method has
			// consumed them.
			queryResults.reset();
			
			// Both lists gain entries together, so an empty start list also means an empty end
			// list.
			if (startCandidates.isEmpty()) {
				JOptionPane.showMessageDialog(owner, "The results do not contain any paths.", "Cannot execute operation", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		else {
			JOptionPane.showMessageDialog(owner, "The query results must contain at least two columns.", "Cannot execute operation", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		// show a dialog to let the user choose the start and end points of the path
		Frame parent = JOptionPane.getFrameForComponent(owner);
		OrderPathDialog dialog = new OrderPathDialog(parent, title, startCandidates, endCandidates);
		// This call blocks until actionPerformed hides the modal dialog.
		dialog.setVisible(true);

		// return the start and end points selected by the user or null if the operation was cancelled
		if (dialog.startNode != null && dialog.endNode != null)
			return (new RDFNode[] { dialog.startNode, dialog.endNode });
		else
			return null;
	}
	
	/**
	 * Handles the events generated by the combo boxes and buttons that are included in this dialog.
	 * The buttons confirm or cancel the selection of the start and end points of the path.
	 * @param event the event to be processed
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Both OK and Cancel only hide the dialog; it is never disposed here.
		if (source == okButton) {
			// return the start and end points that the user has selected
			startNode = (RDFNode)startComboBox.getSelectedItem();
			endNode = (RDFNode)endComboBox.getSelectedItem();
			setVisible(false);
		}
		else if (source == cancelButton) {
			// cancel the operation
			startNode = null;
			endNode = null;
			setVisible(false);
		}
		else if (source == startComboBox) {
			// set whether the OK button is enabled depending on whether the start and end points have been selected
			startNode = (RDFNode)startComboBox.getSelectedItem();
			// This branch never runs, because no listener is added to the combo boxes, so the OK
			// button is always enabled.
			okButton.setEnabled(startNode != null && endNode != null);
		}
		else if (source == endComboBox) {
			// set whether the OK button is enabled depending on whether the start and end points have been selected
			endNode = (RDFNode)endComboBox.getSelectedItem();
			okButton.setEnabled(startNode != null && endNode != null);
		}
	}
}
