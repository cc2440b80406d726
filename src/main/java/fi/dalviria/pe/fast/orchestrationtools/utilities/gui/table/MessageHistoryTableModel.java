/*
 * Shows the entries of a MessageHistoryModel as table rows with time, endpoint URI, incoming flag
 * and action path columns. With no history set, the table reports zero rows. setData replaces the
 * history and fires a full data change, while setMessageHistory replaces it silently. clear
 * empties the wrapped history and tells that history's observers, and fires no table event itself.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.MessageHistoryEntry;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.MessageHistoryEvent;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.MessageHistoryModel;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * <p>
 * Table model for MessageHistoryModel.
 * <p>
 */
public class MessageHistoryTableModel extends AbstractTableModel {
	
	/**
	 * The header order must match the case numbers in getValueAt.
	 */
	private static final String[] COLUMN_HEADERS = {"Time", "URI", "Incoming", "Action"};
	
	/** The message history this model wraps */
	private MessageHistoryModel messageHistory;
	
	
	public int getRowCount() {
		if (this.messageHistory == null) {
			return 0;
		}
		return this.messageHistory.getEntries().size();
	}
	
	public int getColumnCount() {
		return COLUMN_HEADERS.length;
	}
	
	public String getColumnName(int column) {
		return COLUMN_HEADERS[column];
	}
	
	/**
	 * The column class is taken from the first row's value, so the time column is typed as Date
	 * and the incoming column as the boxed flag type; an empty table or a null value falls back to
	 * the class from super.
	 */
	public Class<?> getColumnClass(int columnIndex) {
		if (getRowCount() == 0) {
			return super.getColumnClass(columnIndex);
		}
		Object value = getValueAt(0, columnIndex);
		if (value == null) {
			return super.getColumnClass(columnIndex);
		}
		return value.getClass();
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		MessageHistoryEntry entry = this.messageHistory.getEntries().get(rowIndex);
		
		switch (columnIndex) {
		
		case 0:
			// Date(long) reads the entry time as milliseconds since the epoch.
			return new Date(entry.getTime());
		case 1:
			return entry.getEndpointURI();
		case 2:
			return entry.isIncoming();
		case 3:
			return entry.getActionPath();
		default:
			return null;
		}
	}
	
	/**
	 * No table event is fired here, so the caller has to refresh any views itself.
	 */
	public synchronized void setMessageHistory(MessageHistoryModel messageHistory) {
		this.messageHistory = messageHistory;
	}
	
	public synchronized void setData(MessageHistoryModel model) {
		// Passing the same instance again is ignored, so changes made inside that history are not
		// signalled by this method.
		if (model != this.messageHistory) {
			this.messageHistory = model;
			fireTableDataChanged();
		}
	}
	
	/**
	 * Rows are model indices; unlike getRowCount, this method and getValueAt use the history
	 * directly and need one to be set.
	 */
	public MessageHistoryEntry getEntryAtRow(int row) {
		return this.messageHistory.getEntries().get(row);
	}
	
	public synchronized void clear() {
		if (this.messageHistory != null) {
			this.messageHistory.clear();
			// Views rely on the history's observers receiving this CLEARED event, because no table
			// event is fired here.
			this.messageHistory.notifyObservers(new MessageHistoryEvent(MessageHistoryEvent.EventType.CLEARED));
		}
	}
}
