/*
 * Holds one action from a UML model: its XMI id, its expression text, the Method it refers to, and
 * a growable vector of string parameters. The parameter vector is created with the object, so
 * addParameter works straight away, while every other field stays null until its setter runs.
 */
package fi.dalviria.pe.movida.uml;

import java.util.Vector;

public class Action {

	private String xmiId;
	private String actionExpression;
	private Method method;
	private Vector parameters = new Vector();
	
	/*
	 * @return Returns the actionExpression.
	 */
	public String getActionExpression() {
		return actionExpression;
	}
	/*
	 * @param actionExpression The actionExpression to set.
	 */
	public void setActionExpression(String actionExpression) {
		this.actionExpression = actionExpression;
	}
	
	public void setXmiId(String id) {
		xmiId = id;
	}
	
	public String getXmiId() {
		return xmiId;
	}
	
	public void setMethod(Method method) {
		this.method = method;
	}
	
	public Method getMethod() {
		return method;
	}
	
	public void addParameter(String parameter) {
		parameters.addElement(parameter);
	}
	
	public Vector getParameters() {
		return parameters;
	}
	/**
	 * Needs setMethod to have run first, since it reads the name and type from method.
	 */
	public String toString() {
		return method.getName()+":"+method.getType();
	}
}
