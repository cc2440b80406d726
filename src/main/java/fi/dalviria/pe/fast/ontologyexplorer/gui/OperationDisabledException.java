package fi.dalviria.pe.fast.ontologyexplorer.gui;

/**
 * This exception should be thrown if a GUI operation was requested, but the
 * GUI has been disabled to prevent message exchange.
 */
public class OperationDisabledException extends RuntimeException {

	/**
	 * Unchecked, so GUI operations can throw it without declaring it; all constructors mirror
	 * RuntimeException.
	 */
	public OperationDisabledException() {}

	public OperationDisabledException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public OperationDisabledException(String message, Throwable cause) {
		super(message, cause);
	}

	public OperationDisabledException(String message) {
		super(message);
	}

	public OperationDisabledException(Throwable cause) {
		super(cause);
	}

}
