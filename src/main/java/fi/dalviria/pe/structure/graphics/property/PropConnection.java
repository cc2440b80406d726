package fi.dalviria.pe.structure.graphics.property;

import fi.dalviria.pe.structure.graphics.Drawable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.Vector;

public class PropConnection implements Drawable {
	private static final int WEIGHT_LINE_LENGTH = 11;
	private static final int HEAD_LENGTH = 11;
	private PropNode from, to;
	private int weight;
	private Vector<Point> points = new Vector<Point>();
	private Shape shape;
	private boolean visible = true;
	
	/**
	 * Creates a connection between two nodes. Both nodes may be the same node.
	 * @param from node from which this link originates
	 * @param to node to which this connection points
	 * @param weight the weight assigned to the connection between these nodes
	 */
	public PropConnection(PropNode from, PropNode to, int weight){
		this.from = from;
		this.to = to;
		this.weight = weight;
		// Both ends register this connection; for a self connection the same node is told twice.
		from.addConnection(this);
		to.addConnection(this);
		this.calculatePoints();
	}
	
	@Override
	public void draw(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		if(!this.visible){
			return;
		}
		g.setColor(Color.black);
		g2d.draw(this.shape);
		drawWeightIndicator(g);
		// A self connection is a loop and has no direction arrow.
		if (this.from != this.to) {
			drawArrowHead(g);
		}
	}

	/**
	 * Draws short lines perpendicular to the line drawn
	 * @param g
	 */
	private void drawWeightIndicator(Graphics g) {
		if (this.points.size() < 2) {
			return;
		}
		// Uses the middle segment of the point list; two points give indexes 0 and 1.
		Point start = this.points.get(this.points.size() / 2 - 1);
		Point end = this.points.get(this.points.size() / 2);
		int x1, x2, y1, y2;
		// Integer division runs before the widening to double, so the midpoint is rounded down.
		double y_average = (start.y + end.y) / 2;
		double x_average = (start.x + end.x) / 2;
		int weightString_x = 0, weightString_y = 0;
		if (start.x == end.x) {
			x1 = start.x - WEIGHT_LINE_LENGTH / 2;
			y1 = (start.y + end.y) / 2;
			x2 = start.x + WEIGHT_LINE_LENGTH / 2;
			y2 = y1;
			weightString_x = ((int) x_average) + HEAD_LENGTH + 1;
			weightString_y = (int) y_average;
		} else {
			// We must allways have start.x smaller than end.x
			if (start.x > end.x) {
				Point temp = start;
				start = end;
				end = temp;
			}
			
			//calculate the direction of the line
			double rough_slope = (double) (end.y - start.y) / (double) (end.x - start.x);
			// y is negated because screen y grows downward; the tick runs perpendicular to the
			// line.
			double angle = Math.atan(-1 * rough_slope);
			
			y1 = (int) (y_average + Math.cos(angle) * (double) WEIGHT_LINE_LENGTH / 2.0);
			y2 = (int) (y_average - Math.cos(angle) * (double) WEIGHT_LINE_LENGTH / 2.0);
			x1 = (int) (x_average + Math.sin(angle) * (double) WEIGHT_LINE_LENGTH / 2.0);
			x2 = (int) (x_average - Math.sin(angle) * (double) WEIGHT_LINE_LENGTH / 2.0);
			weightString_x = (int) (x_average + HEAD_LENGTH + 1);
			weightString_y = (int) (y_average + HEAD_LENGTH * Math
					.sin(angle));
		}
		g.drawLine(x1, y1, x2, y2);
		g.drawString(Integer.toString(this.weight), weightString_x,
				weightString_y);
	}
	
	private void drawArrowHead(Graphics g){
		// Needs at least two points; only called for distinct nodes, which always add exactly two.
		Point lastPoint = this.points.get(this.points.size()-2);
		Point destPoint = this.points.lastElement(); //the point where the line ends and the arrow starts
		
		int pointCount = 3; //The arrow is drawn with 3 points. First point is a border point
		int[] xPoints = new int[pointCount];
		int[] yPoints = new int[pointCount];
		
		xPoints[0] = destPoint.x;
		yPoints[0] = destPoint.y;
		
		/* This first distinction is needed since with the straight
		 * lines collinear arrows would be placed diagonal line.
		 * Consider horizontal or vertical line as the base of the arrow
		 * perpendicular to the original line. In the horizontal case:
		 * 
		 *       o <- Point
		 *    o--|--o <- multi-lined arrow
		 *       |
		 *   Original line
		 * 
		 */
		if(destPoint.x == lastPoint.x){
			xPoints[1] = destPoint.x - HEAD_LENGTH/2;
			xPoints[2] = destPoint.x + HEAD_LENGTH/2;
			if(destPoint.y >= lastPoint.y){
				yPoints[1] = destPoint.y - HEAD_LENGTH;
			}
			else{
				yPoints[1] = destPoint.y + HEAD_LENGTH;
			}
			yPoints[2] = yPoints[1];
		}
		//we do not trust double precision here:
		else if(destPoint.y == lastPoint.y){
			yPoints[1] = destPoint.y - HEAD_LENGTH/2;
			yPoints[2] = destPoint.y + HEAD_LENGTH/2;
			if(destPoint.x >= lastPoint.x){
				xPoints[1] = destPoint.x - HEAD_LENGTH;
			}
			else{
				xPoints[1] = destPoint.x + HEAD_LENGTH;
			}
			xPoints[2] = xPoints[1];
		}
		else{
			//Calculate slope and inverse slope of the connecting line:
			final double slope = (destPoint.y - lastPoint.y) / (double)(destPoint.x -  lastPoint.x);
			final double inverseSlope = -1/slope;
			
			//Assume that arrow head starts from a point where distance is equal to arrow height on x-axis:
			double arrowEdgeX = 0;
			double arrowEdgeY = 0;
			final double potentialAngle = Math.atan(slope);
			// abs drops the sign, and the two checks below set the direction back so the base sits
			// on the line's side of the end point.
			arrowEdgeX = destPoint.x - Math.abs(HEAD_LENGTH * Math.cos(potentialAngle));
			arrowEdgeY = destPoint.y - Math.abs(HEAD_LENGTH * Math.sin(potentialAngle));
			//We lose some precision with Math.abs, but that should not affect the look of the image
			if(lastPoint.x > destPoint.x){
				arrowEdgeX = destPoint.x + Math.abs(HEAD_LENGTH * Math.cos(potentialAngle));
			}
			if(lastPoint.y > destPoint.y){
				arrowEdgeY = destPoint.y + Math.abs(HEAD_LENGTH* Math.sin(potentialAngle));
			}
			
			//Get a vector (dx, dy) using arctan and constant width
			final double inverseAngle = Math.atan(inverseSlope);
			// Half the head length on each side of the line gives a base width equal to
			// HEAD_LENGTH.
			final double dx = (Math.cos(inverseAngle) * HEAD_LENGTH)/2.0;
			final double dy = (Math.sin(inverseAngle) * HEAD_LENGTH)/2.0;
			
			xPoints[1] = (int)(arrowEdgeX + dx);
			yPoints[1] = (int)(arrowEdgeY + dy);
			xPoints[2] = (int)(arrowEdgeX - dx);
			yPoints[2] = (int)(arrowEdgeY - dy);
		}
		
		g.fillPolygon(new Polygon(xPoints, yPoints, pointCount));
	}
	@Override
	public void setWidth(int width) {
		// The implicit size cannot be changed
	}

	@Override
	public void setHeight(int height) {
		// The implicit size cannot be changed
	}

	@Override
	public int getX() {
		// Just the lines cannot be moved
		return 0;
	}

	@Override
	public int getY() {
		// Just the lines cannot be moved
		return 0;
	}
	
	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public void setXY(int x, int y) {
		// The connection cannot be moved explicitly
	}

	@Override
	public boolean hasXY(int x, int y) {
		//The line cannot be markable
		return false;
	}
	
	public PropNode getFrom(){
		return this.from;
	}
	
	public PropNode getTo(){
		return this.to;
	}
	
	public void setWeight(int weight){
		this.weight = weight;
	}
	
	public int getWeight(){
		return this.weight;
	}
	
	public void calculatePoints(){
		this.points.clear();
		
		//check if this node is interconnection between the same node:
		if(this.from != this.to){
			// Each end is placed where the line between the two centres meets the node's border,
			// so the line starts and stops at the node edges.
			Point fromPoint = this.from.getIntersectionPoint(this.to.getCenterPoint());
			Point toPoint = this.to.getIntersectionPoint(this.from.getCenterPoint());
			this.points.add(fromPoint);
			this.points.add(toPoint);
			this.shape = (Shape)(new Line2D.Double(fromPoint.x, fromPoint.y, toPoint.x, toPoint.y));
		}
		else{
			//A self connection is drawn as a circle centred on the left edge of the node,
			//sampled at intervals of PI/36
			
			Path2D.Double path = new Path2D.Double();
			boolean first = true;
			// 72 samples around a circle whose radius is half the node width, centred at the
			// node's left edge and mid height.
			for(double i = 0; i < 2*Math.PI; i += Math.PI/36){
				double currX = from.getX()+Math.cos(i)*from.getWidth()/2.0;
				double currY = from.getY()+from.getHeight()/2-Math.sin(i)*from.getWidth()/2.0;
				// Points inside the node are skipped, yet the path joins across the gap because
				// lineTo follows on after it.
				if(!this.from.hasXY((int)currX, (int)currY)){ //Draw just those points which are not covered by node image
					if(first){
						path.moveTo(currX, currY);
						first = false;
					}
					path.lineTo(currX, currY);
					this.points.add(new Point((int)currX, (int)currY));
				}
			}
			this.shape = path;
		}
	}
	
	@Override
	public String toString(){
		return this.from + " -> " + this.to;
	}
	
	public void setVisible(boolean state){
		this.visible = state;
	}
	
	public Shape getShape(){
		return this.shape;
	}
}
