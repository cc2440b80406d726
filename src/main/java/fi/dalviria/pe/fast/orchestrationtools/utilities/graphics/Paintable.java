package fi.dalviria.pe.fast.orchestrationtools.utilities.graphics;

import java.awt.Graphics;
import java.util.Set;

/**
 * Classes that implement this abstract should be able to be painted within a
 * two-dimensional cartesian coordinate system.
 *
 * @param <A> type of objects to be painted
 */
public interface Paintable<A> {

    // Dimensions and contents.

    int getX();

    int getY();

    void setX(int x);

    void setY(int y);

    int getWidth();

    int getHeight();

    void setWidth(int width);

    void setHeight(int height);

    /**
     * Coordinates are in the same system as getX and getY.
     */
    boolean containsPoint(int x, int y);

    A getPaintableAt(int x, int y);

    /**
     * Adds the hits to the caller-supplied set instead of returning a new one.
     */
    void getPaintablesIn(int x, int y, int width, int height, Set<A> paintables);

    // Graphics.

    void paint(Graphics g, int x, int y);

    // State.

    void setVisible(boolean visible);

    boolean isVisible();

    boolean isSelected();

    void setSelected(boolean selected);
}
