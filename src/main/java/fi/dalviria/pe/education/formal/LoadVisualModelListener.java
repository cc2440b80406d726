/*
 * Opens a visual model in the simulator window; all loading work is left to
 * Simulator.openSimModel.
 */
package fi.dalviria.pe.education.formal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoadVisualModelListener implements ActionListener {
	final TrainingUtility trainingUtility;

	LoadVisualModelListener(TrainingUtility u){
		this.trainingUtility = u;
	}

	public void actionPerformed(ActionEvent e){
		trainingUtility.getSimulator().openSimModel();
	}

}
