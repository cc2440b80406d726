/*
 * Drives the Swing main window and the distribution window on the event thread through
 * invokeAndWait. Results pass back to the test thread through one-element arrays, because lambdas
 * can only capture effectively final variables. The first test creates the reasoner from the
 * window before the project is set and expects its density to reflect that project. The second
 * overrides infoToUser to collect messages, applies the neighbour law through the distribution
 * window, waits for the report, and then checks the history and the assignments. Each test
 * disposes its windows at the end.
 */
package fi.dalviria.pe.structure.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.network.Connection;
import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;
import fi.dalviria.pe.structure.reasoner.StructuralReasoner;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window hands its project to the reasoner, and a distribution applied from the
 * distribution window enters the history and is reported in the main window.
 */
public class StructuralReasonerGUITest {

    @BeforeClass
    public static void needsDisplay() {
        // When no display is available, Assume marks the tests as skipped rather than failed,
        // because building the windows needs a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    }

    /** Three nodes in a chain, the middle one has A1. */
    private static Project project() {
        Project project = new Project();
        Network network = project.getNetwork();
        for (int i = 1; i <= 3; i++) {
            network.addNode(new Node(i, network));
        }
        new Connection(network.getNode(1), network.getNode(2));
        new Connection(network.getNode(2), network.getNode(3));
        Property a1 = new Property(1, "hot");
        project.addProperty(a1);
        network.getNode(2).addProperty(a1);
        return project;
    }

    @Test
    public void reasonerWorksOnTheProjectSetInTheWindow() throws Exception {
        final StructuralReasonerGUI[] gui = new StructuralReasonerGUI[1];
        final Project project = project();
        SwingUtilities.invokeAndWait(() -> gui[0] = new StructuralReasonerGUI());
        // The reasoner is built before setProject runs, so the assertion below holds only if it
        // reads the project from the window when it computes.
        StructuralReasoner reasoner = new StructuralReasoner(gui[0]);
        SwingUtilities.invokeAndWait(() -> gui[0].setProject(project));

        // Only node 2 of the three holds hot, so the density for {hot} is 1/3.
        assertEquals(1f / 3, reasoner.computeDensity(project.getProperties()), 1e-6);
        SwingUtilities.invokeAndWait(() -> gui[0].dispose());
    }

    @Test
    public void appliedDistributionIsRecordedAndReported() throws Exception {
        // The list is synchronized because infoToUser may run on another thread while the test
        // thread reads the list in its wait loop.
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
        final Project project = project();
        final StructuralReasonerGUI[] gui = new StructuralReasonerGUI[1];
        final PropDistributionGUI[] distribution = new PropDistributionGUI[1];
        SwingUtilities.invokeAndWait(() -> {
            // This anonymous subclass records every message meant for the user instead of showing
            // it, so the test can check the report text.
            gui[0] = new StructuralReasonerGUI() {
                @Override
                public void infoToUser(String text) {
                    messages.add(text);
                }
            };
            gui[0].setProject(project);
            distribution[0] = new PropDistributionGUI(gui[0]);
            distribution[0].showGUI(project);
            // the neighbour law needs no chosen attributes and keeps those assigned
            find(distribution[0], JComboBox.class).setSelectedIndex(1);
            // applyProperty runs in the same event-thread block as the selection above, so the
            // chosen law is already in place.
            distribution[0].applyProperty();
        });

        // Polls every 50 ms for up to 10 seconds, because the report may arrive after
        // invokeAndWait returns. On timeout the list is still empty and the message assertion
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (messages.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("[Neighbor distribution applied to network nodes.]", messages.toString());
        assertEquals(1, project.getNetwork().getPropHistory().getDistributionHistory().size());
        // Node 1 is connected to node 2, which held hot, so after the neighbour law node 1 holds
        // hot as well.
        assertTrue(project.getNetwork().getNode(1).containsProperty(project.getProperties().get(0)));
        SwingUtilities.invokeAndWait(() -> {
            distribution[0].dispose();
            gui[0].dispose();
        });
    }

    /**
     * Depth-first search: each component is tested before its own children, and those before the
     * next sibling. Returns the first component of the given type, or null when the tree has none.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
