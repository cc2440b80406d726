package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.PropEditable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Polygon;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Line stored as two end points ordered so startX is never greater than endX, plus a centre and a
 * rotation in degrees.
 */
public class Line extends Shape {
	protected int startX;
	protected int startY;
	protected int endX;
	protected int endY;
	private Color color;
	private boolean resizeStart;
	
	public Line(){
		super();
	}
	
	public Line(int x1, int y1, int x2, int y2){
		super();
		// Properties 4 and 3 are height and width; they must be set before moveXY, which centres
		// on the bounding box.
		setProperty(HEIGHT_PROP, "" + Math.abs(y1 - y2));
		setProperty(WIDTH_PROP, "" + Math.abs(x1 - x2));
		int a = (x1 <= x2) ? x1 : x2;
		int b = (y1 <= y2) ? y1 : y2;
		moveXY(a + getWidth()/2, b + getHeight()/2);
		// The end points are swapped so the left one comes first; for equal x the second point
		// becomes the start.
		startX = x1 < x2 ? x1 : x2; 
		startY = x1 < x2 ? y1 : y2;
		endX = x1 < x2 ? x2 : x1; 
		endY = x1 < x2 ? y2 : y1; 
	}
	
	/**
	 * Draws a Line.
	 */
	public void draw(Graphics g) {
		int[][] points = getLinePoints();
		int[] xPoints = points[0];
		int[] yPoints = points[1];
		//draw the new line
		g.setColor(foregroundColor);
		// A two-point polygon draws just the segment between the rotated end points.
		g.drawPolygon(xPoints, yPoints, 2);
		//save the old points into width and height
		setProperty(HEIGHT_PROP, "" + Math.abs(yPoints[1] - yPoints[0]));
		setProperty(WIDTH_PROP, "" + Math.abs(xPoints[1] - xPoints[0]));
		if (selected)
			drawSelected(g);
	}
	
	/**
	 * Returns the actual 2D coordinates of the 2 selectable points on the line
	 * @return first table of the result contains x-coordinates, second contains y-coordinates
	 */
	private int[][] getLinePoints(){
		int x = getX();
		int y = getY();
		// Property 5 is the rotation in degrees; it is folded into the range -180 to 180, e.g. 450
		// gives 90 and 200 gives -160.
		int rot = ((Integer)getProperty(ROT_PROP)).intValue();
		//recalculate the rotation angle between -180 and 180
		if (rot >= 360)
			rot -= (rot/360)*360;
		else if (rot <= -360)
			rot += (rot/360)*360;
		if (rot > 180)
			rot -= 360;
		else if (rot < -180)
			rot = 360+rot;
		//this is the angle on the zero point of the circle
		double angle = Math.atan((double)(Math.abs(startY - endY))/(double)(Math.abs(startX - endX)));
		double rotationInRadians = Math.PI*(double)rot/180;
		// Integer halves are used, e.g. a 3 by 4 line gives r = sqrt(1 + 4), about 2.24, not 2.5.
		double r = Math.sqrt(Math.pow(Math.abs(startY - endY)/2, 2) + Math.pow(Math.abs(startX - endX)/2, 2));//half the length of the line
		//from this and the center point we can calculate the locations of ends of the line
		int xPoints[] = new int[2];
		int yPoints[] = new int[2];
		double angle1 = 0;
		// A rising line (start below end on screen) mirrors the angle so the first point stays the
		// start end.
		if (startY > endY){
			angle1 = Math.PI - angle + rotationInRadians;
			xPoints[0] = x + (int)Math.round(r*Math.cos(angle1));
			yPoints[0] = y + (int)Math.round(r*Math.sin(angle1));
			angle1 = 0 - angle + rotationInRadians;
			xPoints[1] = x + (int)Math.round(r*Math.cos(angle1));
			yPoints[1] = y + (int)Math.round(r*Math.sin(angle1));
		}
		else{
			angle1 = Math.PI + angle + rotationInRadians;
			xPoints[0] = x + (int)Math.round(r*Math.cos(angle1));
			yPoints[0] = y + (int)Math.round(r*Math.sin(angle1));
			angle1 = 0 + angle + rotationInRadians;
			xPoints[1] = x + (int)Math.round(r*Math.cos(angle1));
			yPoints[1] = y + (int)Math.round(r*Math.sin(angle1));
		}		
		// Only the first two columns are filled; the rest stay zero and callers read indices 0 and
		// 1.
		int[][] result = new int[2][4];
		result[0][0] = xPoints[0];
		result[1][0] = yPoints[0];
		result[0][1] = xPoints[1];
		result[1][1] = yPoints[1];
		return result;
	}
	
	public void drawSelected(Graphics g) {
		//now draw the selection symbol
		g.setColor(PropEditable.SELECTION_COLOR);
		int[][] selectPoints = getLinePoints();
		int[] xPoints = new int[4];
		int[] yPoints = new int[4];
		// The x offsets flip sign with the slope, so the outline is a parallelogram of about 4
		// pixels around the segment.
		xPoints[0] = selectPoints[0][0] - (startY > endY ? 2 : -2);
		xPoints[1] = selectPoints[0][0] + (startY > endY ? 2 : -2);
		xPoints[2] = selectPoints[0][1] + (startY > endY ? 2 : -2);
		xPoints[3] = selectPoints[0][1] - (startY > endY ? 2 : -2);
		yPoints[0] = selectPoints[1][0] - 2;
		yPoints[1] = selectPoints[1][0] + 2;
		yPoints[2] = selectPoints[1][1] + 2;
		yPoints[3] = selectPoints[1][1] - 2;
		g.drawPolygon(xPoints, yPoints, 4);
		g.setColor(foregroundColor);
	}
	
	/**
	 * Hit test uses a 4-pixel outline around the drawn segment, like the one drawSelected draws.
	 */
	public boolean hasXY(int x, int y) {
		int[][] points = getLinePoints();
		int[] xPoints = new int[4];
		int[] yPoints = new int[4];
		xPoints[0] = points[0][0] - ((points[0][1] - points[0][0]) * (points[1][1] - points[1][0]) < 0 ? 2 : -2);
		xPoints[1] = points[0][0] + ((points[0][1] - points[0][0]) * (points[1][1] - points[1][0]) < 0 ? 2 : -2);
		xPoints[2] = points[0][1] + ((points[0][1] - points[0][0]) * (points[1][1] - points[1][0]) < 0 ? 2 : -2);
		xPoints[3] = points[0][1] - ((points[0][1] - points[0][0]) * (points[1][1] - points[1][0]) < 0 ? 2 : -2);
		yPoints[0] = points[1][0] - 2;
		yPoints[1] = points[1][0] + 2;
		yPoints[2] = points[1][1] + 2;
		yPoints[3] = points[1][1] - 2;
		Polygon poly = new Polygon(xPoints, yPoints, xPoints.length);
		if (poly.contains(x,y))
			return true;
		else
			return false;
	}
	
	/**
	 * Get the type of the line.
	 * @return String with the type.
	 */
	protected static String getType() {
		return "Line";
	}
	
	/**
	 * Creates a shape from the XML representation.
	 * @param node
	 * @return the new Line or null if an attribute is missing
	 */
	public static Shape parse(Node node) {
		NamedNodeMap attributes = node.getAttributes();
		Node xNode;
		int x;
		Node yNode;
		int y;
		Node x1Node;
		int x1;
		Node y1Node;
		int y1;
		Node x2Node;
		int x2;
		Node y2Node;
		int y2;
		Line s;
		Node nameNode;
		Node rotNode;
		Node layerNode;
		Node filledNode;
		Node foreNode;
		Node backNode;

		xNode = attributes.getNamedItem("x");
		if (xNode == null)
			return null;
		else
			x = Integer.parseInt(xNode.getNodeValue());

		yNode = attributes.getNamedItem("y");
		if (yNode == null)
			return null;
		else
			y = Integer.parseInt(yNode.getNodeValue());

		x1Node = attributes.getNamedItem("x1");
		if (x1Node == null)
			return null;
		else
			x1 = Integer.parseInt(x1Node.getNodeValue());

		y1Node = attributes.getNamedItem("y1");
		if (y1Node == null)
			return null;
		else
			y1 = Integer.parseInt(y1Node.getNodeValue());

		x2Node = attributes.getNamedItem("x2");
		if (x2Node == null)
			return null;
		else
			x2 = Integer.parseInt(x2Node.getNodeValue());

		y2Node = attributes.getNamedItem("y2");
		if (y2Node == null)
			return null;
		else
			y2 = Integer.parseInt(y2Node.getNodeValue());

		// The constructor centres the line on its points; moveXY then puts it at the saved centre.
		s = new Line(x1, y1, x2, y2);
		s.moveXY(x, y);
		
		nameNode = attributes.getNamedItem("name");
		if (nameNode == null)
			return null;
		s.setProperty(NAME_PROP, nameNode.getNodeValue());
		
		rotNode = attributes.getNamedItem("rotation");
		if (rotNode == null)
			return null;
		s.setProperty(ROT_PROP, rotNode.getNodeValue());
		
		layerNode = attributes.getNamedItem("layer");
		if (layerNode == null)
			return null;
		s.setProperty(LAYER_PROP, layerNode.getNodeValue());
		
		filledNode = attributes.getNamedItem("filled");
		if (filledNode == null)
			return null;
		s.setProperty(FILLED_PROP, filledNode.getNodeValue());
		
		foreNode = attributes.getNamedItem("foreground");
		if (foreNode == null)
			return null;
		s.setProperty(FOREGROUND_PROP, foreNode.getNodeValue());
		
		backNode = attributes.getNamedItem("background");
		if (backNode == null)
			return null;
		s.setProperty(BACKGROUND_PROP, backNode.getNodeValue());
		
		return s;
	}
	

	/**
	 * Creates an XML representation of a Shape.
	 * @return String with the representation
	 */
	public String getXMLRepresentation() {
		String result = "\n\t<Shape name=\"" + Text.escapeXml(name) + 
			"\" type=\"" + getType() + 
			"\" x=\"" + getX() +
			"\" y=\"" + getY() +
			"\" x1=\"" + startX +
			"\" y1=\"" + startY +
			"\" x2=\"" + endX +
			"\" y2=\"" + endY +
			"\" rotation=\"" + rotation + 
			"\" layer=\"" + layer + 
			"\" filled=\"" + filled +  
			"\" foreground=\"" + foregroundColor.getRed() + "," + foregroundColor.getGreen() + "," + foregroundColor.getBlue() +
			"\" background=\"" + backgroundColor.getRed() + "," + backgroundColor.getGreen() + "," + backgroundColor.getBlue() +  
			"\" >\n";
		result += "\t</Shape>\n";
		return result;
	}
	
	/**
	 * Copies fields directly rather than through the constructor, so the end points and rotation
	 * stay as they are.
	 */
	public Shape copy(int x, int y) {
		Shape s = new Line();
		s.moveXY(x, y);
		s.setHeight(getHeight());
		s.setWidth(getWidth());
		s.filled = filled;
		s.layer = layer;
		s.name = name;
		s.rotation = rotation;
		((Line)s).startX = startX; 
		((Line)s).startY = startY;
		((Line)s).endX = endX; 
		((Line)s).endY = endY; 		
		s.setBackground(backgroundColor);
		s.setForeground(foregroundColor);
		return s;
	}
	
	/**
	 * Picks the end point to be moved and returns the resize cursor if the
	 * given point is over a corner of the bounding box.
	 */
	public Cursor getResizeCursor(int x, int y) {
		int[][] linePoints = getLinePoints();
		//if the cursor is over one of the 2 points of the line
		if (linePoints[0][0] - 2 <= x && linePoints[0][0] + 2 >= x &&
				linePoints[1][0] - 2 <= y && linePoints[1][0] + 2 >= y){
			//only move end point 1
			resizeStart = true;
		}
		else if (linePoints[0][1] - 2 <= x && linePoints[0][1] + 2 >= x &&
					linePoints[1][1] - 2 <= y && linePoints[1][1] + 2 >= y){
			//only move end point 2
			resizeStart = false;
		}
		else if ( Math.sqrt(Math.pow((double)x - (double)startX,2) + Math.pow((double)y - (double)startY,2))
					< Math.sqrt(Math.pow((double)x - (double)endX,2) + Math.pow((double)y - (double)endY,2))){
			//only move end point 1
			resizeStart = true;
		}
		else{
			//only move end point 2
			resizeStart = false;
		}
		//if the cursor is over one of the corners of the bounding box
		if (getY()-getHeight()/2 - 2 <= y && getY()-getHeight()/2 + 2 >= y){
			if (getX() + getWidth()/2 - 2 <= x && getX() + getWidth()/2 + 2 >= x){
				return new Cursor(Cursor.HAND_CURSOR);
			}
			if (getX() - getWidth()/2 - 2 <= x && getX() - getWidth()/2 + 2 >= x){
				return new Cursor(Cursor.HAND_CURSOR);
			}
		}
		else if (getY()+getHeight()/2 - 2 <= y && getY()+getHeight()/2 + 2 >= y){
			if (getX() + getWidth()/2 - 2 <= x && getX() + getWidth()/2 + 2 >= x){
				return new Cursor(Cursor.HAND_CURSOR);
			}
			if (getX() - getWidth()/2 - 2 <= x && getX() - getWidth()/2 + 2 >= x){
				return new Cursor(Cursor.HAND_CURSOR);
			}
		}
		return null;
	}
	
	/**
	 * Changes size of the shape if it has been selected.
	 * @param cursorType - cursor symbol indicating which kind of redimension is made to the shape
	 * @param x - x-coordinate of the resize place
	 * @param y - y-coordinate of the resize place
	 */
	public void adjustShapeSize(int cursorType, int x, int y) {
		switch (cursorType) {
			case Cursor.HAND_CURSOR:
			// The rotated end points are read before rotation is cleared, so the fixed end stays
			// where it was on screen.
			int[][] lPoints = getLinePoints();
				if (resizeStart){
					rotation = 0;
					endX = lPoints[0][1];
					endY = lPoints[1][1];
					startX = x;
					startY = y;
					// If the dragged end crosses the fixed end, they are swapped to keep start on
					// the left, and resizeStart flips to follow the dragged end.
					if (startX > endX){
						//rotate it around the other starting point
						endX = startX;
						endY = startY;
						startX = lPoints[0][1];
						startY = lPoints[1][1];
						resizeStart = !resizeStart;
					}
					setProperty(HEIGHT_PROP, "" + Math.abs(endY - startY));
					setProperty(WIDTH_PROP, "" + Math.abs(endX - startX));
					
					// Recentres on the new bounding box; the centre y is above or below the start
					// depending on the slope.
					moveXY((int)Math.round(startX + getWidth()/2.0), startY < endY ?
						(int)Math.round(startY + getHeight()/2.0) : (int)Math.round(startY - getHeight()/2.0));
				}
				else{
					rotation = 0;
					startX = lPoints[0][0];
					startY = lPoints[1][0];
					endX = x;
					endY = y;
					if (startX > endX){
						//rotate it around the other starting point
						startX = endX;
						startY = endY;
						endX = lPoints[0][0];
						endY = lPoints[1][0];
						resizeStart = !resizeStart;
					}
					setProperty(HEIGHT_PROP, "" + Math.abs(endY - startY));
					setProperty(WIDTH_PROP, "" + Math.abs(endX - startX));
					moveXY(startX + getWidth()/2, startY < endY ?
						startY + getHeight()/2 : startY - getHeight()/2);
				}
				break;
		}
	}

}
