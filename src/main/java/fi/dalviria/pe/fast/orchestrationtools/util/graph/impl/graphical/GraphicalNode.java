/*
 * A graph node drawn with AWT. It holds a user object, lists of incoming and outgoing links, and a
 * shape that is rebuilt after each size change: a circle when width equals height, otherwise a
 * rounded rectangle. paint draws the fill and outline on a translated copy of the Graphics, then
 * draws the tag centred over a white box. Hit tests and edge intersection use the node's position
 * and size. Selecting the node switches its outline colour.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.GraphVisitor;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.utilities.graphics.AbstractPaintable;
import fi.dalviria.pe.fast.orchestrationtools.utilities.math.MathUtility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * An implementation of a graph node with a graphical representation.
 */
public class GraphicalNode<V, E> extends AbstractPaintable<GraphicalGraphElement<V, E>>
    implements Node<V, E>, GraphicalGraphElement<V, E> {
    
    /**
     * Applied by setSelected. Deselecting always resets the outline to black, discarding any
     * colour set earlier through setColor.
     */
    private static final Color SELECTED_COLOR = Color.GREEN;

    private V nodeObject;

    /**
     * Lists allow duplicate links, and the remove methods drop only the first equal entry.
     */
    private List<Link<V, E>> incomingLinks = new ArrayList<Link<V, E>>();
    private List<Link<V, E>> outgoingLinks = new ArrayList<Link<V, E>>();
    
    private Color color = Color.BLACK;
    private String tag = "";

    /**
     * Placed at the origin in node-local coordinates, so paint translates to the node position and
     * containsPoint subtracts it.
     */
    private Shape shape;

    /**
     * When null, paint draws only the outline.
     */
    private Color fillColor;

    /**
     * Starts at 20 by 20, so the initial shape is a circle.
     */
    public GraphicalNode(V object) {
        nodeObject = object;
        setWidth(20);
        setHeight(20);
        recreateShape();
    }

    public V getObject() {
        return nodeObject;
    }

    public List<Link<V, E>> getIncomingLinks() {
        return incomingLinks;
    }

    public List<Link<V, E>> getOutgoingLinks() {
        return outgoingLinks;
    }

    public void addIncomingLink(Link<V, E> link) {
        incomingLinks.add(link);
    }

    public void addOutgoingLink(Link<V, E> link) {
        outgoingLinks.add(link);
    }

    @SuppressWarnings("resource")
    public void paint(Graphics g, int x, int y) {
        // Saved before the visibility check and restored in the finally block, so the caller's
        // colour survives.
        Color originalColor = g.getColor();
        if (!isVisible()) { return; }

        try {
            int actualX = getX() + x;
            int actualY = getY() + y;
            g.setColor(color);

            Graphics2D g2d = (Graphics2D)g;
            // A copy is drawn on so that translate and setStroke do not change the caller's
            // Graphics; the copy is disposed in the inner finally.
            Graphics2D translated = (Graphics2D)g2d.create();
            try {
                translated.translate(actualX, actualY);

                if (fillColor != null) {
                    translated.setColor(fillColor);
                    translated.fill(shape);
                }
                translated.setColor(color);
                // The thicker stroke marks selection together with the green colour set by
                // setSelected.
                if (isSelected()) {
                    translated.setStroke(new BasicStroke(2));
                }
                translated.draw(shape);
            } finally {
                translated.dispose();
            }

            // draw the tag centered on the node over a white background
            if (tag != null && !tag.isEmpty()) {
                int stringWidth = g.getFontMetrics().stringWidth(tag);
                int stringHeight = g.getFontMetrics().getHeight();

                // For example, width 40 and text width 20 put stringX at actualX + 10. With height
                // 20 and font height 12, the baseline stringY is actualY + 16.
                int stringX = actualX + getWidth() / 2 - stringWidth / 2;
                int stringY = actualY + (getHeight() + stringHeight) / 2;

                g.setColor(Color.WHITE);
                // The box spans from the font height plus 2 above the baseline to 2 below it,
                // covering the outline behind the text.
                g.fillRect(stringX - 1, stringY - stringHeight - 2, stringWidth + 1, stringHeight + 4);
                g.setColor(Color.BLACK);
                g.drawString(tag, stringX, stringY);
            }

        } finally {
            g.setColor(originalColor);
        }
    }

    /**
     * Get the tag displayed within the node.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Set the tag to be displayed within the node.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Automatically resize the node so that the possible tag fits inside the node.
     */
    public void autoResize(Graphics g) {
        if (g == null || tag == null || tag.isEmpty()) { return; }
        // Adds 10 pixels of horizontal padding around the tag.
        int newWidth = g.getFontMetrics().stringWidth(getTag()) + 10;
        // Font height plus maximum ascent and descent gives about twice the line height.
        int newHeight = g.getFontMetrics().getHeight() +
                g.getFontMetrics().getMaxDescent() +
                g.getFontMetrics().getMaxAscent();
        // Calls the superclass setters so the shape is rebuilt once, at the end, instead of twice.
        super.setWidth(newWidth);
        super.setHeight(newHeight);
        recreateShape();
    }

    private void recreateShape() {
        // A corner arc of 5 rounds the rectangle's corners.
        if (getWidth() == getHeight()) {
            shape = new Ellipse2D.Double(0, 0, getWidth(), getHeight());
        } else {
            shape = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 5, 5);
        }
    }


    public void getIntersection(int x, int y, Point point) {
        // Uses the same square test as recreateShape, so the computed point matches the shape that
        // is drawn.
        if (getWidth() == getHeight()) {
            MathUtility.circleIntersection(getX(), getY(), getWidth(), getHeight(), x, y, point);
        } else {
            MathUtility.rectangleIntersection(getX(), getY(), getWidth(), getHeight(), x, y, point);
        }
    }

    public GraphicalGraphElement<V, E> getPaintableAt(int x, int y) {
        // Bounding-box test, inclusive on every edge. For a circle it also accepts the corners
        // outside the drawn shape; containsPoint tests the exact shape.
        if (x >= getX() && y >= getY() && x <= getX() + getWidth() && y <= getY() + getHeight() && isVisible()) {
            return this;
        }

        return null;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String toString() {
        if (this.nodeObject != null) {
            return this.nodeObject.toString();
        } else {
            return super.toString();
        }
    }

    public void removeIncomingLink(Link<V, E> link) {
        this.incomingLinks.remove(link);
    }

    public void removeOutgoingLink(Link<V, E> link) {
        this.outgoingLinks.remove(link);
    }
    
    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        recreateShape();
    }
    
    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        recreateShape();
    }

    public Color getFillColor() {
        return fillColor;
    }

    /**
     * Set the fill color of this node.
     */
    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Accepts a visitor.
     */
    public void accept(GraphVisitor<V, E> visitor) {
        visitor.visit(this);
    }

    public void accept(GraphicalGraphVisitor<V, E> visitor) {
        visitor.visit(this);
    }

    public void getPaintablesIn(int x, int y, int width, int height, Set<GraphicalGraphElement<V, E>> set) {
        // Adds the node only when its whole box lies inside the region; partial overlap is
        // ignored.
        if (getX() >= x && getY() >= y && getX() + getWidth() <= x + width && getY() + getHeight() <= y + height) {
            set.add(this);
        }
        
    }

    public boolean containsPoint(int x, int y) {
        // Converts to node-local coordinates because the shape is anchored at (0, 0).
        x -= getX();
        y -= getY();
        return shape.contains(x,  y);
    }

    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setColor(SELECTED_COLOR);
        } else {
            setColor(Color.BLACK);
        }
    }

}
