package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.ClassExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.parser.ExpressionParser;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.eventing.Observable;
import fi.dalviria.pe.fast.orchestrationtools.utilities.eventing.Observer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits ontology class expressions written in a Manchester-like syntax, for example
 * <code>Pump and (hasPart some Valve)</code>.
 */
class ExpressionEditor {

	/**
	 * Shows a dialog for editing a class expression.
	 * 
	 * @param owner The owner of the dialog.
	 * @param model The model whose names the expression uses.
	 * @param edited The class shown first in the editor, or <code>null</code>.
	 * @return The class formed from the expression, or <code>null</code> if the user cancelled.
	 */
	static Resource showEditExpressionDialog(Window owner, OwlModel model, Resource edited) {
		ExpressionEditPanel panel = new ExpressionEditPanel(model);
		// Setting the text fires the document listener, so the expression is already checked when
		// the dialog opens.
		if (edited != null)
			panel.setExpression(OWLUtility.convertToString(edited, model));

		// Repeats until the user cancels or the text forms a class. After an error the dialog
		// reopens with the same text.
		while (true) {
			int selection = JOptionPane.showConfirmDialog(owner, panel, "Edit Class Expression",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (selection != JOptionPane.OK_OPTION)
				return null;
			// formOntologyClass creates the class in the model, so this happens only after OK and
			// a valid parse.
			Resource result = panel.formOntologyClass();
			if (result != null)
				return result;
			JOptionPane.showMessageDialog(owner, panel.getErrorMessage(), "Invalid Expression", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * A text area for a class expression that checks the expression as it is typed and tells its
	 * observers whenever the validity may have changed.
	 */
	static class ExpressionEditPanel extends JPanel implements Observable, DocumentListener {

		private OwlModel model;

		private ExpressionParser parser;

		private JTextArea textArea = new JTextArea(4, 40);

		private JLabel statusLabel = new JLabel(" ");

		private Color normalBackground;

		private ClassExpression expression;

		/**
		 * Matches the empty text area at the start, so the message is correct before any typing.
		 */
		private String errorMessage = "The expression is empty.";

		private List<Observer> observers = new ArrayList<Observer>();

		ExpressionEditPanel(OwlModel model) {
			super(new BorderLayout());
			this.model = model;
			this.parser = new ExpressionParser(model);
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			// Saved so the background can be restored after the error colour.
			normalBackground = textArea.getBackground();
			textArea.getDocument().addDocumentListener(this);
			add(new JScrollPane(textArea), BorderLayout.CENTER);
			add(statusLabel, BorderLayout.SOUTH);
		}

		void setExpression(String text) {
			textArea.setText(text);
		}

		String getErrorMessage() {
			return errorMessage;
		}

		/**
		 * @return Whether the current text is a valid class expression.
		 */
		boolean isValidExpression() {
			return expression != null;
		}

		/**
		 * Creates the class of the current expression in the model.
		 * 
		 * @return The class, or <code>null</code> if the expression is not valid.
		 */
		Resource formOntologyClass() {
			if (expression == null)
				return null;
			return OWLUtility.convertToOntClass(expression, model);
		}

		private void checkExpression() {
			String text = textArea.getText().trim();
			// Cleared first, so a failed parse never leaves the previous expression counted as
			// valid.
			expression = null;
			if (text.isEmpty()) {
				errorMessage = "The expression is empty.";
			} else {
				try {
					expression = parser.parseExpression(text);
					if (expression == null)
						errorMessage = "The expression is not valid.";
				} catch (ParseException | RuntimeException e) {
					// Parse errors and runtime errors from the parser both count as invalid; a
					// null message falls back to the generic text.
					errorMessage = e.getMessage() != null ? e.getMessage() : "The expression is not valid.";
				}
			}
			boolean valid = expression != null;
			// Empty text is not coloured as an error, although it is still invalid.
			textArea.setBackground(valid || text.isEmpty() ? normalBackground : Olingvo.ERROR_COLOR);
			statusLabel.setText(valid ? " " : errorMessage);
			// Observers are told after every edit, not only when validity changes.
			notifyObservers();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			checkExpression();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			checkExpression();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			checkExpression();
		}

		@Override
		public void registerObserver(Observer observer) {
			observers.add(observer);
		}

		@Override
		public void unregisterObserver(Observer observer) {
			observers.remove(observer);
		}

		@Override
		public void notifyObservers() {
			// Iterates over a copy, so an observer may unregister itself during its update.
			for (Observer observer : new ArrayList<Observer>(observers))
				observer.update(this);
		}
	}
}
