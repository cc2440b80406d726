package fi.dalviria.pe.structure.xml;

import fi.dalviria.pe.movida.util.Taskable;
import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.network.Connection;
import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.Property;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** XMLLoader
 * This class is used to parse an XML file containing network data.
 *
 */
public class XMLLoader implements Taskable {

    // task control
    private int taskStatusMax = -1;
    private int taskStatusCurr = 0;
    private boolean taskStop = false;
    private String taskName = "XMLLoader";
    private long waitTime = 0;

    /** loadProject
     * Parses the file to load into an accepted format for StructureReasoner (Project).
     * 
     * @param file
     * @return
     */
    public Project loadProject(File file) {
        Document doc = null;

        // Step 1: create a DocumentBuilderFactory
        DocumentBuilderFactory documentBuilderFactory;

        // Step 2: create a document builder
        DocumentBuilder dBuilder;

        try {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
        } catch (FactoryConfigurationError e) {
            System.out.println("Could not instantiate builder factory: " + e.getMessage());
            return null;
        }

        // keep external entities and DTDs out of the parsed document
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // the parser does not support these features
        }

        try {
            dBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            System.out.println("Could not create builder: " + e.getMessage());
            return null;
        }

        // Step 3: parse the input file (to a DOM Document object)
        try {
            doc = dBuilder.parse(file);
        } catch (Exception e) {
            System.out.println("Error parsing document: " + e.getMessage());
            return null;
        }

        return parse(doc);
    }

    /** parse
     * Parses the elements of the XML file.
     * 
     * @param doc
     * @return
     */
    private Project parse(Document doc) {

        // initialise task
        taskStop = false;
        taskStatusCurr = 0;
        taskStatusMax = -1;

        // start with creating the project structure
        Project project = new Project();
        Network network = project.getNetwork();
        Property prop;
        fi.dalviria.pe.structure.network.Node node;

        // create vectors to keep track of nodes and properties
        Vector elements = new Vector();
        Vector props = new Vector();

        // populate them using doc (network)
        NodeList lProjects, lPropertyVals, lNodeVals, lNodes, lConnectionVals, lProperties;
        lProjects = doc.getElementsByTagName("Project");
        lNodes = doc.getElementsByTagName("Network");
        lProperties = doc.getElementsByTagName("Properties");  // list of properties
        // A missing Properties or Connections element gives null. A missing Nodes element,
        // however, throws a NullPointerException below.
        Node pro = lProperties.item(0);
        if (pro == null) {
            return null;
        } else {
            lPropertyVals = pro.getChildNodes();  // property children
        }
        
        lNodeVals = doc.getElementsByTagName("Nodes").item(0).getChildNodes(); // node children
        Node con = doc.getElementsByTagName("Connections").item(0);
        if (con == null) {
            return null;
        } else {
            lConnectionVals = con.getChildNodes();  // connection children
        }

        // set the task size
        taskStatusMax = lProperties.getLength() + lNodeVals.getLength() + lConnectionVals.getLength();

        // add the values to the project and nodes (assuming all in order)
        int length;
        length = lProjects.getLength();
        // Exactly one Project element is needed. This check runs after the task size has been set.
        if (length != 1) {
            System.out.println("found "+length+" projects");
            return null;
        }
        for (int i=0; i<lPropertyVals.getLength() && !taskStop; i++) {
            Node propNode = lPropertyVals.item(i);

            if ("Property".equals(propNode.getNodeName())) {
                NamedNodeMap attMap = propNode.getAttributes();
                // Missing attributes throw a NullPointerException, and non-numeric ones throw a
                // NumberFormatException. Neither is caught here.
                int num = Integer.parseInt(attMap.getNamedItem("number").getNodeValue());
                String name = attMap.getNamedItem("name").getNodeValue();
                prop = new Property(num, name);
                project.addProperty(prop);

                // The number attribute is not used for lookup. NodeProperty refers to properties
                // by their 1-based position in document order.
                props.add(prop);

                // one task step done
                taskStatusCurr++;
            }
        }

        // get network name and create nodes
        Node net = lNodes.item(0);
        if (net == null) {
            System.out.println("No network found in parsed document");
            return null;
        }
        network.setName(net.getAttributes().getNamedItem("name").getNodeValue());
        for (int i=0; i<lNodeVals.getLength() && !taskStop; i++) {
            Node n = lNodeVals.item(i);
            if ("Node".equals(n.getNodeName())) {

                NamedNodeMap attMap = n.getAttributes();
                String strNum = attMap.getNamedItem("number").getNodeValue();
                String name = attMap.getNamedItem("name").getNodeValue();
                int num = Integer.parseInt(strNum);

                node = new fi.dalviria.pe.structure.network.Node(num, name, network);
                network.addNode(node);

                elements.add(node);

                // add properties
                NodeList lNodePropertyVals = n.getChildNodes();
                for (int j=0; j<lNodePropertyVals.getLength(); j++) {
                    Node np = lNodePropertyVals.item(j);
                    
                    if ("NodeProperty".equals(np.getNodeName())) {
                        int propertyId = Integer.parseInt(np.getAttributes().getNamedItem("number").getNodeValue());

                        // check the integrity of a Property ID, cancel if the ID is inconsistent with the properties
                        // possible information mismatch
                        if (propertyId < 1 || propertyId > props.size()) {
                            return null;
                        }
                        
                        node.addProperty((Property)props.get(propertyId-1));
                    }
                }

                // one task step done
                taskStatusCurr++;
            }
        }

        // add the connections
        for (int i=0; i<lConnectionVals.getLength() && !taskStop; i++) {
            Node conNode = lConnectionVals.item(i);

            if ("Connection".equals(conNode.getNodeName())) {
                NamedNodeMap attMap = conNode.getAttributes();
                String type = attMap.getNamedItem("type").getNodeValue();
                int num1 = Integer.parseInt(attMap.getNamedItem("from").getNodeValue());
                int num2 = Integer.parseInt(attMap.getNamedItem("to").getNodeValue());
                // The from and to values are 1-based positions in document node order, not node
                // numbers, and they are not range-checked.
                fi.dalviria.pe.structure.network.Node n1 = (fi.dalviria.pe.structure.network.Node)elements.get(num1-1);
                fi.dalviria.pe.structure.network.Node n2 = (fi.dalviria.pe.structure.network.Node)elements.get(num2-1);

                // a new connection
                new Connection(n1, n2, Enum.valueOf(Connection.Type.class, type.toUpperCase()));
                
                // one task step done
                taskStatusCurr++;
            }
        }

        // if stopped, return null (invalid)
        if (taskStop) {
            return null;
        }

        return project;
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public void stopTask() {
        taskStop = true;
    }


    @Override
    public boolean isStopped() {
        return taskStop;
    }

    @Override
    public int getMaxStatus() {
        return taskStatusMax;
    }

    @Override
    public int getCurrentStatus() {
        return taskStatusCurr;
    }

    @Override
    public void pauseFor(long millis) {
        waitTime = millis;
    }
    
}
