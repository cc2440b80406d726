/*
 * Represents one node of a reachability graph over a net: its number, delay, marking and clock
 * identifiers, its links to neighbour states both as State objects and as RGTransition edges, and
 * the oval used to draw it. Markings are computed in one of two ways. Either the code walks
 * backwards from this state to state 1 and replays each edge's firing counts against the state
 * space's incidence matrix, starting from the net's initial marking. Or it applies a single edge
 * to a predecessor's marking. calculateCyclesT finds every path that returns to this state, using
 * serialized files as a queue and as a result store. Equality depends on compareByValue and on
 * whether the marking and clock numbers are set.
 */
package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.util.QE;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class State implements Drawable, PropEditable
{
	/**
	 * The static block at the end sets this logger to Level.OFF, so the info calls in
	 * addOutgoingState and remove print nothing.
	 */
	private static final Logger logger = Logger.getLogger("State");
	/**
	 * State number 1 is treated as the initial state by getMarking(NCES) and by
	 * searchForPathBackwards.
	 */
	private int     stateNo=0;
	/**
	 * In equals, zero in markingNo or clockNo means "not assigned" and switches the comparison to
	 * the Marking and Clocks objects.
	 */
	private int		markingNo=0;
	private int		clockNo=0;
	private int		delay=0;
	private String	label;
	private Vector	places;
	private String	property="";
	/**
	 * The add methods keep these lists free of repeats, and Vector.contains decides a repeat with
	 * State.equals, not with identity.
	 */
	private Vector<State>	incomingStates;
	private Vector<State>	outgoingStates;
	private Vector<RGTransition>	outgoingRGTransitions;
	private Vector<RGTransition>	incomingRGTransitions;
	/**
	 * Needed by getMarking, searchForPathBackwards, recalculateConnections and fillPathTree;
	 * remove sets it to null.
	 */
	private StateSpace	stateSpace;
	private QE			qe = new QE();
	/**
	 * Value comparison in equals applies only when both states have this flag set.
	 */
	private boolean		compareByValue = false;
	private Clocks		stateClocks;
	private CompositeState	compositeState;
	/**
	 * Default size of the drawn oval in pixels; getIntersectionPoint uses width/2 as the radius.
	 */
	private int		width = 20;
	private int		height = 20;
	private int		x=0;
	private int		y=0;
	/**
	 * Raw token array kept alongside stateMarking; filled by getMarking and setMarking and null
	 * until one of them runs.
	 */
	private float[] marking;
	private Marking stateMarking;
	
	private boolean visibleInTDCanvas=false;
	
	/**
	 * Relative file names shared by fillPathTree, deleteObjectFromFile and getActualPaths;
	 * fillPathTree deletes all three before each run.
	 */
	private static final String STATE_PATH_OBJ = ".\\statepathObjects.ser";
	private static final String CHILDREN_OBJ = ".\\childrenObjects.ser";
	private static final String TEMP_CHILDREN_OBJ = ".\\childrenObjectsTEMP.ser";
	
	public State() { 
		super();
		this.incomingStates = new Vector<State>();
		this.outgoingStates = new Vector<State>();
		this.outgoingRGTransitions = new Vector<RGTransition>();
		this.incomingRGTransitions = new Vector<RGTransition>();
	} 

	public int getStateNo() { 
		return stateNo; 
	} 

	public void setStateNo(int stateNo) { 
		this.stateNo = stateNo;
	} 

	public int getMarkingNo() 
	{
		return this.markingNo;
	}
	
	public void setMarkingNo(int markingNo) 
	{
		this.markingNo = markingNo;
	}

	public int getClockNo() 
	{
		return clockNo;
	}

	public void setClockNo(int clockNo) {
		this.clockNo = clockNo;
	}
	
	public boolean getCompareByValue()
	{
		return compareByValue;
	}
	
	public void setCompareByValue(boolean compareByValue)
	{
		this.compareByValue = compareByValue;
	}
	
	public String getProperty() 
	{
		return property;
	}
	
	public void setProperty(String property) 
	{
		this.property = property;
	}

	
	public Vector getPlaces() {
		return places;
	}

	/**
	 * Because contains uses the overridden equals, a different State object that equals this one
	 * by delay and marking/clock numbers is not added.
	 */
	public void addIncomingState(State incomingState) 
	{
		if (!this.incomingStates.contains(incomingState))
		{
			this.incomingStates.add(incomingState);
		}
	}
	
	public void addOutgoingState(State outgoingState) 
	{
		logger.info("Adding outgoing state " + outgoingState + " to " + this);
		if (!this.outgoingStates.contains(outgoingState)) 
		{
			this.outgoingStates.add(outgoingState);
		}
	}
	
	public Vector<State> getIncomingStates() {
		return this.incomingStates; 
	}
	
	public Vector<State> getOutgoingStates() {
		return this.outgoingStates;
	}
	
	public void setDelay(int delay) 
	{
		this.delay = delay;
	}

	public int getDelay() 
	{
		return this.delay;
	}
	
	/**
	 * A transition already present is ignored, so repeated calls leave the list unchanged.
	 */
	public void addOutgoingRGTransitions(RGTransition outgoingTransition) 
	{
		if (this.outgoingRGTransitions.contains(outgoingTransition))
		{
			return;
		}
		this.outgoingRGTransitions.add(outgoingTransition);
	}

	public void addIncomingRGTransitions(RGTransition incomingTransition) 
	{
		if (this.incomingRGTransitions.contains(incomingTransition))
		{
			return;
		}
		this.incomingRGTransitions.add(incomingTransition);
	}
	
	public Vector<RGTransition> getIncomingRGTransitions() 
	{
		return this.incomingRGTransitions;
	}
	
	public Vector<RGTransition> getOutgoingRGTransitions() 
	{
		return this.outgoingRGTransitions;
	}
	
	/**
	 * Returns the cached marking once the state space reports all markings computed; otherwise
	 * derives it from the path back to state 1, or returns null when no such path is found.
	 */
	public Marking getMarking(NCES nces) {
		if(stateSpace.getAllMarkingsComputedFlag() == true)
			return this.stateMarking;
		
		// The initial state takes the net's initial marking directly and caches both the Marking
		// and its array.
		if (this.stateNo == 1) 
		{
			this.stateMarking = nces.getInitialMarking();
			marking = this.stateMarking.getMarking();
			return this.stateMarking;
		}

		float initS[];
		initS = nces.getInitialMarking().getMarking();
		float incidenceMatrix[][];
		incidenceMatrix = stateSpace.getIncidenceMatrix();
		int currentParentNo;
		// The path starts with this state, and searchForPathBackwards appends predecessors to it
		// until state 1 is reached.
		Vector pathToInitialState = new Vector();
		pathToInitialState.add(this);
		currentParentNo = this.stateNo;
		int nextParentNo = 0;
		nextParentNo = this.searchForPathBackwards(currentParentNo,
				pathToInitialState);

		// Each call moves one step back, or restarts from this state after a cycle, until it
		// reports 1 (reached) or -1 (stuck).
		while (nextParentNo != 1 && nextParentNo != -1) {
			nextParentNo = this.searchForPathBackwards(nextParentNo,
					pathToInitialState);
			if (nextParentNo == 1 || nextParentNo == -1) {
				break;
			}
		}

		if (nextParentNo == -1) 
		{
			return null;
		}
		
		/* nextParentNo should be 1 here */
		/* Have an initS too which is an array of the tokens in each Place */
		/* Compute FinalMarking using pathToInitialState */
		marking = computeMarking(pathToInitialState, initS, incidenceMatrix);
		// computeMarking has already stored an equal Marking in stateMarking; the caller receives
		// a separate wrapper around the same array.
		return new Marking (marking);
	}
	
	/**
	 * Incremental variant: applies only the edge from frontier into atState to prevMarking, and
	 * caches the result on this state.
	 */
	public Marking getMarking(NCES nces, State frontier, State atState, float[] prevMarking) {
		if(stateSpace.getAllMarkingsComputedFlag() == true)
		{
			return this.stateMarking;
		}
		

		float incidenceMatrix[][];
		incidenceMatrix = stateSpace.getIncidenceMatrix();
				
		marking = computeMarking(frontier, atState, prevMarking, incidenceMatrix);
		
		return new Marking (marking);
	}

	/**
	 * Computes the marking of this state using a path between this state and the initial state, the initial
	 * marking and the incidence matrix of the net.
	 * 
	 * @param pathToInitialState path from the current state back to the initial state
	 * @param initS initial marking
	 * @param incidenceMatrix incidence matrix of the net
	 * @return the computed marking of this state
	 */
	private float[] computeMarking(Vector pathToInitialState, float[] initS,
			float[][] incidenceMatrix) 
	{
		int rows;
		// The number of columns is the number of net transitions, and the number of rows
		// (incidenceMatrix.length) is the number of places.
		rows = incidenceMatrix[0].length;
		float finalMarking[];
		finalMarking = new float[initS.length];
		for (int i = 0; i < initS.length; i++) {
			finalMarking[i] = initS[i];
		}

		float deltaM[];
		int transition[];
		int transitionCount[];

		int size = pathToInitialState.size();
		// The reversal turns the backwards path into the order initial state → this state, so
		// edges are replayed in firing order.
		Vector reversePath = new Vector();
		for (int i = size - 1; i >= 0; i--) 
		{
			reversePath.add((State) pathToInitialState.elementAt(i));
		}

		State currentPathState = (State) reversePath.elementAt(0);
		for (int i = 1; i < reversePath.size(); i++) 
		{
			State nextPathState = (State) reversePath.elementAt(i);
			// Both ends are looked up by number in the state space so that the edge comes from the
			// graph's own State objects, not from the copies held in the path.
			RGTransition rgTr = stateSpace.getRGTransition(stateSpace.getState(currentPathState
					.getStateNo()), stateSpace.getState(nextPathState.getStateNo()));
	
			transition = rgTr.getRGTransitionsSet();
			// Transition ids in the set are 1-based; for example, the set {2,2,3} gives
			// transitionCount[1]=2 and transitionCount[2]=1.
			transitionCount = new int[rows];
			for (int ii = 0; ii < transition.length; ii++) {
				if (transitionCount[transition[ii] - 1] >= 1) {
					transitionCount[transition[ii] - 1] = transitionCount[transition[ii] - 1] + 1;
				} else
					transitionCount[transition[ii] - 1] = 1;
			}
			// deltaM = C · count: with the counts above, deltaM[p] = C[p][1]*2 + C[p][2]*1, which
			// is then added place by place to the running marking.
			deltaM = new float[incidenceMatrix.length];
			for (int ii = 0; ii < incidenceMatrix.length; ii++)
				for (int jj = 0; jj < rows; jj++) {
					deltaM[ii] = deltaM[ii] + incidenceMatrix[ii][jj] * transitionCount[jj];
				}
			for (int jj = 0; jj < deltaM.length; jj++) {
				finalMarking[jj] = finalMarking[jj] + deltaM[jj];
			}
			currentPathState = stateSpace.getState(nextPathState.getStateNo()); 
		}

		// Side effect: the result also becomes this state's cached Marking.
		stateMarking = new Marking (finalMarking);
		return finalMarking;
	}
	
	private float[] computeMarking(State frontier, State atState, float[] prevMarking, float[][] incidenceMatrix) 
	{
		int rows;
		rows = incidenceMatrix[0].length;
		float finalMarking[];
		finalMarking = new float[prevMarking.length];
		System.arraycopy(prevMarking, 0, finalMarking, 0, prevMarking.length);

		float deltaM[];
		int transition[];
		int transitionCount[];

		// Finds the edge whose source number matches frontier; if atState has none, rgTr is null
		// and the next line throws.
		RGTransition rgTr = atState.getIncomingTransition(frontier);
		
		transition = rgTr.getRGTransitionsSet();
		transitionCount = new int[rows];
		for (int ii = 0; ii < transition.length; ii++) {
			if (transitionCount[transition[ii] - 1] >= 1) {
				transitionCount[transition[ii] - 1] = transitionCount[transition[ii] - 1] + 1;
			} else
				transitionCount[transition[ii] - 1] = 1;
		}
		deltaM = new float[incidenceMatrix.length];
		for (int ii = 0; ii < incidenceMatrix.length; ii++)
			for (int jj = 0; jj < rows; jj++) {
				deltaM[ii] = deltaM[ii] + incidenceMatrix[ii][jj] * transitionCount[jj];
			}
		for (int jj = 0; jj < deltaM.length; jj++) {
			finalMarking[jj] = finalMarking[jj] + deltaM[jj];
		}

		stateMarking = new Marking (finalMarking);
		return finalMarking;
	}
	
	/**
	 * Returns the first incoming edge whose source state has the same number as the argument, or
	 * null when there is none.
	 */
	protected RGTransition getIncomingTransition(State toState)
	{
		for (int i = 0; i < this.incomingRGTransitions.size(); i++)
		{
			RGTransition rgTr = this.incomingRGTransitions.elementAt(i);
			if (rgTr.getFromState().getStateNo() == toState.getStateNo())
			{
				return rgTr;
			}
		}
		return null;
	}

	
	/**
	 * Tries to find a path from the specified state to the initial state of the state graph by looking back
	 * through the "incoming" transitions of the states
	 * 
	 * @param sourceS number of the state that the search is executed from
	 * @param pathToInitialState Vector representing the current path to initial state 
	 * @return <ul><li>The number of the parent state that can be used to continue the search for a path from</li>
	 * <li>-1 - the search failed</li>
	 * <li>1 - a path to the initial state was found. The path is in the Vector parameter</li></ul>
	 */
	private int searchForPathBackwards(int sourceS,
			Vector pathToInitialState) {
		// incomingTransitions should be a vector
		Vector<RGTransition> temp = new Vector<RGTransition>();
		// The state is looked up by number in the state space, so the search can move through
		// states other than this one.
		temp = stateSpace.getState(sourceS).getIncomingRGTransitions();
		// Only the first transition with the marking-search flag set decides the step; later ones
		// are not tried.
		for (RGTransition rgTr : temp) 
		{
			if (rgTr.getValidForMarkingSearch() == true)
			{
				State s = rgTr.getFromState();
				if(s.getStateNo() == 1)
				{
					pathToInitialState.add(s);
					return 1;
				}
				else {
					// Cycle case: for example, with the path [s5, s3], an edge back from s5 resets
					// the path to [s5], flags that edge through the state space, and returns 5 so
					// the caller restarts from this state.
					if (pathToInitialState.contains(s)) {
	
						Vector shiftedTemp = new Vector();				
						State shiftedS = (State) pathToInitialState.elementAt(0);
	
						shiftedTemp.add(shiftedS);
						pathToInitialState.clear();
						pathToInitialState.addAll(shiftedTemp);
						stateSpace.getRGTransition(rgTr.getFromState(), rgTr.getToState()).setValidForMarkingSearch();
						return shiftedS.getStateNo();
					} 
					else 
					{	
						pathToInitialState.add(s);
						return s.getStateNo();
					}					
				} // End else of if(s.getStateNo() == 1)				
			} // End of if (rgTr.getValidForMarkingSearch() == true)
			else if (((State) pathToInitialState.lastElement()).getStateNo() == 1)
			{
				// Reached when an edge without the flag is seen while the path already ends at
				// state 1.
				return 1;
			}
			
		}// End of for loop
		// No usable incoming edge: the caller treats -1 as "no path" and getMarking returns null.
		return -1;
	}
	
	/** Set the visibleInTDCanvas property 
	 */
	public void setVisibleInTDCanvas(boolean visibleInTDCanvas)
	{
		this.visibleInTDCanvas = visibleInTDCanvas;
	}
	
	/** Indicates if the state was visible(true) in the Tree and Delay Canvas or not 
	 */
	public boolean isVisibleInTDCanvas()
	{
		return this.visibleInTDCanvas;
	}

	/**
	 * The number is centred horizontally and its baseline sits about two-thirds down; with height
	 * 20 the baseline is y+14, because 20/3 truncates to 6.
	 */
	public void draw(Graphics g)
	{
		g.drawOval(x,y,width,height);
		g.drawString(""+stateNo, x+width/2-g.getFontMetrics().stringWidth(""+stateNo)/2, y+height-(height/3));
		if (selectedMode) {
			this.drawSelected(g);
		}
	}
	
	/**
	 * The translation shifts the stored position to (x, y) and is not undone, so g stays
	 * translated after the call.
	 */
	public void draw(Graphics g, int x, int y) 
	{
		g.translate(x-this.x, y-this.y);
		this.draw(g);
	}
	
	public void moveXY(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public Dimension getDimension() {
		return new Dimension(width, height);
	}
	
	public int getWidth()
	{
		return this.width;
	}
	

	public int getHeight()
	{
		return this.height;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * Hit test on the bounding box, edges included, not on the oval itself.
	 */
	public boolean hasXY(int x, int y) {
		return (x>=this.x && x<=this.x+width && y>=this.y && y<=this.y+height);
	}

	public int getX() {
		return this.x;
	}
	
	public int getY() {
		return this.y;
	}
	
	public void setX(int x) {
		this.x = x;
	}
	
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Function that calculates the intersection point of an ellipse and a point that is outside the ellipse
	 * 
	 * @param ellX X of the ellipitc point
	 * @param ellY Y of the ellipitc point
	 * @param fromX X of the outside point
	 * @param fromY Y of the outside point
	 * @return The int[] array containing the intersection point
	 */
	public int[] getIntersectionPoint(int ellX, int ellY, int fromX, int fromY)
	{
		// The axis-aligned cases return the top, bottom, left or right point directly; they also
		// keep ymko non-zero for the divisions below.
		if (ellX==fromX) {
			if (ellY>fromY) {
				return new int[] { ellX, ellY-height/2 };
			} else {
				return new int[] { ellX, ellY+height/2 };
			}
		}
		if (ellY==fromY) {
			if (ellX>fromX) {
				return new int[] { ellX-width/2, ellY };
			} else {
				return new int[] { ellX+width/2, ellY };
			}
		}
		// ellipse formula
		//  (x-ho)^2/b^2 + (y-ko)^2/a^2 = 1
		//  supposing a and b are equals...
		
		double ho = ellX;
		double ko = ellY;
	
		// The line through the centre and the outside point gives x-ho = xmho*(y-ko)/ymko;
		// substituting it into a circle of radius width/2 gives (1+k)(y-ko)^2 = r^2 with k =
		// xmho^2/ymko^2.
		double xmho = fromX-ho;
		double ymko = fromY-ko;
		// Expanding that equation gives A = 1+k, B = -2ko(1+k) and C = (1+k)ko^2 - r^2, which are
		// the three coefficients built here.
		double _y = -2*(ko*xmho*xmho/(ymko*ymko)+ko);
		double _x = (xmho*xmho*ko*ko)/(ymko*ymko)+ko*ko-(width*width)/4;
		double _A = 1+xmho*xmho/(ymko*ymko);
		double _B = _y;
		double _C = _x;
	
		// Worked example: centre (100,100), width 20 and from (130,140) give k = 0.5625 and
		// (y-100)^2 = 64, so the roots are 108 and 92; 108 is closer to 140, x = 30*8/40+100 =
		// 106, and the method returns (106,108).
		double y[] = qe.solve(_A, _B, _C);
		if (y.length==2) {
			if (Math.abs(fromY-y[0])<Math.abs(fromY-y[1])) {
				double x = xmho*(y[0]-ko)/ymko+ho;
				return new int[] { (int)x, (int)(y[0]) };
			} else {
				double x = xmho*(y[1]-ko)/ymko+ho;
				return new int[] { (int)x, (int)(y[1]) };
			}
		}
		// Returned when qe.solve does not yield two roots.
		return null;
	}
	
	/**
	 * These indices address rows in getProperties and select cases in getProperty and setProperty.
	 */
	public final static int LABEL_PROP = 0;
	public final static int X_PROP = 1;
	public final static int Y_PROP = 2;
	public final static int WIDTH_PROP = 3;
	public final static int HEIGHT_PROP = 4;
	public final static int MARKING_PROP = 5;
	public final static int DELAY_PROP = 6;
	
	/**
	 * Each row holds a display name followed by the current value, with numbers boxed as Integer.
	 */
	public Object[][] getProperties() {
		Object[][] ret = new Object[7][2];
		ret[LABEL_PROP][0]="Label";
		ret[LABEL_PROP][1]=label;
		ret[X_PROP][0]="x";
		ret[X_PROP][1]=new Integer(x);
		ret[Y_PROP][0]="y";
		ret[Y_PROP][1]=new Integer(y);
		ret[WIDTH_PROP][0]="width";
		ret[WIDTH_PROP][1]=new Integer(width);
		ret[HEIGHT_PROP][0]="height";
		ret[HEIGHT_PROP][1]=new Integer(height);
		ret[MARKING_PROP][0]="marking";
		ret[MARKING_PROP][1]=new Integer(markingNo);
		ret[DELAY_PROP][0]="delay";
		ret[DELAY_PROP][1]=new Integer(delay);
		return ret;
	}

	/**
	 * Numeric properties expect a String; a parse failure, a wrong type or an exception from
	 * recalculateConnections is rethrown as IllegalArgumentException.
	 */
	public void setProperty(int property, Object value) throws IllegalArgumentException {
		switch (property) {
			case LABEL_PROP:
				label=(String)value;
				break;
			case X_PROP:
				try { 
					// The coordinate is assigned before recalculateConnections runs, so if
					// recalculation throws, the new value stays in place even though the call
					// fails.
					x=Integer.parseInt((String)value);
					recalculateConnections();
				} catch(Exception e) { 
					throw new IllegalArgumentException("Exception defining X coordinate"); 
				}
				break;
			case Y_PROP:
				try { 
					y=Integer.parseInt((String)value);
					recalculateConnections();
				} catch(Exception e) { 
					throw new IllegalArgumentException("Exception defining Y coordinate"); 
				}
				break;
			case WIDTH_PROP:
				try {
					this.width=Integer.parseInt((String)value);
					recalculateConnections();
				} catch(Exception e) { 
					throw new IllegalArgumentException("Exception defining Width"); 
				}
				break;
			case HEIGHT_PROP:
				try {
					this.height=Integer.parseInt((String)value);
					recalculateConnections();
				} catch(Exception e) { 
					throw new IllegalArgumentException("Exception defining Height"); 
				}
				break;
			case MARKING_PROP:
				try {
					this.markingNo = Integer.parseInt((String)value);
				} catch (Exception e) {
					throw new IllegalArgumentException("Exception defining Marking"); 
				}
				break;
			case DELAY_PROP:
				try {
					this.delay = Integer.parseInt((String)value);
				} catch (Exception e) {
					throw new IllegalArgumentException("Exception defining Delay"); 
				}
				break;
			// Unknown property indices are ignored.
			default:
				break;
		}

	}
	
	/**
	 * Draws a ring one pixel outside the normal oval, then restores black as the colour for later
	 * drawing.
	 */
	public void drawSelected(Graphics g) {
		g.setColor(PropEditable.SELECTION_COLOR);
		g.drawOval(x-1,y-1,width+2,height+2);
		g.setColor(Color.black);
	}

	private boolean selectedMode = false;
	
	public void setSelected(boolean selected) {
		this.selectedMode=selected;
	}
	
	public boolean getSelected() {
		return this.selectedMode;
	}
	
	/**
	 * The state is taken out of its state space first, and then every transition attached to it is
	 * removed.
	 */
	public void remove () {
		if (stateSpace != null) {
			stateSpace.getStates().remove(this);
			setStateSpace(null);
		}
		
		logger.info("removing " + incomingRGTransitions.size() + " incoming and " + outgoingRGTransitions.size() + " outgoing transitions");
		// These loops end only when each RGTransition.remove call takes that transition out of
		// this state's list.
		while(!incomingRGTransitions.isEmpty()) { incomingRGTransitions.firstElement().remove(); }
		while(!outgoingRGTransitions.isEmpty()) { outgoingRGTransitions.firstElement().remove(); }	
			
	}
	
	/**
	 * Mirrors setProperty's indices; an unknown index gives null.
	 */
	public Object getProperty(int property) {
		switch (property) {
			case LABEL_PROP:
				return label;
			case X_PROP:
				return new Integer(this.x);
			case Y_PROP:
				return new Integer(this.y);
			case WIDTH_PROP:
				return new Integer(width);
			case HEIGHT_PROP:
				return new Integer(height);
			case MARKING_PROP:
				return new Integer(markingNo);
			case DELAY_PROP:
				return new Integer(delay);
			default:
				return null;
		}
	}

	/**
	 *  Recalculates the connection paths between this state and other states
	 */
	public void recalculateConnections()
	{
		// Reroutes every transition that starts or ends at this state, so that its two points lie
		// on the borders of the ovals instead of at their centres.
		int size = stateSpace.getRGTransitions().size();
		Vector rgTrans = stateSpace.getRGTransitions();
		Vector allStates = this.stateSpace.getStates();
		Point[] points;
		for (int i=0; i<size; i++)
		{
				if (((RGTransition)rgTrans.get(i)).getToState().equals(this) || ((RGTransition)rgTrans.get(i)).getFromState().equals(this))
				{
					// Both centres are offset by this state's width and height, which matches the
					// other state's centre only when the two sizes are equal.
					Point p2 = new Point((this.stateSpace.getState(((RGTransition)rgTrans.get(i)).getToState().getStateNo())).getX() + (this.width/2),
							(this.stateSpace.getState(((RGTransition)rgTrans.get(i)).getToState().getStateNo())).getY() + (this.height/2));
					Point p1 = new Point((this.stateSpace.getState(((RGTransition)rgTrans.get(i)).getFromState().getStateNo())).getX() + (this.width/2),
							(this.stateSpace.getState(((RGTransition)rgTrans.get(i)).getFromState().getStateNo())).getY() + (this.height/2));
					points = new Point[2];
					points[0] = new Point(p1.x, p1.y);
					points[1] = new Point(p2.x, p2.y);
					
					// Each end is clipped against its own state's oval, aiming at the other
					// centre.
					int[] pfrom = this.stateSpace.getState(((RGTransition)rgTrans.get(i)).getFromState().getStateNo()).getIntersectionPoint(p1.x, p1.y, p2.x, p2.y);
					int[] pto = this.stateSpace.getState(((RGTransition)rgTrans.get(i)).getToState().getStateNo()).getIntersectionPoint(p2.x, p2.y, p1.x, p1.y);

					Point p1_mod = new Point(pfrom[0], pfrom[1]);
					Point p2_mod = new Point(pto[0], pto[1]);
					points[0] = new Point(p1_mod.x, p1_mod.y);
					points[1] = new Point(p2_mod.x, p2_mod.y);
		 
					((RGTransition)rgTrans.get(i)).setPoints(points);
				}
		}
	}
	

	/**return true if the state falls inside the area starting at [x1,y1] with width x2 and height y2 **/
	public boolean isInside(int x1,int y1,int x2,int y2)
	{
		// Containment of the whole box; for example, a state at (10,10) of size 20 lies inside
		// (0,0,30,30) but not inside (0,0,29,30).
		return x>=x1&&x+width<=x1+x2&&y>=y1&&y+height<=y1+y2;
	}
	
	public boolean intersects(int x1,int y1,int x2,int y2) {
		// Uses the true ellipse, so a rectangle touching only a corner of the bounding box does
		// not count.
		return (new Ellipse2D.Double(this.getX(),this.getY(),this.getWidth(),this.getHeight())).intersects(x1,y1,x2,y2);
	}
	
	/** returns true if the bottom edge of the state is at or above the y coordinate n **/
	public boolean isBelow(int n) { 
		return (y+height<=n); 
	}
	

	/** returns true if y minus the height of the state is at least n **/
	public boolean isAbove(int n) { 
		return (y-height>=n); 
	}
	
	/** Returns the i-th child state of this state, or null if there is none.
	* */
	public State getChildStateAt(int i)
	{
		// Children are the outgoing states in insertion order; a negative i reaches Vector.get and
		// throws.
		if (i < getChildStateCount())
		{
			return this.outgoingStates.get(i);
		}
		return null;
	}
	
	/** Returns the number of child states of this state.
	 */
	public int getChildStateCount()
	{
		return this.outgoingStates.size();
	}
	
	
	public CompositeState getCompositeState() {
		return this.compositeState;
	}
	
	public void setCompositeState(CompositeState compositeState) {
		// Repeating a call with the same object changes nothing, so a back-call from setState with
		// this same pairing stops here.
		if (this.compositeState!=compositeState) {
			this.compositeState=compositeState;
			if (compositeState!=null) {
				compositeState.setState(this);
			}
		}
	}
	
	/**
	 * Membership uses State.equals, not identity.
	 */
	public boolean isPreviousState(State fromName) {
		return this.incomingStates.contains(fromName);
	}

	public void setStateSpace(StateSpace newStategr) 
	{
		this.stateSpace = newStategr;
	}
	
	public StateSpace getStateSpace() 
	{
		return this.stateSpace;
	}
	
	/*
	 * returns a Vector containing all RGTransitions from this state to a given state
	 */
	public Vector<RGTransition> getConnectionsTo(State toS)
	{
		Vector<RGTransition> v = new Vector<RGTransition>();
		Iterator<RGTransition> iter = this.outgoingRGTransitions.iterator(); 
		while (iter.hasNext()) {
			RGTransition t = iter.next();
			// Uses identity (==) rather than the overridden equals, so only edges to this exact
			// object are returned.
			if(t.getToState() == toS)
			v.add(t);
		}
		return v;
	}
	
	public void setClocks(Clocks stateClocks) {
		this.stateClocks = stateClocks;
	}
	
	public void setClocks(float[] arrStateClocks) {
		setClocks(new Clocks(arrStateClocks));
	}
	
	public Clocks getClocks() {
		return stateClocks;
	}
	
	public float[] getStateMarking()
	{
		return this.marking;	
	}

	private int noOfPossiblePaths=0;
	/**
	 * Filled by getActualPaths: one Vector of Integer state numbers per path found back to this
	 * state.
	 */
	private Vector[] possiblePaths;
	public Vector[] getPossiblePaths()
	{
		return possiblePaths;
	}

	/**
	 * root, contor, destinationStateLeaves, sourceStateNo and destStateNo hold the working state
	 * of calculateCyclesT and the helpers it calls.
	 */
	Path root;
	int contor = 0;
	/**
	 * Tags of the Path objects that reached destStateNo; getActualPaths keeps only the stored
	 * paths whose tag is in this list.
	 */
	Vector destinationStateLeaves=new Vector();
	int sourceStateNo, destStateNo;

	/**
	 * Source and destination are both this state, so every path found is a cycle through it; the
	 * printed dates bracket the search time.
	 */
	public void calculateCyclesT() {
		noOfPossiblePaths = 0;
		possiblePaths = null;
		contor = 0;
		root = new Path(this.stateNo);
		sourceStateNo = this.stateNo;
		destStateNo = this.stateNo;

		java.util.Date d = new java.util.Date();
		System.out.println(d);
		if (root != null) {
			fillPathTree();
		}
		System.out.println("Got all cycles starting from state "
				+ this.getStateNo());

		java.util.Date d1 = new java.util.Date();
		System.out.println(d1);

		System.out.println(noOfPossiblePaths);
		// getActualPaths relies on noOfPossiblePaths and destinationStateLeaves that fillPathTree
		// has just filled, so this order is required.
		try {
			this.getActualPaths();
		}
		catch (EOFException e)
		{
			
		}
		System.out.println("Got all possible paths ...");
	}

	/**
	 * Breadth-first expansion where CHILDREN_OBJ acts as a FIFO queue of Path nodes and
	 * STATE_PATH_OBJ collects the paths that reach destStateNo.
	 */
	private void fillPathTree() {
		// Build the path tree until leaves are destination object
		Vector tempv = new Vector();
		int counter = 0;
		int matches = 0;
		Path node = new Path(root.getNo());
		Vector level = new Vector();
		level.add(node);
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		ObjectOutputStream oosChildren = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
        File childrenFile = null;
        boolean append = true;
        
        // Results from any earlier run are deleted so that the append-mode streams start from
        // empty files.
        File allPathObjectsFile = new File(STATE_PATH_OBJ);
        if(allPathObjectsFile.exists())
        	allPathObjectsFile.delete();
		childrenFile = new File(CHILDREN_OBJ);
		if (childrenFile.exists())
		{
			childrenFile.delete();
		}
		File tempChildrenFile = new File(TEMP_CHILDREN_OBJ);
		if (tempChildrenFile.exists())
		{
			tempChildrenFile.delete();
		}
		
		try
		{
			// The root node is queued as the first entry, and the result stream stays open for the
			// whole run.
			FileOutputStream outputStream = new FileOutputStream(STATE_PATH_OBJ, append);
			oos = new ObjectOutputStream(outputStream);
			fos = new FileOutputStream(childrenFile, append);
			oosChildren = new ObjectOutputStream(fos);
			oosChildren.writeObject(node);
			oosChildren.flush();
			ois = null;
		}
		catch (IOException e)
		{
			System.out.println("Exception while creating the ObjectOutputStreams oosChildren and outputStream: "+e.getMessage());	
		}

		int lastPosition = 0;
		
		// Each pass reads the head of the queue, appends its children, and then drops the head
		// through deleteObjectFromFile.
		while (true)
		{
			try
			{
				ObjectOutputStream objOut;
				ObjectInputStream objIn;
	
				tempChildrenFile = new File(TEMP_CHILDREN_OBJ);
				// The temp file is the queue minus its head, written by deleteObjectFromFile in
				// the previous pass; it replaces the children file before the next read.
				if (tempChildrenFile.exists())
				{
					FileInputStream fi = new FileInputStream(tempChildrenFile);
                    fi.close();
			
					try
					{
						oosChildren.close();
					}
					catch (IOException e)
					{
						System.out.println("Exception caught when trying to close fos & oos on children before renaming. "+e.getMessage());
					}
					childrenFile.delete();
					tempChildrenFile.renameTo(childrenFile);
					fos = new FileOutputStream(CHILDREN_OBJ, append);
					oosChildren = new ObjectOutputStream(fos);
					objOut = null;
					
					// drop the stream header written by the new appending ObjectOutputStream
					try
					{
						File file = new File(CHILDREN_OBJ);
						RandomAccessFile temp = new RandomAccessFile(CHILDREN_OBJ, "rw");
						// An ObjectOutputStream header is 4 bytes, so truncating it leaves one
						// header at the start and lets later writes continue the first stream.
						temp.setLength(file.length()-4);
						temp.close();
					}
					catch (IOException e) {}
				}
				// A fresh ObjectInputStream consumes the header; if no bytes remain after it, the
				// queue is empty and the search ends.
				fis = new FileInputStream(childrenFile);
				objIn = new ObjectInputStream(fis);
				if (fis.available() == 0)
				{
					System.out.println("Breaking outer...");
					oos.close();
					oosChildren.close();
					objIn.close();
					break;
				}
				// Only the head object is read; the rest of the queue stays in the file.
				node = (Path) objIn.readObject();
				objIn.close();
				objIn = null;
				objOut = null;
			}
			catch (ClassNotFoundException e)
			{
				System.out.println("Exception when trying to read child: "+e.getMessage());	
				System.out.println(e.getClass());
			}
			catch (IOException e)
			{
				if (e instanceof EOFException)
				{
					System.out.println("Caught EOF ... continuing");
				}
			}

			// counter gives each expanded node and each destination leaf a distinct tag.
			node.setTag(counter++);
			// The children are the outgoing states of the graph's own state with this node's
			// number.
			level = stateSpace.getState(node.getNo()).getOutgoingStates();

			for (int i = 0; i < level.size(); i++) 
			{
				Path temp =  new Path(((State)level.get(i)).getStateNo());
				temp.addAllParents(node);
				matches = 0;
				
				// A child at the destination ends its path: it is counted, tagged and stored, and
				// it is never queued for further expansion.
				if (temp.getNo() == destStateNo) 
				{
					noOfPossiblePaths++;
					temp.setTag(counter++);
					destinationStateLeaves.add(temp.getTag());
					
					try 
					{
						oos.writeObject(temp);
						// reset makes every write serialize the full object rather than a
						// back-reference to one written earlier.
						oos.reset();
						oos.flush();
					}
					catch (IOException e)
					{	
						System.out.println("Exception when serializing object: "+e.getMessage());
						System.out.println("Type of exception: "+e.getClass());
					}
				} 
				else if (temp.getNo() != destStateNo && matches == 0) 
				{
					// A child whose number already occurs among its parents closes a loop that
					// does not reach the destination, so it is not queued.
					int[] tempParents = temp.getAllParents();
					for (int j = 0; j < tempParents.length; j++) 
					{
						if (tempParents[j] == temp.getNo()) 
						{
							matches = 1;
							break;
						}
					}
				}

				// Only new, non-destination states are queued, which keeps each path free of
				// repeated states and lets the search end.
				if (temp.getNo() != destStateNo && matches == 0) 
				{				
					try
					{
						System.out.println("Writing child to children file..."+temp.getNo());
						oosChildren.writeObject(temp);
						oosChildren.flush();
					}
					catch (IOException e)
					{
						System.out.println("Exception caught while writing a child into childrenObjects.ser");
					}
				}

			}
			
			
			// Removes the head just processed from the queue.
			deleteObjectFromFile(CHILDREN_OBJ);
		}
		return;
	}

	/**
	 * Removes the first object of the given file by copying the remaining objects into the temporary children file.
	 * @param fileName
	 */
	private void deleteObjectFromFile(String fileName)
	{
		File fin = null;
		ObjectInputStream objIn = null;
		FileInputStream in = null;
		ObjectOutputStream out = null;
		// The temp file is absent at this point because fillPathTree renamed it, so append mode
		// starts a fresh stream with its own header.
		File temp = new File(TEMP_CHILDREN_OBJ);
		int count = 0;
		int available = 0;
		Path p;
		try
		{
			fin = new File(fileName);
			in = new FileInputStream(fin);
			objIn = new ObjectInputStream(in);
			out = new ObjectOutputStream (new FileOutputStream (temp,true));
		}
		catch (IOException e) {}
		
		while (true)
		{
			p = null;
			try
			{
				try 
				{
					p = (Path)objIn.readObject();
					available = in.available();
				}
				catch (ClassNotFoundException e)
				{
				}
				catch (IOException e)
				{
					System.out.println(e.getClass()+" "+e.getMessage());
				}
				
				// The first object read is skipped and every later one is copied, which shifts the
				// queue forward by one entry.
				if (++count > 1)
				{
					out.writeObject(p);
					out.flush();
				}

				// For example, with a queue holding only A: A is read but not copied, available
				// becomes 0, and the temp file ends up holding only a header, which fillPathTree
				// then reads as an empty queue.
				if (available == 0)
				{
					objIn.close();
					out.close();
					objIn = null;
					out = null;
					break;
				}
			}
			catch (IOException e)
			{
				System.out.println(e.getClass()+" "+e.getMessage());
			}
		}
	}
	
	/**
	 * Reads the stored paths and collects those ending in the destination state into possiblePaths
	 */
	private void getActualPaths() throws EOFException {
		// Reads back every Path in STATE_PATH_OBJ and turns each destination leaf into a list of
		// state numbers.
		FileInputStream fi = null;
		ObjectInputStream ois = null;
		
		System.out.println("Get actual paths ...");
		
		Path contents;
		// One slot for each path counted by fillPathTree.
		possiblePaths = new Vector[noOfPossiblePaths];
		int aux=0;
		
		try
		{
			fi = new FileInputStream(STATE_PATH_OBJ);
			ois = new ObjectInputStream(fi);
			contents = null;
			try
			{
				contents = (Path)ois.readObject();
	
				do
				{
					if (contents.equals(null))
					{
						break;
					}
					Path toBeChecked = contents;
					// Tags come from the same counter, so this check matches only paths recorded
					// as reaching the destination.
					if (destinationStateLeaves.contains(toBeChecked.getTag()))
					{
						// Each list holds the parents in the order getAllParents returns them,
						// followed by the leaf's own state number.
						int[] path = toBeChecked.getAllParents();
						possiblePaths[aux] = new Vector();
						for (int i=0; i<path.length; i++)
							possiblePaths[aux].add(new Integer(path[i]));
						possiblePaths[aux].add(new Integer(toBeChecked.getNo()));
	
						for (int i=0; i<possiblePaths[aux].size(); i++) {
							System.out.print(" "+possiblePaths[aux].get(i));
						}
						System.out.println();
						aux++;
					}
					// The end of the file surfaces as an EOFException caught by the IOException
					// handler below, which stops the loop.
					contents = (Path)ois.readObject();
					if (contents == null)
					{
						break;
					}
				} while (true);
			}
			catch (ClassNotFoundException e) {
				System.out.println("State: While reading the object ex1 ... "+e.getMessage());
				System.out.println(e.getClass());
			}
			catch (IOException e) {
				System.out.println("State: While reading the object ex2... "+e.getMessage());
				System.out.println(e.getClass());
			}
		}
		catch (IOException e)
		{
			System.out.println("State: In getActualPaths()  ... "+e.getMessage());
		}
	}
	
	boolean validForRGWalk = true;

	static {
		// Silences this class's logger for all instances.
		logger.setLevel(Level.OFF);
	}

	public void setValidForRGWalk(boolean validForRGWalk)
	{
		this.validForRGWalk = validForRGWalk;
	}
	
	public boolean getValidForRGWalk()
	{
		return this.validForRGWalk;
	}

	public String toString() 
	{
		return "s"+this.stateNo;
	}

	/**
	 * Sets the marking of this state, the local copy of the tokens(marking) in the places of a state upto this point of time ...
	 * @param stateMarking State marking to set
	 */
	public void setMarking(Marking stateMarking) {
		// A null argument throws here, because its array is read at once.
		this.stateMarking = stateMarking;
		marking = this.stateMarking.getMarking();
	}
	
	/**
	 * 
	 * @return Marking of this state to the caller
	 */
	public Marking getMarking() {
		return this.stateMarking;
	}
	
	public QE getQE() {
		return this.qe;
	}

	/**
	 * Three modes: with compareByValue on both sides, the same Marking and Clocks instances are
	 * required; with all four numbers non-zero, the numbers are compared; otherwise the Marking
	 * and Clocks objects are compared with equals.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o != null && o instanceof State) {
			State s = (State) o;
			if (compareByValue && s.compareByValue) {
				return this.delay==s.delay && this.stateMarking==s.stateMarking && this.stateClocks==s.stateClocks;
			} else {
				if (markingNo!=0 && clockNo!=0 && s.markingNo!=0 && s.clockNo!=0) {
					return this.delay==s.delay && this.markingNo==s.markingNo && this.clockNo==s.clockNo;
				} else {
					return this.delay==s.delay && this.stateMarking.equals(s.stateMarking) && this.stateClocks.equals(s.stateClocks);
				}
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Integer.hashCode is the value itself, so this equals 31 + 31*(delay + markingNo + clockNo);
	 * for example, delay 2, markingNo 3 and clockNo 4 give 310.
	 */
	public int hashCode() {
		int hash = 1;
		hash = hash * 31 + 31 * Integer.valueOf(delay).hashCode();
		hash = hash + 31 * Integer.valueOf(markingNo).hashCode();
		hash = hash + 31 * Integer.valueOf(clockNo).hashCode();
		return hash;
	}

}
