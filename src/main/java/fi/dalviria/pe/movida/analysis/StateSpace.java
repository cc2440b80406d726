package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.util.Taskable;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JViewport;

/**
 * Implements a state space of a simulated NCES model.
 */
public class StateSpace implements Drawable, Taskable {

    private static final Logger logger = Logger.getLogger("StateSpace");

    private final int DISPLACEMENT = 40;
    int x = 0;
    int y = 0;
    int width = 200;
    int height = 200;

    private Vector<State> states;
    private Vector<RGTransition> rgTransitions;
    private Vector initialMarking;
    private float[][] incidenceMatrix;

    private Vector<State> boundedStates = new Vector<State>(); // If the state space represents a bounded model, using CompositeState.
    private Vector<RGTransition> compositeTransitions = new Vector<RGTransition>(); // Composite transitions between CompositeStates.
    private boolean isBounded = false;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;

    private boolean allMarkingsComputed = false;
    private static int noCycles = 0;
    private int taskStatusMax = 0;
    private int taskStatusCurr = 0;
    private boolean taskStop = true;
    private String taskName = "StateSpace (no name set)";
    private long waitTime = 0;

    //variables for saving out only markings and clocks
    private Vector<Marking> foundMarkings = new Vector<Marking>();
    private Vector<Clocks> foundClocks = new Vector<Clocks>();

    static {
        // All logging from this class is switched off at class load, so the info and finest calls
        // below print nothing unless the level is raised elsewhere.
        logger.setLevel(Level.OFF);
    }

    /**
     * Constructor.
     * Creates states and transitions vectors.
     */
    public StateSpace() {
        this.states = new Vector<State>();
        this.rgTransitions = new Vector<RGTransition>();

    }

    /**
     * Returns the vector containing all the states.
     * @return states
     */
    public Vector<State> getStates() {

        // In bounded mode the returned vector holds CompositeState objects, and callers that cast
        // elements rely on that.
        if (isBounded()) {
            return this.boundedStates;
        } else {
            return this.states;
        }


    }

    /**
     * Checks if a Vector of CompositeStates contains a State.
     */
    public boolean contains(State s) {

        if (!isBounded()) {
            return this.states.contains(s);
        }

        // In bounded mode the comparison is made against the wrapped State, not the CompositeState
        // itself, so a plain State can be looked up in either mode.
        for (State cs : this.getStates()) {
            if (((CompositeState) cs).getState().equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a Vector of CompositeStates contains all the States in a Vector.
     */
    public boolean containsAll(Vector<State> c) {
        if (!isBounded()) {
            return getStates().containsAll(c);
        }
        for (State s : c) {
            boolean contains = false;
            for (State cs : getStates()) {
                if (((CompositeState) cs).getState().equals(s)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the State equal to the given one, or null if the state space does not contain
     * a State with such a value. In a bounded state space the State wrapped by the matching
     * CompositeState is returned.
     */
    public State getState(State s) {
        if (!isBounded()) {
            int index = getStates().indexOf(s);
            if (index != -1) {
                return getStates().get(index);
            } else {
                return null;
            }
        }
        for (State cs : getStates()) {
            State state = ((CompositeState) cs).getState();

            if (state.equals(s)) {
                return state;
            }
        }
        return null;
    }

    /**
     * Rebuilds the found markings and clocks from the markings and clocks of the current states.
     */
    public void removeUnusedMarkingsAndClocks() {
        // Found markings and clocks are rebuilt in state order, so afterwards ids follow the order
        // of getStates and duplicates may appear when states share a marking object.
        foundMarkings.clear();
        foundClocks.clear();
        for (State s : getStates()) {
            foundMarkings.add(s.getMarking());
            foundClocks.add(s.getClocks());
        }
    }

    /**
     * go through states and give each markings and clocks a number
     */
    public void setMarkingAndClockNumbers() {
        // Numbers are assigned by identity (==), not equals, so a state gets the 1-based index of
        // its own marking object; a state whose marking is not in the list keeps its old number.
        for (State s : getStates()) {
            for (int i = 0; i < foundMarkings.size(); i++) {
                if (s.getMarking() == foundMarkings.get(i)) {
                    s.setMarkingNo(i + 1);
                    break;
                }
            }
            for (int i = 0; i < foundClocks.size(); i++) {
                if (s.getClocks() == foundClocks.get(i)) {
                    s.setClockNo(i + 1);
                    break;
                }
            }
            // Comparison by value is switched on only after numbering, since it can change how
            // states compare from here on.
            s.setCompareByValue(true);
        }
    }

    /**
     * Returns the vector containing all the transitions between the states.
     * @see RGTransition
     * @return rgTransitions
     */
    public Vector<RGTransition> getRGTransitions() {
        if (isBounded()) {
            return this.compositeTransitions;
        } else {
            return this.rgTransitions;
        }
    }

    /**
     * Returns the initial marking of the state space.
     * @return initialMarking
     */
    public Vector getInitialMarking() {
        return initialMarking;
    }

    public void draw(Graphics g, int x, int y) {
        // Shifts the origin so that drawing at the stored x,y lands at the requested x,y; the
        // translation is not undone, so the caller owns the Graphics state.
        g.translate(x - this.x, y - this.y);
        this.draw(g);
    }

    public void moveXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Dimension getDimension() {
        return new Dimension(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }

    public boolean hasXY(int x, int y) {
        return x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void draw(Graphics g) {
        Vector statesToDraw = null;
        if (isBounded()) {
            statesToDraw = this.boundedStates;
        } else {
            statesToDraw = this.states;
        }

        for (Object state : statesToDraw) {
            State s = (State) state;

            // Only states intersecting the last viewport set by setViewportCoordinates are drawn;
            // before that call the view is 0x0 at the origin.
            if (s.intersects(viewX, viewY, viewWidth, viewHeight)) {
                this.logger.finest("Drawing state " + s + " Bounded: " + isBounded());
                s.draw(g);
            }
        }

        drawStateTransitions(statesToDraw, g);
    }

    private void drawInALine(Graphics g) {
        Vector insideStates = new Vector();
        int x = 100;
        int y = 40;

        Vector statesToDraw = null;
        if (isBounded()) {
            statesToDraw = this.boundedStates;
        } else {
            statesToDraw = this.states;
        }

        for (Object state : statesToDraw) {
            State s = (State) state;

            // A state at (0,0) counts as unplaced and is stacked vertically 40 pixels apart
            // starting at (100,40); a state really placed at the origin is moved too.
            if (!isPlaced(s)) {
                s.setX(x);
                s.setY(y);

                y += DISPLACEMENT;
            }

            if (s.isInside(viewX, viewY, viewWidth, viewHeight)) {
                s.draw(g);
                insideStates.add(s);
            }
        }
    }

    private void drawStateTransitions(Vector<State> stateList, Graphics g) {
        for (State s : stateList) {
            drawAllTransitions(s.getOutgoingRGTransitions(), g);
        }
    }

    private boolean isPlaced(State s) {
        // (0,0) is the unplaced marker, so a state deliberately placed at the origin is treated as
        // unplaced.
        return (s.getX() != 0 || s.getY() != 0);
    }

    private void drawAllTransitions(Vector<RGTransition> transitions, Graphics g) {
        for (RGTransition trans : transitions) {
            State fromState = trans.getFromState();
            State toState = trans.getToState();

            // If both source and destination states are outside the viewport's vertical range - do nothing.

            if (fromState.isBelow(viewY) && toState.isBelow(viewY)) {
                continue;
            }

            if (fromState.isAbove(viewY + viewHeight) && toState.isAbove(viewY + viewHeight)) {
                continue;
            }

            int w = fromState.getWidth(); // Get the widths and heights.
            int h = fromState.getHeight();

            Point[] points = null;
            Point p1 = new Point();
            Point p2 = new Point();

            // p1 is "fromState" and p2 is "toState".
            p2.setLocation(toState.getX() + toState.getWidth() / 2, toState.getY() + toState.getHeight() / 2);
            p1.setLocation(fromState.getX() + w / 2, fromState.getY() + h / 2);
            points = new Point[]{p1, p2};

            // Centre-to-centre line is clipped to each state's outline so the arrow starts and
            // ends on the state borders rather than at the centres.
            int[] i1 = fromState.getIntersectionPoint(p1.x, p1.y, p2.x, p2.y);
            int[] i2 = toState.getIntersectionPoint(p2.x, p2.y, p1.x, p1.y);

            Point p3 = new Point(i1[0], i1[1]);
            Point p4 = new Point(i2[0], i2[1]);

            points = new Point[]{p3, p4};
            trans.setPoints(points);

            trans.draw(g);
        }
    }

    public void setViewportCoordinates(JViewport jvp) {
        // Now set the viewport coordinates. Only the visible part of the statespace is displayed (to speed things up!).
        java.awt.Dimension dim = jvp.getSize();

        viewWidth = (int) dim.getWidth();
        viewHeight = (int) dim.getHeight();

        viewX = (int) jvp.getViewPosition().getX();
        viewY = (int) jvp.getViewPosition().getY();
    }

    /**
     * Stores the reachable outgoing states into each state.
     */
    public void fillOutgoingStates() {
        for (Iterator<RGTransition> i = rgTransitions.iterator(); i.hasNext();) {
            RGTransition rgT = i.next();
            State fromState = rgT.getFromState();
            State toState = rgT.getToState();
            // Insert outgoing state to the Vector.
            getState(fromState.getStateNo()).addOutgoingState(getState(toState.getStateNo()));
        }
    }

    /**
     * Fills the states vector with outgoing states and incoming RGTransitions and
     * also incoming states.
     */
    public void completeInfoInStates() {
        for (Iterator<RGTransition> i = rgTransitions.iterator(); i.hasNext();) {
            RGTransition rgT = i.next();
            State fromState = rgT.getFromState();
            State toState = rgT.getToState();
            // Transitions with a null end are tolerated: a missing source still registers the
            // incoming transition, but no state links are made.
            if (toState != null) {
                toState.addIncomingRGTransitions(rgT);
            }
            if (fromState != null && toState != null) {
                fromState.addOutgoingState(toState);
                toState.addIncomingState(fromState);
            }
        }
    }

    /**
     * Add a single state to the statespace.
     * @param state State to be added
     * @see State
     */
    public void addState(State state) {
        Vector stSet = this.getStates();
        if (!stSet.contains(state)) {
            stSet.add(state);
            if (state.getStateSpace() != this) {
                state.setStateSpace(this);
            }
        }
    }

    /**
     * Return a state with the given number if the state exists.
     * Otherwise return null.
     * @param stateNum Number of the state to be found
     * @return Found State or null if state was not found
     */
    public State getState(int stateNum) {
        // State numbers are 1-based and checked against the plain states vector even in bounded
        // mode, so bounded lookups go through the plain state's CompositeState.
        if (stateNum <= 0 || stateNum > states.size()) {
            return null;
        } else {
            if (this.isBounded()) {
                return states.elementAt(stateNum - 1).getCompositeState();
            } else {
                return states.elementAt(stateNum - 1);
            }
        }
    }

    /**
     * Add a RGTransition to the state space
     * @param transition Transition to be added
     * @see RGTransition
     */
    public void addRGTransition(RGTransition transition) {
        if (!getRGTransitions().contains(transition)) {
            getRGTransitions().add(transition);
        }
    }

    /**
     * Return the reachability graph transition between the two given states.
     * If the transition doesn't exist, then return null.
     * @param from	"From" State of the transition
     * @param to "To" State of the transition
     * @return Found transition or null if not found
     * @see RGTransition
     * @see State
     */
    public RGTransition getRGTransition(State from, State to) {
        // Matching is by state number, not identity, and only the plain transitions are searched,
        // even in bounded mode.
        int j = rgTransitions.size();
        for (int i = 0; i < j; i++) {
            RGTransition current = rgTransitions.get(i);
            if (current.getFromState().getStateNo() == from.getStateNo()
                    && current.getToState().getStateNo() == to.getStateNo()) {
                return current;
            }
        }

        return null;
    }

    /**
     * Returns the number of states in the statespace
     * @return Number of states
     */
    public int getNumberOfStates() {
        if (isBounded()) {
            return boundedStates.size();
        } else {
            return states.size();
        }
    }

    /**
     * Returns the incidence matrix of the statespace
     * @see #initializeIncidenceMatrix(NCES)
     * @return Incidence matrix
     */
    public float[][] getIncidenceMatrix() {
        return incidenceMatrix;
    }

    /**
     * Initialize the incidence matrix with given NCES
     * @see IncidenceMatrix
     * @see #getIncidenceMatrix()
     * @param nces Net to be analysed
     */
    public void initializeIncidenceMatrix(NCES nces) {
        this.incidenceMatrix = new IncidenceMatrix(nces).getIncidenceMatrix();
    }

    public boolean isBounded() {
        return this.isBounded;
    }

    public void setBounded(boolean isBounded) {
        this.isBounded = isBounded;
    }

    public void setBoundedStates(Vector bSt) {
        this.boundedStates = bSt;
    }

    public void setCompositeTransitions(Vector bT) {
        this.compositeTransitions = bT;
    }

    /**
     * goes through all states and calculates their markings
     */
    public void computeAllMarkings(NCES nces) {

        State currentState = null;
        Vector states = getStates();
        taskStatusMax = states.size();
        taskName = "Marking computation";

        taskStop = false;
        taskStatusCurr = 0;
        // Runs as a task: progress is taskStatusCurr of taskStatusMax and stopTask ends the loop
        // after the current state; taskStop is true again when the method returns.
        while (taskStatusCurr < taskStatusMax && !taskStop) {
            currentState = (State) states.elementAt(taskStatusCurr);
            // A non-initial state takes its marking from the first incoming state with a lower
            // number, which in numbering order has already been computed; state 1 and states with
            // no such predecessor fall back to computing from the net.
            if (currentState.getStateNo() != 1) {
                for (State aState : currentState.getIncomingStates()) {
                    if (aState.getStateNo() < currentState.getStateNo()) {
                        currentState.getMarking(nces, aState, currentState,
                                aState.getStateMarking());
                        break;
                    }
                }
            }
            // The first state, and any state not derivable from a predecessor, is computed from the net.
            if (currentState.getStateNo() == 1 || currentState.getStateMarking() == null) {
                currentState.getMarking(nces);

                // pauses for waitTime after this step
                if (waitTime != 0) {
                    try {
                        Thread.sleep(waitTime);
                    } catch (Exception ex) {
                    }
                    waitTime = 0;
                }
            }

            taskStatusCurr++;
        }
        taskStop = true;
    }

    public String getTaskName() {
        return taskName;
    }

    public void stopTask() {
        taskStop = true;
    }

    public boolean isStopped() {
        return taskStop;
    }

    public int getMaxStatus() {
        return taskStatusMax;
    }

    public int getCurrentStatus() {
        return taskStatusCurr;
    }

    public void pauseFor(long milliseconds) {
        waitTime = milliseconds;
    }

    public void setAllMarkingsComputed(boolean b) {
        allMarkingsComputed = b;
    }

    public boolean getAllMarkingsComputedFlag() {
        return allMarkingsComputed;
    }

    // Store of all distinct markings and clocks found in the state space analysis.

    /**
     * has this marking been found earlier?
     */
    public boolean isFound(Marking m) {
        return foundMarkings.contains(m);
    }

    /**
     * return the id of this marking (index to foundMarkings + 1) or 0
     */
    public int idOfMarking(Marking m) {
        // Ids are 1-based; indexOf returns -1 for an unknown marking, so 0 means not found.
        return foundMarkings.indexOf(m) + 1;
    }

    /**
     * add this new marking to the set of known markings
     */
    public int addMarking(Marking m) {
        // Returns the existing id for a known marking, otherwise appends it; e.g. with 3 known
        // markings a new one gets id 4.
        int n = idOfMarking(m);
        if (n == 0) {
            foundMarkings.add(m);
            n = foundMarkings.size();
        }
        return n;
    }

    /**
     * return the marking with the given id (index + 1)
     */
    public Marking getMarkingWithId(int i) {
        // Expects a 1-based id; 0 or a value above the count throws.
        return foundMarkings.get(i - 1);
    }

    /**
     * return the number of found markings
     */
    public int getNumberOfMarkings() {
        return foundMarkings.size();
    }

    /**
     * return the number of found clocks
     */
    public int getNumberOfClocks() {
        return foundClocks.size();
    }

    /**
     * has this clocks been found earlier?
     */
    public boolean isFound(Clocks m) {
        return foundClocks.contains(m);
    }

    /**
     * return the id of this clocks (index to foundClocks + 1) or 0
     */
    public int idOfClocks(Clocks m) {
        return foundClocks.indexOf(m) + 1;
    }

    /**
     * add this new clocks to the set of known clocks
     */
    public int addClocks(Clocks m) {
        // Same 1-based scheme as markings: an unknown clocks entry is appended and gets id size().
        int n = idOfClocks(m);
        if (n == 0) {
            foundClocks.add(m);
            n = foundClocks.size();
        }
        return n;
    }

    /**
     * return the clocks with the given id (index + 1)
     */
    public Clocks getClocksWithId(int i) {
        return foundClocks.get(i - 1);
    }

    /**
     * return markings found in the analysis
     */
    public Vector<Marking> getFoundMarkings() {
        return foundMarkings;
    }

    /**
     * return clocks found in the analysis
     */
    public Vector<Clocks> getFoundClocks() {
        return foundClocks;
    }

    /**
     * Lays the graph out breadth-first from the first state: each level is one row 40 pixels below
     * the previous and centred around x=0, then everything is shifted right so no x is negative.
     */
    public void initializeStateCoordinates() {

        int x = 0;
        int level = 0;
        int xmax = 0;

        Vector fringe = new Vector();   // States of the current level.

        Vector newFringe = new Vector();  // For new fringe.
        Vector statesWithY0 = getStates(); // All states.

        logger.info("Setting state coordinates. Bounded: " + isBounded());

        if (getNumberOfStates() == 0) {
            return;
        }
		State sourceState;

        // Set all states' y coordinates to 0!
        for (Object state : statesWithY0) {
            State currState = (State) state;
            currState.setY(0);
        }

        sourceState = (State) statesWithY0.firstElement();
        fringe.add(sourceState);

        while (!fringe.isEmpty()) {

            // Divide elements in fringe into two halves.
            int size = fringe.size();
            boolean isOdd = size % 2 != 0;
            int dX = size / 2;

            int n = fringe.size() * DISPLACEMENT;
            if (n > xmax) {
                xmax = n;
            }

            for (int i = 0; i < fringe.size(); i++) {
                State state = (State) fringe.get(i);

                // Centres the row: with 3 states x is -40,0,40; with 2 states the half-step offset
                // gives -20,20.
                x = (i - dX) * DISPLACEMENT;
                int y = (level + 1) * DISPLACEMENT;

                if (!isOdd) {
                    x += DISPLACEMENT / 2;
                }

                state.setY(y);
                state.setX(x);
            }

            newFringe.clear();
            Iterator iter = fringe.iterator();
            while (iter.hasNext()) {
                State sourceState2 = (State) iter.next();
                Vector out = sourceState2.getOutgoingStates();

                Iterator i = out.iterator();
                while (i.hasNext()) {
                    State state = (State) i.next();

                    // Only unvisited states enter the next level, and the first state is excluded
                    // because it is placed at y=40 in the first pass.
                    if (state.getY() == 0 && state != sourceState && !newFringe.contains(state)) {
                        newFringe.add(state);
                    }
                }
            }

            fringe.clear();
            fringe.addAll(newFringe);
            level++; // Next level of states.
        }

        // Shift all states right by half of the widest level.
        xmax /= 2;

        for (Object state : statesWithY0) {
            State target = (State) state;
            target.setX(target.getX() + xmax);
        }

        this.logger.info("State coordinates set.");
    }

    /**
     * Two states spaces are considered to be equal, if their states
     * and transitions are equal.
     * @param o Another object
     * @return true, if objects are equal, otherwise false
     */
    public boolean equals(Object o) {
        boolean isEqual = !(o == null) && (o instanceof StateSpace);

        if (this == o) {
            return true;
        }

        if (isEqual) {
            StateSpace ss = (StateSpace) o;

            // First check if number of states are equal.
            isEqual = getStates().size() == ss.getStates().size();

            // Iterates the plain states even in bounded mode, while the size check above uses
            // getStates.
            for (int i = 0; i < states.size(); i++) {
                if (!isEqual) {
                    break;
                }

                State s = states.get(i);
                Vector myInc = s.getIncomingRGTransitions();
                Vector myOut = s.getOutgoingRGTransitions();

                int indexOf = ss.getStates().indexOf(s);
                isEqual = indexOf != -1;

                State s2 = null;
                if (isEqual) {
                    s2 = ss.getStates().get(indexOf);
                    isEqual = (s2.getIncomingRGTransitions().size() == myInc.size() && s2.getOutgoingRGTransitions().size() == myOut.size());
                }

                // Is transition equal to anything in s2's incomings?
                for (int j = 0; j < myInc.size() && isEqual; j++) {
                    RGTransition trans = (RGTransition) myInc.get(j);

                    for (int k = 0; k < myInc.size(); k++) {
                        // Each of this state's transitions must match some transition of the
                        // counterpart, compared with compareTo; counts were checked equal first.
                        isEqual = trans.compareTo(s2.getIncomingRGTransitions().get(k));
                        if (isEqual) {
                            break;
                        }
                    }
                }

                // Same for outgoings.
                for (int j = 0; j < myOut.size() && isEqual; j++) {
                    RGTransition trans = (RGTransition) myOut.get(j);

                    for (int k = 0; k < myOut.size(); k++) {
                        isEqual = trans.compareTo(s2.getOutgoingRGTransitions().get(k));
                        if (isEqual) {
                            break;
                        }
                    }
                }
            }
        }

        return isEqual;
    }
}
