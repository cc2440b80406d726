/*
 * Shows a non-modal dialog that polls a Taskable once a second and mirrors its current and maximum
 * status in a progress bar. The constructor registers the task in a shared static list that the
 * name lookups search, and stop() removes it and hides the dialog; start() shows the dialog and
 * runs a background worker. The worker only raises "progress" events, and propertyChange then
 * reads the task on the Swing event thread to refresh the bar and labels. The worker keeps running
 * until stop() sets the shared stopped flag.
 */
package fi.dalviria.pe.movida.util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

public class TaskMonitor extends JDialog implements PropertyChangeListener {
    /**
     * Shared by every monitor; the order in which tasks were registered decides which match
     * getFirstTaskByName and getLastTaskByName return.
     */
    private static Vector<Taskable> tasks = new Vector<Taskable>();
    private Taskable taskable;
    private SwingWorker worker;
    private static Logger logger = Logger.getLogger("TaskMonitor");
    public TaskMonitor(Frame owner, Taskable task) {
        super(owner, false);
        setResizable(false);
        taskable = task;
        tasks.add(task);
        initComponents();
    }

    public void start() {
        setVisible(true);

        // The worker is created on the first call only, with this dialog registered as its
        // listener.
        if (worker == null) {
            progressBar.setMinimum(0);
            progressBar.setValue(0);
            worker = new MonitorThread();
            worker.addPropertyChangeListener(this);
        }
        worker.execute();
    }

    public void stop(){
        logger.info("Number of tasks: " + tasks.size());
        stopped = true;
        setVisible(false);
        tasks.remove(taskable);
        
        logger.info("Number of tasks: " + tasks.size());
    }

    private void initComponents() {
        setTitle("Please wait...");

       lblTaskName = new JLabel("Executed task: " + taskable.getTaskName());

       getContentPane().add("North", lblTaskName);

        JPanel b = new JPanel();
        b.setLayout(new BoxLayout(b, BoxLayout.Y_AXIS));

        JPanel statusPanel = new JPanel();
        JLabel lblStatus = new JLabel("Status:");
        progressBar = new javax.swing.JProgressBar();
        statusPanel.add(lblStatus);
        statusPanel.add(progressBar);

        b.add(statusPanel);

        statusNumber = new JLabel("0");
        getContentPane().add("East", statusNumber);

        b.add(statusNumber);

        getContentPane().add("Center", b);
        JPanel buttonPanel = new JPanel();
        JButton cancelButton = new JButton("Cancel");
        
        buttonPanel.add(cancelButton);

        getContentPane().add("South", buttonPanel);

        // Cancel only asks the task to stop; the dialog stays visible and polling goes on until
        // stop() is called.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                taskable.stopTask();
            }
        });

        pack();
    }

    class MonitorThread extends SwingWorker<Void, Void> {

        /**
         *
         * Method, which does all the work
         */
        public Void doInBackground() {
            setProgress(0);
            // Waits while the task reports stopped or still reports status 0, so the bar stays at
            // zero until work begins; stop() also ends this wait.
            while (!stopped && (taskable.isStopped() || taskable.getCurrentStatus() == 0)){
                try {
                    logger.info("waiting for taskable to start");
                    Thread.sleep(1000);
                } catch (InterruptedException ignore) {
                }
            }
            while (!stopped) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignore) {
                }
                // The old and new values differ, so the event is delivered each time; its values
                // are ignored because propertyChange reads the real status from the task.
                firePropertyChange("progress", 0, 1);
            }
            
            return null;
        }
    }
    
    public static Taskable getLastTaskByName(String name){
        logger.info("Open tasks: " + tasks.size());
        Taskable ret = null;
        for (int i = tasks.size()-1; i >= 0; i--){
            if (tasks.get(i).getTaskName().equals(name))
                return tasks.get(i);
        }
        return ret;
    }
    
    public static Taskable getFirstTaskByName(String name){
        Taskable ret = null;
        for (Taskable t : tasks){
            if (t.getTaskName().equals(name)){
                ret = t;
                break;
            }
        }
        return ret;
    }

    public void propertyChange(PropertyChangeEvent evt) {
    	logger.info("Property changed: '" + evt.getPropertyName() + "'");
        if ("progress".equals(evt.getPropertyName())) {
            if (stopped)
                return;
            int progress = taskable.getCurrentStatus();
            int max = taskable.getMaxStatus();
            lblTaskName.setText("Executed task: " + taskable.getTaskName());

            progressBar.setValue(progress);
            // A maximum equal to INDETERMINATE_STATUS switches the bar to indeterminate mode; any
            // other value becomes the bar's maximum and restores determinate mode.
            if (max != Taskable.INDETERMINATE_STATUS){
                progressBar.setMaximum(max);
                if (progressBar.isIndeterminate())
                    progressBar.setIndeterminate(false);
            } else if (!progressBar.isIndeterminate()){
                progressBar.setIndeterminate(true);
            }
            
            statusNumber.setText(Integer.toString(progress));
            update(getGraphics());
        } 
    }
    
    private JProgressBar progressBar;
    private JLabel statusNumber;
    private JLabel lblTaskName;
    /**
     * Volatile because stop() sets it on one thread while the worker reads it on its background
     * thread.
     */
    private volatile boolean stopped = false;
    static {
        logger.setLevel(Level.OFF);
    }
}
