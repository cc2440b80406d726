/*
 * Represents one property map as an ellipse whose frame stores both the position and the size of
 * the node. Every geometry setter asks the connections attached through addConnection to recompute
 * their points. Width and height changes also force the owning graph to resize to fit. When drawn,
 * the node paints its outline, fills it with the map's non-white colours, adds an optional green
 * selection ring, and centres the map's node count as text. getIntersectionPoint gives the point
 * on the border facing another point, for use as a connection endpoint.
 */
package fi.dalviria.pe.structure.graphics.property;

import fi.dalviria.pe.structure.graphics.Drawable;
import fi.dalviria.pe.structure.graphics.venn.PropMap;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Node used to represent a certain set of properties.
 * Set intersections are also nodes, as they have properties.
 *
 */
public class PropNode implements Drawable {
	public static final int DEFAULT_SIZE = 40;
	private PropMap propMap;
	private PropGraph graph;
	private Vector<PropConnection> incomingConnections;
	private Vector<PropConnection> outgoingConnections;
	/**
	 * Holds both incoming and outgoing connections, so a position change updates every attached
	 * line.
	 */
	private Vector<PropConnection> allConnections;
	/**
	 * The getters cut the frame's double values down to int.
	 */
	private Ellipse2D.Double shape;
	private boolean selectedStatus = false;
	private boolean hidden = false;

	public PropNode(PropMap pm, PropGraph graph) {
		incomingConnections = new Vector<PropConnection>();
		outgoingConnections = new Vector<PropConnection>();
		allConnections = new Vector<PropConnection>();
		this.propMap = pm;
		this.graph = graph;
		this.shape = new Ellipse2D.Double(0, 0, DEFAULT_SIZE, DEFAULT_SIZE);
	}

	public PropMap getPropMap() {
		return this.propMap;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean value) {
		this.hidden = value;
	}

	public Vector<PropConnection> getOutgoingConnections() {
		return this.outgoingConnections;
	}

	public Vector<PropConnection> getIncomingConnections() {
		return this.incomingConnections;
	}

	public void recalculateConnections() {
		for (PropConnection pc : this.allConnections) {
			pc.calculatePoints();
		}
	}

	@Override
	public void draw(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		// The two rings lie 2 and 1 pixels outside the ellipse, which gives a thicker green
		// border.
		if (selectedStatus) {
			g.setColor(Color.green);
			g.drawOval(this.getX() - 2, this.getY() - 2, this.getWidth() + 4, this
					.getHeight() + 4);
			g.drawOval(this.getX() - 1, this.getY() - 1, this.getWidth() + 2, this
					.getHeight() + 2);
		}
		
		g.setColor(Color.black);
		g2.draw(shape);

		// Each fill covers the whole ellipse, so later colours paint over earlier ones. White
		// entries are skipped.
		for (Color color : propMap.getColors()) {
			if (color.equals(Color.white)) {
				continue;
			}
			g2.setColor(color);
			g2.fill(shape);
		}
		String text = Integer.toString(propMap.getNumberOfNodes());
		
		FontMetrics metrics = g.getFontMetrics();
		Rectangle2D strBounds = metrics.getStringBounds(text, g);
		// Half the text width and half its height are used to centre the count. Adding the half
		// height moves the baseline down so the text sits around the centre.
		int textX = (int) (strBounds.getWidth() / 2);
		int textY = (int) (strBounds.getHeight() / 2);
		g.setColor(Color.black);
		g.drawString(text, this.getX() + this.getWidth() / 2 - textX, 
				this.getY() + this.getHeight() / 2 + textY);
	}

	@Override
	public void setWidth(int width) {
		this.shape.setFrame(this.getX(), this.getY(), width, this.getHeight());
		this.recalculateConnections();
		// The graph's no-argument resize passes force = true, so its width and height are
		// recomputed even when that makes them smaller.
		this.graph.resizeToFitContents();
	}

	@Override
	public void setHeight(int height) {
		this.shape.setFrame(this.getX(), this.getY(), this.getWidth(),
				height);
		this.recalculateConnections();
		this.graph.resizeToFitContents();
	}

	@Override
	public int getX() {
		return (int) this.shape.x;
	}

	@Override
	public int getY() {
		return (int) this.shape.y;
	}

	@Override
	public int getWidth() {
		return (int) this.shape.width;
	}

	@Override
	public int getHeight() {
		return (int) this.shape.height;
	}

	@Override
	public void setXY(int x, int y) {
		// Moving a node keeps its size, and unlike a size change it does not resize the graph.
		this.shape.setFrame(x, y, this.getWidth(), this.getHeight());
		this.recalculateConnections();
	}

	@Override
	public boolean hasXY(int x, int y) {
		return this.shape.contains(x, y); 
	}

	public void addConnection(PropConnection conn) {
		// A connection from the node to itself matches this first branch and is stored only as
		// outgoing. A connection that touches neither end is ignored.
		if (conn.getFrom() == this) {
			outgoingConnections.add(conn);
			allConnections.add(conn);
		} else if (conn.getTo() == this) {
			incomingConnections.add(conn);
			allConnections.add(conn);
		}
	}

	public String toString() {
		return propMap.toString();
	}

	/**
	 * Returns the point (x,y) at which a converging line
	 * cuts through the circle encompassing this PropNode.
	 * 
	 * @param point - the point at which the converging line
	 * begins, used to calculate the correct cut point.
	 * @return the point (x,y) at which a converging line
	 * cuts through the circle encompassing this PropNode.
	 */
	public Point getIntersectionPoint(Point point) {
		Point cp = getCenterPoint();
		double x = 0, y = 0;
		double angle;
		// Taking the absolute value limits the angle to 0 to pi/2. The quadrant is then chosen by
		// the comparisons below.
		angle = Math.abs((Math.atan((point.getY() - cp.getY()) 
				/ (point.getX() - cp.getX()))));

		// Equal x coordinates are handled apart from the atan result. A point equal to the centre
		// falls to the upper border.
		if (cp.getX() == point.getX()) {
			if (cp.getY() < point.getY()) {
				x = cp.getX();
				y = cp.getY() + getHeight() / 2;
			} else {
				x = cp.getX();
				y = cp.getY() - getHeight() / 2;
			}
			return new Point((int) x, (int) y);
		} 
		
		if (cp.getX() > point.getX()) {
			// Example: with centre (20,20), width 40 and the point at (120,20), the angle is 0, so
			// x = 20 + 20 = 40 and y stays 20, which gives (40,20).
			x = cp.getX() - Math.cos(angle) * getWidth() / 2;
		} else if (cp.getX() < point.getX()) {
			x = cp.getX() + Math.cos(angle) * getWidth() / 2;
		}

		if (cp.getY() < point.getY()) {
			y = cp.getY() + Math.sin(angle) * getHeight() / 2;
		} else {
			y = cp.getY() - Math.sin(angle) * getHeight() / 2;
		}
		return new Point((int) x, (int) y);
	}

	public Point getCenterPoint() {
		// Uses integer division, so odd sizes round the centre down.
		return new Point(this.getX() + this.getWidth() / 2, this.getY()
				+ this.getHeight() / 2);
	}

	public void setSelectedStatus(boolean selected) {
		selectedStatus = selected;
	}

	public boolean getSelectedStatus() {
		return selectedStatus;
	}
	
	public Shape getShape() {
		return this.shape;
	}
}
