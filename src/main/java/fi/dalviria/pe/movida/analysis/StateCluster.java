package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropEditable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

/**
 * The class <code>StateCluster</code> contains a collection of the states that 
 * are connected to one center state.  
 */
class StateCluster implements Drawable {
	
	/**
	 * Margin in pixels kept around the ring of states; it shifts the ring's centre and pads the
	 * cluster size in enlarge().
	 */
	private final int DISPLACEMENT = 40;
	/**
	 * Shown as the delay label when a state's delay is -2.
	 */
	public static final String INFINITY_STRING = "\u221e";
	private int myX = 0, myY = 0, width, height;
	private State centerState;
	private DrawMode drawMode = DrawMode.SHOW_ALL_ARCS;
	private Vector<ClusterState> clusterStates = new Vector<ClusterState>();
	private Vector<ClusterTransition> clusterTransitions =
		new Vector<ClusterTransition>();
	
	/**
	 * Constructs a new empty <code>StateCluster</code>.
	 */
	public StateCluster() {
	}

	/**
	 * Returns the list of all states (in the form of <code>ClusterState</code>)
	 * that belong to this cluster.
	 * 
	 * @return the list of states.
	 */
	public Vector<ClusterState> getClusterStates() {
		// This returns the live vector, so changes made by the caller change this cluster's
		// contents.
		return clusterStates;
	}

	/**
	 * Returns the state that is located in this cluster at location (x, y), if
	 * such a state exists.
	 * 
	 * @param x
	 *            the x coordinate.
	 * @param y
	 *            the y coordinate.
	 * @return the state that is located at the given coordinates, or null if no
	 *         state is located at those coordinates.
	 */
	public State findStateInCoordinates(int x, int y) {
		// Returns the first match in insertion order, so where states overlap, the centre state
		// (always element 0) wins.
		State returnState = null;
		// coordinates are relative to cluster. We have to translate them to get
		// absolute coordinates where the state coordinates are located.
		x += getX();
		y += getY();
		// Each state's hit box is its bounding square, with its top-left corner at getX()/getY(),
		// and both edges count as inside.
		for (ClusterState state : clusterStates) {
			if (state.hasXY(x, y)) {
				returnState = state.getState();
				break;
			}
		}
		return returnState;
	}

	/**
	 * Returns the transition that is located in this cluster at location (x, y),
	 * if such a transition exists.
	 * 
	 * @param x
	 *            the x coordinate.
	 * @param y
	 *            the y coordinate.
	 * @return the transition that is located at the given coordinates, or null
	 *         if no transition is located at those coordinates.
	 */
	public RGTransition findTransitionInCoordinates(int x, int y) {
		RGTransition returnTransition = null;
		// coordinates are relative to cluster. We have to translate them to get
		// absolute coordinates where the state coordinates are located.
		x += getX();
		y += getY();
		// Before setEndPoints() has run, the points array holds nulls, so this lookup is only
		// meaningful after setCenterState().
		for (ClusterTransition transition : clusterTransitions) {
			if (transition.hasXY(x, y)) {
				returnTransition = transition.getTransition();
				break;
			}
		}
		return returnTransition;
	}

	/**
	 * Draws the content of the this Cluster to the given graphics context. 
	 * 
	 * @param g
	 *            The graphics context to use for drawing.
	 */
	public void draw(Graphics g) {
		// States are drawn first and arcs over them, so arrow heads and labels stay visible where
		// they cross a state outline.
		for (ClusterState state : clusterStates) {
			state.draw(g);
		}
		for (ClusterTransition transition : clusterTransitions) {
			transition.draw(g);
		}
	}

	public void draw(Graphics g, int x, int y) {
		// This translates the graphics context permanently. The caller has to undo it or draw on a
		// disposable copy.
		g.translate(x - myX, y - myY);
		draw(g);
	}

	public void moveXY(int x, int y) {
		myX = x;
		myY = y;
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
		// The bounds are inclusive on both sides. A cluster of width w therefore accepts w + 1
		// pixel columns.
		return x >= myX && x <= myX + width && y >= myY && y <= myY + height;
	}

	public int getX() {
		return myX;
	}

	public int getY() {
		return myY;
	}

	/**
	 * Sets the coordinates for each state in this StateCluster.
	 */
	private void setStateCoordinates() {
		// Starting ring radius in pixels. The ring is grown only when the states would not fit
		// around it.
		int circleRadius = 120;
		double circleCircumference = 2 * Math.PI * circleRadius;
		// The centre state is excluded from the count, since it sits in the middle of the ring and
		// not on it.
		int numOfStates = clusterStates.size() - 1;
		// if the circle is not large enough, calculate a new circle radius.
		double requiredCircumference = numOfStates * (2 * clusterStates
				.firstElement().getWidth());
		if (circleCircumference < requiredCircumference)
			circleRadius = new Double(requiredCircumference / (2 * Math.PI))
					.intValue();
		// create the circle by assigning a coordinate for each state according
		// to the degree from the center of the circle and the circle
		// radius.
		//
		// center state is assigned coordinates so that it is in the center of
		// the circle, which is offset by the DISPLACEMENT value.
		int centerX = circleRadius + DISPLACEMENT, centerY = centerX;
		// Angular step between neighbours. Example: 4 neighbours give pi / 2, so they land at 0,
		// 90, 180 and 270 degrees. With no neighbours this divides by zero, but then only the
		// centre state exists and the step is never used.
		double rad = 2 * Math.PI / numOfStates;
		int n = 0;
		for (ClusterState state : clusterStates) {
			// The centre is found by identity, and it always matches element 0 because
			// setCenterState() adds it first.
			if (state == getClusterState(centerState)) {
				state.setX(centerX);
				state.setY(centerY);
			} else {
				// Each neighbour's top-left corner, not its centre, is placed on the circle. The
				// ring is therefore offset by half a state width down and to the right of
				// centerX/centerY.
				Double x = centerX + circleRadius * Math.cos(n * rad), y = centerY
						+ circleRadius * Math.sin(n * rad);
				// Truncates toward zero, so positions can be up to one pixel short of the exact
				// circle point.
				int xint = x.intValue(), yint = y.intValue();
				state.setX(xint);
				state.setY(yint);
				n++;
			}
		}
		// set the new size for the Cluster so that all states fit in it
		enlarge();
	}

	/**
	 * This must run after setStateCoordinates(), because end points are computed from the state
	 * positions.
	 */
	private void setTransitionCoordinates() {
		for (ClusterTransition clusterTransition : clusterTransitions) {
			clusterTransition.setEndPoints();
		}
	}

	/**
	 * Determines the size of the existing StateCluster and sets the
	 * size for the cluster equal to it.
	 */
	private void enlarge() {
		// The size is taken from the largest top-left coordinates plus a margin on both sides.
		// Example: a farthest state at x = 284 gives width 284 + 80 = 364.
		int clusterWidth = 0, clusterHeight = 0;
		for (ClusterState clusterState : clusterStates) {
			int x = clusterState.getX(), y = clusterState.getY();
			if (x > clusterWidth)
				clusterWidth = x;
			if (y > clusterHeight)
				clusterHeight = y;
		}
		setWidth(clusterWidth + DISPLACEMENT * 2);
		setHeight(clusterHeight + DISPLACEMENT * 2);
	}

	/**
	 * Returns the wrapped state in this cluster, if such a state exists.
	 * 
	 * @param state
	 *            the state to look for.
	 * @return the <code>ClusterState</code> wrapping the state, or null if
	 *         there is none.
	 */
	private ClusterState getClusterState(State state) {
		// This matches by object identity, not by state number, so two distinct State objects with
		// equal numbers get separate entries.
		for (ClusterState clusterState : clusterStates) {
			if (clusterState.getState() == state)
				return clusterState;
		}
		return null;
	}

	/**
	 * Constructs the <code>StateCluster</code> with the given center <code>State</code>.
	 * 
	 * @param state
	 *            the center State.
	 */
	public void setCenterState(State state) {
		// Any previous content is discarded. Calling this again rebuilds the whole cluster around
		// the new centre.
		clusterStates.clear();
		clusterTransitions.clear();

		centerState = state;
		Vector<RGTransition> outgoingTransitions = centerState.getOutgoingRGTransitions();
		Vector<RGTransition> incomingTransitions = centerState.getIncomingRGTransitions();
		////////////////////////////////////////////////////
		// add center state
		ClusterState clusterState = new ClusterState(centerState);
		// The centre must be element 0, because setStateCoordinates() takes the ring spacing from
		// firstElement().
		clusterStates.add(clusterState);
		//////////////////////////////////////////////////////
		// iterate all incoming transitions and add relevant states and
		// transitions under this cluster
		for (RGTransition incomingRGTransition : incomingTransitions) {
			// check if this state is already in this cluster
			State fromState = incomingRGTransition.getFromState();
			// Every transition gets its own arc, even when several transitions join the same pair
			// of states. Only the states are deduplicated.
			ClusterTransition clusterTransition = new ClusterTransition(incomingRGTransition);
			// A neighbour that is both a predecessor and a successor, or the centre itself on a
			// self-loop, is reused rather than added twice.
			ClusterState existingState = getClusterState(fromState);
			if (existingState == null) {
				existingState = new ClusterState(fromState);
				clusterStates.add(existingState);
			}
			clusterTransition.setFromState(existingState);
			clusterTransition.setToState(clusterState);
			clusterTransitions.add(clusterTransition);
		}
		// iterate all outgoing transitions and add relevant states and
		// transitions under this cluster
		for (RGTransition outgoingRGTransition : outgoingTransitions) {
			// check if this state is already in this cluster
			State toState = outgoingRGTransition.getToState();
			// Outgoing arcs are added after all incoming ones, so in the transitions vector every
			// incoming arc comes before any outgoing arc.
			ClusterTransition clusterTransition2 = new ClusterTransition(outgoingRGTransition);
			ClusterState existingState = getClusterState(toState);
			if (existingState == null) {
				existingState = new ClusterState(toState);
				clusterStates.add(existingState);
			}
			// A self-loop appears in both transition lists. Both of its arcs end at the centre, so
			// isIncomingArc() treats both as incoming.
			clusterTransition2.setFromState(clusterState);
			clusterTransition2.setToState(existingState);
			clusterTransitions.add(clusterTransition2);
		}
		// The order matters: positions first, then arc end points, which depend on those
		// positions.
		setStateCoordinates();
		setTransitionCoordinates();
	}

	/**
	 * Checks if the cluster contains a <code>State</code> with the given <code>stateNo</code>.
	 * 
	 * @param state
	 *            the state to be compared.
	 * @return true if the cluster contains a <code>State</code> with the given <code>stateNo</code>, false otherwise.
	 */
	public boolean containsState(State state) {
		// Unlike getClusterState(), this compares state numbers rather than identity.
		int no = state.getStateNo();
		for (ClusterState clusterState : clusterStates) {
			if (clusterState.getStateNo() == no)
				return true;
		}
		return false;
	}

	/**
	 * Sets the draw mode.
	 * 
	 * @param displayMode
	 *            the new draw mode.
	 */
	public void setDrawMode(DrawMode displayMode) {
		// The new mode takes effect at the next draw() call. Coordinates are not recomputed.
		drawMode = displayMode;
	}

	/**
	 * The class <code>ClusterState</code> stores a specific <code>State</code>.
	 * It is used for visualizing a State in a graph. This class makes it
	 * possible to draw a state simply with drawOval and drawString and store its
	 * coordinates in an easy way. The height and width of this ClusterState is
	 * equal to diameter.
	 */
	class ClusterState implements Drawable {

		/**
		 * State represented by this ClusterState.
		 */
		private State wrappedState;
		/** the x,y coordinates of the ClusterState **/
		private int myX = 0, myY = 0;
		/** the label of the state's delay **/
		private String delayLabel;
		/** the label of the state number **/
		private String numberLabel;
		/**
		 * the state number label of the State. The value is exactly as <code>State.stateNo</code>.
		 */
		int stateNo;
		/**
		 * the width of the state. The value is exactly as <code>State.getWidth()</code>.
		 */
		int width;
		/**
		 * the height of the state. The value is exactly as <code>State.getHeight()</code>.
		 */
		int height;

		/**
		 * Constructs a ClusterState that does not yet wrap any <code>State</code>.
		 */
		public ClusterState() {
		}

		/**
		 * The state must not be null, because setState() reads from it immediately.
		 */
		public ClusterState(State state) {
			setState(state);
		}

		/**
		 * Sets the wrapped state for the ClusterState.
		 * 
		 * @param state
		 *            the state to be wrapped.
		 */
		public void setState(State state) {
			wrappedState = state;
			stateNo = wrappedState.getStateNo();
			// Width and height are cached here and used by draw() and getIntersectionPoint().
			// hasXY() reads the wrapped state on every call instead.
			width = getWidth();
			height = getHeight();
			// The starting position comes from the wrapped state. setStateCoordinates() later
			// overwrites it inside a cluster.
			myX = wrappedState.getX();
			myY = wrappedState.getY();
			// create and format label for the state's NCES timing.
			int numericDelay = wrappedState.getDelay();
			// Positive delays get a '+', -2 becomes the infinity sign, 0 becomes empty, and any
			// other negative number is shown as is. Example: 5 becomes "+5".
			delayLabel = Integer.toString(numericDelay);
			if (delayLabel.charAt(0) != '+' && numericDelay > 0)
				delayLabel = '+' + delayLabel;
			else if (numericDelay == -2)
				delayLabel = INFINITY_STRING;
			else if (numericDelay == 0)
				delayLabel = "";
			numberLabel = Integer.toString(stateNo);
		}

		/**
		 * Returns the wrapped state that the <code>ClusterState</code> represents.
		 * 
		 * @return the wrapped state.
		 */
		public State getState() {
			return wrappedState;
		}

		/**
		 * Returns the state no of the cluster state. This value is retrieved
		 * from the wrapped <code>State</code>.
		 * 
		 * @return the state no of the cluster state. This value is retrieved
		 *         from the wrapped <code>State</code>.
		 */
		public int getStateNo() {
			return wrappedState.getStateNo();
		}

		public int getX() {
			return myX;
		}

		public int getY() {
			return myY;
		}

		public void setX(int x) {
			myX = x;
		}

		public void setY(int y) {
			myY = y;
		}

		/**
		 * Draws the state over the graphical context "g" located at its already
		 * set coordinates.
		 */
		public void draw(Graphics g) {
			// The oval is inscribed in the width x height box whose top-left corner is (myX, myY).
			g.drawOval(myX, myY, width, height);
			// draw state number
			g.drawString(numberLabel, myX + width / 2 - (g.getFontMetrics()
					.stringWidth(numberLabel) / 2), myY + height - height / 3);
			// draw delay label.
			g.drawString(delayLabel, myX + width / 2, myY + (height
					+ (height * 3 / 5)));
			// if the state is selected, draw also the outer selection circle
			if (wrappedState.getSelected()) {
				drawSelected(g);
			}
		}

		/**
		 * Draws the outer selection circle around the state over the graphical
		 * context <code>g</code> located at its already set coordinates.
		 */
		public void drawSelected(Graphics g) {
			// The selection ring is drawn one pixel outside the state outline on every side.
			int x = myX, y = myY;
			g.setColor(PropEditable.SELECTION_COLOR);
			g.drawOval(x - 1, y - 1, width + 2, height + 2);
			// The colour is reset to black rather than to the previous colour, so later drawing is
			// always black.
			g.setColor(Color.black);
		}

		public void draw(Graphics g, int x, int y) {
			g.translate(x - myX, y - myY);
			draw(g);
		}

		public void moveXY(int x, int y) {
			myX = x;
			myY = y;
		}

		public Dimension getDimension() {
			// This is the wrapped state's own dimension, not the cached width and height.
			return wrappedState.getDimension();
		}

		public int getWidth() {
			return wrappedState.getWidth();
		}

		public int getHeight() {
			return wrappedState.getHeight();
		}

		public void setWidth(int w) {
			// This resizes the wrapped State itself, and the change is shared with every other
			// view of that state.
			wrappedState.setWidth(w);
		}

		public void setHeight(int h) {
			wrappedState.setHeight(h);
		}

		public boolean hasXY(int x, int y) {
			return x >= myX && x <= myX + getWidth() && y >= myY
					&& y <= myY + getHeight();
		}

		/**
		 * This method returns the intersection point between the edge of the
		 * State and line made between the points (xvec, yvec) and (x2, y2). The
		 * point (xvec, yvec) describes the center point of the State.
		 * 
		 * @param xvec
		 *            - the x coordinate for the center point of the circle
		 *            (state)
		 * @param yvec
		 *            - the y coordinate for the center point of the circle
		 *            (state)
		 * @param x2
		 *            - the x coordinate for the end point of the line segment
		 *            (start point has coordinates xvec, yvec)
		 * @param y2
		 *            - the y coordinate for the end point of the line segment
		 *            (start point has coordinates xvec, yvec)
		 * @return the intersection point as int[] {x, y}, or null if none was
		 *         found.
		 */
		public int[] getIntersectionPoint(int xvec, int yvec, int x2, int y2) {
			// The edge is treated as a circle of radius width / 2 centred at (xvec, yvec). The
			// line is written as x = xvec + dx * (y - yvec) / dy and substituted into the circle
			// equation, which gives the quadratic in y below.
			double xhalo;

			/*
			 * If the line segment is vertical, eliminate division by zero by
			 * returning x = xvec; and y = yvec +/- centerToEdgeDistance
			 * (depending of certain y values).
			 */
			if (xvec == x2) {
				// Vertical and horizontal lines are handled directly, because the general formula
				// divides by dy and, in the sense of slope, by dx.
				if (yvec > y2) {
					return new int[] { xvec, yvec - (height / 2) };
				} else {
					return new int[] { xvec, yvec + (height / 2) };
				}
			}// end of IF structure that makes sure zero division does not occur.
			/*
			 * If the line segment is horizontal, eliminate division by zero by
			 * returning x = xvec +/- centerToEdgeDistance, and y = yvec
			 * (depending of certain x values).
			 */
			else if (yvec == y2) {
				if (xvec > x2) {
					return new int[] { xvec - (width / 2), yvec };
				} else {
					return new int[] { xvec + (width / 2), yvec };
				}
			}
			/*
			 * Calculate the coefficients a, b and c of the quadratic equation
			 * whose roots are the y values where the line crosses the edge of
			 * the State.
			 */
			double dx = x2 - xvec, dy = y2 - yvec;
			// Here a = 1 + k, b = -2 * yvec * (1 + k) and c = (1 + k) * yvec^2 - r^2, with k =
			// dx^2 / dy^2. The product width * width is done in integer arithmetic before the
			// division by 4.
			double a = 1 + dx * dx / (dy * dy);
			double b = -2 * (yvec * dx * dx / (dy * dy) + yvec);
			double c = dx * dx * yvec * yvec / (dy * dy)
					+ (double) yvec * yvec - (((width) * (width)) / 4);
			// solve the quadratic equation of form ax^2 + bx + c = 0
			double[] y = wrappedState.getQE().solve(a, b, c);
			// if equation cannot be solved for y value, then no intersection
			// point exits (i.e. point is located within the state circle).
			if (y.length != 2)
				return null;
			/*
			 * Choose the intersection point whose y value is closest to the y
			 * value of the point (x2, y2).
			 */
			if (Math.abs(y2 - y[0]) < Math.abs(y2 - y[1])) {
				// x is recovered from the same line equation. Both coordinates are truncated
				// toward zero.
				xhalo = dx * (y[0] - yvec) / dy + xvec;
				return new int[] { (int) xhalo, (int) y[0] };
			}
			xhalo = dx * (y[1] - yvec) / dy + xvec;
			return new int[] { (int) xhalo, (int) y[1] };
		}// getIntersectionPoint
	}

	/**
	 * The class <code>ClusterTransition</code> stores a specific <code>RGTransition</code> object.
	 * It is used for visualizing a <code>RGTransition</code> in a graph. 
	 * This class makes it possible to draw the arc type transition 
	 * simply with drawLine and stores its end points in an easy way.
	 */
	class ClusterTransition implements Drawable {

		/**
		 * The margin determining how wide highlight line is drawn around the arc.
		 */
		private static final int LINE_MARGIN = 4;
		
		/** The wrapped transition that the ClusterTransition is presenting. */
		private RGTransition wrappedTransition;
		/** the end points of the transition **/
		private Point[] points = new Point[2];
		/** the x,y coordinates and the size of the ClusterTransition **/
		private int myX, myY, width, height;
		/** the state the transition starts from **/
		private ClusterState from;
		/** the state the transition leads to **/
		private ClusterState to;
		/** the label of the NCES transition set **/
		private String transitionsLabel;

		/**
		 * Constructs a new <code>ClusterTransition</code> with no wrapped transition.
		 */
		public ClusterTransition() {
		}
		
		/**
		 * Constructs a new <code>ClusterTransition</code>.
		 * 
		 * @param transition
		 *            the wrapped transition that the ClusterTransition is presenting.
		 */
		public ClusterTransition(RGTransition transition) {
			setWrappedTransition(transition);
		}
		
		/**
		 * Sets the wrapped transition that the ClusterTransition is presenting.
		 * 
		 * @param transition
		 *            the wrapped transition that the ClusterTransition is presenting.
		 */
		public void setWrappedTransition(RGTransition transition) {
			// The label is taken from the transition once, so later changes to the transition's
			// label are not reflected.
			transition.getRGTransitionsSet();
			// create the label for the NCES transition set.
			transitionsLabel = transition.getTransitionLabel();
			this.wrappedTransition = transition;
			width = transition.getWidth();
			height = transition.getHeight();
		}
		
		/**
		 * Returns the wrapped (<code>RGTransition</code>) of this <code>ClusterTransition</code>.
		 * 
		 * @return the wrapped transition, or null if no wrapped transition has been set.
		 */
		public RGTransition getTransition() {
			return wrappedTransition;
		}

		/**
		 * Draws this transition to the given graphics context. 
		 * 
		 * @param g
		 *            The graphics context to use for drawing.
		 */
		public void draw(Graphics g) {
			int from_x, from_y, to_x, to_y, deltaX, deltaY;
			// The points array is never null after construction. Its elements are null until
			// setEndPoints() runs.
			if (points == null) {
				System.out.println("Error: no points to draw the arc.");
				return;
			}
			// check if this ClusterTransition should be drawn at all.
			if ((this.isOutgoingArc() && drawMode == DrawMode.SHOW_INCOMING_ARCS)
					|| (this.isIncomingArc() && drawMode == DrawMode.SHOW_OUTGOING_ARCS))
				return;
			// do the drawing
			from_x = (int) points[0].getX();
			from_y = (int) points[0].getY();
			to_x = (int) points[1].getX();
			to_y = (int) points[1].getY();

			deltaX = to_x - from_x;
			deltaY = to_y - from_y;

			// draw line
			g.drawLine(from_x, from_y, to_x, to_y);
			// draw NCES of RGTransitions
			drawNCESTransitions(g);
			// draw arrow head
			drawArrowHead(g);
		}

		public void draw(Graphics g, int x, int y) {
			g.translate(x - myX, y - myY);
			draw(g);
		}

		public void moveXY(int x, int y) {
			myX = x;
			myY = y;
		}

		public Dimension getDimension() {
			return wrappedTransition.getDimension();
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
			// get 4 points around the from and to points
			// (+-LINE_MARGIN).
			int[] xpoints = new int[4], ypoints = new int[4];
			// The clickable area is the quadrilateral made by shifting both end points LINE_MARGIN
			// pixels up and down. It is 8 pixels tall measured vertically, whatever the angle of
			// the arc.
			xpoints[0] = (int) points[0].getX();
			ypoints[0] = (int) points[0].getY() - LINE_MARGIN;
			xpoints[1] = xpoints[0];
			ypoints[1] = (int) points[0].getY() + LINE_MARGIN;
			xpoints[2] = (int) points[1].getX();
			ypoints[2] = (int) points[1].getY() + LINE_MARGIN;
			xpoints[3] = xpoints[2];
			ypoints[3] = (int) points[1].getY() - LINE_MARGIN;
			// A vertical arc is also widened LINE_MARGIN pixels to each side, so that its
			// clickable area does not collapse to a line.
			if (xpoints[0] == xpoints[2]) {
				xpoints[0] -= LINE_MARGIN;
				xpoints[1] += LINE_MARGIN;
				xpoints[2] += LINE_MARGIN;
				xpoints[3] -= LINE_MARGIN;
			}
			Polygon p = new Polygon(xpoints, ypoints, 4);
			return p.contains(x, y);
		}

		public int getX() {
			return myX;
		}

		public int getY() {
			return myY;
		}

		/**
		 * Draws the arrow head of the transition.
		 * 
		 * @param g
		 *            graphics context to be used for drawing.
		 */
		private void drawArrowHead(Graphics g) {
			Point[] wedgePoints = { new Point(0, 0), new Point(0, 0),
					new Point(0, 0) };
			// Example: the head is 7 pixels long and 6 pixels wide at its base. Its corners lie
			// sqrt(49 + 9), about 7.6 pixels, from the tip, at atan(3 / 7), about 23 degrees, off
			// the arc.
			double Lo = 7d, Lv = 3d; // Lo is the height of the triangle, Lv half
			// the length of the base of the triangle
			double headerDistanceFromEdgePoint = Math.sqrt(Math.pow(Lo, 2)
					+ Math.pow(Lv, 2));
			int pointsLenght = points.length;
			// Only the last two points are used, so the head points along the final segment toward
			// points[1].
			double x_u = points[pointsLenght - 1].getX(), y_u = points[pointsLenght - 1]
					.getY();
			double x_uk = points[pointsLenght - 2].getX(), y_uk = points[pointsLenght - 2]
					.getY();
			// first do the triangle manually if the line is vertical
			if (x_u == x_uk)
			// vertical case
			{
				// The tip is the arc end point itself, so the head ends exactly on the target
				// state's edge.
				wedgePoints[0] = points[pointsLenght - 1];
				if (y_u > y_uk) {
					wedgePoints[1] = new Point(
							(int) (points[pointsLenght - 1].getX() - Lv),
							(int) (points[pointsLenght - 1].getY() - Lo));
					wedgePoints[2] = new Point(
							(int) (points[pointsLenght - 1].getX() + Lv),
							(int) (points[pointsLenght - 1].getY() - Lo));
				} else {
					wedgePoints[1] = new Point(
							(int) (points[pointsLenght - 1].getX() - Lv),
							(int) (points[pointsLenght - 1].getY() + Lo));
					wedgePoints[2] = new Point(
							(int) (points[pointsLenght - 1].getX() + Lv),
							(int) (points[pointsLenght - 1].getY() + Lo));
				}
			} else { // general case
				wedgePoints[0] = points[pointsLenght - 1];
				// get first the gradient and calculate x1 and y1, with rotation
				// of -angle, calculate x2 and y2
				double gradient = Math.atan((y_u - y_uk) / (x_u - x_uk));
				double gradiant2 = Math.atan(Lv / Lo);
				// get and draw the wedge with swing rotation (change
				// according to case)
				double Lv2 = Lv * 2;
				double angle = 0;
				// SOUTH-WEST
				if (gradient < 0 && x_u < x_uk) {
					angle = -1 * gradient;
					if (gradiant2 < angle) {// corresponds to angle alfa
						double angelFromY = angle - gradiant2;
						double x1 = headerDistanceFromEdgePoint
								* Math.cos(angelFromY), y1 = headerDistanceFromEdgePoint
								* Math.sin(angelFromY);
						double x2 = Lv2 * Math.cos(angle), y2 = Lv2
								* Math.sin(angle);
						wedgePoints[1].x = (int) (points[pointsLenght - 1]
								.getX() + x1);
						wedgePoints[1].y = (int) (points[pointsLenght - 1]
								.getY() - y1);
						wedgePoints[2].x = (int) (wedgePoints[1].getX() - y2);
						wedgePoints[2].y = (int) (wedgePoints[1].getY() - x2);
					} else {
						double angelFromY = gradiant2 - angle;
						double x1 = headerDistanceFromEdgePoint
								* Math.cos(angelFromY), y1 = headerDistanceFromEdgePoint
								* Math.sin(angelFromY);
						double x2 = Lv2 * Math.cos(angle), y2 = Lv2
								* Math.sin(angle);
						wedgePoints[1].x = (int) (points[pointsLenght - 1]
								.getX() + x1);
						wedgePoints[1].y = (int) (points[pointsLenght - 1]
								.getY() + y1);
						wedgePoints[2].x = (int) (wedgePoints[1].getX() - y2);
						wedgePoints[2].y = (int) (wedgePoints[1].getY() - x2);
					}
				} else if (gradient >= 0 && x_u < x_uk) {
					angle = Math.PI / 2 - gradient;
					if (gradiant2 < angle) {// EAST from point
						double angelFromY = angle - gradiant2;
						double x1 = headerDistanceFromEdgePoint
								* Math.cos(angelFromY), y1 = headerDistanceFromEdgePoint
								* Math.sin(angelFromY);
						double x2 = Lv2 * Math.cos(gradiant2 + angelFromY), y2 = Lv2
								* Math.sin(gradiant2 + angelFromY);
						wedgePoints[1].x = (int) (points[pointsLenght - 1]
								.getX() + y1);
						wedgePoints[1].y = (int) (points[pointsLenght - 1]
								.getY() + x1);
						wedgePoints[2].x = (int) (wedgePoints[1].getX() + x2);
						wedgePoints[2].y = (int) (wedgePoints[1].getY() - y2);
					} else {// WEST from point
						double angelFromY = gradiant2 - angle;
						double x1 = headerDistanceFromEdgePoint
								* Math.cos(angelFromY), y1 = headerDistanceFromEdgePoint
								* Math.sin(angelFromY);
						double x2 = Lv2 * Math.cos(angle), y2 = Lv2
								* Math.sin(angle);
						wedgePoints[1].x = (int) (points[pointsLenght - 1]
								.getX() - y1);
						wedgePoints[1].y = (int) (points[pointsLenght - 1]
								.getY() + x1);
						wedgePoints[2].x = (int) (wedgePoints[1].getX() + x2);
						wedgePoints[2].y = (int) (wedgePoints[1].getY() - y2);
					}
				}
				// SOUTH-EAST
				else if (gradient < 0 && x_u > x_uk) {
					angle = -1 * gradient;
					if (gradiant2 < angle) {// alpha
						double angelFromY = angle - gradiant2;
						double x1 = headerDistanceFromEdgePoint
								* Math.cos(angelFromY), y1 = headerDistanceFromEdgePoint
								* Math.sin(angelFromY);
						double x2 = Lv2 * Math.cos(angle), y2 = Lv2
								* Math.sin(angle);
						wedgePoints[1].x = (int) Math
								.round(points[pointsLenght - 1].getX() - x1);
						wedgePoints[1].y = (int) Math
								.round(points[pointsLenght - 1].getY() + y1);
						wedgePoints[2].x = (int) Math
								.round(wedgePoints[1].getX() + y2);
						wedgePoints[2].y = (int) Math
								.round(wedgePoints[1].getY() + x2);
					} else {
						double angelFromY = gradiant2 - angle;
						double x1 = headerDistanceFromEdgePoint
								* Math.cos(angelFromY), y1 = headerDistanceFromEdgePoint
								* Math.sin(angelFromY);
						double x2 = Lv2 * Math.cos(angle), y2 = Lv2
								* Math.sin(angle);
						wedgePoints[1].x = (int) Math
								.round(points[pointsLenght - 1].getX() - x1);
						wedgePoints[1].y = (int) Math
								.round(points[pointsLenght - 1].getY() - y1);
						wedgePoints[2].x = (int) Math
								.round(wedgePoints[1].getX() + y2);
						wedgePoints[2].y = (int) Math
								.round(wedgePoints[1].getY() + x2);
					}
				}// south-east
				else if (gradient >= 0 && x_u > x_uk) {
					if (gradiant2 < gradient) {// alpha + -
						double angelFromY = gradient - gradiant2;
						double x1 = headerDistanceFromEdgePoint
								* Math.cos(angelFromY), y1 = headerDistanceFromEdgePoint
								* Math.sin(angelFromY);
						double x2 = Lv2 * Math.cos(gradient), y2 = Lv2
								* Math.sin(gradient);
						wedgePoints[1].x = (int) Math
								.round(points[pointsLenght - 1].getX() - x1);
						wedgePoints[1].y = (int) Math
								.round(points[pointsLenght - 1].getY() - y1);
						wedgePoints[2].x = (int) Math
								.round(wedgePoints[1].getX() + y2);
						wedgePoints[2].y = (int) Math
								.round(wedgePoints[1].getY() - x2);
					} else {
						double angelFromY = gradiant2 - gradient;
						double x1 = headerDistanceFromEdgePoint
								* Math.cos(angelFromY), y1 = headerDistanceFromEdgePoint
								* Math.sin(angelFromY);
						double x2 = Lv2 * Math.cos(gradient), y2 = Lv2
								* Math.sin(gradient);
						wedgePoints[1].x = (int) Math
								.round(points[pointsLenght - 1].getX() - x1);
						wedgePoints[1].y = (int) Math
								.round(points[pointsLenght - 1].getY() + y1);
						wedgePoints[2].x = (int) Math
								.round(wedgePoints[1].getX() + y2);
						wedgePoints[2].y = (int) Math
								.round(wedgePoints[1].getY() - x2);
					}
				}// else
			}
			// do the triangle
			Polygon pol = new Polygon();
			pol.addPoint(wedgePoints[0].x, wedgePoints[0].y);
			pol.addPoint(wedgePoints[1].x, wedgePoints[1].y);
			pol.addPoint(wedgePoints[2].x, wedgePoints[2].y);
			g.fillPolygon(pol);
		} // end of drawArrowHead

		/**
		 * Draws the NCES number for the given transition. The NCES transition can
		 * be taken from the transition object.
		 */
		private void drawNCESTransitions(Graphics g) {
			// With two points, averagePoint is points[0] and nextHalf is points[1]. The label is
			// placed near the midpoint of the single segment.
			int numberOfPoints = 2;
			int labelLength = transitionsLabel.length();
			Point averagePoint = points[numberOfPoints / 2 - 1], nextHalf = points[numberOfPoints / 2];
			double averagePointX = averagePoint.getX(), averagePointY = averagePoint
					.getY(), nextHalfX = nextHalf.getX(), nextHalfY = nextHalf
					.getY();
			// Lines within 45 degrees of vertical count as steep. Their label is pushed sideways,
			// while flatter lines get it pushed vertically.
			double angle = Math.PI / 4;
			// next point down and right
			if (averagePointX < nextHalfX && averagePointY < nextHalfY) {
				if (Math.atan((nextHalfX - averagePointX)
						/ (nextHalfY - averagePointY)) <= angle) {// steep line
					double new_x = averagePointX
							+ (nextHalfX - averagePointX) / 2.0, new_y = averagePointY
							+ (nextHalfY - averagePointY) / 2.0;
					// The character count of the label is used as a pixel offset here, not its
					// rendered width.
					new_x = new_x - (labelLength / 2);
					g.drawString(transitionsLabel, (int) Math.round(new_x
							+ labelLength + 1), (int) Math.round(new_y));
				}
				else {// flat line
					double new_x = averagePointX
							+ (nextHalfX - averagePointX) / 2.0, new_y = averagePointY
							+ (nextHalfY - averagePointY) / 2.0;
					new_y = new_y + (labelLength / 2);
					g.drawString(transitionsLabel, (int) Math.round(new_x),
							(int) Math.round(new_y - (labelLength - 1)));
				}
			}
			// next point down and left
			else if (averagePointX > nextHalfX && averagePointY < nextHalfY) {
				if (Math.atan((averagePointX - nextHalfX)
						/ (nextHalfY - averagePointY)) <= angle) {// steep line
					double new_x = nextHalfX
							+ (averagePointX - nextHalfX) / 2.0, new_y = averagePointY
							+ (nextHalfY - averagePointY) / 2.0;
					new_x = new_x - (labelLength / 2);
					g.drawString(transitionsLabel, (int) Math.round(new_x
							+ labelLength + 1), (int) Math.round(new_y));
				}
				else {// flat line
					double new_x = averagePointX
							+ (nextHalfX - averagePointX) / 2.0, new_y = averagePointY
							+ (nextHalfY - averagePointY) / 2.0;
					new_y = new_y + (labelLength / 2);
					g.drawString(transitionsLabel, (int) Math.round(new_x),
							(int) Math.round(new_y
									+ g.getFontMetrics().getHeight()));
				}
			} else if (averagePointX < nextHalfX && averagePointY > nextHalfY) {
				// next point up and right
				if (Math.atan((nextHalfX - averagePointX)
						/ (averagePointY - nextHalfY)) <= angle) // steep line
				{
					double new_x = nextHalfX
							+ (averagePointX - nextHalfX) / 2.0, new_y = averagePointY
							+ (nextHalfY - averagePointY) / 2.0;
					new_x = new_x - (labelLength / 2);
					g.drawString(transitionsLabel, (int) Math.round(new_x
							+ labelLength + 1), (int) Math.round(new_y));
				}
				else {// flat line
					double new_x = averagePointX
							+ (nextHalfX - averagePointX) / 2.0, new_y = averagePointY
							+ (nextHalfY - averagePointY) / 2.0;
					new_y = new_y + (labelLength / 2);
					g.drawString(transitionsLabel, (int) Math.round(new_x),
							(int) Math.round(new_y
									+ g.getFontMetrics().getHeight()));
				}// else
			}
			else if (averagePointX > nextHalfX && averagePointY > nextHalfY) {
				// next point up and left
				if (Math.atan((averagePointX - nextHalfX)
						/ (averagePointY - nextHalfY)) <= angle) // steep line
				{
					double new_x = nextHalfX
							+ (averagePointX - nextHalfX) / 2.0, new_y = nextHalfY
							+ (averagePointY - nextHalfY) / 2.0;
					new_x = new_x - (labelLength / 2);
					g.drawString(transitionsLabel, (int) Math.round(new_x
							+ labelLength + 1), (int) Math.round(new_y));
				}
				else {// flat line
					double new_x = averagePointX
							+ (nextHalfX - averagePointX) / 2.0, new_y = averagePointY
							+ (nextHalfY - averagePointY) / 2.0;
					new_y = new_y + (labelLength / 2);
					g.drawString(transitionsLabel, (int) Math.round(new_x),
							(int) Math.round(new_y - (labelLength - 1)));
				}// else
			} else if (averagePointX == nextHalfX) {// vertical line
				// When both end points coincide, no label is drawn.
				if (averagePointY == nextHalfY)
					return;
				double new_x = 0, new_y = 0;
				if (averagePointY < nextHalfY)
					new_y = averagePointY + (nextHalfY - averagePointY) / 2.0;
				else
					new_y = nextHalfY + (averagePointY - nextHalfY) / 2.0;
				g.drawString(transitionsLabel, (int) Math.round(averagePointX
						+ labelLength / 2 + 1), (int) Math.round(new_y));

			} else if (averagePointY == nextHalfY) {// horizontal line
				double new_x = 0, new_y = 0;
				if (averagePointX < nextHalfX)
					new_x = averagePointX + (nextHalfX - averagePointX) / 2.0;
				else
					new_x = nextHalfX + (averagePointX - nextHalfX) / 2.0;
				g.drawString(transitionsLabel, (int) Math.round(new_x),
						(int) Math.round(averagePointY
								+ g.getFontMetrics().getHeight() + labelLength
								/ 2));
			}
		} // drawNCESTransitions

		public boolean isIncomingArc() {
			// Incoming means the arc ends at the centre state, so self-loops on the centre count
			// as incoming.
			return getToState().getState() == centerState;
		}

		public boolean isOutgoingArc() {
			return !isIncomingArc();
		}

		private void setToState(ClusterState to) {
			this.to = to;
		}

		private void setFromState(ClusterState from) {
			this.from = from;
		}
		
		/**
		 * Sets the arc's end points (from and to positions)
		 * according to the end point's coordinates.
		 */
		public void setEndPoints() {
			// coordinates of end points
			int fromX = getFromState().getX() + from.getWidth() / 2, 
				fromY = getFromState().getY() + from.getHeight() / 2,
				toX = getToState().getX() + to.getWidth() / 2,
				toY = getToState().getY() + to.getHeight() / 2;
			// Both end states must already be set and positioned, and the arc's two states must be
			// far enough apart for the intersection to exist.
			int[] fromPoint = from.getIntersectionPoint(fromX, fromY, toX, toY), 
				  toPoint = to.getIntersectionPoint(toX, toY, fromX, fromY);
			points[0] = new Point(fromPoint[0], fromPoint[1]);
			points[1] = new Point(toPoint[0], toPoint[1]);
		}

		public ClusterState getToState() {
			return to;
		}

		public ClusterState getFromState() {
			return from;
		}
	}

	/**
	 * The enumerated type concerning the possible draw modes of a StateCluster.
	 * These modes are showing only incoming arcs, outgoing arcs, or all arcs.
	 */
	public enum DrawMode {
		SHOW_INCOMING_ARCS, SHOW_OUTGOING_ARCS, SHOW_ALL_ARCS
	}
}
