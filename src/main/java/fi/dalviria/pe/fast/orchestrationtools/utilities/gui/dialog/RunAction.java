/*
 * Demo action that starts a worker which sleeps four seconds and then reports 100% progress,
 * tracked by an ExecuteDialog that waits a second before appearing.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

class RunAction extends AbstractAction {

    private Component frame;

    public RunAction(Component frame) {
	super("Run");
	putValue(Action.SHORT_DESCRIPTION, "Execute Task");
	this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	SwingWorker<Void, Void> task = new SwingWorker<Void, Void>() {
	    @Override
	    protected Void doInBackground() throws Exception {
		// Sleeps for 4 seconds
		Thread.sleep(4000L);
		// Progress 100 equals the dialog's bar maximum, so the dialog closes on this event.
		setProgress(100);
		return null;
	    }

	    @Override
	    protected void done() {
		// called when task completes - normally or canceled
		JOptionPane.showMessageDialog(frame, "The task has finished.",
			"Task Completed", JOptionPane.PLAIN_MESSAGE);
	    }
	};
	// The dialog attaches its listener to the worker before execute, so no progress or state event
	// is missed.
	ExecuteDialog monitor = new ExecuteDialog(frame, "Test", task);
	task.execute();
	// Don't pop up until a second is elapsed
	monitor.setMillisToPopup(1000L);
    }
}
