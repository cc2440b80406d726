package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.analysis.modelchecking.Model;

/**
 * The NCESComputer interface allows computations to be done with in our NCES-based models.
 */
public interface NCESComputer {

	
	/**
	 * @return Returns an abstracted Model of the NCES.
	 */
	public Model getModel();
	
	/**
	 * Enables or disables transition from transition array for calculations
	 * @param transitionIndex index of the transition in the array
	 * @param disabled transition is set to disabled or enable
	 */
	public void setDisableTransition(int transitionIndex, boolean disabled, boolean hierarchyAware);
	
	/**
	 * Is transition in the array disabled for calculations or not
	 * @param transitionIndex index of the transition in the array
	 */
	public boolean getDisableTransition(int transitionIndex, boolean hierarchyAware);
}
