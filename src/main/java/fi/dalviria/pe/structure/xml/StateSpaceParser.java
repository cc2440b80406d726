/*
 * Converts an analysis state space into a Project: each state becomes a numbered network node,
 * each outgoing transition a connection, and each given property is attached to the states whose
 * marking its paired operand accepts. The Taskable methods let another caller read progress as
 * status against maxStatus and cancel the run through stopTask, which clears running so the
 * connection and property loops return null. parsedProject is reset at the start and filled only
 * when a run reaches its end, so getParsedProject returns null before that or after a run that
 * returned null.
 */
package fi.dalviria.pe.structure.xml;

import fi.dalviria.pe.movida.analysis.Operand;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.util.Taskable;
import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.network.Connection;
import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** StateSpaceParser
 * This class is used to parse a state space from an analysis into a project.
 *
 */
public class StateSpaceParser implements Taskable {

    private Project parsedProject = null;
    
    // task controller
    private boolean finished = false;
    private int status = 0;
    private int maxStatus = -1;
    private boolean running = false;
    private static final String taskName = "StateSpaceParser";
    private long waitTime = 0;

    /** parseStateSpace
     * Parses a state space to a project, transforming states into network nodes,
     * connections and properties.
     * 
     * @param stateSpace
     * @param properties
     * @param operands
     * @return
     */
    public Project parseStateSpace(StateSpace stateSpace, List<Property> properties, List<Operand> operands) {
        // first re-initialize
        parsedProject = null;
        status = 0;
        // One step per state for creating nodes, one per state for connections and one per state
        // for each property; e.g. 10 states and 3 properties give 10 * (2 + 3) = 50 steps.
        maxStatus = stateSpace.getNumberOfStates() * (2 + properties.size());
        running = true;
        finished = false;

        // create basic variables
        Project p = new Project();
        Network n = new Network();
        Vector states = stateSpace.getStates();
        HashMap mapNodes = new HashMap();
        State state;
        Node node;


        // create nodes
        for (int i=0; i < states.size() && running; i++) {
            state = (State)states.get(i);
            // Node numbers start at 1, so the state at index 0 becomes node 1.
            node = new Node(i+1, n);

            n.addNode(node);
            // Keyed by State, so the later loops find each state's node through State's equals and
            // hashCode.
            mapNodes.put(state, node);

            status++;
        }

        // create connections
        for (Iterator it=states.iterator(); it.hasNext();) {
            state = (State)it.next();
            Node nFrom = (Node)mapNodes.get(state);

            for (State next : state.getOutgoingStates()) {
                Node nTo = (Node)mapNodes.get(next);
                new Connection(nFrom, nTo);
                
                if (!running) {
                    return null;
                }
            }

            status++;
        }

        // create properties and assign them
        Property property;
        Operand operand;
        for (int i = 0; i<properties.size(); i++) {
            property = properties.get(i);
            // Operands pair with properties by index, so operands needs at least as many entries
            // as properties.
            operand = operands.get(i);

            p.addProperty(property);
            for (Iterator it = states.iterator(); it.hasNext();) {
                state = (State)it.next();
                // A node gets the property only when the operand evaluates true on that state's
                // marking.
                if(operand.evaluate(state.getMarking())) {
                    property.addNode((Node)mapNodes.get(state));
                }

                status++;

                if (!running) {
                    return null;
                }
            }
        }

        // assign network and return
        p.setNetwork(n);

        running = false;
        finished = true;
        parsedProject = p;
        return p;
    }

    public Project getParsedProject() {
        return parsedProject;
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public void stopTask() {
        // Clearing running also makes isStopped report true.
        running = false;
        finished = true;
    }

    @Override
    public boolean isStopped() {
        return !running;
    }

    @Override
    public int getMaxStatus() {
        return maxStatus;
    }

    @Override
    public int getCurrentStatus() {
        return status;
    }

    @Override
    public void pauseFor(long time) {
        waitTime = time;
    }
}
