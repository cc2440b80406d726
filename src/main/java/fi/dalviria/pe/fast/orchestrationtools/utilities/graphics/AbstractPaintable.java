package fi.dalviria.pe.fast.orchestrationtools.utilities.graphics;

/**
 * Holds the bounds and the state that paintables share. A new paintable is visible and not
 * selected. Painting and hit lookup are left to the subclasses.
 *
 * @param <A> type of objects to be painted
 */
public abstract class AbstractPaintable<A> implements Paintable<A> {

    private int x;

    private int y;

    private int width;

    private int height;

    private boolean visible = true;

    private boolean selected;

    public AbstractPaintable() {

    }

    /**
     * The size is stored unchecked. With a negative width or height, containsPoint matches no
     * point.
     */
    public AbstractPaintable(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Tests the point against the bounding box, edges included.
     */
    public boolean containsPoint(int x, int y) {
        // Both edges are inclusive, so a box at x=10 with width 5 accepts x from 10 to 15, six
        // values. A zero width still matches points on the line x == this.x.
        return x >= this.x && y >= this.y && x <= this.x + width && y <= this.y + height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
