/*
 * Builds a three-state cycle by hand and gives the parser two attributes with one operand each. It
 * then checks the nodes, connections and attribute assignments of the returned project. In the
 * expected result, operand (1, 1f) goes with p1 and operand (2, 1f) with p2, matched by position.
 */
package fi.dalviria.pe.structure.xml;

import static org.junit.Assert.assertEquals;

import fi.dalviria.pe.movida.analysis.Marking;
import fi.dalviria.pe.movida.analysis.Operand;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.network.Property;

import java.util.Arrays;

import org.junit.Test;

/**
 * A state space becomes a network with one node per state, one connection per transition, and
 * the attributes on the states whose marking meets their condition.
 */
public class StateSpaceParserTest {

    /**
     * The marking values are given in order; completeInfo is called on the marking before the
     * marking is set on the state.
     */
    private static State state(int number, float... marking) {
        State state = new State();
        state.setStateNo(number);
        Marking m = new Marking(marking);
        m.completeInfo();
        state.setMarking(m);
        return state;
    }

    @Test
    public void statesBecomeNodesWithTheAttributesTheirMarkingsMeet() {
        State s1 = state(1, 1, 0);
        State s2 = state(2, 0, 1);
        State s3 = state(3, 1, 1);
        // These links form the cycle 1 -> 2 -> 3 -> 1, which appears as the three expected
        // connections.
        s1.addOutgoingState(s2);
        s2.addOutgoingState(s3);
        s3.addOutgoingState(s1);
        StateSpace space = new StateSpace();
        for (State s : Arrays.asList(s1, s2, s3)) {
            space.addState(s);
        }
        Property p1 = new Property(1, "p1 marked");
        Property p2 = new Property(2, "p2 marked");

        Project project = new StateSpaceParser().parseStateSpace(space, Arrays.asList(p1, p2),
                Arrays.asList(new Operand(1, 1f), new Operand(2, 1f)));

        assertEquals(3, project.getNetwork().numberOfNodes());
        assertEquals("[N1->N2, N2->N3, N3->N1]", project.getNetwork().getConnections().toString());
        // p1 is expected on the states whose first value is 1, s1 (1, 0) and s3 (1, 1). p2 is
        // expected where the second value is 1, s2 (0, 1) and s3.
        assertEquals("[N1, N3]", p1.getNodes().toString());
        assertEquals("[N2, N3]", p2.getNodes().toString());
        assertEquals(Arrays.asList(p1, p2), project.getProperties());
    }
}
