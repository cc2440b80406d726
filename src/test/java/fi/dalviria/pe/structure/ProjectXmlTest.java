/*
 * Builds one sample project with three named nodes, a plain and an inferred connection and two
 * attributes, then checks it three ways: saved as XML to a temporary file and loaded back, loaded
 * after one attribute reference is broken, and copied in memory. The first and third checks
 * compare projects through describe, which flattens the network name, node labels with their
 * attributes, connection XML, and attribute XML with their node lists into one string. Any
 * difference in structure or in assignments therefore shows up as a string mismatch.
 */
package fi.dalviria.pe.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.structure.network.Connection;
import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;
import fi.dalviria.pe.structure.xml.XMLLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A project saved with Project.toXML reads back through XMLLoader, and Project.copy is a full
 * copy.
 */
public class ProjectXmlTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so files
     * written by different tests never collide.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Project sample() {
        Project project = new Project();
        Network network = project.getNetwork();
        network.setName("plant");
        network.addNode(new Node(1, "start", network));
        network.addNode(new Node(2, "run", network));
        network.addNode(new Node(3, "stop", network));
        // The new connection is not stored here; describe reaches it only through the network's
        // connection list.
        new Connection(network.getNode(1), network.getNode(2));
        // This connection is typed INFERRED, so a round trip that dropped the type would change
        // its XML, and the first test also looks for type="inferred" in the saved text.
        new Connection(network.getNode(2), network.getNode(3), Connection.Type.INFERRED);
        Property busy = new Property(1, "busy");
        Property safe = new Property(2, "safe");
        project.addProperty(busy);
        project.addProperty(safe);
        network.getNode(2).addProperty(busy);
        // Node 2 gets both attributes and node 3 gets only safe, so safe ends up on two nodes; the
        // copy test relies on that count.
        network.getNode(2).addProperty(safe);
        network.getNode(3).addProperty(safe);
        return project;
    }

    /**
     * Parts are appended in each list's own order, so a loader or copy that reorders nodes,
     * connections or attributes also fails the comparison.
     */
    private static String describe(Project project) {
        StringBuilder s = new StringBuilder(project.getNetwork().getName());
        for (Node node : project.getNetwork().getNodes()) {
            s.append(' ').append(node.getFullLabel()).append(node.getProperties());
        }
        for (Connection c : project.getNetwork().getConnections()) {
            s.append(' ').append(c.toXML());
        }
        for (Property p : project.getProperties()) {
            s.append(' ').append(p.toXML()).append(p.getNodes());
        }
        return s.toString();
    }

    @Test
    public void savedProjectLoadsBackTheSame() throws Exception {
        Project project = sample();
        File file = folder.newFile("plant.xml");
        Files.write(file.toPath(), project.toXML().getBytes(StandardCharsets.UTF_8));

        Project loaded = new XMLLoader().loadProject(file);

        assertNotNull(loaded);
        assertEquals(describe(project), describe(loaded));
        assertTrue(project.toXML().contains("type=\"inferred\""));
    }

    @Test
    public void attributeNumberOutsideTheListIsRejected() throws Exception {
        File file = folder.newFile("bad.xml");
        // Only attributes 1 and 2 exist, so number 7 points nowhere. replace changes every
        // reference to attribute 2, on both node 2 and node 3, and the loader is expected to
        // return null instead of a partial project.
        String xml = sample().toXML().replace("<NodeProperty number=\"2\"/>",
                "<NodeProperty number=\"7\"/>");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        assertNull(new XMLLoader().loadProject(file));
    }

    @Test
    public void copyKeepsNameStructureAndAssignmentsApart() {
        Project project = sample();
        Project copy = project.copy();
        assertEquals(describe(project), describe(copy));

        // Removes safe from node 3 in the copy only. If the copy shared Property objects with the
        // original, the original's safe would drop from 2 nodes to 1.
        copy.getNetwork().getNode(3).removeProperty(copy.getProperties().get(1));
        assertEquals(2, project.getProperties().get(1).numberOfNodes());
    }
}
