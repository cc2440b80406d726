package fi.dalviria.pe.movida;

import java.awt.Graphics;

/**
 * Anything that can be drawn on a DrawArea: it keeps its own place (x, y) and size, draws itself
 * there or at a given point, and tells whether a point falls on it.
 */
public interface Drawable {
    /** Draws this item at its own place. */
    public void draw(Graphics g);

    /** Draws this item with its upper-left corner at (x, y). */
    public void draw(Graphics g, int x, int y);

    /** Moves this item so that its upper-left corner is at (x, y). */
    public void moveXY(int x, int y);

    /**
     * Of the returned Dimension, getX is the width and getY the height.
     */
    public Dimension getDimension();

    /**
     * x and y are the upper-left corner that moveXY sets.
     */
    public int getX();

    public int getY();

    public int getWidth();

    public int getHeight();

    public void setWidth(int width);

    public void setHeight(int height);

    /** Tells whether this item occupies the point (x, y). */
    public boolean hasXY(int x, int y);
}
