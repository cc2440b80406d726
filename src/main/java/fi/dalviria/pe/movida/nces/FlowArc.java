/*
 * Models a weighted, timed flow arc of an NCES model that draws itself, writes itself as XML and
 * exposes its label, endpoints, time interval and weight to a property editor. Drawing draws the
 * arc's points as connected lines, then adds a "[start;end]" label when the interval differs from
 * the default of 0 to INFINITY, and a weight tick with text when the weight is not 1. The copy
 * method rebuilds an arc inside another NCES by looking up its endpoints there. Property edits go
 * through setProperty, which checks endpoint types and continuity before changing timing or
 * weight, while setCapacity writes the weight unchecked.
 */
package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropEditable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Flow arc of an NCES model. The weight of an arc is also called its
 * capacity here.
 *
 */
public class FlowArc extends Arc
  implements Drawable, PropEditable
{
  /** Constant for the infinity value */
  public static final int INFINITY = -2;
  /** Infinity string */
  public static final String INFINITY_STRING = "\u221E";

  /**
   * Flow time interval of a flow arc, consisting of start and stop
   * times. Time values are integer.
   *
   */
  public static class TimeInterval
  {
    /** start time */
    public int start;
    /** stop time */
    public int end;

    /**
     * A new interval runs from 0 to INFINITY, the default that draw leaves unlabelled.
     */
    public TimeInterval()
    {
      start = 0;
      end = INFINITY;
    }

    /**
     * Copies both bounds, so the new interval can change independently of other.
     */
    public TimeInterval(TimeInterval other)
    {
      start = other.start;
      end = other.end;
    }

    public void setTimeInterval(int s, int e)
    {
      start = s;
      end = e;
    }

    public int getStartTime()
    {
      return start;
    }

    public int getEndTime()
    {
      return end;
    }

    /**
     * Two intervals are equal when both bounds match exactly; any object that is not a
     * TimeInterval, including null, gives false.
     */
    public boolean equals(Object o)
    {
      if(!(o instanceof TimeInterval))
	return false;

      TimeInterval t = (TimeInterval)o;
      return (start == t.start && end == t.end);
    }
  }

  public static final int ARC_MARGIN = 2;
  
  /**
   * Weight, also called capacity; 1 is the default and is not drawn.
   */
  private float weight = 1.00F;
  
  /**
   * Each arc holds its own interval; copy gives the new arc a fresh one rather than sharing it.
   */
  private TimeInterval timeInterval; 

  public FlowArc()
  {
    super();
    timeInterval = new TimeInterval();
    setArcColor(Color.black);
  }

  public FlowArc(NCESElement from, NCESElement to)
  {
    super(from, to);
    timeInterval = new TimeInterval();
    setArcColor(Color.black);
  }

  /**
   * Rebuilds the arc inside parentContext: a Place endpoint is found there by its number, and any
   * other endpoint is treated as a Transition and found by its label, so the context must already
   * hold matching elements. Interval, weight, points and color are then taken from the original.
   */
  public static FlowArc copy(FlowArc original, NCES parentContext)
  {
    NCESElement a = original.getPair().getFrom();
    NCESElement b = original.getPair().getTo();
    // Find the new from and to elements
    NCESElement from, to;
    if (a instanceof Place)
      from = parentContext.getPlace(((Place)a).getNumber());
    else
      from = parentContext.getTransition(((Transition)a).getLabel());
    if (b instanceof Place)
      to = parentContext.getPlace(((Place)b).getNumber());
    else
      to = parentContext.getTransition(((Transition)b).getLabel());
    // Copy the arc
    FlowArc fa = new FlowArc(from, to);
    // A new TimeInterval is made, so edits to the copy's timing leave the original's unchanged.
    fa.timeInterval = new TimeInterval(original.timeInterval);
    fa.weight = original.weight;
    fa.setPoints(original.getPoints());
    fa.setArcColor(original.getArcColor());
    // Done
    return fa;
  }

  /**
   * Arcs match when their endpoints match by their own compare, the intervals are equal and the
   * weights are exactly equal as floats; label, points and color are not compared.
   */
  public boolean compare(Object o)
  {
    boolean returnStatus = o instanceof FlowArc;
    if (!returnStatus) return returnStatus;
    FlowArc flowArc = (FlowArc)o;
    NCESElement thisElementFrom = this.getPair().getFrom();
    NCESElement thisElementTo = this.getPair().getTo();
    NCESElement anotherFrom = flowArc.getPair().getFrom();
    NCESElement anotherTo = flowArc.getPair().getTo();
    return thisElementFrom.compare(anotherFrom)&&
      thisElementTo.compare(anotherTo)&&
      timeInterval.equals(flowArc.timeInterval) &&
      weight == flowArc.weight;
  }

  public TimeInterval getTimeInterval()
  {
    return timeInterval;
  }


  /**
   * Draw the element.
   * @see Drawable#draw(Graphics)
   * 
   */
  public void draw (Graphics g)
  {
    super.draw(g);
    // Draws one segment per consecutive pair of points, so n points give n-1 lines.
    for (int i=0; i<length()-1 ; i++)
    {
      g.drawLine((int)(getPoints().get(i)).getX(), (int)(getPoints().get(i)).getY(),
		 (int)(getPoints().get(i+1)).getX(), (int)(getPoints().get(i+1)).getY());
    }

    // Write the time value only if it is non-default
    if (timeInterval.start != 0 || timeInterval.end != INFINITY)
    {
      // The label sits two thirds along the first segment, 5 pixels to the right; for points
      // (10,10) and (40,34) the deltas are 30 and 24, so it is drawn at (35,26). This needs at
      // least two points.
      int xDelta = getPoints().get(1).x-getPoints().get(0).x;
      int yDelta = getPoints().get(1).y-getPoints().get(0).y;
      String startStr = Integer.toString(timeInterval.start);
      String endStr = Integer.toString(timeInterval.end);
      // An INFINITY bound on either side is shown as INFINITY_STRING instead of -2.
      if (timeInterval.start == INFINITY)
	startStr = INFINITY_STRING;
      if (timeInterval.end == INFINITY)
	endStr = INFINITY_STRING;
      g.drawString("[" + startStr + ";"
		   + endStr +"]",
                   getPoints().get(0).x+xDelta*2/3+5,
		   getPoints().get(0).y+yDelta*2/3);
    }
    // Write the weight
    if (this.weight != 1.0f)
    {
      // A weight of 1 is left implicit; any other value is drawn by drawWeight.
      this.drawWeight(g);
    }
    // Leaves the graphics color set to the arc color on return.
    g.setColor(getArcColor());
  }
  /**
   * Marks the middle segment, between points length()/2-1 and length()/2, with a 6-pixel tick and
   * writes the formatted weight next to it; for 5 points that is the segment from point 1 to point
   * 2. Each branch below handles one direction of that segment, so the slope ratios passed to atan
   * stay positive.
   */
  private void drawWeight(Graphics g)
  {
    // Obtain & format the weight
    String weightStr = Arc.weightFormat.format(weight);
    // Get the middle point coordinates for printing out the weight
    int headSide = 6;
    Point middleP1 = getPoints().get((length()/2)-1);
    Point middleP2 = getPoints().get(length()/2);
    double middleP1X = middleP1.getX();
    double middleP1Y = middleP1.getY();
    double middleP2X = middleP2.getX();
    double middleP2Y = middleP2.getY();
    // Calculate the coordinates, angle, point of tangency etc
    double p1X, p1Y, p2X, p2Y, middleX, middleY;
    double angle0 = Math.PI/4; // 45deg, or pi/4
    if (middleP1X < middleP2X && middleP1Y < middleP2Y)
    {
      // atan(dx/dy) <= pi/4 holds when dx <= dy, so a steep segment gets a horizontal tick
      // crossing it; for (40,34) to (50,60), atan(10/26) is below pi/4.
      if (Math.atan((middleP2X - middleP1X)/(middleP2Y - middleP1Y)) <= angle0)
      {
        // Horizontal line
        middleX = middleP1X + (middleP2X-middleP1X)/2;
        middleY = middleP1Y + (middleP2Y-middleP1Y)/2;
        // headSide/2 is integer division giving 3, so the tick spans 3 pixels on either side of
        // the midpoint.
        p1X = middleX-headSide/2;
        p1Y = middleY;
        p2X = p1X + headSide;
        p2Y = middleY;

        g.drawLine((int) Math.round(p1X), (int) Math.round(p1Y),
                   (int) Math.round(p2X), (int) Math.round(p2Y));
        g.drawString(weightStr, (int) Math.round(p2X+1),
                     (int) Math.round(p2Y));
      }
      else
      {
        // Vertical line
        middleX = middleP1X + (middleP2X-middleP1X)/2;
        middleY = middleP1Y + (middleP2Y-middleP1Y)/2;
        // Shifting down by 3 centres the vertical tick, which then runs from the midpoint plus 3
        // up to the midpoint minus 3.
        middleY += headSide/2;
        p1X = middleX;
        p1Y = middleY;
        p2X = middleX;
        p2Y = middleY - headSide;
        
        g.drawLine((int) Math.round(p1X), (int) Math.round(p1Y),
                   (int) Math.round(p2X), (int) Math.round(p2Y));
        g.drawString(weightStr, (int) Math.round(p1X),
                     (int) Math.round(p2Y+1));
      }
    } // endif 1st quadrant
    else if (middleP1X > middleP2X && middleP1Y < middleP2Y)
    {
      // The segment goes left and down; dx is taken as P1X-P2X so the ratio stays positive.
      if (Math.atan((middleP1X - middleP2X)/(middleP2Y - middleP1Y)) <= angle0)
      {
        // Horizontal line
        middleX = middleP2X + (middleP1X-middleP2X)/2;
        middleY = middleP1Y + (middleP2Y-middleP1Y)/2;
        p1X = middleX-headSide/2;
        p1Y = middleY;
        p2X = p1X + headSide;
        p2Y = middleY;
          
        g.drawLine((int) Math.round(p1X), (int) Math.round(p1Y),
                   (int) Math.round(p2X), (int) Math.round(p2Y));
        g.drawString(weightStr, (int) Math.round(p2X+1),
                     (int) Math.round(p2Y));
      }
      else
      {
        // Vertical line
        middleX = middleP1X + (middleP2X-middleP1X)/2;
        middleY = middleP1Y + (middleP2Y-middleP1Y)/2;
        middleY += headSide/2;
        p1X = middleX;
        p1Y = middleY;
        p2X = middleX;
        p2Y = middleY - headSide;

        g.drawLine((int) Math.round(p1X), (int) Math.round(p1Y),
                   (int) Math.round(p2X), (int) Math.round(p2Y));
        // The text baseline is one font height below the tick's lower end, so the weight sits
        // under the tick.
        g.drawString(weightStr, (int) Math.round(p1X),
                     (int) Math.round(p1Y + g.getFontMetrics().getHeight()));
      }
    } // endif 2nd quadrant
    else if (middleP1X < middleP2X && middleP1Y > middleP2Y)
    {
      // The segment goes right and up; dy is taken as P1Y-P2Y so the ratio stays positive.
      if (Math.atan((middleP2X - middleP1X)/(middleP1Y - middleP2Y)) <= angle0)
      {
        // Horizontal line
        middleX = middleP2X + (middleP1X-middleP2X)/2;
        middleY = middleP1Y + (middleP2Y-middleP1Y)/2;
        p1X = middleX-headSide/2;
        p1Y = middleY;
        p2X = p1X + headSide;
        p2Y = middleY;

        g.drawLine((int) Math.round(p1X), (int) Math.round(p1Y),
                   (int) Math.round(p2X), (int) Math.round(p2Y));
        g.drawString(weightStr, (int) Math.round(p2X+1),
                     (int) Math.round(p2Y));
      }
      else
      {
        // Vertical line
        middleX = middleP1X + (middleP2X-middleP1X)/2;
        middleY = middleP1Y + (middleP2Y-middleP1Y)/2;
        middleY += headSide/2;
        p1X = middleX;
        p1Y = middleY;
        p2X = middleX;
        p2Y = middleY - headSide;

        g.drawLine((int) Math.round(p1X), (int) Math.round(p1Y),
                   (int) Math.round(p2X), (int) Math.round(p2Y));
        g.drawString(weightStr, (int) Math.round(p1X),
                     (int) Math.round(p1Y + g.getFontMetrics().getHeight()));
      }
    } // endif 3rd quadrant
    else if (middleP1X > middleP2X && middleP1Y > middleP2Y)
    {
      // The segment goes left and up; both differences are reversed so the ratio stays positive.
      if (Math.atan((middleP1X - middleP2X)/(middleP1Y - middleP2Y)) <= angle0)
      {
        // Horizontal line
        middleX = middleP2X + (middleP1X-middleP2X)/2;
        middleY = middleP2Y + (middleP1Y-middleP2Y)/2;
        p1X = middleX-headSide/2;
        p1Y = middleY;
        p2X = p1X + headSide;
        p2Y = middleY;

        g.drawLine((int) Math.round(p1X), (int) Math.round(p1Y),
                   (int) Math.round(p2X), (int) Math.round(p2Y));
        g.drawString(weightStr, (int) Math.round(p2X+1),
                     (int) Math.round(p2Y));
      }
      else
      {
        // Vertical line
        middleX = middleP1X + (middleP2X-middleP1X)/2;
        middleY = middleP1Y + (middleP2Y-middleP1Y)/2;
        middleY += headSide/2;
        p1X = middleX;
        p1Y = middleY;
        p2X = middleX;
        p2Y = middleY - headSide;

        g.drawLine((int) Math.round(p1X), (int) Math.round(p1Y),
                   (int) Math.round(p2X), (int) Math.round(p2Y));
        // Here the baseline is p1Y-5, one pixel below the tick's upper end.
        g.drawString(weightStr, (int) Math.round(p1X),
                     (int) Math.round(p1Y-headSide+1));
      }
    } // endif 4rd quadrant
    else if (middleP1X == middleP2X)
    {
      // Coincident middle points give no direction, so nothing is drawn.
      if (middleP1Y == middleP2Y)
        return;
      // Horizontal line
      if (middleP1Y < middleP2Y)
        middleY = middleP1Y + (middleP2Y-middleP1Y)/2;
      else
        middleY = middleP2Y + (middleP1Y-middleP2Y)/2;
      // A vertical segment gets a horizontal tick centred on its midpoint; (40,10) to (40,50)
      // gives a tick from (37,30) to (43,30), with text starting at x 44.
      p1X = middleP1X-headSide/2;
      p1Y = middleY;
      p2X = p1X + headSide;
      p2Y = middleY;
      g.drawLine((int) Math.round(p1X), (int) Math.round(p1Y),
                 (int) Math.round(p2X), (int) Math.round(p2Y));
      g.drawString(weightStr, (int) Math.round(p2X+1), (int) Math.round(p2Y));
    }
    else if (middleP1Y == middleP2Y)
    {
      // Vertical line
      if (middleP1X < middleP2X)
        middleX = middleP1X + (middleP2X-middleP1X)/2;
      else
        middleX = middleP2X + (middleP1X-middleP2X)/2;
      // A horizontal segment gets a vertical tick; for (40,34) to (100,34) the tick runs from
      // (70,31) to (70,37), and the baseline sits one font height plus 3 below y 34.
      middleY = middleP1Y;
      p1X = middleX;
      p1Y = middleY - headSide/2;
      p2X = middleX;
      p2Y = middleY + headSide/2;
      g.drawLine((int) Math.round(p1X), (int) Math.round(p1Y),
                 (int) Math.round(p2X), (int) Math.round(p2Y));
      g.drawString(weightStr, (int) Math.round(p1X),
                   (int) Math.round(middleY+g.getFontMetrics().getHeight()+headSide/2));
    }
  }
  /**
   * Standalone drawing test.
   */
  public static void main(String[] args)
  {
    // Shows an empty frame, then draws a five-point arc once onto the panel's current Graphics.
    JFrame f1 = new JFrame("Flow Arc Test Frame");
    JPanel testPanel1 = new JPanel();
    f1.getContentPane().add(testPanel1);
    f1.setSize(700,800);
    f1.show();

    Point[] p = new Point[5];
    p[0] = new Point(10,10);
    p[1] = new Point(40,34);
    p[2] = new Point(100,34);
    p[3] = new Point(200,100);
    p[4] = new Point(205,30);
    FlowArc a1 = new FlowArc();
    a1.setPoints(p,p.length);

    a1.draw(testPanel1.getGraphics());
  }



  /**
   * Gets the dimensions.
   * @see Drawable#getDimension()
   * @return Dimensions.
   *
   */
  public fi.dalviria.pe.movida.Dimension getDimension()
  {
    // Reports the width and height fields, which stay 0 until setWidth or setHeight is called.
    return new fi.dalviria.pe.movida.Dimension(width,height);
  }

  /**
   * Returns the XML representation of this arc.
   */
  public String getXMLRepresentation()
  {
    StringBuilder xml = new StringBuilder(300);
    // A weight equal to its int cast is written as an integer, so 2.0 becomes "2" while 2.5 stays
    // "2.5".
    int intWeight = (int)weight;
    xml.append("<arc ArcWeight=\"");
    // Integral weights are written without a fraction part
    if (intWeight != weight)
      xml.append(Float.toString(weight));
    else
      xml.append(Integer.toString(intWeight));
    // Endpoints are written as their toString values.
    xml.append("\" StartPoint=\"" + getPair().getFrom().toString());
    xml.append("\" EndPoint=\"" + getPair().getTo().toString());
    // Bounds are written as raw ints, so the default interval appears as [0;-2].
    xml.append("\" TimeValue=\"[" + timeInterval.start + ";" + timeInterval.end + "]\">\n");
    for (int i=0; i<length(); i++)
    {
      // Points are numbered from 1 in the output.
      xml.append("<Point Num=\"" + (i+1) + "\" X=\"" + getPoints().get(i).x
                 + "\" Y=\"" + getPoints().get(i).y + "\"/>\n");
    }
    xml.append("</arc>");
    return xml.toString();
  }

  /* following two member variables are used for defining the dimensions */
  private int width, height;

  /**
   * Gets the height.
   * @see Drawable#getHeight()
   * @return Component height.
   *
   */
  public int getHeight()
  {
    return this.height;
  }

  /**
   * Gets the width.
   * @see Drawable#getWidth()
   * @return Component width.
   *
   */
  public int getWidth()
  {
    return width;
  }

  /**
   * Sets the width.
   * @see Drawable#setWidth(int)
   * @param w Width to be set.
   *
   */
  public void setWidth(int w)
  {
    this.width = w;
  }

  /**
   * Sets the height.
   * @see Drawable#setHeight(int)
   * @param h Height to be set.
   *
   */
  public void setHeight(int h)
  {
    this.height = h;
  }

  public String toString()
  {
    // Goes through getProperty, so the endpoints appear as their own toString values.
    return "FA: (" + getProperty(FROM_PROP) + ", " + getProperty(TO_PROP) + ")";
  }

  /** Name of the element property */
  private final int LABEL_PROP = 0;
  /** Constant for the from-property. */
  private final int FROM_PROP = 1;
  /** Constant for the to-property. */
  private final int TO_PROP = 2;
  /**
   * Indices 3 to 5 line up with the rows built in getProperties and with the cases in setProperty
   * and getProperty.
   */
  private final int T_START_PROP = 3;
  private final int T_STOP_PROP = 4;
  private final int WEIGHT_PROP = 5;
  
  private String label = "Flow Arc";

  /**
   * Returns the properties to be shown in the property editor-panel.
   * @see PropEditable#getProperties()
   *
   */
  public Object[][] getProperties()
  {
    // Row i holds the property with index i, from LABEL_PROP through WEIGHT_PROP.
    Object[][] row = new Object[6][2];

    row[0][0] = "Label";
    row[0][1] = label;
    row[1][0] = "From:";
    row[1][1] = this.getPair().getFrom();
    row[2][0] = "To:";
    row[2][1] = this.getPair().getTo();
    row[3][0] = "T start:";
    row[3][1] = new Integer(timeInterval.start);
    row[4][0] = "T stop:";
    row[4][1] = new Integer(timeInterval.end);
    row[5][0] = "Weight:";
    row[5][1] = new Float(this.weight);
    return row;
  }

  /**
   * Sets the properties.
   * @see PropEditable#setProperty(int, Object)
   * @param i Property whic is about to be set.
   * @param o Value to be set on the property.
   *
   */
  public void setProperty(int i, Object o) throws IllegalArgumentException
  {
    // FROM_PROP and TO_PROP have no case here, so the endpoints cannot be changed and such calls
    // leave the arc unchanged.
    switch(i)
    {
    case LABEL_PROP:
      label = (String)o;
      break;
    case T_START_PROP:
      // Timing is accepted only on arcs whose source is not a Transition; the target is then cast
      // to Transition, and continuous targets are rejected before parsing.
      if (!(this.getPair().getFrom() instanceof Transition))
      {
	if (((Transition)this.getPair().getTo()).isContinuous())
	  throw new IllegalArgumentException("Cannot set timing values to arcs to continuous transitions.");
	try{
	  // Values arrive as strings; any parse or cast failure becomes an IllegalArgumentException
	  // and leaves the bound unchanged.
	  timeInterval.start = Integer.parseInt((String)o);
	} catch (Exception ex) {
	  throw new IllegalArgumentException("The start time must be a non-negative integer");
	}
      } else
	throw new IllegalArgumentException("Cannot set timing values to an arc from a transition to a place.");
      break;
    case T_STOP_PROP:
      if (!(this.getPair().getFrom() instanceof Transition))
      {
	if (((Transition)this.getPair().getTo()).isContinuous())
	  throw new IllegalArgumentException("Cannot set timing values to arcs to continuous transitions.");
	try{
	  timeInterval.end = Integer.parseInt((String)o);
	} catch(Exception ex) {
	  throw new IllegalArgumentException("Exception defining 'TO' element");
	}
      } else
	throw new IllegalArgumentException("Cannot set timing values to an arc from a transition to a place.");
      break;
    case WEIGHT_PROP:
      float target = 0;
      try{
	target = Float.parseFloat((String)o);
      } catch(Exception ex) {
	throw new IllegalArgumentException("Exception defining 'WEIGHT' element");
      }
      // The endpoint that is a Place (the target if it is one, else the source) sets the rules: a
      // discrete place needs a positive whole number, and any place rejects negatives. For
      // example, "2.5" fails on a discrete place because its int part 2 differs, while "0" passes
      // only for a continuous place.
      Place place;
      if (this.getPair().getTo() instanceof Place)
	place = (Place)this.getPair().getTo();
      else
	place = (Place)this.getPair().getFrom();
      int asInt = (new Float(target)).intValue();
      if (!place.isContinuous() &&
	  !(asInt == target &&
	    target > 0F))
	throw new IllegalArgumentException("The weight " +
	  "of a flow arc that is connected to a discrete " +
	  "place must be a positive integer.");
      if (target < 0.0F)
	throw new IllegalArgumentException("The weight must be a positive " +
	  "real.");
      // The weight changes only after all checks pass.
      this.weight = target;
      break;
    }
  }

  /**
   * Returns the values for the component properties obtained from the component or the parent.
   * @see PropEditable#getProperty(int)
   * @param i Property to be obtained.
   * @return Object from the Object[][].
   *
   */
  public Object getProperty(int i)
  {
    // Returns the same values as the matching getProperties rows; unknown indices give null.
    switch(i)
    {
    case LABEL_PROP:
      return label;
    case FROM_PROP:
      return this.getPair().getFrom();
    case TO_PROP:
      return this.getPair().getTo();
    case T_START_PROP:
      return new Integer(timeInterval.start);
    case T_STOP_PROP:
      return new Integer(timeInterval.end);
    case WEIGHT_PROP:
      return new Float(weight);
    }
    return null;
  }

  /**
   * Sets the capacity of this arc. The capacity is a float.
   * 
   * @param c
   *                The capacity of this arc.
   */
  public void setCapacity(float c)
  {
    // Stores the value as is, without the checks that setProperty applies to weight edits.
    weight = c;
  }

  /**
   * Return the capacity of this arc.
   * 
   * @return The capacity of this arc.
   */
  public float getCapacity()
  {
    return weight;
  }
}
