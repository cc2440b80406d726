package fi.dalviria.pe.movida.nces;

/**
 * A cell of an NCESCoordinateSystem holding one element; x and y are cell indices.
 */
public class Cell {
    private NCESElement element;
    private int x;
    private int y;

    public Cell(NCESElement element, int cellX, int cellY) {
        this.element = element;
        this.x = cellX;
        this.y = cellY;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public NCESElement getNCESElement() {
        return element;
    }

    /** Places the element of this cell at the pixel point (x, y). */
    public void setRealCoord(int x, int y) {
        // Only the element's pixel position changes. The cell indices stay as they were given to
        // the constructor.
        element.setXY(x, y);
    }
}
