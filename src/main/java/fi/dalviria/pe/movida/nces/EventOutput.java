package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Connectable;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropEditable;

/**
 * Graphical representation of an event output, shown as a square
 * rotated by angle 45 degrees.
 */
public class EventOutput extends EventIO implements Drawable,Connectable,PropEditable
{
  public EventOutput() {
    super();
    setLabel("");
  }
  
  /**
   * Constructor for an event output. Sets values to label and data fields in NCESElement
   * @param elabel Label for the event output
   * @param n Module port number
   */
	public EventOutput(String elabel, int n)
  {
    super();
    // Dots are replaced by underscores, as in EventInput, so label lookups match.
    elabel = elabel.replace('.', '_');
		this.setLabel(elabel);
		this.setNumber(n);
	}
	
  /**
   * Constructor for an event output. Sets values to label, data and Owner fields in NCESElement
   * @param elabel Label for the event output
   * @param n Module port number
   * @param myowner Owner module
   */
	public EventOutput(String elabel, int n, NCES myowner)
  {
    this(elabel, n);
    // setModule also registers this output with the module.
    this.setModule(myowner);
	}
	
	public String toString()
	{
		return "eo"+getNumber();
	}
	
	public String getXMLRepresentation()
	{
		return "EO - NOT DEFINED";
	}
	
	public static EventOutput copy(EventOutput eo)
	{
		if (eo == null)
			return null;

		EventOutput copy = new EventOutput();
		copy.copyData(eo);

		return copy;
	}

	public EventOutput copy()
	{
		return EventOutput.copy(this);
	}
	
	/**
	 * Returns what letter is added to the label in front. In GUI the default label starts from eo1, after eo can be anything
	 */
	public String getDefaultLabelStart()
	{
		return "eo";
	}
	
	/**
	 * Default side for outputs
	 * @return <code>true</code>
	 */
  public boolean getDefaultSide() {
    return true;
  }
  
	/**
	 * Create an arc from this output to an event output of the enclosing module
	 * or to an event input of a sibling module.
	 * @param c Event output or event input
	 * @return Return the created arc or null if couldn't be created
	 */
	public Arc connectToIO(IO c)
	{
		EventIO fromTemp = this;
		EventIO toTemp = null;
		EventArc ea = null;

		NCES owner = this.getModule();

		// The first case is an event output of the enclosing module. The arc runs up to it and is
		// stored in that enclosing module. The IOs must have the same continuity, and a duplicate
		// arc is refused.
		if ((c instanceof EventOutput) && (c.getModule().getInternalModules().contains(owner)) && (!c.getModule().hasModulesEventArc(fromTemp,c)) && c.isContinuous()==this.isContinuous())
		{
			toTemp = (EventIO) c;
			ea = new EventArc(fromTemp, toTemp);
			c.getModule().addModulesEventArc(ea);
		}
		else if ((c instanceof EventInput) && (owner.getOwner() == c.getModule().getOwner()) && (!((NCES) owner.getOwner()).hasModulesEventArc(fromTemp,c))  && c.isContinuous()==this.isContinuous())
		{
			toTemp = (EventIO) c;
			ea = new EventArc(fromTemp, toTemp);
			((NCES) owner.getOwner()).addModulesEventArc(ea);
		}
		
		return ea;
	}

	/**
	 * Set the module for the output
	 * @param nces Module for the output
	 */
	public void setModule(NCES nces)
	{
		super.setModule(nces);
		// Registration happens on every call, so calling it twice for the same module adds the
		// output twice.
		nces.addEventOutput(this);
	}

	/**
	 * Set the default label for the default output. The label is set as "eo"+number. Also sets the number to be the number of the event output.
	 */
	public void setDefaultLabelAndNumber()
	{
		setLabel(getDefaultLabelStart() + getModule().getNumberOfEO());
		setNumber(getModule().getNumberOfEO());
	}
}
