/*
 * Dialog that shows a response string in a read-only text area, with an OK button that disposes
 * it. The static showResultDialog methods create and show the dialog; the three-argument form is
 * modal, so a modal call blocks until the dialog is closed.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 * A result dialog that shows a received response in raw text format. <br>
 * The dialog blocks the application only when it is created as modal. <br>
 * 
 */
public class OperationResultDialog extends JDialog implements ActionListener {
    private JButton okButton;

    public OperationResultDialog(Window parent, String message, String title,
	    boolean modal) {
	// APPLICATION_MODAL blocks input to all of the application's windows while the dialog is open.
	super(parent, title, modal ? Dialog.ModalityType.APPLICATION_MODAL
		: Dialog.ModalityType.MODELESS);

	initializeComponents(message);
	// Positioning happens after initializeComponents has set the size, so centering uses the final
	// dimensions.
	setLocationRelativeTo(parent);
	this.okButton.requestFocusInWindow();
    }

    private void initializeComponents(String message) {
	this.okButton = new JButton("OK");
	this.okButton.addActionListener(this);
	// Closing from the title bar disposes the dialog, just as OK does.
	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	JPanel resultPanel = new JPanel(new BorderLayout());
	JTextArea textArea = new JTextArea(message, 5, 20);
	textArea.setEditable(false);
	JScrollPane resultPane = new JScrollPane(textArea);
	resultPanel.add(resultPane, BorderLayout.CENTER);
	Border empty = BorderFactory.createEmptyBorder();
	resultPanel.setBorder(BorderFactory.createTitledBorder(empty,
		"Received response:"));

	add(resultPanel, BorderLayout.CENTER);
	JPanel buttonPanel = new JPanel();
	buttonPanel.add(this.okButton);
	add(buttonPanel, BorderLayout.SOUTH);

	this.okButton.requestFocusInWindow();

	// try to set the dialog size nicely...
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	// One third of the screen in each direction: a 1920x1080 screen gives 640x360.
	setSize(screen.width / 3, screen.height / 3);
	// Pressing Enter triggers OK.
	getRootPane().setDefaultButton(this.okButton);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();

	if (source == this.okButton) {
	    dispose();
	}
    }

    public static void showResultDialog(Window parent, String response,
	    String title) {
	showResultDialog(parent, response, title, true);
    }

    public static void showResultDialog(Window parent, String response,
	    String title, boolean modal) {
	OperationResultDialog dialog = new OperationResultDialog(parent,
		response, title, modal);

	// For a modal dialog, setVisible does not return until the dialog is disposed.
	dialog.setVisible(true);
    }

}
