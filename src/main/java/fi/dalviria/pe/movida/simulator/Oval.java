package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.PropEditable;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is used for simulating ovals on the simulated world.
 * 
 */
public class Oval extends Shape
{
	
	/**
	 * Constructor.
	 * 
	 */
	public Oval()
	{
		
	}
	
	/**
	 * Constructor where the location and size is given.
	 * 
	 * @param x			X-coordinate of the upper left corner
	 * @param y			Y-coordinate of the upper left corner
	 * @param width		Width of the shape
	 * @param height	Height of the shape
	 */
	public Oval(int x, int y, int width, int height)
	{
		// The shape stores its center, so the upper left corner given here is shifted by half the
		// size; with width 31 integer division puts the center 15 to the right of x.
		moveXY(x + width / 2, y + height / 2);
		setHeight(height);
		setWidth(width);
	}
	
	
	/**
	 * Draws the ellipse on the simulator screen.
	 * 
	 * @param g		Graphics
	 */
	@Override
	public void draw(Graphics g)
	{
		// Stored position is the center; drawing needs the upper left corner, so half the width
		// and height is taken off.
		int left, top, width, height;
		left = getX() - getWidth() / 2;
		top = getY() - getHeight() / 2;
		width = getWidth();
		height = getHeight();
		g.setColor(foregroundColor);
		g.drawOval(left, top, width, height);
		
		if (filled)
		{
			g.setColor(backgroundColor);
			// The fill is inset by one pixel on each side so the outline drawn above stays
			// visible.
			g.fillOval(left + 1, top + 1, width - 2, height - 2);
			g.setColor(foregroundColor);
		}
		
		if (selected)
		{
			drawSelected(g);
		}
	}
	
	
	/**
	 * Draws the selection frame around the ellipse.
	 * 
	 * @param g		Graphics
	 */
	@Override
	public void drawSelected(Graphics g)
	{
		g.setColor(PropEditable.SELECTION_COLOR);
		// The selection frame is one pixel larger on every side than the outline, so it does not
		// cover the oval itself.
		g.drawOval(getX() - getWidth() / 2 - 1, getY() - getHeight() / 2 - 1, getWidth() + 2, getHeight() + 2);
		g.setColor(foregroundColor);
	}
	
	
	/**
	 * Returns true, if the ellipse has the given point within its borders.
	 * 
	 * @param x
	 * @param y
	 * @return true or false
	 */
	@Override
	public boolean hasXY(int x, int y)
	{
		double f_x1 = 0;
		double f_y1 = 0;
		double f_x2 = 0;
		double f_y2 = 0;
		double f_dis1 = 0;
		double f_dis2 = 0;
		double eps = 0;
		
		// Eps is the focal distance of the ellipse, sqrt(a^2 - b^2) with a and b the half axes;
		// for width 10 and height 6 it is sqrt((100 - 36) / 4) = 4.
		if (getHeight() < getWidth())
			eps = Math.sqrt((Math.pow(getWidth(), 2) - Math.pow(getHeight(), 2)) / 2 / 2);
		else
			eps = Math.sqrt((Math.pow(getHeight(), 2) - Math.pow(getWidth(), 2)) / 2 / 2);
		
		// Both foci lie on the longer axis, eps away from the center on either side.
		if (getHeight() < getWidth())
		{
			f_x1 = getX() - eps;
			f_y1 = getY();
			f_x2 = getX() + eps;
			f_y2 = getY();
		}
		else
		{
			f_x1 = getX();
			f_y1 = getY() - eps;
			f_x2 = getX();
			f_y2 = getY() + eps;
		}
		
		f_dis1 = Math.sqrt(Math.pow(x - f_x1, 2) + Math.pow(y - f_y1, 2));
		f_dis2 = Math.sqrt(Math.pow(x - f_x2, 2) + Math.pow(y - f_y2, 2));
		
		// A point is inside when its summed distance to the two foci is at most the major axis
		// length; equal width and height gives eps 0 and a circle test.
		if (getHeight() < getWidth())
		{
			if ((f_dis1 + f_dis2) <= getWidth())
				return true;
			else
				return false;
		}
		else
		{
			if ((f_dis1 + f_dis2) <= getHeight())
				return true;
			else
				return false;
		}
	}

	/**
	 * This static method returns the type of the shape.
	 * 
	 * @return		Shape's type
	 */
	protected static String getType()
	{
		return "Oval";
	}
	
	
	/**
	 * Method for parsing the shape from XML representation.
	 * 
	 * @return	Shape object which is parsed. Null is returned when parsing was
	 * 			unsuccesful.
	 */
	public static Shape parse(Node node)
	{
		// get new ovals attributes
		NamedNodeMap attributes = node.getAttributes();
		
		// get coordinates
		Node nodeX = attributes.getNamedItem("x");
		// Any missing attribute makes the whole parse return null rather than a partly filled
		// oval; a value that is not an integer throws NumberFormatException.
		if (nodeX == null) return null;
		int x = Integer.parseInt(nodeX.getNodeValue());
		Node nodeY = attributes.getNamedItem("y");
		if (nodeY == null) return null;
		int y = Integer.parseInt(nodeY.getNodeValue());
		
		// get size
		Node nodeWidth = attributes.getNamedItem("width");
		if (nodeWidth == null) return null;
		int width = Integer.parseInt(nodeWidth.getNodeValue());
		Node nodeHeight = attributes.getNamedItem("height");
		if (nodeHeight == null) return null;
		int height = Integer.parseInt(nodeHeight.getNodeValue());
		
		// create a new oval
		Oval oval = new Oval(x, y, width, height);
		       
		// get the name
		Node nodeName = attributes.getNamedItem("name");
		if (nodeName == null) return null;
		// Property indexes are those used by setProperty in Shape: 0 name, 5 rotation, 6 layer, 7
		// fill style, 8 foreground, 9 background.
		oval.setProperty(NAME_PROP, nodeName.getNodeValue());
		
		// get the rotation
		Node nodeRotation = attributes.getNamedItem("rotation");
		if (nodeRotation == null) return null;
		oval.setProperty(ROT_PROP, nodeRotation.getNodeValue());
		
		// get the layer
		Node nodeLayer = attributes.getNamedItem("layer");
		if (nodeLayer == null) return null;
		oval.setProperty(LAYER_PROP, nodeLayer.getNodeValue());
		
		// get the fill style
		Node nodeFilled = attributes.getNamedItem("filled");
		if (nodeFilled == null) return null;
		oval.setProperty(FILLED_PROP, nodeFilled.getNodeValue());
		
		// get the color of lines
		Node nodeFgColor = attributes.getNamedItem("foreground");
		if (nodeFgColor == null) return null;
		oval.setProperty(FOREGROUND_PROP, nodeFgColor.getNodeValue());
		
		// get the fill color
		Node nodeBgColor = attributes.getNamedItem("background");
		if (nodeBgColor == null) return null;
		oval.setProperty(BACKGROUND_PROP, nodeBgColor.getNodeValue());
		
		return oval;
	}
	
	
	/**
	 * This method returns XML representation of the shape.
	 * Used for writing shape information to file.
	 * 
	 * @return		XML string
	 */
	@Override
	public String getXMLRepresentation()
	{
		String xml = "\n\t<Shape ";
			xml += "name=\"" + Text.escapeXml(name) + "\" ";
			xml += "type=\"" + getType() + "\" ";
			// The upper left corner is written so that parse can pass it to the corner based
			// constructor; with odd sizes integer division may shift the center by one pixel on
			// reload.
			xml += "x=\"" + (getX() - getWidth() / 2) + "\" y=\"" + (getY() - getHeight() / 2) + "\" ";
			xml += "width=\"" + getWidth() + "\" height=\"" + getHeight() + "\" ";
			xml += "rotation=\"" + rotation + "\" ";
			xml += "layer=\"" + layer + "\" ";
			xml += "filled=\"" + filled + "\" ";
			xml += "foreground=\"" + foregroundColor.getRed() + "," + foregroundColor.getGreen() + "," + foregroundColor.getBlue() + "\" ";
			xml += "background=\"" + backgroundColor.getRed() + "," + backgroundColor.getGreen() + "," + backgroundColor.getBlue() + "\" ";
			xml += ">\n";
		xml += "\t</Shape>\n";
				
		return xml;
	}
	
	

	@Override
	public Shape copy(int x, int y)
	{
		// create a new (unselected) oval having properties of this
		Oval oval = new Oval();
		
		// The copy is placed with its center at the given point and is never selected, since
		// selection is not copied.
		oval.moveXY(x, y);
		oval.setHeight(getHeight());
		oval.setWidth(getWidth());
		oval.filled = filled;
		oval.layer = layer;
		oval.name = name;
		oval.rotation = rotation;
		
		oval.setBackground(backgroundColor);
		oval.setForeground(foregroundColor);
		
		return oval;
	}


	/**
	 * Only the four edge midpoints are grab handles, each within a radius of 2 pixels.
	 */
	@Override
	public boolean isResizeZone(int x, int y)
	{
		// get the corner coordinates
		int y1 = this.getY() - this.getHeight() / 2;
		int y2 = this.getY() + this.getHeight() / 2;
		int x1 = this.getX() - this.getWidth() / 2;
		int x2 = this.getX() + this.getWidth() / 2;
		
		Point p1 = new Point(getX(), y1);		// top middle
		Point p2 = new Point(getX(), y2);		// bottom middle
		Point p3 = new Point(x2, getY());		// right middle
		Point p4 = new Point(x1, getY());		// left middle
		
		if (p1.distance(x, y) <= 2.0)
			return true;
		else if(p2.distance(x, y) <= 2.0)
			return true;
		else if(p4.distance(x, y) <= 2.0)
			return true;
		else if(p3.distance(x, y) <= 2.0)
			return true;
		else
			return false;
	}


	@Override
	public Cursor getResizeCursor(int x, int y)
	{
		// check if the point is in the resize zone
		// if yes, return the edge index to be resized
		
		// get the corner coordinates
		int y1 = this.getY() - this.getHeight() / 2;
		int y2 = this.getY() + this.getHeight() / 2;
		int x1 = this.getX() - this.getWidth() / 2;
		int x2 = this.getX() + this.getWidth() / 2;
		
		Point p1 = new Point(getX(), y1);	// top
		Point p2 = new Point(getX(), y2);	// bottom
		Point p3 = new Point(x2, getY());	// right
		Point p4 = new Point(x1, getY());	// left
		
		// The check order decides which cursor wins when handles overlap on a very small oval.
		if (p1.distance(x, y) <= 2.0)
			return new Cursor(Cursor.N_RESIZE_CURSOR);
		else if(p3.distance(x, y) <= 2.0)
			return new Cursor(Cursor.E_RESIZE_CURSOR);
		else if(p2.distance(x, y) <= 2.0)
			return new Cursor(Cursor.S_RESIZE_CURSOR);
		else if(p4.distance(x, y) <= 2.0)
			return new Cursor(Cursor.W_RESIZE_CURSOR);
		else
			return null;
	}


	@Override
	public void adjustShapeSize(int cursorType, int x, int y)
	{
		// Each case keeps the opposite edge fixed, recomputes the size from the pointer and
		// re-centers; a drag past the fixed edge gives a negative size and is ignored.
		switch (cursorType)
		{
			case (Cursor.N_RESIZE_CURSOR) :
			{
				// calculate the height from the bottom edge
				double height = this.getY() + this.getHeight() / 2.0 - y;
				
				if (height >= 0)
				{
					this.setHeight((int) height);
					// Example: bottom edge at 110 and pointer y 90 give height 20 and a new center
					// at 100.
					this.moveXY(getX(), y + (int)Math.round(height / 2));
					
					// TODO: ADD HOW BASE HEIGHT IS RECALCULATION
					if (rotation == 0)
					{
						
					}
				}
				
				break;
			}
			
			case (Cursor.S_RESIZE_CURSOR) :
			{
				// get the other corner
				int y1 = this.getY() - this.getHeight() / 2;
				
				// calculate the height
				double height = (double) y - this.getY() + this.getHeight() / 2.0;
				if (height >= 0.0)
				{
					this.setHeight((int)Math.round(height));	// round to integer
					// The new center is half the new height below the fixed top edge.
					this.moveXY(getX(), y1 + (int) Math.round(height) / 2);
					
					// TODO: ADD HOW BASE HEIGHT IS RECALCULATION
					if (rotation == 0)
					{
						
					}
				}
				
				break;
			}
			
			case (Cursor.E_RESIZE_CURSOR) :
			{
				// get the other corner
				int x1 = this.getX() - this.getWidth() / 2;
				
				// calculate the width
				double width = (double) x - this.getX() + this.getWidth() / 2.0;
				if (width >= 0)
				{
					this.setWidth((int)Math.round(width));	// round to integer
					// The new center is half the new width right of the fixed left edge.
					this.moveXY(x1 + (int)Math.round(width) / 2, this.getY());
					
					// TODO: ADD BASE WIDTH RECALCULATION
					if (rotation == 0)
					{
						
					}
				}
				
				break;
			}
			
			case (Cursor.W_RESIZE_CURSOR) :
			{
				// calculate the width from the right edge
				double width = this.getX() + this.getWidth() / 2.0 - x;
				
				if (width >= 0)
				{
					this.setWidth((int) width);
					this.moveXY(x + (int) Math.round(width / 2), getY());
					
					// TODO: ADD BASE WIDTH RECALCULATION
					if (rotation == 0)
					{
						
					}
				}
				break;
			}
		}
	}
}
