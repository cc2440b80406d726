/*
 * Runs a list of activities one after another, each in a fresh child context obtained from the
 * execution engine, and supports stopping, pausing and resuming. The constructor copies the list
 * and makes this sequence the enclosing construct of every member. SequenceInstance keeps the
 * running, paused and current-context state: execute reads it, and stop, halt and resume write it.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a Sequence Activity.
 * 
 */
public class Sequence extends Activity {
    private static final Logger logger = Logger.getLogger("Activity");
    static {
        logger.setLevel(Level.INFO);
    }

    /** List of activities to be executed in the sequence */
    private ArrayList<Activity> activities;

    /**
     * Constructor for Sequence.
     * 
     * @param activities A list of activities to be executed in the sequence.
     *            The activities must be the actual Activity objects, not ID
     *            references.
     */
    public Sequence(List<Activity> activities, String identifier) {
        super(identifier);
        this.activities = new ArrayList<Activity>(activities);
        for(Activity activity : activities) 
            activity.setEnclosingConstruct(this);

    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.SEQUENCE;
    }

    @Override
    public List<Activity> getActivities() {
        return Collections.unmodifiableList(activities);
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ConstructInstance createInstance() {
        return new SequenceInstance();
    }

    private class SequenceInstance implements ConstructInstance {

        /**
         * Volatile so that writes made by stop, halt or resume on another thread are seen by the
         * loop in execute.
         */
        private volatile boolean running;

        private volatile boolean paused;

        private volatile Context currentContext;

        @Override
        public void execute(Context context) throws Fault {
            running = true;
            // The running check means that after stop no further activities are started; with
            // three activities stopped during the second, the third is skipped.
            for (int i = 0; i < activities.size() && running; i++) {
               
                Activity activity = activities.get(i);
                // While halted, the loop polls every ten seconds; a stop during the pause ends the
                // wait, and the check below leaves the loop.
                while (paused && running) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!running) {
                    break;
                }
                currentContext = context.getExecutionEngine().createContextFor(
                        activity, context);
                // Returns only when the child activity has completed, and any Fault from it
                // propagates out of execute.
                currentContext.start();
            }
            running = false;

        }

        @Override
        public void stop(boolean terminationHandling) {
            running = false;
            // Terminates only the activity currently running; the loop itself exits once that
            // start call returns.
            if (currentContext != null)
                currentContext.terminate(terminationHandling);

        }

        @Override
        public ContextConstruct getContextConstruct() {
            return Sequence.this;
        }

        @Override
        public void halt() {
            paused = true;

        }

        @Override
        public void resume() {
            paused = false;
        }

    }
}
