/*
 * Draws one transition of a state graph as a filled bar, with an arrow from its source state and
 * an arrow to its destination state, and supports hit-testing on that bar. Position comes only
 * from the bar rectangle, which moveXY shifts. recalculateConnections then recomputes both arc
 * lines from the current bar and state positions, and draw renders whatever those lines hold. The
 * markings, clocks and discrete firings are plain stored values, which the formula classes read
 * when they evaluate a state.
 */
package fi.dalviria.pe.movida.analysis.hybrid;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.analysis.Clocks;
import fi.dalviria.pe.movida.analysis.Marking;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StateTransition implements GraphElement
{
	private static final Logger logger = Logger.getLogger( "StateTransition" );
	static
	{
		logger.setLevel( Level.INFO );
	}

	// transition bar's dimensions
	public static final int BAR_WIDTH = 20;
	public static final int BAR_HEIGHT = 6;
	/**
	 * ARROW_HEIGHT is both how far the arrowhead's base sits back from the tip and the full width
	 * of that base, half of it on each side of the line.
	 */
	public static final int ARROW_HEIGHT = 6;
	public static final int ARROW_WIDTH = 4;
	
	// states connected to this transition
	private IBState sourceState;
	private IBState destinationState;

	// identification number of the transition
	private int number;

	// lines for marking transition's connections to source/destination states
	private Line2D.Double lineIn = new Line2D.Double();
	/**
	 * Both lines start as zero-length segments at the origin, and draw skips zero-length lines, so
	 * an arc stays hidden until recalculateConnections sets it; lineIn keeps that state when there
	 * is no source.
	 */
	private Line2D.Double lineOut = new Line2D.Double();

	// bar representing the transition
	private Rectangle bar = new Rectangle( 0, 0, BAR_WIDTH, BAR_HEIGHT );
	/**
	 * Scratch buffers for the arrowhead triangle, overwritten by every drawArrow call.
	 */
	private int[] xPoints = new int[3];
	private int[] yPoints = new int[3];

	/**
	 * The getter returns the live map and the setter keeps the caller's map itself, so later
	 * changes through either reference are seen by both.
	 */
	private TreeMap<Integer,Integer> discreteFirings = new TreeMap<Integer,Integer>();
	
	/**
	 * MarkingFormula reads markingBefore of a state's first outgoing transition as that state's
	 * final marking.
	 */
	private Marking markingBefore;
	private Marking markingAfter;
	private Clocks clocksBefore;
	private Clocks clocksAfter;

	public void setSource( IBState source )
	{
		sourceState = source;
	}

	public IBState getSource()
	{
		return sourceState;
	}

	public void setDestination( IBState destination )
	{
		destinationState = destination;
	}

	public IBState getDestination()
	{
		return destinationState;
	}

	public void setNumber( int number )
	{
		this.number = number;
	}

	public int getNumber()
	{
		return number;
	}
	
	public TreeMap<Integer,Integer> getDiscreteFirings()
	{
		return discreteFirings;
	}
	
	public void setDiscreteFirings( TreeMap<Integer,Integer> firings )
	{
		discreteFirings = firings;
	}

	public Marking getMarkingBefore()
	{
		return markingBefore;
	}

	public void setMarkingBefore( Marking marking )
	{
		this.markingBefore = marking;
	}

	public Clocks getClocksBefore()
	{
		return clocksBefore;
	}

	public void setClocksBefore( Clocks clocks )
	{
		this.clocksBefore = clocks;
	}

	public Clocks getClocksAfter()
	{
		return clocksAfter;
	}

	public void setClocksAfter( Clocks clocks )
	{
		this.clocksAfter = clocks;
	}
	
	public Marking getMarkingAfter()
	{
		return markingAfter;
	}

	public void setMarkingAfter( Marking marking )
	{
		this.markingAfter = marking;
	}

	@Override
	public void draw( Graphics graphics )
	{
		final Graphics2D g2 = (Graphics2D) graphics;
		final String label = "T" + getNumber();
		// The label is drawn with its right end at the bar's left edge and its baseline at the
		// bar's top edge.
		final int stringWidth = graphics.getFontMetrics().stringWidth(label);
		
		g2.fill( bar );

		// Equal endpoints mean the arc was never set, or it collapsed to a point, so no arrow is
		// drawn.
		if ( !lineIn.getP1().equals( lineIn.getP2() ) )
		{
			drawArrow( graphics, lineIn );
		}

		if ( !lineOut.getP1().equals( lineOut.getP2() ) )
		{
			drawArrow( graphics, lineOut );
		}

		graphics.drawString( label, getX() - stringWidth, getY() );
	}

	private void drawArrow( Graphics graphics, Line2D line )
	{
		drawArrow( graphics, line.getP1(), line.getP2() );
	}

	private void drawArrow( Graphics graphics, Point2D p1, Point2D p2 )
	{
		drawArrow( graphics, (int) p1.getX(), (int) p1.getY(), (int) p2.getX(), (int) p2.getY() );
	}

	private void drawArrow( Graphics graphics, int x1, int y1, int x2, int y2 )
	{
		// The arrowhead is built from the line's angle: atan only returns angles between -90 and
		// 90 degrees, so the code takes absolute cos and sin values and sets the direction from
		// the endpoint comparisons below.
		final double slope = (double)(y2-y1) / (double)(x2-x1);
		final double perpendicularSlope = -1 / slope;
		final double lineAngle = Math.atan( slope );
		final double perpendicularLineAngle = Math.atan( perpendicularSlope );

		// Base centre of the head, ARROW_HEIGHT back from the tip (x2, y2) toward (x1, y1); for
		// (0,0)→(10,0) this gives (4, 0).
		double px = x2 - Math.abs(Math.cos( lineAngle ))*ARROW_HEIGHT;
		double py = y2 - Math.abs(Math.sin( lineAngle ))*ARROW_HEIGHT;

		if ( x1 > x2 ) px = x2 + Math.abs(Math.cos( lineAngle ))*ARROW_HEIGHT;
		if ( y1 > y2 ) py = y2 + Math.abs(Math.sin( lineAngle ))*ARROW_HEIGHT;
		
		// Offset of half a head width along the perpendicular; for the horizontal line
		// (0,0)→(10,0) the perpendicular angle is -90 degrees, so dx is about 0 and dy is -3,
		// which gives the triangle (10,0), (4,-3), (4,3).
		final double dx = Math.cos(perpendicularLineAngle) * ARROW_HEIGHT/2;
		final double dy = Math.sin(perpendicularLineAngle) * ARROW_HEIGHT/2;

		xPoints[0] = x2;
		yPoints[0] = y2;

		xPoints[1] = (int) (px + dx);
		yPoints[1] = (int) (py + dy);

		xPoints[2] = (int) (px - dx);
		yPoints[2] = (int) (py - dy);

		graphics.fillPolygon( xPoints, yPoints, xPoints.length );
		graphics.drawLine( x1, y1, x2, y2 );
	}
	
	
	@Override
	public void draw( Graphics graphics, int x, int y )
	{
		// The coordinates are ignored, because the position always comes from the bar.
		draw( graphics );
	}

	@Override
	public void moveXY( int x, int y )
	{
		// Only the bar moves; the arc lines keep their old coordinates until
		// recalculateConnections is called.
		bar.setLocation( x, y );
	}

	@Override
	public int getX()
	{
		return bar.x;
	}

	@Override
	public int getY()
	{
		return bar.y;
	}

	@Override
	public int getWidth()
	{
		return bar.width;
	}

	@Override
	public int getHeight()
	{
		return bar.height;
	}

	@Override
	public void setWidth( int width )
	{
		bar.setSize( width, bar.height );
	}

	@Override
	public void setHeight( int height )
	{
		bar.setSize( bar.width, height );
	}

	@Override
	public Dimension getDimension()
	{
		return new Dimension( getWidth(), getHeight() );
	}

	@Override
	public boolean hasXY( int x, int y )
	{
		// Only the bar counts as a hit; the arcs are tested in intersects.
		return bar.contains( x, y );
	}

	@Override
	public void recalculateConnections()
	{
		// Each arc runs between the two shapes' edges, along the line that joins their centres.
		if ( sourceState != null )
		{
			// update incoming arc's coordinates
			// incoming arc:
			// start point (intersection point of state's circle crossed by an imaginary line drawn from transition's
			// center point to state's center point
			Point start = sourceState.getIntersectionPoint( getX() + getWidth() / 2, getY() + getHeight() / 2 );
			Point end = getIntersectionPoint( sourceState.getX() + sourceState.getWidth() / 2,
					sourceState.getY() + sourceState.getHeight() / 2 );
			lineIn.setLine( start, end );
		}

		// update outgoing arc's coordinates
		// outgoing arc:
		// start point (intersection point of transition's bar crossed by an imaginary line drawn from state's
		// center point to transitions's center point
		Point start = getIntersectionPoint( destinationState.getX() + destinationState.getWidth() / 2,
				destinationState.getY() + destinationState.getHeight() / 2 );
		// end point (intersection point of state's circle crossed by an imaginary line drawn from transition's
		// center point to state's center point
		Point end = destinationState.getIntersectionPoint( getX() + getWidth() / 2, getY() + getHeight() / 2 );
		// The destination is used without a null check, so it must be set before this is called.
		lineOut.setLine( start, end );
	}

	public Point getIntersectionPoint( int x, int y )
	{
		final Point point = new Point();

		// Finds where the ray from the bar's centre toward (x, y) leaves the bar.
		final double ovalCenterX = getX() + bar.getWidth() / (double) 2;
		final double ovalCenterY = getY() + bar.getHeight() / (double) 2;
		final double slope = (y - ovalCenterY) / (x - ovalCenterX);

		// Shallow rays leave through a side and steep rays through the top or bottom; the
		// threshold uses integer halves, so for the 20x6 bar it is 3/10 = 0.3. With the bar at
		// (0,0) and target (30,5), the slope is 2/20 = 0.1, so the exit point is the right side at
		// (20, 4).
		if ( Math.abs( slope ) <= (double) (getHeight() / 2) / (double) (getWidth() / 2) )
		{
			// left or right
			if ( ovalCenterX < x ) // right
			{
				point.x = getX() + getWidth();
				point.y = (int) (ovalCenterY + slope * getWidth() / 2.0);
			}
			else	// left
			{
				point.x = getX();
				point.y = (int) (ovalCenterY - slope * getWidth() / 2.0);
			}
		}
		else
		{
			// top or bottom
			if ( ovalCenterY >= y ) // top
			{
				point.y = getY();
				// Moves along x by half the height divided by the slope; the sign is flipped for
				// the top, because there the target lies above the centre.
				point.x = (int) (ovalCenterX - (getHeight() / 2) / slope);
			}
			else	// bottom
			{
				point.y = getY() + getHeight();
				point.x = (int) (ovalCenterX + (getHeight() / 2) / slope);
			}
		}

		return point;
	}

	public boolean intersects( Rectangle area )
	{
		// True when the area touches the bar or either arc line, which is wider than hasXY.
		return bar.intersects( area ) || lineIn.intersects( area ) || lineOut.intersects( area );
	}
	
	@Override
	public String toString()
	{
		return "T"+getNumber();
	}
}
