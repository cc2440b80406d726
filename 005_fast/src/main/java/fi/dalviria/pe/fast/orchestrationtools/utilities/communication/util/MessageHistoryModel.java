package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * Observable history of messages. Mutators only call setChanged and never notifyObservers, so
 * observers hear of changes only when some caller notifies them.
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
