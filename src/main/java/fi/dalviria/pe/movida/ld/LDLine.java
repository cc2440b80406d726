package fi.dalviria.pe.movida.ld;

import java.awt.Graphics;
import java.awt.Point;

/**
 * A ladder wire between two points. By default it goes down (or up) first and then across; made
 * with false it goes across first and then down.
 */
public class LDLine implements Block {
    private boolean verticalFirst;
    private Point[] points;

    public LDLine() {
        this(true);
    }

    public LDLine(boolean verticalFirst) {
        this.verticalFirst = verticalFirst;
    }

    public Point[] paintBlock(Graphics g, Point p1, Point p2) {
        Point corner = verticalFirst ? new Point(p1.x, p2.y) : new Point(p2.x, p1.y);
        g.drawLine(p1.x, p1.y, corner.x, corner.y);
        g.drawLine(corner.x, corner.y, p2.x, p2.y);
        // Returns a copy of p2 and the lower-left corner of the box both points span: p1 (30,0)
        // and p2 (100,50) give (100,50) and (30,50).
        points = new Point[] { new Point(p2), new Point(Math.min(p1.x, p2.x), Math.max(p1.y, p2.y)) };
        return points;
    }

    public Point[] getPoints() {
        return points;
    }
}
