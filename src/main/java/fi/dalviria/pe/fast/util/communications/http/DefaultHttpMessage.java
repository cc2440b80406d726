package fi.dalviria.pe.fast.util.communications.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the headers and the content of an HTTP message.
 */
public class DefaultHttpMessage implements HttpMessage {

	private Map<String, String> headers;

	private byte[] content;

	/**
	 * @param headers the headers; copied into a modifiable map (null gives an empty map), which
	 *            {@link #getHeaders()} then returns itself, so senders may add headers to it
	 * @param content the content, may be null
	 */
	public DefaultHttpMessage(Map<String, String> headers, byte[] content) {
		this.headers = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
		// The content array is kept without copying, and getContent returns that same array, so
		// changes to it by either side are shared.
		this.content = content;
	}

	@Override
	public byte[] getContent() {
		return content;
	}

	@Override
	public void setContent(byte[] content) {
		this.content = content;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

}
