package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Connectable;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropEditable;

/**
 * Graphical representation of an event input, shown as a square
 * rotated by angle 45 degrees.
 */
public class EventInput extends EventIO implements Drawable, Connectable,PropEditable
{

  public EventInput() {
    setLabel("");
  }
  /**
   * Constructor for an event input. Sets values to label and data fields in NCESElement
   * @param l Label for the event input
   * @param n Module port number
   */
	public EventInput(String l, int n)
	{
		super();
		
		// Dots are replaced by underscores, so "a.b" becomes "a_b". The label lookups in
		// EventArc.copy use this stored form.
		l = l.replace('.', '_');
		
		this.setLabel(l);
		this.setNumber(n);
	}
	
  /**
   * Constructor for an event input. Sets values to label, data and Owner fields in NCESElement
   * @param l Label for the event input
   * @param n Module port number
   * @param nces Owner module
   */
	public EventInput(String l, int n, NCES nces)
	{
		this(l, n);
		// setModule also registers this input with the module.
		this.setModule(nces);
	}
	
	public String toString()
	{
		return "ei" + getNumber();
	}
	
	public String getXMLRepresentation()
	{
		return "EI - NOT DEFINED";
	}
	
	public static EventInput copy(EventInput ei)
	{
		if (ei == null)
			return null;
		
		EventInput copy = new EventInput();
		copy.copyData(ei);
		
		return copy;
	}
	
	public EventInput copy()
	{
		return EventInput.copy(this);
	}
	
	/**
	 * Returns what letter is added to the label in front. In GUI the default label starts from ei1, after ei can be anything
	 */
	public String getDefaultLabelStart()
	{
		return "ei";
	}
	
	/**
	 * Default side for inputs
	 * @return <code>false</code>
	 */
  public boolean getDefaultSide() {
    return false;
  }
  
	/**
	 * Create an arc from an event output of a sibling module to this input, or
	 * from this input to an event input of an internal module.
	 * @param c Event output or event input
	 * @return Return the created arc or null if couldn't be created
	 */
	public Arc connectToIO(IO c)
	{
		EventIO fromTemp = this;
		EventIO toTemp = null;
		EventArc ea = null;
		NCES owner = this.getModule();
		
		// The first case is an event output of a sibling module. The arc runs from that output
		// into this input and is stored in the common parent. The IOs must have the same
		// continuity, and a duplicate arc is refused.
		if ((c instanceof EventOutput) && (owner.getOwner() == c.getModule().getOwner()) && (!((NCES) owner.getOwner()).hasModulesEventArc(c,fromTemp)) && owner != c.getOwner() && c.isContinuous()==this.isContinuous())
		{
			toTemp = (EventIO) c;
			ea = new EventArc(toTemp, fromTemp);
			((NCES) owner.getOwner()).addModulesEventArc(ea);
		}
		else if ((c instanceof EventInput) && (owner.getInternalModules().contains(c.getModule())) && (!owner.hasModulesEventArc(fromTemp,c)) && c.isContinuous()==this.isContinuous())
		{
			toTemp = (EventIO) c;
			ea = new EventArc(fromTemp, toTemp);
			owner.addModulesEventArc(ea);
		}
		
		return ea;
	}	
	
	/**
	 * Set the module for the input
	 * @param nces Module for the input
	 */
	public void setModule(NCES nces)
	{
		super.setModule(nces);
		// Registration happens on every call, so calling it twice for the same module adds the
		// input twice.
		nces.addEventInput(this);
	}
	
	/**
	 * Set the default label for the default input. The label is set as "ei"+number. Also sets the number to be the number of the event input.
	 */
	public void setDefaultLabelAndNumber()
	{
		// The number is read twice. Both reads give the same count unless the module changes
		// between them.
		setLabel(getDefaultLabelStart() + getModule().getNumberOfEI());
		setNumber(getModule().getNumberOfEI());
	}
}
