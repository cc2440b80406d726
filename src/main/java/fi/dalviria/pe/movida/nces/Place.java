package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Connectable;
import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.DrawableCollection;
import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.PropTreeNode;
import fi.dalviria.pe.movida.util.Numbered;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreeNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The representation of a place in CPN.
 *
 */
public class Place extends NCESElement implements Drawable, Connectable, PropEditable, javax.swing.tree.TreeNode, Numbered {

    /** For class logger */
    private static final Logger logger =
        Logger.getLogger("Place");

    /** Amount of decimals that are shown when marking/capacity is
        continuous. */
    public static final int DECIMALS = 2;

    /** Default width for places */
    public static final int DEFAULT_WIDTH = 20;

    /** Default height for places */
    public static final int DEFAULT_HEIGHT = 20;

    /** Number formatter to display token numbers. */
    private static DecimalFormat tokenFormatter = new DecimalFormat();

    static {
        logger.setLevel(Level.OFF);

	/* Initialize the formatter that is used when drawing token
	   numbers. */
	tokenFormatter.setMinimumIntegerDigits(0);
	// With zero minimum integer and fraction digits, 0.5 prints as ".5" and 3.0 as "3".
	tokenFormatter.setMinimumFractionDigits(0);
	tokenFormatter.setMaximumFractionDigits(DECIMALS);
    }

    /** The x-coordinate of the place; the leftmost x-coordinate. */
    private int x;

    /** The y-coordinate of the place; the upmost coordinate. */
    private int y;

    /** how long the place is from the left-most to the right-most
     * point?
     */
    // TODO !!! THIS HAS TO BE CHANGED TO LINE PLACES OVALR TOO
    private int width = DEFAULT_WIDTH;

    /** How tall is the place from the upmost corner to the
     * lower corner?
     */
    // TODO !!! THIS HAS TO BE CHANGED TO LINE PLACES OVALR TOO
    private int height = DEFAULT_HEIGHT;

    /** The marking of this Place. */
    private float token;

    /**
     * Children of this place, used when displaying the tree representation
     */
    private Vector children = new Vector();

    /**
     * Parent node of the place, assigned when the place is inserted
     */
    private TreeNode parent;

    /** Whether this place should be continuous type or not. */
    private boolean contPlace;

    /** Capacity of this Place. */
    private int capacity = 1;

    /** The label of the place; may contain "<NEXT LINE>" markers. */
    private String label;

    /** Code name of the place, derived from its number.
     * Ex. p12 will be the codeName if the number of
     * the place was 12
     */
    private String codeName;

    /** The comment in this place. */
    private String comment = "";

    /**
     * Place number within the Diagram.
     */
    private int number;

    private List collection;

    private Place.QE qe = new QE();

    /** Path of the element in the model. */
    private String treePath;

    /** Vectors for listing pre and post places and transitions */
    private Vector<Place> prePlaces = new Vector<Place>(),
	postPlaces = new Vector<Place>();
    private Vector<Transition> preTransitions = new Vector<Transition>(),
	postTransitions = new Vector<Transition>();

    /** Old style extra variables that are kept in XML file if taken
     * from it
     */
    private int diameter;
    private int locNum;
    private float clock;

    /** Number of the place in the flat file; drawn next to the number
     * when nonzero. */
    private int numberInFlatFile;

    /** Arcs connected to this place. */
    private Vector outgoingArcs = new Vector();
    private Vector incomingArcs = new Vector();

    public static final int LABEL_PROP = 0;
    public static final int X_PROP = 1;
    public static final int Y_PROP = 2;
    public static final int WIDTH_PROP = 3;
    public static final int HEIGHT_PROP = 4;
    public static final int CONTINUOUS_PROP = 5;
    public static final int TOKEN_PROP = 6;
    public static final int CAPACITY_PROP = 7;


    /** Path in the model tree */
    public static final int PATH_PROP = 8;


    public static final int PROP_COUNT = 9;


    /**
     * Creates a new, empty place
     */
    public Place() {
	super();
	label =  "";
    }

    /**
     * A constructor which creates a new place with a given label.
     *
     * @param label The label of the new place
     * @param token Whether the place initially holds one token
     */
    public Place(String label, boolean token) {
	super();

	this.label = label;
	if (token)
	    this.token = 1;
    }

    /** A convenience constructor to build places that have label,
     * marking and comment.
     */
    public Place(String label, boolean token, String comment) {
        this(label, token);
	this.comment = comment;
    }

    /**
     * Copies geometry and numbering, but not the continuous mode, parent, arcs, code name or tree
     * path.
     */
    public Place(Place p) {
	label = p.label;
	token = p.token;
	comment = p.comment;
	x = p.x;
	y = p.y;
	width = p.width;
	height = p.height;
	clock = p.clock;
	locNum = p.locNum;
	number = p.number;
	numberInFlatFile = p.numberInFlatFile;
	capacity = p.capacity;
    }

    /** Set the number of the place and its code name.
     *
     * @param number The new number
     */
    public void setNumber(int number) {
	this.number = number;
	// Keeps codeName in step with the number. For example, number 12 gives "p12".
	codeName = "p" + number;
    }

    public int getNumber() {
    	return number;
    }

    /** A operator to ask for the marking of a place. Returns marking
     *
     * @return The marking.
     */
    public float getMarking() {
         return token;
    }

    /** A operator to ask for the name of a place. Returns name.
     *
     * @return The name.
     */
    public String getLabel() {
	return getOneLineLabel();
    }

    /** Give a new label for the place.
     *
     * @param label New label.
     */
    public void setLabel(String label) {
	this.label = label;
    }

    /** Draw the place pretty.
     *
     * @param g The graphics to draw to.
     */
    public void draw(Graphics g) {
        // draw an oval with the given coordinates and size
        g.drawOval(x, y, width, height);

	// If we are continous place, paint also the inner oval
	if (contPlace)
	    g.drawOval(x + 2, y + 2, width - 4, height - 4);

	String text;
	// A label with no "<NEXT LINE>" marker draws on one line at the place's top edge, including
	// the flat-file number when it is nonzero. A multi-line label omits the flat-file number.
	if (label.indexOf("<NEXT LINE>") == -1) {

	    text = "p"+number +
		(numberInFlatFile == 0 ? "" : " / p"+numberInFlatFile) +
		" (" + label + ")";

	    // Draw the name attached to the place
	    g.drawString(text, x + width  +10, y);
	} else {
	    // takes care of line brakes in place label
	    int i;
	    i = label.indexOf("<NEXT LINE>");
	    text = "p"+number + " (" + label.substring(0, i);

	    // Draw the name attached to the place
	    g.drawString(text, x + width  + 10, y);
	    // Moves past the marker so the next search starts after it. Each following segment is
	    // drawn one font height lower than the one before.
	    i += "<NEXT LINE>".length();

	    int fontHeight = g.getFontMetrics().getHeight();
	    int fontCounter = 0;
	    int j;
	    while ( (j = label.indexOf("<NEXT LINE>", i)) != -1) {
		fontCounter++;
		g.drawString(label.substring(i, j), x + width + 10,
			     y + fontCounter * fontHeight);
		i = j + "<NEXT LINE>".length();
	    }
	    fontCounter++;
	    // The closing parenthesis goes on the last segment, matching the one opened on the first
	    // line.
	    g.drawString(label.substring(i) + ")", x + width  + 10,
			     y + fontCounter * fontHeight);
	}

	// Only a discrete place with exactly one token is drawn as a filled dot. Discrete markings of
	// 2 or more, and every positive continuous marking, are drawn as a formatted number instead.
	if (!contPlace && token == 1) {
	    int sx = x + width / 4;
	    int sy = y + height / 4;

	    // draw the marking. Filled oval
	    g.fillOval(sx, sy, width / 2, height / 2);
	} else if (token > 0) {
	    // Show the token number in continous type place

	    // We are only accepting fixed amount of decimals always the
	    // rounding is correct. The marking might not be the
	    // one that is calculated, but in the form the user wants it to
	    // be.
	    String ts = tokenFormatter.format(token);
	    int w = g.getFontMetrics().stringWidth(ts);

	    // Draw the token number in continous place
            g.drawString(ts, x + width / 2 - w / 2,
			 y + height - height / 3);
	}

	// If the Place has been marked as "selected"
	if (selectedMode)
	    drawSelected(g);
    }

    /** Move the place to the given position.
     *
     * @param x The new x.
     * @param y The new y.
     */
    public void moveXY(int x, int y) {
        setXY(x, y);
    }

    /**
     * Give the dimension of this Place.
     *
     * @return The dimension of the place.
     */
    public fi.dalviria.pe.movida.Dimension getDimension() {
        return new fi.dalviria.pe.movida.Dimension(width, height);
    }


   /**
    * Set the upmost corner of the place.
    * @param x The x.
    * @param y The y.
    */
    public void setXY(int x, int y) {
        // Set x and y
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
     * Used to create the XML representation of the place
     *
     * @return A string to place in output stream
     */
    public String getXMLRepresentation() {
	StringBuilder out = new StringBuilder(200);
	out.append("<place X=\"" + x);
	out.append("\" Y=\"" + y);
	// Diameter is written as the width; Width and Height carry the actual shape.
	out.append("\" Diameter=\"" + width);
	out.append("\" Width=\""+getWidth());
	out.append("\" Height=\""+getHeight());
	out.append("\" Num=\"" + number );
	// LocNum is written from number, not from locNum.
	out.append("\" LocNum=\"" + number  );

	out.append("\" Name=\"" + Transition.escapeXml(getOneLineLabel()));
	out.append("\" Continuous=\"" + contPlace);
	if (isContinuous()) {
	    out.append("\" Mark=\"" + token);
	} else {
	    // A discrete marking is written without decimals. For example, 2.0 becomes "2".
	    out.append("\" Mark=\"" + (int) token);
	}

	out.append("\" Clock=\"0\"");

	out.append(" Capacity=\"" + capacity);
	out.append("\" Comment=\"" + Transition.escapeXml(comment));
	out.append("\" Path=\"" + Transition.escapeXml(getTreePath()) + "\" />");

	return out.toString();
    }

    /**
     * Used to create the XML representation of the place for Visio,
     * using the center point of the place as its coordinates.
     *
     * @return A string to place in output stream
     */
    public String getVisioXMLRepresentation() {
	StringBuilder out = new StringBuilder(200);
	// Uses the centre rather than the top-left corner. For example, x=100 with width 20 gives
	// X=110.
	out.append("<place X=\"" + (x + width / 2) );
	out.append("\" Y=\"" + (y + height / 2) );
	out.append("\" Diameter=\"" + width);
	out.append("\" Width=\""+getWidth());
	out.append("\" Height=\""+getHeight());
	out.append("\" Num=\"" + number );
	out.append("\" LocNum=\"" + number  );

	out.append("\" Name=\"" + Transition.escapeXml(getOneLineLabel()));
	out.append("\" Continuous=\"" + contPlace);
	if (isContinuous()) {
	    out.append("\" Mark=\"" + token);
	} else {
	    out.append("\" Mark=\"" + (int) token);
	}

	out.append("\" Clock=\"0\"");

	out.append(" Capacity=\"" + capacity);
	out.append("\" Comment=\"" + Transition.escapeXml(comment));
	out.append("\" Path=\"" + Transition.escapeXml(getTreePath()) + "\" />");

	return out.toString();
    }

    /**
     * Returns the label of the place on one line
     */
    public String toString() {
	return getOneLineLabel();
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * What is the current comment for the place.
     *
     * @return Current comment for the place.
     */
    public String getComment() {
	return comment;
    }

    /**
     * Set the comment for the place.
     *
     * @param s New comment.
     */
    public void setComment(String s) {
	comment = s;
    }

    /**
     * Draw the place to given coordinates
     * @param g      - Graphics to paint to
     * @param x, y   - Position to draw to.
     */
    public void draw(Graphics g, int x, int y) {
	// Translate the x, y coordinates to pos x, y
	g.translate(x - this.x, y - this.y);
	// Now draw the node
	draw(g);
    }

    // TODO MUST BE THINKED WA MORE DEEPLY
    public boolean hasXY(int x, int y) {

  	// The hit test uses the bounding rectangle, edges inclusive, not the oval.
  	if (x >= this.x && x <= this.x + width &&
            y >= this.y && y <= this.y + height)
            return true;

        return false;
    }

    public void addOutgoingArc(fi.dalviria.pe.movida.Drawable o) {
	// Duplicates are ignored, so each arc is listed once per direction.
	if (!outgoingArcs.contains(o))
	    outgoingArcs.addElement(o);
    }

    public void addIncomingArc(fi.dalviria.pe.movida.Drawable o) {
	if (!incomingArcs.contains(o))
	    incomingArcs.addElement(o);
    }


    public Vector getOutgoingArcs() {
	return outgoingArcs;
    }

    public Vector getIncomingArcs() {
	return incomingArcs;
    }

    /**
     * Calculate the connection point on the line from (x1, y1)
     * towards (x2, y2).
     *
     * @return The point (x, y) in pixel coordinate, where the connection
     *       intersects the place. null if the equation has no two roots.
     */
    // TODO REPLACE WITH THE METHOD getIntersectionPoint(int, int)
    public int[] getIntersectionPointOLD(int x1, int y1, int x2, int y2) {
	double a, b, c;
  	double xp, yp;
	int[] xy;
	double tmix, xi, yi;
	double es[];

	// Vertical and horizontal lines are handled separately because the general formula below
	// divides by the y difference. The offset uses half the height or half the width from (x1,
	// y1), not from the centre.
	if (x1 == x2) {
	    if (y1 > y2) {
		xy = new int[2];
		xy[0] = x1;
		xy[1] = (y1 - height / 2);
		return xy;
	    } else {
		xy = new int[2];
		xy[0] = x1;
		xy[1] = (y1 + height / 2);
		return xy;
	    }
	} else if (y1 == y2) {
	    if (x1 > x2) {
		xy = new int[2];
		xy[0] = (x1 - width / 2);
		xy[1] = y1;
		return xy;
	    } else {
		xy = new int[2];
		xy[0] = (x1 + width / 2);
                xy[1] = y1;
                return xy;
	    }
        }

	// Some simple equation calculations

	xp = x1;
	yp = y1;
	tmix = x2 - x1;
	yi = y2 - y1;
	xi = 0;

	// Substituting the line's x into a circle of radius width/2 gives a quadratic in y. The circle
	// is centred at (x1, 0), since xp is never used.
	a = 1+(tmix*tmix)/(yi*yi);
	b = -2*((y1*tmix*tmix)/(yi*yi) +yp);
	c = ((tmix*tmix*y1*y1)/(yi*yi)+yp*yp) - (width * width / 4);

        // now we need to solve the equation
	es = qe.solve(a, b, c);

	if (es.length == 2) {
	    // Of the two roots, the one nearer y2 is kept as the crossing on the side facing the other
	    // end.
	    if (Math.abs(y2 - es[0]) < Math.abs(y2 - es[1])) {
		xi = (tmix * (es[0] - y1)) / yi + x1;
		yi = es[0];

	    } else  {
		xi = (tmix * (es[1] - y1)) / yi + x1;
		yi = es[1];
	    }
	} else   return null;

	xy = new int[2];
	xy[0] = (int) xi;
	xy[1] = (int) yi;

	return xy;
    }

    /** Returns the connection point between tha chamber and the line
     * between the given (x, y) and the center of the chamber.
     */
    public int[] getIntersectionPoint(int x, int y) {
	Point p = getCenterPoint();

	double angle, xCoord = 0, yCoord = 0;

	int[] xy = new int[2];


	// atan of dy/dx gives only the acute angle magnitude, and the signs are applied separately
	// below. When x equals the centre x the division yields infinity, so that case is handled by
	// the first branch.
	angle = Math.abs(Math.atan((double) (y - p.y) / (double) (x - p.x)));

	// Depending where we are, the angle is
	if (p.x == x) {
	    if (p.y < y) {
		xCoord = p.x;
		yCoord = p.y + getHeight() / 2;
	    } else {
		xCoord = p.x;
		yCoord = p.y - getHeight() / 2;
	    }
	} else {
	    // The ellipse point is taken at the same angle scaled by the half width and half height.
	    // For example, a 20x20 place at 45 degrees gives an offset of about 7 pixels on each axis.
	    if (p.x > x)
		xCoord = p.x - Math.cos(angle) * getWidth() / 2;
	    else if (p.x < x)
		xCoord = p.x + Math.cos(angle) * getWidth() / 2;

	    if (p.y < y)
		yCoord = p.y + Math.sin(angle) * getHeight() / 2;
	    else
		yCoord = p.y - Math.sin(angle) * getHeight() / 2;
	}

	xy[0] = (int) xCoord;
	xy[1] = (int) yCoord;
	return xy;
    }

    /** Small helper class used in our computations.
     */
    public class QE {
	private double eps = 0;
	public void setEps(double e) {
	    eps = e;
	}
	public double getEps() {
	    return eps;
	}
	private QE(){}

	/** Solves the quadratic equation system.
	 *
	 * @return Empty array if no solution, with one element if
	 * there is just one solution, or with 2 values if the equation has
	 * two roots.
	 */
	public double[] solve(double a, double b, double c) {
	    double d = b * b - 4*a*c;

	    if (d < 0) {
		return new double[0];
	    } else if (Math.abs(d) <= eps) {
		return new double[]{-b/(2*a)};
	    } else {
		d = Math.sqrt(d);
		// Roots are returned smaller first when a is positive.
		return new double[]{(-b -d)/(2*a), (-b + d)/(2*a)};
	    }
	}
    }

    /**
     * Redirect the lines, so that everything would be all right...
     */
    public void recalculateConnections() {
	int size;
	size = incomingArcs.size();
	for (int i = 0; i < size; i++) {
	    ((Arc) incomingArcs.elementAt(i)).recalculateEndPoints();

	}

	size = outgoingArcs.size();
	for (int i = 0; i < size; i++) {
	    ((Arc) outgoingArcs.elementAt(i)).recalculateEndPoints();
	}
    }

    public void setWidth(int x) {
        width = x;
    }

    public void setHeight(int x) {
        height = x;
    }

    public Object[][] getProperties() {
	// The row order matches the *_PROP constants 0 to 8.
	Object[][] arr = new Object[PROP_COUNT][2];
	arr[0][0] = "Label";
	arr[0][1] = label;

	arr[1][0] = "x";
	arr[1][1] = new Integer(x);

	arr[2][0] = "y";
	arr[2][1] = new Integer(y);

	arr[3][0] = "width";
	arr[3][1] = new Integer(width);

	arr[4][0] = "height";
	arr[4][1] = new Integer(height);

	arr[5][0] = "Continuous type";
	arr[5][1] = new Boolean(contPlace);

	arr[6][0] = "marking";
	arr[6][1] = getProperty(TOKEN_PROP);

	arr[7][0] = "capacity";
	arr[7][1] = new Integer(capacity);

	arr[8][0] = "path";
	arr[8][1] = getTreePath();

	return arr;
    }

    private String getOneLineLabel() {
	return label.replaceAll("<NEXT LINE>", " ");
    }

    /** Builds the label of this place prefixed with its parent.
    */
    public String getFullLabel() {
	// The parent is printed through its toString, and prints as "null" when no parent is set.
	return parent + "." + getLabel();
    }

    public void setProperty(int property, Object value)
	throws IllegalArgumentException {
	int i;
	String label;

	switch (property) {
	case LABEL_PROP:
	    label = (String) value ;

	    // Name must be unique
	    if (collection != null)
		for (i = 0; i < collection.size(); i++) {
		    Place p = (Place) collection.get(i);
		    if (p != this && p.getLabel().equals(label)) {
			throw new IllegalArgumentException("The proposed label is already in use");
		    }
		}

	    this.label = label;
	    break;

	case X_PROP:
	    try {
		// The error in the conversion is handeled in catch
		x = Integer.parseInt((String) value);

		recalculateConnections();
	    } catch (Exception e) {
		throw new IllegalArgumentException("Exception defining X coordinate");
	    }
	    break;

	case Y_PROP:
	    try {
		y = Integer.parseInt((String) value);
		recalculateConnections();

	    } catch (Exception e) {
		throw new IllegalArgumentException("Exception defining Y coordinate");
	    }
	    break;

	case WIDTH_PROP:
	    try {
		width = Integer.parseInt((String) value);
		recalculateConnections();

	    } catch (Exception e) {
		throw new IllegalArgumentException("Exception defining Width");
	    }
	    break;

	case HEIGHT_PROP:
	    try {
		height = Integer.parseInt((String) value);
		recalculateConnections();

	    } catch (Exception e) {
		throw new IllegalArgumentException("Exception defining Height");
	    }
	    break;

	case CONTINUOUS_PROP:
	    // First get the possible new continuous mode
	    boolean continuous;
	    int i1 = 0;
	    // The truncated value is taken before the new mode is parsed, so it is ready even if the
	    // mode stays continuous, in which case it goes unused.
	    int intToken = new Float(token).intValue();

	    try {
		// The error in the conversion is handeled in catch
		continuous = Boolean.valueOf((String) value) .booleanValue();

	    } catch (Exception e) {
		throw new IllegalArgumentException("Exception defining ");
	    }

	    // If the new property is integer and the token is continous
	    // we must truncate
	    if (!continuous)
		token = intToken;

	    // Save the new setting to the place
	    setContinuous(continuous);
	    break;

	case TOKEN_PROP:

	    // Initial token value
	    float i2 = 0;

	    try {
		// First get the possible new marking. Conversion errors
		// handeled in catch
		i2 = Float.parseFloat((String) value);

	    } catch (Exception e) {
		if (contPlace)
		    throw new IllegalArgumentException("The token number must be a nonnegative real value.");
		else
		    throw new IllegalArgumentException("The token number must be a nonnegative integer value.");
	    }

	    // Second check that a discrete type place only gets an integer token number.
	    // A non integer value is rejected.
	    if (!contPlace && new Float(i2).intValue() != i2)
		throw new IllegalArgumentException("The token number must be a nonnegative integer value.");

	    // Third check that the token is lower than capacity.
	    else if (i2 > capacity)
		throw new IllegalArgumentException("The token number " +
						   " must be lower or equal to" +
						   " the capacity.");

	    // Fourth check that the token is not negative.
	    else if (i2 < 0)
		throw new IllegalArgumentException("The token number " +
						   " must be a positive integer.");

	    // All checks has been made
	    this.token = i2;
	    break;

	case CAPACITY_PROP:
	    int i3 = 0;

	    try {
		// The error in the conversion is handeled in catch
		i3 = Integer.parseInt((String) value);
	    } catch (Exception e) {
		throw new IllegalArgumentException("Exception defining capacity");
	    }

	    // The comparison is against the current marking, so when loading, the capacity is set
	    // before the marking, which is then checked against it.
	    if (i3 < token) {
		throw new IllegalArgumentException("The capacity cannot be smaller than the token number.");
	    } else {
		capacity = i3;
	    }

	    break;
	default :
	    break;
	}
    }

    public Object getProperty(int property) {
	switch (property) {
	case LABEL_PROP:
	    return label;
	case X_PROP:
	    return new Integer(x);
	case Y_PROP:
	    return new Integer(y);
	case WIDTH_PROP:
	    return new Integer(width);
	case HEIGHT_PROP:
	    return new Integer(height);
	case CONTINUOUS_PROP:
	    return new Boolean(contPlace);
	case TOKEN_PROP:

	    // token number for the properties window
	    if (!contPlace)
		return new Float(token).intValue();
	    else
		return new Float(token);

	case CAPACITY_PROP:
	    return new Integer(capacity);

	case PATH_PROP:
	    return getTreePath();
	default :
	    return null;
	}
    }

    /**
      * Get the tree path for the place.
      *
      * @return The path to the Place.
      */
    public String getTreePath() {

	// The path is computed once and cached. Moving the place to a new parent or renaming it later
	// does not refresh it unless setTreePath is called. The cached path uses the raw label, which
	// may still contain "<NEXT LINE>" markers.
	if (treePath == null) {
	    // Set the treePath
	    treePath = "/" + label;

	    TreeNode n = getParent();

	    while (n != null) {
		treePath = "/" + n.toString() + treePath;
		n = n.getParent();
	    }

	}

	return treePath;
    }

    /**
      * Set the tree path for the place.
      */
    public void setTreePath(String s) {
	treePath = s;
    }

    private boolean selectedMode = false;

    public void drawSelected(Graphics g) {
	g.setColor(PropEditable.SELECTION_COLOR);
	g.drawOval(x - 1, y - 1, width + 2, height + 2);
	g.setColor(Color.black);
    }

    public void setSelected(boolean selected) {
	selectedMode = selected;
    }

    public void remove() {
	NCESContainer owner = getOwner();

	// Remove this place from it's owner
	if (owner instanceof NCES)
	    ((NCES) owner).removeChildElement(this);
	else if (owner instanceof DrawableCollection)
	    ((DrawableCollection) owner).removeChildElement(this);

	// Remove the incoming and outgoing arcs
	Vector v = new Vector(incomingArcs);
	int size;
	PropEditable e;

	size = v.size();
	for (int i = 0; i < size; i++) {
	    e = (Arc) v.get(i);
	    // Each arc is removed through its own remove method.
	    if (e instanceof PropEditable)
		e.remove();
	}

	v = new Vector(outgoingArcs);
	// The size is taken from the live list while iterating the snapshot. If the removals shrink
	// outgoingArcs mid-loop this is unaffected, since size was read first.
	size = outgoingArcs.size();
	for (int i = 0; i < size; i++) {
	    e = (Arc) v.get(i);
	    if (e instanceof PropEditable)
		e.remove();
	}
    }

    public void removeConnection(Object connection) {
	incomingArcs.remove(connection);
	outgoingArcs.remove(connection);
    }

    /*
     * THESE METHODS SHOULD BE REMOVED
     */
    // set the diamter of the place 
    public void setDiameter(int newdiameter) {
	diameter = newdiameter;
	height = newdiameter;
	width = newdiameter;
    }

    public void setLocNum(int newlocnum) {
	locNum = newlocnum;
    }

    public void setClock(float newclock) {
	clock = newclock;
    }

    public void setCapacity(int newcap) {
	capacity = newcap;
    }

    public void setContinuous(boolean newcont) {
	contPlace = newcont;
    }

    public boolean isContinuous() {
	return contPlace;
    }

    public int getDiameter() {
    	return diameter;
    }

    public int getLocNum() {
    	return locNum;
    }

    public float getClock() {
    	return clock;
    }

    public int getCapacity() {
    	return capacity;
    }

    public void setNumberInFlatfile(int i) {
    	this.numberInFlatFile = i;
    }

    public int getNumberInFlatfile() {
    	return numberInFlatFile;
    }

    /**
     * Add a place to the list of places that produce tokens to this
     * place.
     */
    public void addPrePlace(Place p) {
	if (!prePlaces.contains(p))
	    prePlaces.add(p);
    }

    public void addPostPlace(Place p) {
	if (!postPlaces.contains(p))
	    postPlaces.add(p);
    }

    public void addPostTransition(Transition t) {
	if (!postTransitions.contains(t))
	    postTransitions.add(t);
    }

    public void addPreTransition(Transition t) {
	if (!preTransitions.contains(t))
	    preTransitions.add(t);
    }

    public Vector<Transition> getPreTransitions() {
	return preTransitions;
    }

    public Vector<Transition> getPostTransitions() {
	return postTransitions;
    }

    public Vector<Place> getPrePlaces() {
	return prePlaces;
    }

    public Vector<Place> getPostPlaces() {
	return postPlaces;
    }

    public void setToken(float token) {
	this.token = token;
    }

    public float getToken() {
	return token;
    }

    public static Place parse(Node elem) {
	NamedNodeMap map = elem.getAttributes();
	Place retPlace = new Place();
	Node temp;

	// Now start getting the information.
	if ((temp = map.getNamedItem("X")) != null) {

	    String x = temp.getNodeValue();
	    // Drops any fractional part, for example "12.7" becomes "12", because the X property
	    // accepts only integers.
	    if (x.indexOf(".") != -1)
		x = x.substring(0, x.indexOf("."));
	    retPlace.setProperty(Place.X_PROP, x);

	} else return null;

	if ((temp = map.getNamedItem("Y")) != null) {

	    String y = temp.getNodeValue();
	    if (y.indexOf(".") != -1)
		y = y.substring(0, y.indexOf("."));
	    retPlace.setProperty(Place.Y_PROP, y);

	} else return null;

	// Diameter sets both height and width. Width and Height attributes, when present,
	// override them.
	if ((temp = map.getNamedItem("Diameter")) != null) {

	    // Just in case set the width and height of the place
	    // the same as diameter
	    retPlace.setProperty(Place.HEIGHT_PROP, temp.getNodeValue());
	    retPlace.setProperty(Place.WIDTH_PROP, temp.getNodeValue());

	} else return null;

	if ((temp = map.getNamedItem("Width")) != null)
	    retPlace.setProperty(Place.WIDTH_PROP, temp.getNodeValue());

	if ((temp = map.getNamedItem("Height")) != null)
	    retPlace.setProperty(Place.HEIGHT_PROP, temp.getNodeValue());

	if ((temp = map.getNamedItem("Num")) != null) {

	    retPlace.setNumber(Integer.parseInt(temp.getNodeValue()));

	} else return null;

	if ((temp = map.getNamedItem("LocNum")) != null) {

	    retPlace.setLocNum(Integer.parseInt(temp.getNodeValue()));

	} else return null;

	if ((temp = map.getNamedItem("Name")) != null) {

	    retPlace.setProperty(Place.LABEL_PROP, temp.getNodeValue());
	} else return null;

	if ((temp = map.getNamedItem("Continuous")) != null)
	    retPlace.setContinuous(Boolean.parseBoolean(temp.getNodeValue()));

	if ((temp = map.getNamedItem("Capacity")) != null) {

	    retPlace.setProperty(Place.CAPACITY_PROP, temp.getNodeValue());
	} else return null;

	if ((temp = map.getNamedItem("Mark")) != null) {

	    // Mark is parsed after the continuous mode and the capacity are known.
	    retPlace.setProperty(Place.TOKEN_PROP, temp.getNodeValue());
	} else return null;

	if ((temp = map.getNamedItem("Comment")) != null) {

	    retPlace.setComment(temp.getNodeValue());

	} else return null;

	// Any missing attribute makes parse return null, so a partial element yields no place at all.
	if ((temp = map.getNamedItem("Path")) != null) {

	    retPlace.setTreePath(temp.getNodeValue());

	} else return null;


	// Make it a tree item leaf
	retPlace.addChild(new PropTreeNode(retPlace, "label", retPlace.getProperty(LABEL_PROP).toString(), LABEL_PROP));
	retPlace.addChild(new PropTreeNode(retPlace, "marking", retPlace.getProperty(TOKEN_PROP).toString(), TOKEN_PROP));
	retPlace.addChild(new PropTreeNode(retPlace, "capacity", retPlace.getProperty(CAPACITY_PROP).toString(), CAPACITY_PROP));

	return retPlace;
    }

    public static Place copy(Place source) {
	if (source == null)
	    return null;

	Place retPlace = new Place();
	// Geometry goes through setProperty, which also triggers arc recalculation on the new place
	// that has no arcs. The label goes through the uniqueness check, which is skipped here because
	// the collection is null.
	retPlace.setProperty(Place.X_PROP, "" + source.getX());
	retPlace.setProperty(Place.Y_PROP, "" + source.getY());
	retPlace.setProperty(Place.HEIGHT_PROP, "" + source.getHeight());
	retPlace.setProperty(Place.WIDTH_PROP, "" + source.getWidth());
	retPlace.setNumber(source.getNumber());
	retPlace.setLocNum(source.getLocNum());
	retPlace.setNumberInFlatfile(source.getNumberInFlatfile());
	// getLabel returns the one-line form, so "<NEXT LINE>" markers are replaced by spaces in the
	// copy.
	retPlace.setProperty(Place.LABEL_PROP, source.getLabel());
	// Marking, clock and capacity are assigned directly, avoiding the capacity and integer checks
	// that setProperty would apply.
	retPlace.token = source.getMarking();
	retPlace.clock = source.getClock();
	retPlace.capacity = source.getCapacity();
	retPlace.setComment(source.getComment());
	// setParent also rebuilds the copy's tree children from the values copied so far, so the
	// marking and capacity shown in the tree are the defaults rather than the source's values.
	retPlace.setParent(source.getParent());
	retPlace.contPlace = source.contPlace;

	return retPlace;
    }

    public Place copy() {
    	return copy(this);
    }

    public boolean compare(Object obj) {
	if (!(obj instanceof Place))
	    return false;

	Place other = (Place) obj;

	// Equality ignores position, size, comment and continuous mode. Markings are compared as exact
	// floats.
	if (number == other.number &&
	    getMarking() == other.getMarking() &&
	    label.equals(other.label) &&
	    capacity == other.capacity)
	    return true;
	else
	    return false;
    }

////////////////////////////////////////////////////////////
//   WHAT FOLLOWS IMPLEMENTS THE TREE NODE INTERFACE      //
//       SO THAT PLACES CAN BE PUT IN TREE               //
////////////////////////////////////////////////////////////

    public void setParent(TreeNode node) {
	// Every call rebuilds the three property nodes (label, marking, capacity) from the current
	// values. The tree shows values as they were at the last setParent, not live ones.
	parent = node;
	// Build subtree nodes when the new parent has been defined
	children.removeAllElements();
	children.addElement(new PropTreeNode(this, "label", getProperty(LABEL_PROP).toString(), LABEL_PROP));
	children.addElement(new PropTreeNode(this, "marking", getProperty(TOKEN_PROP).toString(), TOKEN_PROP));
	children.addElement(new PropTreeNode(this, "capacity", getProperty(CAPACITY_PROP).toString(), CAPACITY_PROP));
    }

    private void addChild(PropTreeNode node) {
	children.addElement(node);
    }

    /**
      * Implement the TreeNode interface
      */
    public java.util.Enumeration children() {
	return children.elements();
    }
    /**
      * Implement the TreeNode interface
      */
    public boolean getAllowsChildren() {
	return true;
    }
    /**
      * Implement the TreeNode interface
      */
    public javax.swing.tree.TreeNode getChildAt(int i) {
	return (TreeNode) children.elementAt(i);
    }
    /**
      * Implement the TreeNode interface
      */
    public int getChildCount() {
	return children.size();
    }
    /**
      * Implement the TreeNode interface
      */
    public int getIndex(javax.swing.tree.TreeNode e) {
	for (int i = 0; i < children.size(); i++) {
	    if (e.equals(children.elementAt(i)))
		return i;
	}
	return -1;
    }
    /**
      * Implement the TreeNode interface
      */
    public javax.swing.tree.TreeNode getParent() {
	return parent;
    }
    /**
      * Implement the TreeNode interface
      */
    public boolean isLeaf() {
	return false;
    }

    private void setCodeName(int n) {
	codeName = "p" + n;
    }

    public String getCodeName() {
	return codeName;
    }

  /**
   * A pointer to the parent numberable container.  Setting this
   * pointer will change the place to be using the numbering of the given
   * container (i.e. its numbering is automatically updated).
   */
    public void setCollection(List coll) {
	collection = coll;
    }

    /**
     * Return the current collection used for numbering.
     */
    public List<Numbered> getCollection() {
	return collection;
    }

}
