package fi.dalviria.pe.education.formal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * Stop listener. It stops the token player thread and re-enables the controls that RunContinuouslyListener
 * disabled.
 */
class StopListener implements ActionListener {
	/* Manual step button */
	final JButton buttStep;
	/* Reset button */
	final JButton buttReset;
	/* Stop button */
	final JButton buttStop;
	/* Button to run animation */
	final JButton buttRunCont;
	final JMenuItem mnuLoadFM;
	final JMenuItem mnuSetFM;
	final JMenuItem mnuLoadVM;

	final TrainingUtility trainingUtility;

	/**
	 * Same argument order as RunContinuouslyListener, without the text field.
	 */
	StopListener(TrainingUtility u, JButton bs, JButton br, JButton bsp, JButton brc, JMenuItem lfm, JMenuItem sfm, JMenuItem lvm){
		this.trainingUtility = u;
		this.buttStep = bs;
		this.buttReset = br;
		this.buttStop = bsp;
		this.buttRunCont = brc;
		this.mnuLoadFM = lfm;
		this.mnuSetFM = sfm;
		this.mnuLoadVM = lvm;
	}

	public void actionPerformed(ActionEvent e){
		// stop only clears flags, so the worker can still finish a step or a pause of up to one
		// interval after this.
		trainingUtility.getTokenPlayer().stop(); // Stop the token game - thread
		// The controls come back at once, possibly while the worker is still ending.
		buttStep.setEnabled(true);
		buttReset.setEnabled(true);
		buttStop.setEnabled(false);
		buttRunCont.setEnabled(true);
		mnuLoadFM.setEnabled(true);
		mnuSetFM.setEnabled(true);
		mnuLoadVM.setEnabled(true);
	}
}
