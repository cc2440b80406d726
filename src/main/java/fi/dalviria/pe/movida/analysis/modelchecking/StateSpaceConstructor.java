/*
 * Builds the reachability graph of a timed net model whose transitions are linked by condition and
 * event arcs. States are made of a marking, a clock vector and a delay, and RGTransitions labelled
 * with the fired transitions join them. The model matrices are read once into per-transition and
 * per-place index sets. The shared sets enabled, fireable and forced then act as implicit
 * arguments: takeTimeStep fills enabled, callers copy a chosen set into fireable, fireTransitions
 * applies it and fills forced, and recursion keeps firing forced sets until none remain. The full
 * construction uses the state list itself as a work list and offers interleaving, maximal-step or
 * combined semantics; the bounded construction keeps unnamed states in a temporary space and
 * promotes only states satisfying a formula into CompositeStates. A model must be set before
 * either computation, and stopTask lets a later call continue where the loop stopped.
 */
package fi.dalviria.pe.movida.analysis.modelchecking;

import fi.dalviria.pe.movida.analysis.Clocks;
import fi.dalviria.pe.movida.analysis.CompositeState;
import fi.dalviria.pe.movida.analysis.CompositeTransition;
import fi.dalviria.pe.movida.analysis.Formula;
import fi.dalviria.pe.movida.analysis.Marking;
import fi.dalviria.pe.movida.analysis.NCESComputer;
import fi.dalviria.pe.movida.analysis.RGTransition;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.util.Bin;
import fi.dalviria.pe.movida.util.Taskable;
import fi.dalviria.pe.movida.util.TimeStampPrinter;
import fi.dalviria.pe.structure.util.Subsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs as a stoppable task: stopTask ends either construction after its current pass, isStopped
 * and getCurrentStatus report progress, and the NCESComputer methods let single transitions or
 * condition arcs be disabled.
 */
public class StateSpaceConstructor implements Taskable, NCESComputer{
    private static Logger logger = Logger.getLogger("StateSpaceConstructor");
    
    /**
     * Marks a deadlock in a state's delay and, used as an upper time bound, means no upper limit
     * in isTimeEnabled and isExpired.
     */
    public static final int INFINITY = -2;
    /**
     * Value of a time-bound entry with no arc; formConditionsSet skips places whose lower bound
     * equals it, and isTimeEnabled accepts any clock when both bounds equal it.
     */
    public static final int NOT_FOUND = -1;
    
    private Model model;
    /**
     * Semantics used by computeStateSpace(); setComputationMode resets the constructor when this
     * changes.
     */
    private ComputationMode mode = ComputationMode.MAXIMAL;
    
    /**
     * Result graph; in bounded mode it receives only CompositeStates, which
     * addNewCompositeTransitions relies on when casting.
     */
    private StateSpace stateSpace = new StateSpace();
    /**
     * Holds the unnamed states and edges of the bounded construction until cleanTempStateSpace
     * prunes them.
     */
    private StateSpace tempStateSpace = new StateSpace();
    /**
     * Frontier of the bounded construction; it survives a stopTask so that a later call can
     * continue from it.
     */
    private Vector<State> boundaryStates;
    /**
     * Alias of stateSpace's list; createState reads its last element to number a new state, so it
     * must be refreshed whenever stateSpace is replaced, as reset and the main loop do.
     */
    private Vector<State> states = stateSpace.getStates();
    private boolean stateSpaceConstructed = false;
    /**
     * Set by stopTask; tells both computations to continue from the kept state instead of starting
     * over.
     */
    private boolean interrupted = false;
    private static TimeStampPrinter printer = TimeStampPrinter.getInstance();
    
    /**
     * All matrices are indexed [place][transition] with zero-based indices, while the Marking and
     * Clocks accessors take one-based place numbers, hence the index + 1 throughout.
     */
    private float[][] inputMatrix;
    private float[][] outputMatrix;
    private float[][] incidenceMatrix;
    private float[][] conditionMatrix;
    private int[] capacities;
    
    /**
     * For each real transition, the transitions it forces through event arcs; fireTransitions
     * reads it to find forced followers.
     */
    private Vector<TreeSet<Integer>> eventsPreMatrix;
    /**
     * For each transition, the transitions with event arcs into it, plus numRealTransitions when
     * setDisableTransition disables it.
     */
    private Vector<TreeSet<Integer>> forcingTransitions = new Vector<TreeSet<Integer>>();
    
    /**
     * For each real transition, the places with condition arcs into it, plus numRealPlaces when
     * setDisableTransition disables it.
     */
    private Vector<TreeSet<Integer>> conditionPlaces = new Vector<TreeSet<Integer>>();
    /**
     * True for a transition with any incoming event arc or disable marker; such a transition is
     * never enabled spontaneously and fires only when forced.
     */
    private boolean[] allForced;

    /**
     * Per transition, the places that have a time-bound entry for it.
     */
    private Vector<TreeSet<Integer>> transitionPrePlaces;
    /**
     * Per place, the transitions that have a time-bound entry from it; only these are candidates
     * in findEnabledSpontaneous and in the time step.
     */
    private Vector<TreeSet<Integer>> postTransitions;        
    /**
     * Per transition, every place with a non-zero input or output entry; these are the places
     * whose tokens, capacity and clocks the firing and enabling checks look at.
     */
    private Vector<TreeSet<Integer>> transitionPlaces;
    private int[][] timeLBMatrix;
    private int[][] timeUBMatrix;
    private int numPlaces;
    private int numTransitions;

    /**
     * Counts that leave out the last place and transition; the disable markers of
     * setDisableTransition use those last indices.
     */
    private int numRealPlaces;
    private int numRealTransitions;
    
    /**
     * Last place index and last transition index; findEnabledByMarking and findAllPrePlaceEnabled
     * stop before the latter.
     */
    private int neverMarkedIndex;
    private int neverEnabledIndex;
    
    /**
     * Holds the current state, the delay of the pending step and the work-list index; reset
     * recreates it.
     */
    private StateModel stateModel;

    /**
     * Scratch sets shared by the methods below: enabled holds spontaneously enabled transitions,
     * fireable the set to fire next, and forced the followers produced by the last firing.
     * Recursive calls overwrite fireable, so each caller refills it right before use.
     */
    private TreeSet<Integer> enabled = new TreeSet<Integer>();
    private TreeSet<Integer> markingEnabled = new TreeSet<Integer>();
    private TreeSet<Integer> fireable = new TreeSet<Integer>();
    private TreeSet<Integer> forced = new TreeSet<Integer>();
    
    public static final String TASK_NAME = "State Space Constructor";
    /**
     * Starts true, so the progress thread of computeStateSpace() and isStopped report no running
     * task until a computation begins.
     */
    private boolean taskStop =  true;
    private int taskStatusMax = INDETERMINATE_STATUS;
    private int taskStatusCurr = 0;
    private long waitTime = 0;
    /**
     * Number of states in tempStateSpace at which the bounded construction folds its progress into
     * composite transitions and prunes.
     */
    private int stepWindowSize = 50;
    
    static{
        // Silences every message from this logger, including the ERROR notice in
        // cleanTempStateSpace and the severe one in checkStateSpace.
        logger.setLevel(Level.OFF);
    }
    
    public StateSpaceConstructor(){
    }
    
    /**
     * Reads the matrices and index sets now; the StateModel is only created by reset, which both
     * computations call on a fresh start.
     */
    public StateSpaceConstructor(Model model){
        this();
        this.model = model;
        if(model!=null){
            getModelInformation();
        }
    }
    
    public StateSpaceConstructor(NCES nces){
        this(new Model(nces));
    }

    
    /**
     * Reloading the model invalidates any partial result, so reset follows.
     */
    public void setModel(Model model){
        this.model = model;
        if(model!=null){
            getModelInformation();
        }
        reset();
    }
    

    /**
     * Constructs a bounded state space, bounded by the given formula.
     */
    public StateSpace computeStateSpace(Formula defaultFormula){
        // Loop of the bounded construction: each pass moves the frontier into tempStateSpace,
        // promotes frontier states that satisfy the formula, and explores their successors. The
        // successors that are not yet promoted become the next frontier.
        stateSpaceConstructed = false;
        taskStop = false;
        
        // A call after stopTask keeps the frontier and both state spaces and just resumes the
        // loop.
        if(!interrupted){
            logger.info("Building new bounded state space.");
            reset();
            stateSpace.setBounded(true);
            // The initial state is unnamed; the loop below registers it only in tempStateSpace.
            State initialState = getInitialState();
            stateModel.setCurrentState(initialState);
            boundaryStates = new Vector<State>();
            boundaryStates.add(initialState);
        }
        else {//continue construction
            interrupted = false;
        }
        
        boolean converged;
        do {
            converged = true;
            // converged stays true only if every frontier state was already in tempStateSpace,
            // meaning the pass found nothing new and the loop ends.
            for (State state : boundaryStates) {
                if (state.getStateSpace() != tempStateSpace) {
                    //move the boundary state into the temporary state space
                    tempStateSpace.getStates().add(state);
                    state.setStateSpace(tempStateSpace);
                    converged = false;
                }
            }

            Vector<State> newBoundaryStates = new Vector<State>();

            logger.fine("" + boundaryStates.size() + " boundary states");

            for (State currentBoundaryState : boundaryStates) {
                // Only formula-satisfying states that are not yet wrapped become CompositeStates
                // in stateSpace.
                if (defaultFormula.evaluate(currentBoundaryState.getMarking())) {
                    if ((currentBoundaryState.getCompositeState() != null) == false) {
                        addBoundedState(currentBoundaryState);
                    }
                }
            }

            for (State currentBoundaryState : boundaryStates) {
                // Successors are computed under the step semantics of getOutStatesFor; the edges
                // to them are kept among the unnamed states.
                Vector<State> outStates = getOutStatesFor(currentBoundaryState);
                for (State outState : outStates) {
                    RGTransition rgt = new RGTransition(currentBoundaryState, outState);
                    tempStateSpace.addRGTransition(rgt);
                    rgt.setStateSpace(tempStateSpace);
                }

                for (State outState : outStates) {
                    // Successors already wrapped in a composite are not explored again.
                    if (outState.getCompositeState() != null) {//already bounded
                        continue;
                    }

                    newBoundaryStates.add(outState);
                }

                // No successor means nothing became enabled even after the time step, so the state
                // is marked with the INFINITY delay.
                if (outStates.isEmpty()) {//deadlock state

                    currentBoundaryState.setDelay(INFINITY);
                }
            }

            // Example: with the default window of 50, once tempStateSpace holds 50 or more states,
            // composite transitions are computed with the current frontier promoted, and the
            // temporary space is pruned. This runs before the frontier is replaced, so it sees the
            // frontier just explored.
            if (tempStateSpace.getStates().size() >= stepWindowSize) {
                addNewCompositeTransitions(defaultFormula, true);
            }

            boundaryStates = newBoundaryStates;

        } while (!boundaryStates.isEmpty() && !converged && taskStop == false);
        
        // Only a run that was not stopped gets the final composite transitions, without promoting
        // the frontier, and is marked complete.
        if (taskStop == false) {
            addNewCompositeTransitions(defaultFormula, false);
            stateSpace.setMarkingAndClockNumbers();
            stateSpace.setAllMarkingsComputed(true);
            stateSpaceConstructed = true;
        }
        // Leaves the task stopped whether it finished or was interrupted.
        taskStop = true;
        return stateSpace;
    }
    
    
    /**
     * Built from the StateModel's initial marking and clocks, with the StateModel's current delay.
     */
    private State getInitialState() {
        return createAnonymousState(stateModel.getMarking(), stateModel.getClocks());
    }

    
    /**
     * Sets xState as current because findEnabledSpontaneous and the time functions read the
     * current state's marking. It works on copies, so xState's own marking and clocks stay
     * unchanged. The time step is stored as the delay given to every successor; if nothing is
     * enabled even after it, an empty vector comes back, which the caller treats as a deadlock.
     */
    private Vector<State> getOutStatesFor(State xState) {//anonymous state
        Vector<State> outStates = new Vector<State>();
        stateModel.setCurrentState(xState);
        Marking xMarking = new Marking(xState.getMarking());
        Clocks xClocks = new Clocks(xState.getClocks());

        int step = takeTimeStep(xClocks);

        stateModel.setDelay(step);

        fireable.clear();
        // fireable starts as the whole enabled set, which findConflictSetsWithCapacity reads in
        // getOutStatesFrom.
        fireable.addAll(enabled);
        if(!enabled.isEmpty()){
            outStates = getOutStatesFrom(xMarking, xClocks);
        }
        
        return outStates;
    }
    

    /**
     * Splits the enabled set into conflict sets and non-conflicting transitions. Without
     * conflicts, all of them fire together through getNextStates. Otherwise tuples drawn from the
     * bin are fired. In the branch where the bin reports no further element, each bin element is
     * fired together with all non-conflicting transitions and the method returns at once.
     * Successors already collected are not added twice.
     */
    private Vector<State> getOutStatesFrom(Marking xMarking, Clocks xClocks) {

        Vector<State> newOutStates = new Vector<State>();
        
        TreeSet<Integer> nonConflictingTW = new TreeSet<Integer>();

        Marking tempMarking = new Marking(xMarking);
        Clocks tempClocks = new Clocks(xClocks);

        // Fills nonConflictingTW with the enabled transitions that lie outside every conflict set.
        Bin<Integer> conflictSets = findConflictSetsWithCapacity(tempMarking, nonConflictingTW);
        if (!conflictSets.isEmpty()) {
            Vector<Vector<Integer>> allCombinations = conflictSets.pickAllTuples(conflictSets);
            for (Vector<Integer> combination : allCombinations) {
                if (conflictSets.hasNext()) {
                    //fire the combination and follow the forced transitions
                        fireable.clear();
                        fireable.addAll(combination);
                        Vector<State> nextStates = getNextStates(tempMarking, tempClocks);
                        for (State nextState : nextStates) {
                            if(!newOutStates.contains(nextState)){
                                newOutStates.add(nextState);
                            }
                        }                    
                } else {//no more conflicts left
                    for (Integer xTransition : conflictSets.getElements()) {
                        //fire the non-conflicting transitions together with xTransition
                        Vector<Integer> firedWithSelected = new Vector<Integer>(nonConflictingTW);
                        firedWithSelected.add(xTransition);

                        fireable.clear();
                        fireable.addAll(firedWithSelected);
                        Vector<State> nextStates = getNextStates(tempMarking, tempClocks);
                        for (State nextState : nextStates) {
                            if(!newOutStates.contains(nextState)){
                            newOutStates.add(nextState);
                            }
                        }                    
                    }
                    return newOutStates;
                }
            }
        } 
        else {
            // No conflict: all enabled transitions fire together as one step.
            newOutStates.addAll(getNextStates(tempMarking, tempClocks));
        }
        return newOutStates;
    }


    //recursively about to return
    private Vector<State> getNextStates(Marking xMarking, Clocks xClocks) {
        Vector<State> newOutStates = new Vector<State>();
        
        stateSpace.getStates();
   
        Marking tempMarking = new Marking(xMarking);
        Clocks tempClocks = new Clocks(xClocks);

        fireTransitions(tempMarking, tempClocks);

        findEnabledSpontaneous(tempClocks);
        fireable.clear();
        fireable.addAll(forced);
        
        if(!fireable.isEmpty()){
            // Passing null leaves nonConflictingTW untracked; the check only reads fireable, so
            // fireable still holds the forced set for the recursive call below.
            Bin<Integer> conflictSets = findConflictSetsWithCapacity(tempMarking, null);
            if(conflictSets.isEmpty()){//no conflicts
                newOutStates = getNextStates(tempMarking, tempClocks);
            }
            else {//we'll have to do this one by one
                // Each tuple is fired on its own; fireable is refilled per tuple because the
                // recursive calls overwrite it.
                Vector<Vector<Integer>> allCombinations = conflictSets.pickAllTuples(conflictSets);
                for(Vector<Integer> combination : allCombinations){
                    fireable.clear();
                    fireable.addAll(combination);
                    Vector<State> nextStates = getNextStates(tempMarking, tempClocks);
                    for (State nextState : nextStates) {
                            if(!newOutStates.contains(nextState)){
                               newOutStates.add(nextState);
                            }
                        }                     
                }
            }
            
        }
        else {//no more recursion needed
            State finalState = createAnonymousState(tempMarking, tempClocks);
            newOutStates.add(finalState);
        }
        
        return newOutStates;
    }

    /**
     * Registers the marking and clocks with stateSpace and uses the instances stored under the
     * returned ids; the state gets the StateModel's pending delay and compares by value. If an
     * equal state already exists in stateSpace or, failing that, in tempStateSpace, that instance
     * is returned instead. This way, edges and the bounded loop's getStateSpace and
     * getCompositeState checks act on one object per state.
     */
    private State createAnonymousState(Marking marking, Clocks clocks) {
        marking.completeInfo();
        clocks.completeInfo();
        stateModel.getDelay();
        int markingNo = stateSpace.addMarking(marking);
        int clockNo = stateSpace.addClocks(clocks);
        State newState = new State();
        newState.setMarking(stateSpace.getMarkingWithId(markingNo));
        newState.setClocks(stateSpace.getClocksWithId(clockNo));
        newState.setDelay(stateModel.getDelay());
        newState.setCompareByValue(true);
        //reuse an existing equal state if there is one
        State existing = stateSpace.getState(newState);
        if (existing == null) {
            existing = tempStateSpace.getState(newState);
        }
        if (existing != null) {
            newState = existing;
        }
        return newState;
    }

    /**
     * Wraps an unnamed state as a CompositeState numbered one past the current count, so numbers
     * run 1, 2, 3 in promotion order, and appends it to stateSpace. Its marking and clocks are
     * registered with stateSpace and replaced by the stored instances.
     */
    private CompositeState addBoundedState(State currentBoundaryState) {
        CompositeState newState;

        newState = new CompositeState(currentBoundaryState);
        
        logger.fine("" + stateSpace.getNumberOfStates() + " old states");
        newState.setStateNo(stateSpace.getNumberOfStates() + 1);
        newState.setStateSpace(stateSpace);
        stateSpace.getStates().add(newState);
        int markingNo = stateSpace.addMarking(newState.getMarking());
        int clockNo = stateSpace.addClocks(newState.getClocks());
        newState.setMarkingNo(markingNo);
        newState.setClockNo(clockNo);
        newState.setCompareByValue(true);
        
        //makes the old marking be eliminated
        newState.setMarking(stateSpace.getMarkingWithId(markingNo));
        newState.setClocks(stateSpace.getClocksWithId(clockNo));
        
        return newState;
    }

    
    
    /**
     * Recomputes composite transitions over every state in stateSpace and maps the composite edges
     * that end at frontier states back onto the unnamed states in tempStateSpace. It then prunes
     * tempStateSpace and finally drops the composites created only for frontier states that fail
     * the formula. With doBoundary the frontier is promoted first, so composite edges into it
     * exist when the mapping runs.
     */
    private void addNewCompositeTransitions(Formula defaultFormula, boolean doBoundary) {
        Vector<CompositeState> unboundedStates = new Vector<CompositeState>();//which need to be removed later
        Vector<CompositeState> compositeStates = new Vector<CompositeState>();
       
        if (doBoundary) {
            //1. add new anonymous boundary states, so that they are part of the composite.
            for (State currBoundaryState : boundaryStates) {
                if ((currBoundaryState.getCompositeState() != null) == false) {//boundary state
                    CompositeState compState = addBoundedState(currBoundaryState);
                    // A frontier state that fails the formula is promoted only temporarily and is
                    // removed at the end of this method.
                    if (!defaultFormula.evaluate(currBoundaryState.getMarking())) {
                        unboundedStates.add(compState);
                    }
                }
            }
        }

        //make the set of all the states available.
        for (State state : stateSpace.getStates()) {
            // The cast assumes stateSpace holds only CompositeStates, which holds while
            // addBoundedState is the only way states enter it in this mode.
            compositeStates.add((CompositeState) state);
        }
        Vector<CompositeTransition> newTransitions = CompositeTransition.computeTransitions(compositeStates);
          
        for(CompositeTransition transition : newTransitions){
            stateSpace.addRGTransition(transition);
            transition.setStateSpace(stateSpace);
        }
        logger.finer("Got " + newTransitions.size() + " composite transitions");
        
        //change transitions in composite states (used ones) to real ones in tempStateSpace.
        for (State tempState : tempStateSpace.getStates()) {
            CompositeState compState = tempState.getCompositeState();
            if (compState == null) {
                continue;
            }

            for (State endState : boundaryStates) {
                CompositeState endCompState = endState.getCompositeState();
                if (endCompState == null) {
                    continue;
                }
                
                for(RGTransition currTransition : compState.getConnectionsTo(endCompState)){
                    State startState = ((CompositeState) currTransition.getFromState()).getState();
                    tempStateSpace.addRGTransition(new RGTransition(startState, endState));
                }
            }
        }
        
        // Pruning must follow the copying, since getConnectedToBoundary looks at the incoming
        // composite edges of the frontier.
        cleanTempStateSpace();
        
        //remove all unbounded anonymous states from the set.
        for (CompositeState state : unboundedStates) {
            // These composites are removed only after the transition computation and pruning have
            // used them.
            state.remove();
        }
    }

    /**
     * Collects, without duplicates, the underlying unnamed states of all composites that have an
     * edge into a frontier composite; frontier states that were never promoted contribute nothing.
     */
    private Vector<State> getConnectedToBoundary() {
        Vector<State> returnStates = new Vector<State>();
        
        for(State boundaryState : boundaryStates){
            CompositeState compState = boundaryState.getCompositeState();
            if (compState == null) {
                continue;
            }
            Vector<State> connected = compState.getIncomingStates();
            for (State realState : connected) {
                realState = ((CompositeState)realState).getState();
                if(!returnStates.contains(realState)){
                    returnStates.add(realState);
                }
            }
        }
        
        return returnStates;
    }

    /**
     * @return the stepWindowSize
     */
    public int getStepWindowSize() {
        return stepWindowSize;
    }

    /**
     * @param stepWindowSize the stepWindowSize to set
     */
    public void setStepWindowSize(int stepWindowSize) {
        this.stepWindowSize = stepWindowSize;
    }

    /**
     * Keeps in tempStateSpace only frontier states and states with an edge into the frontier, and
     * removes all others. It then drops the markings and clocks no longer used in either state
     * space.
     */
    private void cleanTempStateSpace() {
        Vector<State> connectedToBoundary = getConnectedToBoundary();
        
        //find all prunable states
        Vector<State> prunableStates = new Vector<State>();
        for(State transState : tempStateSpace.getStates()){
            if(boundaryStates.contains(transState)){

                continue;
            }
            if(connectedToBoundary.contains(transState)){
                continue;
            }
            prunableStates.add(transState);
        }
        //prune all unneccessary states from tempStateSpace
        logger.info("Cleaning unused information (" + prunableStates.size() + " removed, " + connectedToBoundary.size() + " connected, " + boundaryStates.size() + " boundary states)");
        for (State prunableState : prunableStates) {
            if(prunableState instanceof CompositeState){
                logger.info("ERROR: Removing composite state from tempStateSpace");
            }
            // Each pruned state is detached with remove() and then taken off the list. A pruned
            // state that has a composite is pointed back at that composite's state space, so the
            // bounded loop's check against tempStateSpace treats it as outside.
            prunableState.remove();
            tempStateSpace.getStates().remove(prunableState);
            //point the state back to the real state space
            if(prunableState.getCompositeState()!=null){
                prunableState.setStateSpace(prunableState.getCompositeState().getStateSpace());
            }
        }
        //prune unseen marking and clocks
        tempStateSpace.removeUnusedMarkingsAndClocks();
        stateSpace.removeUnusedMarkingsAndClocks();
    }   
    
    
    /**
     * Computes the complete state space.
     */
    public StateSpace computeStateSpace(){
        
        // Full construction: states are appended to stateSpace as they are found and visited in
        // list order through the StateModel's index. The list is therefore a breadth-first work
        // list, and the loop ends when the index reaches its end.
        long startTime = printer.getTime();
        
        int index = 0;
        
        stateSpaceConstructed = false;
        taskStop = false;
        
        //progress printer
        new Thread(new Runnable() {

            // Progress reporter on its own thread. The first loop waits while no task runs, which
            // usually ends at once because taskStop was set false just above. The second loop
            // prints the state count every second until the task stops or the space is complete.
            public void run() {
                while (isStopped() && !isStateSpaceComputed() && !isInterrupted()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                }
                
                while (!(isStopped() || isStateSpaceComputed())) {
                    printer.printToStartOfLine("Computed states: " + getCurrentStatus());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                }
                
                // Ends the line that printToStartOfLine kept rewriting.
                System.out.println("");
                
            }
        }).start();
        
        // Continues from the kept current state after stopTask; otherwise it discards everything
        // and starts from a new initial state.
        if (interrupted && stateModel.getCurrentState() != null) {
            interrupted = false;
        } else {
            reset();
            goToInitialState();
        }
        
        do {
            
            State currentState = stateModel.getCurrentState();

            Marking currentMarking = new Marking(currentState.getMarking());
            Clocks currentClocks = new Clocks(currentState.getClocks());
            // Refreshes the alias that createState uses for numbering.
            states = stateSpace.getStates();

            // Advances the copied clocks until some transition is enabled; the step becomes the
            // delay of the states this visit creates.
            int step = takeTimeStep(currentClocks);

            stateModel.setDelay(step);

            // Nothing is enabled even after the time step, so the state is a deadlock.
            if (enabled.isEmpty()) { //deadlock
                currentState.setDelay(INFINITY); //infinity means a deadlock state
            } else {
                switch (mode) {
                    case INTERLEAVING:    
                        useInterleavingSemantics(currentMarking, currentClocks);
                        break;
                    case INTERLEAVING_MAX:
                        useCombinedSemantics(currentMarking, currentClocks);
                        break;
                    case MAXIMAL:
                        useMaximalSemantics(currentMarking, currentClocks);
                        break;
                }
            }

            // Moves to the next unvisited state; states appended during this visit lie beyond the
            // index and are visited later.
            index = stateModel.incrementIndex();
            logger.info("index: " + index + ", size: " + stateSpace.getStates().size());
            if (index < stateSpace.getStates().size()) {
                stateModel.setCurrentState(getStateAt(index));
            }

        } while (index < stateSpace.getStates().size() && taskStop == false);
        
        if(taskStop==false){
        //All markings included.
        stateSpace.setAllMarkingsComputed(true);
        stateSpaceConstructed = true;
        
        int stateSize = stateSpace.getStates().size();
        
        // Example: a model with 10 places has every state printed, while one with 20 has only the
        // count printed.
        if(numPlaces < 15){//print all states if the state space is smallish
            displayStates(stateSpace);
        }
        else{
            printer.println("Computed " + stateSize + " different states.");
        }
        printer.println("State space computation took " + (printer.getTime() - startTime) + " ms.");
        printer.println("The state space contains " + stateSpace.getNumberOfMarkings() + " different markings and " + stateSpace.getNumberOfClocks() + " different clock vectors.");
        }
        taskStop = true;

        return stateSpace;
    }
    
    /**
     * Fires each enabled transition alone, giving one branch per transition plus whatever its
     * forced followers produce. The empty nonConflictingTW only serves as the starting label set;
     * executeMaximalStep copies it, so every step's label starts empty.
     */
    private void useInterleavingSemantics(Marking currentMarking, Clocks currentClocks) {
        TreeSet<Integer> preFiredTW = new TreeSet<Integer>(enabled);
        TreeSet<Integer> nonConflictingTW = new TreeSet<Integer>();

        for (Integer transition : preFiredTW) { //for all allowed transitions
            fireable.clear();
            fireable.add(transition);
            executeMaximalStep(currentMarking, currentClocks, nonConflictingTW);
        }//end for
    }

    /**
     * Fires all enabled transitions as one step when none conflict. Otherwise there is one step
     * per tuple from the conflict sets, each joined by every non-conflicting transition. Example:
     * if enabled is {0,1,2} and 0 and 1 form the only conflict set, each tuple from that set is
     * fired together with 2.
     */
    private void useMaximalSemantics(Marking currentMarking, Clocks currentClocks) {
        TreeSet<Integer> firedTW = new TreeSet<Integer>();
        TreeSet<Integer> nonConflictingTW = new TreeSet<Integer>();

        fireable.clear();
        fireable.addAll(enabled);
        
        Bin<Integer> conflictSets = findConflictSetsWithCapacity(currentMarking, nonConflictingTW);
       if (conflictSets.isEmpty()) {
           logger.info("No conflicts");
            executeMaximalStep(currentMarking, currentClocks, firedTW);
        } else {//resolve possible conflicts
            logger.info("Conflict sets: " + conflictSets); 
            Vector<Vector<Integer>> allCombinations = conflictSets.pickAllTuples(conflictSets);
            for (Vector<Integer> combination : allCombinations) {
                fireable.clear();
                fireable.addAll(nonConflictingTW);
                fireable.addAll(combination);
                executeMaximalStep(currentMarking, currentClocks, firedTW);
            }
        }
    }

    /**
     * Fires every subset produced by Subsets for each tuple joined with the non-conflicting
     * transitions, or of the whole enabled set when there is no conflict. priorResults compares
     * sets by content, so a subset reached from two tuples, such as {2} from both {0,2} and {1,2},
     * fires only once.
     */
    private void useCombinedSemantics(Marking currentMarking, Clocks currentClocks) {
        TreeSet<Integer> firedTW = new TreeSet<Integer>();
        TreeSet<Integer> nonConflictingTW = new TreeSet<Integer>();

        fireable.clear();
        fireable.addAll(enabled);
                        
        Bin<Integer> conflictSets = findConflictSetsWithCapacity(currentMarking, nonConflictingTW);
        if (!conflictSets.isEmpty()) { //conflict sets found
            Vector<TreeSet<Integer>> priorResults = new Vector<TreeSet<Integer>>();
                    
            Vector<Vector<Integer>> allCombinations = conflictSets.pickAllTuples(conflictSets);
            for (Vector<Integer> combination : allCombinations) {
                // The tuple vector is extended in place, so its subsets include the
                // non-conflicting transitions.
                combination.addAll(nonConflictingTW);
                //get all combinations of the conflict set
                Vector<Vector<Integer>> maximalSteps = new Subsets<Integer>(combination).getSubsets();
                for (Vector<Integer> maximalStep : maximalSteps) {
                    fireable.clear();
                    fireable.addAll(maximalStep);

                    if (!priorResults.contains(fireable)) {
                        priorResults.add(new TreeSet<Integer>(fireable));
                        executeMaximalStep(currentMarking, currentClocks, firedTW);
                    }
                }
            }
        }
        else {
            Vector<Vector<Integer>> combinations = new Subsets<Integer>(fireable).getSubsets();
            for (Vector<Integer> combination : combinations) {
                
                fireable.clear();
                fireable.addAll(combination);
                executeMaximalStep(currentMarking, currentClocks, firedTW);
                
            }
        }
        
    }

    public int getNoStates() {
        return stateSpace.getStates().size();
    }

    private State getStateAt(int index) {
        return stateSpace.getStates().elementAt(index);
    }

    /**
     * Fires fireable on copies and adds each fired transition's number to a copy of the label set.
     * It keeps firing the forced followers, resolving conflicts among them by tuples joined with
     * the non-conflicting followers, until nothing is forced. The final marking and clocks then
     * become a new or existing state linked from the current state. Because every call copies the
     * label set, labels gather along one chain of forced firings but never pass between sibling
     * branches. Example: firing index 0, which forces index 3, yields the label {1, 4}.
     */
    private void executeMaximalStep(Marking currentMarking, Clocks currentClocks, TreeSet<Integer> firedTW) {
        Marking nextMarking = new Marking(currentMarking);
        TreeSet<Integer> nonConflictingTW = new TreeSet<Integer>();
        Clocks nextClocks = new Clocks(currentClocks);
        TreeSet<Integer> preFiredTW = new TreeSet<Integer>(firedTW);//a new temp one of the same sort
        fireTransitions(nextMarking, nextClocks, preFiredTW);

        fireable.clear();
        fireable.addAll(forced);
        if (!fireable.isEmpty()) {//fire the forced transitions next
            Bin<Integer> conflictBin = findConflictSetsWithCapacity(nextMarking, nonConflictingTW);
            if (conflictBin.isEmpty()) {
                executeMaximalStep(nextMarking, nextClocks, preFiredTW);
            } else {
                Vector<Vector<Integer>> allCombinations = conflictBin.pickAllTuples(conflictBin);
                for (Vector<Integer> combination : allCombinations) {
                    fireable.clear();
                    fireable.addAll(nonConflictingTW);
                    fireable.addAll(combination);
                    executeMaximalStep(nextMarking, nextClocks, preFiredTW);
                }
            }
        } else {//end of recursion
            createState(nextMarking, nextClocks, preFiredTW);
        }
    }

    /**
     * Groups the transitions in fireable into conflict sets. Starting from each transition t,
     * another transition s joins t's set only if, for every member c already in it, some place of
     * t would go below zero or above capacity when the current tokens are changed by the
     * incidences of c and s together. One-member sets are dropped, and equal sets are kept once.
     * When nonConflictingTW is given, it ends up as fireable minus every transition in a recorded
     * set.
     */
    private Bin<Integer> findConflictSetsWithCapacity(Marking currentMarking, TreeSet<Integer> nonConflictingTW) {
        Vector<TreeSet<Integer>> conflictSets = new Vector<TreeSet<Integer>>();
        if(nonConflictingTW!=null){
            nonConflictingTW.clear();
            nonConflictingTW.addAll(fireable);
        }
        
        for(Integer transition : fireable){
            TreeSet<Integer> conflictSet = new TreeSet<Integer>();
            conflictSet.add(transition);
            nextTransition:
            for(Integer secTransition : fireable){

                if(transition.equals(secTransition)){//self
                    continue;
                }
                //secTransition joins the set only if it conflicts with every member
                for(Integer cTransition : conflictSet){
                    boolean capacityLimit = false;
                    //capacity test
                    for (Integer place : transitionPlaces.get(transition)) {
                        int cap = capacities[place];
                        // Example: a place with 1 token and capacity 1, where c and s both have
                        // incidence -1, gives 1 - 1 - 1 = -1, so the pair conflicts.
                        float tokens = currentMarking.getPlaceTokens(place + 1) + 
                                incidenceMatrix[place][cTransition] +
                                incidenceMatrix[place][secTransition];
                        //if the number of tokens is below zero or above the given capacity limit...
                        if(tokens < 0 || tokens > cap){
                            capacityLimit = true;
                        }
                    }
                    if(capacityLimit == false){//no limits were surpassed in any places
                        // One member that does not conflict with s is enough to keep s out of this
                        // set.
                        continue nextTransition;//not a conflict
                    }
                }
                conflictSet.add(secTransition);
                if(nonConflictingTW!=null){
                    nonConflictingTW.remove(secTransition);
                }
            }
            
            if(conflictSet.size()>1){//a conflict needs at least two transitions
                // TreeSet equality compares elements, so the same set found from two starting
                // transitions is recorded once.
                if(!conflictSets.contains(conflictSet)){
                    conflictSets.add(conflictSet);
                    if(nonConflictingTW!=null){
                        nonConflictingTW.remove(transition);
                    }
                }
            }
        }
        
        return new Bin<Integer>(conflictSets);
        
    }
    
    /**
     * Uses an empty label set; since no current state exists yet, createState numbers this state 1
     * and adds no edge.
     */
    private State goToInitialState() {
        State currentState;

        currentState = createState(stateModel.getMarking(), stateModel.getClocks(), new TreeSet<Integer>());
        stateModel.setCurrentState(currentState);
        return currentState;
    }

    /**
     * Fires fireable without recording labels, as the bounded construction does.
     */
    private void fireTransitions(Marking marking, Clocks clocks) {
        fireTransitions(marking, clocks, null);
    }
    
    /**
     * Applies the incidence of every transition in fireable to the marking, one after another;
     * since the changes simply add up, the order does not matter. A place whose tokens a
     * transition takes, shown by a positive outputMatrix entry, has its clock reset to zero.
     * Afterwards, forced holds each event-arc follower of a fired transition that is enabled by
     * tokens, capacity and time in the new marking and clocks, and by conditions in the current
     * state before this step.
     */
    private void fireTransitions(Marking marking, Clocks clocks, TreeSet<Integer> firedTW) {
        
        int transitionsToFire = fireable.size();
        
        int tokenIndex, placesCount = incidenceMatrix.length;
        
        float currentToken, change;
        
        logger.info("firing set " + fireable);
        
        for (Integer xTransition : fireable) {
            
            if(firedTW!=null){
                // Labels use one-based numbers, so index 0 is recorded as 1 and printed as t1.
                firedTW.add(xTransition+1);//index to number
            }
                
        
            for (Integer xPlace : transitionPlaces.get(xTransition)) {
                tokenIndex = xPlace;
                currentToken = marking.getPlaceTokens(tokenIndex + 1);

                change = incidenceMatrix[tokenIndex][xTransition];

                currentToken += change;

                if (outputMatrix[tokenIndex][xTransition] > 0.0f) {
                    clocks.setPlaceClock(tokenIndex + 1, 0.0f);
                }
                marking.setPlaceTokens(currentToken, tokenIndex + 1);
            }
        }        
        forced.clear();
        //find the transitions forced by the fired ones
        for (Integer xTransition : fireable) {
            for (Integer forcedTransition : eventsPreMatrix.get(xTransition)) {
                if (isEnabledByMarking(marking, clocks, false, forcedTransition) && isEnabledByMarking(stateModel.getCurrentState().getMarking(), stateModel.getCurrentState().getClocks(), forcedTransition)) {
                    logger.info("forced transition at " + forcedTransition + " is enabled");
                    forced.add(forcedTransition);
                }
            }
        }             

    }
    
    /**
     * True when every entry is zero or the array is empty; the loop stops at the first non-zero
     * entry.
     */
    private boolean isEmptySet(int[] set){
        boolean retVal = true;
        for(int i=0; i<set.length && retVal == true; i++){
            retVal = (set[i] == 0);
        }
        return retVal;
    }
    
    /**
     * Unlike fireTransitions, this collects every event-arc follower of fireable with no enabling
     * check.
     */
    private void computeForced(){
        int transitionsToFire = fireable.size();
        
        //clear old forced
        forced.clear();
        
        for(Integer xTransition : fireable){
            TreeSet<Integer> placeSet = eventsPreMatrix.get(xTransition);
            forced.addAll(placeSet);
        }                

    }
    
    /**
     * Looks for an existing state with the same marking number, delay and clock number; if one is
     * found, it only adds an edge to it from the current state and returns null. Otherwise it
     * creates, numbers and appends a new state and links it. The scan is skipped when addMarking
     * grew the found markings, since a new marking cannot belong to an existing state. The clock
     * vector is registered lazily, at the first state with a matching marking and delay, or after
     * the scan otherwise.
     */
    private State createState(Marking currentMarking, Clocks currentClocks, TreeSet<Integer> preFiredTW) {
        int stateNo;
        int time = 0;
        boolean trigger = (stateModel.getCurrentState() != null);
        currentMarking.completeInfo();
        currentClocks.completeInfo();
        time = stateModel.getDelay();

        int oldMarkingsSize = stateSpace.getFoundMarkings().size();
        int oldClockssSize = stateSpace.getFoundClocks().size();
        
        int markingNo = stateSpace.addMarking(currentMarking);
        int clockNo = -1;
        State newState;
        //If a new marking was added, no need to try and find the corresponding marking pairs
        if (oldMarkingsSize == stateSpace.getFoundMarkings().size()) {
            // 1. Search for states containing the Marking.
            for (State state : stateSpace.getStates()) {
                // A match also needs the same delay, so equal marking and clocks reached after
                // different time steps stay separate states.
                if (state.getMarkingNo() == markingNo && state.getDelay() == time) {
                    // -1 means the clocks are not registered yet.
                    if (clockNo == -1) {
                        clockNo = stateSpace.addClocks(currentClocks);
                    }
                    // 2. Search for state containing a matching Clock Vector.
                    if (state.getClockNo() == clockNo) {
                        // 3. If Both Marking and Clock Vector are found,
                        //    connect the existing state to the current one.
                        connectToCurrentState(state, preFiredTW);
                        return null;
                    }
                }
            }
        }
        //adds the clocks if they weren't found.
        if (clockNo == -1) {
            clockNo = stateSpace.addClocks(currentClocks);
        }
        // 4. If the Marking and Clock Vector not found.

        Marking newMarking = stateSpace.getMarkingWithId(markingNo);
        Clocks newClocks = stateSpace.getClocksWithId(clockNo);

        //create a new State
        newState = new State();
        stateNo = 1;
        // The first state, created with no current state, is numbered 1; later ones continue from
        // the last state in the list.
        if (trigger) {
            stateNo = states.lastElement().getStateNo() + 1;
        }
        newState.setStateNo(stateNo);
        newState.setMarking(newMarking);
        newState.setMarkingNo(markingNo);
        newState.setClocks(newClocks);
        newState.setClockNo(clockNo);
        newState.setCompareByValue(true);
        newState.setDelay(stateModel.getDelay());
        newState.setStateSpace(stateSpace);
        stateSpace.getStates().add(newState);


        connectToCurrentState(newState, preFiredTW);

        return newState;
    }

    /**
     * Creates an edge from the current state to oldState, labelled with preFiredTW in ascending
     * order, registers it with stateSpace and records it at both ends. When there is no current
     * state, as for the initial state, no edge is made.
     */
    private void connectToCurrentState(State oldState, TreeSet<Integer> preFiredTW) {
        RGTransition newRGTransition;

        State currentState = stateModel.getCurrentState();
        if (currentState == null) {
            return;
        }

        newRGTransition = new RGTransition();
        int[] rGTransitionsSet = new int[preFiredTW.size()];
        int i = 0;
        for (int idx : preFiredTW) {
            rGTransitionsSet[i++] = idx;
        }
        newRGTransition.setFromState(currentState);
        newRGTransition.setToState(oldState);
        newRGTransition.storeRGTransitionSet(rGTransitionsSet);

        newRGTransition.setStateSpace(stateSpace);

        stateSpace.addRGTransition(newRGTransition);

        //knowledge is going to be added to both two
        currentState.addOutgoingState(oldState);
        currentState.addOutgoingRGTransitions(newRGTransition);
        oldState.addIncomingState(currentState);
        oldState.addIncomingRGTransitions(newRGTransition);
    }

    /**
     * Rebuilds enabled from the current state's marking with the given, possibly advanced, clocks.
     * Candidates are the time-bounded post transitions of the places the marking reports. A
     * candidate is enabled when its conditions hold, no event arc points at it, and at every place
     * it touches the time window is open and firing keeps the tokens between 0 and capacity.
     * Example: a place with 2 tokens and capacity 3 allows incidence -1 (1 left) but not +2 (4
     * tokens).
     */
    private void findEnabledSpontaneous(Clocks clocks) {
        int index;
        enabled.clear();
        boolean enabledT, iEnabled, timeEnabled;
        float postValue;
        Marking marking = stateModel.getCurrentState().getMarking();
        for (int i : marking.getIndices()) {
            for (Integer j : postTransitions.get(i)) {
                int transition = j;

                enabledT = isConditionsEnabled(transition, marking) && !hasIncomingEvents(transition);

                for (Integer place : transitionPlaces.get(transition)) {
                    index = place;
                    //only check if others are enabled here.
                    if (enabledT == false) {
                        break;
                    }
                    timeEnabled = isTimeEnabled(index, transition, clocks);

                    postValue = marking.getPlaceTokens(index + 1) + incidenceMatrix[index][transition];

                    iEnabled = postValue >= 0 && postValue <= capacities[index] && timeEnabled;
                    enabledT = enabledT && iEnabled;
                }
                if (enabledT) {
                    enabled.add(transition);
                }
            }
        }

    }

    /**
     * Checks every transition below neverEnabledIndex, so the last transition is never included.
     */
    private void findEnabledByMarking(Marking marking, Clocks clocks) {
        markingEnabled.clear();
        for (int i = 0; i < neverEnabledIndex; i++) {
            if (isEnabledByMarking(marking, clocks, i)) {
                markingEnabled.add(i);
            }
        }
    }
    
    private boolean isEnabledByMarking(Marking marking, Clocks clocks, int i) {
        return isEnabledByMarking(marking, clocks, true, i);
    }

    /**
     * Applies the same test as the inner loop of findEnabledSpontaneous to one transition with any
     * marking, without the event-arc check and with the condition check optional. A transition
     * that touches no place passes on its conditions alone.
     */
    private boolean isEnabledByMarking(Marking marking, Clocks clocks, boolean checkConditions, int i) {
        boolean enabledT, iEnabled, timeEnabled;
        int index;
        float postValue;

        enabledT = !checkConditions || isConditionsEnabled(i, marking);

        for (Integer place : transitionPlaces.get(i)) {
            index = place;

            //only check if others are enabled here.
            if (enabledT == false) {
                break;
            }
            timeEnabled = isTimeEnabled(index, i, clocks);

            postValue = marking.getPlaceTokens(index + 1) + incidenceMatrix[index][i];

            iEnabled = postValue >= 0 && postValue <= capacities[index] && timeEnabled;
            enabledT = enabledT && iEnabled;
        }
        return enabledT;
    }
    
    /**
     * Tests one transition assuming every transition in enabled fires with it. Its time window
     * must be open at each place, with a negative upper bound meaning no limit. Each place must
     * hold the tokens it takes both before and after adding the incidences of all enabled
     * transitions, and adding its own incidence must not exceed capacity.
     */
    private boolean isEnabledWithOthers(Marking marking, Clocks clocks, int i) {
        boolean enabledT;
        int index;

        enabledT = isConditionsEnabled(i, marking);
        logger.info("Checking forced transition at " + i);
        if (enabledT == false) {
            
            logger.info("...not condition enabled");
            return false;
        }

        
        for (Integer place : transitionPlaces.get(i)) {
            index = place;
            
            float initMarking = marking.getPlaceTokens(index + 1);
            float capacity = capacities[index];
            float clock = clocks.getPlaceClock(index + 1);
            float boundSup = timeUBMatrix[index][i];
            float incidence = incidenceMatrix[index][i];
            
            //outside the time window
            if(clock < timeLBMatrix[index][i]){
                return false ;}
            if(clock > boundSup && boundSup >= 0.0f){
                return false;}
            
            if (outputMatrix[index][i] > initMarking)
            {return false;}// no tokens to spend
            //apply the changes of all enabled transitions
            for(Integer enab : enabled){
                initMarking += incidenceMatrix[index][enab];
            }
            if(outputMatrix[index][i] > initMarking ||
                    initMarking + incidence > capacity){
                return false;
            }
            
        }
        logger.info("...is enabled");
        return true;
    }


    /**
     * Collects into markingEnabled each transition below neverEnabledIndex whose conditions hold
     * and whose time-bounded pre-places hold enough tokens with an open time window; capacity is
     * not checked. Overwriting enabledT in the loop still acts as an AND, because a false value
     * breaks out on the next pass.
     */
    private void findAllPrePlaceEnabled(Marking marking, Clocks clocks) {
        int index;
        markingEnabled.clear();
        boolean enabledT, iEnabled, timeEnabled;
        float postValue;
        for (int i = 0; i < neverEnabledIndex; i++) {
            enabledT = isConditionsEnabled(i, marking);

            for (Integer place : transitionPrePlaces.get(i)) {
                index = place;
                //only check if others are enabled here.
                if (enabledT == false) {
                    break;
                }
                postValue = marking.getPlaceTokens(index + 1);
                iEnabled = (outputMatrix[index][i] <= postValue);
                timeEnabled = isTimeEnabled(index, i, clocks);

                enabledT = iEnabled && timeEnabled;
            }
            if (enabledT) {
                markingEnabled.add(i);
            }
        }
    }

    /**
     * Reads the bounds from the model on each call. Example: bounds 2 and 5 accept clocks 2 to 5
     * and reject 6; an upper bound of INFINITY accepts any clock from the lower bound up; two
     * NOT_FOUND bounds accept every clock.
     */
    private boolean isTimeEnabled(int index, int i, Clocks clocks) {
        float tempClock = clocks.getPlaceClock(index + 1);
        int boundInf = model.getTimeLBMatrix()[index][i];
        int boundSup = model.getTimeUBMatrix()[index][i];
        return (tempClock >= boundInf && (tempClock <= boundSup || boundSup == INFINITY)) || (boundSup == NOT_FOUND && boundInf == NOT_FOUND);
    }


    /**
     * True when, for every time-bounded post transition of the place, the clock has reached the
     * lower bound and either exceeds the upper bound or the upper bound is INFINITY. A place with
     * no such transition counts as expired. incrementTime stops advancing expired clocks, so with
     * an INFINITY bound a clock stops once it reaches its lower bound.
     */
    private boolean isExpired(int index, Clocks clocks) {
        float tempClock = clocks.getPlaceClock(index + 1);
        boolean enabledT = true;
        for (int j : postTransitions.get(index)) {
            int boundInf = timeLBMatrix[index][j];
            int boundSup = timeUBMatrix[index][j];
            
            enabledT = enabledT && (tempClock >= boundInf && (tempClock > boundSup || boundSup == INFINITY));
        }
        return enabledT;

    }

    /**
     * Every condition place must hold more than zero tokens and at least the condition arc weight;
     * a transition without condition places passes. The loop stops at the first failing place.
     */
    private boolean isConditionsEnabled(int transition, Marking marking) {
        float precondition;
        float tempMarking;

        boolean enabledT = true;
        for (Integer place : conditionPlaces.get(transition)) {

            precondition = conditionMatrix[place][transition];

            tempMarking = marking.getPlaceTokens(place + 1);
            enabledT = tempMarking > 0 && precondition <= tempMarking;
            if (!enabledT) { //one of the abort conditions is on.
                break;
            }
        }
        return enabledT;
    }

    private boolean hasIncomingEvents(int transition){
        return allForced[transition];
    }
    
    
    //advances the clocks of the marked, non-expired places by the smallest increment
    private float incrementTime(Clocks clocks) {
        float t;
        int[] markingVec;	
        Marking marking = stateModel.getCurrentState().getMarking();
        markingVec = marking.getIndices();
        t = smallestIncrement(clocks);

        // -1 from smallestIncrement means no lower bound lies ahead, so the clocks stay as they
        // are and -1 is passed on.
        if (t != -1) {
            for (int i : markingVec) {
                if (!isExpired(i, clocks)) {
                    clocks.setPlaceClock(i + 1, clocks.getPlaceClock(i + 1) + t);
                }
            }
            return t;
        } else {
            return -1;
        }

    }

    /**
     * Returns the smallest positive gap between a marked place's clock and a lower bound still
     * ahead of it, or -1 when there is none. Example: clock 1 with lower bounds 3 and 4 gives gaps
     * 2 and 3, so the result is 2.
     */
    private float smallestIncrement(Clocks clocks) {
        float value = -1, prevClock, deltaT;
        int[] markingVec;
        Marking marking;
        marking = stateModel.getCurrentState().getMarking();
        markingVec = marking.getIndices();

        for (int place : markingVec) {
            prevClock = clocks.getPlaceClock(place + 1);
            for (int i : postTransitions.get(place)) {

                //only lower bounds above the current clock count
                if (prevClock >= timeLBMatrix[place][i]) {
                    continue;
                }
                deltaT = timeLBMatrix[place][i] - prevClock;

                if ((value == -1 || value > deltaT) && deltaT > 0) {
                    value = deltaT;
                }
            }
        }

        return value;

    }

    /**
     * Alternates between recomputing enabled and advancing the clocks by smallestIncrement,
     * changing the clocks object in place. It stops when a transition is enabled or the summed
     * step is no longer positive. Example: nothing enabled at first and a jump of 2 that enables
     * something gives 2; something enabled at once gives 0; nothing enabled and no bound ahead on
     * the first pass gives -1. The float sum is truncated to an int delay.
     */
    private int takeTimeStep(Clocks clocks) {
        float timeStep = 0;
        do {

            findEnabledSpontaneous(clocks);

            if (enabled.isEmpty()) {
                float incrementTime = incrementTime(clocks);
                timeStep += incrementTime;
            }

        } while (enabled.isEmpty() && timeStep > 0);

        //discreet steps only..
        return (int) timeStep;
    }

    /**
     * Caches the matrices and takes the sizes from the input matrix's rows (places) and columns
     * (transitions); the last place and transition are kept out of the real counts. The two index
     * builders must run after the sizes and timeLBMatrix are set, as they read them. With no input
     * matrix, the sizes keep their previous values.
     */
    private void getModelInformation() {
        logger.info("Getting model information");
        outputMatrix = model.getOutputMatrix();
        inputMatrix = model.getInputMatrix();
        incidenceMatrix = model.getIncidenceMatrix();
        conditionMatrix = model.getConditionsPreMatrix();
        timeLBMatrix = model.getTimeLBMatrix();
        timeUBMatrix = model.getTimeUBMatrix();
        capacities = model.getCapacities();

        if (inputMatrix != null) {
            numPlaces = inputMatrix.length;
            numTransitions = inputMatrix[0].length;
        }
        neverMarkedIndex = numPlaces - 1;
        
        
        neverEnabledIndex = numTransitions - 1;
        
        numRealPlaces = numPlaces -1;
        numRealTransitions = numTransitions-1;
        logger.info("Number of NCES transitions: "+numRealTransitions);
        formEventsSet();
        formConditionsSet();
        
    }
    
    /**
     * Entry [i][j] true means an event arc from transition i to transition j. Only real
     * transitions get a row in eventsPreMatrix, so a true entry in a row at or past
     * numRealTransitions only marks j as forced. Without an events matrix, the sets stay as they
     * were.
     */
    private void formEventsSet() {
        boolean[][] eventsMatrix = model.getEventsPreMatrix();
        if(eventsMatrix==null){return;}
        
        forcingTransitions.clear();
        eventsPreMatrix = new Vector<TreeSet<Integer>>(numRealTransitions);
        allForced = new boolean[numTransitions];
        
        for (int i = 0; i < numRealTransitions; i++) {
            eventsPreMatrix.add(new TreeSet<Integer>());
            forcingTransitions.add(new TreeSet<Integer>());
        }

        for (int i = 0; i < eventsMatrix.length; i++) {//forcing/preset
            for (int j = 0; j < numRealTransitions; j++) {//all transitions
                if (eventsMatrix[i][j]) {
                    if (i < numRealTransitions ) {
                        eventsPreMatrix.get(i).add(j);
                    }
                    forcingTransitions.get(j).add(i);//index!
                    
                    allForced[j] = true;
                }
            }
        }
    }
    
    /**
     * For each transition column, one pass over the places builds the condition places of real
     * transitions, the time-bounded pre-places with their reverse map, and all places with
     * non-zero input or output entries.
     */
    private void formConditionsSet() {
        float[][] conditionMatrix2 = model.getConditionsPreMatrix();
        if(conditionMatrix2==null){return;}
        conditionPlaces.clear();
        transitionPrePlaces = new Vector<TreeSet<Integer>>(numTransitions);
        postTransitions = new Vector<TreeSet<Integer>>(numPlaces);
        transitionPlaces = new Vector<TreeSet<Integer>>(numTransitions);
        
        for (int i = 0; i < conditionMatrix2.length; i++) {
            postTransitions.add(new TreeSet<Integer>());
        }

        for(int i=0; i<numRealTransitions; i++){
            conditionPlaces.add(new TreeSet<Integer>());
        }
        
        for (int i = 0; i < conditionMatrix2[0].length; i++) {//transitions

            transitionPrePlaces.add(new TreeSet<Integer>());
            transitionPlaces.add(new TreeSet<Integer>());
            for (int j = 0; j < conditionMatrix2.length; j++) {//places
                // The i < numRealTransitions test keeps the last column out, as conditionPlaces
                // has no entry for it.
                if (conditionMatrix2[j][i] > 0 && i < numRealTransitions) {
                    conditionPlaces.get(i).add(j);
                }

                // An entry other than NOT_FOUND in the lower-bound matrix is what makes a place a
                // pre-place of the transition.
                if (timeLBMatrix[j][i] != NOT_FOUND) {
                    
                    transitionPrePlaces.get(i).add(j);
                    postTransitions.get(j).add(i);//no increment
                    
                }
                if(inputMatrix[j][i]!=0 || outputMatrix[j][i]!=0){
                    transitionPlaces.get(i).add(j);
                }
            }
        } 
    }

    public boolean isStateSpaceComputed() {
        return stateSpaceConstructed;
    }
    
    /**
     * Discards both state spaces and the stopped-run flag; the scratch sets are cleared and a new
     * StateModel made only when a model is set. The frontier is left to
     * computeStateSpace(Formula), which recreates it.
     */
    public void reset() {
        stateSpaceConstructed = false;
        interrupted = false;
        stateSpace = new StateSpace();
        tempStateSpace = new StateSpace();
        states = stateSpace.getStates();
        if(model!=null){
            stateModel = new StateModel(model);
            enabled.clear();
            markingEnabled.clear();
            forced.clear();
            fireable.clear();
        
        }
        else {
            stateModel = null;
        }

    }
    
    /**
     * Blocks until a character arrives on standard input; the character is not used, and a read
     * failure is ignored.
     */
    public static void pause() {
        printer.println("Press Enter to continue.");
        char c = 32;
        InputStreamReader in = new InputStreamReader(System.in);
        BufferedReader inKey = new BufferedReader(in);
        try {
            c = (char) inKey.read();
        } catch (IOException e) {
        }

    }
    
    
    /**
     * 
     * @param index The transition's number; converted to a zero-based index here.
     * @param disable Whether the transition/condition-arc is disabled
     * @param forcing Whether we are talking about forcing transition or condition arc
     */
    @Override
    public void setDisableTransition(int index, boolean disable, boolean forcing){
        // Disabling as forcing adds the extra index numRealTransitions to the transition's forcing
        // set, so allForced makes it non-spontaneous; enabling removes it again, and allForced
        // stays true if real event arcs remain. Disabling a condition arc adds the last place to
        // the transition's condition places, so isConditionsEnabled then requires that place to
        // hold at least the conditionMatrix entry in tokens. Example: number 3 acts on index 2.
        // Already computed state spaces are not changed.
        index = index - 1;
        
        if(forcing){
            if(disable){
                forcingTransitions.get(index).add(numRealTransitions);
            }
            else {
                forcingTransitions.get(index).remove(numRealTransitions);
            }
            allForced[index] = !forcingTransitions.get(index).isEmpty();
        }
        else {
            if(disable){
                conditionPlaces.get(index).add(numRealPlaces);
            }
            else {
                conditionPlaces.get(index).remove(numRealPlaces);
            }
        }
    }
    
    @Override
    public boolean getDisableTransition(int index, boolean forcing){
        // Reports whether the disable marker of setDisableTransition is present.
        index = index - 1;
        if(forcing){
            return forcingTransitions.get(index).contains(numRealTransitions);
        }
        return conditionPlaces.get(index).contains(numRealPlaces);
    }
            

    public void setComputationMode(ComputationMode mode) {
        // Only an actual change resets, so a stopped run can still be resumed when the same mode
        // is set again.
        if(this.mode!=mode){
            reset();
        }
        this.mode = mode;
    }

    public ComputationMode getComputationMode() {
        return mode;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public void setStateSpace(StateSpace stateSpace) {
        // Clearing interrupted means the next computeStateSpace call starts over, and its reset
        // replaces this space.
        this.stateSpace = stateSpace;
        interrupted = false;
    }


    public StateSpace getStateSpace() {
        return stateSpace;
    }
    

    /**
     * Renders every state as a line of padded state, marking, clock and delay numbers, followed by
     * one line per outgoing edge, e.g. "==0:{t1,t3}=> s5". The number after == is 0 for every
     * edge.
     */
    public String writeStateSpace() {
        String text = "\n";
        String tab ="     ";
        Vector<State> states;
        Vector<RGTransition> rgTransitions;
        int stateNr;
        int markingNr;
        int clockNr;
        int delay;
        int rgTransitionsCount = 0;
        int[] rgTransitionsSet;
        String stateString;
        String markingNrString;
        String clockNrString;
        String delayString;
        states = stateSpace.getStates();
        rgTransitions = stateSpace.getRGTransitions();
        taskStop = false;
        //Iterates through the StateSpace and add each state to the string with the set of RGTransitions
        for (State state : states) {
            
            //Set the numbers for the current state
            stateNr = state.getStateNo();
            markingNr = state.getMarkingNo();
            
            clockNr = state.getClockNo();
            
            delay = state.getDelay();
            
            stateString = Integer.toString(stateNr);
            markingNrString = Integer.toString(markingNr);
            clockNrString = Integer.toString(clockNr);
            delayString = Integer.toString(delay);
            
            stateString = cleanInteger(stateString);
            markingNrString = cleanInteger(markingNrString);
            clockNrString = cleanInteger(clockNrString);
            delayString = cleanInteger(delayString);
            
            //Goes through the outgoing RGTransitions for the current state
            rgTransitions = state.getOutgoingRGTransitions();
            text = text + "State nr. " + stateString + tab + "Marking nr." + markingNrString + tab + "Clocks nr." + clockNrString + tab + "Delay = " + delayString + "\n";
            for (RGTransition rg : rgTransitions) {
                rgTransitionsCount = 0;
                //Set the RGTransitionsSet to the current RGTransition set
                rgTransitionsSet = rg.getRGTransitionsSet();
                //Add all the RGTransitionsSets in the current set to the string
                text = text + "==" + rgTransitionsCount + ":{";

                for (int xrgTr : rgTransitionsSet) {

                    text = text + "t" + xrgTr;
                    // A comma follows each label whose value differs from the last label's; with
                    // distinct labels, only the final one gets none.
                    if (xrgTr != rgTransitionsSet[rgTransitionsSet.length - 1]) {
                        text += ",";
                    }
                }

                text += "}=> s" + rg.getToState().getStateNo() + "\n";
            }

        }
        return text;
    }
        
    //pads the number to a width of five characters
    private String cleanInteger(String integer) {
        int length = integer.length();
        
        // Example: "42" gets three leading spaces; strings of five or more characters come back
        // unchanged.
        int firstTab = 5-length;
        for(int i =0; i<firstTab; i++){
            integer = " "+integer;
        }
        
        return integer;
    }

    @Override
    public Model getModel() {
        return model;
    }
    
    /**
     * Example: {1, 0, 2} becomes "[1 0 2]".
     */
    public static String arrayToString(int[] array) {
        String newString = "[";
        int length = array.length;
        for (int i = 0; i < length - 1; i++) {
            newString += array[i] + " ";
        }
        newString += array[length - 1] + "]";

        return newString;
    }

    /**
     * Truncates each value to int first, so 1.7 tokens print as 1.
     */
    private static String arrayToString(float[] marking) {
        return arrayToString(floatArrayToInt(marking));
    }

    /**
     * Starts at 0, so an empty array, or one holding only negatives, gives 0.
     */
    private static int maximum(int[] state) {
        int max = 0;
        for (int i : state) {
            if(i>max){
                max = i;
            }
            
        }
        return max;
    }

    private static void displayStates(StateSpace stateSpace) {
        Vector<State> stateVec = stateSpace.getStates();
        
        printer.println("");
        
        for (State s : stateVec) {
            printState(s);
        }

        printer.println("A total of " + stateVec.size() + " states");
    }

    /**
     * Prints the marking and clocks truncated to ints and the delay, then each successor's number
     * with the labels of the edge to it.
     */
    private static void printState(State state) {
        System.out.print("State " + state.getStateNo() + ": " + arrayToString(state.getMarking().getMarking()) + " clocks: " + arrayToString(state.getClocks().getClocks()) + " delay: " + state.getDelay());

        Vector<RGTransition> rgTransitions = state.getOutgoingRGTransitions();
        System.out.print("\npost states are:");
        for (RGTransition rgt : rgTransitions) {
            
            System.out.print(" " + rgt.getToState().getStateNo() + " (");

            for (int r : rgt.getRGTransitionsSet()) {
                System.out.print(" t" + r);
            }
            System.out.print(" )");
        }
        System.out.println("");
    }
    
    
    /**
     * Casting truncates toward zero: 2.7 gives 2 and -1.5 gives -1.
     */
    public static int[] floatArrayToInt(float[] intArray){
        
        int[] newArray = new int[intArray.length];
        for(int i=0; i<newArray.length; i++){
            newArray[i] = (int)intArray[i];
        }
        
        return newArray;
    }
    
    private float[] intArrayToFloat(int[] intArray){
        
        float[] newArray = new float[intArray.length];
        for(int i=0; i<newArray.length; i++){
            newArray[i] = (float)intArray[i];
        }
        
        return newArray;
    }

    /**
     * Creates states with zero-filled vectors of the given size until the heap runs out, then
     * reports how many fit.
     */
    private static void testMemoryConsumption(int size){
        Marking m;
        Clocks c;
        State s;
        Vector<State> test = new Vector<State>();
        try{
            while(true){
                m = new Marking(new float[size]);
                c = new Clocks(new float[size]);
                
                s = new State();
                s.setMarking(m);
                s.setClocks(c);
                test.add(s);
                System.out.print("\r"+test.size()+" states created.");
            }
        }
        catch(OutOfMemoryError er){
            System.gc();
            System.out.println("Ran out of memory after computing "+test.size()+" states.");
            System.out.println("The complete error report follows:\n"+er.getMessage());
        }
    }

    
    public static void main(String[] args) {
        constructorTest();
    }

    /**
     * Returns false at the first negative token count found, reporting its zero-based place index.
     */
    public static boolean checkStateSpace(StateSpace stateSpace){
        float tokens;
        
        for(State s : stateSpace.getStates()){
            
            int statePlaces = s.getMarking().getMarking().length;
            for(int i=0; i< statePlaces ; i++)
            {
                tokens = s.getMarking().getPlaceTokens(i+1);
				
                if(tokens < 0){
                    logger.severe("Place at "+i+" has "+tokens+"!");
                    return false;
                }
		
            }
        }
        
        
        return true;
    }
    
    /**
     * Loads a model from a fixed file name and directory, runs the full construction and returns
     * the constructor for inspection.
     */
    public static StateSpaceConstructor constructorTest(){
        
        String filename, fileDir;

        filename = "plant_and_controller.xml";
        fileDir = "C:\\USER\\Experiments\\traffic_light\\xml\\";
        
        Model model = new Model();
        model.loadNces(filename, fileDir);
        StateSpaceConstructor dc = new StateSpaceConstructor(model);
        
        dc.computeStateSpace();
        
        return dc;
    }
    
    
    @Override
    public String getTaskName() {
        return TASK_NAME;
    }

    
    @Override
    public void stopTask() {
        // Setting both flags makes the running loop end after its current pass and makes the next
        // call resume instead of restarting.
        taskStop = true;
        interrupted = true;
        printer.println("Task has been stopped");
    }

    
    @Override
    public boolean isStopped(){
        return taskStop;
    }

    
    @Override
    public int getMaxStatus() {
        // INDETERMINATE_STATUS, so no maximum is known.
        return taskStatusMax;
    }

    
    @Override
    public int getCurrentStatus() {
        // Progress is the number of states in stateSpace, which in bounded mode counts only
        // promoted states.
        return this.getNoStates();
    }

    @Override
    public void pauseFor(long ms) {
        // Only stores the requested wait in waitTime.
        waitTime = ms;
    }
    
}
