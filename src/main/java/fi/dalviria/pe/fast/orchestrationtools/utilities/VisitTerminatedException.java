/*
 * Unchecked exception, so it can be thrown without a throws clause; its constructors only pass the
 * message, cause and suppression settings on to RuntimeException.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities;

public class VisitTerminatedException extends RuntimeException{

	public VisitTerminatedException() {
		
	}

	public VisitTerminatedException(String message) {
		super(message);
	}

	public VisitTerminatedException(Throwable cause) {
		super(cause);
	}

	public VisitTerminatedException(String message, Throwable cause) {
		super(message, cause);
	}

	public VisitTerminatedException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
