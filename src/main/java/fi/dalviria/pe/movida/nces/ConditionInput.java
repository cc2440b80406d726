package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Connectable;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropEditable;

import java.awt.Graphics;

public class ConditionInput extends IO implements Drawable, Connectable, PropEditable {
    
    /**
     * The default constructor.
     */
    public ConditionInput() {
    }
    
    /**
     * This constructor sets the label and number of condition input.
     * @param label the label of condition input.
     * @param number the number of condition input.
     */
    public ConditionInput(String label, int number) {
	super();
	// Dots are replaced by underscores, so the label "a.b" is stored as "a_b".
	setLabel(label.replace('.', '_'));
	setNumber(number);
    }
    
    /**
     * This function performs the drawing of the condition input
     * on the screen.
     * @param g the graphics object on which the condition input is drawn.
     */
    public void draw(Graphics g) {
	g.drawRect(getX(), getY(), getWidth(), getHeight());
	g.setColor(java.awt.Color.white);
	// The fill is inset by one pixel on the top and left, so the black outline stays visible.
	g.fillRect(getX()+1, getY()+1, getWidth()-1, getHeight()-1);
	g.setColor(java.awt.Color.black);
	
	if(getSelectedMode()) {
	    drawSelected(g);
	}
	
    }

    public String toString() {
	return "ci"+getNumber();
    }

    public String getXMLRepresentation() {
	return "CI - NOT DEFINED";
    }

    /**
     * Hit testing algorithm from Drawable.
     */
    public boolean hasXY(int ax, int ay) {
	// The test includes the right and bottom edges, so the box is getWidth() + 1 pixels wide for
	// hits.
	return (ax >= getX() && ax <= getX()+getWidth() && ay >= getY() && ay <= getY()+getHeight());
    }

    /**
     * This function shows the selection of the element on the screen by drawing edges
     * around the object.
     * @param g the graphics object used to draw the selection of the object.
     */
    public void drawSelected(Graphics g) {
	g.setColor(fi.dalviria.pe.movida.PropEditable.SELECTION_COLOR);
	g.drawRect(getX(), getY(), getWidth(), getHeight());
	g.setColor(java.awt.Color.black);
    }    

    /**
     * This function copies the given condition input.
     *
     * @param ci the condition input which is copied.
     * @return the copied condition input, or null if ci is null.
     */
    public static ConditionInput copy(ConditionInput ci) {
	if(ci == null)
	    return null;
        
	ConditionInput new_ci = new ConditionInput();
	new_ci.copyData(ci);
	return new_ci;
    }
    
    public ConditionInput copy() {
	return copy(this);
    }

    public String getDefaultLabelStart() {
	return "ci";
    }

    public boolean getDefaultSide() {
	return false;
    }

    public Arc connectToIO(IO other) {

	ConditionArc cond = null;
	NCES thismod = getModule();
	NCES othermod = other.getModule();
	NCES parent = (NCES)thismod.getOwner();
	
	// connection from CO to CI
	if(other instanceof ConditionOutput && thismod.getOwner() == othermod.getOwner()) {
            if(thismod != othermod && !parent.hasModulesConditionArc(other, this)) {
		cond = new ConditionArc(other, this);
		parent.addModulesConditionArc(cond);
            } else if(thismod == othermod && !parent.hasConditionArc(this, other)) {
		cond = new ConditionArc(other, this);
		parent.addModulesConditionArc(cond);
            }
	} 
	
	// Connection from CI to CI
	if(other instanceof ConditionInput) {
	    // For an input to input link, the arc is kept in the outer module and always points from
	    // the outer input to the inner one.
	    if(othermod.getInternalModules().contains(thismod) && !othermod.hasModulesConditionArc(other, this)) {
		cond = new ConditionArc(other, this);
		othermod.addModulesConditionArc(cond);
	    } else if (thismod.getInternalModules().contains(other.getModule()) && !thismod.hasModulesConditionArc(this, other)) {
		cond = new ConditionArc(this, other);
		thismod.addModulesConditionArc(cond);
	    }
	}
	return cond;
    }

    public void setModule(NCES module) {
	super.setModule(module);
	// Setting the module also adds this input to that module's list, so calling it twice on the
	// same module may add it twice.
	module.addConditionInput(this);
    }

    public void setDefaultLabelAndNumber() {
	// The label and number both come from the current condition input count, so the label matches
	// the number.
	setLabel(getDefaultLabelStart() + getModule().getNumberOfCI() );
	setNumber(getModule().getNumberOfCI());
    }
}
