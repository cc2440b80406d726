package fi.dalviria.pe.structure.network;

import fi.dalviria.pe.structure.xml.XMLRepresentation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * This class represents a node in the network.
 * 
 * A node is a connection base for <code>{@link Connection}</code>s, and there 
 * can be several connections attached to a node.
 * 
 * A property can be attached to a node, and again, there can be several 
 * properties attached to one node.
 * 
 * The visual representation of a node in the user interface is a rectangle - 
 * and it has a pre-defined width and height.
 * 
 * The node may contain incoming, and outgoing connections - a connection can 
 * be both incoming, and outgoing, if the connection has both "to", and "from"
 * set with this node.
 */
public class Node extends NetworkElement 
                  implements PropertyContainer, XMLRepresentation, Comparable<Node> {
    public static final int DEFAULT_WIDTH  = 20;
    public static final int DEFAULT_HEIGHT = 10;
    private String              name;
    private int                 number;
    private Network             network;
    private Rectangle           shape;
    private Vector<Connection>  connections;
    private Vector<Connection>  incoming;
    private Vector<Connection>  outgoing;
    private Vector<Property>    properties;

    /**
     * Construct a new node with the default width and height.
     */
    public Node() {
        super();
        this.connections = new Vector<Connection>();
        this.incoming    = new Vector<Connection>();
        this.outgoing    = new Vector<Connection>();
        this.properties  = new Vector<Property>();
        super.setWidth(DEFAULT_WIDTH);
        super.setHeight(DEFAULT_HEIGHT);
        // The shape starts at the position inherited from NetworkElement, and the setXY, setWidth
        // and setHeight overrides keep it in step afterwards.
        this.shape       = new Rectangle(super.getX(), super.getY(), 
                                         super.getWidth(), super.getHeight());
    }
    
    /**
     * Construct a new node with a given number. The name of the node is
     * derived from the number.
     * 
     * The node gets associated with a certain network object.
     * 
     * @param number    The desired number for the new node.
     * @param network   The reference to the network object 
     *                  which the new node belongs to.
     */
    public Node(int number, Network network) {
        this();
        setNumber(number);
        // The default name comes from the number, so node 3 is named "node3"; the three-argument
        // constructor overwrites it afterwards.
        setName("node" + getNumber());
        setNetwork(network);
    }
    
    /**
     * Construct a new node with a given number, and a given name.
     * 
     * The node gets associated with a certain network object.
     * 
     * @param number    The desired number for the new node.
     * @param name      The desired name for the new node.
     * @param network   The reference to the network object 
     *                  which the new node belongs to.
     */
    public Node(int number, String name, Network network) {
        this(number, network);
        setName(name);
    }
    
    /**
     * Draw the node.
     * 
     * @param graphics  Reference to the graphics context supplied by Swing.
     */
    @Override
    public void draw(Graphics graphics) {
        String label = toString();
        Graphics2D graphics2D = (Graphics2D) graphics;
        graphics2D.setColor(Color.black);
        graphics2D.draw(shape);
        graphics2D.setFont(new Font("Dialog", Font.PLAIN, 8));
        // The label is centred horizontally and its baseline sits 2 pixels above the bottom edge;
        // with the default height of 10 and a node at y 40, the baseline is at y 48.
        graphics2D.drawString(label, getX() + getWidth() / 2 - 
                        graphics.getFontMetrics().stringWidth(label) / 2,
                        getY() + getHeight() - 2);
    }
    
    @Override
    public void setXY(int x, int y) {
        super.setXY(x, y);
        // The drawn shape is a separate Rectangle, so every position or size change must be copied
        // into it or the outline drifts away from the node's coordinates.
        this.shape.setLocation(super.getX(), super.getY());
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        // Both dimensions are re-read from the superclass, so the shape always matches the current
        // width and height.
        this.shape.setSize(super.getWidth(), super.getHeight());
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        this.shape.setSize(super.getWidth(), super.getHeight());
    }
    
    /**
     * Asks every attached connection to recompute its end points, which is needed after this node
     * moves or is resized.
     */
    public void recalculateConnections() {
        for (Connection connection : connections) {
            connection.assignPoints();
        }
    }
    
    /**
     * Get the shape, that this node is represented with in the UI.
     * 
     * @return  The shape, that this node is represented with in the UI.
     */
    public Shape getShape() {
        return this.shape;
    }
    
    /**
     * Copy this node's number, name, network, shape, position and size.
     * 
     * Connections and properties are not copied.
     * 
     * @return  A copy of this node.
     */
    public Node copy() {
        Node copy = new Node(getNumber(), getName(), getNetwork());
        // The copy gets its own Rectangle, so moving the copy never moves this node's outline.
        copy.shape = new Rectangle(shape);
        copy.setXY(super.getX(), super.getY());
        copy.setWidth(super.getWidth());
        copy.setHeight(super.getHeight());
        return copy;
    }
    
    /**
     * Add a connection to this node - lets this node know, that it has a 
     * connection associated with it.
     * 
     * @param connection    The connection object which is to be added to the
     *                      containers array of N connection objects.
     * @return              True, if the connection was not yet associated
     *                      with this node, false otherwise.
     */
    public boolean addConnection(Connection connection) {
        boolean success = false;
        // A connection is recorded at most once. A self-loop, where both ends are this node, goes
        // into both incoming and outgoing.
        if (!connections.contains(connection)) {
            connections.add(connection);
            success = true;
            // Ends are compared by reference, so the connection's ends must already be set before
            // it is added here.
            if (connection.getTo() == this) {
                incoming.add(connection);
            }
            if (connection.getFrom() == this) {
                outgoing.add(connection);
            }
        } 
        return success;
    }
    
    /**
     * Remove a connection from the array of connections this node is 
     * associated with.
     * 
     * @param connection    The connection object which is to be removed from 
     *                      the containers array of N connection objects.
     */
    public void removeConnection(Connection connection) {
        connections.remove(connection);
        // The ends are checked again here, so a connection whose ends changed after it was added
        // can stay behind in incoming or outgoing.
        if (connection.getTo() == this) {
            incoming.remove(connection);
        }
        if (connection.getFrom() == this) {
            outgoing.remove(connection);
        }
    }
    
    /**
     * Get the connections associated with this node.
     * 
     * @return  Vector of connections associated with this node.
     */
    public Vector<Connection> getConnections() {
        // The live vector is returned, so callers that change it bypass the incoming and outgoing
        // bookkeeping.
        return this.connections;
    }
    
    /**
     * Get the incoming connections associated with this node.
     * 
     * @return  Vector of incoming connections associated with this node.
     */
    public Vector<Connection> getIncomingConnections() {
        return this.incoming;
    }
    
    /**
     * Get the outgoing connections associated with this node.
     * 
     * @return  Vector of outgoing connections associated with this node.
     */
    public Vector<Connection> getOutgoingConnections() {
        return this.outgoing;
    }

    /**
     * Returns the intersection point of the line with the node.
     * The line is defined by (px,py) and the centre of this node (x2, y2)
     * @param    px    x coordinate of first point
     * @param    py    y coordinate of the first point
     * <p>
     * The formula to use is (py-y2)/(px-x2)=(yi-y2)/(xi-x2). Here
     * the variables xi and yi define the intersection point calculated.
     * As we know, the object is drawn as a rectangle with sides parallel to
     * the coordinate axes. Thus, it can be divided into triangles and
     * we can choose the formula depending on the triangle we want to get the
     * intersection point with. The triangle is chosen accordingly to
     * the results calculated from
     * <tt>abs((py-y2)/(px-x2))<=height/width</tt>.
     * @return    A point, containing the coordinates of the intersection point.
     */
    public Point getIntersectionPoint(int px, int py) {
        int x = getX();
        int y = getY();
        int width  = getWidth();
        int height = getHeight();

        // get center of this node (x2,y2)
        double centerX = this.getX() + this.getWidth() / 2;
		double centerY = this.getY() + this.getHeight() / 2;

        // get point (xi,yi) where line between source node and sink
        // node intersects with outer limits of the source node
        int pointX = 0;
        int pointY = 0;

        // check whether the line intersects with left or right of node
        if (Math.abs((centerY - py) / (centerX - px)) <= (double) this.getHeight() / (double) this.getWidth()) {
          	// check whether the line intersects with the left or right of node
           	if (x > px) {
           		// the line intersects with the left of node
                pointX = this.getX();
		        pointY = y + height / 2;
		    } else if (x + width < px) {
		        // the line intersects with the right of node
		        pointX = x + width;
		        pointY = y + height / 2;
		    }
		// the line intersects with top/bottom of the node
		} else {
			// check whether the line intersects with the top or bottom of node
            if (y + height < py) {
                // the line intersects with the bottom of node
                pointY = y + height;
                pointX = x + width / 2;
            } else if (y > py) {
                // the line intersects with the top of node
                pointY = y;
                pointX = x + width / 2;
            }
		}
        // The returned point is the midpoint of the chosen side, not the exact crossing point of
        // the line.
        return new Point(pointX, pointY);
    }
    
    // ----------------------------------------------------------
    // Methods specific to the Node class
    // ----------------------------------------------------------
    
    /**
     * Get the number of this node.
     * 
     * @return  The number of this node.
     */
    public int getNumber() {
        return this.number;
    }
    
    /**
     * Set the number of this node.
     * 
     * @param number    The number that is required for this node.
     */
    public void setNumber(int number) {
        this.number = number;
    }
    
    /**
     * Get the string representation of this node.
     * 
     * The string representation of the node is in the form of N&ltn&gt,
     * where &ltn&gt is the number of this node.
     * 
     * @return  The string representation of this node (N&ltn&gt ; n - the 
     *          number of this node).
     */
    @Override
    public String toString() {
        // The display label uses the number only, so for number 7 it is "N7", regardless of the
        // name.
        return "N" + this.number;
    }
    
    /**
     * Get the name of this node.
     * 
     * @return  The name of this node.
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Return a label that contains the node number and the name.
     *
     * @return a <code>String</code> value
     */
    public String getFullLabel() {
        return toString() + " - " + getName();
    }

    /**
     * Set the name of this node.
     * 
     * @param name  The name that is required to be assigned to this node.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set the reference to the parent network object.
     * 
     * @param network   The reference to the parent network object of this node.
     */
    public void setNetwork(Network network) {
        this.network = network;
    }
    
    /**
     * Get the reference to the parent network object.
     * 
     * @return  The reference to the parent network object of this node.
     */
    public Network getNetwork() {
        return this.network;
    }
    
    /**
     * Get the properties attached to this node.
     * 
     * @return  Unmodifiable list of properties attached to this node.
     */
    @Override
    public List<Property> getProperties() {
        // Callers get a read-only view; changes must go through addProperty and removeProperty so
        // the back-references in Property stay in step.
        return Collections.unmodifiableList(this.properties);
    }
    
    /**
     * Retrieve the property with a given number.
     * 
     * @param number    The number of the property required.
     * @return          The property with a given number.
     */
    public Property getPropertyWithNumber(int number) {
        for (Property property : properties) {
            if (property.getNumber() == number) {
                return property;
            }
        }
        return null;
    }
    
    /**
     * Retrieve the property with a given name.
     * 
     * @param name  The name of the property required.
     * @return      The property with a given name.
     */
    @Override
    public Property getPropertyWithName(String name) {
        for (Property property : properties) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }
    
    /**
     * Get the number of properties associated with this node.
     * 
     * @return  The number of properties associated with this node.
     */
    @Override
    public int numberOfProperties() {
        return this.properties.size();
    }
    
    /**
     * Remove a property from the array of properties
     * this node is associated with.
     * 
     * @param property  The property to be removed from the
     *                  array of properties this node is associated with.
     * @return          True, if the property has been removed successfully,
     *                  false otherwise.
     * 
     */
    @Override
    public boolean removeProperty(Property property) {
        // Property equality is by number, so this removes any property with the same number, not
        // only the same instance.
        boolean success = properties.remove(property);
        if (success) {
            // Property.removeNode calls back into this method; the second call finds nothing to
            // remove and returns false, which ends the recursion.
            property.removeNode(this);
			// A node without a network can still hold properties; in that case no observers are
			// notified.
			if (network != null) {
				network.notifyObservers(Network.Event.PROPERTIES_CHANGED);
			}
        }
        return success;
    }
    
    /**
     * Check the properties array if a property is contained
     * in the array.
     * 
     * @param property  The property to be checked for presence in
     *                  the array of properties this node is associated with.
     * @return          True, if the property is present in the array of
     *                  properties of this node, false otherwise.
     */
    @Override
    public boolean containsProperty(Property property) {
        return this.properties.contains(property);
    }
    
    /**
     * Add the property in the argument to this node.
     * 
     * @param property  The property to be added to this node.
     * @return          True, if the property has been added successfully, 
     *                  false otherwise.
     */
    @Override
    public boolean addProperty(Property property) {
        boolean success = false;
        // This duplicate check is what stops the mutual recursion with Property.addNode, which
        // calls back into this method.
        if (!properties.contains(property)) {
            success = true;
            properties.add(property);
            property.addNode(this);
            if (network != null) {
                network.notifyObservers(Network.Event.PROPERTIES_CHANGED);
            }
        }
        return success;
    }
    
    /**
     * Get the XML representation of this node's data.
     * 
     * The <code>{@link Property}</code> elements contained in a 
     * <code>{@link Node}</code> element are not defined as 
     * separate <code>{@link Property}</code> elements, but
     * as short references to them using the <code>{@link Property}</code>'s
     * number.
     * 
     * @return  The XML representation of this node.
     */
    @Override
    public String toXML() {
        String toReturn;
        toReturn = "<Node number=\"" + this.number +
                   "\" name=\"" + Network.escapeXml(this.name) + "\">\n";
        for (Property property : properties) {
            // Only each property's number is written here; the full property is expected to be
            // written in its own Property element.
            toReturn += "\t<NodeProperty number=\"" + property.getNumber() + 
                        "\"/>\n";
        }
        toReturn += "</Node>";
        return toReturn;
    }

    /**
     * Compares this node to another on the basis of their numbers.
     * 
     * @return -1 if less than the number of another node, 
     *          0 if equal to the number of another node, 
     *          1 if greater than number of another node.
     */
    @Override
    public int compareTo(Node another) {
        Integer first  = number;
        Integer second = another.getNumber();
        // Nodes are ordered by number only, so two nodes with the same number compare as equal.
        return first.compareTo(second);
    }
}
