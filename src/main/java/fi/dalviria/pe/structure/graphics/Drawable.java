package fi.dalviria.pe.structure.graphics;

import java.awt.Graphics;

/**
 * Objects implementing this interface must maintain their own set of coordinates (x, y) as well as
 * width and height. Overlapping area is also expected to be set with these values.
 * 
 *
 */
public interface Drawable {
	/**
	 * Place the object at point (x, y) where x and y are the upper left corner of this object.
	 * @param x x-coordinate at upper-left corner (left to right)
	 * @param y y-coordinate at upper-left corner (bottom to top)
	 */
	public void setXY(int x, int y);
	
	/**
	 * Tells whether this Draw item occupies this coordinate.
	 * @param x x-coordinate to be inspected
	 * @param y y-coordinate to be inspected
	 * @return true if this item occupies the point (x, y), false otherwise
	 */
	public boolean hasXY(int x, int y);
	
	/**
	 * Draws this item to current graphics. The drawn graphics is placed as the upper-left corner of this object.
	 * @see #setXY(int, int)
	 * @param g graphics to be used
	 */
	public void draw(Graphics g);
	
	/**
	 * Set the width of the object to this value. Implying classes may handle this differently based on the actual implementation.
	 * @param width new width of the object
	 */
	public void setWidth(int width);
	
	/**
	 * Set the height of the object to this value. Implying classes may handle this differently based on the actual implementation.
	 * @param height new height of the object
	 */
	public void setHeight(int height);
	
	/**
	 * Upper-left x of the area the object occupies.
	 */
	public int getX();
	
	public int getY();
	
	/**
	 * Together with getX, getY and getHeight this gives the area that hasXY checks and DrawPanel
	 * uses as its preferred size.
	 */
	public int getWidth();
	
	public int getHeight();
}
