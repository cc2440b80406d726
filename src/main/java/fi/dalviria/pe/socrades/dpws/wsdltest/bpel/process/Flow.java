package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class represents the Flow activity which is a simple implementation of parallelism in BPEL.
 * 
 */
public class Flow extends Activity {

  private static final Logger logger = Logger.getLogger(Activity.class.getPackage().getName());

  /**
   * A list containing the activities of this construct.
   */
  private List<Activity> activities;

  /**
   * Creates a new Flow activity.
   * @param activities the activities that the fLow will execute in parallel.
   * @param identifier the name of the activity.
   * This may be <code>null</code>.
   */
  public Flow(List<Activity> activities, String identifier) {
    super(identifier);
    // The list is copied, so later changes to the caller's list do not alter the branches this
    // flow runs.
    this.activities = new ArrayList<Activity>(activities);
    // set the enclosing flow
    for (Activity current : activities) {
      // Each branch records this flow as its enclosing construct; the loop walks the caller's
      // list, which holds the same activities as the copy.
      current.setEnclosingConstruct(this);
    }
  }

  public ActivityType getActivityType() {
    return ActivityType.FLOW;
  }

  @Override
  public List<Activity> getActivities() {
     return Collections.unmodifiableList(activities);
  }

  @Override
  public void accept(BPELVisitor visitor) {
    visitor.visit(this);
  }

  public ConstructInstance createInstance() {
    return new FlowInstance();
  }

  private class FlowInstance implements ConstructInstance {

    private List<Thread> parallelThreads = new ArrayList<Thread>();
    private List<Fault> faults = new ArrayList<Fault>();
    private int running;
    private Thread monitorThread;
    private List<ActivityRunnable> activityRunnables = new ArrayList<ActivityRunnable>();
    private Context context;
    private boolean paused;

    public void execute(Context context) throws Fault {
      this.context = context;
      parallelThreads.clear();
      // The counter starts at the branch count and each branch decrements it when it returns,
      // whether normally or with a fault.
      running = activities.size();
      // The calling thread is kept so that a faulting branch or stop() can interrupt its join and
      // make it recheck the fault list.
      monitorThread = Thread.currentThread();
      faults.clear();

      // create a runnable and a thread for each of the activities
      for (Activity activity : activities) {
        ActivityRunnable activityRunner = new ActivityRunnable(activity);
        activityRunnables.add(activityRunner);
        Thread activityThread = new Thread(activityRunner);
        activityThread.start();
        parallelThreads.add(activityThread);
      }

      // wait for all activities to finish
      //TODO change this so that the flow waits for a completion link for all threads in parallel
      for (int i = 0; i < parallelThreads.size(); i++) {
        Thread thread = parallelThreads.get(i);
        // Joining stops as soon as any fault is recorded, so the remaining branches are stopped
        // below instead of awaited.
        while (faults.isEmpty() && thread.isAlive()) {
          try {
            thread.join();
          } catch (InterruptedException ie) {
            // An interrupt only ends this join attempt; the loop retries unless a fault has
            // appeared meanwhile.
            logger.info("Interrupted while waiting for the #" + (i + 1) + " thread to finish.");
          }
        }
      }

      //if any of the parallel activities have thrown a fault, 
      //the flow will terminate the other running activities
      if (!faults.isEmpty()) {
        // Only the first recorded fault is rethrown; any later faults from other branches are
        // dropped.
        Fault fault = faults.get(0);
        logger.info("Stopping " + running + " flow branches because of " + fault);
        //TODO implement suppressJoinFailure
        this.stop(false);
        throw fault;
      }

      // if all threads were not dead before exiting th join's, the above code should assure
      // that there are no running threads. If that's the case this is clearly a programming error.
      if (running > 0) {
        throw new IllegalStateException("Not all flow branches have finished.");
      }

    }

    public void stop(boolean terminationHandling) {
      // A zero count means every branch has already returned or stop() has already run, so a
      // repeated stop does nothing.
      if (running == 0) {
        // this can happen when an activity is stopped after a fault occurred
        return;
      }
      
      //stop all the contexts running
      for (ActivityRunnable runnable : activityRunnables) {
        // The context is null for a branch whose thread has not yet created it, and that branch is
        // skipped.
        Context context = runnable.getContext();
        if (context != null) {
          context.terminate(terminationHandling);
        }
      }
      
      //stop all the threads running
      for (Thread thread : parallelThreads) {
        thread.interrupt();
      }
      
      running = 0;
      parallelThreads.clear();
      activityRunnables.clear();
      // Interrupting the monitor wakes execute() if it is still blocked in a join; execute() itself
      // is not interrupted when it calls stop().
      if (monitorThread != Thread.currentThread()) {
        monitorThread.interrupt();
      }

    }

    public ContextConstruct getContextConstruct() {
      return Flow.this;
    }

    /**
     * A simple runnable wrapper class for the activities running in different threads.
     * 
     */
    private class ActivityRunnable implements Runnable {

      private Activity activity;
      private Context context;

      ActivityRunnable(Activity activity) {
        this.activity = activity;
      }

      public Context getContext() {
        return context;
      }

      public void run() {
        //create a new context for the parallel running activities, this context may be terminated by others
        Context superContext = FlowInstance.this.context;       
        // Each branch gets its own child context so that stop() can terminate it separately from
        // its siblings.
        context = superContext.getExecutionEngine().createContextFor(activity, superContext);

        //all faults must be handled here
        try {
          // run the activity in the new context
          context.start();

        } catch (Fault fault) {
          synchronized (FlowInstance.this) {
            // add the exception to the list of faults
            faults.add(fault);
            // The count is lowered before the monitor is interrupted, so the woken monitor sees this
            // branch as finished.
            FlowInstance.this.running--;
          }
          FlowInstance.this.monitorThread.interrupt();
          return;
        }
        synchronized (FlowInstance.this) {
          FlowInstance.this.running--;
        }

      }

    }

    public void halt() {
      // Halting twice is ignored so that a single resume restores all branches.
      if (paused) {
        return;
      }
      paused = true;

      // halt all running contexts
      for (ActivityRunnable runnable : activityRunnables) {
        Context context = runnable.getContext();
        if (context != null) {
          context.halt();
        }
      }

    }

    public void resume() {
      if (!paused) {
        return;
      }
      paused = false;

      // resume all running contexts
      for (ActivityRunnable runnable : activityRunnables) {
        Context context = runnable.getContext();
        if (context != null) {
          context.resume();
        }
      }

    }
  }

}
