package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Connectable;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropEditable;

import java.awt.Graphics;

public class ConditionOutput extends IO implements Drawable, Connectable, PropEditable {
    
    /**
     * The default constructor, with an empty label.
     */
    public ConditionOutput() {
	setLabel("");
    }
    
    /**
     * This constructor sets the label and number of condition output.
     * @param label the label of condition output.
     * @param number the number of condition output.
     */
    public ConditionOutput(String label, int number) {
	super();
	// Dots are replaced by underscores, so the label "a.b" is stored as "a_b".
	setLabel(label.replace('.', '_'));
	setNumber(number);
    }
    
    /**
     * This function performs the drawing of the condition output
     * on the screen.
     * @param g the graphics object on which the condition output is drawn.
     */
    public void draw(Graphics g) {
	g.drawRect(getX(), getY(), getWidth(), getHeight());
	g.setColor(java.awt.Color.white);
	g.fillRect(getX()+1, getY()+1, getWidth()-1, getHeight()-1);
	g.setColor(java.awt.Color.black);
	
	if(getSelectedMode()) {
	    drawSelected(g);
	}
	
    }

    public String toString() {
	return "co"+getNumber();
    }

    public String getXMLRepresentation() {
	return "CO - NOT DEFINED";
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
     * This function copies the given condition output.
     *
     * @param co the condition output which is copied.
     * @return the copied condition output, or null if co is null.
     */
    public static ConditionOutput copy(ConditionOutput co) {
	if(co == null)
	    return null;
        
	ConditionOutput new_co = new ConditionOutput();
	new_co.copyData(co);
	return new_co;
    }
    
    public ConditionOutput copy() {
	return copy(this);
    }

    public String getDefaultLabelStart() {
	return "co";
    }

    public Arc connectToIO(IO other) {
	ConditionArc cond = null;
	NCES thismod = getModule();

	// connection from CO to CO
	if(other instanceof ConditionOutput) {
	    // CO to CO --> Internal connection.
	    if(other.getModule().getInternalModules().contains(thismod)) {
		if(!other.getModule().hasModulesConditionArc(this, other)) {
		    cond = new ConditionArc(this, other);
		    other.getModule().addModulesConditionArc(cond);
		}
	    } 
	}
	
	// connection from CO to CI
	if(other instanceof ConditionInput) {
	    // CO to CI --> External connection.
	    if(thismod.getOwner() == other.getModule().getOwner()) {
		if(!((NCES)thismod.getOwner()).hasModulesConditionArc(this, other)) {
		    cond = new ConditionArc(this, other);
		    ((NCES)thismod.getOwner()).addModulesConditionArc(cond);
		}
	    } 	    
	}
	
	return cond;
    }

    public void setModule(NCES module) {
	super.setModule(module);
	// Setting the module also adds this output to that module's list, so calling it twice on the
	// same module may add it twice.
	module.addConditionOutput(this);
    }

    public void setDefaultLabelAndNumber() {
	// The label and number both come from the current condition output count, so the label matches
	// the number.
	setLabel(getDefaultLabelStart() + getModule().getNumberOfCO() );
	setNumber(getModule().getNumberOfCO());
    }
}
