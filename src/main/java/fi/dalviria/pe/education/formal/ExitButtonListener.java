/*
 * Handles Exit by posting a WINDOW_CLOSING event to the training utility frame, so the frame's
 * window listener decides whether to end the JVM or dispose the windows.
 */
package fi.dalviria.pe.education.formal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

class ExitButtonListener implements ActionListener {
	final TrainingUtility trainingUtility;

	ExitButtonListener(TrainingUtility u){
		this.trainingUtility = u;
	}

	public void actionPerformed(ActionEvent e){
		// Raise window closing - event through generic exit method
		trainingUtility.dispatchEvent(new WindowEvent(trainingUtility, WindowEvent.WINDOW_CLOSING));
	}

}
