/*
 * Loads tank.xml into a HybridAnalyzer and checks two ways of following its continuous flow. The
 * evolution graph has one state for the flowing phase and one for the empty tank. Step-wise
 * simulation gives a marking after each call that reflects the time covered. With two tokens and
 * speed 1, the flow lasts 2 time units.
 */
package fi.dalviria.pe.movida.analysis.hybrid;

import static org.junit.Assert.assertEquals;

import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESLoaderDOM;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * Hybrid analysis of tank.xml: a continuous transition of speed 1 empties the two tokens of the
 * continuous place p1 into p2.
 */
public class HybridAnalyzerTest {

    /**
     * The resource path is absolute, so the net comes from the analysis package; the initial
     * marking is computed before the model wraps the net.
     */
    private static HybridAnalyzer analyzer() {
        File file = new File(HybridAnalyzerTest.class.getResource("/fi/dalviria/pe/movida/analysis/tank.xml").getFile());
        NCES nces = new NCESLoaderDOM().load(file.getName(), file.getParent() + File.separator);
        nces.computeInitialMarking();
        HybridAnalyzer analyzer = new HybridAnalyzer();
        analyzer.setModel(new HybridModel(nces));
        return analyzer;
    }

    @Test
    public void evolutionGraphHasTheFlowAndTheEmptyTank() {
        List<IBState> states = analyzer().computeEvolutionGraph().getStates();
        assertEquals(2, states.size());
        assertEquals(2f, states.get(0).getInitialMarking().getPlaceTokens(1), 0.01f);
        assertEquals(2f, states.get(0).getDuration(), 0.01f);
        assertEquals(2f, states.get(1).getInitialMarking().getPlaceTokens(2), 0.01f);
    }

    @Test
    public void simulationMovesTheTokensAtTheFiringSpeed() {
        HybridAnalyzer analyzer = analyzer();
        SimulationResults results = new SimulationResults();
        // Evolving by 1 at speed 1 moves one token: p1 drops from 2 to 1 and p2 rises to 1.
        analyzer.computeEvolution(1f, results);
        assertEquals(1f, analyzer.getMarking().getPlaceTokens(1), 0.01f);
        assertEquals(1f, analyzer.getMarking().getPlaceTokens(2), 0.01f);
        // Whether 3 is taken as added time or as total time, the tank is empty at time 2, so p1
        // ends at 0 and p2 holds both tokens.
        analyzer.computeEvolution(3f, results);
        assertEquals(0f, analyzer.getMarking().getPlaceTokens(1), 0.01f);
        assertEquals(2f, analyzer.getMarking().getPlaceTokens(2), 0.01f);
    }
}
