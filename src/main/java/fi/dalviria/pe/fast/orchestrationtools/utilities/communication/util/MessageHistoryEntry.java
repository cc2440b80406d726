/*
 * Holds one logged message with its direction, timestamp, endpoint URI and action path;
 * MessageHistoryModel creates one per logMessage call and keeps it in its list.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util;

public class MessageHistoryEntry {
	private boolean	incoming;
	private long time;
	private String endpointURI;
	private String actionPath;
	private String message;
	
	/**
	 * Argument order here differs from MessageHistoryModel.logMessage, which passes message first
	 * and time last, so keep both aligned when adding fields.
	 */
	public MessageHistoryEntry(boolean incoming, long time, String endpointURI, String actionPath, String message) {
		this.incoming = incoming;
		this.time = time;
		this.endpointURI = endpointURI;
		this.actionPath = actionPath;
		this.message = message;
	}

	/**
	 * Each accessor locks the entry itself, so another thread sees the latest set value, but
	 * reading several fields in a row is not atomic.
	 */
	public synchronized boolean isIncoming() {
		return incoming;
	}

	public synchronized void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public synchronized long getTime() {
		return time;
	}

	public synchronized void setTime(long time) {
		this.time = time;
	}
	
	public synchronized String getMessage() {
		return message;
	}

	public synchronized void setMessage(String message) {
		this.message = message;
	}

	public synchronized String getEndpointURI() {
		return endpointURI;
	}

	public synchronized void setEndpointURI(String endpointURI) {
		this.endpointURI = endpointURI;
	}

	public synchronized String getActionPath() {
		return actionPath;
	}

	public synchronized void setActionPath(String actionPath) {
		this.actionPath = actionPath;
	}
}
