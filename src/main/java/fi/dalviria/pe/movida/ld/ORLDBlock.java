/*
 * Models a two-way OR branch of a ladder diagram held in two fields, each a contact or a nested
 * block, plus outputs that are coils or instructions. paintBlock draws the first branch and then
 * the second below it. It derives the meeting corner from the two rows' left points, links both
 * rows to it and draws the outputs from there. The resulting corner pair is stored for getPoints.
 * Outputs are drawn and accessed by the same rules as in ORBlock.
 */
package fi.dalviria.pe.movida.ld;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * This class is special structure what is built with blocks
 * (or, colly and instruction). Two main part is elements ja output.
 * elements=contacts and blocks, output=colls and instruction.
 * ORLDBlock has also information about left and right corner.
 */

public class ORLDBlock implements Drawable, Block, TR {
    //~ Instance fields ********************************************************
    private Object block1;
    /**
     * Either branch may be a Contact or any Block.
     */
    private Object block2;
    private Vector outputs;
    private Point[] points;
    /**
     * Package-visible position used by hasXY and draw(Graphics,int,int); nothing in this class
     * assigns it.
     */
    int x;
    int y;
    private int width;
    private int height;

    
    //~ Constructors ***********************************************************

    /**
     * Constructor.
     * @param a first block.
     * @param b second block.
     * @param out output of block.
     */
    public ORLDBlock(Object a, Object b, Object out) {
        block1 = a;
        block2 = b;
        outputs = new Vector();

        if (out != null) {
            outputs.add(out);
        }
    }

    //~ Methods ****************************************************************

    public void draw(Graphics g) {
        paintBlock(g, new Point(0, 0), new Point(0, 0));
    }

    public void moveXY(int xdif, int ydif) {
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Point[] paintBlock(Graphics g, Point left, Point right) {
        Point[] ret = { left, right };
        Vector tmpPoints = new Vector();

        // The instanceof test already excludes null, so a null branch reaches the Block cast, and
        // the call on null throws NullPointerException; both branches must be non-null.
        if ((block1 != null) && (block1 instanceof Contact)) {
            ((Contact) block1).paintBlock(g, right);

            (new LDLine()).paintBlock(g, left, new Point(right.x, right.y + 50));

            // A contact at right (100,0) yields left (170,0) and right (100,50), moving the second
            // branch one row down.
            left = new Point((int) right.getX() + 70, (int) right.getY());
            right = new Point((int) right.getX(), (int) right.getY() + 50);
            tmpPoints.add(left);
            tmpPoints.add(right);
        } else {
            // A nested first branch paints from both given anchors, and its returned corners
            // become the anchors for block2.
            Point[] tmp = ((Block) block1).paintBlock(g, left, right);
            left = tmp[0];
            right = tmp[1];
            tmpPoints.add(tmp[0]);
            tmpPoints.add(tmp[1]);
        }

        if ((block2 != null) && (block2 instanceof Contact)) {
            ((Contact) block2).paintBlock(g, right);
            left = new Point((int) right.getX() + 70, (int) right.getY());
            right = new Point((int) right.getX(), (int) right.getY() + 50);
            tmpPoints.add(left);
            tmpPoints.add(right);
        } else {
            // A nested second branch is painted with the current right point as both anchors.
            Point[] tmp = ((Block) block2).paintBlock(g, right, right);
            left = tmp[0];
            right = tmp[1];
            tmpPoints.add(tmp[0]);
            tmpPoints.add(tmp[1]);
        }

        // Exactly four points exist here: the left and right points of block1, then those of
        // block2.
        Point[] send = { null, null, null, null };

        //Separate the Points to correct order..
        for (int ii = 0; ii < 4; ii++) {
            send[ii] = (Point) tmpPoints.get(ii);
        }

        int maxx = 0;
        int miny = 0;

        //FIND LEFT CORNER POINT..
        maxx = (send[0].x > send[2].x) ? (send[0].x) : (send[2].x);

        // The left corner combines the larger x and the smaller y of the two left points: (170,0)
        // and (240,50) give (240,0).
        miny = (send[0].y < send[2].y) ? (send[0].y) : (send[2].y);

        ret[0] = new Point(maxx, miny);

        // The bottom corner is the lower of the two right points; on equal y, block2's point is
        // chosen.
        ret[1] = (send[1].y > send[3].y) ? (send[1]) : (send[3]);

        // Each branch's left point is linked to the shared corner.
        for (int ii = 0; ii < 4; ii = ii + 2) {
            Point a = send[ii];
            (new LDLine()).paintBlock(g, a, ret[0]);
        }

        // Fixed copy of the corner, while ret[0] moves down as outputs are drawn.
        Point first2 = new Point(ret[0].x, ret[0].y);

        for (int ii = 0; ii < outputs.size(); ii++) {
            Object comp = outputs.get(ii);

            if (comp != null) {
                if (comp instanceof Coil) {
                    Coil out = (Coil) comp;

                    // Outputs start at fixed x 420 on the current row, and the next row begins at
                    // the coil's bottom y.
                    Point from = new Point(420, ret[0].y);

                    Point[] tmp = out.paintBlock(g, from);
                    (new LDLine(false)).paintBlock(g, first2, from);
                    ret[0] = new Point(first2.x, tmp[1].y);

                    // Only the last output can push the bottom corner lower.
                    if (ii == (outputs.size() - 1)) {
                        if (tmp[1].y > ret[1].y) {
                            ret[1] = tmp[1];
                        }
                    }
                } else if (comp instanceof Instruction) {
                    Instruction out = (Instruction) comp;

                    // A shared instruction is drawn once; if it is already drawn, this block only
                    // draws a connecting line.
                    if (!out.isDrawn()) {
                        Point from = new Point(420, (int) ret[0].getY());
                        Point[] tmp = ((Instruction) comp).paintBlock(g, from);
                        (new LDLine()).paintBlock(g, ret[0], from);

                        if (ii == (outputs.size() - 1)) {
                            (new LDLine(false)).paintBlock(g, first2, from);

                            if (ret[1].y < tmp[1].y) {
                                // Changes y on the existing Point object, which may also belong to
                                // a nested block's points.
                                ret[1].y = tmp[1].y;
                            }

                            ret[0] = tmp[0];
                        } else {
                            (new LDLine(false)).paintBlock(g, first2, from);
                            // Moves the next output's row down by changing the Point in place.
                            ret[0].y = tmp[1].y;
                        }
                    } else //instruction IS are drawed already so connect these..
                    {
                        Vector bloki = (Vector) out.getBlockInputs();
                        int n = bloki.indexOf(this); //get index of this block
                        // With 3 inputs, index 0 connects 150 and index 2 connects 50 above the
                        // instruction's bottom; if the block is absent, indexOf gives -1 and the
                        // offset is (size+1)*50.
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

        // Stored so getPoints and later-painted shared instructions can find this block's corners.
        points = ret;

        return points;
    }

    public String toString() {
        // The text is "[ a OR b ]" followed by " -> out" for each non-null output, and a null
        // branch prints as "null".
        String ret = "" + "[ " + block1 + " OR " + block2 + " ]";

        int h = outputs.size();

        for (int ii = 0; ii < h; ii++) {
            Object obj = outputs.get(ii);

            if (obj != null) {
                ret += " -> " + obj;
            }
        }

        return ret;
    }

    public Point[] getPoints() {
        return this.points;
    }

    public Dimension getDimension() {
        return new Dimension (width,height);
    }

    /**
     * @see fi.dalviria.pe.movida.ld.Block#getFirstBlock()
     */
    public Object getFirstBlock() {
        return block1;
    }

    /**
     * @see fi.dalviria.pe.movida.ld.Block#getSecondBlock()
     */
    public Object getSecondBlock() {
        return block2;
    }

    public Object getOutput() {
        // Returns the Vector itself for several outputs, null for none and the single object
        // otherwise.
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
        // shifted.
        g.translate(x - this.x, y - this.y);
        this.draw(g);
    }


    /**
     * @see fi.dalviria.pe.movida.Drawable#hasXY(int, int)
     */
    public boolean hasXY(int x, int y) {
        // Both edges are inclusive.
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
        return -1; 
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
