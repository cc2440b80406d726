/*
 * Asks the NCES editor to open a formal model, then prepares the loaded net for use. It computes
 * the initial marking, prints each place's value, and gives the net to both the token player and
 * the simulator's animation rules.
 */
package fi.dalviria.pe.education.formal;

import fi.dalviria.pe.movida.nces.NCES;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoadFormalModelListener implements ActionListener {
	final TrainingUtility trainingUtility;

	LoadFormalModelListener(TrainingUtility u){
		this.trainingUtility = u;
	}

	public void actionPerformed(ActionEvent e){
		// If no NCES is loaded after open(), nothing is done.
		trainingUtility.getNcesEditor().open();
		NCES nces = trainingUtility.getNcesEditor().getNCES();
		if (nces == null)
			return;
		// The marking must be computed here before getInitialMarking is read on the next lines.
		nces.computeInitialMarking();
		System.out.println("Initial marking");
		float[] finalM = nces.getInitialMarking().getMarking();
		for(int k = 0; k < finalM.length; k++)
			System.out.println(k + ": " + finalM[k]);

		trainingUtility.getTokenPlayer().setNces(nces);

		nces.setExhaustiveTreeMode(true);
		trainingUtility.getSimulator().getAnimator().getAnimationRules().setSourceModel(nces);
	}

}
