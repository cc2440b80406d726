/*
 * Draws a directed link between two graphical nodes and decides whether a point hits it. Before
 * painting, hit testing or reporting its center, the link recounts the other links joining the
 * same two nodes in either direction. A lone link, or the middle one of an odd count, is a
 * straight segment; the others are quadratic curves, fanned around the line through a control
 * point. The same count and control point drive paint, containsPoint and getCenterPoint, so the
 * drawn curve, the hit target and the reported center agree. Position setters are ignored, and
 * width is the stroke width.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.GraphVisitor;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.utilities.math.MathUtility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.QuadCurve2D;
import java.util.Set;

public class GraphicalLink<V, E> implements Link<V, E>, GraphicalGraphElement<V, E> {

    /**
     * The length of the sides of the arrow head on the screen.
     */
    private static final int ARROW_SIDE_LENGTH = 10;

    /**
     * Gap in pixels between a tag and its anchor; it is also the pick tolerance and half the
     * minimum hit-box size for straight links.
     */
    private static final int TAG_MARGIN = 5;

    private GraphicalNode<V, E> source;
    private GraphicalNode<V, E> destination;

    private E object;

    private String tag;
    private boolean showTag = true;

    /**
     * Scratch point that receives node intersections and control points, reused across calls.
     */
    private Point temporaryPoint = new Point();

    private Color color;

    private boolean visible = true;
    /**
     * Stroke width used by paint, exposed through getWidth and setWidth.
     */
    private int width = 2;

    /**
     * Recomputed by checkSiblingLinks: the number of other links joining the same two nodes in
     * either direction, and this link's position among them. Both are stale until that method
     * runs.
     */
    private int numSiblings;
    private int linkIndex;

    private boolean selected;

    /**
     * The casts require GraphicalNode endpoints; any other Node type fails here with
     * ClassCastException.
     */
    public GraphicalLink(Node<V, E> source, Node<V, E> destination, E object) {
        this.source = (GraphicalNode<V, E>) source;
        this.destination = (GraphicalNode<V, E>) destination;
        this.object = object;
    }

    @Override
    public Node<V, E> getSource() {
        return source;
    }

    @Override
    public Node<V, E> getDestination() {
        return destination;
    }

    @Override
    public E getObject() {
        return object;
    }

    /**
     * Draws on a copy of the Graphics that is disposed in finally, so the stroke and color set
     * here never reach the caller's context. The link is drawn in its own color and the tag in the
     * context's original color.
     */
    public synchronized void paint(Graphics g, int x, int y) {
        int x1, y1, x2, y2;
        int startx = 0, starty = 0, lastx = 0, lasty = 0, tagx = 0, tagy = 0, arrowTipy = 0, arrowTipx = 0;

        Graphics2D context = (Graphics2D) g.create();

        try {
            Color originalColor = context.getColor();

            if (!visible) {
                return;
            }

            Stroke defaultStroke = context.getStroke();
            context.setStroke(new BasicStroke(getWidth()));

            checkSiblingLinks();

            // These are the node centers; the line or curve is then clipped to each node's outline
            // with getIntersection.
            x1 = source.getX() + source.getWidth() / 2;
            y1 = source.getY() + source.getHeight() / 2;

            x2 = destination.getX() + destination.getWidth() / 2;
            y2 = destination.getY() + destination.getHeight() / 2;

            context.setColor(color);

            // Calculate the start and end points of the line.
            if (numSiblings == 0 ||
                    numSiblings > 1 && numSiblings % 2 == 0 && linkIndex == numSiblings / 2) {
                // Each end is where the line toward the other node's center crosses this node's
                // outline.
                source.getIntersection(x2, y2, temporaryPoint);
                startx = temporaryPoint.x;
                starty = temporaryPoint.y;

                destination.getIntersection(x1, y1, temporaryPoint);
                lastx = temporaryPoint.x;
                lasty = temporaryPoint.y;

                context.drawLine(startx, starty, lastx, lasty);

                tagx = (startx + lastx) / 2;
                tagy = (starty + lasty) / 2;

                // The arrow direction runs from the start point to the destination edge, so it
                // lies along the straight segment.
                arrowTipx = startx;
                arrowTipy = starty;
            }
            // Curved link through a control point.
            else {
                getControlPoint(x1, y1, x2, y2, linkIndex, numSiblings, temporaryPoint);
                float ctrlx = temporaryPoint.x;
                float ctrly = temporaryPoint.y;

                // For curves the ends aim at the control point rather than the other center, which
                // matches the curve's direction at each end.
                source.getIntersection((int) ctrlx, (int) ctrly, temporaryPoint);
                startx = temporaryPoint.x;
                starty = temporaryPoint.y;

                destination.getIntersection((int) ctrlx, (int) ctrly, temporaryPoint);
                lastx = temporaryPoint.x;
                lasty = temporaryPoint.y;

                QuadCurve2D curve = new QuadCurve2D.Float(startx, starty, ctrlx, ctrly, lastx, lasty);
                context.draw(curve);

                context.setStroke(defaultStroke);

                // A 4-pixel circle marks the control point, which containsPoint also uses as the
                // curve's hit target.
                context.drawOval((int) ctrlx - 2, (int) ctrly - 2, 4, 4);

                // The arrow then points from the control point to the destination edge, and the
                // tag is anchored at the control point.
                tagx = arrowTipx = (int) ctrlx;
                tagy = arrowTipy = (int) ctrly;
            }

            drawArrowHead(arrowTipx, arrowTipy, lastx, lasty, context);

            context.setColor(originalColor);

            if (tag != null && isShowTag()) {
                int width = context.getFontMetrics().stringWidth(tag);

                // Even indices put the tag to the right of its anchor and odd ones to the left, so
                // tags of neighbouring parallel links fall on opposite sides.
                if (linkIndex % 2 == 0) {
                    tagx += TAG_MARGIN;
                } else {
                    tagx -= width + TAG_MARGIN;
                }

                // Lowers the baseline by half the font height so the text sits roughly centered on
                // the anchor vertically.
                tagy += context.getFontMetrics().getHeight() / 2;

                context.drawString(tag, tagx, tagy);
            }
        } finally {
            context.dispose();
        }
    }

    /**
     * Fills a triangle with its tip at (x, y) and two 10-pixel sides at 45 degrees either side of
     * the line from (startx, starty). Example: from (0, 0) to (100, 0) the slope is 0, and the
     * corners are (92, 7), (92, -7) and the tip (100, 0).
     */
    private void drawArrowHead(int startx, int starty, int x, int y, Graphics2D g2d) {
        double alpha;

        // The y difference is inverted because screen y grows downward. A vertical line divides by
        // zero, which in double arithmetic gives an infinity and an angle of plus or minus 90
        // degrees.
        double slope = (starty - y) / (double) (x - startx);
        alpha = Math.atan(slope);

        double beta = alpha - Math.PI / 4;
        double gamma = alpha + Math.PI / 4;

        int firstX, secondX, firstY, secondY;

        // atan returns only angles between -90 and 90 degrees, so the signs are flipped when the
        // line runs leftward, which keeps the sides behind the tip.
        if (x < startx) {
            firstX = (int) (x + ARROW_SIDE_LENGTH * Math.cos(gamma));
            secondX = (int) (x + ARROW_SIDE_LENGTH * Math.cos(beta));

            firstY = (int) (y - ARROW_SIDE_LENGTH * Math.sin(gamma));
            secondY = (int) (y - ARROW_SIDE_LENGTH * Math.sin(beta));
        } else {
            firstX = (int) (x - ARROW_SIDE_LENGTH * Math.cos(gamma));
            secondX = (int) (x - ARROW_SIDE_LENGTH * Math.cos(beta));

            firstY = (int) (y + ARROW_SIDE_LENGTH * Math.sin(gamma));
            secondY = (int) (y + ARROW_SIDE_LENGTH * Math.sin(beta));
        }

        int[] x_points = new int[]{firstX, secondX, x};
        int[] y_points = new int[]{firstY, secondY, y};

        g2d.fillPolygon(x_points, y_points, 3);
    }

    /**
     * Performs a node lookup to see how many siblings of this link
     * there are.
     */
    private void checkSiblingLinks() {
        // linkIndex counts the earlier same-direction siblings in the source's outgoing list; it
        // stays -1 if this link is not in that list.
        numSiblings = 0;
        linkIndex = -1;

        int swap = 0;

        for (Link<V, E> sibling : source.getOutgoingLinks()) {
            if (sibling.getDestination().equals(destination)) {
                if (sibling.equals(this)) {
                    linkIndex = numSiblings;
                } else {
                    ++numSiblings;
                }
            }
        }

        // Links in the reverse direction count as siblings too, and swap records how many there
        // are.
        for (Link<V, E> sibling : destination.getOutgoingLinks()) {
            if (sibling.getDestination().equals(source)) {
                ++numSiblings;
                ++swap;
            }
        }

        // When the destination is above the source, or level with it and to its left, the reverse
        // links take the lower indices, so both directions share one ordering. Example: two links
        // A to B and one B to A, with B above A. B to A gets 0 and the A to B links get 1 and 2,
        // which makes the first A to B link the straight middle one.
        if (destination.getY() < source.getY()
                || destination.getY() == source.getY()
                && source.getX() > destination.getX()) {
            linkIndex += swap;
        }
    }

    /**
     * Computes the location of a control point of one link between
     * a source node and the destination node.
     *
     * @param startx     x coordinate of source location
     * @param starty     y coordinate of source location
     * @param endx       x coordinate of destination location
     * @param endy       y coordinate of destination location
     * @param index      index of link among its siblings
     * @param numSiblings the number of other links between the nodes
     * @param controlPoint receives the computed control point
     */
    private void getControlPoint(
            int startx,
            int starty,
            int endx,
            int endy,
            int index,
            int numSiblings,
            Point controlPoint) {

        // numOtherCurves is the number of angle steps. With an even total every link curves. With
        // an odd total the middle link is straight, and its slot is skipped by lowering later
        // indices by one.
        int numLinks = numSiblings + 1;

        int numOtherCurves;

        if (numLinks % 2 == 0) {
            numOtherCurves = numLinks - 1;
        } else {
            numOtherCurves = numLinks - 2;
        }

        if (numLinks % 2 != 0 && index > numLinks / 2) {
            index = index - 1;
        }

        // The lower endpoint on screen always becomes the start, so links in opposite directions
        // compute the same fan.
        if (endy > starty) {
            int temp = startx;
            startx = endx;
            endx = temp;

            temp = starty;
            starty = endy;
            endy = temp;
        }

        int deltax = Math.abs(startx - endx);
        int deltay = Math.abs(starty - endy);

        double endDistance = Math.sqrt(Math.pow(deltax, 2) + Math.pow(deltay, 2));

        double angleRange = Math.PI / 2;
        double angleStep = angleRange / numOtherCurves;

        int ctrlx, ctrly;
        double radius = endDistance / 2;
        double angle = 0;

        if (deltax != 0) {
            angle = Math.atan((double) deltay / deltax);
        } else {
            angle = Math.PI / 2;
        }

        // Turns the line's angle by up to 45 degrees either way, from +45 at index 0 down in even
        // steps. The point lies radius * sqrt(2) from the start. Example: centers (0, 0) and (100,
        // 0) with two links give about (50, -50) for index 0 and (50, 50) for index 1, one curve
        // above the line and one below.
        angle = angle + (angleRange / 2 - index * angleStep);

        double distance = Math.sqrt(2 * Math.pow(radius, 2));

        int xDisplacement = (int) (distance * Math.cos(angle));
        int yDisplacement = (int) (distance * Math.sin(angle));

        // deltax and deltay are absolute values, so the x displacement is mirrored when the start
        // lies right of the end, while y always moves up from the lower start for positive angles.
        if (startx <= endx) {
            ctrlx = startx + xDisplacement;
            ctrly = starty - yDisplacement;
        } else {
            ctrlx = startx - xDisplacement;
            ctrly = starty - yDisplacement;

        }

        controlPoint.x = ctrlx;
        controlPoint.y = ctrly;
    }

    /**
     * Links have no box of their own: position and height are fixed or ignored, and width means
     * stroke width.
     */
    public int getX() {
        return 0;
    }

    /**
     * Writes into the caller's point either the midpoint of the two node centers, for straight
     * links, or the curve's control point; GraphicalGraph.organizeGraph uses it to size the graph.
     * The midpoint rounds toward the smaller coordinate, so centers at x 10 and 15 give 12.
     */
    public void getCenterPoint(Point point) {
        int source_x1 = source.getX() + source.getWidth() / 2;
        int source_y1 = source.getY() + source.getHeight() / 2;

        int dest_x2 = destination.getX() + destination.getWidth() / 2;
        int dest_y2 = destination.getY() + destination.getHeight() / 2;

        checkSiblingLinks();

        // The midpoint is returned for straight links and the control point for curved ones.
        if (!isCurved()) {
            // Get center point.
            if (source_x1 < dest_x2) {
                point.x = source_x1 + (dest_x2 - source_x1) / 2;
            } else {
                point.x = dest_x2 + (source_x1 - dest_x2) / 2;
            }

            if (source_y1 < dest_y2) {
                point.y = source_y1 + (dest_y2 - source_y1) / 2;
            } else {
                point.y = dest_y2 + (source_y1 - dest_y2) / 2;
            }
        } else {
            this.getControlPoint(
                    source_x1,
                    source_y1,
                    dest_x2,
                    dest_y2,
                    linkIndex,
                    numSiblings,
                    point);
        }
    }

    public int getY() {
        return 0;
    }

    public void setX(int x) {
        // Do nothing.
    }

    public void setY(int y) {
        // Do nothing.
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return 0;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        // Do nothing.
    }

    @Override
    public GraphicalGraphElement<V, E> getPaintableAt(int x, int y) {
        if (containsPoint(x, y)) {
            return this;
        } else {
            return null;
        }
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isShowTag() {
        return showTag;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
    }

    public Color getFillColor() {
        return null;
    }

    public void setFillColor(Color color) {
        // Do nothing.
    }

    @Override
    public String toString() {
        if (getObject() == null) {
            return super.toString();
        } else {
            return getObject().toString();
        }
    }

    @Override
    public void accept(GraphVisitor<V, E> visitor) {
        visitor.visit(this);
    }

    @Override
    public void accept(GraphicalGraphVisitor<V, E> visitor) {
        visitor.visit(this);
    }

    /**
     * Area selection never collects links.
     */
    @Override
    public void getPaintablesIn(
            int x,
            int y,
            int width,
            int height,
            Set<GraphicalGraphElement<V, E>> set) {
        // Do nothing.
    }

    /**
     * Returns whether or not this link contains the given point.
     *
     * @param x The x-coordinate of the point (relative to the canvas).
     * @param y The y-coordinate of the point (relative to the canvas).
     * @return true if the point lies on this link.
     */
    public boolean containsPoint(int x, int y) {
        if (!visible) {
            return false;
        }

        // Refreshes numSiblings and linkIndex, which isCurved and getControlPoint read.
        checkSiblingLinks();

        int x1 = source.getX() + source.getWidth() / 2;
        int y1 = source.getY() + source.getHeight() / 2;

        int x2 = destination.getX() + destination.getWidth() / 2;
        int y2 = destination.getY() + destination.getHeight() / 2;

        // Curved links are hit within ARROW_SIDE_LENGTH of their control point.
        if (isCurved()) {
            // Check the distance to the control point.
            this.getControlPoint(x1, y1, x2, y2, linkIndex, numSiblings, temporaryPoint);
            int controlPointX = temporaryPoint.x;
            int controlPointY = temporaryPoint.y;

            double distance = MathUtility.geometricDistance(x, y, controlPointX, controlPointY);

            if (distance <= ARROW_SIDE_LENGTH) {
                return true;
            } else {
                return false;
            }
        } else {
            // The distance is truncated to an int before the comparison, so any distance under 6
            // pixels passes.
            int distance = (int) MathUtility.geometricDistanceToLine(x1, y1, x2, y2, x, y);

            // Within margin?
            if (distance > TAG_MARGIN) {
                return false;
            }

            // First set up the bounding box.
            int minx = Math.min(x1, x2);
            int miny = Math.min(y1, y2);

            int maxx = Math.max(x1, x2);
            int maxy = Math.max(y1, y2);

            // The box spans the node centers, so a vertical or horizontal link would otherwise
            // accept only points exactly on it; each side narrower than 2 * TAG_MARGIN = 10 is
            // widened. For x1 = x2 = 50, minx first drops to 45.
            if (maxx - minx < 2 * TAG_MARGIN) {
                minx -= (2 * TAG_MARGIN - (maxx - minx)) / 2;
                maxx += (2 * TAG_MARGIN - (maxx - minx)) / 2;
            }

            if (maxy - miny < 2 * TAG_MARGIN) {
                miny -= (2 * TAG_MARGIN - (maxy - miny)) / 2;
                maxy += (2 * TAG_MARGIN - (maxy - miny)) / 2;
            }

            if (x < minx || x > maxx || y < miny || y > maxy) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Reads the values left by the latest checkSiblingLinks call, so callers run that first.
     */
    private boolean isCurved() {
        // Exactly the opposite of paint's straight test, so it is false for a lone link.
        return numSiblings > 0 && (numSiblings <= 1 || numSiblings % 2 == 1 || linkIndex != numSiblings / 2);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
