package fi.dalviria.pe.movida.analysis.hybrid;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.analysis.Clocks;
import fi.dalviria.pe.movida.analysis.Marking;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides information about hybrid model state evolution.
 * It also provides Drawable functionality.
 */
public class HybridEvolution implements Drawable
{
// ===========================================================================
//                               Constants
// ===========================================================================

	/** A logger to use when debugging the program. */
	private static final Logger logger =
    	Logger.getLogger ("HybridEvolution");

// ===========================================================================
//                            Static Constructor
// ===========================================================================

	static
	{
		logger.setLevel (Level.OFF);
	}

// ===========================================================================
//                                 Variables
// ===========================================================================

	/** List of IB states. */
	private List<IBState> states = new Vector<IBState>();
	/** List of state transitions. */
	private List<StateTransition> transitions = new Vector<StateTransition>();
	/** Coordinate X for drawing. */
	private int x = 0;
	/** Coordinate Y for drawing. */
	private int y = 0;
	/** Width for drawing. */
	private int width = 0;
	/** Height for drawing. */
	private int height = 0;
	/** Area on screen that is visible. */
	private Rectangle visibleArea = new Rectangle (x, y, width, height);

	/**
	 * Vector where all different Marking objects for the state evolution
	 * are stored.
	 */
	private Vector<Marking> foundMarkings = new Vector<Marking>();

	/**
	 * Vector where all different Clocks objects for the state evolution
	 * are stored.
	 */
	private Vector<Clocks> foundClocks = new Vector<Clocks>();

// ===========================================================================
//                             Interface methods
// ===========================================================================

	/**
	 * This method assigns a number to given marking vector.
	 * Does not add a new number if this marking exists.
	 */
	public int addMarking (Marking markingVector)
	{
		// Identification numbers are the 1-based position in foundMarkings, found through equals;
		// the first distinct marking gets 1, so 0 never names a marking.
		int markingValue = foundMarkings.indexOf (markingVector);

		if (markingValue == -1)
		{
			markingValue = foundMarkings.size();
			foundMarkings.add (markingVector);
		}

		// The stored index starts at 0, so one is added here and subtracted again in
		// getMarkingWithID.
		return markingValue + 1;
	}


	/** Gets the marking vector corresponding to given identification number. */
	public Marking getMarkingWithID (int id)
	{
		// Accepts only numbers handed out by addMarking (1 to size); anything else, including 0,
		// gives null rather than an exception.
		if (id < 1 || id > foundMarkings.size())
			return null;
		else
			return foundMarkings.get (id - 1);
	}

	/**
	 * This method assigns a number to given Clocks object.
	 * Does not add a new number if this object exists already.
	 */
	public int addClocks (Clocks clocks)
	{
		// Same numbering as for markings: equal Clocks objects share one 1-based number, for
		// example three distinct clocks get 1, 2 and 3.
		int index = foundClocks.indexOf (clocks);

		if (index == -1)
		{
			index = foundClocks.size();
			foundClocks.add (clocks);
		}

		return index + 1;
	}


	/** Gets the Clocks object corresponding to given identification number. */
	public Clocks getClocksWithID (int id)
	{
		// Numbers outside 1..size return null, matching the 1-based numbers from addClocks.
		if (id < 1 || id > foundClocks.size())
			return null;
		else
			return foundClocks.get (id - 1);
	}

	/** This method adds a state to the IB evolution. */
	public void addState (IBState state)
	{
		states.add (state);
	}

	/** This method returns all the states in the IB evolution. */
	public List<IBState> getStates()
	{
		return states;
	}

	/** This method adds a transition to the IB evolution. */
	public void addTransition (StateTransition trans)
	{
		transitions.add (trans);
	}

	/** This method gets all the transitions in the IB evolution. */
	public List<StateTransition> getTransitions()
	{
		return transitions;
	}

	/**
	 * Recomputes the graph drawing needed for the transitions and states
	 * and computes the size of the whole graph drawing area.
	 */
	public void arrangeGraph()
	{
		// With no states there is nothing to lay out, and the size becomes 0 by 0.
		if (states.isEmpty())
		{
			setWidth (0);
			setHeight (0);
			return;
		}

		int originalWidth, originalHeight;
		Vector<StateTransition> ongoingPaths =
			new Vector<StateTransition>();
		TreeSet<IBState> newStates = new TreeSet<IBState>();

		originalWidth = originalHeight = 0;

		// Look for the biggest shape from the elements and use that as the size
		for (IBState st : states)
		{
			// The layout uses one cell size for every element, twice the largest state, so a 20x20
			// state gives a 40x40 spacing unit.
			originalWidth = Math.max (originalWidth, 2 * st.getWidth());
			originalHeight = Math.max (originalHeight, 2 * st.getHeight());
		}

		int maxWidth = 0;
		int currentY = originalHeight;

		// Enter initialization paths into the ongoingPaths
		for (StateTransition st : transitions)
			if (st.getSource() == null)
				ongoingPaths.add (st);

		// Lays the graph out in rows, breadth first. It starts from the transitions with a null
		// source and each pass places the row of transitions reached so far. A state counts as
		// unplaced only while it is still at (0,0), so it is placed once and loops do not queue it
		// again.
		do
		{
			// Align paths
			int startX = -1 * (int)
				((ongoingPaths.size() / 2.0f - 0.5f) * originalWidth +
				(ongoingPaths.size() / 2.0f) *
				ongoingPaths.firstElement().getWidth());
			int nextY = currentY;
			maxWidth = Math.max (maxWidth, Math.abs (startX));

			// Draw paths one after each other
			// and add direct follower states to newStates
			// (not loops).
			newStates.clear();
			for (StateTransition st : ongoingPaths)
			{
				// Calling firstElement on an empty row would throw, so the initial row needs at
				// least one transition with a null source.
				st.moveXY (startX, currentY);

				IBState dtoS = st.getDestination();
				if (dtoS.getX() == 0 && dtoS.getY() == 0)
				{
					dtoS.moveXY (startX, currentY +
						st.getHeight() + originalHeight);
					newStates.add (dtoS);
				}
				startX += st.getWidth() + originalWidth;
			}

			// Collects the next row only from the transitions of states placed in this pass that
			// are still at (0,0).
			ongoingPaths.clear();

			// Add unarranged states to ongoingPaths
			for (IBState st : newStates)
			{
				for (StateTransition tr : st.getOutgoingTransitions())
					if (tr.getX() == 0 && tr.getY() == 0)
						ongoingPaths.add (tr);

				for (StateTransition tr : st.getIncomingTransitions())
					if (tr.getX() == 0 && tr.getY() == 0)
						ongoingPaths.add (tr);

				nextY = Math.max (nextY, st.getY() + st.getHeight());
			}
			currentY = nextY + originalHeight;
		} while (!ongoingPaths.isEmpty());

		// Bands of one spacing unit are kept above and below the graph.
		setHeight (currentY + 2 * originalHeight);
		setWidth (2 * maxWidth + 2 * originalWidth);

		// Add x-position so that it's big enough.
		for (IBState st : states)
			st.moveXY (st.getX() + maxWidth + originalWidth, st.getY());

		for (StateTransition tr : transitions)
		{
			tr.moveXY (tr.getX() + maxWidth +
				originalWidth, tr.getY());
			tr.recalculateConnections();
		}
	}

	/**
	 * Returns the graph element at given xy-coordinates.
	 * The order of checks is:
	 *   - state at the coordinates
	 *   - state transition at the coordinates
	 *   - null if none of the above
	 */
	public GraphElement getElementAt (int xPos, int yPos)
	{
		// States are checked before transitions, so a click on an overlapping area selects the
		// state.
		IBState st = getStateAt (xPos, yPos);
		if (st != null)
			return st;

		for (StateTransition trans : transitions)
			if (trans.hasXY (xPos, yPos))
				return trans;

		return null;
	}

	/** Returns the state at given xy-coordinates (null if none). */
	public IBState getStateAt (int xPos, int yPos)
	{
		for (IBState state : states)
		{
			if (state.hasXY (xPos, yPos))
				return state;
		}

		return null;
	}

// ===========================================================================
//                            Interface Drawable
// ===========================================================================

	/** Draws the whole IB evolution to given graphics object. */
	public void draw (Graphics graphics)
	{
		for (IBState state : states)

			if (state.intersects (visibleArea))
				state.draw (graphics);

		for (StateTransition t : transitions)

			if (t.intersects (visibleArea))
				t.draw (graphics);
	}

	/** Draws the whole IB evolution. */
	public void draw (Graphics graphics, int xPos, int yPos)
	{
		// The translation is undone afterwards, so the caller's Graphics keeps its original
		// origin.
		graphics.translate (xPos, yPos);
		draw (graphics);
		graphics.translate (-xPos, -yPos);
	}

	/** Moving the whole IB evolution is not supported; does nothing. */
	public void moveXY (int newX, int newY)
	{
	}

	/** Returns the dimension to draw in. */
	public Dimension getDimension()
	{
		return new Dimension (width, height);
	}

	/** Returns the width of the IB evolution. */
	public int getWidth()
	{
		return width;
	}

	/** Returns the height of the IB evolution. */
	public int getHeight()
	{
		return height;
	}

	/**
	 * Sets the width of the IB evolution.
	 * The width can be expanded when states or arcs are moved.
	 */
	public void setWidth (int newWidth)
	{
		width = newWidth;
	}

	/**
	 * Sets the height of the IB evolution, has to be
	 * enough for the <u>current<u> position of the elements.
	 */
	public void setHeight (int newHeight)
	{
		height = newHeight;
	}

	/**
	 * Checks if given coordinates
	 * are inside the IB evolution area.
	 */
	public boolean hasXY (int xPos, int yPos)
	{
		return (x <= xPos && x + width >= xPos
			&& y <= yPos && y + height >= yPos);
	}

	/** Gets the x-coordinate of the IB evolution. */
	public int getX()
	{
		return x;
	}

	/** Gets the y-coordinate of the IB evolution. */
	public int getY()
	{
		return y;
	}

	/** Sets area that is visible on screen. */
	public void setVisibleArea (Rectangle area)
	{
		// The bounds are copied into this object's own rectangle, so later changes to the area
		// passed in have no effect.
		visibleArea.setBounds (area);
	}

	/**
	 * Updates the size of the drawable element according to the
	 * current positions of its elements.
	 * Does nothing in this implementation.
	 */
	public void recomputeSize()
	{
	}

	/**
	 * Updates the size of the drawable element according to the
	 * current positions of its elements, and shrinks it if requested.
	 */
	public void recomputeSize (boolean shrink)
	{
		int newWidth = 0;
		int newHeight = 0;

		for (IBState st : states)
		{
			newWidth = Math.max (newWidth, st.getX() + 2 * st.getWidth());
			newHeight = Math.max (newHeight, st.getY() + 2 * st.getHeight());
		}

		for (StateTransition st : transitions)
		{
			newWidth = Math.max (newWidth, st.getX() + 2 * st.getWidth());
			newHeight = Math.max (newHeight, st.getY() + 2 * st.getHeight());
		}

		// Without shrink the size only grows. The doubled element size leaves a margin of one
		// element past the furthest item.
		if (shrink || getWidth() < newWidth)
			setWidth (newWidth);

		if (shrink || getHeight() < newHeight)
			setHeight (newHeight);
	}
}
