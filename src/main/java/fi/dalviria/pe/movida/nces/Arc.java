/*
 * Models a directed connection between two NCES elements as a polyline of points, whose first
 * point sits on the source element and whose last sits on the target. The constructor registers
 * the arc with Connectable endpoints and places its ends. assignPoints picks two anchors from the
 * elements' bounding boxes, and recalculateEndPoints then clips the ends to each element's
 * outline, aiming at the other element or at the nearest bend. Editing methods add, move and
 * remove inner bend points by mouse position, while draw paints the arrow head at the last point
 * and, when selected, bend and end markers.
 */
package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Connectable;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.DrawableCollection;
import fi.dalviria.pe.movida.PropEditable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;
import java.util.Vector;

public abstract class Arc extends NCESElement implements Drawable, PropEditable  {

	public static final int WEIGHT_DECIMALS = 3;
	/**
	 * Formats weights with no forced decimals and at most WEIGHT_DECIMALS fraction digits, so 2.0
	 * prints as "2" and 1.23456 as "1.235".
	 */
	public static final DecimalFormat weightFormat = new DecimalFormat("0.#");
	static
	{
		weightFormat.setMaximumFractionDigits(WEIGHT_DECIMALS);
	}
	/**
	 * Diameter in pixels of bend markers; integer halving makes the hit radius 3 in getPointAt and
	 * hasXY, while removePoint and addPoint accept the full 7.
	 */
	private static final int POINT_DIAMETER = 7;	

	private Pair pair;
	/**
	 * Polyline vertices in drawing order: index 0 is the source end, the last index is the target
	 * end, and anything between is a user bend point.
	 */
	private Vector<Point> points;
	protected Color arcColor;
	protected boolean selectedMode;

	/**
	 * Leaves pair null, so assignPoints, recalculateEndPoints and remove would throw a
	 * NullPointerException until a pair exists.
	 */
	public Arc()
	{
		points = new Vector<Point>();
		arcColor = Color.red;
		selectedMode = false;
	}

	public Arc(NCESElement f, NCESElement t)
	{
		points = new Vector<Point>();
		
		pair = new Pair(f, t);
		
		arcColor = Color.red;
		selectedMode = false;
		
		// Registration happens before the end points are computed, so the endpoints know the arc
		// even when it is a self-loop.
		if (f instanceof Connectable) {
		 ((Connectable) f).addOutgoingArc(this);
		}
		if (t instanceof Connectable) {
		  ((Connectable) t).addIncomingArc(this);
		}
		// For a self-loop no points are computed and the list stays empty; draw later falls back
		// to assignPoints.
		if (f == t)
		{
			System.out.println("Error: arc is a self-loop");
		}
		else {
			recalculateEndPoints();	 
		}
	}
	
	/**
	 * Ordered source and target holder read by all geometry methods; from is where the arc starts
	 * and to is where the arrow head is drawn.
	 */
	public class Pair  {
		public NCESElement from, to;
		public Pair(NCESElement f, NCESElement t) {
			from = f;
			to = t;
		}
		public NCESElement getFrom() {
			return from;
		}
		public NCESElement getTo() {
			return to;
		}
	}

	public Pair getPair()
	{
		return pair;
	}
	
	public int [] getFromXY() {
		// Both end getters read the live list and throw on an empty arc, since get(0) and
		// lastElement fail on an empty Vector.
		return new int[] { points.get(0).x, points.get(0).y }; 
	}
	
	public int [] getToXY() {
		return new int[] { points.lastElement().x, points.lastElement().y }; 
	}
	
	/**
	 * On an empty arc this creates the source point; otherwise it moves index 0 in place.
	 */
	public void setFromXY(int x, int y) {
		if(points.isEmpty())
			points.add(new Point(x,y));
		else {
			points.get(0).x = x;
			points.get(0).y = y;
		}
	}
	
	/**
	 * With fewer than two points it pads the list with points at (x, y) up to two, so an empty arc
	 * gets both ends at (x, y) and a one-point arc gains a single target point.
	 */
	public void setToXY(int x, int y) {
		if(points.size() > 1)
			points.lastElement().setLocation(x,y);
		else {
			while(points.size() < 2)
				points.add(new Point(x,y));
		}
	}
	
	/**
	 * Index may equal length() to append one point; larger indices are rejected with a console
	 * message, and a null slot is replaced by a new Point rather than mutated.
	 */
	public void setPointXY(int index, int x, int y) {
		if (index > length()) {
			System.out.println("Error: can not add point.");
		}
		else if (index == length() ) {
			getPoints().add(new Point(x, y));
		}
		else {
			if(getPoints().get(index) == null) {
				getPoints().setElementAt(new Point(x,y), index);
			}
			else {
				getPoints().get(index).x = x;
				getPoints().get(index).y = y;
			}
		}
	}

	/**
	 * Stores the array's Point objects themselves, so later edits to them move the arc; only the
	 * first size entries are used.
	 */
	public void setPoints(Point[] p, int size) {
	  getPoints().clear();
		for(int i = 0; i < size; i++)
			getPoints().add(p[i]);
	}
	
	/**
	 * Unlike the array form, each point is copied, so the caller's vector stays independent of the
	 * arc.
	 */
	public void setPoints(Vector<Point> p) {
	  getPoints().clear();
		for(Point pnt : p)
			getPoints().add(new Point(pnt));
	}
	
	/**
	 * Returns null past the end; a negative index still reaches Vector.get and throws.
	 */
	public int [] getPointXY(int index) {
		if (index >= length()) {
			System.out.println(this + " does not have point at index " + index);
			return null;
		}
	  return new int [] { getPoints().get(index).x, getPoints().get(index).y };
	}
	
	public void setArcColor(Color c) {
		arcColor = c;
	}
	
	public Color getArcColor() {
		return arcColor;
	}
	
	public int length()
	{
		return points.size();
	}
	
	/**
	 * Replaces every point, bends included, with a straight two-point line between anchors chosen
	 * by comparing the elements' top-left corners. Example: source at (0,0) and target at (100,0),
	 * both 40x20, take the x2 > x1 branch and give (40,10) to (100,10), source right-middle to
	 * target left-middle.
	 */
	public void assignPoints() {
		NCESElement ael1 = this.getPair().getFrom();
		NCESElement ael2 = this.getPair().getTo();
	
		// check if there is more relevant point to connect arc in port
	  int x1 = ael1.getX();
	  int y1 = ael1.getY();
	  int x2 = ael2.getX();
	  int y2 = ael2.getY();
	  
		if(x1 > x2) {
		  x1 = ael1.getX();
			y1 = ael1.getY() + ael1.getHeight()/2;
			x2 = ael2.getX() + ael2.getWidth();
			y2 = ael2.getY() + ael2.getHeight()/2;
		}
		else if(x2 > x1) {
			x1 = ael1.getX() + ael1.getWidth();  
			y1 = ael1.getY() + ael1.getHeight()/2;
			x2 = ael2.getX();  
			y2 = ael2.getY() + ael2.getHeight()/2;
		}
		else if(y1 > y2) {
		  x1 = ael1.getX() + ael1.getWidth();  
			y1 = ael1.getY() + ael1.getHeight()/2;
			x2 = ael2.getX();  
			y2 = ael2.getY() + ael2.getHeight();
		}
		else if(y1 < y2) {
		  x1 = ael1.getX() + ael1.getWidth();  
			y1 = ael1.getY() + ael1.getHeight()/2;
			x2 = ael2.getX();  
			y2 = ael2.getY();
		}
		
		Point [] p = new Point [] {
			new Point(x1, y1),
			new Point(x2, y2)
	  };
		
		setPoints(p, p.length);
	}
	
	/**
	 * Clips both ends to the element outlines via getIntersectionPoint, first building a straight
	 * line if fewer than two points exist.
	 */
	public void recalculateEndPoints()
	{
		NCESElement ael1 = this.getPair().getFrom();
		NCESElement ael2 = this.getPair().getTo();
		int [] p = new int[] {0,0};
		int [] r = new int[] {0,0};
	
		if(points.size() < 2) {
			assignPoints();
		}
		
		// A straight arc aims each end at the other element's center; with bends each end aims at
		// its neighbouring bend, so the end leaves the element toward the next segment.
		if(points.size() == 2) {
			p = ael1.getIntersectionPoint(ael2.getCenterPoint());
			r = ael2.getIntersectionPoint(ael1.getCenterPoint());
		}
		else {
			p = ael1.getIntersectionPoint(points.get(1));
			r = ael2.getIntersectionPoint(points.get(points.size()-2));
		}
	
		// A null intersection leaves that end where it was.
		if(p != null)
			points.firstElement().setLocation(p[0], p[1]);
		if(r != null)
			points.lastElement().setLocation(r[0], r[1]);
	}
	
	/**
	 *  Checks if we hit one of the inner points of the arc.
	 */
	public Point getPointAt(Point mp) {
		// Only inner points are hit-tested because the first and last are tied to the elements;
		// the radius is POINT_DIAMETER/2, which is 3.
		for(int i = 1; i < points.size()-1; i++) {
			Point p = points.get(i);
			if(p.distance(mp) <= POINT_DIAMETER/2) {
				return p;
			}
		}
		return null;
	}
	
	public void removePoint(Point mp) {
		for(int i = 1; i < points.size()-1; i++) {			
			Point p = points.get(i); // skip first and last
			// Matches within the full diameter of 7 and removes only the first inner point found.
			if(p.distance(mp) <= POINT_DIAMETER) {
				points.removeElementAt(i);
				break;
			}
		}
	}
	
	/**
	 * Rejects a point equal to an existing vertex, else inserts a copy after the first segment
	 * passing within 7 pixels, so the bend splits that segment; returns false when no segment is
	 * close enough.
	 */
	public boolean addPoint(Point mp) {
		if(points.contains(mp)) {
		  return false;
		}
		Point point = new Point(mp);
		for(int i = 0; i < points.size()-1; i++) {
			Line2D.Double line = new Line2D.Double(points.get(i), points.get(i+1));
			double dist = line.ptSegDist(point);
			if(dist <= POINT_DIAMETER) {
				points.insertElementAt(point, i+1);
				return true;
			}
		}
		return false;
	}

	public Point getMaxCoordinates() {
		// Seeding from the first point instead of 0 keeps all-negative coordinates from being
		// clamped to 0; an empty arc yields (0,0).
		int xmax = 0, ymax = 0;
		if(!points.isEmpty()) {
			xmax = (int)points.firstElement().getX();
			ymax = (int)points.firstElement().getY();
		}
		
		for(Point point :points) {
			xmax = (int)Math.max(point.getX(), xmax);
			ymax = (int)Math.max(point.getY(), ymax);
		}
		return new Point(xmax, ymax);
	}
	
	public Point getMinCoordinates()
	{
		// The same seeding matters more here: starting from 0 would pin the minimum of positive
		// coordinates to 0.
		int xmin = 0, ymin = 0;
		if(!points.isEmpty()) {
			xmin = (int)points.firstElement().getX();
			ymin = (int)points.firstElement().getY();
		}
		
		for(Point point :points) {
			xmin = (int)Math.min(point.getX(), xmin);
			ymin = (int)Math.min(point.getY(), ymin);
		}

		return new Point(xmin, ymin);
	}
	
	/**
	 * Draws the arc onto the graphics
	 * @param g Graphics
	 */
	public void draw(Graphics g) {
		// Points are assigned lazily for arcs whose constructor left the list empty, because
		// drawArrowHead needs at least two.
		if(getPoints().isEmpty())
			assignPoints();
		g.setColor(getArcColor());
		
		drawArrowHead(g);

		if (selectedMode) {
			drawSelected(g);
		}
	}
	
	public Vector<Point> getPoints() {
		return points;
	}
	
	public void draw(Graphics g, int x, int y)
	{
		// Shifts g so the first point is drawn at (x, y); the translation is not reversed, so
		// later drawing on the same g keeps the shifted origin.
		g.translate(x - getX(), y - getY());
		draw(g);
	}
	
	/**
	 * Fills a triangle whose tip is the last point, 7 pixels long (a) and 6 wide (2c), oriented
	 * along the last segment; it needs at least two points.
	 */
	protected void drawArrowHead(Graphics g) {

		Point [] arrow = new Point[3];

		arrow[0] = new Point(0, 0);
		arrow[1] = new Point(0, 0);
		arrow[2] = new Point(0, 0);
		
		double a = 7.0;
		double c = 3.0;
		
		// b is the side from tip to a base corner, sqrt(7*7 + 3*3) ≈ 7.62, so b*cos(atan(c/a)) = 7
		// and b*sin(atan(c/a)) = 3.
		double b = Math.sqrt(Math.pow(a,2.0) + Math.pow(c,2.0));
		double alpha3 = 0;
		double beta3 = 0;
		double apu = c*2;
		
		int length1 = length();
		double x1 = getPoints().get(length1 -1).getX();
		double x2 = getPoints().get(length1-2).getX();
		double y1 = getPoints().get(length1-1).getY();
		double y2 = getPoints().get(length1-2).getY();
				
		// Vertical segments are handled apart because the slope below would divide by zero.
		// Example: tip (100,50) after (100,10) points down, giving corners (97,43) and (103,43).
		if(x1 == x2) {
			arrow[0] = getPoints().get(length1-1);
			if(y1 > y2) {
				arrow[1] = new Point((int)((getPoints().get(length1-1)).getX() - c),(int)( (getPoints().get(length1-1)).getY() - a));
				arrow[2] = new Point((int)((getPoints().get(length1-1)).getX() + c),(int)( (getPoints().get(length1-1)).getY() - a));
			}
			else {
				arrow[1] = new Point((int)((getPoints().get(length1-1)).getX() - c),(int)( (getPoints().get(length1-1)).getY() + a));
				arrow[2] = new Point((int)((getPoints().get(length1-1)).getX() + c),(int)( (getPoints().get(length1-1)).getY() + a));							
			}
		}
		else {
			arrow[0] = getPoints().get(length1-1);
			// atan of the slope only spans -pi/2 to pi/2, so the sign of x1 - x2 is combined with
			// it below to choose one of four quadrant branches; my_phi2 is the half-angle of the
			// head.
			double my_phi1 = Math.atan((y1-y2)/(x1-x2));		// quadrant
			double my_phi2 = Math.atan(c/a);
			double my_phi3 = 0.0;
			double my_rphi3 = 0.0;
			double rphi3 = apu;
			double right_angle = Math.PI/2;
	
			// Quadrants 1 and 2 truncate with (int) while quadrants 3 and 4 round, so corners can
			// differ by one pixel between branches.
			if(my_phi1 < 0 && x1 < x2) {			// Quadrant 1
				my_phi3 = my_phi1 * -1.0;

				if(my_phi2 < my_phi3) {
					alpha3 = my_phi3 - my_phi2;
					my_rphi3 = my_phi3;
					beta3 = alpha3;
					arrow[1].x = (int)((getPoints().get(length1-1)).getX() + b*(Math.cos(alpha3)));
					arrow[1].y = (int)((getPoints().get(length1-1)).getY() - b*(Math.sin(alpha3)));
					arrow[2].x = (int)(arrow[1].getX() - (rphi3*Math.sin(my_rphi3)));
					arrow[2].y = (int)(arrow[1].getY() - (rphi3*Math.cos(my_rphi3)));
				}
				else {
					beta3 = my_phi2 - my_phi3;
					my_rphi3 = my_phi3;
					alpha3 = beta3;
					
					arrow[1].x = (int)((getPoints().get(length1-1)).getX() + b*(Math.cos(alpha3)));
					arrow[1].y = (int)((getPoints().get(length1-1)).getY() + b*(Math.sin(alpha3)));
					
					arrow[2].x = (int)(arrow[1].getX() - (rphi3*(Math.sin(my_rphi3))));
					arrow[2].y = (int)(arrow[1].getY() - (rphi3*(Math.cos(my_rphi3))));
				}
			}

			else if(my_phi1 >= 0 && x1 < x2) {		// Quadrant 2
			
				if(my_phi2 < right_angle-my_phi1) {
					alpha3 = right_angle - my_phi1 - my_phi2;
					my_rphi3 = alpha3 + my_phi2;
					beta3 = my_rphi3;

					arrow[1].x = (int)((getPoints().get(length1-1)).getX() + b*Math.sin(alpha3));
					arrow[1].y = (int)((getPoints().get(length1-1)).getY() + b*Math.cos(alpha3));
					arrow[2].x = (int)(arrow[1].getX() + rphi3*(Math.cos(my_rphi3)));
					arrow[2].y = (int)(arrow[1].getY() - rphi3*(Math.sin(my_rphi3)));
				}
				else {
					alpha3 = my_phi2 - (right_angle-my_phi1);				
					my_rphi3 = right_angle - my_phi1;
					beta3 = my_rphi3;

					arrow[1].x = (int)((getPoints().get(length1-1)).getX() - b*Math.sin(alpha3));
					arrow[1].y = (int)((getPoints().get(length1-1)).getY() + b*Math.cos(alpha3));
					arrow[2].x = (int)(arrow[1].getX() + rphi3*(Math.cos(my_rphi3)));
					arrow[2].y = (int)(arrow[1].getY() - rphi3*(Math.sin(my_rphi3)));
				}
			}
			else if(my_phi1 < 0 && x1 > x2) {		// Quadrant 3
				my_phi3 = my_phi1 * -1.0;

				if(my_phi2 < my_phi3) {
					alpha3 = my_phi3 - my_phi2;
					my_rphi3 = my_phi3;
					beta3 = alpha3;
					arrow[1].x = (int)Math.round(((getPoints().get(length1-1)).getX()) - b*(Math.cos(alpha3)));
					arrow[1].y = (int)Math.round(((getPoints().get(length1-1)).getY()) + b*(Math.sin(alpha3)));
					arrow[2].x = (int)Math.round(arrow[1].getX() + rphi3*(Math.sin(my_rphi3)));
					arrow[2].y = (int)Math.round(arrow[1].getY() + rphi3*(Math.cos(my_rphi3)));
				}
				else {
					beta3 = my_phi2 - my_phi3;
					my_rphi3 = my_phi3;
					alpha3 = beta3;
					arrow[1].x = (int)Math.round(((getPoints().get(length1-1)).getX()) - b*(Math.cos(alpha3)));
					arrow[1].y = (int)Math.round(((getPoints().get(length1-1)).getY()) - b*(Math.sin(alpha3)));
					arrow[2].x = (int)Math.round(arrow[1].getX() + rphi3*(Math.sin(my_rphi3)));
	 				arrow[2].y = (int)Math.round(arrow[1].getY() + rphi3*(Math.cos(my_rphi3)));
				}			
			}
			else if(my_phi1 >= 0 && x1 > x2) {		// Quadrant 4
				if(my_phi2 < my_phi1) {
					alpha3 = my_phi1 - my_phi2;
					my_rphi3 = my_phi1;
					beta3 = alpha3;
					arrow[1].x = (int)Math.round(((getPoints().get(length1-1)).getX()) - b*(Math.cos(alpha3)));
					arrow[1].y = (int)Math.round(((getPoints().get(length1-1)).getY()) - b*Math.sin(alpha3));
					arrow[2].x = (int)Math.round(arrow[1].getX() + rphi3*(Math.sin(my_rphi3)));
	 				arrow[2].y = (int)Math.round(arrow[1].getY() - rphi3*(Math.cos(my_rphi3)));

				}
				else {
					// Example: tip (100,50) after (10,50) gives my_phi1 = 0, so this branch runs
					// with alpha3 ≈ 0.405 and my_rphi3 = 0, yielding arrow[1] = (93,53) and
					// arrow[2] = (93,47).
					beta3 = my_phi2 - my_phi1;
					my_rphi3 = my_phi1;

					alpha3 = beta3;
					arrow[1].x = (int)Math.round(((getPoints().get(length1-1)).getX()) - b*(Math.cos(alpha3)));
					arrow[1].y = (int)Math.round(((getPoints().get(length1-1)).getY()) + b*Math.sin(alpha3));

					arrow[2].x = (int)Math.round(arrow[1].getX() + rphi3*(Math.sin(my_rphi3)));
	 				arrow[2].y = (int)Math.round(arrow[1].getY() - rphi3*(Math.cos(my_rphi3)));
				}
			}
		}
		
		Polygon myarrow = new Polygon();
		myarrow.addPoint(arrow[0].x, arrow[0].y);
		myarrow.addPoint(arrow[1].x, arrow[1].y);
		myarrow.addPoint(arrow[2].x, arrow[2].y);
		g.fillPolygon(myarrow);
	}

	/**
	 * An arc's position is its first point, or 0 when empty; getY follows the same rule.
	 */
	public int getX() {
		int x = 0;
		if (!points.isEmpty())
			x = (int)points.firstElement().getX();
		return x;
	}
	
	public int getY() {
		int y = 0;
		if (!points.isEmpty())
			y = (int)points.firstElement().getY();
		return y;
	}
	
	public void setXY(int x, int y) {
		moveXY(x, y);
	}
	
	/**
	 * Translates the whole polyline so the first point lands on (x, y) and the others keep their
	 * offsets. Example: (10,10),(30,20) moved to (50,50) becomes (50,50),(70,60).
	 */
	public void moveXY(int x, int y) {
		if (points.isEmpty())
			return;
		Point first = points.firstElement();
		// Offsets are taken before the loop because the first point is moved in place on the first
		// iteration.
		int fpx = first.x;
		int fpy = first.y;
		for (Point point :points) {
			if(point == first)
				point.move(x, y);
			else
				point.move(x + (point.x - fpx), y + (point.y - fpy));
		}
	}
	
	/**
	 * True when (x, y) is within 3 pixels of any segment; a one-point arc has no segment and
	 * returns false.
	 */
	public boolean hasXY(int x, int y) {
		Point mp = new Point(x, y);
		if(points.isEmpty()) {
			System.out.println("Arc error: no points to draw the arc");
			return false;
		}

		for(int i = 0; i < points.size() -1; i++) {
	  	Point p1 = points.get(i);
	  	Point p2 = points.get(i+1);	   		
	  	Line2D.Double line = new Line2D.Double(p1, p2);
			double dist = line.ptSegDist(mp);
			if (dist <= POINT_DIAMETER/2){
	  		return true;
	  	}
		}
		return false;
	}
	
	/**
	 * Removes the arc from its' owner.
	 */
	public void remove() {
		// Detaches from whichever container owns it, then from both endpoints; the casts require
		// both endpoints to be Connectable, otherwise a ClassCastException is thrown.
		Object owner = getOwner();
		if(owner instanceof NCES)
			((NCES)owner).removeChildElement(this);
		else if(owner instanceof DrawableCollection)
			((DrawableCollection)owner).removeChildElement(this);
		((Connectable)getPair().getFrom()).removeConnection(this);
		((Connectable)getPair().getTo()).removeConnection(this);
	}

	/**
	 * Draws 7-pixel circles on bends and squares at both ends, then restores arcColor for callers
	 * that keep drawing on g.
	 */
	public void drawSelected(Graphics g) {
		g.setColor(SELECTION_COLOR);
		for(int i = 1; i < points.size()-1; i++) {
			Point p = points.get(i);
			g.fillOval(p.x - POINT_DIAMETER/2, p.y - POINT_DIAMETER/2, POINT_DIAMETER, POINT_DIAMETER);
		}
		
		// draw the starting point and last point indicators as boxes

	  int x1, y1, x2, y2;
		x1 = getPoints().get(0).x;
		y1 = getPoints().get(0).y;
		x2 = getPoints().get(length()-1).x;
		y2 = getPoints().get(length()-1).y;
		
	  // POINT_DIAMETER/2*2 is 6; the start square extends right of the start point and the end
	  // square left of the end point.
	  g.fillRect(x1, y1-POINT_DIAMETER/2, POINT_DIAMETER/2*2, POINT_DIAMETER/2*2);
	  g.fillRect(x2-POINT_DIAMETER/2*2, y2-POINT_DIAMETER/2, POINT_DIAMETER/2*2, POINT_DIAMETER/2*2);
		
		g.setColor(arcColor);
	}

	/**
	 * Sets the selected mode.
	 */
	public void setSelected(boolean mode) {
  	selectedMode = mode;
	}
}
