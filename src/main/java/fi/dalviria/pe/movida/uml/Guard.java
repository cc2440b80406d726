package fi.dalviria.pe.movida.uml;

/**
 * Holds a guard's expression text, read and written through plain accessors.
 */
public class Guard {
	
	private String guardExpression;
	
	public String getGuardExpression() {
		return guardExpression;
	}
	
	public void setGuardExpression(String expression) {
		guardExpression = expression;
	}

}
