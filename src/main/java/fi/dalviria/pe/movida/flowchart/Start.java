package fi.dalviria.pe.movida.flowchart;

public class Start {
	/* Start block. Only by value - start  */
	
	private String runCriteria;

	/**
	 * Always returns null for now, whatever was passed to the setter.
	 */
	public String getRunCriteria(){
	    return null;
	}

	/**
	 * Leaves runCriteria unchanged, so the value is discarded.
	 */
	public void setRunCriteria(String val){
	}
}
