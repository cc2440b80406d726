/*
 * Records one sent or received SOAP envelope with its time, direction and endpoint URI for message
 * listeners.
 */
package fi.dalviria.pe.fast.ws.soap;

import javax.xml.soap.SOAPEnvelope;

public class MessageEvent {
	
	private long time;
	private SOAPEnvelope envelope;
	private boolean incoming;
	// Endpoint URI information of the message:
	private String endpointURI;
	
	public MessageEvent(final long time, final SOAPEnvelope envelope, 
			final boolean incoming, final String endpointURI) {
		this.time = time;
		this.envelope = envelope;
		this.incoming = incoming;
		this.endpointURI = endpointURI;
	}
	/**
	 * Time, envelope and direction accessors lock on the event, but the endpoint URI accessors do
	 * not. The messenger hands one instance to each listener in turn, so a setter call is seen by
	 * the listeners after it.
	 */
	public synchronized long getTime() {
		return time;
	}
	public synchronized void setTime(final long time) {
		this.time = time;
	}
	public synchronized SOAPEnvelope getEnvelope() {
		return envelope;
	}
	public synchronized void setEnvelope(final SOAPEnvelope envelope) {
		this.envelope = envelope;
	}
	public synchronized boolean isIncoming() {
		return incoming;
	}
	public synchronized void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}
	public String getEndpointURI() {
		return endpointURI;
	}
	public void setEndpointURI(String endpointURI) {
		this.endpointURI = endpointURI;
	}
}
