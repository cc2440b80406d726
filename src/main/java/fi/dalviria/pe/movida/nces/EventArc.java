/*
 * EventArc is a red arc that carries an event signal between event inputs, event outputs or
 * transitions. copy rebuilds an arc inside another NCES by finding each endpoint's module by name
 * and type and then the element by its label. draw lets Arc draw the basic arc, then drawIRQLine
 * draws the polyline again with a zigzag marker cut into one middle segment. width, height and
 * label are plain fields that only their setters change; the endpoints are read from getPair().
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
 * This class represents an event signal arc between an event input/output and a
 * transition or another event input/output.
 */
public class EventArc extends Arc implements Drawable, PropEditable
{
	/**
	 * Constructor for a new IRQ arc.
	 */
	public EventArc()
	{
		super();
		// The color is set after the super constructor runs, so every EventArc built here ends up
		// red; the two-endpoint constructor does the same.
		setArcColor(Color.red);
	}

	/**
	 * Constructor for an IRQ arc, that connects a source and a destination
	 * @param src Source, where the arc begins.
	 * @param dst Destination, where the arc ends.
	 */
	public EventArc(NCESElement src, NCESElement dst)
	{
		super(src, dst);
		setArcColor(Color.red);
	}

	
	/**
	 * Copy a EventArc into the corresponding modules of the given NCES.
   * @param a The arc to copy.
   * @param n The NCES whose modules the copy connects.
	 */
	public static EventArc copy(EventArc a, NCES n)
	{
    // The endpoints of a belong to modules of another NCES; each owner is cast to NCES, and its
    // name and type are used to find the matching module in n.
    NCESElement from = a.getPair().from;
    NCESElement to = a.getPair().to;
    NCES module_from_m = (NCES) from.getOwner();
    module_from_m = n.getNCESModule(module_from_m.getName(), module_from_m.getType());
    NCES module_to_m = (NCES) to.getOwner();
    module_to_m = n.getNCESModule(module_to_m.getName(), module_to_m.getType());;
    NCESElement from_e = null;
    // The endpoint is found by label in the matching module. Any endpoint that is neither an
    // EventInput nor an EventOutput is cast to Transition, so any other type throws
    // ClassCastException.
    if (from instanceof EventInput)
      from_e = module_from_m.getEventInput(((EventInput) from).getLabel());
    else if (from instanceof EventOutput)
      from_e = module_from_m.getEventOutput(((EventOutput) from).getLabel());
    else
      from_e = module_from_m.getTransition(((Transition) from).getLabel());
    
    NCESElement to_e = null;
    if (to instanceof EventInput)
      to_e = module_to_m.getEventInput(((EventInput) to).getLabel());
    else if (to instanceof EventOutput)
      to_e = module_to_m.getEventOutput(((EventOutput) to).getLabel());
    else
      to_e = module_to_m.getTransition(((Transition) to).getLabel());
		EventArc arc = new EventArc(from_e, to_e);
    // The new arc takes the bend points of a, so it keeps the same shape as the original.
    arc.setPoints(a.getPoints());
		return arc;
	}
  
  /**
   * Two arcs match when both endpoints match under the endpoints' own compare; bend points and
   * label are not compared.
   */
  public boolean compare(Object o)
	{
		if (!(o instanceof EventArc)) return false;
		
		EventArc a = (EventArc) o;
		return this.getPair().getFrom().compare(a.getPair().getFrom()) && this.getPair().getTo().compare(a.getPair().getTo());
	}

	/**
	 * drawing the event signal arc on the screen. The call is forwarded to the
	 * superclass, which draws the basic arc.
	 * @param  g The Graphics-class from the AWT, used for drawing.
	 */
	public void draw(Graphics g)
	{
		// drawIRQLine draws the polyline again with the marker on top of the basic arc. The color
		// is then set back to black for later drawing.
		super.draw(g);
		drawIRQLine(g);

		g.setColor(Color.black);
	}

	public void drawIRQLine(Graphics g)
	{
		// i becomes the index of the first point of the marked segment. Segments before it are
		// drawn plainly at the first loop, and segments after it at the last loop.
		int len = length();
		int i=0;
		Point [] arrows = {new Point(0,0), 
					new Point(0,0), 
					new Point(0,0), 
					new Point(0,0)};
		double dist = 0;
		// The marker is side_length (12) pixels long along the segment. line_dx (6) is its
		// sideways offset.
		int side_length = 12;
		int line_dx = side_length/2;
		double start_x = 0;
		double start_y = 0;
		double end_x = 0;
		double end_y = 0;
		double angle = 0;

		// With fewer than two points the coordinates stay zero, so the plain branch runs and draws
		// nothing for 0 or 1 points.
		if (len > 1)
		{
			// With two points the marker goes on the only segment. Otherwise it goes on the
			// segment from point len/2 to len/2+1: for 5 points that is points 2 and 3, and for 3
			// points it is points 1 and 2.
			if (len == 2)
			{
				start_x = getPoints().get(0).x;
				start_y = getPoints().get(0).y;
				end_x = getPoints().get(1).x;
				end_y = getPoints().get(1).y;
			}
			else
			{
				start_x = getPoints().get(len/2).x;
				start_y = getPoints().get(len/2).y;
				end_x = getPoints().get((len/2)+1).x;
				end_y = getPoints().get((len/2)+1).y;
			}
			dist = Math.sqrt ( Math.pow(end_x-start_x,2)+Math.pow(end_y-start_y,2) );

			// The segment must be longer than 36 pixels. At dist 40, 40-12=28 is more than 24, so
			// it is marked; at dist 36, 24 is not more than 24, so it is drawn plainly.
			if (dist-side_length > side_length*2)
			{
				if (len == 2)
					i = 0;
				else
					i = len/2;
			}
			else
			{
				// Setting all four coordinates to zero is the signal the following test checks to
				// choose the plain polyline.
				start_x = 0;
				end_x = 0;
				start_y = 0;
				end_y = 0;
			}
		}
		
		// Segment too short for the marker: draw the plain polyline
		if (start_x == start_y && end_x == end_y && start_y == end_y && start_x == 0)
		{
			for (int j=0; j<len-1; j++)
				g.drawLine(  (int) (getPoints().get(j)  ).getX()    , (int) (getPoints().get(j)  ).getY()    , (int) (getPoints().get(j+1)).getX(), (int) (getPoints().get(j+1)).getY());
		}
		else
		{
			for (int j=0; j<i; j++)
				g.drawLine(  (int) (getPoints().get(j)  ).getX()    , (int) (getPoints().get(j)  ).getY()    , (int) (getPoints().get(j+1)).getX(), (int) (getPoints().get(j+1)).getY());
	
			
			double pii = Math.PI / 2;
			// atan of the slope lies between -π/2 and π/2. Each branch below combines its sign
			// with whether end_x is left or right of start_x to pick the direction. A vertical
			// segment divides by zero and gives ±π/2, and its sign is then the sign of
			// end_y-start_y.
			angle = Math.atan ( (end_y-start_y)/(end_x-start_x) );
			// Both offsets equal dist/2-6, which leaves a 12-pixel gap centred on the midpoint.
			// For dist 60, arrows[0] sits 24 pixels from start and arrows[3] sits 24 pixels from
			// end.
			double dist_offset = (dist / 2) - (side_length / 2);
			double dist_offset2 = dist - dist_offset - side_length;
			// side_length/4 is the integer 3, and 6/3 is the integer 2. So angle_offset is atan(2)
			// ≈ 1.107 rad and dist_offset3 is sqrt(45) ≈ 6.7 pixels, the distance from each gap
			// end to its zigzag corner.
			double angle_offset = Math.atan ( line_dx / (side_length/4) );
 			double dist_offset3 = Math.sqrt (  Math.pow( line_dx, 2)+ Math.pow((side_length/4),2)  );
 		
			// Each quadrant branch first places arrows[0] and arrows[3] along the segment, then
			// offsets arrows[1] and arrows[3]'s partner arrows[2] by the same vector in opposite
			// directions, which gives the zigzag.
			if ( angle < 0 && end_x < start_x ) //2. neljannes
			{
				double a = angle * (-1);
				double a_dx = Math.cos ( a ) * dist_offset;
				double a_dx2 = Math.cos ( a ) * dist_offset2;
				double a_dy = Math.sin ( a ) * dist_offset;
				double a_dy2 = Math.sin ( a ) * dist_offset2;
				arrows[0].x = (int) Math.round( start_x - a_dx);
				arrows[0].y = (int) Math.round(start_y + a_dy);
				arrows[3].x = (int) Math.round(end_x + a_dx2);
				arrows[3].y = (int) Math.round(end_y - a_dy2);
				
				// Once a+angle_offset passes π/2, the corner vector is built from π minus that
				// angle, with the x signs swapped, so cos and sin stay non-negative.
				if (a+angle_offset < pii)
				{
					double ap_dx3 = Math.cos ( a + angle_offset ) * dist_offset3;
					double ap_dy3 = Math.sin ( a + angle_offset ) * dist_offset3;
					arrows[1].x = (int) Math.round( arrows[0].x - ap_dx3);
					arrows[1].y = (int) Math.round( arrows[0].y + ap_dy3);
					arrows[2].x = (int) Math.round( arrows[3].x + ap_dx3);
					arrows[2].y = (int) Math.round( arrows[3].y - ap_dy3);
				}
				else
				{
					a = a + angle_offset;
					double am_dx3 = Math.cos ( Math.PI - a ) * dist_offset3;
					double am_dy3 = Math.sin ( Math.PI - a ) * dist_offset3;
					arrows[1].x = (int) Math.round( arrows[0].x + am_dx3);
					arrows[1].y = (int) Math.round( arrows[0].y + am_dy3);
					arrows[2].x = (int) Math.round( arrows[3].x - am_dx3);
					arrows[2].y = (int) Math.round( arrows[3].y - am_dy3);
				}
			}
			else if ( angle >= 0 && end_x < start_x ) //1. neljannes
			{	
				double a_dx = Math.cos ( angle ) * dist_offset;
				double a_dx2 = Math.cos ( angle ) * dist_offset2;
				double a_dy = Math.sin ( angle ) * dist_offset;
				double a_dy2 = Math.sin ( angle ) * dist_offset2;
				arrows[0].x = (int) Math.round(start_x - a_dx);
				arrows[0].y = (int) Math.round(start_y - a_dy);
				arrows[3].x = (int) Math.round(end_x + a_dx2);
				arrows[3].y = (int) Math.round(end_y + a_dy2);
				
				// When angle is below angle_offset the difference is taken the other way round,
				// which keeps the argument of cos and sin positive.
				if (angle < angle_offset)
				{
					double ap_dx3 = Math.cos ( angle_offset - angle ) * dist_offset3;
					double ap_dy3 = Math.sin ( angle_offset - angle ) * dist_offset3;
					arrows[1].x = (int) Math.round(arrows[0].x - ap_dx3);
					arrows[1].y = (int) Math.round(arrows[0].y + ap_dy3);
					arrows[2].x = (int) Math.round(arrows[3].x + ap_dx3);
					arrows[2].y = (int) Math.round(arrows[3].y - ap_dy3);
				}
				else
				{
					double am_dx3 = Math.cos ( angle - angle_offset ) * dist_offset3;
					double am_dy3 = Math.sin ( angle - angle_offset ) * dist_offset3;
					arrows[1].x = (int) Math.round(arrows[0].x - am_dx3);
					arrows[1].y = (int) Math.round(arrows[0].y - am_dy3);
					arrows[2].x = (int) Math.round(arrows[3].x + am_dx3);
					arrows[2].y = (int) Math.round(arrows[3].y + am_dy3);
				}
			}
			else if ( angle < 0 && end_x > start_x ) //3. neljannes
			{
				double a = angle * (-1);
				double a_dx = Math.cos ( a ) * dist_offset;
				double a_dx2 = Math.cos ( a ) * dist_offset2;
				double a_dy = Math.sin ( a ) * dist_offset;
				double a_dy2 = Math.sin ( a ) * dist_offset2;
				arrows[0].x = (int) Math.round(start_x + a_dx);
				arrows[0].y = (int) Math.round(start_y - a_dy);
				arrows[3].x = (int) Math.round(end_x - a_dx2);
				arrows[3].y = (int) Math.round(end_y + a_dy2);
				
				if (a+angle_offset < pii)
				{
					double ap_dx3 = Math.cos ( a + angle_offset ) * dist_offset3;
					double ap_dy3 = Math.sin ( a + angle_offset ) * dist_offset3;
					arrows[1].x = (int) Math.round(arrows[0].x + ap_dx3);
					arrows[1].y = (int) Math.round(arrows[0].y - ap_dy3);
					arrows[2].x = (int) Math.round(arrows[3].x - ap_dx3);
					arrows[2].y = (int) Math.round(arrows[3].y + ap_dy3);
				}
				else
				{
					a = a + angle_offset;
					double am_dx3 = Math.cos ( Math.PI - a ) * dist_offset3;
					double am_dy3 = Math.sin ( Math.PI - a ) * dist_offset3;
					arrows[1].x = (int) Math.round(arrows[0].x - am_dx3);
					arrows[1].y = (int) Math.round(arrows[0].y - am_dy3);
					arrows[2].x = (int) Math.round(arrows[3].x + am_dx3);
					arrows[2].y = (int) Math.round(arrows[3].y + am_dy3);
				}
			}
			else if ( angle >= 0 && end_x > start_x) //4. neljannes
			{	
				double a_dx = Math.cos ( angle ) * dist_offset;
				double a_dx2 = Math.cos ( angle ) * dist_offset2;
				double a_dy = Math.sin ( angle ) * dist_offset;
				double a_dy2 = Math.sin ( angle ) * dist_offset2;
				arrows[0].x = (int) Math.round(start_x + a_dx);
				arrows[0].y = (int) Math.round(start_y + a_dy);
				arrows[3].x = (int) Math.round(end_x - a_dx2);
				arrows[3].y = (int) Math.round(end_y - a_dy2);
				
				if (angle < angle_offset)
				{
					double ap_dx3 = Math.cos ( angle_offset - angle ) * dist_offset3;
					double ap_dy3 = Math.sin ( angle_offset - angle ) * dist_offset3;
					arrows[1].x = (int) Math.round(arrows[0].x + ap_dx3);
					arrows[1].y = (int) Math.round(arrows[0].y - ap_dy3);
					arrows[2].x = (int) Math.round(arrows[3].x - ap_dx3);
					arrows[2].y = (int) Math.round(arrows[3].y + ap_dy3);
				}
				else
				{
					double am_dx3 = Math.cos ( Math.PI - (angle-angle_offset) ) * dist_offset3;
					double am_dy3 = Math.sin ( Math.PI - (angle-angle_offset) ) * dist_offset3;
					arrows[1].x = (int) Math.round(arrows[0].x + am_dx3);
					arrows[1].y = (int) Math.round(arrows[0].y + am_dy3);
					arrows[2].x = (int) Math.round(arrows[3].x - am_dx3);
					arrows[2].y = (int) Math.round(arrows[3].y - am_dy3);
				}
			}
			else if ( end_x == start_x ) //suora pystysuuna
			{
	 			// In the vertical case angle_offset is added to the y coordinates of the corners
	 			// as a pixel amount, and line_dx shifts their x.
	 			angle_offset = Math.atan ( line_dx / (side_length/4) );
				
				// A negative angle here means end_y is above start_y on the screen, so the gap
				// points are measured upward from start.
				if (angle < 0)
				{
					arrows[0].x = (int) start_x;
					arrows[0].y = (int) Math.round(start_y - dist_offset);
					arrows[3].x = (int) start_x;
					arrows[3].y = (int) Math.round(end_y + dist_offset2);
					arrows[1].x = Math.round( arrows[0].x - line_dx);
					arrows[1].y = (int) Math.round( arrows[0].y - angle_offset);
					arrows[2].x = Math.round( arrows[3].x + line_dx);
					arrows[2].y = (int) Math.round( arrows[3].y + angle_offset);
				}
				else
				{
					arrows[0].x = (int) start_x;
					arrows[0].y = (int) Math.round(start_y + dist_offset);
					arrows[3].x = (int) start_x;
					arrows[3].y = (int) Math.round(end_y - dist_offset2);
					arrows[1].x = Math.round( arrows[0].x + line_dx);
					arrows[1].y = (int) Math.round( arrows[0].y + angle_offset);
					arrows[2].x = Math.round( arrows[3].x - line_dx);
					arrows[2].y = (int) Math.round( arrows[3].y - angle_offset);			
				}
			}
			
			// These five lines are start to arrows[0], arrows[3] to end, and then the zigzag
			// arrows[0] → arrows[1] → arrows[2] → arrows[3].
			g.drawLine((int) start_x, (int) start_y, arrows[0].x, arrows[0].y);
			g.drawLine(arrows[3].x, arrows[3].y, (int) end_x, (int) end_y);
			g.drawLine(arrows[0].x, arrows[0].y, arrows[1].x, arrows[1].y);
			g.drawLine(arrows[1].x, arrows[1].y, arrows[2].x, arrows[2].y);
			g.drawLine(arrows[2].x, arrows[2].y, arrows[3].x, arrows[3].y);
		
			// The loop starts at i+1 because segment i was just drawn with the marker.
			for (int k=i+1; k<len-1; k++)
				g.drawLine(  (int) (getPoints().get(k)  ).getX()    , (int) (getPoints().get(k)  ).getY()    , (int) (getPoints().get(k+1)).getX(), (int) (getPoints().get(k+1)).getY());
		}
	
		// The selection outline is drawn last so it sits on top of the line.
		if (selectedMode)
			this.drawSelected(g);
	}

	/**
	 * Main-method, used for testing.
	 */
	public static void main(String[] args)
	{
		// The test draws once onto the panel's Graphics without any repaint handling. Its five
		// points put the marker on (100,104)-(150,50), which is about 73.6 pixels long and so
		// above the 36-pixel limit.
		JFrame frame = new JFrame("Flow Arc Test Frame");
		JPanel panel = new JPanel();
		frame.getContentPane().add(panel);
		frame.setSize(700,800);
		frame.show();

		Point [] p = {new Point(10,10), new Point(40,34), new Point(100,104), new Point(150,50),new Point(50,300)};
		
		EventArc arc = new EventArc();
		arc.setPoints(p, p.length);
		arc.draw(panel.getGraphics());
	}

/** Dimensions of the arc */
	private int width,height;

	/**
	 * width and height start at 0 and change only through setWidth and setHeight.
	 */
	public Dimension getDimension()
	{
		return new Dimension(width, height);
	}

	/**
	 * The endpoints are written with their toString values, and the bend points are numbered from
	 * 1 in list order.
	 */
	public String getXMLRepresentation()
	{
		String xmlrep = "";
		xmlrep = xmlrep.concat("<evarc StartPoint=\""+this.getPair().getFrom().toString()+"\" EndPoint=\""+this.getPair().getTo().toString()+"\">\n");

		for (int i=0; i<this.length(); i++)
		{
			xmlrep = xmlrep.concat("<Point Num=\""+(i+1)+"\" X=\""+(this.getPoints().get(i) ).x+"\" Y=\""+(this.getPoints().get(i) ).y+"\"/>\n");
		}

		xmlrep = xmlrep.concat("</evarc>");

		return xmlrep;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Get the width of an NCES element
	 * @return width of the element
	 */
	public int getWidth()
	{
		return width;
	}
	
/**
 * Sets the width of an element
 * @param w the width
 */
	public void setWidth(int w)
	{
		width = w;
	}

/**
 * Sets the height of an element
 * @param h the height
 */
	public void setHeight(int h)
	{
		height = h;
	}
	/** Constants for property fields */
	private final int LABEL_PROP = 0;
	/**
	 * These indices are the row positions in getProperties and the cases in setProperty and
	 * getProperty.
	 */
	private final int FROM_PROP = 1;
	private final int TO_PROP = 2;
	/** Some persistent fields */
	private String label = "Event Arc";

	/**
	 * Row order follows the index constants. From and To are shown from the current pair.
	 */
	public Object[][] getProperties()
	{
		Object[][] props = new Object[3][2];
		props[LABEL_PROP][0] = "Label";
		props[LABEL_PROP][1] = label;
		props[FROM_PROP][0] = "From:";
		props[FROM_PROP][1] = getPair().getFrom();
		props[TO_PROP][0] = "To:";
		props[TO_PROP][1] = getPair().getTo();
		return props;
	}

	/**
	 * Only the label can be changed; From, To and unknown indices are ignored. A non-String label
	 * value throws ClassCastException.
	 */
	public void setProperty(int index, Object prop) throws IllegalArgumentException
	{
		switch(index)
		{
			case LABEL_PROP: label = (String)prop; break;
			default: break;
		}
	}

	/**
	 * Unknown indices return null.
	 */
	public Object getProperty(int index)
	{
		switch(index)
		{
			case LABEL_PROP: return label;
			case FROM_PROP:  return getPair().getFrom();
			case TO_PROP:  return getPair().getTo();
			default: return null;
		}
	}
	
        /**
         * The endpoints' own toString values are used, so an arc from eo1 to ei2 prints "EA: (eo1,
         * ei2)".
         */
        public String toString(){
          return "EA: ("+this.getProperty(FROM_PROP)+", "+this.getProperty(TO_PROP)+")";
        }
}
