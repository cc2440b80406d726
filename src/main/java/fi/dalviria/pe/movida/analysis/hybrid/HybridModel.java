package fi.dalviria.pe.movida.analysis.hybrid;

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

/**
 * Class to model hybrid Petri net systems as matrices.
 * The discrete and continuous transitions and places of the hybrid Petri net
 * model need to be present in matrices in a sequential manner. Therefore,
 * the renumbering of the artifacts is performed at the matrix formatting stage.
 *
 */
public class HybridModel {

    /**
     * The level is switched off here, so every logger.info call in this class prints nothing
     * unless the level is raised elsewhere.
     */
    private static final Logger logger = Logger.getLogger("HybridModel");

    static {
        logger.setLevel(Level.OFF);
    }

    /**
     * Value used to indicate that there is no connection.
     */
    public static final int NO_CONNECTION = -1;
    /**
     * Zero-based flatfile indices of transitions that have incoming event
     * arcs but no connected source transitions.
     * <p>
     * Such transitions are marked in the extra last row of the events
     * preconditions matrix.
     */
    private TreeSet<Integer> eventUnconnected = new TreeSet<Integer>();
    /**
     * Zero-based flatfile indices of transitions that have incoming condition arcs but no source
     * places. Such transitions are marked in the extra last row of the conditions preconditions
     * matrix.
     */
    private TreeSet<Integer> conditionUnconnected = new TreeSet<Integer>();
    /**
     * Modules found by findUnconnectedIOs(). It is cleared on every createAllMatrices(), and
     * addUnconnectedModules() keeps it free of duplicates.
     */
    private Vector<NCES> unconnectedModules = new Vector<NCES>();
    /**
     * The index of the imaginary place one greater than the last place,
     * used for transitions with unconnected conditions.
     */
    private int neverMarkedIndex;
    /**
     * The index of the imaginary transition used for transitions with
     * unconnected events.
     */
    private int neverEnabledIndex;
    /**
     * The incidence matrix.
     */
    private float[][] incidenceMatrix;
    /**
     * The input matrix ("I-") of a hybrid Petri net.
     * Also referred to as the backward incidence matrix.
     */
    private float[][] inputMatrix;
    /**
     * The output matrix ("I+") of a hybrid Petri net
     * Also referred to as the forward incidence matrix.
     */
    private float[][] outputMatrix;
    /**
     * The incidence matrix D.C of a hybrid Petri net.
     */
    private float[][] incidenceCD;
    /**
     * The incidence matrix C.C of a hybrid Petri net.
     */
    private float[][] incidenceC;
    /**
     * The incidence matrix D.D of a hybrid Petri net.
     */
    private float[][] incidenceD;
    /**
     * The "lower bound" time matrix of a hybrid Petri net.
     */
    private int[][] timeLBMatrix;
    /**
     * The "upper bound" time matrix of a hybrid Petri net.
     */
    private int[][] timeUBMatrix;
    /**
     * The firing speeds of the transitions.
     */
    private float[] flowRates;
    /**
     * The marking vector.
     */
    private float[] marking;
    /**
     * The initial clock values of the places.
     */
    private float[] clocks;
    /**
     * The storage capacities of the places.
     */
    private int[] capacities;
    /**
     * The event preconditions of a hybrid Petri net.
     */
    private boolean[][] eventsPreMatrix;
    /**
     * The condition preconditions of a hybrid Petri net.
     */
    private float[][] conditionsPreMatrix;
    /**
     * The modular HPN from which the matrices are generated.
     */
    private NCES nces;
    /**
     * A list explaining the errors in the structural
     * validity of the model, if any.
     */
    private List<String> structuralErrors = new Vector<String>();
    /**
     * The number of discrete transitions in the TNCES.
     */
    private int discreteTransitions = 0;
    /**
     * The number of discrete places in the TNCES.
     */
    private int discretePlaces = 0;
    /**
     * The starting value of the discrete places.
     */
    private int startDiscretePlaceNumber = 1;
    /**
     * The starting value of the continuous places.
     */
    private int startContinuousPlaceNumber;
    /**
     * The starting value of the discrete transitions.
     */
    private int startDiscreteTransitionNumber = 1;
    /**
     * The starting value of the continuous transitions.
     */
    private int startContinuousTransitionNumber;
    /**
     * The number of places in the system (sum of discrete and continuous).
     * Needed to declare matrix dimensions.
     */
    private int numPlaces = 0;
    /**
     * The number of transitions in the system (sum of discrete and continuous).
     * Needed to declare matrix dimensions.
     */
    private int numTransitions = 0;

    /**
     * Empty default constructor.
     * The model is deemed invalid and no actions are performed
     * with it unless a valid NCES is set as it.
     * @see #setNces(fi.dalviria.pe.movida.nces.NCES) 
     */
    public HybridModel() {

    }

    /**
     * Create a model of a given modular HPN.
     * The system is checked for structural validity and system matrices are
     * generated from it.
     * @param nces The modular HPN to be model as matrices.
     */
    public HybridModel(NCES nces) {
        // A null NCES leaves the model empty, so every matrix stays null.
        setNces(nces);
    }

    /**
     * Check if the hybrid model is valid for analysis.
     * @return <tt>true</tt> if the model is valid, <tt>false</tt> otherwise.
     */
    public boolean isValidSystem() {
        // This is true before any NCES is set, because the error list starts empty. It also
        // reports true if setNces was called with null.
        return structuralErrors.isEmpty();
    }

    /**
     * Retrive all unconnected modules from this HybridModel.
     * @return A Vector of Pair&lt;String&gt; where the first element
     * is the label of the module and the second element the type of the module.
     */
    public Vector<Pair<String>> getUnconnectedModules() {
        Vector<Pair<String>> unconnected =
                new Vector<Pair<String>>();
        for (NCES n : unconnectedModules) {
            String moduleName = n.toString();
            String moduleType = n.getType();
            Pair<String> moduleData = new Pair<String>(moduleName, moduleType);
            unconnected.add(moduleData);
        }
        return unconnected;
    }

    public TreeSet<Integer> getConditionUnconnected() {
        return conditionUnconnected;
    }

    public TreeSet<Integer> getEventUnconnected() {
        return eventUnconnected;
    }

    /**
     * Assign consecutive numbering to places in the internal modules
     * of the <tt>NCES</tt> model.
     * Needs to be run.
     */
    private void renumberAllPlaces(NCES nces, int startDP, int startCP) {
        // These fields are the running counters that carry numbering from one module to the next.
        // Each nested call reads them back after the previous module has advanced them.
        this.startDiscretePlaceNumber = startDP;
        this.startContinuousPlaceNumber = startCP;

        if (nces.hasInternalModules()) {
            for (NCES module : nces.getNCESModules()) {
                // A module that has submodules gets no numbers for its own places here. Only leaf
                // modules are numbered.
                if (module.getNCESModules().size() > 0) {
                    // Renumber all places in this module's modules.
                    renumberAllPlaces(module, this.startDiscretePlaceNumber,
                            this.startContinuousPlaceNumber);
                } else if (module.getNCESModules().size() == 0) {
                    // Renumber all places in this module.
                    renumberPlacesInModule(this.startDiscretePlaceNumber,
                            this.startContinuousPlaceNumber, module);
                }
            }
        } else {
            // A model without submodules is numbered as a single module.
            renumberPlacesInModule(this.startDiscretePlaceNumber,
                    this.startContinuousPlaceNumber, nces);
        }
    }

    /**
     * Renumber the places in a given module.
     * @param startDP The starting place of discrete places.
     * @param startCP The starting place of continuous places.
     * @param module The module whose places are to be renumbered.
     */
    private void renumberPlacesInModule(int startDP, int startCP,
            NCES module) {
        // Discrete and continuous places are numbered from separate counters. Every discrete
        // number then stays below every continuous one. For example, with 3 discrete and 2
        // continuous places in total, the discrete places get 1..3 and the continuous places get
        // 4..5.
        int renumber = 0;
        int discreteP = 0;
        int continuousP = 0;
        for (Place p : module.getPlaces()) {
            if (p.isContinuous()) {
                renumber = startCP + continuousP;
                continuousP++;
            } else {
                renumber = startDP + discreteP;
                discreteP++;
            }

            // The number is written to the place fetched from the module by its number. It is not
            // written to the iterated element itself.
            Place currPlace = module.getPlace(p.getNumber());
            currPlace.setNumberInFlatfile(renumber);
        }

        // Advancing the shared counters lets the next module continue the sequence. The numbering
        // stays gap-free across modules.
        this.startDiscretePlaceNumber = startDP + discreteP;
        this.startContinuousPlaceNumber = startCP + continuousP;
    }

    /**
     * Renumbers all transitions to be continuously indexed.
     *
     */
    private void renumberAllTransitions(NCES nces, int startDT, int startCT) {
        // This mirrors renumberAllPlaces. The shared counters carry the next free discrete and
        // continuous transition numbers across modules.
        this.startDiscreteTransitionNumber = startDT;
        this.startContinuousTransitionNumber = startCT;

        if (nces.hasInternalModules()) {
            for (NCES module : nces.getNCESModules()) {
                if (module.getNCESModules().size() > 0) {
                    // Renumber all transitions in this module's modules.
                    renumberAllTransitions(module, this.startDiscreteTransitionNumber,
                            this.startContinuousTransitionNumber);
                } else if (module.getNCESModules().size() == 0) {
                    // Renumber all transitions in this module.
                    renumberTransitionsInModule(this.startDiscreteTransitionNumber,
                            this.startContinuousTransitionNumber, module);
                }
            }
        } else if (nces.getNCESModules().size() == 0) {
            // A model without submodules is numbered as a single module.
            renumberTransitionsInModule(this.startDiscreteTransitionNumber, 
                    this.startContinuousTransitionNumber, nces);
        }
    }

    /**
     * Renumber all transitions in a given module and update flow speeds.
     * @param startDT First flatfile number of discrete transitions.
     * @param startCT First flatfile number of continuous transitions.
     * @param module The module whose transitions are to be renumbered.
     */
    private void renumberTransitionsInModule(int startDT, int startCT, NCES module) {
        // Transitions are numbered 1-based, with discrete ones first and continuous ones after all
        // discrete ones. The continuous start passed in is discreteTransitions + 1.
        int renumber = 0;
        int discreteT = 0;
        int continuousT = 0;
        for (Transition t : module.getTransitions()) {
            if (t.isContinuous()) {
                renumber = startCT + continuousT;
                continuousT++;
            } else {
                renumber = startDT + discreteT;
                discreteT++;
            }

            // flowRates is indexed by flatfile number - 1. It must be allocated with
            // numTransitions entries before this runs, as createAllMatrices does.
            flowRates[renumber - 1] = t.getSpeed();
            Transition currentT = module.getTransition(t.getLabel());
            currentT.setNumberInFlatfile(renumber);
        }

        // Advancing the fields lets the next module continue the sequence.
        this.startDiscreteTransitionNumber += discreteT;
        this.startContinuousTransitionNumber += continuousT;
    }

    /**
     * Needs to run after results of renumberAllPlaces() have been updated.
     */
    private void sourcePlacesForCIProcessing(NCES nces) {
        // Only leaf modules hold the transitions that are processed. Container modules are only
        // descended into.
        if (nces.hasInternalModules()) {
            for (NCES module : nces.getNCESModules()) {
                if (module.hasInternalModules()) {
                    // Jump deeper.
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
     * Get condition preconditions for all transitions in the given NCES module.
     */
    private void getSourcePlacesForCIToTransitions(NCES module) {
        // This counts every incoming condition arc, including those whose source is never found.
        // It is used below to detect transitions with conditions but no preconditions.
        int numPlaceConditions;
        for (Transition t : module.getTransitions()) {
            Vector<ConditionArc> sourceArcs = new Vector<ConditionArc>();
            Vector<Drawable> incomingArcs = t.getIncomingArcs();

            numPlaceConditions = 0;
            // Find all source places, it can be at any level of hierarchy
            // above this one.
            Place sourcePlace;
            for (Drawable d : incomingArcs) {
                sourcePlace = null;
                // Arcs other than condition arcs, such as flow arcs, are ignored here.
                if (!(d instanceof ConditionArc)) {
					//do nothing
                } else {
                    numPlaceConditions++;
                    ConditionArc ca = (ConditionArc) d;
                    NCESElement connected = ca.getPair().getFrom();
                    int weight = (int) ca.getWeight();
                    if (connected instanceof ConditionInput) {
                        ConditionInput cIn = (ConditionInput) connected;
                        // The owner is set before the search because the parent-level lookup
                        // compares against this input.
                        cIn.setOwner(module);
                        // The condition enters through a module input, so the real source place is
                        // searched for in the enclosing module. It is followed through any chain
                        // of outputs and inputs.
                        searchInParentOfCondIO(cIn, (NCES) module.getParent(),
                                sourceArcs);
                    } else if (connected instanceof Place) {
                        sourcePlace = (Place) connected;
                        sourceArcs.add(ca);
                    }
                }
            }

            // Create the preconditions for this transition.
            int currSource;
            int currDest;
            for (ConditionArc ca : sourceArcs) {
                // Every collected arc starts at a Place. Arcs whose origin resolved to anything
                // else were never added.
                sourcePlace = (Place) ca.getPair().getFrom();
                t.addPreCondition(sourcePlace);

                currSource = sourcePlace.getNumberInFlatfile();
                currDest = t.getNumberInFlatfile();
                // Rows are places and columns are transitions, both 1-based flatfile numbers minus
                // 1. The arc weight is stored as given.
                conditionsPreMatrix[currSource - 1][currDest - 1] = ca.getWeight();
            }

            // Special case: transitions that have incoming conditions,
            // but no preconditions: also need to be added to the 
            //ConditionsPreconditionsMatrix
            if (numPlaceConditions > 0) {
                // The transition has condition arcs, but none of them reaches a place. It is
                // marked as never enabled through the imaginary never-marked place.
                if (t.getPreConditions().size() == 0) {
                    addConditionUnsignalled(t.getNumberInFlatfile());
                }
            } // End special case processing.
        }
    }

    /**
     * Search a CO for places connected to it.
     */
    private void searchInOwnerOfCO(NCESElement from, NCES owner,
            Vector<ConditionArc> sources) {
        // A null owner ends the search without adding anything.
        if (owner != null) {
            NCES parent = owner;
            ConditionOutput destCO = (ConditionOutput) from;
            NCES owner2;
            ConditionOutput coFromOtherModule;
            Vector<NCES> modulesWithSameLabels = new Vector<NCES>();
            ConditionOutput neededCO;
            // The output is looked up by label in the owning module, so labels must be unique
            // among that module's condition outputs.
            neededCO = parent.getConditionOutput(destCO.getLabel());

            Vector<Arc> moduleIO = neededCO.getIncomingArcs();
            NCESElement from2;
            for (Arc a : moduleIO) {
                from2 = a.getPair().getFrom();
                if (from2 instanceof Place) {
                    Place p = (Place) from2;
                    ConditionArc ca = (ConditionArc) a;
                    sources.add(ca);
                } else if (from2 instanceof ConditionOutput) {
                    coFromOtherModule = (ConditionOutput) from2;
                    owner2 = (NCES) coFromOtherModule.getOwner();
                    searchInOwnerOfCO(coFromOtherModule, owner2, sources);
                }
            }
        } else {
            //Do nothing
        }
    }

    /**
     * Search in other modules for original source places.
     */
    private void searchInParentOfCondIO(NCESElement cioFromOtherModule,
            NCES parent, Vector<ConditionArc> sources) {
        // A null parent means the element sits at the top level. Nothing is searched and no source
        // is added.
        if (parent != null) {
            // These placeholders are only compared when the matching flag is set. The flag stops
            // the unused one from ever matching.
            ConditionInput cIn = new ConditionInput();
            ConditionOutput cOut = new ConditionOutput();

            boolean searchingForInput = false;
            boolean searchingForOutput = false;
            if (cioFromOtherModule instanceof ConditionInput) {
                cIn = (ConditionInput) cioFromOtherModule;
                searchingForInput = true;
            } else if (cioFromOtherModule instanceof ConditionOutput) {
                cOut = (ConditionOutput) cioFromOtherModule;
                searchingForOutput = true;
            }

            List<ConditionArc> moduleCAs = parent.getModulesConditionArcs();
            for (ConditionArc ca : moduleCAs) {
                Arc.Pair ends = ca.getPair();
                NCESElement from = ends.getTo();
                NCES owner = (NCES) ends.getTo().getOwner();

                // The && operators bind tighter than ||, so each half checks one kind. The cast
                // runs only after the instanceof on the same half has passed.
                if ((searchingForInput & from instanceof ConditionInput)
                        && ((ConditionInput) from).equals(cIn)
                        || (searchingForOutput & from instanceof ConditionOutput)
                        && ((ConditionOutput) from).equals(cOut)) {
                    NCESElement origin = ends.getFrom();
                    NCES ownerOfOrigin = (NCES) ends.getFrom().getOwner();
                    // The connection comes out of a sibling module's output, so the search looks
                    // inside that module for the feeding place.
                    if (origin instanceof ConditionOutput) {
                        searchInOwnerOfCO(origin, ownerOfOrigin, sources);
                    } else if (origin instanceof ConditionInput) {
                        ConditionInput nextUp = (ConditionInput) origin;
                        NCES ownerOfNextUp = (NCES) nextUp.getOwner();

                        if (ownerOfNextUp != null
                                && ownerOfNextUp.getParent() instanceof NCES) {
                            NCES nextUpParent = (NCES) ownerOfNextUp.getParent();

                            if (nextUpParent != null) {
                                searchInParentOfCondIO(nextUp, nextUpParent,
                                        sources);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs to run after results of renumberAllPlaces() and
     * renumberAllTransitions() have been updated.
     */
    private void sourceTransitionsForEIProcessing(NCES nces) {
        // This runs after renumbering, because the matrix indices come from the flatfile numbers.
        if (nces.hasInternalModules()) {
            for (NCES module : nces.getNCESModules()) {
                if (module.hasInternalModules()) {   //Hierarchical
                    // Jump deeper.
                    sourceTransitionsForEIProcessing(module);
                } else if (!module.hasInternalModules()) {   //No internal modules
                    getSourceTransitionsForEItoTransition(module);
                }
            }
        } else {
            getSourceTransitionsForEItoTransition(nces);
        }
    }

    /**
     * Get Event preconditions for all transitions in the given NCES module.
     * The results are stored in the events preconditions matrix. The
     * <code>m</code>th row and <code>n</code>th column of the the matrix
     * indicate if the <code>m</code>th transition is connected to the
     * <code>n</code>th transition via an <tt>EventArc</tt>.
     */
    private void getSourceTransitionsForEItoTransition(NCES module) {
        int numOfEA;
        for (Transition t : module.getTransitions()) {
            Vector<Transition> sourceTs = new Vector<Transition>();
            Vector<NCESElement> incomingArcs = t.getIncomingArcs();

            numOfEA = 0;
            // Find all source transitions, they can be at any level of
            // hierarchy above this one.
            NCESElement sourceTransition;
            for (NCESElement a : incomingArcs) {
                sourceTransition = null;
                // Only event arcs are counted and followed. The count detects transitions that
                // have events but no source.
                if (a instanceof EventArc) {
                    numOfEA++;
                    NCESElement connected = ((Arc) a).getPair().getFrom();
                    if (connected instanceof EventInput) {
                        EventInput ei = (EventInput) connected;
                        // The owner is set so that the parent-level search can match this input.
                        ei.setOwner(module);
                        NCES parent = (NCES) module.getParent();
                        searchInParentOfEventIO(ei, parent, sourceTs);
                    } else if (connected instanceof Transition) {
                        Transition ets = (Transition) connected;
                        sourceTs.add(ets);
                    }
                }
            }

            // Create the preconditions for this transition.
            Transition orgT;
            int sourceT;
            int destT;
            for (Transition orgTemp : sourceTs) {
                orgT = orgTemp;
                // The subtraction converts the 1-based flatfile number into a matrix index.
                sourceT = orgT.getNumberInFlatfile() - 1;   //-1
                destT = t.getNumberInFlatfile() - 1;

                logger.info("Source transition " + orgT + " (" + sourceT + ") in"
                        + " module " + orgT.getOwner() + ", destination transition " + t
                        + " (" + destT + ") in module " + t.getOwner());
                // Row is the source transition and column is the destination. Several paths to the
                // same source just set the same cell again.
                eventsPreMatrix[sourceT][destT] = true;
                t.addPreSignal(orgT);
            }

            // Special case: transitions that have incoming events,
            // but no source transitions: also need to be added to the 
            //EventsPreMatrix
            if (numOfEA > 0) {
                // The transition has event arcs, but none of them traces back to a transition. It
                // is recorded in the extra last row, so it can never be signalled.
                if (t.getPreSignals().size() == 0) {
                    addEventUnsignalled(t.getNumberInFlatfile());
                }
            } // End special case processing.
        }



    }

    /**
     * Search an EO for transitions feeding into it.
     */
    private void searchInOwnerOfEO(NCESElement from, NCES owner,
            Vector<Transition> sources) {
        // A null owner ends the search without adding anything.
        if (owner != null) {
            NCES parent = owner;
            EventOutput destEO = (EventOutput) from;
            EventOutput eoFromOtherModule;
            Vector<NCES> modulesWithSameLabels = new Vector<NCES>();
            EventOutput neededEO;
            Vector<Arc> moduleIO;

            // The output is looked up by label in the owning module, so labels must be unique
            // among its event outputs.
            neededEO = parent.getEventOutput(destEO.getLabel());
            moduleIO = neededEO.getIncomingArcs();

            if (moduleIO.size() > 0) {
                NCESElement from2;
                for (Arc a : moduleIO) {
                    if (a instanceof EventArc) {
                        from2 = ((EventArc) a).getPair().getFrom();
                        if (from2 instanceof Transition) {//terminates Transition
                            Transition t = (Transition) from2;
                            sources.add(t);
                        } else if (from2 instanceof EventOutput) {
                            eoFromOtherModule = (EventOutput) from2;
                            NCES owner2 = (NCES) eoFromOtherModule.getOwner();
                            searchInOwnerOfEO(eoFromOtherModule, owner2, sources);
                        }
                    }
                }
            }
        }
    }

    /**
     * Search in other modules for original source transitions.
     */
    private void searchInParentOfEventIO(NCESElement eioFromOtherModule,
            NCES parent, Vector<Transition> sources) {
        // A null parent means the element sits at the top level. Nothing is searched and no source
        // is added.
        if (parent != null) {
            // These placeholders only matter when the matching search flag is set.
            EventInput ei = new EventInput();
            EventOutput eo = new EventOutput();

            boolean searchingForInput = false;
            boolean searchingForOutput = false;

            if (eioFromOtherModule instanceof EventInput) {
                ei = (EventInput) eioFromOtherModule;
                searchingForInput = true;
            } else if (eioFromOtherModule instanceof EventOutput) {
                eo = (EventOutput) eioFromOtherModule;
                searchingForOutput = true;
            }
			
            List<EventArc> moduleEAs = parent.getModulesEventArcs();
            for (EventArc ea : moduleEAs) {
                Arc.Pair ends = ea.getPair();
                NCESElement from = ends.getTo();

                // The non-short-circuit & and | evaluate every operand. No cast is involved, so
                // this needs only non-null ends.
                if (searchingForInput & from instanceof EventInput & from.equals(ei)
                        | searchingForOutput & from instanceof EventOutput & from.equals(eo)) {
                    NCESElement origin = ends.getFrom();
                    NCES ownerOfOrigin = (NCES) ends.getFrom().getOwner();

                    // Origins without an owner are skipped.
                    if (ownerOfOrigin != null) {
                        if (origin instanceof EventOutput) {
                            searchInOwnerOfEO(origin, ownerOfOrigin, sources);
                        } else if (origin instanceof EventInput) {
                            EventInput nextUp = (EventInput) origin;
                            NCES ownerOfNextUp = (NCES) nextUp.getOwner();

                            if (ownerOfNextUp != null) {
                                NCES nextUpParent = (NCES) ownerOfNextUp.getParent();

                                if (nextUpParent != null) {
                                    searchInParentOfEventIO(nextUp, nextUpParent,
                                            sources);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Go through the transition arcs for each event in the HDPN model and 
     * fill in the values for the incidence matrix, input matrix, and
     * output matrix entries.
     * <p>
     * The integer values returned by <tt>getNumberInFlatfile()</tt> indicate 
     * the row or column number to be used in the respective matrix to
     * represent their weights.
     * <p>
     * Needs to run after results of renumberAllPlaces() and
     * renumberAllTransitions() have been updated.
     */
    private void prePostFlowProcessing(NCES nces) {
        // This must run after renumbering, because flatfile numbers become the matrix rows and
        // columns.
        if (nces.hasInternalModules()) {
            for (NCES module : nces.getNCESModules()) {
                if (module.hasInternalModules()) {
                    prePostFlowProcessing(module);
                } else if (!module.hasInternalModules()) {   //No internal modules
                    getPrePostTransitionsFlatfileNumbers(module);
                }
            }
        } else if (!nces.hasInternalModules()) {
            getPrePostTransitionsFlatfileNumbers(nces);
        }
    }

    /**
     * Fill the incidence, input, output and time matrices from the flow arcs
     * of the places in the given module, using flatfile numbers as indices.
     */
    private void getPrePostTransitionsFlatfileNumbers(NCES module) {
        int currPlace;
        float capacity;
        int currTransition;
        for (Place p : module.getPlaces()) {
            // The row index comes from the place's flatfile number, which is 1-based. For example,
            // number 4 becomes row 3.
            currPlace = module.getPlace(p.getNumber()).getNumberInFlatfile();
            Vector<Drawable> incomingArcs = module.getPlace(p.getNumber()).getIncomingArcs();
            Vector<Drawable> outgoingArcs = module.getPlace(p.getNumber()).getOutgoingArcs();

            // Post transitions.
            for (Drawable d : outgoingArcs) {
                if (d instanceof FlowArc) {
                    FlowArc fa = (FlowArc) d;
                    Transition postTr = (Transition) fa.getPair().getTo();
                    Place currentPlace = module.getPlace(p.getNumber());
                    currentPlace.addPostTransition(postTr);
                    currTransition = postTr.getNumberInFlatfile();

                    capacity = fa.getCapacity();
                    // The += and -= operators let parallel arcs between the same pair accumulate.
                    outputMatrix[currPlace - 1][currTransition - 1] += capacity;
                    incidenceMatrix[currPlace - 1][currTransition - 1] -= capacity;   //-

                    // Time bounds are taken only from place-to-transition arcs. A later parallel
                    // arc overwrites an earlier one.
                    timeLBMatrix[currPlace - 1][currTransition - 1] = fa.getTimeInterval().getStartTime();
                    timeUBMatrix[currPlace - 1][currTransition - 1] = fa.getTimeInterval().getEndTime();
                    // Fill the HPN incidence matrix D/DC portion.
                    if (p.isContinuous() && postTr.isContinuous()) {
                        // Continuous places and transitions come after the discrete ones, so
                        // subtracting the discrete counts gives 0-based submatrix indices. For
                        // example, with 3 discrete places, place 4 maps to row 0.
                        incidenceC[currPlace - discretePlaces - 1][currTransition
                                - discreteTransitions - 1] -= capacity;
                    } else if (!p.isContinuous() && !postTr.isContinuous()) {
                        incidenceD[currPlace - 1][currTransition - 1] -= capacity;
                    } else if (p.isContinuous() && !postTr.isContinuous()) {
                        // The rows are continuous places and the columns are discrete transitions,
                        // so the column needs no offset.
                        incidenceCD[currPlace - discretePlaces - 1][currTransition - 1] -= capacity;
                    }
                }
            }

            // Pre transitions.
            for (Drawable d : incomingArcs) {
                if (d instanceof FlowArc) {
                    FlowArc fa = (FlowArc) d;
                    Transition preTr = (Transition) fa.getPair().getFrom();
                    Place currentPlace = module.getPlace(p.getNumber());
                    currentPlace.addPreTransition(preTr);
                    currTransition = preTr.getNumberInFlatfile();

                    capacity = fa.getCapacity();
                    inputMatrix[currPlace - 1][currTransition - 1] += capacity;
                    incidenceMatrix[currPlace - 1][currTransition - 1] += capacity;   //+

                    // Fill the HPN incidence matrix D/DC portion.
                    if (p.isContinuous() && preTr.isContinuous()) {
                        incidenceC[currPlace - discretePlaces - 1][currTransition
                                - discreteTransitions - 1] += capacity;
                    } else if (!p.isContinuous() && !preTr.isContinuous()) {
                        incidenceD[currPlace - 1][currTransition - 1] += capacity;
                    } else if (p.isContinuous() && !preTr.isContinuous()) {
                        incidenceCD[currPlace - discretePlaces - 1][currTransition - 1] += capacity;
                    }
                }
            }
        }
    }

    /**
     * Check that discrete places are connected to continuous transitions
     * only by self loops with arcs of equal weights.
     * Any violations are stored in the structural errors list.
     */
    private void checkSystemValidity() {
        // The list is rebuilt on each check, so errors from an earlier NCES do not remain.
        structuralErrors.clear();
        // Discrete places hold flatfile numbers 1..discretePlaces, so index placeIndex corresponds
        // to number placeIndex + 1.
        for (int placeIndex = 0; placeIndex < discretePlaces; placeIndex++) {
            Place place = null;
            for (Place p : nces.getAllNCESPlaces()) {
                if (p.getNumberInFlatfile() == placeIndex + 1) {
                    place = p;
                    break;
                }
            }

            // Continuous transitions follow the discrete ones.
            for (int transIndex = discreteTransitions; transIndex < numTransitions; transIndex++) {
                Transition transition = null;
                for (Transition t : nces.getALLNCESTransitions()) {
                    if (t.getNumberInFlatfile() == transIndex + 1) {
                        transition = t;
                        break;
                    }
                }

                // Equal entries mean either no arc or a self loop with equal weights in both
                // directions. Anything else is reported as an error.
                if (inputMatrix[placeIndex][transIndex] != outputMatrix[placeIndex][transIndex]) {
                    NCES owner = (NCES) place.getOwner();
                    structuralErrors.add("The discrete place " + place
                            + " is connected to the continuous transition " + transition
                            + " in module " + owner + " but but not by a self loop with arcs of the "
                            + "same weights.");
                }
            }
        }
    }

    /**
     * Mark the selected transition as having incoming events
     * but no connected source transitions.
     * @param t the flatfile number of the disabled transition.
     */
    private void addEventUnsignalled(int t) {
        //-1 Before being represented in arrays, these have to be decreased
        //to make them compatible with their arrays of treatment.
        --t;
        // The set keeps each transition once, so repeated calls mark the matrix only once.
        if (eventUnconnected.contains(t)) {
            //Do nothing: already present
        } else {
            eventUnconnected.add(t);
            // This records the transition in the imaginary never-enabled row so it can never fire.
            eventDisable(true, t);
        }
    }

    /**
     * Indicate there is no token enabling selected
     * transitions from connected conditions.
     * An entry is made only when it specifies whether the selected transition
     * is disabled due to the transitions feeding into conditions.
     * @param p the (in flatfile order) flatfile number of the disabled transition.
     */
    private void addConditionUnsignalled(int p) {
        //-1 Before being represented in arrays, these have to be decreased
        //to make them compatible with their arrays of treatment.
        --p;
        // The set keeps each transition once.
        if (conditionUnconnected.contains(p)) {
            //Do nothing: already present
        } else {
            conditionUnconnected.add(p);
            conditionDisable(true, p);
        }
    }

    /**
     * Column t is the 0-based transition index. Row neverEnabledIndex is the extra row after the
     * last real transition.
     */
    private void eventDisable(boolean disabled, int t) {
        // The extra last row stands for the imaginary never enabled transition.
        eventsPreMatrix[neverEnabledIndex][t] = disabled;
    }

    /**
     * The column p is a 0-based transition index, despite the parameter name.
     */
    private void conditionDisable(boolean disabled, int p) {
        if (disabled) {
            // The extra last row stands for the imaginary never marked place.
            conditionsPreMatrix[neverMarkedIndex][p] = 1.0f;
        } else {  //Could be used to undo the already done.
            conditionsPreMatrix[neverMarkedIndex][p] = 0.0f;
        }
    }

    /**
     * Add an unconnected module from this HybridModel.
     * @param unconnected The Module to be added.
     */
    private void addUnconnectedModules(NCES unconnected) {
        if (unconnected != null && !unconnectedModules.contains(unconnected)) {
            unconnectedModules.add(unconnected);
        }
    }

    /**
     * Load (or reload if needed) the Condition preconditions matrix.
     * Can be used to obtain the correct matrix if the structure has been changed.
     * <p>
     * Calling <code>sourcePlacesForCIProcessing()</code>. This requires that the
     * <tt>H.getNumbersInFlatfile()</tt> have been appropriately updated.
     * An example on how to put the flatfile numbers in synchrony with the
     * actual place numbering in the actual HybridModel.nces can be seen in the
     * <tt>renumberAllPlaces(final NCES nces, int startDP, int startCP)</tt>
     * method.
     */
    public void createConditionsPreMatrix() {
        // One extra row is for the imaginary never-marked place, numbered numPlaces. One extra
        // column mirrors the other matrices. Reallocating discards earlier entries, and
        // conditionUnconnected is emptied so the entries are recorded again.
        conditionsPreMatrix = new float[numPlaces + 1][numTransitions + 1];
        conditionUnconnected.clear();
        sourcePlacesForCIProcessing(nces);
    }

    /**
     * Load (or reload if needed) the Event preconditions matrix.
     * Can be used to obtain the correct matrix if the structure has been changed.
     * <p>
     * Calling <code>sourceTransitionsForEIProcessing()</code>. This requires that the
     * <tt>H.getNumbersInFlatfile()</tt> have been appropriately updated.
     * An example on how to put the flatfile numbers in synchrony with the
     * actual transition numbering in the actual <tt>HybridModel.nces</tt> can be seen in the
     * <tt>renumberAllTransitions(NCES nces, int startDT, int startCT)</tt>
     * method.
     */
    public void createEventsPreMatrix() {
        // The extra row and column are for the imaginary never-enabled transition at index
        // numTransitions.
        eventsPreMatrix = new boolean[numTransitions + 1][numTransitions + 1];
        eventUnconnected.clear();
        sourceTransitionsForEIProcessing(nces);
        logger.info("EventsPreMatrix has " + eventsPreMatrix.length + " rows.");
    }

    /**
     * Load (or reload if needed)
     * the <tt>C</tt>, <tt>I+</tt>, <tt>I-</tt>, the <tt>D</tt>, <tt>C.C</tt>,
     * <tt>C.D</tt>, <tt>D.D</tt> matrices
     * and the interval time <tt>lbTime</tt> and <tt>ubTime</tt> matrices.
     * Can be used to obtain the correct matrix if the structure has been changed.
     * <p>
     * Calling this requires that the
     * <tt>renumberAllPlaces(NCES nces, int startDT, int startCT)</tt> and
     * the <tt>renumberAllTransitions(NCES nces, int startDP, int startCP)</tt>
     * methods have been performed.
     */
    private void createIncidenceAndTimeMatrices() {
        // Every full matrix has one extra row and one extra column, matching the preconditions
        // matrices. The real entries occupy indices 0..numPlaces-1 and 0..numTransitions-1.
        inputMatrix = new float[numPlaces + 1][numTransitions + 1];
        outputMatrix = new float[numPlaces + 1][numTransitions + 1];
        incidenceMatrix = new float[numPlaces + 1][numTransitions + 1];
        // The submatrices have no extra row or column. Their sizes follow from continuous elements
        // being numbered after discrete ones.
        incidenceC = new float[numPlaces - discretePlaces][numTransitions - discreteTransitions];
        incidenceCD = new float[numPlaces - discretePlaces][discreteTransitions];
        incidenceD = new float[discretePlaces][discreteTransitions];
        timeLBMatrix = new int[numPlaces + 1][numTransitions + 1];
        timeUBMatrix = new int[numPlaces + 1][numTransitions + 1];

        // Unconnected pairs, including the extra row and column, read as NO_CONNECTION rather than
        // as a time of 0.
        for (int row = 0; row < timeLBMatrix.length; row++) {
            for (int col = 0; col < timeLBMatrix[0].length; col++) {
                timeLBMatrix[row][col] = NO_CONNECTION;
                timeUBMatrix[row][col] = NO_CONNECTION;
            }
        }

        prePostFlowProcessing(nces);
    }

    /**
     * Get the HPN this HybridModel represents.
     * @return The HPN this HybridModel represents,
     * i.e. the HPN source of this model's data.
     */
    public NCES getNCES() {
        return nces;
    }

    /**
     * Set the HPN this model is to represent.
     * <p>
     * Rechecks the system for structural errors
     * and updates all matrices.
     * @param _nces The NCES this model is to represent.
     * @return <code>true</code> if the given HPN was not null and has been set.
     */
    public boolean setNces(NCES _nces) {

        // On null input the previous model and its matrices are kept unchanged.
        boolean validCheck = _nces != null;
        if (validCheck) {
            nces = _nces;
            createAllMatrices();
            // The validity check reads inputMatrix and outputMatrix, so it must follow
            // createAllMatrices.
            checkSystemValidity();
        }



        return validCheck;
    }

    /**
     * Initialize all matrices.
     * <p>
     * Renumbers the places and transitions and updates all matrices.
     */
    private void createAllMatrices() {
        // Matrix sizes depend on the total counts. The never-marked and never-enabled indices are
        // placed just past the last real element.
        numPlaces = new Vector<Place>(nces.getAllNCESPlaces()).size();
        neverMarkedIndex = numPlaces;
        // The counters are reset because countDiscreteElements only increments them.
        discretePlaces = 0;
        discreteTransitions = 0;

        // The transition list is refreshed before it is counted. The list is used for sizes,
        // numbering and the validity check.
        nces.retrieveAllTransitions(nces);
        numTransitions = nces.getALLNCESTransitions().size();
        neverEnabledIndex = numTransitions;

        unconnectedModules.clear();
        eventUnconnected.clear();
        conditionUnconnected.clear();

        // Renumbering needs the discrete counts to place the continuous numbers after the discrete
        // ones.
        countDiscreteElements();             //!!Important this to be run here

        logger.info("TNCES has " + numPlaces + " (" + discretePlaces + " discrete) "
                + "places and " + numTransitions + " (" + discreteTransitions + " discrete) "
                + "transitions.");

        // This must exist before renumberAllTransitions, which writes each speed into it.
        flowRates = new float[numTransitions];

        // Numbering starts at 1. Continuous places start at discretePlaces + 1, and continuous
        // transitions at discreteTransitions + 1.
        renumberAllPlaces(nces, 1, discretePlaces + 1);
        renumberAllTransitions(nces, 1, discreteTransitions + 1);

        // The steps from here on index arrays by flatfile number, so they must come after
        // renumbering.
        initializeMarkingAndClocks();
        createConditionsPreMatrix();    //sourcePlacesForCIProcessing()
        createEventsPreMatrix();        //sourceTransitionsForEIProcessing()
        createIncidenceAndTimeMatrices();
        // This relies on the module connections traced by the earlier steps.
        findUnconnectedIOs();    //Must go last, all info needed for this now available.
    }

    /**
     * Get a List of Strings indicating structural errors in the HPN.
     */
    public List<String> getStructuralErrors() {
        return structuralErrors;
    }

    /**
     * Count total number of discrete places and transitions in the model.
     */
    private void countDiscreteElements() {
        // This counts into fields that must be zeroed beforehand. Repeated calls without a reset
        // would keep adding.
        for (Place p : nces.getAllNCESPlaces()) {
            if (!p.isContinuous()) {
                discretePlaces++;
            }
        }

        for (Transition transition : nces.getALLNCESTransitions()) {
            if (!transition.isContinuous()) {
                discreteTransitions++;
            }
        }
    }

    /**
     * Initialize internal marking
     *
     */
    private void initializeMarkingAndClocks() {
        //Retrieve marking and clock information from current HPN.
        Vector<Place> markedPlaces = new Vector<Place>(nces.getAllNCESPlaces());
        // These arrays have no extra slot, unlike the matrices. Their index is flatfile number -
        // 1.
        marking = new float[numPlaces];
        clocks = new float[numPlaces];
        capacities = new int[numPlaces];

        for (int pPos = 0; pPos < markedPlaces.size(); pPos++) {
            Place place = markedPlaces.get(pPos);
            int fileNo = place.getNumberInFlatfile();
            int index = fileNo - 1;
            // A place's values land at its flatfile position, not at its position in the list.
            marking[index] = place.getToken();
            clocks[index] = place.getClock();
            capacities[index] = place.getCapacity();
        }
    }

    /**
     * Load a HPN from the path specified and analyse it.
     *
     * Can be used to load a new HPN by providing the following arguments:
     *
     *
     * @param path_schema (String) Filepath to HPN schema file.
     * @param path_file (String) Filepath to HPN data file.
     * @return True when the HPN was loaded and the model set.
     */
    public boolean loadNces(String path_schema, String path_file) {
        NCESLoaderDOM loader = new NCESLoaderDOM();
        NCES _nces = loader.load(path_schema, path_file);
        // setNces builds the model before computeInitialMarking is called. The marking array is
        // taken from the tokens the places hold before that call.
        boolean validCheck = setNces(_nces);

        if (validCheck) {
            nces.computeInitialMarking();
        }
        return validCheck;
    }

    private String arrayToString(int[][] a) {
        // The format puts spaces between columns and "; " between rows. For example, {{1,2},{3,4}}
        // becomes "[1 2; 3 4]".
        String s = "[";
        int rows = a.length;
        int columns = 0;
        if (rows > 0) {
            columns = a[0].length;
        }

        for (int row = 0; row < rows; row++) {    //rows, x
            for (int column = 0; column < columns; column++) {   //y
                s += a[row][column];

                if (column < (columns - 1)) {
                    s += " ";   //Add a space between elements.
                } else if (row < (rows - 1)) {
                    s += "; ";   //Add a semi-colon and space to separate rows.
                } else {
                    s += "]";
                }
            }
        }

        return s;
    }

    private String arrayToString(float[][] a) {
        String s = "[";
        int rows = a.length;
        int columns = 0;
        if (rows > 0) {
            columns = a[0].length;
        }

        for (int row = 0; row < rows; row++) {    //rows, x
            for (int column = 0; column < columns; column++) {   //y
                s += a[row][column];

                if (column < (columns - 1)) {
                    s += " ";   //Add a space between elements.
                } else if (row < (rows - 1)) {
                    s += "; ";   //Add a semi-colon and space to separate rows.
                } else {
                    s += "]";
                }
            }
        }

        return s;
    }

    private String arrayToString(boolean[][] a) {
        // The columns are taken from the first row, so the array must have at least one row.
        int[][] b = new int[a.length][a[0].length]; //height and rows. Index [row][column]
        for (int row = 0; row < a.length; row++) {    //rows, x
            for (int column = 0; column < a[0].length; column++) {   //y
                if (a[row][column]) {
                    b[row][column] = 1;
                } else {
                    // Not needed. Do nothing: b defaults to 0 for every element.
                }
            }
        }

        return arrayToString(b);
    }

    /**
     * Return the Input Matrix of this model.
     * @return  The Input Matrix.
     */
    public float[][] getInputMatrix() {
        return inputMatrix;
    }

    /**
     * Return the Output Matrix of this model.
     * @return  The Output Matrix.
     */
    public float[][] getOutputMatrix() {
        return outputMatrix;
    }

    /**
     * Return the Incidence Matrix of this model.
     * @return The Incidence Matrix.
     */
    public float[][] getIncidenceMatrix() {
        return incidenceMatrix;
    }

    /**
     * Return the EventsPreMatrix of this model.
     * @return  EventsPreMatrix.
     */
    public boolean[][] getEventsPreMatrix() {
        return eventsPreMatrix;
    }

    /**
     * Return the ConditionsPreMatrix of this model.
     * @return  The ConditionsPreMatrix.
     */
    public float[][] getConditionsPreMatrix() {
        return conditionsPreMatrix;
    }

    /**
     * Return <tt>lbTime</tt> time matrix.
     *
     * <tt>lbTime</tt> has length of the incidence matrix and the integer
     * represents the minimum time (time lower bound)
     * of the arc between p and t: mathematically experssed as 
     * <tt>lbTime<sub>pt</sub></tt> Position [0][0] represents the value of
     * <tt>lbTime<sub>p1t1</sub></tt>. <tt>-1</tt> indicates no connection.
     * @return  the <tt>lbTime</tt> matrix
     */
    public int[][] getTimeLBMatrix() {
        return timeLBMatrix;
    }

    /**
     * Return <tt>ubTime</tt> time matrix.
     *
     * <tt>ubTime</tt> has length of the incidence matrix. The integer
     * represents the maximum time (time upper bound)
     * of the arc between p and t: mathematically expressed as 
     * <tt>ubTime<sub>pt</sub></tt> Position [0][0] represents the value of 
     * <tt>ubTime<sub>p1t1</sub></tt>. <tt>-1</tt> indicates no connection.
     * @return  the <tt>ubTime</tt> matrix.
     */
    public int[][] getTimeUBMatrix() {
        return timeUBMatrix;
    }

    /**
     * Retrieves the marking of the places as set in the TNCES object.
     * @return the marking of the HPN model.
     */
    public float[] getMarking() {
        return marking;
    }

    /**
     * Retrieves the clocks of the places as set in the TNCES object.
     * @return The clock values of the marking places.
     */
    public float[] getClocks() {
        return clocks;
    }

    /**
     * Retrieves the token capacity of the places as set in the TNCES object.
     * @return the capacities of the marking places.
     */
    public int[] getCapacities() {
        return capacities;
    }

    /**
     * Get all modules in the given NCES model, including itself.
     * @param n The NCES whose modules to return.
     * @return All NCES modules of given NCES 'n'.
     */
    private static Vector<NCES> getAllNCESOf(NCES n) {
        Vector<NCES> allModules = new Vector<NCES>();
        allModules.add(n);

        // The walk is depth-first, with each module listed before its submodules.
        for (NCES m : n.getInternalModules()) {
            allModules.addAll(getAllNCESOf(m));
        }

        return allModules;
    }

    /**
     * Find the module that contains the given transition.
     * Shortcut to this.getOwnerOfTransition(Transition ft, Vector<NCES>).
     * @param ft The transition whose owner to find.
     * @return The module that contains the given transition.
     */
    private NCES getOwnerOfTransition(Transition ft) {
        Vector<NCES> modules = HybridModel.getAllNCESOf(nces);
        return getOwnerOfTransition(ft, modules);
    }

    /**
     * Find the module among the given NCES module vector that contains the given transition.
     * @param ft The transition whose owner to find.
     * @param parent The vector of NCES modules to search.
     * @return The NCES module that contains the given transition, or null if not found.
     */
    private NCES getOwnerOfTransition(Transition ft, Vector<NCES> parent) {
        NCES owner = null;
        NCES ftownernet = (NCES) ft.getOwner();

        for (NCES n : parent) {
            // Modules are matched by identity, not by equals.
            if (n == ftownernet) {
                owner = n;
                break;
            }
        }

        return owner;
    }

    /**
     * Retrieve the transition with the given flatfile transition number.
     *
     * @param transNum The flatfile number of the transition.
     * @return The transition, found among all NCES transitions.
     * The search finds the first transition with the given index.
     */
    private Transition getTransition(int transNum) {
        Vector<Transition> allNTransitions = nces.getALLNCESTransitions();
        Transition tFound = null;

        // The first transition with the number wins. The result is null when none matches.
        for (Transition ft : allNTransitions) {
            if (ft.getNumberInFlatfile() == transNum) {
                tFound = ft;
                break;
            }
        }

        return tFound;
    }

    /**
     * Get all NCES modules with the given string type.
     * @param types Any the types of modules to retrieve.
     * @return All NCES modules with type that matches one of the given types.
     */
    private Vector<NCES> findModulesOfTypes(String[] types) {
        Vector<NCES> allNCESOfNces = getAllNCESOf(nces);
        Vector<NCES> modulesFound = new Vector<NCES>();

        for (NCES m : allNCESOfNces) {
            for (String expectedType : types) {
                // The type match is exact and case-sensitive. The break keeps a module from being
                // added once per matching type.
                if (m.getType().equals(expectedType)) {
                    modulesFound.add(m);
                    break;
                }
            }
        }

        return modulesFound;
    }

    /**
     * Check the boolean input and output modules for unconnected inputs
     * and outputs.
     * <p>
     * The modules found to be unconnected are stored internally in
     * the field <code>this.unconnectedModules</code>.
     */
    private void findUnconnectedIOs() {
        Vector<NCES> modules = findModulesOfTypes(new String[]{"bool_input",
                    "bool_output", "bool_output2"});
        boolean connected;

        for (NCES module : modules) {
            connected = checkModuleIOs(module);

            if (!connected) {
                addUnconnectedModules(module);
            }
        }
    }

    /**
     * Check if all of the inputs and outputs of the given module are connected.
     * @param module The NCES module to check.
     * @return <code>true</code> if the module is connected.
     */
    private boolean checkModuleIOs(NCES module) {
        // The checks run in the order condition inputs, event inputs, condition outputs, event
        // outputs. The first I/O without a counterpart ends the check, and later ones are not
        // examined.
        List<ConditionInput> conditionInputs = module.getConditionInputs();
        List<ConditionOutput> conditionOutputs = module.getConditionOutputs();
        List<EventInput> eventInputs = module.getEventInputs();
        List<EventOutput> eventOutputs = module.getEventOutputs();
        boolean connected = true;

        // A top-level module has no parent, so every search finds nothing. Any module with I/Os
        // then counts as unconnected.
        NCES parent = (NCES) module.getParent();

        logger.info("Checking IOs of module " + module.toString());
        for (ConditionInput ci : conditionInputs) {
            Vector<ConditionArc> sources = new Vector<ConditionArc>();
            searchInParentOfCondIO(ci, parent, sources);

            if (sources.isEmpty()) {
                connected = false;
                break;
            }
        }

        if (connected) {
            // Check all event inputs.
            for (EventInput ei : eventInputs) {
                Vector<Transition> sources = new Vector<Transition>();
                searchInParentOfEventIO(ei, parent, sources);

                if (sources.isEmpty()) {
                    connected = false;
                    break;
                }
            }
        }

        if (connected) {
            for (ConditionOutput co : conditionOutputs) {
                Vector<Transition> sources = new Vector<Transition>();
                searchDestinationInParentOfCO(co, parent, sources);

                if (sources.isEmpty()) {
                    connected = false;
                    break;
                }
            }

            if (connected) {
                for (EventOutput eo : eventOutputs) {
                    Vector<Transition> sources = new Vector<Transition>();
                    searchDestinationInParentOfEO(eo, parent, sources);

                    if (sources.isEmpty()) {
                        connected = false;
                        break;
                    }
                }
            }
        }


        return connected;
    }

    /**
     * Search for destination preconditions of a CI in modules.
     */
    private void searchDestinationInOwnerOfCI(NCESElement from, NCES owner,
            Vector<Transition> destinations) {
        if (owner != null) {
            NCES parent = owner;
			
            ConditionInput destCI = (ConditionInput) from;
            NCES owner2;
            ConditionInput ciToOtherModule;
			
            ConditionInput neededCI;
            // The input is looked up by label in the owning module, so labels must be unique
            // there.
            neededCI = parent.getConditionInput(destCI.getLabel());

            Vector<Arc> moduleIO = neededCI.getOutgoingArcs();
            NCESElement destination;

            for (Arc a : moduleIO) {
                destination = a.getPair().getTo();
                if (destination instanceof Transition) {
                    Transition t = (Transition) destination;
                    destinations.add(t);
                } else if (destination instanceof ConditionInput) {
                    ciToOtherModule = (ConditionInput) destination;
                    owner2 = (NCES) ciToOtherModule.getOwner();
                    searchDestinationInOwnerOfCI(ciToOtherModule, owner2, destinations);
                }
            }
        } else {
            //Do nothing
        }
    }

    /**
     * Search for destination preconditions of a CO in view or module
     * <tt>parent</tt>.
     */
    private void searchDestinationInParentOfCO(NCESElement coFromOtherModule,
            NCES parent, Vector<Transition> destinations) {
        if (parent != null && coFromOtherModule instanceof ConditionOutput) {
            ConditionOutput cOut = (ConditionOutput) coFromOtherModule;

            List<ConditionArc> moduleConditionArcs =
                    parent.getModulesConditionArcs();
            for (ConditionArc ca : moduleConditionArcs) {
                Arc.Pair pair = ca.getPair();
				
                NCESElement from = pair.getFrom();
                if (from instanceof ConditionOutput
                        && ((ConditionOutput) from).equals(cOut)) {
                    NCESElement destination = pair.getTo();
                    NCES ownerOfDest = (NCES) pair.getTo().getOwner();

                    // An output that is forwarded to the parent's own output continues one level
                    // further up.
                    if (destination instanceof ConditionOutput) {
                        NCES ownerOfNextDest = (NCES) pair.getTo().getOwner();

                        if (ownerOfNextDest != null
                                && ownerOfNextDest.getParent() instanceof NCES) {
                            NCES nextUpParent = (NCES) ownerOfNextDest.getParent();
                            searchDestinationInParentOfCO(destination, nextUpParent,
                                    destinations);
                        }

                    } else if (destination instanceof ConditionInput) {
                        searchDestinationInOwnerOfCI(destination, ownerOfDest,
                                destinations);
                    }
                }
            }
        }
    }

    /**
     * Search for destination preconditions of a EI in modules.
     */
    private void searchDestinationInOwnerOfEI(NCESElement from, NCES owner,
            Vector<Transition> destinations) {
        if (owner != null && from instanceof EventInput) {
            EventInput destEvI = (EventInput) from;
            NCES owner2;
            EventInput eiToOtherModule;
			
            EventInput neededEvI;
            // The input is looked up by label in the owning module, so labels must be unique
            // there.
            neededEvI = owner.getEventInput(destEvI.getLabel());

            Vector<Arc> moduleIO = neededEvI.getOutgoingArcs();
            NCESElement destination;

            for (Arc a : moduleIO) {
                destination = a.getPair().getTo();
                if (destination instanceof Transition) {
                    Transition t = (Transition) destination;
                    destinations.add(t);
                } else if (destination instanceof EventInput) {
                    eiToOtherModule = (EventInput) destination;
                    owner2 = (NCES) eiToOtherModule.getOwner();
                    searchDestinationInOwnerOfEI(eiToOtherModule, owner2, destinations);
                }
            }
        }
    }

    /**
     * Search for destination preconditions of a EO in view or module
     * <tt>parent</tt>.
     */
    private void searchDestinationInParentOfEO(NCESElement eoFromOtherModule,
            NCES parent, Vector<Transition> destinations) {
        if (parent != null && eoFromOtherModule instanceof EventOutput) {
            EventOutput eOut = (EventOutput) eoFromOtherModule;

            List<EventArc> moduleEventArcs = parent.getModulesEventArcs();
            for (EventArc ca : moduleEventArcs) {
                Arc.Pair pair = ca.getPair();
				
                NCESElement from = pair.getFrom();
                if (from instanceof EventOutput && ((EventOutput) from).equals(eOut)) {
                    
                    NCESElement destination = pair.getTo();
                    if (destination instanceof EventInput) {
                        EventInput ei = (EventInput) destination;
                        NCES ownerOfDest = (NCES) pair.getTo().getOwner();
                        searchDestinationInOwnerOfEI(ei, ownerOfDest, destinations);
                    } else if (destination instanceof EventOutput) {
                        // The event is forwarded to an outer output, so the search continues in
                        // the parent's parent.
                        searchDestinationInParentOfEO(
                                (EventOutput) destination,
                                (NCES) parent.getParent(), destinations);
                    }
                }
            }
        }
    }

    /**
     * Print information on the modules in the given vector.
     * @param allNCESOfNces The vector of NCES modules to print.
     */
    private static void printModules(Vector<NCES> allNCESOfNces) {
        for (NCES n : allNCESOfNces) {
            System.out.println(n.toString() + " of type " + n.getType());
        }

        System.out.println("A total of " + allNCESOfNces.size() + " modules.");
    }

    /**
     * Retrieve the number of discrete transitions in the NCES with this
     * HybridModel.
     * @return the discreteTransitions
     */
    public int getDiscreteTransitions() {
        return discreteTransitions;
    }

    /**
     * Retrieve the number of discrete places in the NCES with this
     * HybridModel.
     * @return the discretePlaces
     */
    public int getDiscretePlaces() {
        return discretePlaces;
    }

    /**
     * Retrieve the vector of flow rates (only continuous
     * transitions<code>&gt;0</code>).
     * @return The vector of flow rates (only continuous
     * transitions<code>&gt;0</code>)
     */
    public float[] getFlowRates() {
        return flowRates;
    }

    /**
     * Get the incidence sub-mtarix D*C.
     */
    public float[][] getIncidenceCD() {
        return incidenceCD;
    }

    /**
     * Get the incidence sub-mtarix C*C.
     */
    public float[][] getIncidenceC() {
        return incidenceC;
    }

    /**
     * Get the incidence sub-mtarix D*D.
     */
    public float[][] getIncidenceD() {
        return incidenceD;
    }
}
