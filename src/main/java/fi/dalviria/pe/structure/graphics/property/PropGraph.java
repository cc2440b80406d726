/*
 * Builds and lays out a graph whose nodes are the area intersections of a Venn diagram and whose
 * connections join pairs of nodes whose property maps link to each other. initPropGraph creates
 * the nodes, chooses which are visible, lays out the visible ones in rows with arrangeNodes, and
 * then counts the links for every ordered pair of nodes. It reports progress through the Taskable
 * counters, and stopTask can end that pass early. Later calls to setIncludeEmptyNodes show or hide
 * nodes with no entries and lay the graph out again. draw and getNodeAt then work from the
 * resulting node lists and visibleArea.
 */
package fi.dalviria.pe.structure.graphics.property;

import fi.dalviria.pe.movida.util.Taskable;
import fi.dalviria.pe.structure.graphics.Drawable;
import fi.dalviria.pe.structure.graphics.venn.Intersection;
import fi.dalviria.pe.structure.graphics.venn.VennDiagram;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the information about how different groups of properties connect to
 * each other.
 */
public class PropGraph implements Drawable, Taskable {

	private static Logger logger;
	static {
		logger = Logger.getLogger("PropGraph");
		logger.setLevel(Level.INFO);
	}
	/**
	 * Gap in pixels between nodes in a row, between rows, and around the whole layout.
	 */
	private static int NODE_PADDING = 40;
	private int x = 0, y = 0;
	private int width = 0, height = 0;

	private Vector<PropNode> nodes;
	private Vector<PropConnection> connections;

	/**
	 * Stays -1 until initPropGraph finds at least one intersection.
	 */
	private int taskStatusMax = -1;
	private int taskStatusCurr = 0;
	private boolean taskStop = false;
	private String taskName = "Attribute Graph";
	private long waitTime = 0;
	private boolean showEmptyNodes = true;
	/**
	 * The subset of nodes that are not hidden; layout, drawing and resizing use only this list.
	 */
	private Vector<PropNode> visibleNodes;
	/**
	 * Culling rectangle for draw; arrangeNodes replaces it with the graph bounds.
	 */
	private Rectangle visibleArea;

	public PropGraph() {
		nodes = new Vector<PropNode>();
		connections = new Vector<PropConnection>();
		visibleNodes = new Vector<PropNode>();
		visibleArea = new Rectangle();
	}

	public PropGraph(VennDiagram venn) {
		this();
		initPropGraph(venn);
	}

	/**
	 * Initializes the PropGraph using the Venn Diagram
	 * 
	 * @param venn the diagram whose area intersections become the nodes
	 */
	public void initPropGraph(VennDiagram venn) {
		// Resetting the task state first lets the same graph be computed again after an earlier
		// run was stopped.
		taskStop = false;
		taskStatusCurr = 0;
		taskStatusMax = -1;
		Vector<PropNode> mNodes = new Vector<PropNode>();
		Vector<PropConnection> mConnections = new Vector<PropConnection>();
		Vector<Intersection> intersections = venn.getAreaIntersections();
		if (intersections.isEmpty()) {
			// With no intersections, the existing nodes and connections are kept and the maximum
			// status stays -1.
			return;
		}
		int nodeCount = intersections.size();
		// Every ordered pair is checked, including a node with itself, so 3 intersections give 9
		// steps.
		taskStatusMax = (int)Math.pow(nodeCount, 2.0); 

		visibleNodes.clear();
		for (Intersection intersection : intersections) {
			PropNode node = new PropNode(intersection, this);
			mNodes.add(node);
			boolean hidden = !showEmptyNodes && node.getPropMap().getNumberOfNodes() == 0;
			node.setHidden(hidden);
			if (!hidden) {
				visibleNodes.add(node);
			}
		}

		// Layout runs before the quadratic connection pass, so the node positions already exist
		// when connections are built.
		arrangeNodes();

		logger.info("Starting to compute property node connections");
		for (PropNode node : mNodes) {
			for (PropNode node2 : mNodes) {
				int count = node.getPropMap().countConnectionsTo(
						node2.getPropMap());
				if (count > 0) {
					PropConnection prc = new PropConnection(node, node2, count);
					mConnections.add(prc);
				}
				// The counter advances once per pair, so it ends equal to taskStatusMax.
				taskStatusCurr++;
				if (taskStop) {
					return;
				}
			}
			if (taskStop) {
				return;
			}
		}
		logger.info("Property node connections computed");
		// The fields are replaced only after a full pass, so a stopped run leaves the previous
		// nodes and connections in place.
		nodes = mNodes;
		connections = mConnections;
	}

	private void arrangeNodes() {
		// arrange the nodes so that they are lined up like this:
		// -------------------------------------------------------------
		// ||||||||||
		// ||||||||||||||||||||
		// |||||||||||||||||||||||||||||||
		// ||||||||||||||||||||
		// |||||||||||||||||||||||
		// |||||||
		// -------------------------------------------------------------
		int leftEdge = 0;
		int rightEdge = 0;
		int mNodeRowHeight = 0;
		int currentX = -1;
		int currentY = NODE_PADDING;
		int maxProps = 0;
		// Holds one bucket per property count, from 0 to maxProps inclusive. Each bucket becomes
		// one row, and rows go downward as the count grows.
		Vector<Vector<PropNode>> mNodes = new Vector<Vector<PropNode>>();

		for (PropNode pn : visibleNodes) {
			maxProps = Math.max(maxProps, pn.getPropMap().getProperties()
					.size());
		}
		for (int i = 0; i <= maxProps; i++) {
			mNodes.add(new Vector<PropNode>());
		}
		for (PropNode pn : visibleNodes) {
			mNodes.get(pn.getPropMap().getProperties().size()).add(pn);
		}

		for (Vector<PropNode> row : mNodes) {
			if (row.isEmpty()) {
				continue;
			}
			mNodeRowHeight = 0;
			int lineWidth = 0;
			for (PropNode pn : row) {
				mNodeRowHeight = Math.max(mNodeRowHeight, pn.getHeight());
				lineWidth = lineWidth + pn.getWidth();
				if (pn != row.lastElement()) {
					lineWidth += NODE_PADDING;
				}
			}

			// Centres the row around x = 20. For two 40-wide nodes, lineWidth is 40+40+40 = 120,
			// so the row starts at -40 and the second node sits at 40.
			currentX = -lineWidth / 2 + 20;
			for (PropNode pn : row) {
				// leftEdge starts at 0 and rightEdge starts at 0, so the span always includes x =
				// 0.
				leftEdge = Math.min(leftEdge, currentX);
				rightEdge = Math.max(rightEdge, currentX + pn.getWidth());
				pn.setXY(currentX, currentY);
				currentX = currentX + pn.getWidth() + NODE_PADDING;
			}
			currentY += mNodeRowHeight + NODE_PADDING;
		}

		for (PropNode pn : visibleNodes) {
			// Shifts every node so the leftmost one sits at NODE_PADDING. In the two-node example,
			// leftEdge is -40, so the nodes move to 40 and 120 and the width becomes 80+40+80 =
			// 200.
			pn.setXY(pn.getX() - leftEdge + NODE_PADDING, pn.getY());
		}

		this.setWidth(rightEdge - leftEdge + 2 * NODE_PADDING);
		// currentY already includes the padding after the last row, so it serves as the total
		// height.
		this.setHeight(currentY);
		this.visibleArea = new Rectangle(getX(), getY(), getWidth(), getHeight());
	}

	public void setIncludeEmptyNodes(boolean value) {
		// Returns early when nothing changes, which avoids a needless relayout.
		if (showEmptyNodes == value) {
			return;
		}
		showEmptyNodes = value;
		visibleNodes.clear();
		for (PropNode pn : nodes) {
			boolean hidden = !value && pn.getPropMap().getNumberOfNodes() == 0;
			pn.setHidden(hidden);
			if (!hidden) {
				visibleNodes.add(pn);
			}
		}
		arrangeNodes();
	}

	public boolean getIncludeEmptyNodes() {
		return showEmptyNodes;
	}

	@Override
	public void draw(Graphics g) {
		// Nodes are drawn first, so connection lines are painted on top of them. Shapes outside
		// visibleArea are skipped.
		for (PropNode pn : this.visibleNodes) {
			if (pn.getShape().intersects(visibleArea)) {
				pn.draw(g);
			}
		}

		for (PropConnection pc : this.connections) {
			if (pc.getShape().intersects(visibleArea)) {
				pc.draw(g);
			}
		}
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setXY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean hasXY(int x, int y) {
		// The bounds are inclusive on all four edges.
		return x >= this.getX() && x <= (this.getX() + this.getWidth())
				&& y >= this.getY() && y <= (this.getY() + this.getHeight());
	}

	/**
	 * Returns the node at the given (x,y) coordinate
	 * 
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return the visible node containing the point, or null if there is none
	 */
	public PropNode getNodeAt(int x, int y) {
		// Returns the first matching node in creation order. Hidden nodes are skipped even when
		// they contain the point.
		for (PropNode pn : nodes) {
			if (pn.hasXY(x, y) && !pn.isHidden()) {
				return pn;
			}
		}
		return null;
	}

	public Vector<PropNode> getNodes() {
		return nodes;
	}

	public Vector<PropConnection> getConnections() {
		return this.connections;
	}

	public void setVisibleArea(Rectangle rect) {
		// Copies the bounds into the existing rectangle, so a rectangle obtained earlier from
		// getVisibleArea sees the change.
		this.visibleArea.setBounds(rect);
	}

	public Rectangle getVisibleArea() {
		return this.visibleArea;
	}

	public void resizeToFitContents(boolean force) {
		int width = 0, height = 0;
		for (PropNode node : this.visibleNodes) {
			width = Math.max(width, node.getX() + node.getWidth());
			height = Math.max(height, node.getY() + node.getHeight());
		}
		// Subtracting (x - NODE_PADDING) adds the padding and removes the graph's own offset. With
		// x = 0 and a furthest node edge at 300, the width becomes 340.
		width -= this.getX() - NODE_PADDING;
		height -= this.getY() - NODE_PADDING;
		// Without force, the graph only grows and is never shrunk.
		if (force || this.getWidth() < width) {
			this.setWidth(width);
		}
		if (force || this.getHeight() < height) {
			this.setHeight(height);
		}
	}

	public void resizeToFitContents() {
		resizeToFitContents(true);
	}

	@Override
	public String getTaskName() {
		return taskName;
	}

	@Override
	public void stopTask() {
		// initPropGraph checks this flag after each pair of nodes.
		this.taskStop = true;
	}

	@Override
	public boolean isStopped() {
		return this.taskStop;
	}

	@Override
	public int getMaxStatus() {
		return this.taskStatusMax;
	}

	@Override
	public int getCurrentStatus() {
		return this.taskStatusCurr;
	}

	@Override
	public void pauseFor(long millis) {
		this.waitTime = millis;
	}
}
