package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.nces.NCES;

import java.util.Random;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Reachability Graph Walker: walks through the state space of the analyzer from its selected
 * state, one step per time interval, highlighting the state reached and showing its marking in
 * the NCES view. Where a state has several successors one of them is picked at random; the walk
 * stops at a state without successors or when it is stopped. Single steps forward or backwards
 * are taken with {@link #searchForNextWalkState(State)} and {@link #searchForPastWalkState(State)}.
 */
public class RGWalker implements Runnable {

	/** Default time between two steps in milliseconds */
	private static final long DEFAULT_INTERVAL = 1000;

	private NCESAnalyzer analyzer;
	private StateSpace stateSpace;
	private State nextWalkState;
	private long interval = DEFAULT_INTERVAL;
	/**
	 * Volatile so a stop() from the event thread is seen by the walking thread. True also means no
	 * walk is running.
	 */
	private volatile boolean stopped = true;
	private Thread thread;
	private Random random = new Random();

	/**
	 * Constructs a walker for the state space of the analyzer, starting from its selected state.
	 */
	public RGWalker(NCESAnalyzer analyzer) {
		this.analyzer = analyzer;
		this.stateSpace = analyzer.getStateSpace();
		this.nextWalkState = analyzer.getSelectedState();
	}

	/**
	 * Asks the user for the time between two steps.
	 * @return true if a valid interval was given, false if the dialog was cancelled or the value
	 * is not a positive number of milliseconds
	 */
	public boolean setInterval() {
		String answer = JOptionPane.showInputDialog(analyzer.getMainFrame(),
				"Time between two steps of the walk (ms):", String.valueOf(interval));
		if (answer == null) {
			return false;
		}
		try {
			long value = Long.parseLong(answer.trim());
			if (value <= 0) {
				throw new NumberFormatException();
			}
			interval = value;
			return true;
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(analyzer.getMainFrame(),
					"The interval must be a positive whole number of milliseconds.",
					"Invalid interval", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Starts the walk from the next walk state in a thread of its own.
	 */
	public void start() {
		// Ignored while a walk runs or when there is no state to start from.
		if (!stopped || nextWalkState == null) {
			return;
		}
		stopped = false;
		thread = new Thread(this, "RG Walker");
		thread.start();
	}

	public void run() {
		Thread me = Thread.currentThread();
		showWalkState(nextWalkState);
		// After stop() and a new start(), thread points to the new thread, so an old thread still
		// sleeping leaves the loop instead of walking too.
		while (!stopped && thread == me) {
			try {
				// The first state is shown at once, and every later step waits one interval first.
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				break;
			}
			if (stopped || thread != me) {
				break;
			}
			State current = nextWalkState;
			// This only tests whether a valid successor exists. searchForNextWalkState then makes
			// its own random pick.
			if (pickState(current.getOutgoingStates()) == null) {
				analyzer.infoToUser("RG Walker: state " + current + " has no successors, the walk ends.");
				break;
			}
			searchForNextWalkState(current);
		}
		// Only the thread still registered resets the flag, so an old thread ending late cannot
		// mark a newer walk stopped.
		if (thread == me) {
			stopped = true;
		}
	}

	/**
	 * Asks the walk to stop; it stops before its next step.
	 */
	public void stop() {
		stopped = true;
		if (thread != null) {
			// Interrupting wakes the sleep, so the walk ends without waiting out the interval.
			thread.interrupt();
		}
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Sets the state from which the walk continues when it is started.
	 */
	public void setNextWalkState(State state) {
		this.nextWalkState = state;
	}

	public void setStateSpace(StateSpace stateSpace) {
		this.stateSpace = stateSpace;
	}

	/**
	 * Takes one step forward from the given state to one of its successors and shows it. Nothing
	 * happens at a state without successors.
	 */
	public void searchForNextWalkState(State state) {
		State next = pickState(state.getOutgoingStates());
		if (next == null) {
			analyzer.infoToUser("State " + state + " has no successors.");
			return;
		}
		nextWalkState = next;
		showWalkState(next);
	}

	/**
	 * Takes one step backwards from the given state to one of its predecessors and shows it.
	 * Nothing happens at a state without predecessors.
	 */
	public void searchForPastWalkState(State state) {
		State past = pickState(state.getIncomingStates());
		if (past == null) {
			analyzer.infoToUser("State " + state + " has no predecessors.");
			return;
		}
		nextWalkState = past;
		showWalkState(past);
	}

	/**
	 * @return one of the states valid for the walk picked at random, or null if there is none
	 */
	private State pickState(Vector<State> candidates) {
		Vector<State> valid = new Vector<State>();
		for (State s : candidates) {
			if (s.getValidForRGWalk()) {
				valid.add(s);
			}
		}
		if (valid.isEmpty()) {
			return null;
		}
		// Each valid candidate is equally likely. A state listed twice gets twice the weight.
		return valid.get(random.nextInt(valid.size()));
	}

	/**
	 * Makes the state the analyzer's selected state, highlights it in the state space view and
	 * shows its marking in the NCES view.
	 */
	private void showWalkState(final State state) {
		// Swing state is changed on the event thread. The display follows the step asynchronously.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				analyzer.setSelectedState(state);
				for (State s : stateSpace.getStates()) {
					s.setSelected(s == state);
				}
				NCES nces = analyzer.getNCES();
				if (nces != null) {
					Marking marking = state.getMarking();
					if (marking == null) {
						try {
							// Computing the marking may fail. The failure is swallowed, and the
							// NCES view then keeps its previous marking.
							marking = state.getMarking(nces);
						} catch (Exception e) {
							marking = null;
						}
					}
					if (marking != null) {
						nces.setAllPlaces(marking);
					}
					analyzer.getNCESCanvas().updateUI();
				}
				analyzer.getRGCanvas().update();
				analyzer.infoToUser("RG Walker: state " + state);
			}
		});
	}
}
