package fi.dalviria.pe.structure.network;

import fi.dalviria.pe.structure.xml.XMLRepresentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * Directed edge between two nodes, drawn as a line from the border of the source to the border of
 * the target with an arrow head at the target.
 */
public class Connection extends NetworkElement implements XMLRepresentation {

    private Node from;
    private Node to;
    private Line2D.Double shape;
    private Network network;
    private Type type = Type.USER;

    // the following measures are defined for drawing the arrow head,
    // they define the length (HEAD_LENGTH) of the head from the end 
    // of the line and its width (HEAD_WIDTH)
    private static final int HEAD_LENGTH = 7;
    private static final int HEAD_WIDTH = 5;

    // -------------------------------------------------------

    public enum Type {

        USER("user"), INFERRED("inferred");
        private final String string;

        private Type(String string) {
            this.string = string;
        }

        @Override
        public String toString() {
            return string;
        }
    }

    // -------------------------------------------------------

    /**
     * This constructor creates the link between the given nodes. 
     * Note that the order of nodes do matter (from --> to) and 
     * calling this method with (node1, node2) creates a link
     * from node1 to node2.
     * @param from link source
     * @param to link target
     * @param type connection type
     */
    public Connection(Node from, Node to, Type type) {
        this.type = type;
        this.from = from;
        this.to = to;
        // Shape is fixed at construction; assignPoints must be called after nodes move.
        this.shape = new Line2D.Double(getStartPoint(), getEndPoint());

        //TODO: check edge (node, node) case!

        // if the connection is allowed, add the connection
        // to the network
        if (from.addConnection(this) && to.addConnection(this)) {
            // register the connection in the network
            this.network = from.getNetwork();
            network.addConnection(this);
        }
    }

    public Connection(Node from, Node to) {
        this(from, to, Type.USER);
    }

    @Override
    public void setXY(int x, int y) {
        // the position is defined by the positions of nodes
        // connection end point is just ignored        
    }

    @Override
    public boolean hasXY(int x, int y) {
        //TODO: implement!
        return false;
    }

    /** 
     * Draws this connection, indicating the from --> to order of
     * nodes via an arrow head.
     * @param g 
     */
    @Override
    public void draw(Graphics g) {
        // draw the line
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.black);

        g2d.draw(shape);

        // draw the arrow head at the end of the connection
        drawArrowHead(g);
    }

    /**
     * Draws an arrow head (a triangle) at the end of the line
     * by filling the triangle between the end point of the 
     * line and two additional points placed at the end of the 
     * line and perpendicular to the line
     * @param g 
     */
    private void drawArrowHead(Graphics g) {
        Point start = getStartPoint();
        Point end = getEndPoint();

        // the polygon defining the arrow head consists
        // of the line end point and two points at the end of the
        // line perpendicular to it
        int nPoints = 3;
        int pointsX[] = new int[nPoints];
        int pointsY[] = new int[nPoints];

        pointsX[0] = end.x;
        pointsY[0] = end.y;

        // Vertical and horizontal lines are handled separately because the slope below would
        // divide by zero.
        if (end.x == start.x) {
            //the line is vertical, one point is left, another right
            pointsX[1] = end.x - Connection.HEAD_WIDTH / 2;
            pointsX[2] = end.x + Connection.HEAD_WIDTH / 2;
            if (end.y >= start.y) {
                // pointsY[0] is located lower than the starting point 
                // (because of how y coordinate grows in Swing)
                pointsY[1] = end.y - Connection.HEAD_LENGTH;
            } else {
                pointsY[1] = end.y + Connection.HEAD_LENGTH;
            }
            pointsY[2] = pointsY[1];
        } else if (end.y == start.y) {
            //the line is horizontal, one point is above, another below
            pointsY[1] = end.y - Connection.HEAD_WIDTH / 2;
            pointsY[2] = end.y + Connection.HEAD_WIDTH / 2;
            if (end.x >= start.x) {
                // pointsX[0] is located right of the starting point
                pointsX[1] = end.x - Connection.HEAD_LENGTH;
            } else {
                pointsX[1] = end.x + Connection.HEAD_LENGTH;
            }
            pointsX[2] = pointsX[1];
        } else {
            //the line is somewhere between
            double m = (end.y - start.y) / (double) (end.x - start.x);

            //mi is the slope of the line perpendicular to the given line
            double mi = (-1) / m;

            // angle between the orizontal line and the given line
            double alpha = Math.atan(m);

            // the point are located at a distance given by (HEAD_LENGTH, alpha) polar coordinates
            double polarOx = end.x - HEAD_LENGTH * Math.abs(Math.cos(alpha));
            double polarOy = end.y - HEAD_LENGTH * Math.abs(Math.sin(alpha));

            //in some cases the signs of y and Math.sin are different
            if (start.x > end.x) {
                polarOx = end.x + HEAD_LENGTH * Math.abs(Math.cos(alpha));
            }
            if (start.y > end.y) {
                polarOy = end.y + HEAD_LENGTH * Math.abs(Math.sin(alpha));
            }

            //the additional points are given at each side of the perpendicular line
            //at a distance of HEAD_WIDTH (with angle beta)
            double beta = Math.atan(mi);
            // The base corners lie on the perpendicular at half HEAD_WIDTH each side of the base
            // point.
            double addX = HEAD_WIDTH * Math.cos(beta) / 2;
            double addY = HEAD_WIDTH * Math.sin(beta) / 2;

            pointsX[1] = (int) (polarOx + addX);
            pointsY[1] = (int) (polarOy + addY);
            pointsX[2] = (int) (polarOx - addX);
            pointsY[2] = (int) (polarOy - addY);
        }

        //draw the arrow head!
        g.fillPolygon(new Polygon(pointsX, pointsY, nPoints));
    }

    @Override
    public void setWidth(int width) {
        // defined by nodes
    }

    @Override
    public void setHeight(int height) {
        // defined by nodes
    }

    /**
     * @return connection out node
     */
    public Node getFrom() {
        return from;
    }

    /**
     * @return connection in node
     */
    public Node getTo() {
        return to;
    }

    public Type getType() {
        return type;
    }

    /**
     * Removes this connection from nodes and from the network.
     */
    public void remove() {
        from.removeConnection(this);
        to.removeConnection(this);
        // network is null when the constructor did not register the connection.
        if (network != null) {
            network.removeConnection(this);
        }
    }

    // returns the point to which the line should be drawn (i.e. it 
    // returns the intersection of the boundary of the target node with the line)
    private Point getEndPoint() {
        // The end point is where the line toward the source's center crosses the target's border,
        // so the arrow tip touches the target's edge.
        int centerX = from.getX() + from.getWidth() / 2;
        int centerY = from.getY() + from.getHeight() / 2;
        return to.getIntersectionPoint(centerX, centerY);
    }

    // returns the point from which the line should start (i.e. it 
    // returns the intersection of the boundary of the source node with the line)
    private Point getStartPoint() {
        int centerX = to.getX() + to.getWidth() / 2;
        int centerY = to.getY() + to.getHeight() / 2;
        return from.getIntersectionPoint(centerX, centerY);
    }

    /**
     * This method is used for proper drawing of the connection
     * when the center of the node is changed.
     */
    public void assignPoints() {
        shape.setLine(getStartPoint(), getEndPoint());
    }

    public Shape getShape() {
        return shape;
    }

    @Override
    public String toString() {
        return from + "->" + to;
    }

    @Override
    public String toXML() {
        return "<Connection type=\"" + type + "\" from=\"" + from.getNumber() + "\" to=\"" + to.getNumber() + "\"/>";
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equality is by endpoint node numbers only, so it ignores type and changes with
        // renumbering; hashCode is not overridden.
        if (!(obj instanceof Connection)) {
            return false;
        }
        Connection connObj = (Connection) obj;
        return (this.from.getNumber() == connObj.from.getNumber() && this.to.getNumber() == connObj.to.getNumber());
    }
}
