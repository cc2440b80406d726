package fi.dalviria.pe.movida.test;

import fi.dalviria.pe.movida.analysis.CompositeState;
import fi.dalviria.pe.movida.analysis.Formula;
import fi.dalviria.pe.movida.analysis.RGTransition;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.analysis.modelchecking.Model;
import fi.dalviria.pe.movida.analysis.modelchecking.StateSpaceConstructor;

import java.util.logging.Logger;

/**
 * Test program for comparing the state spaces computed by the two methods:
 * the normal step method and the dividing time window method.
 */
class StateSpaceTester {
	
	private final static Logger logger = 
		Logger.getLogger("StateSpaceTester");
	/**
	 * Step window size passed to the constructor for the window method of computation.
	 */
	private final static int WINDOW_SIZE = 5; 
	
	public static void main(String args[]) {
		long startTime = System.currentTimeMillis();
		// Select the model to be tested and the its path
		String modelName = "plant_and_controller.xml";
		String modelPath = "C:\\DEMO\\Experiments\\lifter\\xml\\";
		// Construct the model from desired XML file
		logger.info("Loading NCES (lifter)...");
		Model model = new Model();
		model.loadNces(modelName,modelPath);		
		StateSpaceConstructor constructor = new StateSpaceConstructor(model);
		constructor.setStepWindowSize(WINDOW_SIZE);
		// Compute state space using the normal step method 
		logger.info("Computing state space with the normal method...");
		long normalStartTime = System.currentTimeMillis();
		StateSpace normalSpace = constructor.computeStateSpace();
		logger.info("Computation with the normal method took ("+
				(System.currentTimeMillis()-normalStartTime)+" ms.");
		// Compute state space using the time window step method 
		logger.info("Computing state space with the window method (window size "+WINDOW_SIZE+")...");
		long windowStartTime = System.currentTimeMillis();
		Formula formula = new Formula();
		// Passing a formula selects the window method; the empty formula's role comes from
		// StateSpaceConstructor.
		StateSpace windowSpace = constructor.computeStateSpace(formula);
		logger.info("Computation with the window method took ("+
				(System.currentTimeMillis()-windowStartTime)+" ms.");
		// Compare the two state spaces		
		logger.info("Comparing the state spaces");
		boolean sameStates = false;
		boolean notEqual = false;
		// Compares states pairwise by index, which assumes the window space holds at least as many
		// states as the normal space, and that every one of its states is a CompositeState.
		for (int i=0; i<normalSpace.getNumberOfStates(); i++) {
			State normalState = normalSpace.getStates().get(i);
			CompositeState compositeState = (CompositeState)windowSpace.getStates().get(i);
			State windowState = compositeState.getState();
			if ((!compareStates(normalState, windowState))) {
				boolean differentMarkings = false;
				boolean differentClocks = false;
				if (!normalState.getMarking().equals(windowState.getMarking()))
					differentMarkings = true;
				if (!normalState.getClocks().equals(windowState.getClocks())) 
					differentClocks = true;
				logger.info("States "+normalState+" and "+compositeState+" are different. "+
						"Different markings: "+differentMarkings+", different clocks: "+differentClocks+", "+
						"normal delay: "+normalState.getDelay()+", window delay: "+windowState.getDelay());
				notEqual = true;
				// Stops at the first mismatch, so only the first differing pair is reported.
				break;
			}
		}
		// If all the state spaces contain the first state in the same order, continue
		if (!notEqual) {
			logger.info("The first "+normalSpace.getNumberOfStates()+" states are equal.");
			// Equal order but different counts means the window space has extra states, so
			// membership is checked instead of position.
			if (normalSpace.getNumberOfStates()!=windowSpace.getNumberOfStates()) {
				// Loop every state in the normal state space
				boolean stateFound = true;
				for (State normal : normalSpace.getStates()) {
					// And compare it to all states in the composite state space
					boolean normalStateFound = false;
					// This scan does not stop after a match, so every pair is compared even once a
					// match is found.
					for (State composite : windowSpace.getStates()) {
							if (compareStates(normal, composite)) {
							normalStateFound = true; 
						}							
					}
					// If any of the normal states cannot be fetch from the composite state space,
					// cancel looping over them.  
					if (!normalStateFound) {
						logger.info("A state similar to "+normal+" in the normal stace space "+
								"is not found from the window state space."+
								" Skipping search for the rest.");
						stateFound = false;
						break;
					}
				}
				// If all the states in the normal state space can be found from the 
				// composite state space, log this information.
				if (stateFound) {
					logger.info("All the states in the normal state space " +
							" can be found from the window state space.");
				}					
			}
			else {
				logger.info("The state spaces contain the same states in the same order.");
				sameStates = true;
			}
		}					
		// Go through the transitions of the normal state space and compare it to
		// the transitions in the time window state space
		boolean transitionNotFound = false;
		// Transitions are matched only by their state numbers, so this is meaningful only while
		// both spaces number their states in the same way.
		for (RGTransition transition : normalSpace.getRGTransitions()) {
			boolean found = false;			
			for (RGTransition composite : windowSpace.getRGTransitions()) {
				if (compareTransitions(transition, composite)) {
					found = true;
					break;
				}			
			}
			if (!found) {
				logger.info("Transition between states the "+transition.getFromState().getStateNo()+
						" and "+transition.getToState().getStateNo()+
						" not found in the window state space.");
				transitionNotFound = true;
			}
		}
		boolean sameTransitions = false;
		if (!transitionNotFound) {
			logger.info("All transitions of the normal state space "+
					"are included in the window state space.");
			// Once every normal transition has been found, equal list sizes are taken as equality;
			// duplicates could make this wrong.
			sameTransitions = 
				normalSpace.getRGTransitions().size()==windowSpace.getRGTransitions().size();
		}
		// Only the size of RGTransition-vectors is compared. In theory, vectors of equal 
		// sizes can contain different transitions. Checking the initial size of the vectors 
		// should be enough.
		if (sameTransitions) {
			logger.info("The two state spaces have the same state transitions.");
		}
		else if (!transitionNotFound) {
			logger.info("The normal state space has "+normalSpace.getRGTransitions().size()+
					" transitions and the window "+"has "+windowSpace.getRGTransitions().size()+".");
		}
		if (sameTransitions && sameStates) {
			logger.info("The two state spaces are conceptually equal.");
		}
		long linesExecTime = System.currentTimeMillis() - startTime;
		logger.info("Script run in "+linesExecTime+" ms.");
	}

	/**
	 * Two states are equal when they have the same delay, marking and clocks; the state number is
	 * ignored.
	 */
	private static boolean compareStates(State a, State b) {
		return ((a.getDelay()==b.getDelay()) && (a.getMarking().equals(b.getMarking())) && 
				(a.getClocks().equals(b.getClocks())));
	}
	
	private static boolean compareTransitions(RGTransition a, RGTransition b) {
		int aFrom = a.getFromState().getStateNo();
		int aTo = a.getToState().getStateNo();
		int bFrom= b.getFromState().getStateNo();
		int bTo = b.getToState().getStateNo();
		return ((aFrom==bFrom) && (aTo==bTo));
	}
}
