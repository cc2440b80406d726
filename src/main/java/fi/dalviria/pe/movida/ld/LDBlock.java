/*
 * Holds one contact and a list of outputs (coils or instructions), and paints them as one row of a
 * ladder diagram. paintBlock first paints the contact, or starts at a stored TR position. It then
 * draws each output in list order at the fixed column x = 420, joined back to the contact's right
 * end. It returns two connection points that callers read again through getPoints. For contacts
 * named TR0 to TR7, setTRs must have supplied positions before painting.
 */
package fi.dalviria.pe.movida.ld;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * <p>Block represents a part of a Rung object.</p> 
 * <p>It includes a contact and coil combination. This type of contact-coil combination is referred to (in Unity Pro Help file)
 * as a block. Each rung is filled with blocks and/or instructions</p>
 *
 */
public class LDBlock implements Drawable, Block, TR {

    private Contact contact;
    /**
     * Holds Coil or Instruction objects, which are the only two kinds paintBlock draws; null
     * entries are skipped by paintBlock and toString.
     */
    private Vector /*<Coil>*/ outputs;
    /**
     * Result of the last paintBlock call; null until the block has been painted.
     */
    private Point[] points;

    /**
     * Only width and height have setters; x and y are never assigned here, so they stay 0.
     */
    private int width, height, x, y;

    /**
     * Holds the x position of each TR shortcut, indexed by the single digit after "TR", so indices
     * 0 to 7 (TR0-TR7) fit and -1 means no position stored.
     */
    private int[] trs = {-1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Default constructor.
     */
    public LDBlock() {
        // Every other constructor chains here, so outputs is never null.
        outputs = new Vector /*<Coil>*/();
    }

    /**
     * The default constructor leaves contact null, and both paintBlock and toString call
     * contact.toString(), so painting requires a contact.
     */
    public LDBlock(final Contact c) {
        this();
        contact = c;
    }

    /**
     * Unlike setOutput, this adds the coil with no null or duplicate check.
     */
    public LDBlock(final Contact c, final Object coil) {
        this(c);
        outputs.add(coil);
    }

    /**
     * Both anchor points are the origin, so a TR contact with a stored position is joined to
     * (0,0).
     */
    public void draw(java.awt.Graphics g) {
        paintBlock(g, new Point(0, 0), new Point(0, 0));
    }

    public void moveXY(int dx, int dy) {
    }

    public Point[] paintBlock(Graphics g, Point txPoint, Point rxPoint) {
        //if the contact is TRx the block starts at the stored TR position ("shortcut")
        if (contact.toString().indexOf("TR") == 0 && contact.toString().length() == 3) {
            int trIndex = Integer.parseInt(contact.toString().substring(2));
            int x = trs[trIndex];
            // -1 means no position was stored, so the contact is painted normally instead.
            if (x == -1) {
                System.out.println("LDBlock:TR Error: -1");
                points = contact.paintBlock(g, txPoint);
            } else {
                // points[1] is the caller's rxPoint object itself, so the later update of
                // points[1].y for a last instruction also changes that object.
                points = new Point[] {new Point(x, txPoint.y), rxPoint};
            }
        } else {
            points = contact.paintBlock(g, txPoint);
        }
        // Copied before the loop because points[0] is replaced or moved by each output, while
        // every connecting line must start from the contact's original right end.
        Point rightContact = new Point( points[0].x, points[0].y );

        int size = outputs.size();

        for ( int i = 0; i < size; ++i) {
            Object o = outputs.get(i);
            if (o != null) {
                if ( o instanceof Coil ) {
                    Coil coil = (Coil)o;
                    // A TR coil is not painted; it only draws a 50-pixel vertical branch starting
                    // 25 pixels below the contact end, and points stay unchanged.
                    if (coil.toString().indexOf("TR") == 0 && coil.toString().length() == 3) {
                        g.drawLine(rightContact.x, rightContact.y + 25, rightContact.x, rightContact.y + 75);
                    } else {
                        Point coilPoint = new Point(420, points[0].y);
                        Point[] coilPoints = coil.paintBlock(g, coilPoint);
                        Block ld = new LDLine(false);
                        ld.paintBlock(g, rightContact, coilPoint);
                        // Moves the next output's row down to the coil's lower point, keeping x at
                        // the contact end.
                        points[0] = new Point(rightContact.x, coilPoints[1].y);
                        if ( i == (size - 1)) {
                            points[1] = coilPoints[1];
                        }
                    }
                } else  if ( o instanceof Instruction ) {
                    Instruction in = (Instruction)o;

                    if (in.isDrawn()) {
                        //if instruction was drawn it means that tree branches has
                        //to be drawn
                        Vector inputs = (Vector)in.getBlockInputs();
                        // Branch height counts from this block's input slot, e.g. 3 inputs with
                        // this block at index 1 gives (3 - 1) * 50 = 100 pixels above the
                        // instruction's second point.
                        int index = inputs.indexOf(this);
                        int h2 = (inputs.size() - index) * 50;

                        Point[] inPoints = in.getPoints();
                        Point p1 = inPoints[0];
                        Point p2 = inPoints[1];

                        Point end = new Point( (p1.x - 70),  (p2.y - h2));

                        Block ld = new LDLine();
                        ld.paintBlock(g, points[0], end);
                    } else {

                        Point nexus = new Point(420, (int) points[0].getY());
                        Point[] iPoints = ((Instruction) o).paintBlock(g, nexus);
                        Block ld = new LDLine();
                        ld.paintBlock(g, points[0], nexus);

                        if ( i == (size - 1)) {
                            ld = new LDLine(false);
                            ld.paintBlock(g, rightContact, nexus);
                            // Keeps the lower of the two bottoms, so the block reports the full
                            // height it used.
                            if (points[1].y < iPoints[1].y) {
                                points[1].y = iPoints[1].y;
                            }
                            points[0] = iPoints[0];
                        } else {
                            ld = new LDLine(false);
                            ld.paintBlock(g, rightContact, nexus);
                            // Not the last output, so the next output is drawn below this
                            // instruction.
                            points[0].y = iPoints[1].y;
                        }
                    }
                }
            }
        }
        return points;
    }

    public Point[] getPoints() {
        return points;
    }

    /**
     * Joins the contact and non-null outputs, e.g. contact "A" with coils "B" and "C" gives "A ->
     * B -> C".
     */
    public String toString() {
        String line = "";
        line = contact.toString();

        int size = outputs.size();
        for ( int i = 0; i < size; ++i) {
            Object o = outputs.get(i);
            if (o != null) {
                line += (" -> " + o);
            }
        }
        return line;
    }

    public fi.dalviria.pe.movida.Dimension getDimension() {
        return new fi.dalviria.pe.movida.Dimension(width, height);
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * The return type varies: the Vector itself for two or more outputs, the single element for
     * one, and null for none.
     */
    public Object getOutput() {
        if (outputs.size() > 1) {
            return outputs;
        } else {
            if (outputs.isEmpty()) {
                return null;
            } else {
                return outputs.get(0);
            }
        }
    }

    /**
     * Ignores null and any object already present by equals.
     */
    public void setOutput(final Object o) {
        if (outputs.indexOf(o) == -1) {//Skip outputs that are already added
            if (o != null) {
                outputs.add(o);
            }
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The translation is not undone, so it stays on g after drawing.
     */
    public void draw(java.awt.Graphics g, int dx, int dy) {
        g.translate(dx - x, dy - y);
        draw(g);
    }

    public boolean hasXY(int evtX, int evtY) {
        return (evtX >= x && evtX <= x + width && evtY >= y && evtY <= y + height);
    }

    /**
     * Always -1 for every index; trs is not consulted.
     */
    public int getTR(int index) {
        return -1;
    }

    /**
     * Stores the array reference, so later changes by the caller to that array affect painting.
     */
    public void setTRs(int[] trx) {
        trs = trx;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }

}
