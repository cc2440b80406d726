/*
 * A step reference with a getter; its XML form is always an empty Change element.
 */
package fi.dalviria.pe.movida.simulator;

public class Change {
	private int property;
	private Object value;
	public Step step;
	
	
	public Step getStep() {
		return step;
	}
		
	public String getXMLRepresentation() {
		return "<Change/>\n";
	}
}
