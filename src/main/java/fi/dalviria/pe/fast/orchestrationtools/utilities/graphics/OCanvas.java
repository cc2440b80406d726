/*
 * Shows one root paintable on a white panel and draws a dashed selection rectangle while a drag is
 * in progress. The preferred size follows the root's far corner, so an enclosing scroll pane can
 * grow with the content. A mouse handler sets the anchor and drag point and reads the four
 * rectangle getters. It must read them before calling selectRectangle, which collects the enclosed
 * paintables and clears both points.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

/**
 * A specialised <code>JPanel</code> implementation that can display paintable
 * objects. Its preferred size is implicitly determined by the actual contents
 * so the no explicit dimensions must be set.
 *
 * @param <A> the type of objects on the canvas
 */
public class OCanvas<A extends Paintable<A>> extends JPanel {

    private static final Dimension DEFAULT_SIZE =
        new Dimension(200, 200);

    /**
     * One pixel wide, with dashes and gaps of 10 units each.
     */
    private static final Stroke DASH_STROKE;

    static {
        // Specialised stroke for the selection rectangle.
        float[] dash = { 10f };
        DASH_STROKE = new BasicStroke(
            1,
            BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_MITER,
            1,
            dash,
            10);
    }

    private A paintable;
    /**
     * Cached by getPreferredSize so that setWidth and setHeight can keep the other dimension.
     */
    private int width;
    private int height;
    private Point mouseAnchor;
    private Point dragPoint;

    public OCanvas() {
        super();
        setBackground(Color.WHITE);
        setPreferredSize(DEFAULT_SIZE);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Drawing happens on copies so that the stroke change stays out of the caller's context,
        // and both copies are disposed in finally blocks even if painting throws.
        Graphics graphics = g.create();
        try {
            super.paintComponent(g);
            if (paintable != null) {
                paintable.paint(graphics, 0, 0);
            }
            if (mouseAnchor != null && dragPoint != null) {
                Graphics2D g2d = (Graphics2D) graphics.create();
                try {
                    int x = getSelectionRectangleX();
                    int y = getSelectionRectangleY();
                    int width = getSelectionRectangleWidth();
                    int height = getSelectionRectangleHeight();
                    g2d.setStroke(DASH_STROKE);
                    g2d.drawRect(x, y, width, height);
                } finally {
                    g2d.dispose();
                }
            }
        } finally {
            graphics.dispose();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = null;
        if (paintable == null) {
            size = super.getPreferredSize();
        } else {
            // Reaches the root's far corner: a root at (10,20) sized 100x50 gives 110x70. While a
            // root is set, any size given through setPreferredSize is ignored here.
            size = new Dimension(paintable.getX() + paintable.getWidth(), paintable.getY() + paintable.getHeight());
        }
        height = size.height;
        width = size.width;
        return size;
    }

    public void setPaintable(A paintable) {
        // The old size is read before the swap so that the repaint covers both extents and erases
        // what the old root left. For example, an old size of 300x100 and a new size of 200x250
        // repaint 300x250. Revalidate then lays out the new size.
        Dimension oldSize = getPreferredSize();
        this.paintable = paintable;
        Dimension size = getPreferredSize();
        int repaintWidth = Math.max(oldSize.width, size.width);
        int repaintHeight = Math.max(oldSize.height, size.height);
        repaint(0, 0, repaintWidth, repaintHeight);
        revalidate();
    }

    public A getPaintable() {
        return paintable;
    }

    public A getPaintableAt(Point point) {
        if (paintable == null) {
            return null;
        }
        return paintable.getPaintableAt(point.x, point.y);
    }

    public void setWidth(int width) {
        this.width = width;
        // Keeps the cached height, and only matters for layout while no root is set.
        setPreferredSize(new Dimension(width, height));
    }

    public void setHeight(int height) {
        this.height = height;
        setPreferredSize(new Dimension(width, height));
    }

    public Point getMouseAnchor() {
        return mouseAnchor;
    }

    public void setMouseAnchor(Point mouseAnchor) {
        this.mouseAnchor = mouseAnchor;
    }

    public Point getDragPoint() {
        return dragPoint;
    }

    public void setDragPoint(Point dragPoint) {
        this.dragPoint = dragPoint;
    }

    public Set<A> selectRectangle() {
        Set<A> paintables = null;
        // Returns null rather than an empty set when there is no root or no drag in progress.
        if (getMouseAnchor() != null && getDragPoint() != null
                && getPaintable() != null) {
            paintables = new HashSet<A>();
            getPaintable().getPaintablesIn(
                getSelectionRectangleX(),
                getSelectionRectangleY(),
                getSelectionRectangleWidth(),
                getSelectionRectangleHeight(),
                paintables);
            // Clearing both points ends the drag and hides the dashed rectangle.
            setMouseAnchor(null);
            setDragPoint(null);
            repaint();
        }
        return paintables;
    }

    /**
     * The four getters turn a drag in any direction into a top-left corner and a positive size.
     * For example, anchor (50,40) with drag (20,90) gives x 20, y 40, width 30 and height 50. Each
     * getter returns -1 while either point is missing.
     */
    public int getSelectionRectangleHeight() {
        if (getMouseAnchor() != null && getDragPoint() != null) {
            return Math.abs(mouseAnchor.y - dragPoint.y);
        }
        return -1;
    }

    public int getSelectionRectangleWidth() {
        if (getMouseAnchor() != null && getDragPoint() != null) {
            return Math.abs(mouseAnchor.x - dragPoint.x);
        }
        return -1;
    }

    public int getSelectionRectangleY() {
        if (getMouseAnchor() != null && getDragPoint() != null) {
            return Math.min(mouseAnchor.y, dragPoint.y);
        }
        return -1;
    }

    public int getSelectionRectangleX() {
        if (getMouseAnchor() != null && getDragPoint() != null) {
            return Math.min(mouseAnchor.x, dragPoint.x);
        }
        return -1;
    }
}
