/*
 * Shared contract for ladder elements that paint from a start point and report their edge points.
 */
package fi.dalviria.pe.movida.ld;

import java.awt.Graphics;
import java.awt.Point;

public interface Block {
    /**
     * ANDBlock reads result[0] as the next start point and result[1] as the lowest point reached.
     */
    public Point[] paintBlock(Graphics g, Point p1, Point h1);
    /**
     * Implementers return the array saved by their most recent paint call.
     */
    public Point[] getPoints();
}
