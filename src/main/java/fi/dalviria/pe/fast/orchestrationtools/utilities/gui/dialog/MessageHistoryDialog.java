/*
 * Modeless dialog that lists recorded messages in a sortable table and shows the selected message
 * in a MessageContentPanel below it. As an Observer of a MessageHistoryModel, update copies the
 * model into the table model and fires either a single-row insert or a full refresh. Selecting a
 * row maps the view index to the model index and passes that entry's message text to the content
 * panel; when nothing is selected, the panel is cleared. The Clear button asks for confirmation
 * before it empties the table model. Column sizing and the split position are set only once, on
 * the first show, because they need a live Graphics and a laid-out dialog.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.MessageHistoryEntry;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.MessageHistoryEvent;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.MessageHistoryModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.MessageHistoryTableModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.PathRenderer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableDateRenderer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableStringRenderer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

public class MessageHistoryDialog extends JDialog implements ActionListener,
	ListSelectionListener, Observer {

    private JTable historyTable;

    private MessageHistoryTableModel historyTableModel = new MessageHistoryTableModel();

    private MessageContentPanel contentPanel;

    private JButton closeButton;

    private JButton clearButton;

    private JSplitPane splitPane;

    /**
     * Set after the first show so that the sizing in setVisible runs only once.
     */
    private boolean initialized;

    public MessageHistoryDialog(Window owner) {
	// Modeless, so the rest of the application stays usable while the history is open.
	super(owner, "Message History", Dialog.ModalityType.MODELESS);
	initializeComponents();
    }

    private void initializeComponents() {
	// initialize the panel for the message history table:
	JPanel tablePanel = new JPanel(new BorderLayout());
	tablePanel.setBorder(BorderFactory.createTitledBorder("Messages"));

	this.historyTableModel = new MessageHistoryTableModel();
	this.historyTable = new JTable(this.historyTableModel);

	// Renderers are chosen by column class, so every String column and every Date column uses
	// these.
	this.historyTable.setDefaultRenderer(String.class,
		new TableStringRenderer());
	this.historyTable.setDefaultRenderer(Date.class,
		new TableDateRenderer());

	// set a special renderer for the path rendering:
	this.historyTable.getColumnModel()
		.getColumn(
			this.historyTable.convertColumnIndexToView(3))
		.setCellRenderer(new PathRenderer());

	// Registering the table lets its renderers' tooltips appear.
	ToolTipManager.sharedInstance().registerComponent(this.historyTable);

	this.historyTable.getSelectionModel().addListSelectionListener(this);
	// Single selection means valueChanged only ever has one entry to display.
	this.historyTable.getSelectionModel().setSelectionMode(
		ListSelectionModel.SINGLE_SELECTION);

	// supports sorting:
	TableRowSorter<MessageHistoryTableModel> sorter = new TableRowSorter<MessageHistoryTableModel>(
		this.historyTableModel);

	// With sorting on, view row indices can differ from model rows; valueChanged converts them.
	this.historyTable.setRowSorter(sorter);

	JScrollPane tableScroller = new JScrollPane(this.historyTable);
	tablePanel.add(tableScroller, BorderLayout.CENTER);

	// initialize the content panel:
	this.contentPanel = new MessageContentPanel();

	Border loweredBorder = BorderFactory.createLoweredBevelBorder();
	this.contentPanel.setBorder(BorderFactory.createTitledBorder(
		loweredBorder, "Message Content"));

	this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel,
		this.contentPanel);

	JPanel buttonPanel = new JPanel();
	this.closeButton = new JButton("OK");
	this.closeButton.addActionListener(this);

	this.clearButton = new JButton("Clear");
	this.clearButton.setToolTipText("Erase the Message History");
	this.clearButton.addActionListener(this);
	buttonPanel.add(this.clearButton);
	buttonPanel.add(this.closeButton);

	add(this.splitPane, BorderLayout.CENTER);
	add(buttonPanel, BorderLayout.SOUTH);

	// pack sizes the dialog before it is positioned; with a null owner setLocationRelativeTo
	// centers it on the screen.
	pack();
	setLocationRelativeTo(getOwner());
    }

    @Override
    public void setVisible(boolean visible) {
	super.setVisible(visible);

	// getGraphics returns null until the dialog is displayable, so this runs after
	// super.setVisible.
	if (visible && !this.initialized) {
	    Graphics g = getGraphics();

	    // limit the width of column 2 to one and a half times its header text

	    int incomingHeaderWidth = g.getFontMetrics().stringWidth(
		    this.historyTableModel.getColumnName(2))
		    * 3 / 2;

	    // The maximum width is computed in integer arithmetic, multiplying before dividing: a
	    // 61-pixel header gives 61*3/2 = 91.
	    this.historyTable.getColumnModel()
		    .getColumn(this.historyTable.convertColumnIndexToView(2))
		    .setMaxWidth(incomingHeaderWidth);
	    // A proportional divider location has no effect before the split pane has a size, which is
	    // why it is set here rather than in the constructor.
	    this.splitPane.setDividerLocation(0.5);
	    this.initialized = true;
	}
    }

    @Override
    public void update(Observable observable, Object arg) {
	// Notifications from any other Observable are ignored.
	if (observable instanceof MessageHistoryModel) {
	    MessageHistoryModel model = (MessageHistoryModel) observable;
	    // The argument is expected to be a MessageHistoryEvent.
	    MessageHistoryEvent event = (MessageHistoryEvent) arg;

	    this.historyTableModel.setData(model);

	    switch (event.getType()) {
	    case MESSAGE_ADDED:
		// A new entry is taken to be the last one: with 5 entries, row 4 is reported as inserted.
		int row = model.getEntries().size() - 1;
		this.historyTableModel.fireTableRowsInserted(row, row);
		break;
	    default:
		// Any other event type redraws the whole table.
		this.historyTableModel.fireTableDataChanged();
	    }
	}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();

	if (source == this.closeButton) {
	    setVisible(false);
	} else if (source == this.clearButton) {
	    maybeClearMessageHistory();
	}
    }

    private void maybeClearMessageHistory() {

	// An empty table returns without showing a prompt.
	if (this.historyTableModel.getRowCount() == 0) {
	    return;
	}

	int selection = JOptionPane
		.showConfirmDialog(
			this,
			"Are you sure you want to erase the entire message history?",
			"Confirm Erase", JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE);
	// No, or closing the prompt, keeps the history.
	if (selection == JOptionPane.YES_OPTION) {
	    this.historyTableModel.clear();
	}
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
	Object source = e.getSource();

	// Only events from the table's own selection model are handled.
	if (source == this.historyTable.getSelectionModel()) {
	    int row = this.historyTable.getSelectedRow();

	    // getSelectedRow gives -1 when nothing is selected, for example after the table is
	    // cleared.
	    if (row < 0) {
		this.contentPanel.setMessageContents(null);
	    }
	    else {
		// The model index is required because the sorter may have reordered the rows.
		row = this.historyTable.convertRowIndexToModel(row);
		MessageHistoryEntry entry = this.historyTableModel.getEntryAtRow(row);

		String xml = entry.getMessage();
		this.contentPanel.setMessageContents(xml);
	    }
	}

    }

    /**
     * test
     */
    public static void main(String[] args) throws ClassNotFoundException,
	    InstantiationException, IllegalAccessException,
	    UnsupportedLookAndFeelException, InvocationTargetException,
	    InterruptedException {

	// Stand-alone launch with the system look and feel and no owner; closing the window exits the
	// JVM.
	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	// invokeAndWait builds and shows the dialog on the event thread and waits until that is done.
	SwingUtilities.invokeAndWait(new Runnable() {

	    @Override
	    public void run() {
		MessageHistoryDialog dialog = new MessageHistoryDialog(null);
		dialog.addWindowListener(new WindowAdapter() {
		    @Override
		    public void windowClosing(WindowEvent e) {
			System.exit(0);
		    }
		});
		dialog.setVisible(true);
	    }
	});
    }
}
