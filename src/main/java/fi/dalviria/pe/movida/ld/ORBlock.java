/*
 * Models an OR branch of a ladder diagram: a list of parallel elements (contacts or nested blocks)
 * followed by outputs (coils or instructions). paintBlock draws each element one row below the
 * previous one and then joins the rows' left points with lines at the rightmost left point. From
 * there it draws outputs that are not yet drawn at fixed x 420. The resulting corner pair is
 * stored for getPoints, and instructions painted later connect to it. toString renders the same
 * structure as text, and getOutput and setOutput manage the output list.
 */
package fi.dalviria.pe.movida.ld;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

/**
 *  This class is a special structure, which called OR block. OR block is built with
 *  other blocks. Blocks is OR contacts,instructions and other OR blocks. OR block
 *  has dimention too.
 */

public class ORBlock implements Drawable, Block, TR {
    //~ Instance fields ********************************************************
    private String blockLogic;

    //~ Instance fields ********************************************************
    private List elements = new Vector();
    /**
     * Coils and instructions driven by this block, in insertion order; setOutput skips duplicates.
     */
    private Vector outputs;
    /**
     * Corner pair from the last paintBlock call: [0] is the right-side connection point and [1]
     * the bottom point; it is null until the block is painted.
     */
    private Point[] points;
    private int x;
    private int y;
    /**
     * Width and height are set only by the setters and feed hasXY and getDimension.
     */
    private int width;
    private int height;

    
    //~ Constructors ***********************************************************

    /**
     * Creates a new ORBlock object.
     * @param one first element.
     * @param two second element.
     * @param out output of block.
     */
    public ORBlock(Object one, Object two, Object out) {
        // The constructor stores exactly two entries, either of which may be null, and
        // getFirstBlock and getSecondBlock rely on indexes 0 and 1 existing.
        elements.add(one);
        elements.add(two);
        outputs = new Vector();

        // A null output is not stored, so the block can start with no outputs.
        if (out != null) {
            outputs.add(out);
        }
    }

    //~ Methods ****************************************************************

    public Point[] paintBlock(Graphics g, Point left, Point right) {
        // During the element loop ret[0] still holds the original left anchor, so every nested
        // block is painted and linked from that same left point.
        Point[] ret = { left, right };
        // Collects two points per painted element: even indexes hold left points and odd indexes
        // hold right (bottom) points.
        Vector tmpPoints = new Vector();

        for (int ii = 0; ii < elements.size(); ii++) {
            Object element = elements.get(ii);

            // Null elements are skipped and add no points.
            if (element != null) {
                if (element instanceof Contact) {
                    Point[] tmp = ((Contact) element).paintBlock(g, right);

                    // A 50-pixel line goes down from left when a non-null element follows, joining
                    // this row to the next.
                    if (elements.indexOf(element) != (elements.size() - 1)) {
                        if (elements.get(elements.indexOf(element) + 1) != null) {
                            (new LDLine()).paintBlock(g, left, new Point(left.x, left.y + 50));
                        }
                    }

                    // The last contact gets an LDLine(false) from the original left anchor to 70
                    // pixels left of the contact's first point.
                    if (elements.indexOf(element) == (elements.size() - 1)) {
                        (new LDLine(false)).paintBlock(g, ret[0], new Point(tmp[0].x - 70, tmp[0].y));
                    }

                    // The points are derived from the anchor: right (100,0) yields left (170,0)
                    // and a new right (100,50), so the next element starts one 50-pixel row lower.
                    left = new Point((int) right.getX() + 70, (int) right.getY());
                    right = new Point((int) right.getX(), (int) right.getY() + 50);
                    tmpPoints.add(left);
                    tmpPoints.add(right);
                } else {
                    // A nested block paints itself from the original left anchor and the current
                    // right anchor and returns its own corner pair.
                    Point[] tmp = ((Block) element).paintBlock(g, ret[0], right);

                    if (elements.indexOf(element) != (elements.size() - 1)) {
                        (new LDLine()).paintBlock(g, ret[0], new Point(ret[0].x, ret[0].y + 50));
                    }

                    if (elements.indexOf(element) == (elements.size() - 1)) {
                        (new LDLine(false)).paintBlock(g, ret[0], new Point(tmp[0].x, tmp[0].y + 50));
                    }

                    // The nested block's corners become the anchors for the next element.
                    left = tmp[0];
                    right = tmp[1];
                    tmpPoints.add(tmp[0]);
                    tmpPoints.add(tmp[1]);
                }
            }
        }

        // Starting at (0,0), a point wins only with x (or y) above 0, and with no points both
        // corners stay at the origin.
        Point first = new Point(0, 0);
        Point second = new Point(0, 0);

        // ret[0] becomes the left point with the largest x, where the parallel rows meet, and
        // ret[1] below becomes the right point with the largest y.
        for (int ii = 0; ii < tmpPoints.size(); ii = ii + 2) {
            Point a = (Point) tmpPoints.get(ii);

            if (a.x > first.x) {
                first = a;
            }
        }

        for (int ii = 1; ii < tmpPoints.size(); ii = ii + 2) {
            Point a = (Point) tmpPoints.get(ii);

            if (a.y > second.y) {
                second = a;
            }
        }

        ret[0] = first;
        ret[1] = second;

        //PAINT VERTICAL LINES 
        for (int ii = 0; ii < tmpPoints.size(); ii = ii + 2) {
            // Each row's left point is joined to the meeting point ret[0].
            Point tmp = (Point) tmpPoints.get(ii);
            (new LDLine()).paintBlock(g, tmp, ret[0]);
        }

        // Copy of the meeting point that stays fixed while ret[0] moves down past each output.
        Point first2 = new Point(ret[0].x, ret[0].y);

        //PAINT OUTPUTS 
        for (int ii = 0; ii < outputs.size(); ii++) {
            Object comp = outputs.get(ii);

            if (comp != null) {
                if (comp instanceof Coil) {
                    Coil out = (Coil) comp;

                    Point from = new Point(420, ret[0].y);
                    Point[] tmp = out.paintBlock(g, from);
                    (new LDLine(false)).paintBlock(g, first2, from);
                    // The next output goes on the row at this coil's bottom y.
                    ret[0] = new Point(first2.x, tmp[1].y);

                    // Only the last output can push the bottom corner lower.
                    if (ii == (outputs.size() - 1)) {
                        if (tmp[1].y > ret[1].y) {
                            ret[1] = tmp[1];
                        }
                    }
                } else if (comp instanceof Instruction) {
                    Instruction out = (Instruction) comp;

                    // An instruction shared by several blocks is drawn by the first block that
                    // reaches it, and later blocks only connect to it.
                    if (!out.isDrawn()) {
                        Point from = new Point(420, (int) ret[0].getY());
                        Point[] tmp = ((Instruction) comp).paintBlock(g, from);
                        (new LDLine()).paintBlock(g, ret[0], from);

                        if (ii == (outputs.size() - 1)) {
                            (new LDLine(false)).paintBlock(g, first2, from);

                            if (ret[1].y < tmp[1].y) {
                                // This sets y on the existing Point object, which may be the same
                                // object held in a nested block's points.
                                ret[1].y = tmp[1].y;
                            }

                            ret[0] = tmp[0];
                        } else {
                            (new LDLine(false)).paintBlock(g, first2, from);
                            // This also changes the existing Point in place, moving the next
                            // output's row to the instruction's bottom y.
                            ret[0].y = tmp[1].y;
                        }
                    } else //instruction IS are drawed already so connect these..
                    {
                        Vector bloki = (Vector) out.getBlockInputs();
                        int n = bloki.indexOf(this); //get index of this block
                        // The block's position among the instruction's inputs picks its row: with
                        // 3 inputs, index 0 gives 150 and index 2 gives 50 above the instruction's
                        // bottom; if the block is absent, indexOf gives -1 and the offset is
                        // (size+1)*50.
                        int nro = (bloki.size() - n) * 50; //how many steps to above
                        Point[] instruction = out.getPoints();
                        Point one = instruction[0];
                        Point two = instruction[1];
                        Point kala = new Point(one.x - 70, two.y - nro);
                        (new LDLine()).paintBlock(g, ret[0], kala);
                    }
                }
            }
        }

        // Stored so getPoints and later-painted shared instructions can find where this block
        // ended.
        this.points = ret;
        return ret;
    }

    public void draw(Graphics g) {
        paintBlock(g, new Point(0, 0), new Point(0, 0));
    }

    public void moveXY(int xdif, int ydif) {
    }

    /**
     * Builds text such as "<a OR b> -> c -> d": elements are joined by " OR ", and ">" plus the
     * outputs follow the last element; a null element adds no text, and a null last element also
     * drops the ">".
     */
    public String toString() {
        String ret = "";
        Object dp = null;
        String extra = "";
        int h = elements.size();

        for (int ii = 0; ii < h; ii++) {
            if (ii == 0) {
                ret += "<";
            }

            if (ii != (h - 1)) {
                Object element = elements.get(ii);
                String elementText = (element == null) ? ("") : (element.toString());
                ret += elementText + " OR ";
            } else //we are parsing last element in first phase..
                {
                Object element = elements.get(ii);
                String elementText = (element == null) ? ("") : (element.toString() + ">");

                int vi = outputs.size() - 1;

                for (int vv = 0; vv <= vi; vv++) {
                    Object obj = outputs.get(vv);

                    if (obj != null) {
                        extra += " -> " + obj;
                    }
                }

                ret += elementText + extra;
            }
        }

        return ret;
    }

    public Point[] getPoints() {
        return this.points;
    }

    public Dimension getDimension() {
        return new Dimension(width, height);
    }

    /**
     * @see fi.dalviria.pe.movida.ld.Block#getFirstBlock()
     */
    public Object getFirstBlock() {
        // The cast throws ClassCastException if the element at index 0 is not a Block; the same
        // holds for index 1 below.
        return (Block)elements.get(0);

    }

    /**
     * @see fi.dalviria.pe.movida.ld.Block#getSecondBlock()
     */
    public Object getSecondBlock() {
        return (Block)elements.get(1);

    }

    public Object getOutput() {
        // Callers get the Vector itself for several outputs, null for none and the single object
        // otherwise, so they must check the type.
        if (outputs.size() > 1) {
            return outputs;
        } else if (outputs.isEmpty()) {
            return null;
        } else {
            return outputs.get(0);
        }
    }

    public void setOutput(Object out) {
        // Null outputs and outputs already present by equals are ignored.
        if ((out != null) && (outputs.indexOf(out) == -1)) {
            outputs.add(out);
        }
    }

    /**
     * @see fi.dalviria.pe.movida.ld.Block#getHeight()
     */
    public int getHeight() {
        
        return this.height;
    }

    /**
     * @see fi.dalviria.pe.movida.ld.Block#getWidth()
     */
    public int getWidth() {
        
        return this.width;
    }


    /**
     * @see fi.dalviria.pe.movida.Drawable#draw(java.awt.Graphics, int, int)
     */
    public void draw(Graphics g, int x, int y) {
        // Shifts the Graphics origin by the difference from the stored position and leaves it
        // shifted after drawing.
        g.translate(x - this.x, y - this.y);
        this.draw(g);
    }


    /**
     * @see fi.dalviria.pe.movida.Drawable#hasXY(int, int)
     */
    public boolean hasXY(int x, int y) {
        // Both edges are inclusive, so a point on the border counts as inside.
        return ((x >= this.x) &&
            (x <= (this.x + width)) &&
            (y >= this.y) &&
            (y <= (this.y + height)));
    }

    /**
     * @see fi.dalviria.pe.movida.ld.TR#setTRs(int[])
     */
    public void setTRs(int[] trs) {
//Should not be used here!...
    }

    /**
     * @see fi.dalviria.pe.movida.ld.TR#getTR(int)
     */
    public int getTR(int index) {
        // Every index yields -1, and setTRs stores nothing.
        return -1; //Should always return -1
    }


    /**
     * Gets the x.
     * @return x
     */
    public int getX() {
        return this.x;
    }


    /**
     * Gets the y.
     * @return y
     */
    public int getY() {
        return this.y;
    }
    
    /**
     * Sets the width.
     * @param width The width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }    
    /**
     * Sets the height.
     * @param height The height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }
}
