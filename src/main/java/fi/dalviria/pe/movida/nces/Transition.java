/*
 * Models one NCES transition as a rectangle that can be drawn, hit-tested, connected by arcs and
 * edited through indexed properties. Geometry fields drive painting, hit testing and the border
 * point where arcs attach. Position or size changes made through setProperty make each attached
 * arc recompute its end points. Arcs register through addIncomingArc and addOutgoingArc and leave
 * through removeConnection, and the removal loop in remove depends on that. setProperty also keeps
 * labels unique within the shared collection and checks continuous/discrete consistency with flow
 * and event arcs; a transition serializes to one XML element and sorts by its flat-file number.
 */
package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Connectable;
import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.DrawableCollection;
import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.util.Numbered;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a transition in an NCES. 
 */

public class Transition 
extends NCESElement implements Drawable, Connectable, PropEditable, Numbered, 
											Comparable<Transition> {

    /** The default width of a new transition */    
    public static final int DEFAULT_WIDTH = 20;

    /** The default height of a new transition */
    public static final int DEFAULT_HEIGHT = 20;

    /**
     * The static block below sets this logger to Level.OFF, so the info message in compare is not
     * written unless the level is raised elsewhere.
     */
    private static final Logger logger = Logger.getLogger("Transition");

    /** The x coordinate of the upper left corner */
    private int x;

    /** The y coordinate of the upper left corner */
    private int y;

    /** The width of the rectangle representing the transition */
    private int width = DEFAULT_WIDTH;

    /** The height of the rectangle representing the transition */
    private int height = DEFAULT_HEIGHT;

    /** The label of the transition */
    private String label;

    /** The comment attached to the transition */
    private String comment = "";

    /** Is the transition continuous?*/
    private boolean contTransition;

    /**
     * Firing speed; setProperty accepts a new value only for continuous transitions and only if it
     * is above zero, and draw shows it only in continuous mode.
     */
    private float speed = 1.0f;

    /** The number of the transition */
    private int number;

    /**
     * Peer list used by setProperty to reject a duplicate label; each element is cast to
     * Transition there, so the list must hold only transitions. When null, the uniqueness check is
     * skipped.
     */
    private List collection;

    private boolean truePath;
    private boolean instructionTerminal;
    private int numberInFlatfile;
    /**
     * Plain vectors filled through addPreCondition and addPreSignal; the reset methods swap in new
     * vectors instead of clearing, so a vector returned earlier keeps its old contents.
     */
    private Vector preConditions = new Vector<Place>();
    private Vector preSignals = new Vector<Transition>();
    /**
     * Defaults to "g"; both XML writers also emit "g" when it is null.
     */
    private String switchMode = "g";

    /** All the outgoing arcs of the transition */
    private Vector outgoingArcs = new Vector();

    /** All the incoming arcs of the transition */
    private Vector incomingArcs = new Vector();

    /** Property indices used by getProperties, getProperty and setProperty */
    public static final int LABEL_PROP = 0;
    public static final int X_PROP = 1;
    public static final int Y_PROP = 2;
    public static final int WIDTH_PROP = 3;
    public static final int HEIGHT_PROP = 4;
    public static final int CONTINUOUS_PROP = 5;
    public static final int SPEED_PROP = 6;

    /**
     * Creates a new Transition.
     */
    public Transition() {
        // Position stays at 0,0 and size at the 20x20 defaults.
        label = "";
    }

    public Transition(String label) { 
        this.label = label;
    }

    /**
     * Creates a new Transition.
     * @param x The x coordinate of the upper left corner
     * @param y The y coordinate of the upper left corner
     */	
    public Transition(int x, int y) { 
        this.x = x;
        this.y = y;
    }

    /**
     * Creates a new Transition. 
     * @param x The x coordinate of the upper left corner
     * @param y The y coordinate of the upper left corner
     * @param height The height of the transition
     * @param width The width of the transition
     */	
    public Transition(int x, int y, int height, int width) {
        // Note the argument order: height comes before width here.
        this(x,y);
        this.height = height;
        this.width = width;
    }

    /**
     * Copies geometry, label, comment, continuity and speed, but not the number, switch mode, arcs
     * or pre-lists.
     */
    public Transition(Transition T) {
        this(T.x, T.y, T.height, T.width);
        this.label = T.label;
        this.comment = T.comment;
        this.contTransition = T.contTransition;
        this.speed = T.speed;
    }

    /**
     * Sets the comment of the transition.
     * @param comment the comment attached to the transition
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the comment of the transition.
     */
    public String getComment() {
        return this.comment;
    }
    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#draw(java.awt.Graphics)
     */
    public void draw(Graphics g) {
        // The outer rectangle is always drawn; continuous transitions get a second one inset by 2
        // pixels and a "f: <speed>" text to the right.
        g.drawRect(x, y, width, height);
        if (contTransition) {
            g.drawRect(x+2, y+2, width-4, height-4);
            g.drawString("f: "+speed, x+width+10, y+height);
        }
        // A label narrower than the box is centred horizontally at two thirds of the height; a
        // wider one is placed 10 pixels right of the box at its top edge.
        if (g.getFontMetrics().stringWidth(label) < width) { 
            g.drawString(label, x+width/2-g.getFontMetrics().stringWidth(label)/2, y+height-height/3);
        } else {
            g.drawString(label, x+width+10,y);
        }
        if (this.selectedMode) drawSelected(g);
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#moveXY(int, int)
     */
    public void moveXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Dimension getDimension() {
    	return new Dimension(width,height);
    } 
    
    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#setXY(int, int)
     */
    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#getX()
     */
    public int getX() {
        return x;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#getY()
     */
    public int getY() {
        return y;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#getHeight()
     */
    public int getHeight() {
        return height;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#getWidth()
     */
    public int getWidth() {
        return width;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#setLabel(java.lang.String)
     */
    public void setLabel(String l) {
        label = l;
    }

    /** Escapes the characters that are not allowed inside an XML attribute value. */
    static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; for example a<b&c becomes a&lt;b&amp;c.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public String getXMLRepresentation() {
        // Num and LocNum hold the label text after its first 't': "t12" gives "12". With no 't',
        // indexOf returns -1 and the whole label is used.
        return "<trans X=\""+x+"\" Y=\""+y+"\" Width=\""+width+"\" Height=\""+height+"\" Continuous=\""+contTransition+"\" Speed=\""+speed+"\" Num=\""+escapeXml(label.substring(label.indexOf("t")+1, label.length()))+"\" LocNum=\""+escapeXml(label.substring(label.indexOf("t")+1, label.length()))+"\" Name=\""+escapeXml(label)+"\" Comment=\""+escapeXml(comment)+"\" Type=\"OR\" TransInscription=\"\" SwitchMode=\""+(switchMode == null ? "g" : escapeXml(switchMode))+"\"/>";
    }
    
    public String getVisioXMLRepresentation() {
        // Same element as getXMLRepresentation, except X and Y are moved by half the width, which
        // gives the centre when width and height are equal.
        return "<trans X=\""+(x+width/2)+"\" Y=\""+(y+width/2)+"\" Width=\""+width+"\" Height=\""+height+"\" Continuous=\""+contTransition+"\" Speed=\""+speed+"\" Num=\""+escapeXml(label.substring(label.indexOf("t")+1, label.length()))+"\" LocNum=\""+escapeXml(label.substring(label.indexOf("t")+1, label.length()))+"\" Name=\""+escapeXml(label)+"\" Comment=\""+escapeXml(comment)+"\" Type=\"OR\" TransInscription=\"\" SwitchMode=\""+(switchMode == null ? "g" : escapeXml(switchMode))+"\"/>";
    }

    public String toString() {
        return label;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#getLabel()
     */
    public String getLabel() {
        // Delegates to toString, so both return the raw label.
        return toString();
    }

    public int getNumber() {
        return number;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#draw(java.awt.Graphics, int, int)
     */
    public void draw(Graphics g, int x, int y) {
        // Shifts the graphics origin so that draw(g), which paints at the stored position, shows
        // the transition at the given x and y.
        g.translate(x-this.x, y-this.y);
        draw(g);
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#hasXY(int, int)
     */
    public boolean hasXY(int x, int y) {
        // Edges are inclusive: a 20x20 transition at 100,100 contains 100..120 on both axes.
        return (x >= this.x && x <= this.x+width &&
                y >= this.y && y <= this.y+height);
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Connectable#addOutgoingArc(fi.dalviria.pe.movida.Drawable)
     */
    public void addOutgoingArc(Drawable arc) {
        // Duplicates (by equals) are ignored, so registering the same arc twice keeps a single
        // entry.
        if (!outgoingArcs.contains(arc)) {
            outgoingArcs.addElement(arc);
        }
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Connectable#addIncomingArc(fi.dalviria.pe.movida.Drawable)
     */
    public void addIncomingArc(Drawable arc) {
        if (!incomingArcs.contains(arc)) {
            incomingArcs.addElement(arc);
        }
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Connectable#getOutgoingArcs()
     */
    public Vector getOutgoingArcs() {
        // Returns the internal vector itself, so changes made by callers affect this transition.
        return outgoingArcs;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Connectable#getIncomingArcs()
     */
    public Vector getIncomingArcs() {
        return incomingArcs;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Connectable#getIntersectionPoint(int, int)
     */
    public int[] getIntersectionPoint(int x, int y) {
        // pX, pY is the centre (integer halves of width and height), and m is the slope of the
        // line from the given point to the centre. A slope in [-1, 1] selects a vertical side, a
        // steeper one a horizontal side.
        double pX = this.x+width/2;
        double pY = this.y+height/2;
        double dX = (pX-x);
        double dY = (pY-y);
        double m = (y-pY)/(x-pX);
        // Example: box at 100,100 sized 20x20 has centre 110,110; for point 50,80, dX=60, dY=30,
        // m=0.5, so the left side is chosen and pY=30*(100-50)/60+80=105, giving 100,105.
        if (this.x >= x && m >= -1 && m <= 1) {
            // Left side of the rectangle
            pX = (double)this.x;
            pY = dY*(pX-x)/dX+y;
            return new int[] { (int)pX, (int)pY };
        } else if (this.x+width < x && m >= -1 && m <= 1) {
            // Right side of the rectangle
            pX = (double)this.x+width;
            pY = dY*(pX-x)/dX+y;
            return new int[] { (int)pX, (int)pY };
        } else if (this.y > y && Math.abs(m) >= 1) { 
            // Upper side of the rectangle
            pY = (double)this.y;
            pX = dX*(pY-y)/dY+x;
            return new int[] { (int)pX, (int)pY };
        } else if (this.y+height < y && Math.abs(m) >= 1) { 
            // Lower side of the rectangle
            pY = (double)this.y+height;
            pX = dX*(pY-y)/dY+x;
            return new int[] { (int)pX, (int)pY };
        } else {
            // Reached when no side matches, for example when the point lies strictly inside the
            // rectangle.
            return null;
        }
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Connectable#recalculateConnections()
     */
    public void recalculateConnections() {
        // Every element of both vectors is cast to Arc, so only Arc instances may be registered
        // here.
        for (int i = 0, n = incomingArcs.size(); i < n; i++) {
            ((Arc)incomingArcs.elementAt(i)).recalculateEndPoints();
        }
        for (int i = 0, n = outgoingArcs.size(); i < n; i++) {
            ((Arc)outgoingArcs.elementAt(i)).recalculateEndPoints();
        }

    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#setWidth(int)
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#setHeight(int)
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.PropEditable#getProperties()
     */
    public Object[][] getProperties() {
        // Seven rows, one per *_PROP constant, each holding a display name and the current value;
        // the row index matches the index setProperty expects.
        Object[][] props = new Object[7][2];
        props[LABEL_PROP][0] = "Label";
        props[LABEL_PROP][1] = label;
        props[X_PROP][0] = "x";
        props[X_PROP][1] = new Integer(x);
        props[Y_PROP][0] = "y";
        props[Y_PROP][1] = new Integer(y);
        props[WIDTH_PROP][0] = "width";
        props[WIDTH_PROP][1] = new Integer(width);
        props[HEIGHT_PROP][0] = "height";
        props[HEIGHT_PROP][1] = new Integer(height);
        props[CONTINUOUS_PROP][0] = "Continuous type";
        props[CONTINUOUS_PROP][1] = new Boolean(contTransition);
        props[SPEED_PROP][0] = "speed";
        props[SPEED_PROP][1] = new Float(speed);
        return props;
    }

    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.PropEditable#setProperty(int, java.lang.Object)
     */
    public void setProperty(int prop, Object value) throws IllegalArgumentException {
        switch (prop) {
        case LABEL_PROP:
            // A non-String value makes this cast throw ClassCastException rather than
            // IllegalArgumentException.
            String l = (String)value;

            // Check that no other transitions have the same label
            if (collection != null) {
                // Compares against every other transition in the collection; the transition itself
                // is skipped by identity so re-setting its own label succeeds.
                for (int i = 0; i < collection.size(); i++) {
                    Transition t = (Transition)collection.get(i);
                    if (t != this && t.getLabel().equals(l)) {
                        throw new IllegalArgumentException("The proposed label is already in use");
                    }
                }
            }
            label = l;
            break;
        case X_PROP:
            try {
                // Values arrive as strings; a non-String or unparsable value is rethrown as
                // IllegalArgumentException, and attached arcs are recomputed so they follow the
                // new geometry.
                x = Integer.parseInt((String)value);
                recalculateConnections();
            } catch (Exception e) {
                throw new IllegalArgumentException("Exception defining X coordinate");
            }
            break;
        case Y_PROP:
            try {
                y = Integer.parseInt((String)value);
                recalculateConnections();
            } catch (Exception e) {
                throw new IllegalArgumentException("Exception defining Y coordinate");
            }
            break;
        case WIDTH_PROP:
            try {
                width = Integer.parseInt((String)value);
                recalculateConnections();
            } catch (Exception e) {
                throw new IllegalArgumentException("Exception defining Width");
            }
            break;
        case HEIGHT_PROP:
            try {
                height = Integer.parseInt((String)value);
                recalculateConnections();
            } catch (Exception e) {
                throw new IllegalArgumentException("Exception defining Height");
            }
            break;
        case CONTINUOUS_PROP:
            boolean b = false;
            try {
                // Boolean.valueOf yields true only for "true" in any letter case; any other
                // string, including null, yields false.
                b = Boolean.valueOf((String)value).booleanValue();
            } catch (Exception e) {
                throw new IllegalArgumentException("Exception defining continuous transition property");
            }
            // All checks run before setContinuous, so a rejected change leaves the transition as
            // it was.
            if (b) {
                for (Object o: incomingArcs) {
                    if (o instanceof FlowArc) {
                        FlowArc f = (FlowArc)o;
                        // Only the untimed interval [0, -2] is allowed
                        if (f.getTimeInterval().getStartTime() != 0 || f.getTimeInterval().getEndTime() != -2) {
                            throw new IllegalArgumentException("A flow arc to a continuous transition cannot have timing values assigned to it.");
                        }
                    }
                }
            }
            // Each event arc, in either direction, must have a pair whose source transition has
            // the same continuity as the requested value.
            for (Object o: outgoingArcs) {
                if (o instanceof EventArc && ((EventArc)o).getPair().getFrom().isContinuous() != b) {
                    throw new IllegalArgumentException(
                            "A continuous transition cannot have incoming event arcs from a discrete transition or vice versa.");
                }
            }
            for (Object o: incomingArcs) {
                if (o instanceof EventArc && ((EventArc)o).getPair().getFrom().isContinuous() != b) {
                    throw new IllegalArgumentException(
                    "A continuous transition cannot have incoming event arcs from a discrete transition or vice versa.");
                }
            }
            setContinuous(b);
            break;
        case SPEED_PROP:
            float f = 0.0f;
            // Speed is accepted only after the transition is already continuous, so
            // CONTINUOUS_PROP must be set before SPEED_PROP.
            if (contTransition) {
                try {
                    f = Float.parseFloat((String)value);
                } catch (Exception e) {
                    throw new IllegalArgumentException("The speed must be a positive real value.");
                }
                // Zero is rejected along with negative values: "0.0" fails while "0.5" is stored.
                if (f <= 0.0f) {
                    throw new IllegalArgumentException("The speed must be a positive real value.");
                }
                speed = f;
            } else {
                throw new IllegalArgumentException("A discrete transition cannot have a speed value.");
            }
            // An index outside 0..6 matches no case and is silently ignored.
            break;
        }
    }

    public static Transition copy(Transition t) {
        if (t == null) {
            return null;
        }
        // The new transition has no collection, so the label uniqueness check is skipped, and it
        // has no arcs, so the geometry setters recompute nothing.
        Transition t2 = new Transition();
        t2.setProperty(X_PROP, ""+t.getX());
        t2.setProperty(Y_PROP, ""+t.getY());
        t2.setProperty(HEIGHT_PROP, ""+t.getHeight());
        t2.setProperty(WIDTH_PROP, ""+t.getWidth());
        t2.setNumber(t.getNumber());
        t2.setProperty(LABEL_PROP, t.getLabel());
        // Continuity goes through its string form, "true" or "false", because setProperty parses
        // strings; a new transition has no arcs, so the arc checks cannot fail.
        t2.setProperty(CONTINUOUS_PROP, t.getProperty(CONTINUOUS_PROP).toString());
        t2.setComment(t.getComment());
        t2.speed = t.speed;  // Set directly, the speed property is rejected for discrete transitions
        // Arcs, pre-conditions, pre-signals, flat-file number and the truePath and
        // instructionTerminal flags are not copied.
        t2.setSwitchMode(t.getSwitchMode());
        return t2;
    }
 
    public Transition copy() {
        return copy(this);
    }
    
    static {
        logger.setLevel(Level.OFF);        
    }
    
    public boolean compare(Object o) {
        if (!(o instanceof Transition)) {
            return false;
        }
        Transition t = (Transition)o;
        // Position, size and comment are not compared; only number, label, continuity, speed and
        // switch mode decide equality.
        boolean b = number == t.number && label.equals(t.label) &&contTransition == t.contTransition && speed == t.speed
            && switchMode.equals(t.switchMode);
        logger.info("labels "+label+" and "+t.label+", numbers "+number+" and "+t.number+", equal: "+b);
        return b;
    }
    
    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.PropEditable#getProperty(int)
     */
    public Object getProperty(int prop) {
        // Returns boxed values, unlike setProperty which expects strings; an unknown index returns
        // null.
        Object value = null;
        switch (prop) {
        case LABEL_PROP:
            value = label;
            break;
        case X_PROP:
            value =  new Integer(x);
            break;
        case Y_PROP:
            value =  new Integer(y);
            break;
        case WIDTH_PROP:
            value = new Integer(width);
            break;
        case HEIGHT_PROP:
            value = new Integer(height);
            break;
        case CONTINUOUS_PROP:
            value = new Boolean(contTransition);
            break;
        case SPEED_PROP:
            value = new Float(speed);
            break;
        }
        return value;
    }

    private boolean selectedMode = false;

    public void drawSelected(Graphics g) {
        // Draws a frame one pixel outside the box in the selection colour, then resets the colour
        // to black, not to the colour that was set before.
        g.setColor(PropEditable.SELECTION_COLOR);
        g.drawRect(x-1, y-1, width+2, height+2);
        g.setColor(Color.black);
    }
    public void setSelected(boolean b) {
        this.selectedMode  = b;
    } 
	public void remove() { 
		// The transition is first detached from its owner, an NCES or a DrawableCollection, before
		// its arcs are removed.
		NCESContainer o = getOwner();
		if(o instanceof NCES)
			((NCES)o).removeChildElement(this);
		else if(o instanceof DrawableCollection)
			((DrawableCollection)o).removeChildElement(this);
		// This loop ends only if each arc's remove takes itself out of this transition's lists,
		// for example through removeConnection.
		while(!incomingArcs.isEmpty()) { 
			Object c = (Arc) incomingArcs.get(0);
			if(c instanceof PropEditable) ((PropEditable)c).remove();
		}		
		while(!outgoingArcs.isEmpty()) { 
			Object c = (Arc)outgoingArcs.get(0);
			if(c instanceof PropEditable) ((PropEditable)c).remove();
		}
	}
	public void removeConnection(Object c) {
		// Removes the object from both lists, since callers need not know which side of the
		// transition it is attached to.
		incomingArcs.remove(c);
		outgoingArcs.remove(c);
	}
    

    public int getNumberInFlatfile() {
        return numberInFlatfile;
    }
    
    public void setNumberInFlatfile(int n) {
        this.numberInFlatfile = n;
    }
    
    public void addPreCondition(Place p) {
        preConditions.add(p);
    }
    
    public Vector getPreConditions() {
        return preConditions;
    }
    
    public void addPreSignal(Transition p) {
        preSignals.add(p);
    }
    
    public Vector getPreSignals() {
        return preSignals;
    }
    
    public void setSwitchMode(String s) {
        this.switchMode = s;
    }
    
    public String getSwitchMode() {
        return switchMode;
    }
    
    
    public void resetPreConditions() {
        preConditions = new Vector<Place>();
    }
    
    public void resetPreSignals() {
        preSignals = new Vector<Transition>();
    }
    
    public boolean isContinuous() {
        return contTransition;
    }

    public void setContinuous(boolean contTransition) {
        this.contTransition = contTransition;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setNumber(int n) {
        number = n;
    }

    public void setCollection(List c) {
        collection = c;
    }

    public List<Numbered> getCollection() {
        return collection;
    }

    public boolean isTruePath() {
        return truePath;
    }
    
    public void setTruePath(boolean truePath) {
        this.truePath = truePath;
    }
    
    public boolean isInstructionTerminal() {
        return instructionTerminal;
    }
    
    public void setInstructionTerminal(boolean instructionTerminal) {
        this.instructionTerminal = instructionTerminal;
    }
    
    public int compareTo(Transition t) {
    	// Orders by flat-file number ascending; equal numbers compare as 0 whatever their labels.
    	return new Integer(numberInFlatfile).compareTo(new Integer(t.numberInFlatfile));
    }

}
