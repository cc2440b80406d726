package fi.dalviria.pe.movida.analysis.hybrid;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.analysis.Clocks;
import fi.dalviria.pe.movida.analysis.Marking;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class represents a state in the IB evolution.
 * A state has a marking value, firing speed vector value,
 * state start time value, and the state duration value.
 * A state is drawn as a circle with the state identification
 * number in it.
 */
public class IBState implements Comparable<IBState>, GraphElement
{
// ===========================================================================
//                                 Variables
// ===========================================================================

	/** The initial marking of this state. */
	private Marking initialMarking;

	/** The clocks of this state. */
	private Clocks clocks;

	/** The firing speeds of this state. */
	private float[] firingSpeeds;

	/** State number. */
	private int stateNumber;

	/** Marking number. */
	private int markingNumber;

	/** Clocks number. */
	private int clocksNumber;

	/** List of predecessors. */
	private Set<IBState> predecessors = new TreeSet<IBState>();

	/** List of successors. */
	private Set<IBState> successors = new TreeSet<IBState>();

	/** List of incoming state transitions. */
	private List<StateTransition> incomingTransitions =
		new Vector<StateTransition>();

	/** List of outgoing state transitions. */
	private List<StateTransition> outgoingTransitions =
		new Vector<StateTransition>();

	/** The shape of the state. */
	private RectangularShape shape =
		new Ellipse2D.Double (0,0, 20, 20);

	/** The selected shape of the state. */
	private RectangularShape selectedShape =
		new Ellipse2D.Double (-1, -1, 22, 22);

	/** Is this state selected? */
	private boolean selected = false;

   	/** State duration. */
	private float duration = -2;

	/** State start time. */
	private float startTime;

// ===========================================================================
//                               Constructors
// ===========================================================================

	/* no constructor */

// ===========================================================================
//                               Interface
// ===========================================================================

	/** Sets the number of this state in the state graph. */
	public void setStateNumber (int num)
	{
		// The state number is the ordering key used by compareTo, so it must not change while this
		// state is in a TreeSet.
		stateNumber = num;
	}

	/** Sets the number of this marking of this state in the state graph. */
	public void setMarkingNumber (int num)
	{
		markingNumber = num;
	}

	/** Gets the number of this marking of this state from the state graph. */
	public int getMarkingNumber()
	{
		return markingNumber;
	}

	/** Gets the number of the clocks of this state from the state graph. */
	public int getClocksNumber()
	{
		return clocksNumber;
	}

	/** Sets the number of the clocks of this state in the state graph. */
	public void setClocksNumber (int num)
	{
		clocksNumber = num;
	}

	/** Gets the number of this state in the state graph. */
	public int getStateNumber()
	{
		return stateNumber;
	}

	/** Marks this state to be selected/deselected. */
	public void setSelected (boolean select)
	{
		selected = select;
	}

	/** Is this state currently selected? */
	public boolean isSelected()
	{
		return selected;
	}

	/** Sets the marking of this state. */
	public void setInitialMarking (Marking m)
	{
		initialMarking = m;
	}

	/** Sets the firing speeds of this state. */
	public void setFiringSpeeds (float[] s)
	{
		firingSpeeds = s;
	}

	/** Sets the start time of this state. */
	public void setStartTime (float t)
	{
		startTime = t;
	}

	/** Gets the marking of this state. */
	public Marking getInitialMarking()
	{
		return initialMarking;
	}

	/** Sets the clocks of this state. */
	public void setClocks (Clocks c)
	{
		clocks = c;
	}

	/** Gets the clocks of this state. */
	public Clocks getClocks()
	{
		return clocks;
	}

	/** Gets the firing speeds of this state. */
	public float[] getFiringSpeeds()
	{
		return firingSpeeds;
	}

	/** Gets the start time of this state. */
	public float getStartTime()
	{
		return startTime;
	}

	/** Gets the duration of this state. */
	public float getDuration()
	{
		return duration;
	}

	/** Sets the duration of this state. */
	public void setDuration (float d)
	{
		duration = d;
	}

	/** Adds a predecessor state. */
	public void addPredecessor (IBState predecessor)
	{
		// The set is a TreeSet ordered by state number, so two states with the same number count
		// as one and only the first is kept.
		predecessors.add (predecessor);
	}

	/** Adds a successor state. */
	public void addSuccessor (IBState sucessor)
	{
		successors.add (sucessor);
	}

	/** Adds an incoming transition. */
	public void addIncomingTransition (StateTransition trans)
	{
		incomingTransitions.add (trans);
	}

	/** Adds an outgoing transition. */
	public void addOutgoingTransition (StateTransition trans)
	{
		outgoingTransitions.add (trans);
	}

	/** Get all the outgoing transitions. */
	public List<StateTransition> getOutgoingTransitions()
	{
		return outgoingTransitions;
	}

	/** Get all the incoming transitions. */
	public List<StateTransition> getIncomingTransitions()
	{
		return incomingTransitions;
	}

	/**
	 * Return the set of predecessors of this state.
	 */
	public Set<IBState> getPredecessors()
	{
      return predecessors;
   }

	/**
	 * Return the set of successors of this state.
	 */
	public Set<IBState> getSuccessors()
	{
      return successors;
   }

	/** Compares by state numbers. */
	@Override
	public int compareTo (IBState otherState)
	{
		// This orders states by number only. States that share a number compare as equal and
		// collapse into one in the predecessor, successor and layout sets.
		return Integer.valueOf (stateNumber).compareTo
			(Integer.valueOf (otherState.stateNumber));
	}

// ===========================================================================
//                             Interface methods - Drawable
// ===========================================================================

	/** Draws the IBState to given graphics model. */
	public void draw (Graphics graphics)
	{
		// Get the metrics of the font
		FontMetrics metrics = graphics.getFontMetrics();

		// Draw the state number to the middle of this shape
		String price = Integer.toString (stateNumber);
		// This gives the text height from the maximum ascent minus the maximum descent; adding
		// half of it to the centre puts the baseline so the number looks vertically centred.
		int pHeight = metrics.getMaxAscent() - metrics.getMaxDescent();
		int xPos = getX() + getWidth() / 2 - metrics.stringWidth (price) / 2;
		int yPos = getY() + getHeight() / 2 + pHeight / 2;

		// Use Graphics2D to draw the shape
		Graphics2D g2 = (Graphics2D) graphics;

		// The selection outline is drawn in green. The colour is then set back to black, not to
		// the colour the Graphics had before.
		g2.draw (shape);

		if (isSelected())
		{
			g2.setColor (Color.GREEN);
			g2.draw (selectedShape);
			g2.setColor (Color.black);
		}

		graphics.drawString (price, xPos, yPos);

	}

	/** Draws the state to given coordinates. */
	public void draw (Graphics graphics, int xPos, int yPos)
	{
		graphics.translate (xPos, yPos);
		draw (graphics);
		graphics.translate (-xPos, -yPos);
	}

	/** Moves the state to given coordinates. */
	public void moveXY (int newX, int newY)
	{
		// The selection ellipse stays one pixel larger on every side than the state's shape.
		shape.setFrame (newX, newY, getWidth(), getHeight());
		selectedShape.setFrame (newX - 1, newY - 1,
				getWidth() + 2, getHeight() + 2);
	}

	/** Returns the dimension of the item. */
	public Dimension getDimension()
	{
		return new Dimension (getWidth(), getHeight());
	}

	/** Returns the width of the item. */
	public int getWidth()
	{
		// The size is read from the integer bounds of the shape, so fractional sizes are rounded
		// outward.
		return shape.getBounds().width;
	}

	/** Returns the height of the item. */
	public int getHeight()
	{
		return shape.getBounds().height;
	}

	/** Sets the width of the item. */
	public void setWidth (int width)
	{
		shape.setFrame (shape.getBounds().x, shape.getBounds().y,
			width, shape.getBounds().height);
		selectedShape.setFrame (selectedShape.getX(), selectedShape.getY(),
			width + 2, selectedShape.getHeight());
	}

	/** Sets the height of the item. */
	public void setHeight (int height)
	{
		shape.setFrame (shape.getBounds().x, shape.getBounds().y,
			shape.getBounds().width, height);
		selectedShape.setFrame (selectedShape.getX(), selectedShape.getY(),
			selectedShape.getWidth(), height + 2);
	}

	/** Checks if the given xy-coordinates are inside the item's area. */
	public boolean hasXY (int xPos, int yPos)
	{
		return shape.contains (xPos, yPos);
	}

	/** Gets the x-coordinate of this state. */
	public int getX()
	{
		return shape.getBounds().x;
	}

	/** Gets the y-coordinate of this state. */
	public int getY()
	{
		return shape.getBounds().y;
	}

	/** Returns the point where an arc should end at this state. */
	public Point getIntersectionPoint (int xPos, int yPos)
	{
		// The intersection point
		double x = 0;
		double y = 0;
		// The state's center point
		double centerX = getX() + getWidth() / 2;
		double centerY = getY() + getHeight() / 2;
		// The angle between the x-axis and the arc between the center
		// of this state and given point
		double tanA = Math.abs (Math.atan ((yPos - centerY) / (xPos - centerX)));

		// When the point is directly above or below the centre, the arc ends at the top or bottom
		// edge of the state.
		if (centerX == xPos)
		{
			x = centerX;

			if (centerY < yPos)
				y = centerY + getHeight() / 2;
			else
				y = centerY - getHeight() / 2;
		}
		else
		{
			if (centerX > xPos)
				x = centerX - Math.cos (tanA) * getWidth() / 2;
			else if (centerX < xPos)
				x = centerX + Math.cos (tanA) * getWidth() / 2;

			if (centerY < yPos)
				y = centerY + Math.sin (tanA) * getHeight() / 2;
			else
				y = centerY - Math.sin (tanA) * getHeight() / 2;
		}

		// Fractions are cut off toward zero, so the point can lie up to one pixel inside the
		// ellipse.
		return new Point ((int) x, (int) y);
	}

  	/** Test intersection with the bounds of this shape. */
	public boolean intersects (Rectangle r)
	{
		return shape.intersects (r);
	}

	/** Recomputes the connection points of the state. */
	public void recalculateConnections()
	{
		// Connections are recomputed on both sides, so after moving a state every arc that touches
		// it follows.
		for (StateTransition trans: incomingTransitions)
			trans.recalculateConnections();

		for (StateTransition trans: outgoingTransitions)
			trans.recalculateConnections();
	}

   	/**
	 * Returns text representation of the IB state.
	 */
	@Override
	public String toString()
	{
		return "IB-state " + stateNumber;
	}

}
