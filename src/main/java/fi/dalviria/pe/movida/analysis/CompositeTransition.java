package fi.dalviria.pe.movida.analysis;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Transition of a bounded state space between two composite states. It stands for a path of the
 * underlying state space from the state wrapped by one composite state to the state wrapped by
 * the other that passes only through states left out of the bounded space. Its transition set is
 * the sets of the path's transitions one after another, so the marking of the target can be
 * computed from the source with the incidence matrix as for a plain transition.
 */
public class CompositeTransition extends RGTransition {

	public CompositeTransition() {
		super();
	}

	/**
	 * Computes the transitions between the given composite states. A composite state already
	 * connected to another keeps that transition, and it is returned with the new ones.
	 * @param compositeStates - The states of the bounded state space
	 * @return the transitions between the given composite states
	 */
	public static Vector<CompositeTransition> computeTransitions(Vector<CompositeState> compositeStates) {
		Vector<CompositeTransition> result = new Vector<CompositeTransition>();
		// Membership is by object identity: a composite state counts only if it is the very object
		// in the list.
		Map<CompositeState, CompositeState> members = new IdentityHashMap<CompositeState, CompositeState>();
		for (CompositeState cs : compositeStates) {
			members.put(cs, cs);
		}

		for (CompositeState from : compositeStates) {
			State start = from.getState();
			// A composite state that wraps nothing gets no outgoing transitions.
			if (start == null) {
				continue;
			}
			// breadth-first search from the wrapped state; it stops at states of the bounded space.
			// The successors are taken from the outgoing states, since the states of a state
			// space under construction are not numbered yet and their transitions can compare
			// equal to each other.
			Map<State, List<int[]>> paths = new IdentityHashMap<State, List<int[]>>();
			// Reset for every source, so each target gets at most one new transition from it. In
			// breadth-first order that is the one found first, along a path with the fewest steps.
			Map<CompositeState, CompositeState> reached = new IdentityHashMap<CompositeState, CompositeState>();
			LinkedList<State> queue = new LinkedList<State>();
			paths.put(start, new ArrayList<int[]>());
			queue.add(start);
			while (!queue.isEmpty()) {
				State current = queue.removeFirst();
				List<int[]> path = paths.get(current);
				for (State next : current.getOutgoingStates()) {
					// Each successor gets its own copy of the path, so sibling paths never share a
					// list.
					List<int[]> nextPath = new ArrayList<int[]>(path);
					Vector<RGTransition> connections = current.getConnectionsTo(next);
					// When several transitions join two states, only the first one's set is used.
					// A connection without a set adds nothing to the path.
					if (!connections.isEmpty() && connections.firstElement().getRGTransitionsSet() != null) {
						nextPath.add(connections.firstElement().getRGTransitionsSet());
					}
					CompositeState to = next.getCompositeState();
					// A state of the bounded space ends the path and is not expanded, so a path
					// never passes through another composite state.
					if (to != null && members.containsKey(to)) {
						if (!reached.containsKey(to)) {
							reached.put(to, to);
							result.add(connect(from, to, nextPath));
						}
					} else if (!paths.containsKey(next)) {
						paths.put(next, nextPath);
						queue.add(next);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the transition between the two composite states, made from the given path unless
	 * the states are already connected.
	 */
	private static CompositeTransition connect(CompositeState from, CompositeState to, List<int[]> path) {
		// An existing composite transition is returned and the new path is dropped, so repeated
		// calls add no duplicate links.
		for (RGTransition existing : from.getConnectionsTo(to)) {
			if (existing instanceof CompositeTransition) {
				return (CompositeTransition) existing;
			}
		}
		// The path's sets are joined in order: sets {3} and {1, 4} give {3, 1, 4}.
		int length = 0;
		for (int[] steps : path) {
			length += steps.length;
		}
		int[] set = new int[length];
		int i = 0;
		for (int[] steps : path) {
			for (int t : steps) {
				set[i++] = t;
			}
		}
		CompositeTransition transition = new CompositeTransition();
		transition.setFromState(from);
		transition.setToState(to);
		transition.storeRGTransitionSet(set);
		// Both ends get the transition and the neighbour state, so later searches from either side
		// find it.
		from.addOutgoingRGTransitions(transition);
		from.addOutgoingState(to);
		to.addIncomingRGTransitions(transition);
		to.addIncomingState(from);
		transition.setStateSpace(from.getStateSpace());
		return transition;
	}
}
