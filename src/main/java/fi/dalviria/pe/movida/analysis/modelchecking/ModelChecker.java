/*
 * Decides whether a CTL formula holds in the initial state of a state space by labelling states
 * bottom-up. checkFormula rewrites the formula with getFundamentalExpression, and checkSubformula
 * labels the states where each subformula holds, dispatching to the atom, boolean, negation,
 * composite, EX, EG and EU checkers. The Label store is shared by every checker and by the witness
 * search, and it keeps its entries across calls until reset runs. writeCounterExample reads those
 * same labels to build a witness for the negated formula, so it gives a useful answer only after
 * the formula has been checked. Instances also report as a Taskable.
 */
package fi.dalviria.pe.movida.analysis.modelchecking;

import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.analysis.modelchecking.MCResult.ResultType;
import fi.dalviria.pe.movida.graph.Digraph;
import fi.dalviria.pe.movida.graph.Vertex;
import fi.dalviria.pe.movida.util.Taskable;
import fi.dalviria.pe.movida.util.TimeStampPrinter;

import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class check whether or not a model satisfies a well-formed CTL formula.
 * The main procedure, <code>public boolean checkFormula(CTLFormula f)</code>
 * checks whether a given formula holds with respect to the state space under
 * study.
 */
public class ModelChecker implements Taskable {
    /**
     * Logging is switched off in the static block, so this logger stays silent unless its level is
     * raised elsewhere.
     */
    private static final Logger logger = Logger.getLogger("ModelChecker");
    
    /** Value indicating that we could not find a matching vertex. */
    public static final int NOT_FOUND = -1;

    /* The state (vertex) number we start to process the digraph. */
    private int firstState;

    /**
     * Source of the state list, markings and state numbers; setting it through setStateSpace
     * rebuilds the graph and clears the labels.
     */
    private StateSpace stateSpace;

    /*
     * Result object is used internally. This object is returned to the caller
     * once the algorithm has finished execution.
     */
    private MCResult checkResult;

    /*
     * The digraph that is used to represent our state transition system.
     * IMPORTANT: this digraph only represents the state space, not the labels.
     */
    private Digraph stateGraph;
    /*
     * This is a label class that internally stores string labels for vertices
     * (states).
     */
    private Label labels;
    /* Integer array filled with zeros. This is used to reset other arrays. */
    private int[] emptyIntArray;

    private TimeStampPrinter printer;

    private String taskName;
    private boolean taskStop;
    private int taskStatusMax;
    private int taskStatusCurr;
    private long waitTime;

    static {
        // Disables every log record from this class at class-load time.
        logger.setLevel(Level.OFF);
    }

    /**
     * Class constructor. Inits internal variables.
     */
    public ModelChecker() {
        labels = new Label();
        printer = TimeStampPrinter.getInstance();

        taskName = "Model Checker";
        taskStop = false;
        // Starting ceiling for progress reporting; getMaxStatus may double it.
        taskStatusMax = 100;
        taskStatusCurr = 0;
        waitTime = 0;
    }

    /**
     * Class constructor that takes a reference to a state space.
     */
    public ModelChecker(StateSpace stateSpace) {
        // Runs the no-argument constructor first, so the label store and printer exist before
        // reset uses them.
        this();

        setStateSpace(stateSpace);
    }
    
    /**
     * Brings the checker back to a blank state for the current state space: all labels are cleared
     * and the graph is rebuilt from the state list. Without a state space the graph is null, and
     * every checker that walks states or edges needs one.
     */
    public void reset() {
        if(stateSpace == null) {
            firstState = 0;
            stateGraph = null;
        } else {
            int n_states = stateSpace.getStates().size();

            // The first state in the state list is taken as the initial state whose labels decide
            // the final answer.
            firstState = stateSpace.getStates().firstElement().getStateNo();
            emptyIntArray = new int[n_states];
            stateGraph = new Digraph(stateSpace);
        }
        labels.clear();
    }

    /**
     * Public method to allocate reusable objects.
     */
    public void setStateSpace(StateSpace stateSpace) {
        this.stateSpace = stateSpace;
        
        // set default values
        reset();
    }

    public StateSpace getStateSpace() {
        return stateSpace;
    }

    public void setDigraph(Digraph stateGraph) {
        // Replaces only the graph; the labels and the initial state are left as they were.
        this.stateGraph = stateGraph;

        emptyIntArray = new int[this.stateGraph.getDimension()];
    }

    /**
     * Reads the place count from the length of the first state's marking vector, which assumes
     * every state has a marking of the same length; an empty state list gives 0.
     */
    private int getNumberOfPlaces() {
        Vector<State> stateList;
        int n_places;

        stateList = getStateSpace().getStates();

        if (stateList.isEmpty() == true) {
            n_places = 0;
        } else {
            State firstState;

            firstState = stateList.firstElement();
            n_places = firstState.getMarking().getMarking().length;
        }

        return n_places;
    }

    /**
     * Labels every subformula first and then reads the verdict from the initial state's label. The
     * lookup uses the fundamental formula's toString, so the label strings that the checkers build
     * must match that text exactly.
     */
    public boolean checkFormula(CTLFormula f) {
        long start_time;

        start_time = printer.getTime();
        // Clears any earlier stop request before a new check begins.
        taskStop = false;

        checkResult = new MCResult();
        checkResult.setResultType(ResultType.TRACE_TYPE);

        f = f.getFundamentalExpression();
        checkSubformula(f);
        
        boolean result = labels.isLabeledWith(f.toString(), firstState);
        printer.println("The checked formula was " + f.toString());
        printer.println("The formula was evaluated in "
                + (printer.getTime() - start_time) + " ms.");

        return result;
    }

    /**
     * Recursive post-order walk, so a formula's children are always labelled before the formula
     * itself. Negation is tested first, then composites, then temporal operators, then atoms;
     * anything left over is treated as a boolean constant.
     */
    private void checkSubformula(CTLFormula f) {
        Vector<CTLFormula> sf;

        if (f.isNegated()) {
            // The dual formula is labelled first, because checkNegated decides each state only by
            // whether it already carries the negated label.
            checkSubformula(f.getDualFormula());
            checkNegated(f);
        } else if (f.isComposite()) {
            checkComposite(f);
        } else if (f.hasSubformulas()) {
            String pathq;
            String topq;

            /* First, check subformulas in depth first order. */
            sf = f.getSubformulas();
            for (int i = 0; i < sf.size(); i++) {
                CTLFormula f2;
                f2 = sf.get(i);
                checkSubformula(f2);
            }
            /* Compute the top formula. */
            pathq = f.getPathQuantifier();
            topq = f.getTemporalOperator();
            /* Check if EX. */
            if (pathq.equals("E") == true && topq.equals("X") == true) {
                // Only the E-quantified X, G and U operators are evaluated here; the other
                // temporal forms are expected to have been rewritten by getFundamentalExpression.
                checkEX(sf.firstElement());
            }
            /* Check if EG. */
            else if(pathq.equals("E") == true && topq.equals("G") == true) {
                checkEG(sf.firstElement());
            }
            /* Check if EU. */
            else if(pathq.equals("E") == true && topq.equals("U") == true) {
                checkEU(sf.get(0), sf.get(1));
            }
        } else if (f.hasAtom()) {
            checkAtom(f);
        } else {
            checkBooleanValue(f);
        }

    }

    /*
     * This function checks if the given formula is true and labels 
     * all states when the formula holds.
     */
    private void checkAtom(CTLFormula f) {
        Atom a;
        String str;

        a = f.getAtom();
        str = a.toString();

        // Labels every state whose marking matches the atom, and skips states that already carry
        // the label.
        for (State s : stateSpace.getStates()) {
            int nodeNo;

            nodeNo = s.getStateNo();
            if (atomHoldsInState(a, nodeNo)) {
                boolean isLabeled;

                isLabeled = labels.isLabeledWith(str, nodeNo);
                if (isLabeled == false) {
                    labelState(str, nodeNo);
                }
            }
        }
    }

    /**
     * Place numbers in atoms are 1-based, so place 1 reads marking[0]. The token count is compared
     * with exact float equality; for example, an atom asking for 1 token in place 2 holds only
     * when marking[1] is exactly 1.0.
     */
    private boolean atomHoldsInState(Atom a, int nodeNo) {
    	float[] marking;
        boolean result;
        int placeNo;
        float tokens;

        State state = getStateSpace().getState(nodeNo);
        marking = state.getMarking().getMarking();
        placeNo = a.getPlaceNo();
        tokens = a.getTokens();

        result = (marking[placeNo - 1] == tokens);

        return result;
    }

    /**
     * Checks every atom before model checking: the place must lie between 1 and the place count,
     * and the token count must not be negative. For example, with 3 places an atom on place 4
     * fails. The loop stops at the first failing atom and prints its place.
     */
    public boolean isConsistent(CTLFormula f) {
        Atom[] atom;
        int n_places;
        boolean result;

        result = true;
        atom = f.getAllAtoms();
        n_places = getNumberOfPlaces();

        for (int i = 0; i < atom.length && result; i++) {
            int place;
            float tokens;

            place = atom[i].getPlaceNo();
            tokens = atom[i].getTokens();

            result = (place >= 1 && place <= n_places && tokens >= 0);
            if (result == false) {
                printer.println("place number " + place + " does not exist");
            }
        }
        return result;
    }

    /**
     * Results are appended in the same order as the formulas, so index i of results answers
     * formula i; labels from earlier formulas stay in the store.
     */
    public void checkFormulae(Vector<CTLFormula> formulae,
            Vector<Boolean> results) {
        printer.println("checking " + formulae.size() + " formulas");
        for (CTLFormula f : formulae) {
            boolean r;

            r = checkFormula(f);
            results.add(new Boolean(r));
        }
        printer.println("wrote " + results.size() + " results");
    }
    
    /**
     * Produces a witness only for A-quantified formulas: the formula is replaced by its counter
     * formula, and a witness for that formula is searched among the existing labels. Any other
     * quantifier, or a missing witness, gives an empty string. The witness is the comma-separated
     * list of state numbers from MCResult.toString.
     */
    public String writeCounterExample(CTLFormula f) {
        MCResult result;
        String ceString;
        
        result = null;
        ceString = "";
        
        printer.println("Writing a counter example to formula " + f);
        if(f.getPathQuantifier().equals("A") == true) {
            f = f.getCounterFormula();
            result = findWitness(f);
        }
        
        // If the formula is not A-quantified no witness is returned.
        if(result != null) {
            ceString = result.toString();
            printer.println("A witness to the formula " + f + " is " + ceString);
        }
        
        return ceString;
    }
    
  
    /**
     * Picks a witness builder from the path quantifier and the temporal operator. An E formula
     * with any other operator is rewritten to its fundamental expression and tried again, and a
     * formula not quantified by E gives null.
     */
    private MCResult findWitness(CTLFormula f) {
        MCResult result;
        String pathq;
        String topq;
        
        result = null;
        
        pathq = f.getPathQuantifier();
        topq = f.getTemporalOperator();
        
        if(pathq.equals("E") == true) {
            if(topq.equals("X") == true) {
                CTLFormula szf;
                Vector<CTLFormula> sf;
                
                sf = f.getSubformulas();
                szf = sf.firstElement();
                result = witnessEX(szf);
            } else if(topq.equals("G") == true) {
                CTLFormula szf;
                Vector<CTLFormula> sf;
                
                sf = f.getSubformulas();
                szf = sf.firstElement();
                result = witnessEG(szf);
            } else if(topq.equals("U") == true) {
                CTLFormula left;
                CTLFormula right;
                Vector<CTLFormula> sf;
                
                sf = f.getSubformulas();
                left = sf.firstElement();
                right = sf.get(1);
                
                result = witnessEU(left, right);
            } else {
                result = findWitness(f.getFundamentalExpression());
            }
        }
        
        return result;
    }
    
    /**
     * Lists the initial state once, followed by each successor labelled with f. For example, if
     * states 3 and 5 follow state 1 and both carry the label, the result is 1, 3, 5. If no
     * successor carries the label, the result is empty.
     */
    private MCResult witnessEX(CTLFormula f) {
        MCResult result;
        Vector<Integer> postNodes;
        String label;
        
        result = new MCResult(ResultType.TRACE_TYPE);
        
        label = f.toString();
        
        postNodes = stateGraph.getPostVertices(firstState);
                    
        for(int n : postNodes) {
            if(labels.isLabeledWith(label, n)) {
                if(result.hasState(firstState) == false) {
                    result.addState(firstState);
                }
                result.addState(n);
            }
        }
        return result;
    }
    
    /**
     * From the initial state, repeatedly moves to the first successor labelled with f and records
     * each state, stopping as soon as the next state is already recorded. If no successor has the
     * label, the current state stays the same and the loop ends at once.
     */
    private MCResult witnessEG(CTLFormula f) {
        MCResult result;
        Vector<Integer> postNodes;
        int currentState;
        String label;
        
        result = new MCResult(ResultType.COLLECTION_TYPE);
        
        label = f.toString();
        
        currentState = firstState;
        do {
            Integer x;
            
            postNodes = stateGraph.getPostVertices(currentState);
            x = new Integer(currentState);
            
            result.addState(x.intValue());
            
            for(int n : postNodes) {
                if(labels.isLabeledWith(label, n)) {
                    currentState = n;
                    break;
                }
            }
        } while(result.hasState(currentState) == false);
        
        return result;
    }
    
    /**
     * Tries each state labelled with the right formula in state-space order and keeps the first
     * non-empty path that a depth-first search from the initial state finds.
     */
    private MCResult witnessEU(CTLFormula left, CTLFormula right) {
        MCResult result;
        Vector<Integer> rightNodes;
        Vector<Integer> path;
        String leftLabel;
        String rightLabel;
        
        result = new MCResult(ResultType.TRACE_TYPE);
        
        rightNodes = findAllLabeledWith(right);
        path = new Vector<Integer>();
        
        leftLabel = left.toString();
        rightLabel = right.toString();
        for(int n : rightNodes) {
            path = findPathTo(leftLabel, n);
            if(path.isEmpty() == false) {
                break;
            }
        }
        
        /* TODO: Fix the path finding for the EU formulae.
         */
        result.setStates(path);
        return result;
    }
    
    /**
     * Visit flags are indexed by state number minus one, so state numbers must run from 1 up to
     * the graph's dimension.
     */
    private Vector<Integer> findPathTo(String label, int destNode) {
        Vector<Integer> path;
        boolean[] visitList;
        
        path = new Vector<Integer>();
        
        visitList = new boolean[stateGraph.getDimension()];
        
        findNextOnPath(label, firstState, destNode, path, visitList);
                
        return path;
    }
    
    /**
     * Depth-first search that may step only through states carrying the label, except that
     * reaching the target ends the search whatever the target's labels are. A state already
     * visited, or one without the label, fails. Each successful frame puts its state at the front
     * as the recursion unwinds, so the path reads from the start state to the target.
     */
    private boolean findNextOnPath(String label, int currentState, 
            int targetState, Vector<Integer> path, boolean[] visitList) {
        Integer n;
        boolean found;
        boolean isVisited;
        int currIndex;
        
        n = new Integer(currentState);
        
        currIndex = currentState-1;
        /* 
         * Has the current state been visited before? */
        isVisited = visitList[currIndex];
        found = labels.isLabeledWith(label, currentState);
        visitList[currIndex] = true;
        
        if(currentState == targetState) {
            found = true;
        }
        /* If the current state has not been visited before, and
         * it has the desired label, we continue to its neighbors
         * in depth-first order. 
         */
        else if(isVisited == false && found == true) {
            Vector<Integer> neigh;
            
            neigh = stateGraph.getPostVertices(currentState);
            
            for(Integer i : neigh) {
                found = findNextOnPath(label, i, targetState, 
                        path, visitList);
                
                if(found == true) {
                    break;
                } else {
                    // A failed branch may leave partial entries behind, so they are dropped before
                    // the next neighbour is tried.
                    path.clear();
                }
            }
        } else {
            found = false;
        }
        
        if(found == true) {
            path.insertElementAt(n, 0);
        }
        
        return found;
    }
    
    /**
     * Finds states that are labeled with given formula.
     * 
     * @param f Formula that to check for.
     * 
     * @return Vector containing numbers of the states with the label.
     */
    private Vector<Integer> findAllLabeledWith(CTLFormula f) {
        Vector<Integer> result;
        String str;
        
        result = new Vector<Integer>();
        
        str = f.toString();
        
        for(State s : stateSpace.getStates()) {
            boolean isLabeled;
            int nodeNo;
            
            nodeNo = s.getStateNo();
            isLabeled = labels.isLabeledWith(str, nodeNo);
            if(isLabeled) {
                result.add(new Integer(nodeNo));
            }
        }
        
        printer.println("Found " + result.size() + " states labeled with "
                + f.toString() + ".");
        
        return result;
    }

    /**
     * All label writes go through here into the shared Label store, which ignores duplicates.
     */
    private void labelState(String label, int nodeNo) {
        labels.addLabel(label, nodeNo);
    }

    private void labelState(CTLFormula f, int nodeNo) {
        String str;
        
        str = f.toString();

        labelState(str, nodeNo);
    }

    private boolean isLabeledWith(CTLFormula f, State s) {
        boolean result;
        int nodeNo;
        String label;

        nodeNo = s.getStateNo();
        label = f.toString();
        result = labels.isLabeledWith(label, nodeNo);

        return result;
    }

    /**
     * Labels with the formula's own text every state that does not carry the negated label. This
     * relies on checkSubformula having labelled the dual formula just before.
     */
    private void checkNegated(CTLFormula f) {
        String negLabel;
        String curLabel;

        negLabel = f.getNegatedLabel();
        curLabel = f.toString();

        printer.println("checkNegated: " + negLabel);

        for (State s : stateSpace.getStates()) {
            boolean isLabeled;
            int nodeNo;

            nodeNo = s.getStateNo();
            isLabeled = labels.isLabeledWith(negLabel, nodeNo);
            if (isLabeled == false) {
                isLabeled = labels.isLabeledWith(curLabel, nodeNo);
                if (isLabeled == false) {
                    labelState(curLabel, nodeNo);
                }
            }
        }
    }

    /**
     * A true constant labels every state, and a false constant labels none, so a lookup for it
     * always fails.
     */
    private void checkBooleanValue(CTLFormula f) {
        boolean truthValue;

        truthValue = f.getTruthValue();
        if (truthValue == true) {
            String str = f.toString();
            
            for (State s : stateSpace.getStates()) {
                boolean isLabeled;
                int nodeNo;

                nodeNo = s.getStateNo();
                isLabeled = labels.isLabeledWith(str, nodeNo);

                if (isLabeled == false) {
                    labelState(str, nodeNo);
                }
            }
        }
    }

    /**
     * Treats the conjunction lists as a disjunction of conjunctions: a state gets the formula's
     * label when every member of at least one inner list labels it. For example, with [[a, b],
     * [c]] a state holding a and b, or holding c, is labelled.
     */
    private void checkComposite(CTLFormula f) {
        String label;

        label = f.toString();

        printer.println("checkComposite: '" + label + "'");

        /*
         * Loop through all conjunctions to find all labeled states in
         * the state space.
         */
        for (Vector<CTLFormula> l : f.getConjunctions()) {
            for (CTLFormula form : l) {
                checkSubformula(form);
            }
        }

        // Each member must already be labelled; the loop above takes care of that before any state
        // is tested.
        for (State s : stateSpace.getStates()) {
            boolean isLabeled;
            int nodeNo;

            nodeNo = s.getStateNo();
            isLabeled = labels.isLabeledWith(label, nodeNo);

            if (isLabeled == false) {
                boolean allConj;
                boolean oneConj;

                oneConj = false;
                for (Vector<CTLFormula> l : f.getConjunctions()) {
                    allConj = true;

                    for (CTLFormula formula : l) {
                        String formulaLabel;
                        boolean val;

                        /*
                         * Only check those states that have not been labeled
                         * with given label.
                         */
                        formulaLabel = formula.toString();
                        val = labels.isLabeledWith(formulaLabel, nodeNo);

                        allConj = allConj && val;
                        if (allConj == false) {
                            break;
                        }
                    }
                    oneConj = oneConj || allConj;
                }
                /*
                 * If in any of the conjunctions all formulae checked true.
                 */
                if (oneConj == true) {
                    labelState(label, nodeNo);
                }
            }
        }
    }

    /**
     * Marks every predecessor of an f-state with the EX label. This label text has to equal the
     * parent formula's toString for checkFormula's lookup to succeed.
     */
    private void checkEX(CTLFormula f) {
        String curLabel;
        String str;

        curLabel = f.toString();

        printer.println("checkEX: '" + curLabel + "'");

        /*
         * Mark all states that the EX root formula holds.
         */
        str = "EX(" + curLabel + ")";

        Vector<Integer> stateList;
        Vector<Integer> preNodes;

        stateList = findAllLabeledWith(f);
        preNodes = new Vector<Integer>();

        for (int n : stateList) {
            stateGraph.getPreVertices(n, preNodes);

            for (int n2 : preNodes) {
                boolean isLabeled;

                isLabeled = labels.isLabeledWith(str, n2);
                if (isLabeled == false) {
                    labelState(str, n2);
                }
            }
        }
    }

    /**
     * Backward search from the right-states: a predecessor joins the set when it carries the left
     * label and does not yet have the EU label. Labelling a state before queueing it means each
     * state is queued at most once, so the loop ends.
     */
    private void checkEU(CTLFormula left, CTLFormula right) {
        String strToCheck;
        Vector<Integer> stk;
        Vector<Integer> preNodes;

        stk = findAllLabeledWith(right);
        /*
         * Mark all the states that the right or formula holds.
         */
        strToCheck = "E[(" + left.toString() + ") U (" + right.toString() + ")]";

        for(int n : stk) {
            labelState(strToCheck, n);
        }
        
        preNodes = new Vector<Integer>();
        /*
         * Traverse backward down to the point where left is satisfied.
         */
        while(stk.isEmpty() == false) {
            Integer iTmp;
            int n;
            
            // Removing from the front makes the stack behave as a queue, so states are processed
            // in breadth-first order.
            iTmp = stk.remove(0);
            n = iTmp.intValue();
            
            stateGraph.getPreVertices(n, preNodes);
            
            for(int n2 : preNodes) {
                boolean isLabeled;
                
                isLabeled = labels.isLabeledWith(strToCheck, n2);
                if(isLabeled == false) {
                    String strToCheck2;
                    
                    strToCheck2 = left.toString();
                    isLabeled = labels.isLabeledWith(strToCheck2, n2);
                    if(isLabeled == true) {
                        labelState(strToCheck, n2);
                        stk.add(n2);
                    }
                }
            }
        }
}

    /**
     * A state satisfies EG f when it carries f and can reach, through f-states only, a nontrivial
     * strongly connected component of the subgraph made of f-states. Those components are labelled
     * first, and then the search extends backward.
     */
    private void checkEG(CTLFormula f) {
        String str;
        Vector<Integer> stk;
        Vector<Integer> stk2;
        Vector<Integer> preNodes;

        printer.println("checkEG");

        str = "EG(" + f + ")";

        /* Find states labeled with f. */
        stk = findAllLabeledWith(f);

        /* States in the nontrivial SCCs of the f-states satisfy EG f. */
        stk2 = unionOverAll(findNontrivialSCC(stk));

        for(int n : stk2) {
            labelState(str, n);
        }

        /* Find all f-states from which such a component can be reached. */
        printer.println("Starting to process incoming states");

        preNodes = new Vector<Integer>();
        while(stk2.isEmpty() == false) {
            Integer iTmp;

            iTmp = stk2.remove(0);
            stateGraph.getPreVertices(iTmp.intValue(), preNodes);

            for(Integer n : preNodes) {
                // Predecessors are kept only if they are f-states, so the backward search stays
                // inside the subgraph made of f-states.
                if(stk.contains(n) && labels.isLabeledWith(str, n) == false) {
                    labelState(str, n);
                    stk2.add(n);
                }
            }
        }
    }

    /*
     * Collects the vertex numbers of all given components into one vector,
     * each number once.
     */
    private Vector<Integer> unionOverAll(List<Set<Vertex>> components) {
        // A vertex that appears in several components is still added once, because contains is
        // checked before each add.
        Vector<Integer> result;

        result = new Vector<Integer>();

        for (Set<Vertex> comp : components) {
            for (Vertex v : comp) {
                Integer vertexNo;

                vertexNo = v.getVertexNo();
                if (!result.contains(vertexNo)) {
                    result.add(vertexNo);
                }
            }
        }
        return result;
    }

    /*
     * Builds a subgraph of the state space from the given vertex numbers
     * and returns its nontrivial strongly connected components.
     */
    private List<Set<Vertex>> findNontrivialSCC(Vector<Integer> vertices) {
        Digraph graph;
        List<Set<Vertex>> sCompList;

        graph = new Digraph(vertices, stateSpace); // new graph class
        sCompList = null;

        // An empty vertex list skips the component search and yields an empty list.
        if (vertices.isEmpty() == false) {
            sCompList = graph.nontrivialSCC();
        } else {
            /* Return an empty vector. */
            sCompList = new Vector<Set<Vertex>>();
        }

        printer.println("Found " + sCompList.size() + " nontrivial SCC:");
        for (Set<Vertex> comp : sCompList) {
            System.out.println(comp);
        }
        return sCompList;
    }

    /*
     * Resets all the elements in the given array to 0.
     */
    private void resetIntArray(int[] arr) {
        System.arraycopy(emptyIntArray, 0, arr, 0, emptyIntArray.length);
    }

    /**
     * Prints each component on its own line in the form "( 1 2 3 )".
     */
    public void printComponents(Vector<Vector<Integer>> components) {
        String result = "";

        for (Vector<Integer> comp : components) {
            result += "( ";

            for (Integer i : comp) {
                result += i + " ";
            }
            result += ")\n";
        }
        printer.println(result);
    }

    /**
     * Demonstration entry point: it builds a test state space, checks that the formula's atoms
     * refer to existing places, and only then runs the model check.
     */
    public static void main(String[] args) {

        ModelChecker test_mc;
        StateSpace test_ss;
        CTLFormula f1;
        boolean flag;

        test_ss = StateSpaceConstructor.constructorTest().getStateSpace();
        test_mc = new ModelChecker(test_ss);

        f1 = CTLFormula
                .parseFormula("A[(E[(EF(m(p51)=1)) U (EF(m(p15)=1))]) U (EF(m(p24)=1))]");

        flag = test_mc.isConsistent(f1);

        if (flag == true) {
            boolean trueFalse;
            System.out.println("formula is consistent");

            trueFalse = test_mc.checkFormula(f1);
            System.out.println("model checker result is " + trueFalse);
        } else {
        	System.out.println("formula is NOT consistent");
        }
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public void stopTask() {
        // Only raises the flag; checkFormula lowers it again at the start of each check.
        taskStop = true;
        printer.println("ModelChecker task has been stopped");
    }

    @Override
    public boolean isStopped() {
        return taskStop;
    }

    /**
     * Doubles the ceiling whenever the current status exceeds half of it. For example, with a
     * ceiling of 100 and a status of 60, it returns 200.
     */
    @Override
    public int getMaxStatus() {
        int a;

        a = taskStatusMax / 2;
        if (a < getCurrentStatus()) {
            taskStatusMax *= 2;
        }

        return taskStatusMax;
    }

    @Override
    public int getCurrentStatus() {
        return 0;
    }

    @Override
    public void pauseFor(long ms) {
        // Only records the requested pause; nothing here waits.
        waitTime = ms;
    }
}
