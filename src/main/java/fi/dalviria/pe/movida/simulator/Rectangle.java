package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.PropEditable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

import javax.swing.JFrame;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is used for simulating rectangles on the simulated world.
 * 
 */
public class Rectangle extends Shape
{
	/**
	 * Width of a rectangle when its rotation is 0 degrees.
	 */
	protected int baseWidth;
	
	
	/**
	 * Height of a rectangle when its rotation is 0 degrees.
	 */
	protected int baseHeight;
	
	
	private Color color;
	
	
	/**
	 * Constructor.
	 *
	 */
	public Rectangle()
	{
		
	}
	
	
	/**
	 * Constructor where the location and size is given for the shape.
	 * 
	 * @param x			X-coordinate of the upper left corner
	 * @param y			Y-coordinate of the upper left corner
	 * @param width		Width of the shape
	 * @param height	Height of the shape
	 */
	public Rectangle(int x, int y, int width, int height)
	{
		// adjust location to center location
		moveXY(x + width / 2, y + height / 2);	// has to be xy
		
		// when rotation is 0 degrees, base width and height is set 
		baseWidth = width;
		// Base width and height keep the unrotated size; getRectPoints always builds the corners
		// from these, not from the current bounding size.
		baseHeight= height;
		// Properties 4 and 3 hold the bounding height and width, which draw later replaces with
		// the size of the rotated corners.
		setProperty(HEIGHT_PROP, "" + baseHeight);	// height
		setProperty(WIDTH_PROP, "" + baseWidth);		// width
	}
	
	
	/**
	 * Draws the rectangle on the simulator screen.
	 *
	 * @param g		Graphics
	 */
	@Override
	public void draw(Graphics g)
	{
		// Drawing also rewrites the bounding size, so getWidth and getHeight follow the rotation
		// only after a draw.
		int[][] corners = getRectPoints();
		
		// update the bounding height (4) and width (3) from the rotated corners
		if ((Math.abs(corners[1][3] - corners[1][1])) > (Math.abs(corners[1][2] - corners[1][0])))
		{
			setProperty(HEIGHT_PROP, "" + Math.abs(corners[1][3] - corners[1][1]));
			setProperty(WIDTH_PROP, "" + Math.abs(corners[0][2] - corners[0][0]));
		}
		else
		{ 
			setProperty(HEIGHT_PROP, "" + Math.abs(corners[1][2] - corners[1][0]));
			setProperty(WIDTH_PROP, "" + Math.abs(corners[0][3] - corners[0][1]));
		}
		
		g.setColor(foregroundColor);
		g.drawPolygon(corners[0], corners[1], 4);

		
		if (filled)
		{
			g.setColor(backgroundColor);
			// Each corner is moved one pixel toward the inside so the fill does not paint over the
			// outline; this assumes the unrotated corner layout.
			corners[0][0]--;
			corners[0][1]++;
			corners[0][2]++;
			corners[0][3]--;
			corners[1][0]--;
			corners[1][1]--;
			corners[1][2]++;
			corners[1][3]++;

			g.fillPolygon(corners[0], corners[1], 4);
			g.setColor(foregroundColor);
		}
		
		
		if (selected)
		{
			drawSelected(g);
		}
	}
	

	
	private int[][] getRectPoints()
	{
		int x;
		int y;
		/*
		 *  1---0		0 ; even
		 *  |   |		1 ; odd
		 *  2---3
		 */ 
		
		x = getX();
		y = getY();
		
		double angle;
		double angle0;
		double diagdis;
		
		/* get rotation angle of the rectangle */
		int rot = (Integer) getProperty(ROT_PROP);
		// Rotation is reduced to one turn, then into -180..180; example 2925 gives 2925 - 8*360 =
		// 45.
		if (rot >= 360)
		{
			// remove full turns
			rot -= (rot / 360) * 360;
		}
		else if (rot <= -360)
		{
			// adjustment for negative turns
			rot += (rot / 360) * 360;
		}
		
		if (rot > 180)
		{
			// adjustment so that rotation angle is between -180 and 180 degrees
			rot -= 360;
		}
		else if (rot < -180)
		{
			// Example -200 becomes 160.
			rot = 360 + rot;
		}
		
		/* calculate corner points of the rectangle */
		// q1
		angle0 = Math.atan((double) (baseHeight) / (baseWidth));
		angle = (Math.PI * rot) / (180);
		// Halves use integer division, so odd sizes lose half a pixel in the diagonal length.
		diagdis = Math.sqrt(Math.pow(baseWidth / 2, 2) + Math.pow(baseHeight / 2, 2));
		
		int[] corx = new int[4];
		int[] cory = new int[4];
		
		// corner 0:
		corx[0] = (x + (int) Math.round(diagdis * Math.cos(angle + angle0)));
		cory[0] = (y + (int) Math.round(diagdis * Math.sin(angle + angle0)));
		
		// corner 1:
		corx[1] = (x + (int) Math.round(diagdis * Math.cos(angle + (Math.PI - angle0))));
		cory[1] = (y + (int) Math.round(diagdis * Math.sin(angle + (Math.PI - angle0))));

		// corner 2:
		corx[2] = (x + (int) Math.round(diagdis * Math.cos(angle + (Math.PI + angle0))));
		cory[2] = (y + (int) Math.round(diagdis * Math.sin(angle + (Math.PI + angle0))));
		
		// corner 3:
		corx[3] = (x + (int) Math.round(diagdis * Math.cos(angle + (-angle0))));
		cory[3] = (y + (int) Math.round(diagdis * Math.sin(angle + (-angle0))));
		
		// Row 0 holds the x coordinates and row 1 the y coordinates, matching the drawPolygon and
		// Polygon argument order.
		int[][] corners = new int[2][4];
		corners[0][0] = corx[0];
		corners[1][0] = cory[0];
		corners[0][1] = corx[1];
		corners[1][1] = cory[1];
		corners[0][2] = corx[2];
		corners[1][2] = cory[2];
		corners[0][3] = corx[3];
		corners[1][3] = cory[3];

		return corners;
	}

	
	/**
	 * Draws one rectangle rotated by 2925 degrees, which is 45 after reduction, into a test window
	 * after a one second pause so the window is shown first.
	 */
	public static void main(String argv[])
	{
		JFrame frame = new JFrame("Test Rectangle");

		frame.setSize(640, 480);
		frame.setVisible(true);

		Rectangle rectangle = new Rectangle(100, 100, 50, 30);
		rectangle.setProperty(ROT_PROP, "" + 2925);
		
		try
		{
			Thread.sleep(1000);
		}
		catch (Exception e)
		{
			// do nothing
		}
		rectangle.draw(frame.getGraphics());
	}
	
	
	/**
	 * Returns true, if the rectangle has the given point within its borders.
	 * 
	 * @param x
	 * @param y
	 * @return true or false
	 */
	@Override
	public boolean hasXY(int x, int y)
	{
		// Hit testing uses the rotated corners, so clicks follow the drawn outline.
		int[][] corners = getRectPoints();
		Polygon poly = new Polygon(corners[0], corners[1], 4);
		
		return poly.contains(x, y);
	}

	
	/**
	 * Draws the selection frame around the rectangle.
	 * 
	 * @param g		Graphics
	 */
	@Override
	public void drawSelected(Graphics g)
	{
		g.setColor(PropEditable.SELECTION_COLOR);
		
		int[][] corners = getRectPoints();
		
		g.drawPolygon(corners[0], corners[1], 4);
		
		// change color back
		g.setColor(foregroundColor);
	}

	
	/**
	 * This static method returns the type of the shape.
	 * 
	 * @return		Shape's type
	 */
	protected static String getType()
	{
		return "Rectangle";
	}
	
	
	/**
	 * Method for parsing the shape from XML representation.
	 * 
	 * @return	Shape object which is parsed. Null is returned when parsing was
	 * 			unsuccesful.
	 */
	public static Shape parse(Node node)
	{
		NamedNodeMap attributes = node.getAttributes();
		
		// get coordinates
		Node nodeX = attributes.getNamedItem("x");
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
		
		// create a new rectangle
		Rectangle rect = new Rectangle(x, y, width, height);
		       
		// get the name
		Node nodeName = attributes.getNamedItem("name");
		if (nodeName == null) return null;
		rect.setProperty(NAME_PROP, nodeName.getNodeValue());
		
		// get the rotation
		Node nodeRotation = attributes.getNamedItem("rotation");
		if (nodeRotation == null) return null;
		rect.setProperty(ROT_PROP, nodeRotation.getNodeValue());
		
		// get the layer
		Node nodeLayer = attributes.getNamedItem("layer");
		if (nodeLayer == null) return null;
		rect.setProperty(LAYER_PROP, nodeLayer.getNodeValue());
		
		// get the fill style
		Node nodeFilled = attributes.getNamedItem("filled");
		if (nodeFilled == null) return null;
		rect.setProperty(FILLED_PROP, nodeFilled.getNodeValue());
		
		// get the color of lines
		Node nodeFgColor = attributes.getNamedItem("foreground");
		if (nodeFgColor == null) return null;
		rect.setProperty(FOREGROUND_PROP, nodeFgColor.getNodeValue());
		
		// get the fill color
		Node nodeBgColor = attributes.getNamedItem("background");
		if (nodeBgColor == null) return null;
		rect.setProperty(BACKGROUND_PROP, nodeBgColor.getNodeValue());
		
		return rect;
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
			xml += "x=\"" + (getX() - baseWidth / 2) + "\" y=\"" + (getY() - baseHeight / 2) + "\" ";
			// Unlike the oval, the base size is written, so rotation and size are reloaded
			// separately; x and y also come from the base size.
			xml += "width=\"" + baseWidth + "\" height=\"" + baseHeight + "\" ";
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
		// create a new (unselected) rectangle having properties of this
		Rectangle rect = new Rectangle();
		
		rect.moveXY(x, y);
		rect.setHeight(this.getHeight());
		rect.setWidth(this.getWidth());
		rect.filled = filled;
		rect.layer = layer;
		rect.name = name;
		rect.rotation = rotation;
		// Base size must be copied too, since drawing and hit testing are built from it and not
		// from width and height.
		rect.baseWidth = baseWidth;
		rect.baseHeight = baseHeight;
		
		rect.setBackground(backgroundColor);
		rect.setForeground(foregroundColor);
		
		return rect;
	}


	@Override
	public boolean isResizeZone(int x, int y)
	{
		// The edge areas handled by Shape are checked first; the corners with a 2 pixel radius are
		// added here.
		if (super.isResizeZone(x, y))
			return true;
		else
		{
			// get the corner coordinates
			int y1 = this.getY() - this.getHeight() / 2;
			int y2 = this.getY() + this.getHeight() / 2;
			int x1 = this.getX() - this.getWidth() / 2;
			int x2 = this.getX() + this.getWidth() / 2;
			
			Point p1 = new Point(x1, y1);	// top left
			Point p2 = new Point(x2, y1);	// top right
			Point p3 = new Point(x2, y2);	// bot right
			Point p4 = new Point(x1, y2);	// bot left
			
			if (p1.distance(x, y) <= 2.0)
				return true;
			else if(p2.distance(x, y) <= 2.0)
				return true;
			else if(p3.distance(x, y) <= 2.0)
				return true;
			else if(p4.distance(x, y) <= 2.0)
				return true;
			else
				return false;
		}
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
		
		Point p1 = new Point(x1, y1);	// top left
		Point p2 = new Point(x2, y1);	// top right
		Point p3 = new Point(x2, y2);	// bot right
		Point p4 = new Point(x1, y2);	// bot left
		
		// Corners are tested before edges so a point near a corner picks the diagonal cursor.
		if (p2.distance(x, y) <= 2.0)
			return new Cursor(Cursor.NE_RESIZE_CURSOR);
		else if(p1.distance(x, y) <= 2.0)
			return new Cursor(Cursor.NW_RESIZE_CURSOR);
		else if(p3.distance(x, y) <= 2.0)
			return new Cursor(Cursor.SE_RESIZE_CURSOR);
		else if(p4.distance(x, y) <= 2.0)
			return new Cursor(Cursor.SW_RESIZE_CURSOR);
		else if (Math.abs(y1 - y) <= 2 && x >= x1 && x <= x2)
			return new Cursor(Cursor.N_RESIZE_CURSOR);
		else if (Math.abs(x2 - x) <= 2 && y <= y2 && y >= y1)
			return new Cursor(Cursor.E_RESIZE_CURSOR);
		else if (Math.abs(y2 - y) <= 2 && x >= x1 && x <= x2)
			return new Cursor(Cursor.S_RESIZE_CURSOR);
		else if (Math.abs(x1 - x) <= 2 && y <= y2 && y >= y1)
			return new Cursor(Cursor.W_RESIZE_CURSOR);
		else
			return null;
	}


	@Override
	public void adjustShapeSize(int cursorType, int x, int y)
	{
		// Diagonal cursors fall into two of these blocks, so for example NE changes both height
		// and width in one call.
		if (cursorType == Cursor.N_RESIZE_CURSOR 
				|| cursorType == Cursor.NE_RESIZE_CURSOR
				|| cursorType == Cursor.NW_RESIZE_CURSOR)
		{
			// calculate the height from the bottom edge
			double height = this.getY() + this.getHeight() / 2.0 - y;
			
			if (height >= 0)
			{
				this.setHeight((int)Math.round(height));	// round to integer
				this.moveXY(getX(), y + (int) Math.round(height / 2));
				
				// Base size is only updated when unrotated, since a rotated bounding size does not
				// equal the base size.
				if (this.rotation == 0)
					this.baseHeight = (int) Math.round(height);
			}
		}
		
		if (cursorType == Cursor.E_RESIZE_CURSOR 
			|| cursorType == Cursor.NE_RESIZE_CURSOR
			|| cursorType == Cursor.SE_RESIZE_CURSOR)
		{
			// calculate the width
			double width = (double) x - this.getX() + this.getWidth() / 2.0;
			
			if (width >= 0)
			{
				this.setWidth((int) Math.round(width));		// round
				// The new center is half the new width left of the pointer, keeping the left edge
				// in place.
				this.moveXY(x - (int) Math.round(width / 2), this.getY());
				
				if (this.rotation == 0)
					this.baseWidth = (int) Math.round(width);
			}
		}
		
		if (cursorType == Cursor.S_RESIZE_CURSOR
				|| cursorType == Cursor.SW_RESIZE_CURSOR
				|| cursorType == Cursor.SE_RESIZE_CURSOR)	
		{
			// calculate the height
			double height = (double) y - this.getY() + this.getHeight() / 2.0;
			if (height >= 0)
			{
				this.setHeight((int) Math.round(height));
				// The new center is half the new height above the pointer, keeping the top edge in
				// place.
				this.moveXY(getX(), y - (int) (Math.round(height / 2)));
				
				if (this.rotation == 0)
					this.baseHeight = (int) Math.round(height);
			}
		}
		
		if (cursorType == Cursor.W_RESIZE_CURSOR
			|| cursorType == Cursor.NW_RESIZE_CURSOR
			|| cursorType == Cursor.SW_RESIZE_CURSOR)
		{
			// calculate the width from the right edge
			double width = this.getX() + this.getWidth() / 2.0 - x;
			if (width >= 0.0)
			{
				this.setWidth((int) Math.round(width));
				this.moveXY(x + (int) Math.round(width / 2), getY());
				
				if (this.rotation == 0)
					this.baseWidth = (int) Math.round(width);
			}
		}
	}
}
