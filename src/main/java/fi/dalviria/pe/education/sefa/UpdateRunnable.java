package fi.dalviria.pe.education.sefa;

/**
 * Refreshes the fields of a dialog in its own thread until stopped.
 */
abstract class UpdateRunnable implements Runnable {
	abstract public void start();
	abstract public void stop();
	/**
	 * Empty default, so each subclass supplies its own refresh loop.
	 */
	public void run(){}
}
