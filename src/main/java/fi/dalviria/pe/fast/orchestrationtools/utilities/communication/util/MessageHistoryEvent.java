package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util;

/**
 * Tells the observers of a {@link MessageHistoryModel} what changed.
 */
public class MessageHistoryEvent {

	/**
	 * The kinds of change: a message was appended to the history, or the history was cleared.
	 */
	public enum EventType {
		MESSAGE_ADDED, CLEARED
	}

	/**
	 * Set only by the constructor and there is no setter, so an event's type never changes.
	 */
	private EventType type;

	public MessageHistoryEvent(EventType type) {
		this.type = type;
	}

	public EventType getType() {
		return type;
	}
}
