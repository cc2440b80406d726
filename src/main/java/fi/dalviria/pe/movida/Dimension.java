package fi.dalviria.pe.movida;

/**
 * Width and height of a Drawable: getX is the width, getY the height.
 */
public class Dimension {
    private int x;
    private int y;

    public Dimension(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * The setters change this object in place, so every holder of it sees the new size.
     */
    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
