package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

/**
 * An status property for a gui. 
 */
public enum ServiceStatus {
	/**
	 * getString gives the text shown in the status field.
	 */
	RUNNING("Running"), STOPPED("Stopped");
	
	private String string;
	
	private ServiceStatus(String string) {
		this.string = string;
	}
	
	/**
	 * Gets the string represented by this status.
	 * @return The string.
	 */
	public String getString() {
		return string;
	}
}
