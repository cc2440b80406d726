/*
 * Simulates the token game of the net held in the static field nces. From the current marking it
 * builds a maximal step, fires it on the net's own places, and records each new marking as a State
 * in the static StateSpace until a marking repeats. The fields nces, SESA and space are shared by
 * every method and instance, so initialize or a constructor must run before computeStateSpace. A
 * step starts with transitions that have no pre signals and whose pre and condition places hold
 * tokens. These are filtered by place capacities and then grown by the transitions they signal.
 */
package fi.dalviria.pe.movida;

import fi.dalviria.pe.movida.analysis.Marking;
import fi.dalviria.pe.movida.analysis.RGTransition;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.nces.FlowArc;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESLoaderDOM;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.sesa.SESAFileWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

public class StateSpaceComputer implements Runnable {
    /**
     * Static, so a second constructor or initialize call replaces the net and space seen by all
     * instances and by every static helper.
     */
    private static NCES nces;
    private static SESAFileWriter SESA;
    private static StateSpace space;

    /**
     * Uses the built-in example net and a fresh space. Unlike the other constructor, it neither
     * creates SESA nor runs demodularize.
     */
    public StateSpaceComputer() {
        setExampleNCES();
        space = new StateSpace();
    }

    /**
     * All set-up, including rewriting the net through demodularize, happens in initialize.
     */
    public StateSpaceComputer(NCES newNCES) {
        initialize(newNCES);
    }

    /**
     * Loads the net from a fixed directory and runs the computation on a new thread, whose run
     * prints the number of states found.
     */
    public static void main(String args[]) {
        String filepath = "C:\\Users\\example\\MovidaGen\\examples\\traffic_light\\combined\\";
        NCES nces = new NCESLoaderDOM().load("plant_and_controller.xml", filepath);
        StateSpaceComputer newStateSpaceComputer = new StateSpaceComputer(nces);
        Thread thread = new Thread(newStateSpaceComputer);
        thread.start();
    }

    public void run() {
        StateSpace stateSpace = new StateSpace();

        List list = nces.getALLNCESTransitions();
        Vector places = new Vector();
        places.addAll(nces.getAllNCESPlaces());

        // computeStateSpace fills the static space as well as returning it, so its count is what
        // gets printed.
        stateSpace = computeStateSpace(nces);
        System.out.println("Found " + stateSpace.getNumberOfStates() + " states.");
    }

    /**
     * Each marking gets exactly one successor, the chosen maximal step, so the result is a single
     * path that ends by looping back to an earlier state. The helpers read the static nces rather
     * than this parameter, and they change its tokens, so afterwards the net holds the repeated
     * marking. States go into the static space, which only initialize and the constructors
     * replace, so a second call adds to the same space.
     */
    public static StateSpace computeStateSpace(NCES nces) {
        int currentMarking[];
        Marking marking = new Marking();
        List markingList = new Vector();
        int currentStateNo;
        boolean continueSearch;
        int prevMarking[];
        List enabledTransitions = new Vector();
        Marking newMarking;
        State previousState = null;
        State nextState = new State();
        List stateList = new Vector();
        boolean alreadyExists;

        alreadyExists = false;
        currentMarking = getMarkingVector();

        currentStateNo = 1;
        continueSearch = true;
        while (continueSearch) {
            prevMarking = currentMarking;

            newMarking = new Marking(intArrayToFloat(currentMarking));
            // Stops at the first marking equal, by Marking.equals, to one already recorded; that
            // marking gets no new state.
            if (markingList.contains(newMarking)) {
                alreadyExists = true;
                continueSearch = false;
            }
            else {

                markingList.add(newMarking);
                nextState = new State();
                nextState.setMarking(newMarking);
                // States are numbered 1, 2, 3 in the order their markings are first reached.
                nextState.setStateNo(currentStateNo++);
                space.addState(nextState);
                if (previousState != null) {
                    // Links each new state to the one reached just before it; the first state has
                    // no predecessor.
                    connectStates(previousState, nextState);
                }
                previousState = nextState;
                stateList.add(nextState);

                // Fires the step on the net's places, which is why the marking must be read again
                // on the next line.
                takeStep(findMaximalSequence());

                currentMarking = getMarkingVector();
            }
        }
        // Closes the path by linking the last new state to the repeated marking's own state.
        if (previousState != null) {
            // markingList and stateList are appended in the same branch, so an index in one names
            // the matching entry in the other. Example: markings A, B, C, B give states 1, 2, 3
            // with arcs 1→2 and 2→3, and here index 1 adds the closing arc 3→2.
            int repeatedIndex = markingList.indexOf(new Marking(intArrayToFloat(currentMarking)));
            connectStates(previousState, (State) stateList.get(repeatedIndex));
        }
        return space;
    }

    /**
     * Records the link three ways: in prev's outgoing list, in next's incoming list, and as an
     * RGTransition added to the static space. No fired transitions are stored on it.
     */
    private static void connectStates(State prev, State next) {
        RGTransition currentRGTransition = new RGTransition();
        currentRGTransition.setStateSpace(space);
        prev.addOutgoingState(next);
        next.addIncomingState(prev);
        currentRGTransition.setFromState(prev);
        currentRGTransition.setToState(next);
        space.addRGTransition(currentRGTransition);
    }

    /**
     * Initializes references and demodularizes the NCES
     * @param newNCES - NCES to be initialized
     */
    public static void initialize(NCES newNCES) {
        nces = newNCES;
        // SESA must be built from the new net before demodularize, which calls it.
        SESA = new SESAFileWriter(nces);
        // A fresh space, so states from an earlier net are not mixed in.
        space = new StateSpace();
        demodularize();
    }

    /**
     * Runs the same loop as computeStateSpace but only counts distinct markings. The carriage
     * return rewrites the running count on one console line.
     */
    private void countAllMarkings() {
        int currentMarking[];
        Marking marking = new Marking();
        List markingList = new Vector();
        int currentStateNo;
        boolean continueSearch;
        int prevMarking[];
        List enabledTransitions = new Vector();
        Marking newMarking;

        currentMarking = getMarkingVector();

        currentStateNo = 1;
        continueSearch = true;
        while (continueSearch) {
            System.out.print("\r");
            System.out.print(markingList.size());
            prevMarking = currentMarking;

            newMarking = new Marking(intArrayToFloat(currentMarking));
            if (markingList.contains(newMarking)) {
                continueSearch = false;
                System.out.println(" (final count)");
            }
            else {
                markingList.add(newMarking);

                takeStep(findMaximalSequence());

                currentMarking = getMarkingVector();
            }
        }
        System.out.println("");
    }

    /**
     * Steps the net interactively: it prints the marking and the step, fires the step, then waits
     * on pause. It ends when the user enters Q, or when a step leaves the marking unchanged, for
     * example an empty step.
     */
    private static void takeMaximalSteps() {
        int currentMarking[];
        int prevMarking[];
        List prevEnabledTransitions;
        List enabledTransitions = new Vector();

        currentMarking = getMarkingVector();

        boolean continueStepping;
        continueStepping = true;
        while (continueStepping) {
            prevMarking = currentMarking;

            enabledTransitions = findMaximalSequence();
            System.out.println(arrayToString(currentMarking) + " next step " + arrayToString(getCharVector(enabledTransitions)));
            for (int i = 0; i < enabledTransitions.size(); i++) {
                System.out.print(enabledTransitions.get(i) + " ");
            }
            System.out.print("\n");
            takeStep(enabledTransitions);

            currentMarking = getMarkingVector();
            // pause is evaluated before the comparison, so the user is prompted even after the
            // final step.
            continueStepping = pause() && !arraysAreEqual(prevMarking, currentMarking);
        }
    }

    /**
     * The first loop filters the token-enabled spontaneous candidates by capacity until the set
     * settles, merging each pass into maximalSequence without duplicates. The empty-bodied while
     * then calls addForced until it adds nothing, so transitions signaled by forced transitions
     * are included too.
     */
    private static List<Transition> findMaximalSequence() {
        List maximalSequence = new Vector();
        List preSequence = findPreStateEnabled();
        // eliminateUnfireable updates preMarking in place. Each candidate is therefore tested
        // against the marking left by those accepted before it, and that marking carries into
        // later passes.
        int preMarking[] = getMarkingVector();
        boolean doesChange;

        do {
            doesChange = eliminateUnfireable(preSequence, preMarking);
            addSequence(preSequence, maximalSequence);
        } while (doesChange);
        boolean addedForced;
        addedForced = false;
        while (addForced(maximalSequence)) {
        }
    
        return maximalSequence;
    }

    /**
     * For each candidate in order, it fires that transition alone on preMarking and keeps it only
     * if no place then exceeds its capacity; a kept transition's marking replaces preMarking.
     * Example: place p has capacity 1 and 0 tokens, and t1 and t2 each add a token to p; t1 gives
     * 1 and is kept, then t2 gives 2 and is dropped. Only the upper bound is tested. Returns true,
     * and rewrites preSequence, when the kept set differs ignoring order.
     */
    private static boolean eliminateUnfireable(List<Transition> preSequence, int[] preMarking) {
        List fixedPreSequence = new Vector();
        List sequence = new Vector();
        boolean doesChange;
        doesChange = false;

        copySequence(preSequence, sequence);
        for (int j = 0; j < preSequence.size(); j++) {
            List singleTransitionSequence = new Vector();
            singleTransitionSequence.add(preSequence.get(j));
            int singleTransitionMarking[] = calculateNewMarkings(singleTransitionSequence, preMarking);
            if (areConsistent(singleTransitionMarking)) {
                System.arraycopy(singleTransitionMarking, 0, preMarking, 0, singleTransitionMarking.length);

                fixedPreSequence.add(preSequence.get(j));
            }
        }
        if (!equalSequences(fixedPreSequence, preSequence)) {
            doesChange = true;
            copySequence(fixedPreSequence, preSequence);
        }

        return doesChange;
    }

    /**
     * Starts from the marking after the whole current sequence, finds the enabled transitions
     * signaled by its members, filters them by capacity like the spontaneous ones, and appends the
     * new ones. Returns true only when maximalSequence grew. Nothing is appended twice and the
     * transition list is finite, so findMaximalSequence's loop ends.
     */
    private static boolean addForced(List<Transition> maximalSequence) {
        List preSequence = new Vector(maximalSequence);
        // Enabling here is judged by isEnabled on the net's current tokens, not on preMarking.
        List preForcedSequence = forcedTransitions(maximalSequence);
        List forcedSequence = new Vector(preForcedSequence);
        int preMarking[];
        int marking[];
        boolean doesChange;

        List postSequence = new Vector();
        preMarking = getMarkingVector();
        preMarking = calculateNewMarkings(maximalSequence, preMarking);
        doesChange = false;
        do {
            doesChange = eliminateUnfireable(forcedSequence, preMarking);
            addSequence(forcedSequence, postSequence);
        } while (doesChange);
        addSequence(postSequence, maximalSequence);

        if (!equalSequences(maximalSequence, preSequence)) {
            return true;
        }
        return false;
    }

    /**
     * A candidate needs at least one token on every pre place and every condition place, and no
     * incoming signals. Post-place capacity is left to eliminateUnfireable.
     */
    private static List<Transition> findPreStateEnabled() {
        List tempList = new Vector();
        int placeToken;
        Vector placeList = new Vector();

        placeList.addAll(nces.getAllNCESPlaces());
        // for all ncestransitions
        for (Transition currentTransition : nces.getALLNCESTransitions()) {
            // for all places
            boolean preCon = true;
            for (Place currentPlace : (Vector<Place>)placeList) {
                boolean isConnected = isConnectedTo(currentPlace, currentTransition);
                boolean areConditions = currentTransition.getPreConditions().contains(currentPlace);
                // Despite its name, this is true when the place holds no token.
                boolean hasTokens = currentPlace.getToken() < 1;
                // a pre place or condition place without tokens blocks the transition
                if ((isConnected || areConditions) && hasTokens) {
                    preCon = false;
                    break;
                }
            }
            if (preCon && !isForced(currentTransition)) {
                tempList.add(currentTransition);
            }
        }
        return tempList;
    }

    /**
     * All transitions without pre signals, whatever the marking.
     */
    private static List<Transition> findSpontaneous() {
        List<Transition> nceslist = nces.getALLNCESTransitions();
        List tempList = new Vector();

        // for all ncestransitions
        for (Transition currentTransition : nceslist) {
            // if transition is spontaneous
            if (!isForced(currentTransition)) {
                // add it to return list
                tempList.add(currentTransition);
            }
        }
        return tempList;
    }

    /**
     * Position i of the marking is matched to the i-th place in getAllNCESPlaces order, which is
     * why a length mismatch is rejected. Example: marking [1, 2] with capacities [1, 1] fails at
     * index 1.
     */
    private static boolean areConsistent(int[] singleTransitionMarking) {
        boolean isConsistent = true;
        Vector places = new Vector();
        places.addAll(nces.getAllNCESPlaces());
        //if the number of places and marking vector do not match return false;
        if (singleTransitionMarking.length != places.size()) {
            return false;
        }
        for (int i = 0; i < singleTransitionMarking.length  && isConsistent; i++) {
            Place place = (Place) places.get(i);
            isConsistent = (singleTransitionMarking[i] <= place.getCapacity());
        }
        return isConsistent;
    }

    /**
     * isEnabledSpontaneous prints each transition it accepts, so this method prints as it goes.
     */
    private static List<Transition> findEnabled() {
        List list = nces.getALLNCESTransitions();
        List templist = new Vector();

        // for all ncestransitions
        for (Transition currentTransition : (List<Transition>)list) {
            if (isEnabledSpontaneous(currentTransition)) {
                templist.add(currentTransition);
            }
        }
        return templist;
    }
    
    /**
     * Builds the text of the marking equation M' = M + C·u, with C from getIncidenceMatrix and u
     * the 0/1 vector of the step from maximalSteps. It also stores newnces in the static nces
     * field used by every helper.
     */
    public String getFundEquation(NCES newnces) {
        String returnString = "";
        Vector places = new Vector();
        List transitions;
        int placesSize, transitionsSize;
        int incidenceMatrix[][];
        int markingVector[];
        int charVector[];
        int followingMarkingVector[];
        int transitionVector[];
        List maximalStep;
        
        nces = newnces;
        transitions = nces.getALLNCESTransitions();
        transitionsSize = transitions.size();
        places.addAll(nces.getAllNCESPlaces());
        placesSize = places.size();
        incidenceMatrix = getIncidenceMatrix();
        markingVector = new int[placesSize];
        for (int i = 0; i < markingVector.length; i++) {
            markingVector[i] = (int) ((Place)places.get(i)).getMarking();
        }
        
        transitionVector = new int[transitionsSize];
        maximalStep = maximalSteps();
        charVector = getCharVector(maximalStep);
        
        followingMarkingVector = new int[placesSize];
        // Reallocated with one entry per place to hold the product C·u row by row.
        transitionVector = new int[placesSize];
        
        for (int i = 0; i < placesSize; i++) {
            followingMarkingVector[i] = markingVector[i];
            transitionVector[i] = 0;
            for (int j = 0; j < transitionsSize; j++) {
                // Example: if row i of C is [-1, 1] and u = [1, 0], C·u is -1 here and M'[i] =
                // M[i] - 1.
                transitionVector[i] = transitionVector[i] + incidenceMatrix[i][j] * charVector[j];
                followingMarkingVector[i] = followingMarkingVector[i] + incidenceMatrix[i][j] * charVector[j];
            }
        }

        // Lays out M + C u, then M plus the product, then M'; the matrix prints as rows separated
        // by semicolons.
        returnString += returnString + "\n" + arrayToString(markingVector) + " + " + arrayToString(incidenceMatrix) + arrayToString(charVector) + "\n\n" + "= " + arrayToString(markingVector) + " + " + arrayToString(transitionVector) + "\n\n" + "= " + arrayToString(followingMarkingVector) + "\n";
        
        return returnString;
    }

    /**
     * Returns a new array M + C·u and leaves marking unchanged. Since the char vector is 0/1, a
     * transition listed twice counts once. Example: for p → t → q with marking [1, 0], t's column
     * is [-1, 1] and the result is [0, 1].
     */
    private static int[] calculateNewMarkings(List<Transition> sequence, int[] marking) {
        int sequenceVector[];
        int tempVector[] = null;
        int incidence[][] = getIncidenceMatrix();
        Vector placestable = new Vector();
        placestable.addAll(nces.getAllNCESPlaces());
        int placesNumber = placestable.size();
        int transitionsNumber = nces.getALLNCESTransitions().size();
        sequenceVector = getCharVector(sequence);
        tempVector = new int[placesNumber];

        for (int i = 0; i < placesNumber; i++) {
            tempVector[i] = marking[i];
            for (int j = 0; j < transitionsNumber; j++) {
                tempVector[i] = tempVector[i] + incidence[i][j] * sequenceVector[j];
            }
        }
        return tempVector;
    }

    /**
     * Rows follow getAllNCESPlaces order and columns getALLNCESTransitions order. An entry is -1
     * for a pre place, +1 for a post place, and 0 for both or neither, since the two adjustments
     * cancel.
     */
    private static int[][] getIncidenceMatrix() {
        Vector places = new Vector();
        places.addAll(nces.getAllNCESPlaces());
        List list = nces.getALLNCESTransitions();
        int matrix[][] = new int[places.size()][list.size()];
        for (int i = 0; i < list.size(); i++) {
            Transition trace = (Transition)list.get(i);
            for (int j = 0; j < places.size(); j++) {
                int temp = 0;
                Place place = (Place)places.get(j);
                if (isConnectedTo(place, trace)) {
                    temp--;
                }
                if (isConnectedFrom(place, trace)) {
                    temp++;
                }
                matrix[j][i] = temp;
            }
        }
        return matrix;
    }

    /**
     * Appends, in source order, only the transitions target does not yet contain by equals.
     */
    private static void addSequence(List<Transition> source, List<Transition> target) {
        for (Transition t : source) {
            if (!target.contains(t)) {
                target.add(t);
            }
        }
    }

    /**
     * Clears target first, so passing the same list as both arguments leaves it empty.
     */
    private static void copySequence(List<Transition> source, List<Transition> target) {
        target.clear();
        for (Transition t : source) {
            target.add(t);
        }
    }

    /**
     * List.remove drops only the first equal element for each source transition.
     */
    private static void removeTransitions(List<Transition> source, List<Transition> target) {
        for (Transition t : source) {
            target.remove(t);
        }
    }

    /**
     * Reads the net's current tokens through Marking and truncates each float toward zero.
     */
    private static int[] getMarkingVector() {
        return floatArrayToInt(new Marking(nces).getMarking());
    }

    /**
     * Seeds one candidate step per enabled spontaneous transition, grows each with the transitions
     * it forces, and returns the longest. On a tie the first in transition order wins; with no
     * seed the result is empty.
     */
    private static List<Transition> maximalSteps() {
        List longestList = nces.getALLNCESTransitions();
        int originalTokenValues[] = new int[longestList.size()];
        List working = new Vector();
        List returnList = new Vector();

        // start a step from each spontaneous enabled transition
        for (Transition currentTransition : (List<Transition>)longestList) {
            if (isEnabledSpontaneous(currentTransition)) {
                List temp = new Vector();
                temp.add(currentTransition);
                working.add(temp);
            }
        }

        for (int i = 0; i < working.size(); i++) {
            List templist = (List) working.get(i);
            expandStep(templist);
        }
        for (List currentList : (List<List>)working) {
            if (currentList.size() > returnList.size()) {
                returnList = currentList;
            }
        }

        return returnList;
    }

    /**
     * Changes tokens directly. For each transition, a pre-only place loses one token and a
     * post-only place gains one, while a place that is both keeps its count. No enabling or
     * capacity check is done here; callers choose the step first.
     */
    private static void takeStep(List<Transition> transitions) {
        Vector allPlaces = new Vector();
        allPlaces.addAll(nces.getAllNCESPlaces());
        for (int i = 0; i < transitions.size(); i++) {
            Transition tempTransition = transitions.get(i);
            for (int j = 0; j < allPlaces.size(); j++) {
                Place tempPlace = (Place) allPlaces.get(j);
                boolean connectedTo = isConnectedTo(tempPlace, tempTransition);
                boolean connectedFrom = isConnectedFrom(tempPlace, tempTransition);
                if (!connectedTo || !connectedFrom) {
                    if (connectedTo) {
                        tempPlace.setToken(tempPlace.getToken() - 1);
                    }
                    else if (connectedFrom) {
                        tempPlace.setToken(tempPlace.getToken() + 1);
                    }
                }
            }
        }
    }

    /**
     * Grows stepList in place with each enabled transition that its members signal and that it
     * lacks. It recurses after every addition, so the newcomers' signals are followed too. Each
     * recursion follows one addition, so the depth is bounded by the number of transitions.
     */
    private static void expandStep(List<Transition> stepList) {
        List fTrans;
        
        fTrans = forcedTransitions(stepList);
        if (fTrans.size() > 0 && !fTrans.equals(stepList)) {
            for (int i = 0; i < fTrans.size(); i++) {
                Transition currentFTransition = (Transition) fTrans.get(i);
                if (!stepList.contains(currentFTransition)) {
                    stepList.add(currentFTransition);
                    expandStep(stepList);
                }
            }
        }
    }

    /**
     * Entry i is 1 when the i-th net transition is in the list. Example: with net order t1..t4,
     * the list [t3, t1] gives [1, 0, 1, 0].
     */
    private static int[] getCharVector(List<Transition> listofTransitions) {
        List transitionList = nces.getALLNCESTransitions();
        int charVector[] = new int[transitionList.size()];
        for(int i = 0; i < transitionList.size(); i++) {
            if (listofTransitions.contains((Transition) transitionList.get(i))) {
                charVector[i] = 1;
            }
            else {
                charVector[i] = 0;
            }
        }
        return charVector;
    }

    /**
     * Uses getMarking rather than getToken, and a null transition counts as enabled. A place that
     * is both a pre and a post place never blocks, even at capacity, because the capacity test
     * applies only to post-only places.
     */
    private static boolean isEnabled(Transition currentTransiton) {
        boolean enabled = true;
        Place currentPlace;
    
        if (currentTransiton != null) {
            Vector places = new Vector();
            places.addAll(nces.getAllNCESPlaces());
            //goes through all places
            for (int p = 0; p < places.size(); p++) {
                currentPlace = (Place) places.get(p);
                boolean connectedTo = isConnectedTo(currentPlace, currentTransiton);
                boolean connectedFrom = isConnectedFrom(currentPlace, currentTransiton);
                boolean hasToken = (currentPlace.getMarking() >= 1);
                boolean canPushOff = (currentPlace.getMarking() == currentPlace.getCapacity());
                boolean conditionConnected = currentTransiton.getPreConditions().contains(currentPlace);

                //disabled if a pre place or condition place has no token,
                //or if a place that is only a post place is already at capacity
                if (((connectedTo || conditionConnected) && !hasToken) || (connectedFrom && !connectedTo && canPushOff)) {
                    enabled = false;
                }
            }
        }
        return enabled;
    }

    /**
     * True when the transition is enabled and has no incoming signals; it prints the label of each
     * such transition.
     */
    private static boolean isEnabledSpontaneous(Transition currentTransition) {
        boolean findForced = true;
        boolean enabled = isEnabled(currentTransition);
        
        // if transition is not enabled, no need to check further
        if (enabled) {
            // if enabled, check if it can be forced by other transitions
            // if it is forced, it cannot be spont
            enabled = !isForced(currentTransition);
        }
        if (enabled) {
            System.out.println(currentTransition.getLabel() + " is spontaneous and enabled");
        }

        return enabled;
    }

    /**
     * The loop body never uses the list element. The result is therefore whether this transition
     * has pre signals, or false when the net has no transitions.
     */
    private static boolean isForced(Transition currentTransition) {
        List nceslist = nces.getALLNCESTransitions();
        Transition currentPreTransition;
        boolean forced = false;
        // a transition counts as forced when it has incoming signal arcs
        for (int i = 0; i < nceslist.size() && !forced; i++) {
            currentPreTransition = (Transition) nceslist.get(i);
            forced = !(currentTransition.getPreSignals().isEmpty());
        }
        return forced;
    }

    /**
     * For each member of transitions, collects every enabled net transition whose pre signals
     * contain that member. A transition signaled by two members appears twice.
     */
    private static List forcedTransitions(List<Transition> transitions) {
        List forcedTransitionList = new Vector();
        List ncesList = nces.getALLNCESTransitions();
        for (int i = 0; i < transitions.size(); i++) {
            Transition currentTransition = transitions.get(i);
            for (int j = 0; j < ncesList.size(); j++) {
                Transition currentForced = (Transition) ncesList.get(j);
                if (isEnabled(currentForced)) {
                    if (currentForced.getPreSignals().contains(currentTransition)) {
                        forcedTransitionList.add(currentForced);
                    }
                }
            }
        }
        return forcedTransitionList;
    }

    /**
     * Method to check if a place is a preplace of a transition
     * @param testPlace
     * @param testTransition
     * @return true if testPlace is a preplace for testTransition
     */
    private static boolean isConnectedTo(Place testPlace, Transition testTransition) {
        boolean returnBoolean;
        returnBoolean = false;

        return testPlace.getPostTransitions().contains(testTransition);
    }
    

    /**
     * Method to check if a place is a postplace of a transition
     * @param testPlace
     * @param testTransition
     * @return true if testPlace is a postplace for testTransition
     */
    private static boolean isConnectedFrom(Place testPlace, Transition testTransition) {
        return testPlace.getPreTransitions().contains(testTransition);
    }

    /**
     * Prints a message when equal; arrays of different lengths are unequal.
     */
    private static boolean arraysAreEqual(int[] array1, int[] array2) {
        boolean isEqual = (array1.length == array2.length);
        for (int i = 0; i < array1.length && isEqual; i++) {
            isEqual = (array1[i] == array2[i]);
        }
        if (isEqual) System.out.println("arrays are equal");
        return isEqual;
    }

    private static char getCharacter() {
        InputStreamReader reader;
        BufferedReader bufReader;
        char returnCharacter;
        
        returnCharacter = ' ';
        reader = new InputStreamReader(System.in);
        bufReader = new BufferedReader(reader);
        try {
            returnCharacter = (char) bufReader.read();
        } catch (IOException err) {
        }
        return returnCharacter;
    }

    /**
     * Only Q, in either case, stops; Enter, space and any other character continue.
     */
    private static boolean pause() {
        char character;
        boolean continueStepping = true;
        int newLine = 0x0A;
        int space = 0x20;

        System.out.println("Press Enter to continue. Enter Q to quit.");
        character = getCharacter();
        character = Character.toUpperCase(character);

        if (character == (char) newLine) { // Enter is pressed
            continueStepping = true;
        }
        else if (character == (char) space) { // Space is pressed
            continueStepping = true;
        }
        else if (character == 'Q') { // 'q' is pressed
            continueStepping = false;
        }
        else {
            continueStepping = true;
        }
        return continueStepping;
    }

    /**
     * Fills the array with one character per element. getNumericValue gives 7 for '7' and -1 for a
     * character with no numeric value, such as a newline.
     */
    private static void getArray(int[] array) {
        int length;
        int number;
        char character;

        length = array.length;
        for (int i = 0; i < length; i++) {
            number = 0;
            character = getCharacter();
            number = Character.getNumericValue(character);
            array[i] = number;
        }
    }

    /**
     * Compares ignoring order: the same size, and every element of A found in B. With duplicates,
     * [a, a] and [a, b] compare equal.
     */
    private static boolean equalSequences(List<Transition> SequenceA, List<Transition> SequenceB) {
        boolean isEqual = (SequenceA.size() == SequenceB.size());
        for (int i = 0; i < SequenceA.size() && isEqual; i++) {
            isEqual = SequenceB.contains(SequenceA.get(i));
        }
        return isEqual;
    }

    /**
     * Casting truncates toward zero, e.g. 2.9 becomes 2.
     */
    private static int[] floatArrayToInt(final float[] originalVector) {
        int[] returnVector = new int[originalVector.length];
        for (int i = 0; i < originalVector.length; i++) {
            returnVector[i] = (int) originalVector[i];
        }

        return returnVector;
    }

    private static float[] intArrayToFloat(int[] originalArray) {
        int length = originalArray.length;
        float[] returnArray = new float[length];

        for (int i = 0; i < length; i++) {
            returnArray[i] = originalArray[i];
        }
        return returnArray;
    }

    /**
     * Row length is taken from the first row. Example: [[1, 2], [3, 4]] gives "[1 2; 3 4]"; an
     * array with no rows or empty rows gives only "[".
     */
    public static String arrayToString(int[][] twoDimensionArray) {
        String tempString;
        String returnString;
        int xMax, yMax;

        returnString = "[";
        xMax = twoDimensionArray.length;
        yMax = 0;
        if (xMax > 0) {
            yMax = twoDimensionArray[0].length;
        }
        for (int x = 0; x < xMax; x++) {
            for (int y = 0; y < yMax; y++) {
                tempString = returnString + twoDimensionArray[x][y];
                if (y < (yMax - 1)) {
                    returnString = tempString + " ";
                }
                else if (x < (xMax - 1)) {
                    returnString = tempString + "; ";
                }
                else {
                    returnString = tempString + "]";
                }
            }
        }
        return returnString;
    }

    /**
     * Example: [1, 2, 3] gives "[1 2 3]"; an empty array gives "[".
     */
    private static String arrayToString(int[] singleDimensionArray) {
        String returnString = "[";
        for (int i = 0; i < singleDimensionArray.length; i++) {
            String tempString = returnString + singleDimensionArray[i];
            if (i < singleDimensionArray.length - 1) {
                returnString = tempString + " ";
            }
            else {
                returnString = tempString + "]";
            }
        }
        return returnString;
    }



    /**
     * Rows are places and columns are transitions; 1 marks a place that is a pre condition of that
     * transition.
     */
    private static int[][] getConditionMatrix() {
        List list = nces.getALLNCESTransitions();
        Vector places = new Vector();
        places.addAll(nces.getAllNCESPlaces());
        List conditionFlows = nces.getConditionArcs();
        int matrix[][] = new int[places.size()][list.size()];

        for (int i = 0; i < places.size(); i++) {
            Place place = (Place)places.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (((Transition)list.get(j)).getPreConditions().contains(place)) {
                    matrix[i][j] = 1;
                }
                else {
                    matrix[i][j] = 0;
                }
            }
        }
        return matrix;
    }

    /**
     * Square over transitions: [i][j] is 1 when transition i is among the pre signals of
     * transition j.
     */
    private static int[][] getEventMatrix() {
        List list = nces.getALLNCESTransitions();
        Vector places = new Vector();
        List trlist = new Vector();
        places.addAll(nces.getAllNCESPlaces());
        int matrix[][] = new int[list.size()][list.size()];

        for (int i = 0; i < list.size(); i++) {
            Transition trace = (Transition)list.get(i);
            for (int j = 0; j < list.size(); j++) {
                if(((Transition)list.get(j)).getPreSignals().contains(trace)) {
                    matrix[i][j] = 1;
                }
                else {
                    matrix[i][j] = 0;
                }
            }
        }
        return matrix;
    }

    /**
     * Runs the SESA steps in this order on the shared net. It then re-reads IO variables and
     * transitions, so later getALLNCESTransitions calls see the changed net.
     */
    private static void demodularize() {
        List nceslist = new Vector();
        Vector places = new Vector();

        // modifies model to conform requirements
        SESA.renumberAllPlaces(nces,1);
        SESA.renumberAllTransitions(nces,1);

        // creates named sources to source and post places
        SESA.sourcePlacesForCItoTransitionProcesing(nces);
        SESA.sourceTransitionsForEItoTransitionProcesing(nces);
        // creates named references to places and transitions
        SESA.getSourcePlacesForCItoTransition(nces);
        SESA.getSourceTransitionForEItoTransition(nces);

        SESA.prePostTransitionProcessing(nces);
        nces.retrieveAllIOVariables();

        //updates list of transitions after changing net
        nces.retrieveAllTransitions(nces);

        places.addAll(nces.getAllNCESPlaces());
    }

    /**
     * Builds five places and four transitions. t1 takes from p1 and feeds both p2 and p4; the
     * branches run p2 → t2 → p3 and p4 → t3 → p5; t4 takes from p3 and p5 and feeds p1. The Place
     * flag is true only for p2 and p4.
     */
    private void setExampleNCES() {
        Place place1;
        Place place2;
        Place place3;
        Place place4;
        Place place5;
        Transition transition1;
        Transition transition2;
        Transition transition3;
        Transition transition4;

        nces = new NCES(1, 1, 100, 100);
        
        place1 = new Place("p1", false);
        place2 = new Place("p2", true);
        place3 = new Place("p3", false);
        place4 = new Place("p4", true);
        place5 = new Place("p5", false);
        transition1 = new Transition("t1");
        transition2 = new Transition("t2");
        transition3 = new Transition("t3");
        transition4 = new Transition("t4");

        nces.addPlace(place1);
        nces.addPlace(place2);
        nces.addPlace(place3);
        nces.addPlace(place4);
        nces.addPlace(place5);
        nces.addTransition(transition1);
        nces.addTransition(transition2);
        nces.addTransition(transition3);
        nces.addTransition(transition4);

        nces.addFlowArc(new FlowArc(place1, transition1));
        nces.addFlowArc(new FlowArc(transition1, place2));
        nces.addFlowArc(new FlowArc(place2, transition2));
        nces.addFlowArc(new FlowArc(transition2, place3));
        nces.addFlowArc(new FlowArc(place3, transition4));
        nces.addFlowArc(new FlowArc(transition1, place4));
        nces.addFlowArc(new FlowArc(place4, transition3));
        nces.addFlowArc(new FlowArc(transition3, place5));
        nces.addFlowArc(new FlowArc(place5, transition4));
        nces.addFlowArc(new FlowArc(transition4, place1));
    }
}
