package fi.dalviria.pe.fast.orchestrationtools.utilities.thread;

/**
 * A base class for communications classed, that run in their own threads and respond to signal to stop their execution.
 * <p>
 * By default this sets the #running field value on construction.
 * 
 *
 */
public class StoppableRunnable implements Runnable {
	
	/**
	 * Starts true so that isRunning reports true even before run is called.
	 */
	private volatile boolean running = true;

	/**
	 * The thread that runs this worker, set when run is called.
	 */
	private volatile Thread worker;

	@Override
	public synchronized void run() {

		worker = Thread.currentThread();
		running = true;
	}
	
	/**
	 * @return	Returns true if this worker has not received a stop signal yet.
	 */
	public boolean isRunning() {

		return running;
	}

	public void setRunning(boolean running) {

		boolean oldValue = isRunning();
		
		this.running = running;
		
		// The interrupt goes to the worker thread, whichever thread calls setRunning, and wakes it
		// from a sleep or wait.
		if (!running && oldValue && worker != null) {
			worker.interrupt();
		}
	}

}
