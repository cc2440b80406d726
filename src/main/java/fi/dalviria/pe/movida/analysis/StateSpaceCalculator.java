package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.analysis.modelchecking.StateSpaceConstructor;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.test.GUIForSS;
import fi.dalviria.pe.movida.util.Taskable;

import javax.swing.SwingUtilities;

/**
 * Computes the state space of an NCES for the State Space Computer window (GUIForSS) and writes
 * it there in the textual ARC form. The computation is done by a
 * {@link StateSpaceConstructor}, whose progress this task reports.
 */
public class StateSpaceCalculator implements Taskable {

	/**
	 * Created lazily by getInstance and shared by all static methods of this class, so only one
	 * computation's progress can be reported at a time.
	 */
	private static StateSpaceCalculator instance;
	/**
	 * Shared by every caller; while it is null, println writes to standard output instead of the
	 * window.
	 */
	private static GUIForSS gui;

	private NCES nces;
	/**
	 * The Taskable methods below delegate to this field, so they report on the constructor of the
	 * most recent computeStateSpace call.
	 */
	private StateSpaceConstructor constructor = new StateSpaceConstructor();

	private StateSpaceCalculator() {
	}

	/**
	 * Synchronized so that two threads asking at the same time still get a single instance.
	 */
	public static synchronized StateSpaceCalculator getInstance() {
		if (instance == null) {
			instance = new StateSpaceCalculator();
		}
		return instance;
	}

	/**
	 * Sets the window the results are written to; without one they go to standard output.
	 */
	public static void setGUI(GUIForSS guiForSS) {
		gui = guiForSS;
	}

	/**
	 * Computes the complete state space of the NCES.
	 * @return the state space or null if there is no NCES
	 */
	public static StateSpace computeStateSpace(NCES nces) {
		if (nces == null) {
			println("No NCES loaded.");
			return null;
		}
		StateSpaceCalculator calculator = getInstance();
		println("Computing the state space...");
		// A new constructor for each computation, so stopTask and the status getters refer to this
		// run and not to an earlier one.
		calculator.constructor = new StateSpaceConstructor(nces);
		StateSpace stateSpace = calculator.constructor.computeStateSpace();
		println("The state space has " + stateSpace.getNumberOfStates() + " states.");
		return stateSpace;
	}

	/**
	 * Writes the state space in textual form.
	 */
	public static void displayStateSpace(StateSpace stateSpace) {
		if (stateSpace == null) {
			return;
		}
		StateSpaceCalculator calculator = getInstance();
		// The current constructor is used here only to write the given state space as text,
		// replacing the state space it holds.
		calculator.constructor.setStateSpace(stateSpace);
		println(calculator.constructor.writeStateSpace());
	}

	private static void println(final String text) {
		if (gui == null) {
			System.out.println(text);
			return;
		}
		// The window is updated on the event thread, so this may be called from a background
		// thread; invokeLater runs the messages in the order they were posted.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				gui.println(text);
			}
		});
	}

	public NCES getNCES() {
		return nces;
	}

	public void setNCES(NCES nces) {
		this.nces = nces;
	}

	public String getTaskName() {
		return constructor.getTaskName();
	}

	public void pauseFor(long time) {
		constructor.pauseFor(time);
	}

	public void stopTask() {
		constructor.stopTask();
	}

	public boolean isStopped() {
		return constructor.isStopped();
	}

	public int getMaxStatus() {
		return constructor.getMaxStatus();
	}

	public int getCurrentStatus() {
		return constructor.getCurrentStatus();
	}
}
