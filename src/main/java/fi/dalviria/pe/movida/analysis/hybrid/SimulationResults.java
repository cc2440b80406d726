package fi.dalviria.pe.movida.analysis.hybrid;

import java.awt.Graphics;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * SimulationResults.java
 * </p>
 * <p>
 * This class represents the information gathered
 * during a simulation. Keeps track of all the recorded
 * information.
 * </p>
 */
public class SimulationResults
{
// ===========================================================================
//                                 Variables
// ===========================================================================

	/** Evolution charts containing the marking information for all places. */
	private List<EvolutionChart> markingEvolution =
		new Vector<EvolutionChart>();

	/** Evolution charts containing the speed information for all trans. */
	private List<EvolutionChart> speedEvolution =
		new Vector<EvolutionChart>();

	/** Evolution charts containing the discrete firing info for all trans. */
	private List<EvolutionChart> discreteFirings =
		new Vector<EvolutionChart>();

	/** IB-states in the simulation. */
	private List<IBState> ibStates =
		new Vector<IBState>();

// ===========================================================================
//                               Interface
// ===========================================================================

	/** Gets the evolution charts for capturing the marking evolution. */
	public List<EvolutionChart> getMarkingEvolution()
	{
		return markingEvolution;
	}

	/** Gets the evolution charts for capturing the speed evolution. */
	public List<EvolutionChart> getSpeedEvolution()
	{
		return speedEvolution;
	}

	/** Gets the evolution charts for capturing the discrete firing info. */
	public List<EvolutionChart> getDiscreteFirings()
	{
		return discreteFirings;
	}

	/** Gets stored IB states. */
	public List<IBState> getIBStates()
	{
		return ibStates;
	}

	/** Assigns points and prepares the charts for drawing. */
	public void prepareGraphs (Graphics graphics)
	{
		// Each chart has to be prepared with a Graphics object before it is drawn, and this is
		// done for all three groups of charts.
		for (EvolutionChart chart: markingEvolution)
			chart.assignPoints (graphics);

		for (EvolutionChart chart: speedEvolution)
			chart.assignPoints (graphics);

		for (EvolutionChart chart: discreteFirings)
			chart.assignPoints (graphics);
	}

	/** Clears all captured simulation data. */
	public void clear()
	{
		// The lists are emptied in place, so lists obtained earlier from the getters also become
		// empty.
		markingEvolution.clear();
		speedEvolution.clear();
		discreteFirings.clear();
		ibStates.clear();
	}
}
