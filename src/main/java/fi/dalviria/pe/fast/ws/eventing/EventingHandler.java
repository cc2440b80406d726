package fi.dalviria.pe.fast.ws.eventing;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPException;

import org.mortbay.jetty.handler.AbstractHandler;

/**
 * A handler for Jetty HTTP requests, which delegates Eventing-specific requests
 * to a {@link AbstractEventingClient}.
 * 
 *
 */
public class EventingHandler extends AbstractHandler {

	private static final Logger LOGGER = Logger.getLogger(EventingHandler.class.getPackage().getName());

	private AbstractEventingClient eventingClient;

	public EventingHandler(AbstractEventingClient eventingClient) {
		this.eventingClient = eventingClient;
	}

	/**
	 * Exceptions from serveRequest are printed and swallowed, so the sender never sees a failure
	 * status.
	 */
	@Override
	public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch) {

		try {
			LOGGER.info("Handling event notification addressed to " + target + ".");

			String method = request.getMethod();

			String requestURI = request.getRequestURI();

			String contentType = request.getContentType();

			ServletInputStream inputStream = request.getInputStream();

			// Only POST bodies reach the eventing client; other methods are read but ignored.
			if ("POST".equals(method)) {
				eventingClient.serveRequest(requestURI, contentType, inputStream);
			}

		} catch (SOAPException | IOException e) {
			e.printStackTrace();
		} finally {
			// Always reply with an empty 202 Accepted
			response.setStatus(javax.servlet.http.HttpServletResponse.SC_ACCEPTED);
			// Marks the request handled, or Jetty replaces the reply with 404 Not Found.
			((org.mortbay.jetty.Request) request).setHandled(true);
		}
	}

}
