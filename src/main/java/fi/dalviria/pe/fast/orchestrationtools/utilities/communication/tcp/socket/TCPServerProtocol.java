package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

public interface TCPServerProtocol {

	/**
	 * Processes identified and well-formed input.
	 * <p>
	 * The input will not be validated again.  
	 * </p> 
	 * 
	 * @param input The input data to be processed.
	 * @return The output of the processed input, or {@code null} if the input is not valid for some reason.
	 */
	public String processInput(String input);
}
