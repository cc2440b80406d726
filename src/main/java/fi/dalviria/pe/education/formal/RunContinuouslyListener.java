/*
 * Starts continuous token play at the step duration typed by the user. The text is parsed, stored
 * on the training utility and passed to the token player before the player's thread starts. A
 * value that does not parse aborts with a warning and changes nothing. On success every control
 * except Stop is disabled, so models cannot be swapped while the game runs.
 */
package fi.dalviria.pe.education.formal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

class RunContinuouslyListener implements ActionListener {
	/* TextField to enter step duration */
	final JTextField tfStepDuration;
	/* Manual step button */
	final JButton buttStep;
	/* Reset button */
	final JButton buttReset;
	/* Stop button */
	final JButton buttStop;
	/* Button to run animation */
	final JButton buttRunCont;
	/**
	 * The three menu items that load or set a model; they are disabled while the token game runs.
	 */
	final JMenuItem mnuLoadFM;
	final JMenuItem mnuSetFM;
	final JMenuItem mnuLoadVM;

	final TrainingUtility trainingUtility;

	RunContinuouslyListener(TrainingUtility u, JTextField tf, JButton bs, JButton br, JButton bsp, JButton brc, JMenuItem lfm, JMenuItem sfm, JMenuItem lvm){
		this.trainingUtility = u;
		this.tfStepDuration = tf;
		this.buttStep = bs;
		this.buttReset = br;
		this.buttStop = bsp;
		this.buttRunCont = brc;
		this.mnuLoadFM = lfm;
		this.mnuSetFM = sfm;
		this.mnuLoadVM = lvm;
	}

	public void actionPerformed(ActionEvent e){
		String time = tfStepDuration.getText();
		try{
			// For example, "250" stores 250; "1.5", "abc" or an empty field throw
			// NumberFormatException, which is caught below.
			TrainingUtility.setStepInterval(trainingUtility, Integer.parseInt(time));
			trainingUtility.getTokenPlayer().setStepTimeInterval(TrainingUtility.getStepInterval(trainingUtility));
		}
		catch(Exception ex){
			JOptionPane.showMessageDialog(trainingUtility, "Incorrect value for the time interval." +
			" Please ensure to input integer.", "Warning: Incorrect value",
			JOptionPane.WARNING_MESSAGE);
			// Returning here keeps the player stopped and all controls as they were.
			return;
		}
		// The player is started only after the new interval has reached it.
		trainingUtility.getTokenPlayer().start(); // Start the token game in a thread

		// While running, only Stop stays enabled; StopListener reverses this.
		buttStep.setEnabled(false);
		buttReset.setEnabled(false);
		buttStop.setEnabled(true);
		buttRunCont.setEnabled(false);
		mnuLoadFM.setEnabled(false);
		mnuSetFM.setEnabled(false);
		mnuLoadVM.setEnabled(false);
	}
}
