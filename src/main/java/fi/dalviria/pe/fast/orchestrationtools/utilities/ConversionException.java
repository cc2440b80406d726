package fi.dalviria.pe.fast.orchestrationtools.utilities;

/**
 * Thrown when a model cannot be converted into another representation (for example a plan into
 * an OWL-S process).
 */
public class ConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message constructor exists, so a cause must be attached with initCause.
	 */
	public ConversionException(String message) {
		super(message);
	}

}
