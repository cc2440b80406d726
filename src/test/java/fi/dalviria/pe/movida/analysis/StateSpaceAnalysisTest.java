/*
 * Checks the analyzer's state space jobs on two small nets: generating the reachability graph,
 * saving it as arc text and parsing it back, restricting it to the states a formula accepts,
 * building composite transitions across left-out states, and searching crosspoint cycles. The load
 * helper reads a net from the test resources into a Model. The numbers helper turns a state list
 * into space-separated state numbers, so each test compares short strings such as "2 3". Files a
 * test writes go to a temporary folder that is removed after it.
 */
package fi.dalviria.pe.movida.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.movida.analysis.modelchecking.Model;
import fi.dalviria.pe.movida.analysis.modelchecking.StateSpaceConstructor;
import fi.dalviria.pe.movida.sesa.RGParser;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * State space jobs of the analyzer on small nets with known reachability graphs.
 * choice.xml: p1 -t1-> p2 -t3-> p1 and p1 -t2-> p3 -t4-> p4 (a deadlock), p1 marked.
 * cycles.xml: p1 -t1-> p2, p1 -t2-> p3, p2 -t3-> p1, p3 -t4-> p1, p2 -t5-> p4 -t6-> p1.
 */
public class StateSpaceAnalysisTest {

    /**
     * Gives each test a fresh directory, used for the saved arc file and for the two cycle files
     * of CycleComputer.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Splits the resource path into a file name and a parent directory ending in the separator,
     * the two arguments loadNces takes; the assertion fails the test when loading reports false.
     */
    static Model load(String name) {
        File file = new File(StateSpaceAnalysisTest.class.getResource(name).getFile());
        Model model = new Model();
        assertTrue(model.loadNces(file.getName(), file.getParent() + File.separator));
        return model;
    }

    /**
     * For states 2 and 3 this gives "2 3": the space left after the last number is trimmed, and an
     * empty vector gives an empty string.
     */
    static String numbers(Vector<State> states) {
        String s = "";
        for (State state : states) {
            s += state.getStateNo() + " ";
        }
        return s.trim();
    }

    @Test
    public void generatesTheReachabilityGraphAndMarksTheDeadlock() {
        StateSpace ss = new StateSpaceConstructor(load("choice.xml")).computeStateSpace();

        // Four markings are reachable, each with the single token on a different place p1 to p4.
        assertEquals(4, ss.getNumberOfStates());
        assertEquals("(1 0 0 0)", ss.getState(1).getMarking().toString());
        assertEquals("2 3", numbers(ss.getState(1).getOutgoingStates()));
        assertEquals("(0 1 0 0)", ss.getState(2).getMarking().toString());
        assertEquals("1", numbers(ss.getState(2).getOutgoingStates()));
        assertEquals("4", numbers(ss.getState(3).getOutgoingStates()));
        assertEquals("(0 0 0 1)", ss.getState(4).getMarking().toString());
        // the deadlock: no successors and an infinite delay
        assertTrue(ss.getState(4).getOutgoingStates().isEmpty());
        assertEquals(StateSpaceConstructor.INFINITY, ss.getState(4).getDelay());
        assertEquals(0, ss.getState(2).getDelay());
        // one clock vector shared by all states
        assertEquals(1, ss.getNumberOfClocks());
        assertSame(ss.getState(1).getClocks(), ss.getState(4).getClocks());
    }

    @Test
    public void savedStateSpaceLoadsBackEqual() throws Exception {
        Model model = load("choice.xml");
        StateSpaceConstructor constructor = new StateSpaceConstructor(model);
        StateSpace ss = constructor.computeStateSpace();
        File arc = tmp.newFile("choice.arc");
        FileWriter writer = new FileWriter(arc);
        // Called on the same constructor right after computeStateSpace, so the text written
        // describes ss.
        writer.write(constructor.writeStateSpace());
        writer.close();

        RGParser parser = new RGParser();
        // The same path is passed for both arguments of parseARCFile.
        parser.parseARCFile(arc.getPath(), arc.getPath());
        StateSpace loaded = parser.getStateSpace();
        // Markings of the parsed states are derived here from the net, in this order, before the
        // comparison; the last assertion reads them through getMarking with the net passed in.
        loaded.initializeIncidenceMatrix(model.getNCES());
        loaded.computeAllMarkings(model.getNCES());
        loaded.completeInfoInStates();

        assertTrue(ss.equals(loaded));
        assertEquals("(0 0 0 1)", loaded.getState(4).getMarking(model.getNCES()).toString());
    }

    @Test
    public void boundedStateSpaceKeepsTheStatesOfTheFormula() {
        StateSpaceConstructor constructor = new StateSpaceConstructor(load("choice.xml"));
        // Only states where p1 or p4 holds one token pass the formula, that is states 1 and 4 of
        // the full graph; the two states in between become parts of paths.
        StateSpace bounded = constructor.computeStateSpace(Formula.parse("m(p1)=1 OR m(p4)=1"));

        assertEquals(2, bounded.getNumberOfStates());
        // The bounded space holds CompositeState objects, each wrapping one full state that refers
        // back to its wrapper.
        CompositeState s1 = (CompositeState) bounded.getStates().get(0);
        CompositeState s2 = (CompositeState) bounded.getStates().get(1);
        assertEquals("(1 0 0 0)", s1.getMarking().toString());
        assertEquals("(0 0 0 1)", s2.getMarking().toString());
        assertSame(s1, s1.getState().getCompositeState());
        // p1 comes back through p2, and reaches p4 through p3
        assertEquals("1 2", numbers(s1.getOutgoingStates()));
        assertTrue(s2.getOutgoingStates().isEmpty());
    }

    @Test
    public void compositeTransitionsFollowPathsThroughLeftOutStates() {
        StateSpace ss = new StateSpaceConstructor(load("choice.xml")).computeStateSpace();
        Vector<CompositeState> bounded = new Vector<CompositeState>();
        // Wraps states 1 and 4 by hand, the same pair the formula selects above, so the
        // transitions are computed without a bounded construction.
        bounded.add(new CompositeState(ss.getState(1)));
        bounded.add(new CompositeState(ss.getState(4)));

        // Two transitions result: s1 back to itself through state 2, and s1 to the deadlock
        // through state 3.
        Vector<CompositeTransition> transitions = CompositeTransition.computeTransitions(bounded);

        assertEquals(2, transitions.size());
        CompositeTransition toDeadlock = null;
        for (CompositeTransition t : transitions) {
            if (t.getToState() == bounded.get(1)) {
                toDeadlock = t;
            }
        }
        assertNotNull(toDeadlock);
        assertSame(bounded.get(0), toDeadlock.getFromState());
        // the transitions of the path s1 -t2-> s3 -t4-> s4, in firing order
        assertArrayEquals(new int[] {2, 4}, toDeadlock.getRGTransitionsSet());
        // computing again gives the same transitions, not new ones
        assertEquals(transitions, CompositeTransition.computeTransitions(bounded));
        // After two computations s1 still has two outgoing RG transitions, so the second call did
        // not add more.
        assertEquals(2, bounded.get(0).getOutgoingRGTransitions().size());
    }

    @Test
    public void crosspointCyclesOfAState() {
        StateSpace ss = new StateSpaceConstructor(load("cycles.xml")).computeStateSpace();
        CycleComputer cc = new CycleComputer(ss);
        // Points both cycle files of the computer into the temporary folder before any computation
        // writes them.
        cc.cycleFileName = new File(tmp.getRoot(), "complete.ser").getPath();
        cc.incCycleFileName = new File(tmp.getRoot(), "incomplete.ser").getPath();

        // Crosspoints are found first and then pruned; the cycle search below works on the pruned
        // set.
        cc.calculateAllCrosspoints();
        cc.cleanupUnnecessaryCrosspoints();
        Vector crosspoints = cc.getCrosspointSpace().getCrosspoints();
        // s1 and s2 have two successors each, stored at their state number minus one
        assertEquals(1, ((CrossPoint) crosspoints.get(0)).getStartStateNo());
        assertEquals(2, ((CrossPoint) crosspoints.get(1)).getStartStateNo());
        // A third entry, where the vector has one, must be null, so only positions 0 and 1 hold
        // crosspoints.
        assertNull(crosspoints.size() > 2 ? crosspoints.get(2) : null);
        CrossPoint cp2 = (CrossPoint) crosspoints.get(1);
        // The second branch of the crosspoint at state 2 begins with state 4.
        assertEquals(4, cp2.getBranches()[1].getBranch().get(0));

        // Cycles go to the complete-cycle file: readAllCompleteCyclesFromFile returns how many it
        // holds, and each indexed read gives one cycle as state numbers, each preceded by a space.
        cc.codec_computeAllCyclesForState(1);
        assertEquals(2, cc.readAllCompleteCyclesFromFile());
        assertEquals(" 1 1", cc.readCompleteCyclesFromFile(0));
        assertEquals(" 1 2 1", cc.readCompleteCyclesFromFile(1));

        // Clears the crosspoint bookkeeping of the run for state 1, so that the run for state 4
        // starts from the same point.
        cc.resetCrosspointAuxiliaryParameters();
        cc.codec_computeAllCyclesForState(4);
        assertEquals(1, cc.readAllCompleteCyclesFromFile());
        assertEquals(" 2 1 2", cc.readCompleteCyclesFromFile(0));
    }
}
