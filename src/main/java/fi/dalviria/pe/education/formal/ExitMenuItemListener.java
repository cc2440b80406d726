package fi.dalviria.pe.education.formal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
 * Same as ExitButtonListener: closing goes through the window listener so the stand-alone
 * rule is applied.
 */
class ExitMenuItemListener implements ActionListener {
	final TrainingUtility trainingUtility;

	ExitMenuItemListener(TrainingUtility u){
		this.trainingUtility = u;
	}

	/**
	 * This goes through the same WINDOW_CLOSING path as ExitButtonListener, so both exits behave
	 * alike.
	 */
	public void actionPerformed(ActionEvent e){
		// Raise window closing - event through generic exit method
		trainingUtility.dispatchEvent(new WindowEvent(trainingUtility, WindowEvent.WINDOW_CLOSING));
	}

}
