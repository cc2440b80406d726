package fi.dalviria.pe.movida.uml;

/**
 * Holds an event's expression text, its own XMI id and the XMI id of a related transition, each
 * set through its own setter.
 */
public class Event {
	
	private String eventExpression;
	private String eventXmiId;
	private String transitionXmiId;
		
	/**
	 * 
	 * @return Expression of the Event
	 */
	public String getEventExpression() {
		return eventExpression;
	}
	
	/**
	 * Set expression of the Event
	 */
	public void setEventExpression(String eventExpression) {
		this.eventExpression = eventExpression;
	}
	
	public String getTransitionXmiId() {
		return transitionXmiId;
	}
	
	public void setTransitionXmiId(String xmiId) {
		this.transitionXmiId = xmiId;
	}
	
	/**
	 * Returns the event's own id, not the one from getTransitionXmiId.
	 */
	public String getXmiId() {
		return eventXmiId;
	}
	
	public void setXmiId(String xmiId) {
		this.eventXmiId = xmiId;
	}	
}
