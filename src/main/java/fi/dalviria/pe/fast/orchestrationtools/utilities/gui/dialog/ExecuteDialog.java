/*
 * Shows a progress dialog that follows a SwingWorker, listening to its property changes:
 * "progress" events update the bar and label, and the dialog closes when the state becomes DONE or
 * progress reaches the bar maximum. setMillisToPopup waits on a separate thread until the worker
 * has left PENDING before showing the dialog, and setVisible refuses to show it once the worker is
 * finished, so short tasks may never display it. The Cancel button, enabled once a task is set,
 * cancels the worker and then either runs an optional stopper or hides the dialog, reporting an
 * error if cancellation failed.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CancellationException;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;

public class ExecuteDialog extends JDialog implements ActionListener, PropertyChangeListener {

    private static final Logger LOGGER = Logger.getLogger(ExecuteDialog.class.getPackage().getName());
    private SwingWorker<?, ?> task;
    private Runnable taskStopper; // used for stopping tasks
    private JButton cancelButton;
    private JLabel messageLabel;
    private JProgressBar progressBar;

    public ExecuteDialog(JDialog dialog, String title) {
	this(dialog, title, true);
    }

    public ExecuteDialog(Frame frame, String title) {
	this(frame, title, true);
    }

    public ExecuteDialog(Window window, String title, boolean modal) {
	// The boolean maps to application-modal or modeless; the constructors without it pass true or
	// use the modal JDialog constructors.
	super(window, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
	initComponents();
    }

    public ExecuteDialog(JDialog dialog, String title, SwingWorker<?, ?> task) {
	super(dialog, title, true);
	initComponents();
	setTask(task);
    }

    public ExecuteDialog(Frame frame, String title, SwingWorker<?, ?> task) {
	super(frame, title, true);
	initComponents();
	setTask(task);
    }

    public ExecuteDialog(Component component, String title) {
	// getFrameForComponent resolves the component's enclosing frame, falling back to JOptionPane's
	// shared root frame, so the dialog always gets a frame owner.
	this(JOptionPane.getFrameForComponent(component), title, true);
    }

    public ExecuteDialog(Component component, String title, SwingWorker<?, ?> task) {
	this(JOptionPane.getFrameForComponent(component), title, task);
    }

    private void initComponents() {
	Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
	JPanel barPanel = new JPanel(new BorderLayout());
	progressBar = new JProgressBar();
	progressBar.setIndeterminate(true);
	progressBar.setMinimum(0);
	progressBar.setMaximum(100);
	messageLabel = new JLabel("Executing task...");
	barPanel.add(messageLabel, BorderLayout.NORTH);
	barPanel.add(progressBar, BorderLayout.CENTER);
	barPanel.setBorder(emptyBorder);
	add(barPanel, BorderLayout.CENTER);
	JPanel buttonPanel = new JPanel();
	cancelButton = new JButton("Cancel");
	// During construction task is still null, so Cancel starts disabled; setTask enables it.
	cancelButton.setEnabled(task != null);
	cancelButton.addActionListener(this);
	buttonPanel.add(cancelButton);
	add(buttonPanel, BorderLayout.SOUTH);

	pack();
	setLocationRelativeTo(getOwner());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	if (source == cancelButton) {
	    // set message
	    setMessage("Cancelling operation...");
	    progressBar.setIndeterminate(true);
	    boolean result = false;
	    try {
		// cancel(true) also interrupts the worker thread if it is running, and returns false when
		// the worker has already completed or been cancelled.
		result = task.cancel(true);
	    } catch (CancellationException ex) {
		ex.printStackTrace();
	    }
	    // With a stopper set, the dialog is not hidden here; closing is left to the stopper and to
	    // the DONE state event handled in propertyChange.
	    if (taskStopper != null) {
		taskStopper.run();
	    } else {
		boolean done = task.isDone();
		if (result || done) {
		    setVisible(false);
		} else {
		    SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
			    JOptionPane.showMessageDialog(ExecuteDialog.this, "Unable to cancel execution.",
				    "Operation cannot be stopped", JOptionPane.ERROR_MESSAGE);
			}
		    });
		    return;
		}
	    }
	}
    }

    public void setTask(SwingWorker<?, ?> task) {
	this.task = task;
	task.addPropertyChangeListener(this);
	cancelButton.setEnabled(task != null);
    }

    public void setMessage(String message) {
	messageLabel.setText(message);
	pack();
    }

    @Override
    public void setVisible(boolean visible) {
	// Any call, even setVisible(true), hides and disposes the dialog when it is not displayable,
	// has no task, or its task is done or cancelled. For example, a popup scheduled after 1000 ms
	// for a task that finished in 300 ms never appears.
	if (!isDisplayable() || task == null || task.isDone() || task.isCancelled()) {
	    super.setVisible(false);
	    dispose();
	    return;
	}
	super.setVisible(visible);
    }

    public void setMillisToPopup(final long millis) {
	Runnable waitTask = new Runnable() {
	    @Override
	    public void run() {
		waitForPopup(millis);
	    }
	};
	// A separate thread does the waiting so that neither the caller nor the event dispatch thread
	// is blocked.
	Thread waitThread = new Thread(waitTask);
	waitThread.start();
    }

    public void setIndeterminate(boolean indeterminate) {
	progressBar.setIndeterminate(indeterminate);
    }

    private void waitForPopup(long millis) {

	try {
	    // Sleeps at least once for millis, then again in steps of millis while the worker has not
	    // started. An interruption ends the wait early and the dialog is shown at once.
	    do {
		Thread.sleep(millis);
	    } while (task.getState().equals(SwingWorker.StateValue.PENDING));
	} catch (InterruptedException e) {
	    e.printStackTrace();
	}
	// The timestamp is taken just before queuing, so delay measures how long the event dispatch
	// thread took to run the queued show; anything over 1000 ms is logged as severe.
	long start = System.currentTimeMillis();
	SwingUtilities.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		long end = System.currentTimeMillis();
		long delay = end - start;
		if (delay > 1000L) {
		    LOGGER.severe("The EDT was busy for " + delay + " milliseconds!");
		}
		setVisible(true);
	    }
	});
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
	String prop = event.getPropertyName();
	if ("state".equals(prop)) {
	    if (SwingWorker.StateValue.DONE == event.getNewValue()) {
		// hide dialog since Task is done
		setVisible(false);
		dispose();
	    }
	} else if ("progress".equals(prop)) {
	    progressBar.setIndeterminate(false);
	    // SwingWorker progress values lie in 0..100, matching the bar's range; reaching 100 closes
	    // the dialog even before the DONE state arrives.
	    int value = (Integer) event.getNewValue();
	    progressBar.setValue(value);
	    messageLabel.setText(String.format("Completed %d%%.", value));
	    if (value >= progressBar.getMaximum()) {
		setVisible(false);
		dispose();
	    }
	}
    }

    public void setTaskStopper(Runnable taskStopper) {
	this.taskStopper = taskStopper;
    }

    /**
     * Test code for ExecuteDialog
     */
    public static void main(String[] args) throws ClassNotFoundException,
	    InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	// Builds a frame whose Run button uses RunAction to drive a sample worker through this dialog.
	SwingUtilities.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		JFrame frame = new JFrame(ExecuteDialog.class.getSimpleName() + " Test");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		JButton runButton = new JButton(new RunAction(frame));
		frame.add(runButton, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	    }
	});
    }
}
