package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropEditable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A condition arc joins condition inputs, condition outputs, places and transitions of NCES
 * modules and carries a positive real weight, which can be changed only while the arc starts at a
 * place.
 */
public class ConditionArc extends Arc implements Drawable, PropEditable {
    /**
     * Weight of the arc.
     */
    private float weight = 1;

    /**
     * Dimensions of the arc.
     */
    private int width, height;

    /**
     * Default constructor, blue colour.
     */
    public ConditionArc() {
	setArcColor(Color.blue);
    }


    /**
     * Creates a blue condition arc between the given elements.
     */
    public ConditionArc(NCESElement from, NCESElement to) {
	super(from, to);
	setArcColor(Color.blue);
    }

    /*
     * Copies the arc, looking up the matching end elements in the
     * corresponding modules of the given parent.
     */
    public static ConditionArc copy(ConditionArc arc, NCES parent) {
	System.out.println("Copying : " +arc+" of "+arc.getOwner() +" owner.");
	NCESElement
	    from = arc.getPair().from,
	    to = arc.getPair().to;
	
	// The end elements belong to the old modules, so each owner is looked up by name and type in
	// the new parent; the new parent must hold a module matching each of them.
	NCES f = (NCES)from.getOwner();
	f = parent.getNCESModule(f.getName(), f.getType());

	NCES t = (NCES)to.getOwner();
	t = parent.getNCESModule(t.getName(), t.getType());
	
	NCESElement f2 = null;
	if(from instanceof ConditionInput) {
	    f2 = f.getConditionInput(((ConditionInput)from).getLabel());
	} else if(from instanceof ConditionOutput) {
	    f2 = f.getConditionOutput(((ConditionOutput)from).getLabel());
	} else {
	    // Any start that is neither a condition input nor a condition output must be a place,
	    // matched by its number; any other type throws ClassCastException.
	    f2 = f.getPlace(((Place)from).getNumber());
	}

	NCESElement t2 = null;
	if(to instanceof ConditionInput) {
	    t2 = t.getConditionInput(((ConditionInput)to).getLabel());
	} else if(to instanceof ConditionOutput) {
	    t2 = t.getConditionOutput(((ConditionOutput)to).getLabel());

	} else {
	    // Any end that is neither a condition input nor a condition output must be a transition,
	    // matched by its label.
	    t2 = t.getTransition(((Transition)to).getLabel());
	}

	ConditionArc a = new ConditionArc(f2, t2);
	// The new arc takes the same points as the old one; the weight is copied as well because the
	// constructor leaves it at 1.
	a.setPoints(arc.getPoints());
	a.weight = arc.weight;
	return a;
    }

    /**
     * Do not consider points when comparing arcs.
     */
    public boolean compare(Object obj) {
	// Two arcs are equal here when their ends compare equal and their weights match, so arcs that
	// differ only in shape count as duplicates.
	if(!(obj instanceof ConditionArc))
	    return false;
	ConditionArc a = (ConditionArc)obj;
	
	return (getPair().getFrom().compare(a.getPair().getFrom()) &&
		getPair().getTo().compare(a.getPair().getTo()) && 
		weight == a.weight);
    }

    /**
     * This function draws the arc.
     *
     * @param g Graphics object to use for drawing.
     */
    public void draw(Graphics g) {
	super.draw(g);

	// Draw from point-wise
	for(int i = 0; i < length() - 1; i++) {
	    g.drawLine((int)(getPoints().get(i)).getX(),
		       (int)(getPoints().get(i)).getY(),
		       (int)(getPoints().get(i+1)).getX(),
		       (int)(getPoints().get(i+1)).getY()); 
	}

	g.setColor(java.awt.Color.black);
	// The default weight of 1 is never drawn; only other weights get a mark.
	if(weight != 1) {
	    drawWeight(g);
	}
    }

    protected void drawArrowHead(Graphics g) {
	// The last two points are read below, so an arc with only one point throws
	// IndexOutOfBoundsException here.
	if(length() == 0) return;
	Point arrowloc = new Point(0, 0);
	double diam = 3;
	double angle;
	double x1,y1,xn2,yn2;
	int n = length();
	x1 = getPoints().get(n-1).getX();
	y1 = getPoints().get(n-1).getY();
	xn2 = getPoints().get(n-2).getX();
	yn2 = getPoints().get(n-2).getY();

	// With a vertical last segment this divides by zero and gives an infinite angle, which the
	// vertical case below handles before the angle is used.
	angle = Math.atan((y1-yn2)/(x1-xn2));
	// The dot has diameter 2 * diam and is pulled back along the last segment by diam, so it ends
	// at the last point instead of being centred on it.
	if(xn2 == x1) { // PI/2
	    if(y1 > yn2) { // Down
		arrowloc.x = (int)Math.round(x1 - diam);
		arrowloc.y = (int)Math.round(y1 - diam*2);
	    } else { // Up
		arrowloc.x = (int)Math.round(x1 - diam);
		arrowloc.y = (int)Math.round(y1);
	    }
	} else if(angle < 0 && x1<xn2) { // Left/Up
	    angle *= -1;
	    double xdiam = diam*Math.cos(angle);
	    double ydiam = diam*Math.sin(angle);
	    arrowloc.x = (int)Math.round(x1+xdiam);
	    arrowloc.y = (int)Math.round(y1-ydiam);
	    // Moving by diam in both x and y turns the centre into the top-left corner that fillOval
	    // expects.
	    arrowloc.x = (int)(arrowloc.x - diam);
	    arrowloc.y = (int)(arrowloc.y - diam);
	} else if(angle >= 0 && x1<xn2) { // Left/Down
	    double xdiam = diam*Math.cos(angle);
	    double ydiam = diam*Math.sin(angle);
	    arrowloc.x = (int)Math.round(x1+xdiam);
	    arrowloc.y = (int)Math.round(y1+ydiam);
	    arrowloc.x = (int)(arrowloc.x - diam);
	    arrowloc.y = (int)(arrowloc.y - diam);
	} else if(angle < 0 && x1>xn2) { // Right/Down
	    angle *= -1;
	    double xdiam = diam*Math.cos(angle);
	    double ydiam = diam*Math.sin(angle);
	    arrowloc.x = (int)Math.round(x1-xdiam);
	    arrowloc.y = (int)Math.round(y1+ydiam);
	    arrowloc.x = (int)(arrowloc.x - diam);
	    arrowloc.y = (int)(arrowloc.y - diam);
	} else if(angle >= 0 && x1>xn2) { // Right/Up
	    double xdiam = diam*Math.cos(angle);
	    double ydiam = diam*Math.sin(angle);
	    arrowloc.x = (int)Math.round(x1-xdiam);
	    arrowloc.y = (int)Math.round(y1-ydiam);
	    arrowloc.x = (int)(arrowloc.x - diam);
	    arrowloc.y = (int)(arrowloc.y - diam);
	}

	g.fillOval(arrowloc.x, arrowloc.y, (int)(diam*2), (int)(diam*2));
    }

    /**
     * This function draws the weight mark for the arc.
     *
     * @param g Graphics object to use for drawing.
     */
    private void drawWeight(Graphics g) {
	String weightstr = weightFormat.format(weight);
	int width = 6;
	// The mark goes on the middle segment: with 5 points it joins points 1 and 2. An arc with
	// fewer than 2 points throws IndexOutOfBoundsException here.
	Point p1 = getPoints().get(length()/2 - 1);
	Point p2 = getPoints().get(length()/2);

	double x1 = p1.getX();
	double y1 = p1.getY();
	double x2 = p2.getX();
	double y2 = p2.getY();

	double angle = Math.PI/4;

	if(x1 < x2 && y1 < y2) { // Down/Right
	    // A segment within 45 degrees of vertical gets a horizontal tick, and a flatter segment
	    // gets a vertical tick; the label is drawn beside the tick.
	    if(Math.atan((x2-x1)/(y2-y1)) <= angle) { // Left/Right mark
		double nx = x1+(x2-x1)/2;
		double ny = y1+(y2-y1)/2;
		nx -= (width/2);
		g.drawLine((int)Math.round(nx), (int)Math.round(ny),
			   (int)Math.round(nx +   width), (int)Math.round(ny));
		g.drawString(weightstr, (int)Math.round(nx + width  + 1), (int)Math.round(ny));
	    } else { // Up/Down mark
		double nx = x1+(x2-x1)/2;
		double ny = y1+(y2-y1)/2;
		ny += width/2;
		g.drawLine((int)Math.round(nx), (int)Math.round(ny),
			   (int)Math.round(nx),(int)Math.round(ny-   width));
		g.drawString(weightstr, (int)Math.round(nx), (int)Math.round(ny-width+1));
	    }
	} else if(x1 > x2 && y1 < y2) { // Down/Left
	    if(Math.atan((x1-x2)/(y2-y1)) <= Math.PI/4) { // Left/Right mark
		double nx = x2+(x1-x2)/2;
		double ny = y1+(y2-y1)/2;
		nx -= (width/2);
		g.drawLine((int)Math.round(nx), (int)Math.round(ny),
			   (int)Math.round(nx +   width), (int)Math.round(ny));
		g.drawString(weightstr, (int)Math.round(nx + width  + 1), (int)Math.round(ny));
	    } else { // Up/Down mark
		double nx = x1+(x2-x1)/2;
		double ny = y1+(y2-y1)/2;
		ny += width/2;
		g.drawLine((int)Math.round(nx), (int)Math.round(ny),
			   (int)Math.round(nx),(int)Math.round(ny-   width));
		g.drawString(weightstr, (int)Math.round(nx),(int)Math.round(ny+g.getFontMetrics().getHeight()));
	    }
	} else if(x1 < x2 && y1 > y2) { // Up/Right
	    if(Math.atan((x2-x1)/(y1-y2)) <= Math.PI/4) { // Left/Right mark
		double nx = x2+(x1-x2)/2;
		double ny = y1+(y2-y1)/2;
		nx -= (width/2);
		g.drawLine((int)Math.round(nx), (int)Math.round(ny),
			   (int)Math.round(nx +   width), (int)Math.round(ny));
		g.drawString(weightstr, (int)Math.round(nx + width  + 1), (int)Math.round(ny));
	    } else { // Up/Down mark
		double nx = x1+(x2-x1)/2;
		double ny = y1+(y2-y1)/2;
		ny += width/2;
		g.drawLine((int)Math.round(nx), (int)Math.round(ny),
			   (int)Math.round(nx),(int)Math.round(ny-   width));
		g.drawString(weightstr, (int)Math.round(nx), (int)Math.round(ny+g.getFontMetrics().getHeight()));
	    }
	} else if(x1 > x2 && y1 > y2) { // Up/Left
	    if(Math.atan((x1-x2)/(y1-y2)) <= Math.PI/4) { // Left/Right mark
		double nx = x2+(x1-x2)/2;
		double ny = y2+(y1-y2)/2;
		nx -= (width/2);
		g.drawLine((int)Math.round(nx), (int)Math.round(ny),
			   (int)Math.round(nx + width), (int)Math.round(ny));
		g.drawString(weightstr, (int)Math.round(nx + width  + 1), (int)Math.round(ny));
	    } else { // Up/Down mark
		double nx = x1+(x2-x1)/2;
		double ny = y1+(y2-y1)/2;
		ny += width/2;
		g.drawLine((int)Math.round(nx), (int)Math.round(ny),
			   (int)Math.round(nx), (int)Math.round(ny - width));
		g.drawString(weightstr, (int)Math.round(nx), (int)Math.round(ny-width+1));
	    }
	} else if(x1 == x2){ // For vert. lines
	    // If the two points are the same, the segment has no direction, so no mark is drawn.
	    if(y1==y2) return;
	    int xadd=0;
	    double ny;
	    if(y1 < y2) {
		ny = y1+(y2-y1)/2;
	    } else {
		ny = y2+(y1-y2)/2;
	    }
	    g.drawLine((int)Math.round(x1-width/2+xadd), (int)Math.round(ny),
		       (int)Math.round(x1+width/2+xadd), (int)Math.round(ny));
	    g.drawString(weightstr, (int)Math.round(x1+width/2+xadd+1), (int)Math.round(ny));
	} else if(y1==y2) { // For hor. lines
	    int yadd = 0;
	    double nx;
	    if(x1 < x2) { // Right
		nx = x1+(x2-x1)/2;
	    } else {
		nx = x2+(x1-x2)/2;
	    }
	    g.drawLine((int)Math.round(nx), (int)Math.round(y1-width/2-yadd),
	    		(int)Math.round(nx), (int)Math.round(y1+width/2-yadd));
	    g.drawString(weightstr, (int)Math.round(nx), (int)Math.round(y1+g.getFontMetrics().getHeight()+width/2-yadd));
	}
    }

        
    public fi.dalviria.pe.movida.Dimension getDimension() {
	return new fi.dalviria.pe.movida.Dimension(width, height);
    }
    
    public static void main(String args[]) {
	JFrame frame = new JFrame("Condition Arc Test Frame"); 
	JPanel panel = new JPanel();
	frame.getContentPane().add(panel);
	frame.setSize(700,800);
	frame.show();
	
	Point [] points = new Point[1000]; 
	for(int i = 0; i < points.length; i++) {
	    points[i] = new Point(i, i);
	}

	ConditionArc arc = new ConditionArc();
	arc.setPoints(points, points.length);
	arc.draw(panel.getGraphics());
				
    }
    
    public String getXMLRepresentation() {
	StringBuilder str = new StringBuilder ( 300 );
	String notdraw = "";
	
	// Whole weights are written without a fraction: a weight of 2 is written as "2", while 2.5 is
	// written as "2.5".
	int i = (int)weight;
	
	str.append("<condarc ArcWeight=\"");
	if (i != weight) str.append(Float.toString(weight));
	else str.append(Integer.toString(i));
	
	str.append("\" StartPoint=\"" + getPair().getFrom().toString());
	str.append("\" EndPoint=\"" + getPair().getTo().toString() + "\">\n");
	
	
	for (int j = 0; j < length(); j++) {
	    // Point numbers in the XML count from 1, not 0.
	    str.append("<Point Num=\"" + (j+1)  +"\" X=\"" + getPoints().get(j).x + "\" Y=\"" + getPoints().get(j).y + "\"/>\n");
	}	
	
	
	str.append("</condarc>");
	return str.toString();
    }
    
    /**
     * This function returns the height of the arc.
     * @return the height of the arc.
     */
    public int getHeight() {
        return height;
    }
    
    /**
     * This function returns the width of the arc.
     * @return the width of the arc. */
    public int getWidth() {
        return width;
    }
    
    /**
     * This function sets the color the arc.
     * @param color the color the arc is set to. */
    public void setArcColor(java.awt.Color color) {
        arcColor = color;
    }
    
    /**
     * This function sets the width of the arc.
     * @param width the width of the arc. */
    public void setWidth(int width) {
        this.width = width;
    }
    
    /**
     * This function sets the height of the arc.
     * @param height the height of the arc. */
    public void setHeight(int height) {
        this.height = height;
    }



    /**
     * Constants for labeled properties.
     */
    private final int LABEL_PROP = 0;
    private final int FROM_PROP = 1;
    private final int TO_PROP = 2;
    private final int WEIGHT_PROP = 3;

    /**
     * Label shown as a property of the arc.
     */
    private String label = "Condition Arc";

    public Object[][] getProperties() {
	Object[][] ret = new Object[4][2];
	ret[0][0] = "Label";
	ret[0][1] = label;

	ret[1][0] = "From:";
	ret[1][1] = getPair().getFrom();

	ret[2][0] = "To:";
	ret[2][1] = getPair().getTo();

	ret[3][0] = "Weight:";
	ret[3][1] = new Float(weight);
	return ret;
    }

    public void setProperty(int prop, Object newval) throws IllegalArgumentException {
	switch(prop) {
	case LABEL_PROP: {
	    label = (String)newval;
	} break;
	case FROM_PROP: {
	    // Not editable
	} break;
	case TO_PROP: {
	    // Not editable
	} break;
	case WEIGHT_PROP: {
	    // Constraints for condition arc weight.
	    float newweight = 0;
	    // Only arcs that start at a place may have their weight changed; the check runs before
	    // parsing, so any other arc fails even with a valid value.
	    if(!(getPair().getFrom() instanceof Place)) {
		throw new IllegalArgumentException("Weights can only be defined for condition arcs that leave places.");
	    }

	    try{
		// The new value must be a String; anything else, or text that is not a number, ends in the
		// same IllegalArgumentException.
		newweight = Float.parseFloat((String)newval);
	    } catch(Exception e) {
		throw new IllegalArgumentException("The weight must be a valid real value.");
	    }

	    // Zero and negative numbers are rejected. NaN is not caught by this test and passes
	    // through.
	    if(newweight<=0) {
		throw new IllegalArgumentException("The weight must be positive.");
	    }

	    weight = newweight;

	} break;
	default: {
	    // Do nothing
	}
	}
    }

    public Object getProperty(int prop) {
	switch(prop) {
	case LABEL_PROP: {
	    return label;
	} 
	case FROM_PROP: {
	    return getPair().getFrom();
	} 
	case TO_PROP: {
	    return getPair().getTo();
	} 
	case WEIGHT_PROP: {
	    return new Float(weight);
	}
	default: {
	    return null;
	}

	}
    }

    public String toString() {
	return "CA: ("+getProperty(FROM_PROP)+", "+getProperty(TO_PROP)+")";
    }

    /**
     * This function sets the weight of the condition arc.
     * @param weight of condition arc. 
     */
    public void setWeight(float weight) {
	this.weight = weight;
    }

    /**
     * This function returns the weight of the condition arc.
     * @return float the weight of condition arc.

     */
    public float getWeight() {
	return this.weight;
    }
    
    /**
     * Collects the condition outputs this arc leads back to. It follows condition inputs back
     * through their incoming arcs, and each of those must be a ConditionArc.
     */
    public Vector<ConditionOutput> getConditionOutputs() {
	Vector<ConditionOutput> found = new Vector<ConditionOutput>();
	Arc.Pair pair= getPair();
	NCESElement from = pair.getFrom();
	NCESElement to = pair.getTo();

	if(from instanceof Place) {
	    // An arc starting at a place has no condition output behind it. Callers get null, never an
	    // empty vector, here and whenever nothing is found.
	    return null;
	}

	// If found CO is connected to a CI, check if it's connected to a CO and repeat on it.
	if(from instanceof ConditionOutput) {
	    found.add((ConditionOutput)from);
	} else if(from instanceof ConditionInput) {
	    Vector<Arc> fromAccumulatedArcs = ((ConditionInput)from).getIncomingArcs();

	    if(fromAccumulatedArcs.isEmpty()) {
		return null;
	    }

	    // Go through all incoming arcs.
	    for(Arc a: fromAccumulatedArcs) {
		// Recurses through chained condition inputs; a loop of arcs between condition inputs would
		// never end.
		Vector outps = ((ConditionArc)a).getConditionOutputs();
		if(outps != null) {
		    found.addAll(outps);
		}
	    }
	    
	}
	return found.isEmpty() ? null : found;
    }
}
