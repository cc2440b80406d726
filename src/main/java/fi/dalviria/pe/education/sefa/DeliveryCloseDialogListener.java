/*
 * Closes a delivery dialog: each action hides the dialog, then stops the UpdateRunnable given at
 * construction, so that dialog's update thread ends with it.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class DeliveryCloseDialogListener implements ActionListener {
	final JDialog dialog;
	final UpdateRunnable update;
	final FactoryControlSystem owner;

	DeliveryCloseDialogListener(FactoryControlSystem owner, JDialog dialog, UpdateRunnable update) {
		this.owner = owner;
		this.dialog = dialog;
		this.update = update;
	}
	
	public void actionPerformed(ActionEvent e){
		// The dialog is only hidden, not disposed, so the same object stays in place after
		// closing.
		dialog.setVisible(false);
		update.stop(); //Stop update thread
	}
}
