package fi.dalviria.pe.structure.network;

import fi.dalviria.pe.movida.util.Observable;
import fi.dalviria.pe.movida.util.Observer;
import fi.dalviria.pe.structure.xml.XMLRepresentation;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds nodes and connections; the invariant is nodes.get(i) has number i + 1, which addNode,
 * removeNode and copyStructure rely on.
 */
public class Network extends NetworkElement implements NodeContainer, XMLRepresentation, Observable {

    private static final Logger logger = Logger.getLogger("Network");
    private Vector<Connection> connections = new Vector<Connection>();
    private Vector<Node> nodes = new Vector<Node>();
    private Vector<NetworkElement> elements = new Vector<NetworkElement>();
    private String name;
    private PropHistory history = new PropHistory(this);
    private Rectangle visibleArea;
    enum Event {

        PROPERTIES_CHANGED, NODES_DELETED, CONNECTIONS_DELETED, NODES_ADDED,
        CONNECTIONS_ADDED
    }
    // list of observers to notify of changes in this network
    private Vector<Observer> observers = new Vector<Observer>();
    private boolean isNotifyMode = true;

    static {
        logger.setLevel(Level.OFF);
    }

    /**
     * Constructs a network containing n nodes and random connections between them.
     * @param n    count of nodes
     * @param min  minimal outdegree of a node
     * @param max  maximal outdegree of a node
     */
    public Network(int n, int min, int max) {
        this();

        nodes = new Vector<Node>();
        int i = 0;
        for (i = 0; i < n; i++) {
            Node n0 = new Node(i + 1, this);
            // this method takes care of adding elements into the list
            this.addNode(n0);
        }

        for (Node n0 : nodes) {
            // number of outgoing connections of n0
            int outdegree = min + (int) ((max + 1 - min) * Math.random());

            // list of possible nodes to connect to
            Vector<Node> possibles = new Vector<Node>(this.nodes);
            // Removing n0 prevents self-loops; removing each chosen target below prevents
            // duplicate edges.
            possibles.remove(n0);

            int outdegree2 = Math.min(outdegree, possibles.size());
            for (i = 0; i < outdegree2; i++) {
                // choose random node to connect to
                int r = (int) (possibles.size() * Math.random());
                Node n2 = possibles.get(r);

                // make the connection n0 -> n2
                new Connection(n0, n2);
                // remove n2 from possible nodes
                possibles.remove(n2);
            }
        }

        // arrange the nodes in a grid
        arrangeContents();
    }

    /**
     * This is a convenience constructor that sets the name of the
     * network as well.
     * @param n
     * @param min
     * @param max
     * @param name
     */
    public Network(int n, int min, int max, String name) {
        this(n, min, max);
        if (name != null && name.length() > 0) {
            this.name = name;
        }
    }

    /**
     * Constructs a network with no nodes and connections.
     */
    public Network() {
        this.name = "untitled";
        // visibleArea starts as the network's initial bounds; drawing culls against it until
        // setVisibleArea replaces it.
        this.visibleArea = new Rectangle(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    /**
     * Creates a new network with copied structure of this network.
     * There are as many nodes and connections in the new network as
     * in this one.
     * Only the structure of nodes is copied, no properties are copied.
     * @return 
     */
    public Network copyStructure() {
        // Relies on node numbers being 1-based positions, so index number - 1 finds the matching
        // new node.
        Network newNetwork = new Network();
        // copy nodes of this network to the other network
        for (Node node : nodes) {
            Node newNode = node.copy();
            newNetwork.nodes.add(newNode);
            newNetwork.elements.add(newNode);
            // assign the network of the node to the new network
            newNode.setNetwork(newNetwork);
        }

        // copy the connections, as we need to take the new nodes
        // of the connection, we cannot use node.connectTo()
        Node fromNew;
        Node toNew;
        for (Connection connection : this.connections) {
            fromNew = newNetwork.nodes.get(connection.getFrom().getNumber() - 1);
            toNew = newNetwork.nodes.get(connection.getTo().getNumber() - 1);
            // The constructor registers the connection with the new nodes and network, so the
            // result is unused.
            new Connection(fromNew, toNew, connection.getType());
        }

        return newNetwork;
    }

    /**
     * Draws all elements of the network.
     * @param g graphics to draw on
     */
    @Override
    public void draw(Graphics g) {
        Iterator i = nodes.iterator();
        Node p;
        while (i.hasNext()) {
            p = (Node) i.next();
            // only draw nodes that intersect with the visible area
            // to subtantially speed up drawing
            if (p.getShape().intersects(this.visibleArea)) {
                p.draw(g);
            }
        }

        i = connections.iterator();
        while (i.hasNext()) {
            Connection con = (Connection) i.next();
            // only draw connections that intersect with the visible area
            // to subtantially speed up drawing
            if (con.getShape().intersects(this.visibleArea)) {
                con.draw(g);
            }
        }
    }

    /**
     * Arranges the contents of the network automatically and 
     * resizes the network.
     */
    public void arrangeContents() {
        // arrange nodes in a square shape
        int rowLength = (int) Math.sqrt(nodes.size());
        if (nodes.isEmpty()) {
            return;
        }
        int dx = nodes.firstElement().getWidth();
        int dy = nodes.firstElement().getHeight();
        int x = dx;
        int y = dy;
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);

            // Index 0 always starts a row, so the first node is placed at (dx, 4*dy); spacing is
            // three node sizes.
            if (i % rowLength != 0) {
                n.setXY(x, y);
                x += dx * 3;
            } else {
                // Width records the end of the finished row, so the last row's width is never
                // recorded.
                this.setWidth(x);
                x = dx;
                y += dy * 3;
                n.setXY(x, y);
                x += dx * 3;
            }
            this.setHeight(y + dy * 3);
        }

        // assign position to connections
        Connection con;
        Iterator i = connections.iterator();
        while (i.hasNext()) {
            con = (Connection) i.next();
            con.assignPoints();
        }
    }

    /**
     * Resizes this network so that all contents are properly
     * visible.
     */
    public void resizeToFitContents() {
        // Checks elements but reads nodes, so a network with connections and no nodes would throw
        // here.
        if (elements.isEmpty()) {
            return;
        }

        // if some nodes are placed outside the current viewport, grow
        // the network in that direction
        Node node0 = nodes.firstElement();
        // Bounds keep a margin of one node size; leftmost and topmost are computed but only the
        // right and bottom edges move, growing or shrinking.
        int rightmost = node0.getX() + node0.getWidth() * 2;
        int bottommost = node0.getY() + node0.getHeight() * 2;
        int leftmost = node0.getX() - node0.getWidth();
        int topmost = node0.getY() - node0.getHeight();

        for (Node node : nodes) {
            rightmost = Math.max(rightmost, node.getX() + node.getWidth() * 2);
            bottommost = Math.max(bottommost, node.getY() + node.getHeight() * 2);
            leftmost = Math.min(leftmost, node.getX() - node.getWidth());
            topmost = Math.min(topmost, node.getY() - node.getHeight());
        }

        if (rightmost != getX() + getWidth()) {
            int dx = (getX() + getWidth()) - rightmost;
            setWidth(getWidth() - dx);
        }
        if (bottommost != getY() + getHeight()) {
            int dy = (getY() + getHeight()) - bottommost;
            setHeight(getHeight() - dy);
        }
        logger.info("maxY: " + bottommost);
    }

    /**
     * Sets the name of the network.
     * @param name network name
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns XML string of the network with its nodes 
     * and connections.
     * @return XML string
     */
    public String toXML() {
        // XML representation of a network:
        //<Network name="network name">
        //  <Nodes>
        // nodes come here
        //  </Nodes>
        //  <Connections>
        // connections come here
        //  </Connections>
        //</Network>
        String xml = "<Network name=\"" + escapeXml(getName()) + "\">" + "\n";
        xml += "\t<Nodes>" + "\n";
        for (Node n : nodes) {
            xml += n.toXML() + "\n";
        }
        xml += "\t</Nodes>" + "\n";
        xml += "\t<Connections>" + "\n";
        for (Connection c : connections) {
            xml += "\t\t" + c.toXML() + "\n";
        }
        xml += "\t</Connections>" + "\n";
        xml += "</Network>" + "\n";
        return xml;
    }

    static String escapeXml(String s) {
        String t = String.valueOf(s);
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Returns the nodes defined in this network
     * as a Vector (copied list)
     * @return 
     */
    public Vector<Node> getNodes() {
        return this.getNodes(true);
    }

    /**
     * Returns the nodes defined in this network
     * as a Vector
     * @param copy
     * @return Vector nodes
     */
    public Vector<Node> getNodes(boolean copy) {
        if (copy) {
            return new Vector<Node>(nodes);
        } else {
            return nodes;
        }
    }

    /**
     * Returns the n-th node.
     * @param n node number
     * @return n-th node if n > 0 and n <= numberOfNodes(),
     *         null otherwise
     */
    public Node getNode(int n) {
        if (n >= 1 && n <= nodes.size()) {
            return nodes.get(n - 1);
        } else {
            return null;
        }
    }

    /**
     * Returns the count of nodes in this network.
     */
    public int numberOfNodes() {
        return nodes.size();
    }

    /**
     * Returns the connections defined in this network
     * as a Vector (copied list)
     * @return 
     */
    public Vector<Connection> getConnections() {
        return this.getConnections(true);
    }

    /**
     * Returns the connections defined in this network
     * as a Vector
     * @return 
     */
    public Vector<Connection> getConnections(boolean copy) {
        if (copy) {
            return new Vector<Connection>(connections);
        } else {
            return connections;
        }
    }

    /**
     * Returns true iff connection con exists in this network.
     * @param con
     * @return true iff connection con exists in this network
     */
    public boolean containsConnection(Connection con) {
        // Assumes the source node is in this network at its number; otherwise getNode returns null
        // and this throws.
        Vector<Connection> connections = this.getNode(con.getFrom().getNumber()).getOutgoingConnections();
        return (connections.contains(con));
    }

    /**
     * Returns the network element which contains the (x,y) point, or null if
     * none is present.
     * @param x x position
     * @param y y position
     * @return the network element which contains the (x,y) point or null if
     *         none is present
     */
    public NetworkElement getElementAt(int x, int y) {
        // Points outside the network's bounds return null; inside but on no element returns the
        // network itself.
        if (this.getX() + this.getWidth() < x || this.getX() > x
                || this.getY() + this.getHeight() < y || this.getY() > y) {
            return null;
        }
        // Elements are checked in insertion order, so the earliest match wins.
        for (NetworkElement e : elements) {
            if (e.hasXY(x, y)) {
                return e;
            }
        }
        return this;
    }

    /**
     * Adds a new node to this network if and only if
     * the network number of the added node is right.
     * @param p node to be added
     * @return true if successfully added, false otherwise.
     */
    public boolean addNode(Node p) {
        // only allow adding nodes that do not destroy the order
        // of elements: nodes.get(i) is the node with number i + 1.
        boolean success = (nodes.size() + 1 == p.getNumber());
        if (success) {
            nodes.add(p);
            elements.add(p);
            p.setNetwork(this);
            this.notifyObservers(Event.NODES_ADDED);
        }
        return success;
    }

    /**
     * Removes node n from this network including its connections.
     * After a node is removed, the other nodes renumbered.
     * @param n
     * @return true if n was removed, false otherwise
     */
    public boolean removeNode(Node n) {
        System.out.println("Removing node " + n);
        boolean success = nodes.remove(n);
        // if the node removal succeeded, renumber the 
        // remaining nodes
        if (success) {
            // remove the connections of the removed node
            // create a copy because we're removing elements from the collection
            Vector<Connection> nodesConnections = new Vector<Connection>(n.getConnections());
            // Iterates a copy because removing changes the node's connection list.
            for (Connection conn : nodesConnections) {
                System.out.println("Removing connection " + conn);
                conn.remove();
            }
            // Renumbering keeps the number - 1 index invariant after the gap.
            for (int i = 0; i < nodes.size(); i++) {
                nodes.get(i).setNumber(i + 1);
            }
            for (Property prop : new Vector<Property>(n.getProperties())) {
                prop.removeNode(n);
            }
            elements.remove(n);
            this.notifyObservers(Event.NODES_DELETED);
        }
        return success;
    }

    /**
     * Returns true iff node n exists in this network.
     * @param n
     * @return true iff node n exists in this network
     */
    public boolean containsNode(Node n) {
        return nodes.contains(n);
    }

    /**
     * Adds a new connections to this network.
     * @param con
     */
    public void addConnection(Connection con) {
        connections.add(con);
        elements.add(con);
        this.notifyObservers(Event.CONNECTIONS_ADDED);
    }

    /**
     * Removes a connection from this network.
     * @param con
     */
    public void removeConnection(Connection con) {
        connections.remove(con);
        elements.remove(con);
        this.notifyObservers(Event.CONNECTIONS_DELETED);
    }

    /**
     * Removes all connections that are INFERRED from the network.
     */
    public void resetConnections() {
        Vector<Connection> inferredConns = new Vector<Connection>();
        for (Connection c : connections) {
            if (c.getType() == Connection.Type.INFERRED) {
                inferredConns.add(c);
            }
        }
        // Collected first because c.remove() changes connections during iteration.
        for (Connection c : inferredConns) {
            c.remove();
        }
    }

    /**
     * Returns the property history of this network.
     * @return property history of this network
     */
    public PropHistory getPropHistory() {
        return this.history;
    }

    /**
     * Remove all properties from this network (all property assignments
     * of this network).
     */
    public void removeAllProperties() {
        // To make sure other GUIs are notified only once (after the last assignment!)
        this.isNotifyMode = false;
        for (Node node : this.nodes) {
            for (Property prop : new Vector<Property>(node.getProperties())) {
                node.removeProperty(prop);
            }
        }
        this.history.clear();

        this.isNotifyMode = true;
        this.notifyObservers(Event.PROPERTIES_CHANGED);
    }

    /**
     * Returns true if this network has some of its properties
     * assigned to its nodes, and returns false otherwise.
     */
    public boolean hasPropertiesAssigned() {
        for (Node node : this.nodes) {
            if (node.numberOfProperties() > 0) {
                return true;
            }
        }
        return false;
    }

    public void setVisibleArea(Rectangle visibleArea) {
        this.visibleArea = visibleArea;
    }

    public Rectangle getVisibleArea() {
        return visibleArea;
    }

    // OBSERVER MANAGEMENT

    /**
     * Adds an observer to this network, the observers
     * are notified of the changes made to the network.
     * @param observer
     */
    public void addObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * Notifies the observers of this network about a change in the
     * network.
     */
    public void notifyObservers(Object arg) {
        // While notify mode is off, events are dropped, not queued; callers send one event when
        // turning it back on.
        if (!this.isNotifyMode) {
            return;
        }
        for (Observer obs : observers) {
            obs.update(this, arg);
        }
    }

    /**
     * Sets the notify mode for this network to the specified
     * value. If notify mode is set to false, the observers of this network
     * are not notified about changes in it.
     * @param isNotifyMode 
     */
    public void setIsNotifyMode(boolean isNotifyMode) {
        this.isNotifyMode = isNotifyMode;
    }

    /**
     * Returns true if this network is in notify mode, false
     * otherwise.
     * @return true if this network is in notify mode, false otherwise
     */
    public boolean getIsNotifyMode() {
        return this.isNotifyMode;
    }
}
