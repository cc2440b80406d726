package fi.dalviria.pe.movida.analysis.hybrid;

import fi.dalviria.pe.movida.analysis.Clocks;
import fi.dalviria.pe.movida.analysis.Marking;
import fi.dalviria.pe.movida.analysis.hybrid.formula.Formula;
import fi.dalviria.pe.movida.util.Bin;
import fi.dalviria.pe.movida.util.Taskable;

import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HybridAnalyzer implements Taskable {
	
	private static final Logger logger = Logger.getLogger("HybridAnalyzer");
	
	public static final float DEFAULT_STEP = 0.001f;
	
	public static final int INFINITY = -2;
	
	private static float LIMIT = 1e-10f;
	
	private static final float UNASSIGNED = -1;
	
	private static final int MAX_RECURSION_DEPTH = 1000;
	
	private int recursionDepth;
	
	private boolean compareClocks = true;
	
	private boolean considerCapacities = false;
	
	private boolean considerVHPNConflicts = true;
	
	// -------------------------------------------------------------------------------------------
	// Basic simulation parameters
	// -------------------------------------------------------------------------------------------
	
	private HybridModel model;
	
	private float[] firingSpeeds;
	
	private int numTransitions;
	
	private int numDTransitions; //number of discrete transitions
	
	private int numPlaces;
	
	private int numDPlaces; //number of discrete places
	
	private float[][] outputMatrix;
	
	private float[][] inputMatrix;
	
	private int[][] timeLBMatrix;
	
	private int[][] timeUBMatrix;
	
	private float[][] incidenceMatrix;
	
	private float[][] incidenceD;
	
	private float[][] incidenceC;
	
	private float[][] incidenceCD;
	
	private float[][] conditionMatrix;
	
	private boolean[][] eventMatrix;
	
	private float[] flowRates;
	
	private int[] capacities;
	
	private float[] maxSpeeds;
	
	private Vector<TreeSet<Integer>> prePlaces;
	
	private Vector<TreeSet<Integer>> preDPlaces;
	
	private Vector<TreeSet<Integer>> postPlaces;
	
	private Vector<TreeSet<Integer>> preTransitions;
	
	private Vector<TreeSet<Integer>> postCTransitions;
	
	private Vector<TreeSet<Integer>> postTransitions;
	
	private Vector<TreeSet<Integer>> connectedCTransitions;
	
	private Vector<TreeSet<Integer>> connectedPlaces;
	
	private Vector<TreeSet<Integer>> conditionPlaces;
	
	private Vector<TreeSet<Integer>> conditionSignalled; //map: for a Place p, stores Transitions whose firing may be affected if p is signalled
	
	private boolean[] isForced;
	
	private boolean[] markingChanged;
	
	private Vector<TreeSet<Integer>> forcedTransitions;
	
	private Vector<TreeSet<Integer>> forcingTransitions;
	
	private Marking marking;
	
	private Clocks clocks;
	
	private float[] temporalSpeeds;
	
	private int[] discreteTransitions;
	
	private int[] discreteFirings;
	
	private TreeMap<Integer, Integer> priorities;
	
	private TreeSet<Integer> fireable;
	
	private TreeSet<Integer> nonConflicting;
	
	private TreeSet<Integer> forced;
	
	private float time;
	
	private float stopTime;
	
	private SimulationResults results;
	
	private HybridEvolution evolution;
	
	private IBState currentState;
	
	private float currentStateDelay; //total time used in the exploration of the current IB state
	
	private TreeSet<IBState> unprocessedStates;
	
	private Marking markingBefore;
	
	private Clocks clocksBefore;
	
	// -------------------------------------------------------------------------------------------
	// Stuff for running in MOVIDA
	// -------------------------------------------------------------------------------------------
	
	private String taskName = "HybridAnalyzer";
	
	private int maxStatus = INDETERMINATE_STATUS;
	
	private int currentStatus = 0;
	
	private boolean taskStopped = true;
	
	private long waitTime = 0;
	
	static {
		logger.setLevel(Level.OFF);
	}
	
    /**
     * Constructor
     */
    public HybridAnalyzer() {
		prePlaces = new Vector<TreeSet<Integer>>();
		preDPlaces = new Vector<TreeSet<Integer>>();
		postPlaces = new Vector<TreeSet<Integer>>();
		preTransitions = new Vector<TreeSet<Integer>>();
		postCTransitions = new Vector<TreeSet<Integer>>();
		postTransitions = new Vector<TreeSet<Integer>>();
		connectedCTransitions = new Vector<TreeSet<Integer>>();
		connectedPlaces = new Vector<TreeSet<Integer>>();
		conditionPlaces = new Vector<TreeSet<Integer>>();
		conditionSignalled = new Vector<TreeSet<Integer>>();
		forcedTransitions = new Vector<TreeSet<Integer>>();
		forcingTransitions = new Vector<TreeSet<Integer>>();
		priorities = new TreeMap<Integer, Integer>();
		fireable = new TreeSet<Integer>();
		nonConflicting = new TreeSet<Integer>();
		forced = new TreeSet<Integer>();
		time = 0;
		stopTime = 0;
		unprocessedStates = new TreeSet<IBState>();
    }
    
    public boolean getCompareClocks() {
    	return compareClocks;
    }
    
    public void setCompareClocks(boolean aBoolean) {
    	compareClocks = aBoolean;
    	logger.info("clock comparison: "+compareClocks);
    }
    
    public boolean getConsiderCapacities() {
    	return considerCapacities;
    }
    
    public void setConsiderCapacities(boolean aBoolean) {
    	considerCapacities = aBoolean;
    }
    
    public boolean getConsiderVHPNConflicts() {
    	return considerVHPNConflicts;
    }
    
    public void setConsiderVHPNConflicts(boolean aBoolean) {
    	considerVHPNConflicts = aBoolean;
    }
    
    public TreeMap<Integer, Integer> getPriorities() {
    	return priorities;
    }
    
    /**
     * Sets new priorities for the discrete transitions, resorting the forced transitions accordingly 
     * @param prios the new priorities
     */
    public void setPriorities(TreeMap<Integer, Integer> prios) {
    	Vector<TreeSet<Integer>> newTClasses = new Vector<TreeSet<Integer>>();
    	priorities.clear();
    	int tNumber;
    	for (Map.Entry<Integer, Integer> e: prios.entrySet()) {	
    		tNumber = e.getKey();
    		priorities.put(tNumber, e.getValue());
    		// Priorities are 1-based and map a 1-based transition number to its firing position,
    		// so priority 1 fills discreteTransitions[0]. Every priority value must lie in
    		// 1..numDTransitions.
    		discreteTransitions[e.getValue()-1] = tNumber-1;
    	}
    	
    	for (TreeSet<Integer> tClass: forcedTransitions) {
    		// Forced sets are rebuilt because a TreeSet's order is fixed when the set is made. The
    		// comparator looks up priorities, so each member needs a priority entry.
    		TreeSet<Integer> newC = new TreeSet<Integer>(new TransitionIndexComparator());
    		for (Integer t: tClass) 
    			newC.add(t);
    		newTClasses.add(newC);
    	}
    	forcedTransitions = newTClasses;
    }
    
    /**
     * Sets setting to disable a conflict
     * @param number of one of the transitions in the conflict
     * @param type of the conflict (either condition or event)
     * @param boolean value for whether the conflict is disabled or not
     */
    public void setDisableTransition(int number, UnconnectedType type, boolean b) {
    	int tIndex = number-1;
    	int c;
    	if (type == UnconnectedType.EVENT) {
    		// numTransitions is one past the last real transition. Adding it as a forcing
    		// transition makes eventEnabledContinuous report the transition as disabled and marks
    		// it forced.
    		c = numTransitions;
    		if (b) 
    			forcingTransitions.get(tIndex).add(c);
    		else 
    			forcingTransitions.get(tIndex).remove(c);
    		isForced[tIndex] = !forcingTransitions.get(tIndex).isEmpty();
    	} else if (type == UnconnectedType.CONDITION) {
    		// numPlaces is one past the last real place and works as a placeholder condition that
    		// disables the conflict. The places loop skips indexes at or past numPlaces, so this
    		// entry never enters conditionSignalled.
    		c = numPlaces;
    		if (b) 
    			conditionPlaces.get(tIndex).add(c);
    		else 
    			conditionPlaces.get(tIndex).remove(c);
    	}
    }
    
    /**
     * Gets setting to disable a conflict
     * @param number of one of the transitions in the conflict
     * @param type of the conflict (either condition or event)
     */
    public boolean getDisableTransition(int number, UnconnectedType type) {
    	int tIndex = number-1;
    	int c;
    	if (type == UnconnectedType.EVENT) {
    		c = numTransitions;
    		return forcingTransitions.get(tIndex).contains(c);
    	} else { //(type == UnconnectedType.CONDITION) 
    		c = numPlaces;
    		return conditionPlaces.get(tIndex).contains(c);
    	}
    }
    
    /**
     * Sets the model
     * @param model the model to be simulated
     */
    public void setModel(HybridModel model) {
    	
    	this.model = model;
    	outputMatrix = model.getOutputMatrix();
    	inputMatrix = model.getInputMatrix();
    	timeLBMatrix = model.getTimeLBMatrix();
    	timeUBMatrix = model.getTimeUBMatrix();
    	incidenceMatrix = model.getIncidenceMatrix();
    	incidenceC = model.getIncidenceC();
    	incidenceD = model.getIncidenceD();
    	incidenceCD = model.getIncidenceCD();
    	conditionMatrix = model.getConditionsPreMatrix();
    	eventMatrix = model.getEventsPreMatrix();
    	// Both incidence dimensions carry an extra last row or column used for these placeholders,
    	// so the real counts are one less.
    	numPlaces = model.getIncidenceMatrix().length - 1; //0-row not counted
    	numTransitions = model.getIncidenceMatrix()[0].length - 1; //0-row not counted
    	numDPlaces = model.getDiscretePlaces();
    	numDTransitions = model.getDiscreteTransitions();
    	flowRates = model.getFlowRates();
    	marking = new Marking(model.getMarking());
    	clocks = new Clocks(new float[numPlaces]);
    	capacities = model.getCapacities();
    	firingSpeeds = new float[flowRates.length];
    	maxSpeeds = new float[flowRates.length];
    	temporalSpeeds = new float[firingSpeeds.length];
    	isForced = new boolean[numTransitions];
    	markingChanged = new boolean[numPlaces];
    	discreteTransitions = new int[model.getDiscreteTransitions()];
    	discreteFirings = new int[model.getDiscreteTransitions()];
    	priorities.clear();
    	for (int i=0; i < model.getDiscreteTransitions(); i++) {
    		discreteTransitions[i] = i;
    		priorities.put(i+1, i+1);
    	}
    	
    	prePlaces.clear();
    	postPlaces.clear();
    	preDPlaces.clear();
    	connectedPlaces.clear();
    	conditionPlaces.clear();
    	conditionSignalled.clear();
    	forcedTransitions.clear();
    	forcingTransitions.clear();
    	
    	preTransitions.clear();
    	postCTransitions.clear();
    	postTransitions.clear();
    	connectedCTransitions.clear();
    	
    	for (int i=0; i < numTransitions; i++) {
    		forcedTransitions.add(new TreeSet<Integer>());
    		forcingTransitions.add(new TreeSet<Integer>());
    		prePlaces.add(new TreeSet<Integer>());
    		preDPlaces.add(new TreeSet<Integer>());
    		connectedPlaces.add(new TreeSet<Integer>());
    		conditionPlaces.add(new TreeSet<Integer>());
    		postPlaces.add(new TreeSet<Integer>());
    	}
    	
    	//fill the sets
    	for (int i=0; i < outputMatrix[0].length - 1; i++) { //for every transition
    		
    		for (int j=0; j < (outputMatrix.length - 1); j++) { //for every place
    			
    			// These per-place sets are appended once per (transition, place) pair, so the
    			// vectors grow to far more than numPlaces entries. Only the first numPlaces
    			// entries are indexed.
    			preTransitions.add(new TreeSet<Integer>());
    			postCTransitions.add(new TreeSet<Integer>());
    			postTransitions.add(new TreeSet<Integer>());
    			connectedCTransitions.add(new TreeSet<Integer>());
    			conditionSignalled.add(new TreeSet<Integer>());
    			
    			if (outputMatrix[j][i] != 0) {
    				
    				prePlaces.get(i).add(j);
    				connectedPlaces.get(i).add(j);
    				postTransitions.get(j).add(i);
    				
    				if (j < numDPlaces)
    					preDPlaces.get(i).add(j);
    				
    				if (i >= numDTransitions) {
    					postCTransitions.get(j).add(i);
    					connectedCTransitions.get(j).add(i);
    				}
    			}
    			
    			if (inputMatrix[j][i] != 0) {
    				
    				postPlaces.get(i).add(j);
    				connectedPlaces.get(i).add(j);
    				preTransitions.get(j).add(i);
    				
    				if (i >= numDTransitions)
    					connectedCTransitions.get(j).add(i);
    			}
    		}
    		
    		//compute for conditions
    		for (int j=0; j < conditionMatrix.length; j++) {
    			if (conditionMatrix[j][i] != 0) {
    				if (j < numPlaces) 
    					conditionSignalled.get(j).add(i);
    				conditionPlaces.get(i).add(j);
    			}
    		}
    		
    		//compute for events
    		for (int j=0; j < eventMatrix.length; j++) {
    			if (eventMatrix[j][i]) {	
    				if (j < numTransitions) 
					forcedTransitions.get(j).add(i);
				forcingTransitions.get(i).add(j);
				isForced[i] = true;
    			}
    		}
    	}
    }
    
  /**
   * Compute the evolution of the current model until the given stop time
   */
    public void computeEvolution(float time, SimulationResults results) {
    		
    	this.results = results;
    	marking = new Marking(model.getMarking());
    	for (int i=0; i < clocks.getClocks().length; i++) {
    		clocks.getClocks()[i] = 0;
    	}
    	this.time = 0;
    	stopTime = time;
    	taskStopped = false;
    	maxStatus = (int) stopTime;
    	currentStatus = (int) this.time;
    	    	
    	while (this.time < stopTime && !isStopped()) {
    		takeStep(stopTime, results);
    	}
    }
    
    public void takeStep(float st, SimulationResults res) {
    	
    	stopTime = st;
    	results = res;
    	if (time >= stopTime)
    		return;
		float duration;
		storeMarkingValues();
    	if (fireDTransitions()) {
			storeMarkingValues();
			storeDiscreteFirings();
    	}
    	//clocks should be OK by now
    	computeFiringSpeeds();
    	storeSpeedValues();
    	float t = calculateIBStateDuration();
    	IBState ibs = storeIBState();
    	// A duration of 0 means no event was found, so the phase runs until the stop time.
    	if (t == 0)
    		duration = stopTime - time;
    	else 
    		duration = Math.min(t, (stopTime - time));
    	ibs.setDuration(duration);
    	performIBPhase(duration);
    	storeMarkingValues();
    	storeSpeedValues();
    	currentStatus = (int) this.time;
    }
    
    /**
     * Computes the intermediate marking reached after parameter "dur" time
     * from the moment when IBState ibs was entered
     * @param ibs an IBState
     * @param dur time elapsed after entering the state
     * @return an intermediate marking
     */
    public Marking getIntermediateMarking(IBState ibs, float dur)
    {
    	int pos;
    	Marking m = new Marking(ibs.getInitialMarking());
    	float tRate;
    	for (int tPos = numDTransitions; tPos < numTransitions; tPos++) { //for all C-transitions
    		tRate = ibs.getFiringSpeeds()[tPos];
    		for (Integer place: connectedPlaces.get(tPos)) { //update the marking
    			pos = (int) place;
    			// The marking is 1-based while the matrices are 0-based, hence the pos + 1.
    			m.setPlaceTokens(m.getPlaceTokens(pos + 1) + tRate*incidenceMatrix[pos][tPos]*dur, pos + 1);
    		}
    	}
    	return m;
    }
    
    /**
     * Similar to computeEvolution(), but allows for running the analysis with time-dependent infinite servers,
     * using a fixed step duration
     * @param time stop time
     * @param duration step duration
     */
    public void computeInfiniteServers(float time, float duration, SimulationResults results) {
    	
    	this.results = results;
    	marking = new Marking(model.getMarking());
    	for (int i=0; i < clocks.getClocks().length; i++) {
    		clocks.getClocks()[i] = 0;
    	}
    	this.time = 0;
    	stopTime = time;
    	taskStopped = false;
    	maxStatus = (int) stopTime;
    	currentStatus = (int) this.time;
    	float stp = duration;
    	logger.info("step duration "+stp+" stop time "+stopTime+" start time "+this.time);
    	
		while (this.time < stopTime && !isStopped()) {
		   	
			storeMarkingValues();
	    	if (fireDTransitions()) {
				storeMarkingValues();
				storeDiscreteFirings();
	    	}
    		//clocks should be OK by now
	    	computeFiringSpeedsInfinite();
	    	// The last step is cut short so time ends exactly at the stop time.
	    	stp = Math.min(stp, stopTime-this.time);
	    	storeSpeedValues();
	    	storeIBState();
	    	performIBPhase(stp);
	    	storeMarkingValues();
	    	storeSpeedValues();
	    	
	    	currentStatus = (int) this.time;
    	}
    	logger.info("finished simulation");
    }
    
    private void computeMaximalSpeedsInfinite() {
    	
    	boolean firstToken;
    	float minTokens, ratio, clock, speed;
    	int upperBound, lowerBound;
    	transitions:
    	for (int i=numDTransitions; i < numTransitions; i++) {
    		firstToken = true;
    		minTokens = 0;
    		firingSpeeds[i] = UNASSIGNED;
    		if (isConditionEnabled(i)) {
    			
    			//stop if some output place is full
    			if (considerCapacities) {
    				for (int place: postPlaces.get(i)) {
    					if (marking.getPlaceTokens(place + 1) >= capacities[place] && incidenceMatrix[place][i] > 0) {
    						maxSpeeds[i] = 0;
    						firingSpeeds[i] = 0;
    						continue transitions;
    					}
    				}
    			}
      		
    			for (int place: prePlaces.get(i)) {
      		
    				// In this infinite-server mode the speed grows with the smallest token count
    				// relative to its arc weight over all pre-places.
    				ratio = marking.getPlaceTokens(place + 1)/outputMatrix[place][i];
    				clock = clocks.getPlaceClock(place + 1);
    				upperBound = timeUBMatrix[place][i];
    				lowerBound = timeLBMatrix[place][i];
      		
    				//if TPN, stop: continuous speed is zero
    				if (place < numDPlaces && (clock < lowerBound || (clock > upperBound && upperBound != INFINITY))) {
    					maxSpeeds[i] = 0;
    					firingSpeeds[i] = 0;
    					continue transitions;
    				}
      		
    				if (firstToken || minTokens > ratio)
    					minTokens = ratio;
    				firstToken = false;
    			}
    			
    			speed = flowRates[i]*minTokens;
    			maxSpeeds[i] = speed;
    			firingSpeeds[i] = speed;
    		}
    		else {
    			maxSpeeds[i] = 0;
    			firingSpeeds[i] = 0;
    		}
    	}
    }

    private void shareEvenlyTokensInfinite(int place) {
    	
    	float tokens = marking.getPlaceTokens(place + 1);
    	TreeSet<Integer> enabledTs = new TreeSet<Integer>(postCTransitions.get(place));
    	TreeMap<Integer, Float> sharedTokens = new TreeMap<Integer, Float>();
    	float requiredTokens = 0;
    	float nextTokens = 0;
    	float maxS;
    	
    	for (int t: postCTransitions.get(place)) {
    		maxS = maxSpeeds[t];
    		if (maxS > 0 && eventEnabledContinuous(t)) {
    			enabledTs.add(t);
    			// requiredTokens adds up the tokens the enabled transitions need to run at their
    			// maximum speeds. If the place holds at least that much, each transition keeps its
    			// maximum.
    			requiredTokens += outputMatrix[place][t]*maxS/flowRates[t];
    		}
    		else
    			firingSpeeds[t] = 0;
    	}
    	if (tokens >= requiredTokens) {
    		for (int t: enabledTs) {
    			if (firingSpeeds[t] == UNASSIGNED)
    				firingSpeeds[t] = maxSpeeds[t];
    		}
    		return;
    	}
    	else if (enabledTs.isEmpty())
    			return;
    	
    	//now: tokens < requiredTokens and enabledTs is not empty
    	float p, aux, delta, limit;
    	Float f;
    	nextTokens = tokens;
    	TreeSet<Integer> nextT = new TreeSet<Integer>();
    	while (!enabledTs.isEmpty()) {
    		
    		// Tokens are divided evenly among the remaining transitions. A transition that hits
    		// its limit is capped, and what is left is shared again among the others.
    		delta = nextTokens/enabledTs.size();
    		aux = nextTokens;
    		for (int t: enabledTs) {
    			f = sharedTokens.get(t);
    			p = 0;
    			if (f != null)
    				p = f;
    			aux = Math.min(aux, outputMatrix[place][t]*firingSpeeds[t]/flowRates[t]-p);
    		}
    		
    		if (aux >= delta) { //remaining tokens may be evenly shared
    			for (int t: enabledTs) {
    				p = 0;
    				f = sharedTokens.get(t);
        			if (f != null)
        				p = f;
        			sharedTokens.put(t, p+delta);
    			}
    			enabledTs.clear();
    		}
    		else { //for at least one transition, shared tokens would be greater than limit
    			nextT.clear();
    			for (int t: enabledTs) {
    				limit = outputMatrix[place][t]*firingSpeeds[t]/flowRates[t];
    				p = 0;
    				f = sharedTokens.get(t);
        			if (f != null)
        				p = f;
    				sharedTokens.put(t, p+aux);
    				if (limit > p+aux)
    					nextT.add(t);
    			}
    			// Every transition in this round received aux, so that many tokens leave the pool.
    			nextTokens -= enabledTs.size()*aux;
    			enabledTs.retainAll(nextT);
    		}
    	}
    	float speed;    	
    	for (int t: postCTransitions.get(place)) {
    		f = sharedTokens.get(t);
			p = 0;
			if (f != null)
				p = f;
    		speed = flowRates[t]*p/outputMatrix[place][t];
    		// Over several places the lowest speed wins, and the UNASSIGNED check means the first
    		// assignment always applies.
    		if (speed < firingSpeeds[t] || firingSpeeds[t] == UNASSIGNED)
    				firingSpeeds[t] = speed;
    	}
    }
    
    private void computeFiringSpeedsInfinite() {
    	
    	//compute individual max speeds
    	computeMaximalSpeedsInfinite();
    	
    	if (!considerVHPNConflicts)
    		return;
    	
    	float[] previousSpeeds = temporalSpeeds;
    	boolean doAgain;
    	
    	do {
    		// temporalSpeeds is reused as scratch space to detect when another pass changes
    		// nothing.
    		System.arraycopy(firingSpeeds, 0, previousSpeeds, 0, previousSpeeds.length);
    		doAgain = false;
    		
    		for (int i=0; i < numPlaces; i++) {
    			shareEvenlyTokensInfinite(i);
    		}
    		for (int i=0; i < firingSpeeds.length; i++) {
    			if (firingSpeeds[i] != previousSpeeds[i]) {
    				doAgain = true;
    				break;
    			}
      	}
    	} while (doAgain);
    }
    
    /**
     * Reset some variables
     */
    public void reset() {
    	taskStopped = false;
    	time = 0;
    	marking = new Marking(model.getMarking());
    	for (int i=0; i < firingSpeeds.length; i++) {
    		firingSpeeds[i] = 0;
    		maxSpeeds[i] = 0;
    	}
    	clocks = new Clocks(new float[numPlaces]); //initially, all clocks are set to 0
    }
    
    /**
     * Stores values in results
     */
    private void storeMarkingValues() {
    	
    	for (EvolutionChart c: results.getMarkingEvolution()) {
    		
    		float v = marking.getPlaceTokens(c.getElementID() + 1);
    		c.addValue(time, v);
    	}
    }
    
    /**
     * Stores values in results
     */
    private void storeSpeedValues() {
    	
    	for (EvolutionChart c: results.getSpeedEvolution()) {
    		
    		float v = firingSpeeds[c.getElementID()];
    		c.addValue(time, v);
    	}
    }
    
    /**
     * Stores values in results
     */
    private void storeDiscreteFirings() {
    	
    	for (EvolutionChart c: results.getDiscreteFirings()) {
    		
    		int v = discreteFirings[c.getElementID()];
    		c.addValue(time, v);
    	}
    }
    
    /**
     * Store the initial IBState parameters in results
     */
    private IBState storeIBState() {
    	
    	IBState s = new IBState();
    	float[] rates = new float[firingSpeeds.length];
    	System.arraycopy(firingSpeeds, 0, rates, 0, firingSpeeds.length);
    	s.setInitialMarking(new Marking(marking));
    	s.setFiringSpeeds(rates);
    	s.setStartTime(time);
    	if (!results.getIBStates().isEmpty()) {
    		IBState bef = results.getIBStates().get(results.getIBStates().size()-1);
        	bef.setDuration(time-bef.getStartTime());
    	}
    	results.getIBStates().add(s);
    	
    	return s;
    }

    /**
     * Fire all the enabled unforced D-transitions (and the transitions they force),
     * repeating until no more transitions can fire.
     * Returns whether some transition was fired
     */
    private boolean fireDTransitions() {
    	
    	boolean fired = false;
    	
    	for (int i=0; i < numDTransitions; i++) {
    		discreteFirings[i] = 0;
    	}
    	
    	boolean b;
    	do {
    		fireable.clear();
    		b = false;
    		for (int ti: discreteTransitions) {
    		
    			// Forced transitions never start on their own; they fire only through a forcing
    			// transition in addNewDTransitionToFire.
    			if (!isForced[ti] && isEnabledWithOthers(ti))
    				addNewDTransitionToFire(ti);
    		}
    	
    		for (int i: fireable) {
    			fireDTransition(i);
    			discreteFirings[i]++;
    			fired = true;
    			b = true;
    		}
    	} while (b && !isStopped());
    	
    	return fired;
    }
    
    /**
     * Add a new D-transition to the set of transitions to be fired
     * @param ti a transition to fire
     */
    private void addNewDTransitionToFire(int ti) {
    	
		fireable.add(ti);
		// Each forced transition that is enabled along with the batch joins it, recursively. The
		// recursion ends only if the forcing relation has no cycle.
		for (int fi: forcedTransitions.get(ti)) {
			if (isEnabledWithOthers(fi))
				addNewDTransitionToFire(fi);
		}
	}
    
    /**
     * Checks if transition ti is enabled together with the transitions already chosen to fire
     * @param ti D-transition to check
     */
    private boolean isEnabledWithOthers(int ti) {
    	return isEnabledWithOthers(ti, fireable, marking, clocks);
    }
    
    /**
     * Fires D-transition ti once, updating the marking and resetting the clocks of its connected places
     * @param ti index of a D-transition
     */
    private void fireDTransition(int ti) {
    	
    	int pos;
    	float tk;
    	
    	for (Integer i: connectedPlaces.get(ti)) { //update the marking
			
			pos = i;
			tk = marking.getPlaceTokens(pos + 1);
			tk += incidenceMatrix[pos][ti];
			marking.setPlaceTokens(tk, pos + 1);
			clocks.setPlaceClock(pos + 1, 0);
		}
    }
    
    private boolean isEnabledTransition(int tIndex) {
    	return isEnabledTransition(tIndex, marking, clocks);
    }
    
    private boolean isEnabledTransition(int tIndex, Marking m, Clocks c) {
    	
    	//if any of the input conditions to tranisition tIndex is unfilled, stop
    	if (!isConditionEnabled(tIndex, m))
    		return false;
    	
    	//D-transitions
    	if (tIndex < numDTransitions) {
    		for (int t: prePlaces.get(tIndex)) { //for every input place p
    			
    			float pClock = c.getPlaceClock(t + 1);
    			int upperBound = timeUBMatrix[t][tIndex], lowerBound = timeLBMatrix[t][tIndex];
    			float tokens = m.getPlaceTokens(t + 1), required = outputMatrix[t][tIndex];
    			
    			if (((upperBound != INFINITY && pClock > upperBound) || pClock < lowerBound) ||
    					required > tokens) {
    				return false;
    			}
    		}
    	
    		//verify if capacity constraints are respected
    		if (considerCapacities) {
    			for (Integer place: postPlaces.get(tIndex)) {
    				if (capacities[place] < (m.getPlaceTokens(place+1) + incidenceMatrix[place][tIndex]))
    					return false;
    			}
    		}
    		
    	} else { //C-transitions
    		
    		//check if transition should be regarded as enabled by token-flow constraints
    		if (checkDEnabling(tIndex, m) == 0 || !eventEnabledContinuous(tIndex))
    			return false;
    		
    		float volume, pClock, tokens;
    		int upperBound, lowerBound;
    		for (int place: prePlaces.get(tIndex)) {
    			
    			volume = 0;
        		pClock = c.getPlaceClock(place + 1);
        		upperBound = timeUBMatrix[place][tIndex];
        		lowerBound = timeLBMatrix[place][tIndex];
        		tokens = m.getPlaceTokens(place + 1);
        		
        		//if any D-place is outside its time interval, stop
        		if (place < numDPlaces && (pClock < lowerBound || (pClock >= upperBound && upperBound != INFINITY)))
        			return false;
        		
        		for (Integer t: preTransitions.get(place)) {
        			volume += firingSpeeds[t]*inputMatrix[place][t];
        		}
        		
        		// An empty pre-place still allows firing while some transition keeps feeding it.
        		if (volume <= 0 && tokens == 0)
        			return false;
    		}
    	}
    	return true;
    }
    
    private boolean eventEnabledContinuous(int t) {
    	
    	for (Integer ne: forcingTransitions.get(t)) {
    		
    		//event does not exist, or is disabled
    		if (ne == numTransitions || firingSpeeds[ne] <= 0) {
    			return false;
    		} 
    	}
    	return true;
    }
    
    /**
     * Check if the transition tIndex is enabled
     * @param tIndex index of a transition
     */
    private boolean isEnabledInfinite(int tIndex) {
    	
    	int fc, upperBound;
    	float tk, fs, clock;
    	
    	if (tIndex < numDTransitions) 
    		return isEnabledTransition(tIndex);

    	//C-Transitions
    	for (Integer i: connectedPlaces.get(tIndex)) {
    		
    		tk = marking.getPlaceTokens(i + 1);
    		fc = capacities[i];
    		fs = incidenceMatrix[i][tIndex];
    		clock = clocks.getPlaceClock(i + 1);
    		upperBound = timeUBMatrix[i][tIndex];
    		
    		if (((tk >= fc && fs > 0) && considerCapacities) || (tk <= 0 && outputMatrix[i][tIndex] > 0) || 
    				clock < timeLBMatrix[i][tIndex] || clock > upperBound && upperBound != INFINITY)
    			return false;
    	}
    	
    	for (Integer i: conditionPlaces.get(tIndex)) {
    		
    		//stop if any condition is not fulfilled
    		if (marking.getPlaceTokens(i+1) < conditionMatrix[i][tIndex])
    			return false;
    	}
    	return true;
    }
    
    /**
     * Tells whether all the input conditions to transition tIndex are fulfilled
     * @param tIndex index of a transition
     */
    private boolean isConditionEnabled(int tIndex) {
    	return isConditionEnabled(tIndex, marking);
    }
    
    private boolean isConditionEnabled(int tIndex, Marking m) {
    	for (Integer i: conditionPlaces.get(tIndex)) {
    		
    		//stop if any condition is not fulfilled
    		if (m.getPlaceTokens(i+1) < conditionMatrix[i][tIndex])
    			return false;
    	}
    	return true;
    }
    
    /**
     * Performs the continuous phase, i.e. really execute the changes in the marking
     * and the clocks
     * @param duration of the current InfinitesimalState
     */
    private void performIBPhase(float duration) {
    	
    	//check for all places if their clocks should be incremented
    	for (int p=0; p < numPlaces; p++) {
    		
    		//if should increase clock, then increase it
    		if (shouldIncrementClock(p, marking, clocks))
    			clocks.getClocks()[p] += duration;
    	}
    	
    	if (currentState != null)
    		currentStateDelay += duration;
    	
    	//update marking
    	float sp;
    	for (int i=numDTransitions; i < numTransitions; i++) { //for all continuous transitions
    		sp = firingSpeeds[i];
    		
    		if (sp == 0)
    			continue;

    		// A negative speed would mean a share went past its limit; stopping here keeps the
    		// marking from moving backwards.
    		if (sp < 0)
    			throw new IllegalArgumentException("Error: Transition at "+i+" has a negative firing speed: "+sp);
    		
    		//update tokens and clocks associated to each Place connected to transition i
    		for (int p: connectedPlaces.get(i)) {
    			
    			//update place clock
    			clocks.setPlaceClock(p+1, 0);
    			
    			// Discrete places are updated only by discrete firings; continuous flow only
    			// resets their clocks.
    			if (p >= numDPlaces) {
    				marking.setPlaceTokens(marking.getPlaceTokens(p+1)+(duration*sp)*incidenceMatrix[p][i], p+1);
    			}
    		}
    	}
    	time += duration;
  }
    
    
    /**
     * tells if the clock value associated to place index p in the given marking and clocks should be
     * increased
     * @param p index of the place
     * @param m marking
     * @param c clocks
     * @return true if the clock of place index p should be increased
     */
    private boolean shouldIncrementClock(int p, Marking m, Clocks c) {
    	
    	boolean marked = (m.getPlaceTokens(p + 1) > 0);
		float clock = c.getPlaceClock(p + 1);
		int lowerBound, upperBound;
		
		if (marked) {
			
			//for all transitions connected to place p
			for (int t: postTransitions.get(p)) {
    			
				lowerBound = timeLBMatrix[p][t];
    			upperBound = timeUBMatrix[p][t];
    			
    			//if the clock still hasn't reached its lower or upper limits
    			if (clock < lowerBound || (upperBound != INFINITY && clock < upperBound)) {
    				return true;
    			}
    		}
		}
    	
    	return false;
    }
    
    /**
     * Compute the firing speeds for the continuous transitions in the current state
     */
    private void computeFiringSpeeds() {
    	computeFiringSpeeds(marking, clocks);
    }
    
    /**
     * Compute the firing speeds for the continuous transitions in an arbitrary state
     */
    private void computeFiringSpeeds(Marking m, Clocks c) {
    	
    	for (int i=numDTransitions; i < numTransitions; i++) { //for all c-transitions
    		// k is the number of times the discrete input places allow firing, so a C-transition's
    		// maximum speed is a multiple of its flow rate, and 0 when a D-place lacks tokens.
    		int k = checkDEnabling(i, m);
    		maxSpeeds[i] = flowRates[i]*k;
    		firingSpeeds[i] = maxSpeeds[i];
    	
    		//if any of the input conditions is not enabled, firingSpeed remains zero. 
    		//On the other hand, if the speed was already zero (due to D-transitions)
    		//we shall leave it unchanged.
    		if (isConditionEnabled(i, m)) {
    			if (considerCapacities) {
            for (int place: postPlaces.get(i)) {
              if (incidenceMatrix[place][i] > 0 && m.getPlaceTokens(place + 1) >= capacities[place]) {
                firingSpeeds[i] = 0;
                break;
              }
            }
    			}
    			for (int place: prePlaces.get(i)) {
    				if (place >= numDPlaces && outputMatrix[place][i] > 0 && m.getPlaceTokens(place + 1) <= 0) {
    					firingSpeeds[i] = 0;
    					break;
    				}
    			}
    		} else { //canNotBeEnabled; speed of continuous transitions connected to c is zero
    			firingSpeeds[i] = 0;
    			maxSpeeds[i] = 0;
    		}
    	}
    	
		int p, t;
		float flow, tk, f;
		float[] previousSpeeds = new float[firingSpeeds.length];
		boolean doAgain;
	
		// Sharing a place's flow can lower speeds that feed other places, so the pass repeats
		// until no speed changes between two rounds.
		do {
			doAgain = false;
			//now perform a token-flow calculation for all continuous places. Decrease firing speed of a transition 
			//down to enabled workload
			System.arraycopy(firingSpeeds, 0, previousSpeeds, 0, firingSpeeds.length);
			for (p = numDPlaces; p < numPlaces; p++) {
			
				//result flow
				flow = 0;
				f = 0;
				tk = m.getPlaceTokens(p + 1);
			
				if (tk > 0) {
					//adapt place p speed to enabled workload of all its output transitions
					for (Integer i: postTransitions.get(p)) {
						t = i;
					
						// A transition whose forcing event is the disabled placeholder
						// (numTransitions) or has no positive speed is stopped before this place's
						// flow is shared.
						for (Integer j: forcingTransitions.get(t)) {
							if (j == numTransitions || firingSpeeds[j] <= 0)
								firingSpeeds[t] = 0;
						}
					}
					
				//if is full, only takes in stuff that goes out
					if (!considerCapacities || tk < capacities[p])
						continue; //continue with the flow for this place
					
					//if place is full, accumulate output flow
					for (Integer i: postCTransitions.get(p)) {
						t = i;
						flow += outputMatrix[p][t];
					}
				} else {
					//if is empty, only lets out flow
					for (Integer i: preTransitions.get(p)) {
						t = i;
						if (t < numDTransitions)
							continue;

						//input flow
						f += (inputMatrix[p][t] * firingSpeeds[t]);
					}
					flow = f;
				}
				if (flow != 0) {
					shareEvenlyFlow(p, flow, postCTransitions.get(p));
				}
			}
			for (int i=0; i < firingSpeeds.length; i++) {
				if (firingSpeeds[i] != previousSpeeds[i])
					doAgain = true;
			}
		} while (doAgain);
    	
    	//restart the clocks of all places connected to transitions with nonzero speed
		for (int i=0; i < firingSpeeds.length; i++) {
			if (firingSpeeds[i] != 0) {
				for (Integer j: connectedPlaces.get(i)) {		
					c.setPlaceClock(j+1, 0);
				}
			}
		}
    }
    
    /**
     * Divides a continuous flow among different output continuous transitions given their weights and capacities
     * @param placeNr index of a place
     * @param flow amount of continuous flow to distribute
     * @param tSet set of indexes of continuous transitions
     * @return false if no flow was shared
     */
    private boolean shareEvenlyFlow(int placeNr, float flow, Set<Integer> tSet) {
    	
    	float outWeight, outputRate, limit, delta, step, nextLimit, unused, totalSpare, spareOut;
    	float tk, weight, aux;
    	TreeSet<Integer> set;
    	boolean changed = false;
    	int t, t1, p, otherP1, otherP2;
    	float totalFlow = flow;
		  
    	//transitions whose share turns out to be too large are removed and the flow is redistributed
		TreeSet<Integer> limitedSet = new TreeSet<Integer>(tSet);
		// Returns false without touching firingSpeeds when there is no flow or no transition, or
		// when a flow below LIMIT would have to be split among several transitions.
		if (flow == 0 || (flow < LIMIT && tSet.size() > 1) || tSet.isEmpty())
    		return false;
		
		set = new TreeSet<Integer>(tSet);
		TreeSet<Integer> newSet = new TreeSet<Integer>();
		limit = UNASSIGNED;
		float[] newRates = new float[firingSpeeds.length];
		for (Integer i: tSet) {
			t = i;
			outWeight = outputMatrix[placeNr][t];
			outputRate = maxSpeeds[t]*outWeight;
		
			//leave out all transitions that would not be enabled
			if (!isEnabledTransition(t)) {
				set.remove(t);
				continue;
			}
			//limit the rate if some output place is full
			if (considerCapacities) {
				for (Integer i1: postPlaces.get(t)) {
					p = i1;
					tk = marking.getPlaceTokens(p + 1);
					if (tk < capacities[p] || incidenceMatrix[p][t] <= 0)
						continue;

					weight = 0;
					for (Integer i2: postCTransitions.get(p)) {
						t1 = i2;
						weight += incidenceMatrix[p][t1]*firingSpeeds[t1];
					}

					if (weight >= 0) {
						set.remove(t);
						break;
					}
					outputRate = Math.min(outputRate, -weight);
				}
			}
			
			if (limit == UNASSIGNED || limit > outputRate)
				limit = outputRate;
		}
		
		// Each round hands every transition in the set the same step, capped by the smallest spare
		// rate, so no transition's share can exceed its maxSpeed. Example: flow 6 over 3
		// transitions with limit 1 gives each 1, leaves 3 and starts another round.
		while (!set.isEmpty() && flow > 0 && limit > 0) { //limit == 0 if any output flow is 0
			
			delta = flow/set.size();
			nextLimit = UNASSIGNED;
			newSet.clear();
			step = Math.min(delta, limit);
			for (Integer i: set) {
				t = i;
				outWeight = outputMatrix[placeNr][t];
				
				// newRates holds speeds, not tokens; dividing by the arc weight turns a share of
				// tokens into a firing speed. Example: a step of 2 over an arc of weight 4 adds
				// 0.5.
				newRates[t] += step/outWeight;
				flow -= step;
				unused = (maxSpeeds[t] - newRates[t])*outWeight;

				if (unused > 0) {
					newSet.add(t);
					if (nextLimit == UNASSIGNED || nextLimit > unused) 
						nextLimit = unused;
				}
			}
			
			limit = nextLimit;
			set.clear();
			set.addAll(newSet);
		}
		
		for (Integer i: tSet) {
			t = i;
			outWeight = outputMatrix[placeNr][t];
			totalSpare = 0;
			spareOut = newRates[t];
			otherP1 = otherP2 = -1;
			
			//spare flow of the continuous pre-places other than placeNr
			for (Integer i1: prePlaces.get(t)) {
				p = i1;
				weight = 0;
				aux = 0;
				if (p < numDPlaces || p == placeNr)
					continue;
				
				//calculate input flow
				for (Integer i2: preTransitions.get(p)) {
					t1 = i2;
					if (t1 == t)
						continue;
					weight += inputMatrix[p][t1]*firingSpeeds[t1];
				}
				//calculate output flow
				for (Integer i3: postCTransitions.get(p)) {
					t1 = i3;
					if (t1 == t) 
						continue;
					aux += outputMatrix[p][t1]*firingSpeeds[t1];
				}
				if (totalSpare == 0 || totalSpare > weight-aux) {
					totalSpare = weight-aux;
					otherP1 = p;
				}
			}
			
			//spare flow of the full continuous post-places
			for (Integer i1: postPlaces.get(t)) {
				p = i1;
				tk = marking.getPlaceTokens(p + 1);
				weight = 0;
				aux = 0;
				if (p < numDPlaces || tk < capacities[p])
					continue;
				
				for (Integer i2: postCTransitions.get(p)) {
					t1 = i2;
					aux += outputMatrix[p][t1]*firingSpeeds[t1];
				}
				for (Integer i3: preTransitions.get(p)) {
					t1 = i3;
					if (t1 != t && t1 >= numDTransitions)
						weight += inputMatrix[p][t1]*firingSpeeds[t1];
				}
				if (spareOut > aux-weight) {
					spareOut = aux-weight;
					otherP2 = p;
				}
			}
			
			//if the underflow or overflow limit is lower than the assigned rate, revoke the transition
			if ((totalSpare != 0 && totalSpare < newRates[t]*outputMatrix[otherP1][t])
					|| (otherP2 != -1 && spareOut < newRates[t]*inputMatrix[otherP2][t])) {
				limitedSet.remove(t);
				totalFlow -= firingSpeeds[t]*outWeight;
				changed = true;
			}
		}
		
		// The recursion ends because each call that sets changed removes at least one transition
		// from limitedSet.
		if (changed)
			return shareEvenlyFlow(placeNr, totalFlow, limitedSet);
		
		// Speeds are written only after no transition was revoked, so any earlier call that
		// recursed leaves firingSpeeds as the final call set them.
		for (Integer i: tSet) {
			t = i;
			firingSpeeds[t] = newRates[t];
		}
		return true;
    }
    
    /**
     * Returns the max nr of times that the C-transition t may fire according to
     * the marking of its discrete input places
     * @param t index of a C-transition
     * @return the max nr of times that the transition may fire
     */
    private int checkDEnabling(int t) {
    	return checkDEnabling(t, marking);
    }
    
    /**
     * A C-transition with no discrete input places counts as enabled once. Otherwise the result is
     * the smallest tokens/weight over its D-places, rounded down. Example: 5 tokens over a weight
     * of 2 gives 2.
     */
    private int checkDEnabling(int t, Marking m) {
    	
    	TreeSet<Integer> pre;
    	int p, k;
    	float tokens;
    	pre = preDPlaces.get(t);
    	boolean first = true;
    	int min = 0;
    	if (t < numDTransitions)
    		throw new IllegalArgumentException("Checking D-enabling of a D-transition!");
    	if (pre.isEmpty())
    		return 1;
    	for (int i: pre) {
        p = i;
        tokens = m.getPlaceTokens(p + 1);
        k = (int) (tokens/outputMatrix[p][t]);

        if (first) {
          min = k;
          first = false;
        }
        else
          min = Math.min(min, k);
    	}
    	return min;
    }

    /**
     * Calculates the longest possible duration of the current IBState
     * @return the duration of this IBState 
     */
    private float calculateIBStateDuration() {
    	
    	float minEmpty = 0, minFull = 0, minClock = 0, minCond = 0, maxDelay = 0, minBound = 0;
    	int p, t;
    	float clock, tokens, cap, drainRate, fillRate, delay, newDelay;
    	int lowerBound, upperBound;
    	float minSoFar;
    	
    	//step 1: earliest time at which some continuous place becomes empty or full
    	for (p = numDPlaces; p < numPlaces; p++) {

    		tokens = marking.getPlaceTokens(p+1);
    		cap = capacities[p];
    		drainRate = 0;
    		for (t = numDTransitions; t < numTransitions; t++) {
    			drainRate -= firingSpeeds[t]*incidenceMatrix[p][t];
    		}
    		fillRate = -drainRate;
    		if (drainRate > 0) {
    			delay = tokens/drainRate; //time until the place is empty
    			if ((minEmpty == 0 || minEmpty > delay) && delay > 0)
    				minEmpty = delay;
    		}
    		if (considerCapacities && fillRate > 0) {
    			delay = (cap-tokens)/fillRate; //time until the place is full
    			if ((minFull == 0 || minFull > delay) && delay > 0 && considerCapacities)
    				minFull = delay;
    		}
    	}
    	// A value of 0 means "no event found", so when only one of the two delays is set, max
    	// picks that one.
    	if (minFull != 0 && minEmpty != 0)
    		minSoFar = Math.min(minEmpty, minFull);
    	else
    		minSoFar = Math.max(minEmpty, minFull);
    	
    	//step 2: earliest time at which the clocks of a marked D-transition reach their lower bounds
    	dTransitions:
    	for (t = 0; t < numDTransitions; t++) {
    		delay = 0;
    		for (int place: prePlaces.get(t)) {
    			clock = clocks.getPlaceClock(place+1);
    			lowerBound = timeLBMatrix[place][t];
    			upperBound = timeUBMatrix[place][t];
    			
    			// Transitions that lack tokens or whose clock has passed a finite upper bound
    			// cannot be enabled by waiting, so they are skipped.
    			if (marking.getPlaceTokens(place+1) < outputMatrix[place][t] || (clock > upperBound && upperBound != INFINITY))
    				continue dTransitions;
    			
    			newDelay = lowerBound-clock;
    			if (delay == 0 && newDelay > 0)
    				delay = newDelay;
    			else if (newDelay > 0)
    				delay = Math.min(delay, newDelay);
    		}
    		if (considerCapacities) {
    			for (int place: postPlaces.get(t)) {
    				if (marking.getPlaceTokens(place+1) + incidenceMatrix[place][t] > capacities[place])
    					continue dTransitions;
    			}
    		}
    		if (minClock == 0 && delay > 0) 
    			minClock = delay;
    		else if (delay > 0)
    			minClock = Math.min(minClock, delay);
    	}
    	// The other steps use the same rule: 0 means no bound, so a later delay replaces minSoFar
    	// only when minSoFar is 0 or the delay is positive and smaller.
    	if (minSoFar == 0)
			minSoFar = minClock;
		else if (minClock > 0)
			minSoFar = Math.min(minSoFar, minClock);
    	
    	//step 3: time needed by the continuous flow to make a D-transition enabled
    	for (t = 0; t < numDTransitions; t++) {
    		boolean canFire = true;
    		delay = 0;
    		for (int place: connectedPlaces.get(t)) {
    			tokens = marking.getPlaceTokens(place+1);
    			float required = outputMatrix[place][t];
    			float after = tokens + incidenceMatrix[place][t];
    			
    			if (place < numDPlaces) {
    				if (tokens < required || after > capacities[place]) {
    					canFire = false;
    					break;
    				}
    				continue;
    			}
    			
    			float overflow = after - capacities[place];
    			float missing = required - tokens;
    			if (missing <= 0 && overflow <= 0 && after >= 0)
    				continue;
    			
    			float rate = 0;
    			for (int tc = numDTransitions; tc < numTransitions; tc++) {
    				rate += incidenceMatrix[place][tc]*firingSpeeds[tc];
    			}
    			// An event is unreachable when nothing flows, or when the flow is moving away from
    			// the place's token or capacity limit.
    			if (rate == 0 || (overflow >= 0 && rate > 0) || (missing >= 0 && rate < 0)) {
    				canFire = false;
    				break;
    			}
    			
    			float toRequired = 0;
    			if (missing > 0)
    				toRequired = missing/rate;
    			float toCapacity = 0;
    			if (overflow > 0 && considerCapacities)
    				toCapacity = overflow/-rate;
    			// The D-transition needs both its missing tokens and its room below capacity, so
    			// it waits for the later of the two times.
    			newDelay = Math.max(toRequired, toCapacity);
    			if (delay == 0 || delay < newDelay)
    				delay = newDelay;
    		}
    		if (canFire && delay > 0 && (maxDelay == 0 || delay < maxDelay))
    			maxDelay = delay;
    	}
    	// Step 3 keeps the smallest positive delay over all D-transitions.
    	if ((minSoFar == 0 || minSoFar > maxDelay) && maxDelay > 0)
    		minSoFar = maxDelay;
    	
    	//step 4: earliest time at which a clock of a D-place in the pre-set of a C-transition crosses one of its bounds
    	for (t = numDTransitions; t < numTransitions; t++) {
    		float tDelay = 0;
    		for (int place: preDPlaces.get(t)) {
    			clock = clocks.getPlaceClock(place+1);
    			lowerBound = timeLBMatrix[place][t];
    			upperBound = timeUBMatrix[place][t];
    			
    			if (clock > upperBound && upperBound != INFINITY) {
    				tDelay = 0;
    				break;
    			}
    			// Both bounds are candidates because the enabling of the C-transition changes when
    			// the clock crosses either one.
    			float toUpper = Math.max(0f, upperBound - clock);
    			float toLower = Math.max(0f, lowerBound - clock);
    			if (tDelay == 0 || (toUpper > 0 && toUpper < tDelay))
    				tDelay = toUpper;
    			if (tDelay == 0 || (toLower > 0 && toLower < tDelay))
    				tDelay = toLower;
    		}
    		if (minBound == 0 || (tDelay > 0 && tDelay < minBound))
    			minBound = tDelay;
    	}
    	if (minSoFar == 0 || (minBound > 0 && minBound < minSoFar))
    		minSoFar = minBound;
    	
    	//step 5
    	//for all conditions to C-transitions, signalled by C-places,
    	//determine when the condition threshold is reached
    	for (p = numDPlaces; p < numPlaces; p++) {
    		
    		tokens = marking.getPlaceTokens(p + 1);
    		
    		float rate = 0;
    		for (int tc: connectedCTransitions.get(p)) {
    			rate += incidenceMatrix[p][tc]*firingSpeeds[tc];
    		}
    		if (rate == 0)
    			continue;
    		for (int tc: conditionSignalled.get(p)) {
    			float threshold = conditionMatrix[p][tc];
    			if ((tokens >= threshold && rate > 0) || (tokens <= threshold && rate < 0))
    				continue;

    			// The sign of the rate matches the side of the threshold the place is on, so
    			// newDelay is always positive here. Example: 2 tokens, threshold 5, rate 0.5 gives
    			// 6.
    			newDelay = (threshold - tokens) / rate;

    			if (minCond == 0 || newDelay < minCond)
    				minCond = newDelay;
    		}
    	}//end of step 5
    	
    	if ((minCond > 0) && (minSoFar == 0 || minCond < minSoFar)) {
    		minSoFar = minCond;
    	}
    	
    	return minSoFar;
    }
    
    public float getTime() {
    	return time;
    }
    
    public Marking getMarking() {
    	return marking;
    }
    
    public float[] getFiringSpeeds() {
    	return firingSpeeds;
    }
    
    /**
     * Builds graph reachable from initial state
     */
    public HybridEvolution computeEvolutionGraph() {
    	reset();
    	maxStatus = INDETERMINATE_STATUS;
      currentStatus = 0;
    	currentState = null;
    	evolution = new HybridEvolution();
    	unprocessedStates.clear();
    	
    	findNextStates();
    	
    	logger.info("Found "+unprocessedStates.size()+" initial states");
    	
    	while (!unprocessedStates.isEmpty() && !taskStopped) {
    		currentState = unprocessedStates.pollFirst();
    		currentStateDelay = 0;
    		marking = new Marking(currentState.getInitialMarking());
    		clocks = new Clocks(currentState.getClocks());
       	// Only the saved speeds are restored; the maximum speeds are whatever was last computed.
       	System.arraycopy(currentState.getFiringSpeeds(), 0, firingSpeeds, 0, numTransitions);
  
        findNextStates();
        currentStatus = evolution.getStates().size();
    	}
    	return evolution;
    }
    
    /**
     * Find next possible states from current state
     */
    private void findNextStates() {
    	
    	float t = 0;
    	int k = 0;
    	boolean finished;
    	
    	TreeMap<Integer, Integer> tokenFlows = new TreeMap<Integer, Integer>();
    	TreeSet<Integer> activeTransitions = new TreeSet<Integer>();

    	do {
    		
    		if (currentState != null) {
    			t = calculateIBStateDuration();
    			performIBPhase(t);
    		}
    	
    		markingBefore = new Marking(marking);
    		clocksBefore = new Clocks(clocks);
			fireable.clear();
			tokenFlows.clear();
			recursionDepth = 0;
			// Discrete paths are explored from the current marking. When none is found, another
			// continuous phase runs, as long as it has a positive duration.
			finished = fireAllDiscretePaths(marking, clocks, tokenFlows, recursionDepth); //fire all possible combinations of transitions
    	} while (t > 0 && !finished && !taskStopped);
    }
    
    private boolean fireAllDiscretePaths(Marking m, Clocks c, TreeMap<Integer, Integer> tokenFlows, int rD) {
    	
    	rD++;
    	
    	boolean ret = false;
    	boolean initialState = (currentState != null && currentState.getStateNumber() == 1);
    	
    	// At the depth limit the search stops and stores the state from before the discrete
    	// firings with no firings, so the graph still gets an edge.
    	if (rD >= MAX_RECURSION_DEPTH) {
    		tokenFlows.clear();
    		processIBState(markingBefore, clocksBefore, tokenFlows);
    		logger.severe("Recursion maximum depth reached.");
    		return false;
    	}
    	
    	// Each branch works on copies, so sibling tuples from the same conflict set all start from
    	// the same marking, clocks and firing counts.
    	TreeMap<Integer, Integer> tokenFlowsCopy = new TreeMap<Integer, Integer>(tokenFlows);
    	Marking mCopy = new Marking(m);
    	Clocks cCopy = new Clocks(c);
    	
    	//find and fire transitions thru new bins creation
		mCopy.completeInfo();
		
		if (fireable.isEmpty()) {
    		findEnabledSpontaneous(mCopy, cCopy);
    		if (fireable.isEmpty()) {
        		//no discrete transition can fire: store the reached IB state
    			return processIBState(mCopy, cCopy, tokenFlowsCopy);
    		}
    		Bin<Integer> bin = findConflictSets(mCopy, cCopy, nonConflicting);
    		if (!bin.isEmpty()) {
    			// Every tuple picks one choice per conflict set, and each tuple is explored as its
    			// own path.
    			Vector<Vector<Integer>> tuples = bin.pickAllTuples(bin);
      			for (Vector<Integer> vec: tuples) {
      				fireable.clear();
      				fireable.addAll(nonConflicting);
      				fireable.addAll(vec);
      				ret = fireAllDiscretePaths(mCopy, cCopy, tokenFlowsCopy, rD) || ret;
      			}
      			return ret;
    		}
    	}
    	
		//fire some transition and take into account firing involving forced transitions
		fireDTransitions(mCopy, cCopy, tokenFlowsCopy);
    		
    	Bin<Integer> bin = findConflictSets(mCopy, cCopy, nonConflicting);
    	if (bin.isEmpty())
    		return fireAllDiscretePaths(mCopy, cCopy, tokenFlowsCopy, rD);
    	else {
    		Vector<Vector<Integer>> tuples = bin.pickAllTuples(bin);
      	for (Vector<Integer> vec: tuples) {
      		fireable.clear();
      		fireable.addAll(nonConflicting);
      		fireable.addAll(vec);
      		ret = fireAllDiscretePaths(mCopy, cCopy, tokenFlowsCopy, rD) || ret;
      	}
        return ret;
    	}
    }
    
    private void fireDTransitions(Marking mCopy, Clocks cCopy, TreeMap<Integer, Integer> tokenFlows) {
    	
    	forced.clear();
		// Forced transitions are gathered before the marking changes, so they are checked against
		// the state before the batch fires.
		for (int t: fireable) {
			
			for (int nE: forcedTransitions.get(t)) {
				
				if (isEnabledWithOthers(nE, fireable, mCopy, cCopy))
					forced.add(nE);
			}
		}
    		
		Integer nF;
		for (int t: fireable) {
			// tokenFlows counts firings per 1-based transition number along this path.
			nF = tokenFlows.get(t+1);
			if (nF == null)
				nF = 0;
    			
			nF++;
      tokenFlows.put(t + 1, nF);
      for (Integer p: connectedPlaces.get(t)) {

        //update marking
        mCopy.setPlaceTokens(mCopy.getPlaceTokens(p+1)+incidenceMatrix[p][t], p+1);
        cCopy.setPlaceClock(p+1, 0);
      }
		}
		fireable.clear();
		// The forced transitions become the next batch; fireAllDiscretePaths only searches for
		// spontaneous ones when this set is empty.
		fireable.addAll(forced);
    }
    
    /**
     * Tells if t is enabled in the given marking and clocks, also after the firing of the
     * transitions in consideredControlling
     * @param t index of a D-transition
     * @return true if t is enabled
     */
    private boolean isEnabledWithOthers(int t, TreeSet<Integer> consideredControlling, Marking m, Clocks c) {
    	
    	//verify if when transition t fires, it respects constraints imposed by other transition that would
    	//definitely fire
    	float tk;
    	int lowerBound, upperBound;
    	boolean debug = false;
    	if (debug)
    		logger.info("Checking transition at "+t+" at time "+time);
    	
    	//if condition is not enabled
    	for (Integer p: conditionPlaces.get(t)) {
      	tk = m.getPlaceTokens(p+1);
    		if (tk < conditionMatrix[p][t]) {
    			if (debug)
    			logger.info("Not condition enabled");
    			return false;
    		}
    	}
    	
    	for (Integer p: prePlaces.get(t)) {
    	
    		tk = m.getPlaceTokens(p+1);
    		float clock = c.getPlaceClock(p+1);
      	lowerBound = timeLBMatrix[p][t];
      	upperBound = timeUBMatrix[p][t];
    		
      	if (clock < lowerBound || (clock > upperBound && upperBound != INFINITY)) {
      		return false;
      	} else if (tk < outputMatrix[p][t]) {
      		return false;
    		}
      	//good pre condition; recalculate tk considering firing of fireable transition(s)
    		for (int nf: consideredControlling) {
      		tk += incidenceMatrix[p][nf];
      	}
      	if (tk < outputMatrix[p][t])
      		return false;
    	}
    	
    	//verify if capacity constraints are respected
    	if (considerCapacities) {
        for (int p: postPlaces.get(t)) {
          tk = m.getPlaceTokens(p+1);
          if (considerCapacities && tk > capacities[p]) {
            return false;
          }
          for (int nf: consideredControlling) 
            tk += incidenceMatrix[p][nf];
          tk += incidenceMatrix[p][t];
          if (considerCapacities && tk > capacities[p]) {
            return false;
          }
        }
    	}
    	
    	return true;
    }
    
    private boolean processIBState(Marking mCopy, Clocks cCopy, TreeMap<Integer, Integer> tokenFlows) {
    	
    	Marking anotherMarking;
    	Clocks anotherClocks;
    	IBState anotherState;
    	boolean found;
    	int cN, mN;

    	computeFiringSpeeds(mCopy, cCopy);
    	
      // Without discrete firings, a state whose speeds have not changed is not a new state, so no
      // self-edge is added.
      if (tokenFlows.isEmpty() && currentState != null) {
      	//without discrete firings, stop if the firing speeds did not change
      	boolean equal = true;
      	for (int i=numDTransitions; i < numTransitions; i++) {
      		if (currentState.getFiringSpeeds()[i] != firingSpeeds[i]) {
      			equal = false;
      			break;
      		}
      	}
      	if (equal)
      		return false;
      }

      mCopy.completeInfo();
      cCopy.completeInfo();
      if (currentState != null) 
      	currentState.setDuration(currentStateDelay);
      
      mN = evolution.addMarking(mCopy);
      cN = evolution.addClocks(cCopy);
      
      //check if current marking is already in set of states
      found = false;
      anotherState = null;
      for (IBState is: evolution.getStates()) {

        // States match on marking, then on clocks if compareClocks is set, then on continuous
        // speeds.
        if (is.getMarkingNumber() == mN && (!compareClocks || is.getClocksNumber() == cN)) { 
        	//verify if firingSpeeds are equal
      		boolean equal = true;
      		for (int i=numDTransitions; i < numTransitions; i++) {
      			if (firingSpeeds[i] != is.getFiringSpeeds()[i]) {
      				equal = false;
      				break;
      			}
      		}
          if (equal) {
      	  	found = true;
          	anotherState = is;
      	  	break;
          }
        }
      }
      
      //if it wasn't found, insert new state
      if (!found) {
      	
      	anotherState = new IBState();
        anotherMarking = evolution.getMarkingWithID(mN);
        anotherClocks = evolution.getClocksWithID(cN);
        anotherState.setInitialMarking(anotherMarking);
        anotherState.setClocks(anotherClocks);
        anotherState.setMarkingNumber(mN);
        anotherState.setClocksNumber(cN);
      	float[] cont = new float[firingSpeeds.length];
      	// Only the continuous speeds are copied; the discrete entries stay 0.
      	System.arraycopy(firingSpeeds, numDTransitions, cont, numDTransitions, firingSpeeds.length - numDTransitions);
      	anotherState.setFiringSpeeds(cont);
      	anotherState.setStateNumber(evolution.getStates().size()+1);
        evolution.addState(anotherState);
        
        unprocessedStates.add(anotherState);
      }
      //connect both currentState and anotherState
      connectToCurrentState(anotherState, tokenFlows);
    	return true;
    }
    
    /**
     * creates a state transition and connects two given states with it
     * @param anotherState
     */
    private void connectToCurrentState(IBState anotherState, TreeMap<Integer, Integer> tokenFlows) {
    	StateTransition transition = new StateTransition();
    	
    	//if destination state and current source are the same, exit
    	if (anotherState == currentState)
    		return;
    	
    	//if transitions with same source, destination and flows, exit
    	for (StateTransition st: anotherState.getIncomingTransitions()) {
    		if (st.getSource() == currentState && 
    				st.getDiscreteFirings().equals(tokenFlows))
    			return;
    	}
    	
    	//else, continue execution
    	if (currentState != null) {
    		currentState.addSuccessor(anotherState);
    		anotherState.addPredecessor(currentState);
    		currentState.addOutgoingTransition(transition);
    	}
		transition.setMarkingBefore(markingBefore);
		transition.setMarkingAfter(anotherState.getInitialMarking());
		transition.setClocksBefore(clocksBefore);
		transition.setClocksAfter(anotherState.getClocks());
		transition.setSource(currentState);
		transition.setDestination(anotherState);
		transition.setDiscreteFirings(tokenFlows);
		anotherState.addIncomingTransition(transition);
		evolution.addTransition(transition);
		transition.setNumber(evolution.getTransitions().size());
    }
    
    /**
     * Identify conflict sets in terms of fireable transitions in the given marking
     * @param m marking
     * @param c clocks
     * @param nC receives the fireable transitions that are in no conflict set
     * @return the conflict sets
     */
    private Bin<Integer> findConflictSets(Marking m, Clocks c, TreeSet<Integer> nC) {
    	
    	Vector<TreeSet<Integer>> bins = new Vector<TreeSet<Integer>>();
    	float f;
    	
    	for (int t: fireable) {
    		
    		//create, for every transition t, a set s = {t}
    		TreeSet<Integer> binSet = new TreeSet<Integer>();
    		binSet.add(t);
    		
    		//check for all C
    		for (int p: connectedPlaces.get(t)) { //for every place p connected to t
    			
    			//calculate its "new" marking, considering fireables performed over it
    			f = m.getPlaceTokens(p+1);
    			
    			for (int other: fireable) { //other != t
    			
    				if (other == t)
    					continue;
					
					// Two fireable transitions conflict at a place when firing both would drive
					// its tokens below zero or above capacity. This check uses the capacity even
					// when considerCapacities is off.
					if (((f + incidenceMatrix[p][t] + incidenceMatrix[p][other]) < 0) ||
							(f + incidenceMatrix[p][t] + incidenceMatrix[p][other]) > capacities[p]) {
						binSet.add(other);
					}
    			}
    		}
    		
    		//if bin was not empty, and is not already in set bins, add it
    		if (binSet.size() > 1 && !bins.contains(binSet))
    			bins.add(binSet);
    	}
    	
    	//creates a nC containing all the elements in fireable 
    	//but such that no one is in any bin of bins
    	nC.clear();
    	nC.addAll(fireable);
    	for (TreeSet<Integer> aBin: bins) {
    		// A transition in any conflict set is left out of nC, so it fires only through a
    		// chosen tuple.
    		nC.removeAll(aBin);
    	}
    	
    	return new Bin<Integer>(bins);
    }
    
    /**
     *	looks for UN-FORCED transitions SPONTANEOUSLY enabled in the given marking and clocks
     **/
    private void findEnabledSpontaneous() {
    	findEnabledSpontaneous(marking, clocks);
    }
    
    private void findEnabledSpontaneous(Marking m, Clocks c) {
    	
    	boolean isEnabled;
    	int upperBound;
    	float tk, clk;
    	
		fireable.clear();
    			
		for (int i=0; i < numDTransitions; i++) {
    		
    		isEnabled = true;
    		
    		//if (ti)'s forced, ignore
    		if (isForced[i]) {
    			continue;
    		}
    		
    		//check *precondition* for transition i
    		for (int p: prePlaces.get(i)) {
    			    		
    			tk = m.getPlaceTokens(p+1);
    			upperBound = timeUBMatrix[p][i];
    			clk = c.getPlaceClock(p+1);
    			
    			if (tk < outputMatrix[p][i] || clk < timeLBMatrix[p][i] ||
    					(clk > upperBound && upperBound != INFINITY)) {
    				isEnabled = false;
    				break;
    			}
    		}
    		
    		if (considerCapacities) {
          //check *capacity* constraints for transition i
          for (int p: postPlaces.get(i)) {
            tk = m.getPlaceTokens(p+1);
            if (tk + incidenceMatrix[p][i] > capacities[p]) {
              isEnabled = false;
              break;
            }
          }
    		}
    		
    		//if any of its conditions are not satisfied, ignore
    		if (isEnabled) {
    			for (int p: conditionPlaces.get(i)) {
    				if (m.getPlaceTokens(p+1) < conditionMatrix[p][i]) {
    					isEnabled = false;
    					break;
    				}
    			}
    		}
    		if (isEnabled) {
    			fireable.add(i);
    		}
    	}
    	if (fireable.contains(141-1) && fireable.contains(92-1))
    		logger.info("fireable: "+fireable+" does not have t92");
    }

    /**
     * Search state space looking for IB States that meet criteria described in formula
     * @param formula
     * @return the matching IB states
     */
    public Vector<IBState> searchIBStates(Formula formula) {

    	Vector<IBState> result = new Vector<IBState>();

    	for (IBState ibs: evolution.getStates()) {
    		if (formula.evaluate(ibs))
    			result.add(ibs);
    	}
    	return result;
    }
    
  @Override
  public String getTaskName() {
    return taskName;
  }

  @Override
  public void stopTask() {
    this.taskStopped = true;
  }

  @Override
  public boolean isStopped() {
    return this.taskStopped;
  }

  @Override
  public int getMaxStatus() {
    return maxStatus;
  }

  @Override
  public int getCurrentStatus() {
    return this.currentStatus;
  }
  
  @Override
  public void pauseFor(long time) {
  	this.waitTime = time;
  }

	class TransitionIndexComparator implements Comparator<Integer> {

		@Override
		public int compare(Integer o1, Integer o2) {

			// Both transitions must have priority entries, keyed by 1-based number; otherwise the
			// unboxing throws.
			return priorities.get(o1+1).compareTo(priorities.get(o2+1));
		}

		@Override
		public boolean equals(Object o) {

			if(this==o) return true;
      if(o==null) return false;

      if(o.getClass()==this.getClass()) return true;

   		return false;
		}
	}
	
	enum UnconnectedType {

		CONDITION("C"), EVENT("E");

		private String string;

		private UnconnectedType(String dbS) {
			this.string = dbS;
		}

		public String toString() {
			return string;
		}
	}
	
  public static void pause() {

  	try {
      logger.info("Paused - Press ENTER to continue...");
      System.in.read();
  	}  catch(IOException e) {}
  }

  class RecursionException extends Exception {

  	RecursionException() { super(); }

  	RecursionException(String s) { super(s); }
  }

  public static String printTransitionSet(TreeSet<Integer> set) {
    String s = "";
    boolean isFirst = true;

    for (int i: set) {
    	if (!isFirst)
    		s+=", ";
      isFirst = false;
    	s+="t"+(i+1);
    }
    return s;
  }
    
}
