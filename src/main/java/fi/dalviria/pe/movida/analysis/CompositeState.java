package fi.dalviria.pe.movida.analysis;

/**
 * A state of a bounded state space. It stands for one state of the full (or temporary) state
 * space, whose number, marking, clocks and delay it takes over; the two are linked both ways
 * through {@link State#setCompositeState(CompositeState)} and {@link #setState(State)}.
 */
public class CompositeState extends State {

	/** The wrapped state */
	private State state;

	/**
	 * Constructs a composite state for the given state and links the two.
	 * @param state - The state to be wrapped
	 */
	public CompositeState(State state) {
		super();
		setStateNo(state.getStateNo());
		setMarkingNo(state.getMarkingNo());
		setClockNo(state.getClockNo());
		setDelay(state.getDelay());
		// With a null marking nothing is copied, and the marking stays as super() left it.
		if (state.getMarking() != null) {
			setMarking(state.getMarking());
		}
		setClocks(state.getClocks());
		setStateSpace(state.getStateSpace());
		// Linked last, after all values are taken over. This also points the wrapped state back to
		// this composite state.
		setState(state);
	}

	/**
	 * @return the wrapped state
	 */
	public State getState() {
		return state;
	}

	/**
	 * Sets the wrapped state; the state is pointed back to this composite state.
	 * @param state - The state to be wrapped
	 */
	public void setState(State state) {
		// The identity check stops the recursion when State.setCompositeState calls back.
		if (this.state != state) {
			// The field must be set before the call back. When setCompositeState calls setState
			// again, the identity check then sees the same state and stops.
			this.state = state;
			if (state != null) {
				state.setCompositeState(this);
			}
		}
	}
}
