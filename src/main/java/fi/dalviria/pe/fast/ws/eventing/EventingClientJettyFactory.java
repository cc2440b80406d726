/*
 * Creates Jetty-based eventing clients from a messenger, optionally with a host name and port, and
 * offers one lazily created shared factory instance.
 */
package fi.dalviria.pe.fast.ws.eventing;

import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;

/**
 * A factory of {@link EventingClient} based on Jetty.
 * 
 *
 */
@Deprecated
public class EventingClientJettyFactory implements EventingClientFactory {

	private static EventingClientFactory sharedInstance;

	@Override
	public EventingClient createEventingClient(SOAPMessenger messenger) {
		return new EventingClientJetty(messenger);
	}

	@Override
	public EventingClient createEventingClient(SOAPMessenger messenger, String hostName, int port) {
		return new EventingClientJetty(messenger, hostName, port);
	}

	public static EventingClientFactory getSharedInstance() {
		// Created on the first call and returned again on later calls.
		if (sharedInstance == null) {
			sharedInstance = new EventingClientJettyFactory();
		}

		return sharedInstance;
	}

}
