package fi.dalviria.pe.fast.orchestrationtools.utilities;

/**
 * Thrown when textual input (a schema, a process description, an expression) cannot be parsed.
 * Checked, so that callers declare or handle it; it is no IOException, since it stands beside
 * IOException in multi-catches.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves both message and cause null.
	 */
	public ParseException() {
		
	}

	public ParseException(String message) {
		super(message);
	}

	/**
	 * The message is taken from the cause's toString when only a cause is given.
	 */
	public ParseException(Throwable cause) {
		super(cause);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
