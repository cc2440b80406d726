package fi.dalviria.pe.movida.analysis.hybrid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * MultiVariableChart.java
 * </p>
 * <p>
 * Represents several EvolutionCharts in one single chart.
 * Enabled to set the drawing colors of all lines.
 * </p>
 */
public class MultiVariableChart extends Chart
{
// ===========================================================================
//                                 Variables
// ===========================================================================

	/** The values used to draw the charts. */
	private Vector<Vector<Point2D.Float>> values =
		new Vector<Vector<Point2D.Float>>();

	/** Vector with each used line visibility. */
	private Vector<Boolean> visible = new Vector<Boolean>();

	/** Vector of the variables used in this chart. */
	private Vector<Object> elements = new Vector<Object>();

	/** All the assigned points for each line. */
	private Vector<Vector<Point>> linePoints = new Vector<Vector<Point>>();

	/** The colors for each line. */
	private Vector<Color> lineColors = new Vector<Color>();

	/** The maximum X value. */
	private float maxXValue = 0;

// ===========================================================================
//                               Constructors
// ===========================================================================

	/**
	 * Creates a new empty chart.
	 */
	public MultiVariableChart()
	{
	}

	/**
	 * Creates a new multi-variable chart with given source charts and
	 * color information.
	 */
	public MultiVariableChart (List<EvolutionChart> evolutionCharts,
		List<Color> colors)
	{
		int index = 0;

		// The discrete setting comes from the first chart only, and an empty list throws here.
		setDiscrete (evolutionCharts.get (0).getDiscrete());

		for (EvolutionChart evolutionChart: evolutionCharts)
		{
			Vector values = evolutionChart.getValues();

			// Each series is copied into a new Vector, so later additions to the source chart are
			// not shown. The Point2D objects themselves are shared.
			this.values.add (new Vector (values));
			visible.add (true);
			elements.add (evolutionChart.getElement());

			// colors must have at least as many entries as evolutionCharts. Every line starts out
			// visible.
			lineColors.add (colors.get (index++));

			// Set the max values
			maxXValue = Math.max (maxXValue,
				((Point2D.Float) values.lastElement()).x);

			for (Point2D.Float p: (Vector <Point2D.Float>) values)

				maxYValue = Math.max (maxYValue, p.y);
		}
	}

// ===========================================================================
//                             	Protected methods
// ===========================================================================

	/**
	 * Draws the lines of all groups. Saves Point objects
	 * and uses the points in next drawing.
	 */
	protected void drawLine (Graphics graphics)
	{
		// Draws nothing until assignPoints has filled linePoints.
		for (int i = 0; i < linePoints.size(); ++i)
		{
			Vector points = linePoints.get (i);

			if (visible.get (i))
			{
				graphics.setColor (lineColors.get (i));

				if (!getDiscrete())
				{
					for (int j = 0; j < points.size() - 1; ++j)
					{
						Point p1 = (Point) points.get (j);
						Point p2 = (Point) points.get (j + 1);
						graphics.drawLine (p1.x, p1.y, p2.x, p2.y);
					}
				}
				else
				{
					for (Point p: (Vector<Point>) points)
					{
						// 190 is the same baseline used in assignPoints. Discrete values are drawn
						// as stems from that baseline up to a dot of radius 2.
						graphics.drawLine (p.x, p.y, p.x, 190);
						graphics.fillOval (p.x - 2, p.y - 2, 5, 5);
					}
				}
			}
		}

		graphics.setColor (Color.black);
	}

	/** Assigns drawn points according to current settings. */
	protected void assignPoints (Graphics graphics)
	{
		super.assignPoints (graphics);

		linePoints.clear();

		for (Vector series: values)
		{
			Vector assigned = new Vector();

			for (Point2D.Float p: (Vector<Point2D.Float>) series)
			{
				int x = ((int) (p.x * scaleX)) + leftMargin;
				// Screen y grows downward, so values are subtracted from the baseline at 190.
				int y = 190 - (int) (p.y * scaleY);

				Point phpc = null;
				if (!assigned.isEmpty())
					phpc = (Point) assigned.lastElement();

				// Points that fall on the same pixel as the previous one are dropped, which
				// reduces the drawing work for dense series.
				if (phpc != null && phpc.x == x && phpc.y == y)
					continue;

				assigned.add (new Point (x, y));
			}

			linePoints.add (assigned);
		}
	}

	/** Is the needed points created? */
	protected boolean isPointsAssigned()
	{
		return !linePoints.isEmpty();
	}

	/** Gets the maximum x-value. */
	public float getMaxXValue()
	{
		return maxXValue;
	}

	/** Gets the maximum y-value. */
	public float getMaxYValue()
	{
		return maxYValue;
	}

// ===========================================================================
//                               Interface
// ===========================================================================

	/** Gets number of variables/markings in this chart. */
	public int getVariableCount()
	{
		return elements.size();
	}

	/** Gets a variable/marking object at given index. */
	public Object getVariableAt (int index)
	{
		return elements.get (index);
	}

	/** Gets a variable/marking color at given index. */
	public Color getColorAt (int index)
	{
		return lineColors.get (index);
	}

	/** Sets a variable/marking color at given index. */
	public void setColorAt (Color color, int index)
	{
		lineColors.setElementAt (color, index);
	}

	/** Sets a variable/marking visibility status at given index. */
	public void setVisible (boolean visibility, int index)
	{
		visible.setElementAt (visibility, index);
	}


	/** Gets a variable/marking visibility status at given index. */
	public boolean isVisible (int index)
	{
		return visible.get (index);
	}

	/** Returns a String representation of the chart. */
	public String toString()
	{
		String text = "";

		for (int i = 0; i < elements.size(); ++i)
		{
			// Variables are joined as "a and b and c"; an empty chart gives an empty string.
			text += elements.get (i);

			if (i < elements.size() - 1)
				text += " and ";
		}

		return text;
	}
}
