package fi.dalviria.pe.movida;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESElement;
import fi.dalviria.pe.movida.simulator.SimulationModel;

/**
 * A canvas that paints one Drawable. An NCES is drawn with its upper left corner at
 * (NCES_OFFSET, NCES_OFFSET), whatever its own coordinates; its users turn canvas points into
 * NCES points through getDrawableXY. Other drawables (state spaces, charts, simulation models)
 * are drawn at their own coordinates, so their listeners use canvas points as they are. Editors
 * keep copies of the canvas (copy) for undo and redo and put them back with setContents.
 */
public class DrawArea extends JPanel {
    /** Free space right and below the drawable. */
    private static final int MARGIN = 20;
    /** Where the upper left corner of a shown NCES is put. */
    private static final int NCES_OFFSET = 10;

    private Drawable drawable;
    /** When false the drawable is not painted (for very large state spaces). */
    private boolean drawStatus = true;

    public DrawArea() {
        setBackground(Color.white);
    }

    /**
     * A new canvas with a deep copy of the drawable when it is an NCES or a simulation model;
     * other drawables are shared.
     */
    public DrawArea copy() {
        DrawArea result = new DrawArea();
        result.drawStatus = drawStatus;
        result.setBackground(getBackground());
        // An NCES or a simulation model is copied so that later edits to the shown one leave an
        // undo copy unchanged. Other drawables stay shared, so changes to them show in every copy.
        if (drawable instanceof NCES) {
            result.drawable = ((NCES) drawable).copy();
        } else if (drawable instanceof SimulationModel) {
            result.drawable = ((SimulationModel) drawable).copy();
        } else {
            result.drawable = drawable;
        }
        return result;
    }

    /** Takes over the drawable (and the settings) of another canvas, such as an undo copy. */
    public void setContents(DrawArea other) {
        // The drawable is taken over, not copied, so later edits on this canvas also change the
        // one held by other.
        drawable = other.drawable;
        drawStatus = other.drawStatus;
        setBackground(other.getBackground());
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        update(true);
    }

    /** The canvas point of the drawable's upper left corner; (0, 0) when there is none. */
    public Point getDrawableXY() {
        if (drawable == null) {
            return new Point(0, 0);
        }
        if (drawable instanceof NCES) {
            // An NCES always sits at the fixed offset, whatever its own x and y.
            return new Point(NCES_OFFSET, NCES_OFFSET);
        }
        return new Point(drawable.getX(), drawable.getY());
    }

    /** The NCES element at a point of the shown NCES (in its own coordinates), or null. */
    public NCESElement getNCESElement(Point p) {
        if (drawable instanceof NCES) {
            // p must already be in NCES coordinates; unlike getNCESModule, no offset is taken off
            // here.
            return ((NCES) drawable).getNCESElement(p.x, p.y);
        }
        return null;
    }

    /** The innermost NCES module under a point of the canvas, or null. */
    public NCES getNCESModule(int x, int y) {
        if (drawable instanceof NCES) {
            Point offset = getDrawableXY();
            NCES nces = (NCES) drawable;
            // Turns a canvas point into NCES coordinates: take off the offset and add the NCES's
            // own origin. For an NCES at (200, 50), the canvas point (30, 25) becomes (220, 65).
            return nces.getNCESModule(x - offset.x + nces.getX(), y - offset.y + nces.getY());
        }
        return null;
    }

    public boolean getDrawStatus() {
        return drawStatus;
    }

    public void setDrawStatus(boolean drawStatus) {
        this.drawStatus = drawStatus;
        update(true);
    }

    /** Repaints the canvas. */
    public void update() {
        update(false);
    }

    /**
     * Repaints the canvas; with resize the preferred size is first fitted to the drawable so
     * that a surrounding scroll pane follows it.
     */
    public void update(boolean resize) {
        if (resize && drawable != null) {
            Point p = getDrawableXY();
            // Each side is offset plus size plus margin, at least 100. A 300x200 NCES gives
            // 330x230; a 40x30 one still gets 100x100.
            java.awt.Dimension size = new java.awt.Dimension(
                    Math.max(p.x + drawable.getWidth() + MARGIN, 100),
                    Math.max(p.y + drawable.getHeight() + MARGIN, 100));
            // The size is set and revalidated only when it changed, so repeated updates don't
            // relayout the scroll pane.
            if (!size.equals(getPreferredSize())) {
                setPreferredSize(size);
                revalidate();
            }
        }
        repaint();
    }

    /** Draws the drawable onto the given graphics (for example an image being saved). */
    public void draw(Graphics g) {
        // With drawStatus off nothing is drawn, and that includes printing and saved images.
        if (drawable != null && drawStatus) {
            Point p = getDrawableXY();
            drawable.draw(g, p.x, p.y);
        }
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Black is the colour a drawable starts with unless it sets its own.
        g.setColor(Color.black);
        draw(g);
    }
}
