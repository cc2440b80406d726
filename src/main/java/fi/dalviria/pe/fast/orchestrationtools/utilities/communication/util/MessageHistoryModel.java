package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * Observable history of messages. A logged message is announced to the observers with a
 * MESSAGE_ADDED event; clear only calls setChanged, so its caller notifies the observers.
 */
public class MessageHistoryModel extends Observable {
	private List<MessageHistoryEntry> entries;
	
	public MessageHistoryModel() {
		entries = new ArrayList<MessageHistoryEntry>();
	}
	
	public synchronized void logMessage(String message, boolean incoming, String endpointURI, String actionPath, long time) {
		MessageHistoryEntry entry = new MessageHistoryEntry(incoming, time, endpointURI, actionPath, message);
		entries.add(entry);
		setChanged();
		notifyObservers(new MessageHistoryEvent(MessageHistoryEvent.EventType.MESSAGE_ADDED));
	}
	
	public synchronized void clear() {
		entries.clear();
		setChanged();
	}
	
	/**
	 * Returns a read-only view over the live list, not a copy: later adds and clears show through,
	 * and reading it outside this lock can race with logMessage.
	 */
	public synchronized List<MessageHistoryEntry> getEntries() {
		return Collections.unmodifiableList(entries);
	}
}
