/*
 * Opens a 600 by 400 Help window, owned by the training utility frame, on a relative help page
 * path built with backslash separators.
 */
package fi.dalviria.pe.education.formal;

import fi.dalviria.pe.movida.Help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContentHelpListener implements ActionListener {
	final TrainingUtility trainingUtility;

	ContentHelpListener(TrainingUtility u){
		this.trainingUtility = u;
	}

	public void actionPerformed(ActionEvent e){
		// Start new Help -browser
		Help helpBox = new Help(trainingUtility,
			"file:.\\help\\trainingutility\\TUindex.html");

		helpBox.setSize(600, 400);
		helpBox.setVisible(true);
	}
}
