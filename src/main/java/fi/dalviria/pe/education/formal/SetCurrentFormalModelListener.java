/*
 * Puts the NCES already open in the editor to use without opening a file. It computes and prints
 * the initial marking, then gives the net to the token player and to the simulator's animation
 * rules.
 */
package fi.dalviria.pe.education.formal;

import fi.dalviria.pe.movida.nces.NCES;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetCurrentFormalModelListener implements ActionListener {
	final TrainingUtility trainingUtility;

	SetCurrentFormalModelListener(TrainingUtility u){
		this.trainingUtility = u;
	}

	public void actionPerformed(ActionEvent e){
		NCES nces = trainingUtility.getNcesEditor().getNCES();
		// The editor may hold no net yet, for example before any model was opened or created.
		if(nces == null)
			// No active model
			return;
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
