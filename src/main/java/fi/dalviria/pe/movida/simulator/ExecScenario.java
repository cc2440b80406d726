/*
 * Scenario with a time step initialised to 1000, a step and an animator; its XML form is always an
 * empty Scenario element.
 */
package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.XMLRepresentation;

import java.util.Vector;

public class ExecScenario implements XMLRepresentation{
	private long timeStep;
	private Vector steps;
	public Step step;
	public Animator animator;
	
	public ExecScenario(){
		timeStep = 1000;
	}
	
	public void save(){
		
	}
	public Step getStep(){
		return step;
	}
	
	public Animator getAnimator() {
		return animator;
	}
	
	public void setAnimator(Animator animator) {
		// The identity check ends the mutual call with Animator.setExecScenario after one round
		// trip.
		if (this.animator != animator) {
			this.animator = animator;
			if (animator != null)
				animator.setExecScenario(this);
		}
	}
	
	public String getXMLRepresentation() {
		return "<Scenario/>\n";
	}
}
