/*
 * Flattens a hierarchical NCES into numbered matrices for model checking, and records which
 * transitions and which modules lack signal connections. setNces (or loadNces) triggers
 * createAllMatrices. That method counts places and transitions, numbers every leaf module's places
 * and transitions consecutively from 1, and reads the initial marking, clocks and capacities. It
 * then fills the condition and event pre-matrices by tracing signal arcs across module boundaries,
 * and fills the flow and time matrices. Finally it checks modules of a few listed types for
 * unconnected inputs and outputs. All results stay in fields that the public getters return
 * directly, without copying.
 */
package fi.dalviria.pe.movida.analysis.modelchecking;

import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.nces.Arc;
import fi.dalviria.pe.movida.nces.ConditionArc;
import fi.dalviria.pe.movida.nces.ConditionInput;
import fi.dalviria.pe.movida.nces.ConditionOutput;
import fi.dalviria.pe.movida.nces.EventArc;
import fi.dalviria.pe.movida.nces.EventInput;
import fi.dalviria.pe.movida.nces.EventOutput;
import fi.dalviria.pe.movida.nces.FlowArc;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESElement;
import fi.dalviria.pe.movida.nces.NCESLoaderDOM;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.util.Pair;

import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Model {

	/**
	 * The level is set to OFF in the static block below, so the info message in
	 * addEventUnsignalled is dropped unless the level is changed.
	 */
	private static final Logger logger = Logger.getLogger("Model");




    /**
     * Sentinel stored in every cell of the time-bound matrices that has no place-to-transition
     * flow arc.
     */
    public static final int NO_CONNECTION = -1;

    /**
     * Zero-based indices of transitions that have event input arcs but no resolvable source
     * transition; the sorted set keeps them ascending.
     */
    private TreeSet<Integer> eventUnconnected = new TreeSet<>();
    /**
     * Zero-based indices of transitions that have condition input arcs but no resolvable source
     * place.
     */
    private TreeSet<Integer> conditionUnconnected = new TreeSet<>();
    /**
     * One flag per transition, indexed by flat number minus 1; true when either the event or the
     * condition sources are missing.
     */
    private boolean[] unconnected;

    /**
     * Modules from findUnconnectedIOs whose inputs or outputs could not be traced; duplicates are
     * kept out by addUnconnectedModules.
     */
    Vector<NCES> unconnectedModules = new Vector<>();

    // extra row in the conditions pre-matrix used to block transitions whose condition inputs have no source
    private int neverMarkedIndex;

    // extra row in the events pre-matrix used to block transitions whose event inputs have no source
    private int neverEnabledIndex;

    /**
     * Net token change per place row and transition column: arc weight into the place minus arc
     * weight out of it.
     */
    private float[][] incidenceMatrix;

    /**
     * Accumulated weight of flow arcs from transition (column) to place (row).
     */
    private float[][] inputMatrix;

    /**
     * Accumulated weight of flow arcs from place (row) to transition (column), despite the name.
     */
    private float[][] outputMatrix;

    /**
     * Lower and upper time bounds of the place-to-transition flow arc at [place-1][transition-1],
     * or NO_CONNECTION.
     */
    private int[][] timeLBMatrix;
    private int[][] timeUBMatrix;

    /**
     * The three per-place arrays below are indexed by position in getAllNCESPlaces, not by flat
     * number.
     */
    private float[] marking;

    private float[] clocks;

    private int[] capacities;

    /**
     * Entry [source-1][target-1] is true when the source transition signals the target through an
     * event arc; the extra last row marks blocked transitions.
     */
    private boolean[][] eventsPreMatrix;

    /**
     * Entry [place-1][transition-1] holds the weight of the condition arc reading that place; the
     * extra last row marks blocked transitions.
     */
    private float[][] conditionsPreMatrix;



    private NCES nces;



    /**
     * Running counters shared across the recursive renumbering calls; each leaf module advances
     * them past its own elements.
     */
    private int startPlaceNumber = 1;
    private int startTransitionNumber = 1;

    /**
     * Package-visible counts set by createAllMatrices; every matrix gets one extra row and column
     * beyond them.
     */
    int numPlaces = 0;
    int numTransitions = 0;

    static {
        logger.setLevel(Level.OFF);
    }

    /**
     * Leaves every matrix and array null until setNces or loadNces is called.
     */
    public Model() {
    }

    public Model(NCES nces) {
        setNces(nces);
    }

    private int getStartPlaceNumber() {
        return startPlaceNumber;
    }

    private void setStartPlaceNumber(int startPlaceNumber) {
        this.startPlaceNumber = startPlaceNumber;
    }

    /**
     * Returns the live array, so changes by the caller alter this model's state.
     */
    public boolean[] getUnconnected() {
        return unconnected;
    }

    /**
     * Reports each unconnected module as a pair of its toString text and its type.
     */
    public Vector<Pair<String>> getUnconnectedModules() {
        Vector<Pair<String>> result = new Vector<>();
        for (NCES module : unconnectedModules) {
            String name = module.toString();
            String type = module.getType();
            result.add(new Pair<>(name, type));
        }

        return result;
    }

    /**
     * Leaf modules get consecutive numbers in the order getNCESModules returns them, with
     * sub-trees handled depth-first, because every call reads and advances the shared
     * startPlaceNumber field. For example, leaves A with 3 places and B with 2 places get 1–3 and
     * 4–5, and the counter ends at 6. Only modules without sub-modules have their own places
     * numbered.
     */
    private void renumberAllPlaces(NCES nces, int startNumber) {
        this.startPlaceNumber = startNumber;
        if (nces.hasInternalModules()) {
            for (NCES module : nces.getNCESModules()) {
                if (module.getNCESModules().size() > 0) {
                    renumberAllPlaces(module, getStartPlaceNumber());
                } else if (module.getNCESModules().size() == 0) {
                    renumberPlacesInModule(getStartPlaceNumber(), module);
                }
            }
        } else if (nces.getNCESModules().size() == 0) {
            renumberPlacesInModule(getStartPlaceNumber(), nces);
        }

    }

    /**
     * Numbers follow getPlaces iteration order; the counter is left one past the last number
     * given, so the next leaf continues from there.
     */
    private void renumberPlacesInModule(int startNumber, NCES nces) {
        int i = 0;
        for (Place place : nces.getPlaces()) {
            nces.getPlace(place.getNumber()).setNumberInFlatfile(startNumber + i);
            i++;
        }
        setStartPlaceNumber(startNumber + i);
    }

    private void setStartTransitionNumber(int transitionNumber) {
        this.startTransitionNumber = transitionNumber;
    }

    private int getStartTransitionNumber() {
        return startTransitionNumber;
    }

    /**
     * Same depth-first numbering as renumberAllPlaces, applied to transitions through the shared
     * startTransitionNumber field.
     */
    private void renumberAllTransitions(NCES nces, int startNumber) {
        this.startTransitionNumber = startNumber;
        if (nces.hasInternalModules()) {
            for (NCES module : nces.getNCESModules()) {
                if (module.getNCESModules().size() > 0) {
                    renumberAllTransitions(module, getStartTransitionNumber());
                } else if (module.getNCESModules().size() == 0) {
                    renumberTransitionsInModule(getStartTransitionNumber(), module);
                }
            }
        } else if (nces.getNCESModules().size() == 0) {
            renumberTransitionsInModule(getStartTransitionNumber(), nces);
        }
    }

    private void renumberTransitionsInModule(int startNumber, NCES nces) {
        int i = 0;
        for (Transition transition : nces.getTransitions()) {
            // The transition is looked up again by its label before the flat number is stored on
            // it.
            nces.getTransition(transition.getLabel()).setNumberInFlatfile(startNumber + i);
            i++;
        }
        setStartTransitionNumber(startNumber + i);
    }

    /**
     * Visits every leaf module depth-first and fills conditionsPreMatrix for its transitions;
     * requires the matrix and the unconnected array to be allocated and the flat numbers to be
     * set.
     */
    private void sourcePlacesForCIProcessing(NCES nces) {
        if (nces.hasInternalModules()) {
            for (NCES module : nces.getNCESModules()) {
                if (module.hasInternalModules()) {
                    sourcePlacesForCIProcessing(module);
                } else {
                    getSourcePlacesForCIToTransitions(module);
                }
            }
        } else {
            getSourcePlacesForCIToTransitions(nces);
        }
    }

    /**
     * For each transition, collects the condition arcs that end at a place-sourced arc, either
     * directly or by tracing a condition input out through the enclosing modules. It then records
     * each source place and arc weight in conditionsPreMatrix. A transition that has condition
     * arcs but still no pre-conditions afterwards is blocked through addConditionUnsignalled.
     */
    private void getSourcePlacesForCIToTransitions(NCES nces) {
        for (Transition transition : nces.getTransitions()) {
            Vector<ConditionArc> preConditions = new Vector<>();

            Vector<Drawable> incomingArcs = transition.getIncomingArcs();
            int condArcCount = 0;

            for (Drawable drawable : incomingArcs) {
                NCESElement source = null;
                if (drawable instanceof ConditionArc) {
                    condArcCount++;
                    ConditionArc ia = (ConditionArc) drawable;
                    source = ia.getPair().getFrom();
                    ia.getWeight();
                    if (source instanceof ConditionInput) {
                        ConditionInput conditionInput = (ConditionInput) source;
                        // The owner is set before the search because the recursive lookups climb
                        // from an element's owner to its parent.
                        conditionInput.setOwner(nces);
                        searchInParentOfCondIO(conditionInput, (NCES) nces.getParent(), preConditions);
                    } else if (source instanceof Place) {
                        Place place = (Place) source;
                        preConditions.add(ia);
                    }
                }
            }
            // The arcs gathered here end at places, so each arc's own from-element is the source
            // place and its weight is the one entered in the matrix.
            for (ConditionArc ia : preConditions) {
                Place place = (Place) ia.getPair().getFrom();
                transition.addPreCondition(place);
                int placenumber = place.getNumberInFlatfile();
                int transitionNumber = transition.getNumberInFlatfile();
                float weight1 = ia.getWeight();
                conditionsPreMatrix[placenumber - 1][transitionNumber - 1] = weight1;
            }
            // The test uses the transition's accumulated pre-condition list, so a transition
            // without any condition arcs is never marked unconnected.
            if (condArcCount > 0 && transition.getPreConditions().size() == 0) {
                addConditionUnsignalled(transition.getNumberInFlatfile());
            }
        }
    }

    /**
     * Resolves a condition output of module parent back to place-sourced arcs. It looks the output
     * up by label inside that module, then follows each incoming arc. A place source adds that
     * arc. A nested module's condition output is traced further into its own owner.
     */
    private void searchInOwnerOfCO(NCESElement element, NCES parent, Vector<ConditionArc> preConditionArcs) {
        if (parent != null) {
            NCES nces = parent;
            ConditionOutput conditionOutput = (ConditionOutput) element;

            Vector<Arc> incomings = new Vector<>();
            conditionOutput = nces.getConditionOutput(conditionOutput.getLabel());
            incomings = conditionOutput.getIncomingArcs();

            for (Arc ia : incomings) {
                NCESElement source = ia.getPair().getFrom();
                if (source instanceof Place) {
                    Place place = (Place) source;
                    ConditionArc condArc = (ConditionArc) ia;
                    preConditionArcs.add(condArc);
                } else if (source instanceof ConditionOutput) {
                    ConditionOutput conditionOutput1 = (ConditionOutput) source;
                    searchInOwnerOfCO(conditionOutput1, (NCES) conditionOutput1.getOwner(), preConditionArcs);
                }
            }
        }
    }

    /**
     * Searches the connection arcs held by parent for the arc whose target equals element, then
     * follows its source. If the source is a sibling module's condition output, the search
     * descends into that module through searchInOwnerOfCO. If the source is one of parent's own
     * condition inputs, the search recurses one level up, into the parent of the input's owner.
     * Results accumulate in preConditionArcs; a null parent ends the search with nothing added.
     */
    private void searchInParentOfCondIO(NCESElement element, NCES parent, Vector<ConditionArc> preConditionArcs) {
        if (parent != null) {
            boolean condInputFlag = false;
            boolean condOutputFlag = false;
            // These fresh placeholders are only compared when the matching flag is set, so the
            // comparison is always made against the element that was passed in.
            ConditionInput modConditionInput = new ConditionInput();
            ConditionOutput modConditionOutput = new ConditionOutput();
            if (element instanceof ConditionInput) {
                condInputFlag = true;
                modConditionInput = (ConditionInput) element;
            } else if (element instanceof ConditionOutput) {
                condOutputFlag = true;
                modConditionOutput = (ConditionOutput) element;
            }

            List<ConditionArc> modulesConditionArcs = parent.getModulesConditionArcs();

            for (ConditionArc modCondArc : modulesConditionArcs) {
                Arc.Pair extrPair = modCondArc.getPair();
                NCESElement dest = extrPair.getTo();
                NCES absDestination = (NCES) modCondArc.getPair().getTo().getOwner();

                if (condInputFlag && dest instanceof ConditionInput && ((ConditionInput) dest).equals(modConditionInput)) {
                    NCESElement source = extrPair.getFrom();
                    NCES absSource = (NCES) modCondArc.getPair().getFrom().getOwner();
                    if (source instanceof ConditionOutput) {
                        searchInOwnerOfCO(source, absSource, preConditionArcs);
                    } else if (source instanceof ConditionInput) {
                        ConditionInput conditionInput = (ConditionInput) source;
                        NCES modParent = (NCES) conditionInput.getOwner();
                        if (modParent != null) {
                            if (modParent.getParent() instanceof NCES) {
                                NCES grandParent = (NCES) modParent.getParent();
                                if (grandParent != null) {
                                    searchInParentOfCondIO(conditionInput, grandParent, preConditionArcs);
                                }
                            }
                        }
                    }
                } else if (condOutputFlag & dest instanceof ConditionOutput) {
                    if (((ConditionOutput) dest).equals(modConditionOutput))
                    {
                        NCESElement source = extrPair.getFrom();
                        NCES absSource = (NCES) modCondArc.getPair().getFrom().getOwner();
                        if (source instanceof ConditionOutput) {
                            searchInOwnerOfCO(source, absSource, preConditionArcs);
                        } else if (source instanceof ConditionInput) {
                            ConditionInput conditionInput = (ConditionInput) source;
                            NCES modParent = (NCES) conditionInput.getOwner();
                            if (modParent != null) {
                                if (modParent.getParent() instanceof NCES) {
                                    NCES grandParent = (NCES) modParent.getParent();
                                    if (grandParent != null) {
                                        searchInParentOfCondIO(conditionInput, grandParent, preConditionArcs);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Event counterpart of sourcePlacesForCIProcessing: visits each leaf module depth-first and
     * fills eventsPreMatrix.
     */
    private void sourceTransitionsForEIProcessing(NCES parent) {
        if (parent.hasInternalModules()) {
            for (NCES module : parent.getNCESModules()) {
                if (module.hasInternalModules()) {
                    sourceTransitionsForEIProcessing(module);
                } else if (!module.hasInternalModules()) {
                    getSourceTransitionsForEItoTransition(module);
                }
            }
        } else if (!parent.hasInternalModules()) {
            getSourceTransitionsForEItoTransition(parent);
        }
    }

    /**
     * For each transition, gathers the transitions that signal it through event arcs. Direct
     * transition sources are taken as they are; event inputs are traced up through the enclosing
     * modules by searchInParentOfEventIO. Each source sets eventsPreMatrix[source-1][target-1] and
     * is added as a pre-signal. A transition with event arcs but no pre-signals is blocked. For
     * example, t3 signalled by t7 gives eventsPreMatrix[6][2] = true.
     */
    private void getSourceTransitionsForEItoTransition(NCES nces) {
        for (Transition transition : nces.getTransitions()) {
            Vector<Transition> preEventSignalTransitions = new Vector<>();
            int evtArcCount = 0;

            for (NCESElement element : (Vector<NCESElement>) transition.getIncomingArcs()) {
                if (element instanceof EventArc) {
                    evtArcCount++;
                    EventArc ea = (EventArc) element;
                    NCESElement source = ea.getPair().getFrom();
                    if (source instanceof EventInput) {
                        EventInput eventInput = (EventInput) source;
                        eventInput.setOwner(nces);
                        searchInParentOfEventIO(eventInput, (NCES) nces.getParent(), preEventSignalTransitions);
                    } else if (source instanceof Transition) {
                        Transition trasn = (Transition) source;
                        preEventSignalTransitions.add(trasn);
                    }
                }
            }
            for (Transition trvector : preEventSignalTransitions) {
                int srcTr = trvector.getNumberInFlatfile() - 1;
                int dstTr = transition.getNumberInFlatfile() - 1;

                eventsPreMatrix[srcTr][dstTr] = true;

                transition.addPreSignal(trvector);
            }
            if (evtArcCount > 0 && transition.getPreSignals().size() == 0) {
                addEventUnsignalled(transition.getNumberInFlatfile());
            }
        }
    }

    /**
     * Resolves an event output of the given module to the transitions that drive it. It looks the
     * output up by label and follows its incoming event arcs, recursing into nested modules' event
     * outputs.
     */
    private void searchInOwnerOfEO(NCESElement element, NCES nces, Vector<Transition> preSignalSrc) {
        if (nces != null) {
            NCES parent = nces;
            EventOutput eventOutput = (EventOutput) element;
            Vector<Arc> incomings = new Vector<>();
            eventOutput = parent.getEventOutput(eventOutput.getLabel());
            incomings = eventOutput.getIncomingArcs();
            if (incomings.size() > 0) {
                for (Arc ia : incomings) {
                    if (ia instanceof EventArc) {
                        NCESElement source = ((EventArc) ia).getPair().getFrom();
                        if (source instanceof Transition) {
                            Transition sourceTrans = (Transition) source;
                            preSignalSrc.add(sourceTrans);
                        } else if (source instanceof EventOutput) {
                            EventOutput eventOutput1 = (EventOutput) source;
                            searchInOwnerOfEO(eventOutput1, (NCES) eventOutput1.getOwner(), preSignalSrc);
                        }
                    }
                }
            }
        }
    }

    /**
     * Event counterpart of searchInParentOfCondIO. It finds the connection arc in parent whose
     * target equals element, then descends into the source module's event output or climbs from an
     * event input to its owner's parent. Results go into preSignalTrans.
     */
    private void searchInParentOfEventIO(NCESElement element, NCES parent, Vector<Transition> preSignalTrans) {
        if (parent != null) {
            boolean evInputFlag = false;
            boolean evOutputFlag = false;
            EventInput modEventInput = new EventInput();
            EventOutput modEventOutput = new EventOutput();
            if (element instanceof EventInput) {
                modEventInput = (EventInput) element;
                evInputFlag = true;
            } else if (element instanceof EventOutput) {
                modEventOutput = (EventOutput) element;
                evOutputFlag = true;
            }
            List<EventArc> modulesEventArcs = parent.getModulesEventArcs();

            for (EventArc modeEvArc : modulesEventArcs) {
                Arc.Pair evPair = modeEvArc.getPair();
                NCESElement dest = evPair.getTo();

                // The bitwise operators evaluate both sides, so equals also runs on the
                // placeholder objects; a match still needs the flag for the element's actual kind.
                if ((evInputFlag & dest instanceof EventInput & dest.equals(modEventInput)) | ((evOutputFlag & dest instanceof EventOutput) && dest.equals(modEventOutput))) {
                    NCESElement source = evPair.getFrom();
                    NCES absSource = (NCES) evPair.getFrom().getOwner();
                    // Arcs whose source has no owner are skipped entirely.
                    if (absSource != null) {
                        if (source instanceof EventOutput) {
                            searchInOwnerOfEO(source, absSource, preSignalTrans);
                        } else if (source instanceof EventInput) {
                            EventInput eventInput = (EventInput) source;
                            NCES modParent = (NCES) eventInput.getOwner();
                            if (modParent != null) {
                                NCES grandParent = (NCES) modParent.getParent();
                                if (grandParent != null) {
                                    searchInParentOfEventIO(eventInput, grandParent, preSignalTrans);
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Visits every leaf module depth-first and fills the flow and time matrices for its places.
     */
    private void prePostFlowProcessing(NCES parent) {
        if (parent.hasInternalModules()) {
            for (NCES module : parent.getNCESModules()) {
                if (module.hasInternalModules()) {
                    prePostFlowProcessing(module);
                } else if (!module.hasInternalModules()) {
                    getPrePostTransitionsFlatfileNumbers(module);
                }
            }
        } else if (!parent.hasInternalModules()) {
            getPrePostTransitionsFlatfileNumbers(parent);
        }
    }

    /**
     * For each place, adds the capacity of each outgoing flow arc to outputMatrix and subtracts it
     * from incidenceMatrix; each incoming flow arc adds to inputMatrix and to incidenceMatrix. For
     * example, an arc p2→t5 of capacity 1 and an arc t5→p2 of capacity 2 give output[1][4]=1,
     * input[1][4]=2 and incidence[1][4]=1. Parallel arcs accumulate, while the time bounds keep
     * only the last arc seen.
     */
    private void getPrePostTransitionsFlatfileNumbers(NCES nces) {
        for (Place ncesPlace : nces.getPlaces()) {

            Vector<Drawable> incomingDrawableArcs = nces.getPlace(ncesPlace.getNumber()).getIncomingArcs();
            Vector<Drawable> outgoingArcs = nces.getPlace(ncesPlace.getNumber()).getOutgoingArcs();
            Transition tempTrans;

            // Each outgoing flow arc is cast on the assumption that its target is a transition.
            for (Drawable draw : outgoingArcs) {
                if (draw instanceof FlowArc) {
                    FlowArc fArc = (FlowArc) draw;
                    tempTrans = (Transition) fArc.getPair().getTo();
                    nces.getPlace(ncesPlace.getNumber()).addPostTransition(tempTrans);
                    int placeNum = nces.getPlace(ncesPlace.getNumber()).getNumberInFlatfile();
                    int transitionNum = tempTrans.getNumberInFlatfile();
                    float weight = fArc.getCapacity();

                    outputMatrix[placeNum - 1][transitionNum - 1] += weight;
                    incidenceMatrix[placeNum - 1][transitionNum - 1] -= weight;
                    // Time bounds are recorded only for place-to-transition arcs; the
                    // transition-to-place direction leaves NO_CONNECTION.
                    timeLBMatrix[placeNum - 1][transitionNum - 1] = fArc.getTimeInterval().getStartTime();
                    timeUBMatrix[placeNum - 1][transitionNum - 1] = fArc.getTimeInterval().getEndTime();
                }
            }

            for (Drawable draw : incomingDrawableArcs) {
                if (draw instanceof FlowArc) {
                    FlowArc flArc = (FlowArc) draw;
                    tempTrans = (Transition) flArc.getPair().getFrom();
                    nces.getPlace(ncesPlace.getNumber()).addPreTransition(tempTrans);

                    int placeNum = nces.getPlace(ncesPlace.getNumber()).getNumberInFlatfile();
                    int transitionNum = tempTrans.getNumberInFlatfile();
                    float weight = flArc.getCapacity();

                    inputMatrix[placeNum - 1][transitionNum - 1] += weight;
                    incidenceMatrix[placeNum - 1][transitionNum - 1] += weight;
                }
            }
        }
    }

    /**
     * Blocks a transition whose event inputs found no source by setting its cell in the extra
     * event row. It also sets its unconnected flag and records its zero-based index.
     */
    private void addEventUnsignalled(int transitionNumber) {

        logger.info("transition " + transitionNumber + " has event inputs without source");

        int transitionIndex = transitionNumber - 1;
        unconnected[transitionIndex] = true;
        eventDisable(true, transitionNumber);
        eventUnconnected.add(transitionIndex);
    }

    /**
     * Condition counterpart of addEventUnsignalled: flags the transition, sets its cell in the
     * extra condition row to 1 and records its zero-based index.
     */
    private void addConditionUnsignalled(int transitionNumber) {


        int transitionIndex = transitionNumber - 1;
        unconnected[transitionIndex] = true;
        conditionDisable(true, transitionNumber);
        conditionUnconnected.add(transitionIndex);
    }

    /**
     * Sets or clears the transition's cell in the extra row at neverEnabledIndex; takes a 1-based
     * transition number.
     */
    private void eventDisable(boolean disabled, int transitionNumber) {

        int transitionIndex = transitionNumber - 1;

        if (disabled) {
            eventsPreMatrix[neverEnabledIndex][transitionIndex] = true;
        } else {
            eventsPreMatrix[neverEnabledIndex][transitionIndex] = false;
        }
    }

    /**
     * Sets the transition's cell in the extra row at neverMarkedIndex to 1 or 0; takes a 1-based
     * transition number.
     */
    private void conditionDisable(boolean disabled, int transitionNumber) {

        int transitionIndex = transitionNumber - 1;

        if (disabled) {
            conditionsPreMatrix[neverMarkedIndex][transitionIndex] = 1;
        } else {
            conditionsPreMatrix[neverMarkedIndex][transitionIndex] = 0;
        }
    }

    /**
     * Null is ignored, and a module already in the list, by equals, is not added twice.
     */
    private void addUnconnectedModules(NCES type) {
        if (type != null) {
            if (!unconnectedModules.contains(type)) {
                unconnectedModules.add(type);
            }
        }
    }

    /**
     * Returns the live set of zero-based indices.
     */
    public TreeSet<Integer> getEventUnconnected() {
        return eventUnconnected;
    }

    public TreeSet<Integer> getConditionUnconnected() {
        return conditionUnconnected;
    }

    private void createConditionsPreMatrix() {
        // One extra row beyond numPlaces provides the neverMarkedIndex row.
        conditionsPreMatrix = new float[numPlaces + 1][numTransitions + 1];
        sourcePlacesForCIProcessing(nces);
    }


    private void createEventsPreMatrix() {
        // The extra last row is the neverEnabledIndex row; it is the only row the blocking methods
        // write to.
        eventsPreMatrix = new boolean[numTransitions + 1][numTransitions + 1];
        sourceTransitionsForEIProcessing(nces);
    }

    /**
     * Allocates the matrices with one spare row and column, presets both time matrices to
     * NO_CONNECTION, then fills them from the flow arcs.
     */
    private void createIncidenceAndTimeMatrices() {
        inputMatrix = new float[numPlaces + 1][numTransitions + 1];
        outputMatrix = new float[numPlaces + 1][numTransitions + 1];
        incidenceMatrix = new float[numPlaces + 1][numTransitions + 1];
        timeLBMatrix = new int[numPlaces + 1][numTransitions + 1];
        timeUBMatrix = new int[numPlaces + 1][numTransitions + 1];

        for (int i = 0; i < timeLBMatrix.length; i++) {
            for (int j = 0; j < timeLBMatrix[0].length; j++) {
                timeLBMatrix[i][j] = NO_CONNECTION;
                timeUBMatrix[i][j] = NO_CONNECTION;
            }
        }

        prePostFlowProcessing(nces);
    }

    public NCES getNCES() {
        return nces;
    }

    /**
     * Returns false and leaves the model unchanged for null; otherwise it rebuilds every derived
     * structure from scratch.
     */
    public boolean setNces(NCES nces) {
        boolean result = (nces != null);
        if (result) {
            this.nces = nces;

            createAllMatrices();

        }

        return result;
    }

    /**
     * The order matters. Counts size the arrays, and renumbering must precede every matrix fill
     * because each index is taken from the flat numbers. The unconnected array must exist before
     * the pre-matrix passes write into it. The three tracking collections are cleared first so a
     * second setNces starts empty.
     */
    private void createAllMatrices() {

        numPlaces = new Vector<>(nces.getAllNCESPlaces()).size();
        neverMarkedIndex = numPlaces;

        eventUnconnected.clear();
        conditionUnconnected.clear();
        unconnectedModules.clear();

        // retrieveAllTransitions is called before getALLNCESTransitions is read for the count.
        nces.retrieveAllTransitions(nces);
        numTransitions = nces.getALLNCESTransitions().size();

        neverEnabledIndex = numTransitions;

        System.out.println("TNCES has " + numPlaces + " places and " + numTransitions + " transitions.");


        renumberAllPlaces(nces, 1);
        renumberAllTransitions(nces, 1);

        setInitialStatus();

        // Allocated before the pre-matrix passes because addConditionUnsignalled and
        // addEventUnsignalled write into it.
        unconnected = new boolean[numTransitions];

        createConditionsPreMatrix();
        createEventsPreMatrix();
        createIncidenceAndTimeMatrices();

        // Runs last because the trace searches rely on the owners set on inputs during the
        // pre-matrix passes.
        findUnconnectedIOs();

    }

    /**
     * Copies token, clock and capacity for each place, in getAllNCESPlaces order, into arrays
     * sized by numPlaces.
     */
    private void setInitialStatus() {
        Vector<Place> ncesPlaces = new Vector<>(nces.getAllNCESPlaces());

        marking = new float[numPlaces];
        clocks = new float[numPlaces];
        capacities = new int[numPlaces];

        for (int i = 0; i < ncesPlaces.size(); i++) {
            Place plc = ncesPlaces.get(i);
            marking[i] = plc.getToken();
            clocks[i] = plc.getClock();
            capacities[i] = plc.getCapacity();
        }
    }

    /**
     * Loads the file, builds all matrices through setNces, then calls computeInitialMarking on the
     * net; the marking array has already been read by then.
     */
    public boolean loadNces(String fileName, String directory) {

        boolean result = setNces(new NCESLoaderDOM().load(fileName, directory));

        if (result) {
            nces.computeInitialMarking();
        }

        return result;
    }

    /**
     * Formats rows space-separated and joined by "; " inside brackets. For example, {{1,2},{3,4}}
     * becomes "[1 2; 3 4]". The closing bracket is only appended after the last cell, so with no
     * rows or columns the result is just "[".
     */
    private String arrayToString(int[][] array) {
        String result = "[";
        int rows = array.length;
        int columns = 0;
        if (rows > 0) {
            columns = array[0].length;
        }

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                result += array[r][c];
                if (c < columns - 1) {
                    result += " ";
                } else if (r < rows - 1) {
                    result += "; ";
                } else {
                    result += "]";
                }
            }
        }

        return result;
    }

    /**
     * Same layout as the int version, with float values.
     */
    private String arrayToString(float[][] array) {
        String result = "[";
        int rows = array.length;
        int columns = 0;
        if (rows > 0) {
            columns = array[0].length;
        }

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                result += array[r][c];
                if (c < columns - 1) {
                    result += " ";
                } else if (r < rows - 1) {
                    result += "; ";
                } else {
                    result += "]";
                }
            }
        }

        return result;
    }


    /**
     * Converts true to 1 and false to 0, then reuses the int formatting.
     */
    private String arrayToString(boolean[][] array) {
        int[][] ints = new int[array.length][array[0].length];

        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[0].length; j++) {
                if (array[i][j]) {
                    ints[i][j] = 1;
                }
            }
        }

        return arrayToString(ints);
    }

















    /**
     * The getters below return the internal arrays themselves, so callers share and can alter the
     * model's state.
     */
    public float[] getMarking() {
        return marking;
    }

    public float[] getClocks() {
        return clocks;
    }


    public boolean[][] getEventsPreMatrix() {
        return eventsPreMatrix;
    }

    public float[][] getConditionsPreMatrix() {
        return conditionsPreMatrix;
    }

    public int[] getCapacities() {
        return capacities;
    }

    public float[][] getInputMatrix() {
        return inputMatrix;
    }

    public float[][] getOutputMatrix() {
        return outputMatrix;
    }

    public float[][] getIncidenceMatrix() {
        return incidenceMatrix;
    }

    public int[][] getTimeLBMatrix() {
        return timeLBMatrix;
    }

    public int[][] getTimeUBMatrix() {
        return timeUBMatrix;
    }


    /**
     * Pre-order list of the net and all its nested modules, with the parent always ahead of its
     * children.
     */
    private static Vector<NCES> getAllNCESOf(NCES nces) {
        Vector<NCES> result = new Vector<>();
        result.add(nces);

        List<NCES> internalModules = nces.getInternalModules();
        for (NCES module : internalModules) {
            result.addAll(getAllNCESOf(module));
        }

        return result;
    }

    private NCES getOwnerOfTransition(Transition transition) {
        return getOwnerOfTransition(transition, getAllNCESOf(nces));
    }

    /**
     * Returns the module in the list that is the same object as the transition's owner, or null if
     * none is.
     */
    private NCES getOwnerOfTransition(Transition transition, Vector<NCES> nces) {
        NCES result = null;
        NCES owner = (NCES) transition.getOwner();
        for (NCES module : nces) {
            if (module == owner) {
                result = module;
                break;
            }
        }

        return result;
    }

    /**
     * Linear search by 1-based flat number; returns null if no transition has that number.
     */
    private Transition getTransition(int number) {
        Vector<Transition> transitions = nces.getALLNCESTransitions();
        Transition result = null;
        for (Transition transition : transitions) {
            if (transition.getNumberInFlatfile() == number) {
                result = transition;
                break;
            }
        }

        return result;
    }

    /**
     * Passes only if every transition flagged as unconnected belongs, by identity, to a module
     * already listed as unconnected. It prints and returns false at the first transition whose
     * owner is not listed.
     */
    public boolean checkUnconnectedConsistency() {
        boolean result = true;

        System.out.println(unconnectedModules.size() + " unconnected modules.");

        for (int i = 0; i < unconnected.length; i++) {
            if (unconnected[i]) {
                Transition transition = getTransition(i + 1);
                NCES owner = getOwnerOfTransition(transition, unconnectedModules);
                if ((owner == null) || !unconnectedModules.contains(owner)) {
                    result = false;
                    System.out.println("Transition " + transition.getNumberInFlatfile() + " is not covered by the unconnected modules.");
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Each module is added at most once; the inner break stops at the first type name it matches.
     */
    private Vector<NCES> findModulesOfTypes(String[] typeStrings) {
        Vector<NCES> all = getAllNCESOf(nces);
        Vector<NCES> result = new Vector<>();

        for (NCES module : all) {
            for (String name : typeStrings) {
                if (module.getType().equals(name)) {
                    result.add(module);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Only modules of these three types are examined; a module fails if any of its inputs or
     * outputs cannot be traced.
     */
    private void findUnconnectedIOs() {
        String[] typeStrings = {"bool_input", "bool_output", "bool_output2"};
        Vector<NCES> modules = findModulesOfTypes(typeStrings);
        for (NCES module : modules) {
            if (!checkModuleIOs(module)) {
                addUnconnectedModules(module);
            }
        }
    }

    /**
     * Each condition input must trace to at least one source arc and each event input to a source
     * transition. Each condition output and each event output must reach at least one destination
     * transition. Checking stops at the first kind that fails, and the searches start in the
     * module's parent.
     */
    private boolean checkModuleIOs(NCES nces) {
        List<ConditionInput> inConditionIns = nces.getConditionInputs();
        List<ConditionOutput> inConditionOuts = nces.getConditionOutputs();
        List<EventInput> inEventIns = nces.getEventInputs();
        List<EventOutput> inEventOuts = nces.getEventOutputs();

        boolean ok = true;

        NCES parent = (NCES) nces.getParent();

        for (ConditionInput condInput : inConditionIns) {
            Vector<ConditionArc> dest = new Vector<>();
            searchInParentOfCondIO(condInput, parent, dest);
            if (dest.isEmpty()) {
                ok = false;
                break;
            }
        }

        if (ok) {
            for (EventInput eventInput : inEventIns) {
                Vector<Transition> dest = new Vector<>();
                searchInParentOfEventIO(eventInput, parent, dest);
                if (dest.isEmpty()) {
                    ok = false;
                    break;
                }
            }
        }

        if (ok) {
            for (ConditionOutput condOutput : inConditionOuts) {
                Vector<Transition> dest = new Vector<>();
                searchDestinationInParentOfCO(condOutput, parent, dest);
                if (dest.isEmpty()) {
                    ok = false;
                    break;
                }
            }
        }

        if (ok) {
            for (EventOutput eventOutput : inEventOuts) {
                Vector<Transition> dest = new Vector<>();
                searchDestinationInParentOfEO(eventOutput, parent, dest);
                if (dest.isEmpty()) {
                    ok = false;
                    break;
                }
            }
        }

        return ok;
    }

    /**
     * Follows a condition input down into its owner module, collecting transitions fed by it and
     * recursing through nested modules' condition inputs.
     */
    private void searchDestinationInOwnerOfCI(NCESElement element, NCES nces, Vector<Transition> dest ) {
        if (nces != null) {
            ConditionInput conditionInput = (ConditionInput) element;
            conditionInput = nces.getConditionInput(conditionInput.getLabel());
            Vector<Arc> outgoings = conditionInput.getOutgoingArcs();

            for (Arc oa : outgoings) {
                NCESElement destination = oa.getPair().getTo();
                if (destination instanceof Transition) {
                    Transition destinationTrans = (Transition) destination;
                    dest.add(destinationTrans);
                } else if (destination instanceof ConditionInput) {
                    ConditionInput conditionInput1 = (ConditionInput) destination;
                    searchDestinationInOwnerOfCI(conditionInput1, (NCES) conditionInput1.getOwner(), dest);
                }
            }
        }
    }

    /**
     * Finds the connection arcs in the given module whose source is the output. A sibling module's
     * condition input leads down into that module. A condition output of the enclosing module
     * leads one level up, to the parent of that output's owner.
     */
    private void searchDestinationInParentOfCO(NCESElement element, NCES nces, Vector<Transition> dest ) {
        if ((nces != null) && (element instanceof ConditionOutput)) {
            ConditionOutput modConditionOutput = (ConditionOutput) element;

            List<ConditionArc> modulesConditionArcs = nces.getModulesConditionArcs();

            for (ConditionArc modCondArc : modulesConditionArcs) {
                Arc.Pair extrPair = modCondArc.getPair();
                NCESElement source = extrPair.getFrom();
                if (source instanceof ConditionOutput && ((ConditionOutput) source).equals(modConditionOutput)) {
                    NCESElement destination = extrPair.getTo();
                    NCES absDestination = (NCES) extrPair.getTo().getOwner();
                    if (destination instanceof ConditionOutput) {
                        NCES grandParent = (NCES) destination.getOwner();
                        if (grandParent != null && grandParent.getParent() instanceof NCES) {
                            searchDestinationInParentOfCO(destination, (NCES) grandParent.getParent(), dest);
                        }
                    } else if (destination instanceof ConditionInput) {
                        searchDestinationInOwnerOfCI(destination, absDestination, dest);
                    }
                }
            }
        }
    }

    /**
     * Event counterpart of searchDestinationInOwnerOfCI; an element that is not an event input, or
     * a null module, adds nothing.
     */
    private void searchDestinationInOwnerOfEI(NCESElement element, NCES nces, Vector<Transition> dest) {
        if ((nces != null) && (element instanceof EventInput)) {
            EventInput eventInput = (EventInput) element;
            eventInput = nces.getEventInput(eventInput.getLabel());
            Vector<Arc> outgoings = eventInput.getOutgoingArcs();
            for (Arc oa : outgoings) {
                NCESElement destination = oa.getPair().getTo();
                if (destination instanceof Transition) {
                    Transition destinationTrans = (Transition) destination;
                    dest.add(destinationTrans);
                } else if (destination instanceof EventInput) {
                    EventInput eventInput1 = (EventInput) destination;
                    searchDestinationInOwnerOfEI(eventInput1, (NCES) eventInput1.getOwner(), dest);
                }
            }
        }
    }

    /**
     * Finds the event arcs leaving this output in the given module. An event input leads down into
     * its owner. An enclosing module's event output continues the search in the given module's
     * parent.
     */
    private void searchDestinationInParentOfEO(NCESElement element, NCES nces, Vector<Transition> dest) {
        if ((nces != null) && (element instanceof EventOutput)) {
            EventOutput modEventOutput = (EventOutput) element;

            List<EventArc> modulesEventArcs = nces.getModulesEventArcs();

            for (EventArc modEvArc : modulesEventArcs) {
                Arc.Pair evPair = modEvArc.getPair();
                NCESElement source = evPair.getFrom();
                if ((source instanceof EventOutput) && ((EventOutput) source).equals(modEventOutput)) {
                    NCESElement destination = evPair.getTo();
                    if (destination instanceof EventInput) {
                        EventInput eventInput = (EventInput) destination;
                        searchDestinationInOwnerOfEI(eventInput, (NCES) eventInput.getOwner(), dest);
                    } else if (destination instanceof EventOutput) {
                        searchDestinationInParentOfEO((EventOutput) destination, (NCES) nces.getParent(), dest);
                    }
                }
            }
        }
    }

    /**
     * Prints each module with its type, followed by the total count.
     */
    private static void printModules(Vector<NCES> modules) {
        for (NCES module : modules) {
            System.out.println(module.toString() + " of type " + module.getType());
        }

        System.out.println("A total of " + modules.size() + " modules.");
    }

    /**
     * Loads a fixed example file, prints the module total and each unconnected module, and reports
     * when the consistency check passes.
     */
    public static void main(String[] args) {
        String filename = "plant_and_controller.xml";
        String dir = "C:\\models\\MovidaGEN\\examples\\lifter\\combined2\\";

        Model model = new Model();
        model.loadNces(filename, dir);

        Vector<Pair<String>> inUnconnectedModules = model.getUnconnectedModules();
        Vector<NCES> modules = getAllNCESOf(model.getNCES());
        System.out.println("A total of " + modules.size() + " modules.");

        for (Pair<String> p : inUnconnectedModules) {
            System.out.println("Module " + p.getFirst() + " of type " + p.getSecond() + " is unconnected.");
        }

        if (model.checkUnconnectedConsistency()) {
            System.out.println("Result is consistent.");
        }
    }
}
