package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Connectable;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropEditable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * Base class for event signal inputs and outputs
 */
public abstract class EventIO extends IO implements PropEditable,Drawable,Connectable
{
  /**
   * A continuous IO may only be connected by event arcs to IOs of the same continuity. setProperty
   * and the connectToIO methods check this.
   */
  private boolean continuous = false;
	/**
	 * The getProperties method
	 * @return Object[][] array to used on PropertyEditor list
	 */
	public Object[][] getProperties()
	{
		// Row 5 holds the continuous flag. setProperty and getProperty handle that index here and
		// pass every other index to the superclass.
		Object[][] props = new Object[6][2];
		props[0][0] = "Label";
		props[0][1] = getLabel();
		props[1][0] = "x";
		props[1][1] = new Integer(getX());
		props[2][0] = "y";
		props[2][1] = new Integer(getY());
		props[3][0] = "width";
		props[3][1] = new Integer(getWidth());
		props[4][0] = "height";
		props[4][1] = new Integer(getHeight());
		props[5][0] = "Continuous type";
		props[5][1] = Boolean.valueOf(isContinuous());
		
		return props;
	}
	
	/**
	 * Changes the properties of the event IO. If property index points the
	 * continuous field, checks if rules allow the continuous property to
	 * be changed, that is, if all connected event arcs have the same
	 * continuity at their other end.
	 * 
	 * @param index Field id number
	 * @param value New value for the property field
	 */
	public void setProperty(int index,Object value) throws IllegalArgumentException
	{
		if (index == CONTINUOUS_PROP)
		{
			EventArc ea;
			boolean cont = false;
			try
			{
				// A value that is not a String causes a ClassCastException, which is reported as
				// an IllegalArgumentException. Any string other than "true", ignoring case, means
				// false.
				cont = Boolean.valueOf((String) value).booleanValue();
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("The selection is expected in string form.");
			}
			// The flag changes only if every attached event arc has an opposite end of the new
			// continuity. Otherwise it throws and leaves the flag unchanged.
			for (Arc a : getIncomingArcs())
			{
				if (a instanceof EventArc)
				{
					ea = (EventArc) a;
					if (ea.getPair().getFrom().isContinuous() != cont)
						throw new IllegalArgumentException("There cannot be discrete event signals to a continuous event IO or vice versa");
				}
			}
			for (Arc a : getOutgoingArcs())
			{
				if (a instanceof EventArc)
				{
					ea = (EventArc) a;
					if (ea.getPair().getTo().isContinuous() != cont)
						throw new IllegalArgumentException("There cannot be discrete event signals from a continuous event IO or vice versa");
				}
			}
			setContinuous(cont);
		}
		else
			super.setProperty(index,value);
	}
	
/**
 * Draws a selection borderline for the selected item
 * @param g Graphic object used for draw
 */

	public void drawSelected(Graphics g)
	{
		g.setColor(PropEditable.SELECTION_COLOR);

		g.drawPolygon(
		new int[] {getX(),getX()+getWidth()/2,getX()+getWidth(),getX()+getWidth()/2},
		new int[] {getY()+getHeight()/2,getY(),getY()+getHeight()/2,getY()+getHeight()},
		4);

		g.setColor(Color.black);
	}

  /**
   * Returns a selected field. Handles separately the continuous property.
   * @param index Number of the property field
   * @return Wanted property as an Object 
   */
	public Object getProperty(int index)
	{
		if (index == CONTINUOUS_PROP)
			return Boolean.valueOf(isContinuous());
		else
			return super.getProperty(index);
	}
	
  /**
   * Draws the event IO on the screen as a square rotated 45 degrees. A continuous IO
   * gets a second, inner edge line.
   * @param g Graphics object used in drawing
   */
	public void draw(Graphics g)
	{
    int[] coordinatesX = {getX(), getX()+getWidth()/2, getX()+getWidth(), getX()+getWidth()/2};
    int[] coordinatesY = {getY()+getHeight()/2, getY(), getY()+getHeight()/2, getY()+getHeight()};
    g.drawPolygon(coordinatesX, coordinatesY, 4);
    
    // The fill is inset by one pixel, so the white fill does not cover the outline drawn just
    // above.
    coordinatesX[0]++;
    coordinatesX[2]--;
    coordinatesY[1]++;
    coordinatesY[3]--;
    
    g.setColor(Color.white);
    g.fillPolygon(coordinatesX, coordinatesY, 4);
    
    g.setColor(Color.black);
    if (isContinuous())
    {
      // A continuous IO gets a second outline one more pixel inside the first.
      coordinatesX[0]++;
      coordinatesX[2]--;
      coordinatesY[1]++;
      coordinatesY[3]--;
      g.drawPolygon(coordinatesX, coordinatesY, 4);
    }
		
		if (getSelectedMode()) drawSelected(g);
	}
	
  /**
   * Handles the event when mouse is pressed or clicked on top of the IO
   * @param mouseX x-coordinate of the mouse pointer 
   * @param mouseY y-coordinate of the mouse pointer
   * @return True if the pair of coordinates is contained with the object
   */
	public boolean hasXY(int mouseX, int mouseY)
  {
    int[] coordinatesX = {getX(), getX()+getWidth()/2, getX()+getWidth(), getX()+getWidth()/2};
    int[] coordinatesY = {getY()+getHeight()/2, getY(), getY()+getHeight()/2, getY()+getHeight()};
    // Hits are tested against the diamond shape, not the bounding box, so clicks in the corners
    // miss.
    return new Polygon(coordinatesX, coordinatesY, 4).contains(mouseX, mouseY);
  }
  
	/**
	 * Set the Continuous property for an IO
	 * @param target Continuous/not continuous
	 */
  public void setContinuous(boolean target)
	{
		continuous = target;
	}
  
  /**
   * Get the Continuous property of an IO
   * @return true if continuous
   */
	public boolean isContinuous()
	{
		return continuous;
	}
  
  /**
   * Get the intersection point with the line from the center of the IO to the given point and the edge of the element
   * @return Return the intersection point as an array {intersection_x, intersection_y}
   */
  public int[] getIntersectionPoint(int x, int y)
  {
    int my_x = getX();
    int my_y = getY();
    int my_h = getHeight();
    int my_w = getWidth();
    int intersection[]=null;
    int cross_x;
    int cross_y;
    double dx = my_x + my_w/2;
    double dy = my_y + my_h/2;
    double k;
    
    // k is the slope from the centre to (x, y). When x equals the centre x, k is infinite and only
    // the top or bottom branch can match.
    k = (y-dy)/(x-dx);
    
    // The result is snapped to the nearest diamond vertex: left or right when |k| <= 1, top or
    // bottom otherwise. It is null when no branch matches, for example when the point is inside
    // the box.
    if (my_x >= x && (k >= -1 && k <= 1))
    {
      cross_x = my_x;
      cross_y = my_y+my_h/2;
      intersection = new int[] {cross_x, cross_y};
    }
    else if (my_x+my_w < x && (k >= -1 && k <= 1))
    {
      cross_x = my_x+my_w;
      cross_y = my_y+my_h/2;
      intersection = new int[] {cross_x, cross_y};
    }
    else if (my_y > y && Math.abs(k) >= 1)
    {
      cross_x = my_x+my_w/2;
      cross_y = my_y;
      intersection = new int[] {cross_x, cross_y};
    }
    else if (my_y+my_h < y && Math.abs(k) >= 1)
    {
      cross_x = my_x+my_w/2;
      cross_y = my_y+my_h;
      intersection = new int[] {cross_x, cross_y};
    }
    
    return intersection;
  }
  public void copyData(EventIO o){
    super.copyData(o);
    continuous = o.continuous;
  }
}
