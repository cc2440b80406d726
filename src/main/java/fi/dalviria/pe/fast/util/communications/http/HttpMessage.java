/*
 * Declares read and write access to a message body and its header map.
 */
package fi.dalviria.pe.fast.util.communications.http;

import java.util.Map;

public interface HttpMessage {

	public byte[] getContent();

	public void setContent(byte[] content);

	public Map<String, String> getHeaders();

}
