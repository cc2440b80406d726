/*
 * Serves static resources through Jetty's resource handling, and after the standard headers are
 * written falls back to an XML content type when none was set for the resource.
 */
package fi.dalviria.pe.socrades.dpws.util;

import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.handler.ResourceHandler;
import org.mortbay.resource.Resource;

public class ServiceDescriptionHandler extends ResourceHandler {
	
	private static final String DEFAULT_CONTENT_TYPE = "text/xml";

	@Override
	protected void doResponseHeaders(HttpServletResponse response, Resource resource, String mimeType) {
		super.doResponseHeaders(response, resource, mimeType);
		String contentType = response.getContentType();
		
		if (contentType == null) {
			response.setContentType(DEFAULT_CONTENT_TYPE);
		}
	}

}
