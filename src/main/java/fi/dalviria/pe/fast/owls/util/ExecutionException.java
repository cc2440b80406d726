package fi.dalviria.pe.fast.owls.util;

/**
 * Thrown when an OWL-S process cannot be executed or its pre- or postconditions fail.
 */
public class ExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExecutionException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString, as with Exception(Throwable).
	 */
	public ExecutionException(Throwable cause) {
		super(cause);
	}

}
