package fi.dalviria.pe.structure.network;

import fi.dalviria.pe.structure.graphics.Drawable;

import java.awt.Graphics;

/**
 * Base of everything drawn as part of a network (the network itself, its nodes and connections):
 * an element keeps its own upper-left corner (x, y), width and height.
 * 
 * The constructor only sets the fields, it calls none of the setters: subclasses such as Node
 * override them and their own state is not built yet while this constructor runs.
 */
public abstract class NetworkElement implements Drawable {
    /**
     * All fields start at zero, so until it is positioned and sized an element covers only the
     * point (0, 0).
     */
    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;

    public NetworkElement() {
    }

    @Override
    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Tells whether (x, y) lies within the bounds of this element (edges included).
     */
    @Override
    public boolean hasXY(int x, int y) {
        // Both edges count, so with x 10 and width 20 every x from 10 to 30 is inside, one pixel
        // more than the width.
        return x >= this.x && x <= this.x + this.width
                && y >= this.y && y <= this.y + this.height;
    }

    @Override
    public abstract void draw(Graphics g);

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
