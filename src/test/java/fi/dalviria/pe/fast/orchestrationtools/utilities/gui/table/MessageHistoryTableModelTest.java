/*
 * Connects a message history model to its table model and records the type of every event an
 * observer receives. It logs one message and then clears through the table. The events arrive as
 * MESSAGE_ADDED then CLEARED, and the row count goes from one to zero.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import static org.junit.Assert.assertEquals;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.MessageHistoryEvent;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.MessageHistoryModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The message history tells its observers (the history window) of each logged message and of a
 * clear made through the table model.
 */
public class MessageHistoryTableModelTest {

    @Test
    public void observersHearOfAddedMessagesAndOfClearing() {
        MessageHistoryModel history = new MessageHistoryModel();
        List<MessageHistoryEvent.EventType> events = new ArrayList<>();
        history.addObserver((observable, arg) -> events.add(((MessageHistoryEvent) arg).getType()));
        MessageHistoryTableModel table = new MessageHistoryTableModel();
        table.setData(history);

        // The timestamp 1000L comes back as new Date(1000L) in column 0, and the true flag comes
        // back as Boolean.TRUE in column 2.
        history.logMessage("<Envelope/>", true, "http://127.0.0.1:8080/device", "http://example.org/Action", 1000L);

        assertEquals(List.of(MessageHistoryEvent.EventType.MESSAGE_ADDED), events);
        assertEquals(1, table.getRowCount());
        assertEquals(new Date(1000L), table.getValueAt(0, 0));
        assertEquals(Boolean.TRUE, table.getValueAt(0, 2));

        // Clearing through the table reaches the history, since the CLEARED event arrives at the
        // history's observer.
        table.clear();

        assertEquals(List.of(MessageHistoryEvent.EventType.MESSAGE_ADDED, MessageHistoryEvent.EventType.CLEARED), events);
        assertEquals(0, table.getRowCount());
    }
}
