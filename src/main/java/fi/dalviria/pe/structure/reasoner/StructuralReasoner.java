package fi.dalviria.pe.structure.reasoner;

import fi.dalviria.pe.movida.util.Observable;
import fi.dalviria.pe.movida.util.Observer;
import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.graphics.property.DistGraph;
import fi.dalviria.pe.structure.gui.StructuralReasonerGUI;
import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/** StructuralReasoner
 * This class is used to perform reasoning on nodes' properties.
 * Much of it is linked to DistGraph, which is used to display information.
 *
 */
public class StructuralReasoner implements Observer {
    // logger of this class
    private static final Logger logger = Logger.getLogger("StructuralReasoner");

    // logging is switched off
    static {
        logger.setLevel(Level.OFF);
    }


    // Main actors
    private StructuralReasonerGUI mainGUI = null;
    private Project project = null;

    // Helping actors
    private Pattern[] patterns;


    // Constructors
    public StructuralReasoner() {}

    /**
     * The GUI must not be null, because this constructor registers itself with it to hear about
     * new projects.
     */
    public StructuralReasoner(StructuralReasonerGUI mainGUI) {
    	this.mainGUI = mainGUI;
        this.mainGUI.addObserver(this);
    }


    // Get and set
    public void setProject(Project project) {
        this.project = project;
    }

    /** getProject
     * Get the project in reasoning
     *
     * @return
     */
    public Project getProject() {
        return project;
    }



    /** reset
     * Set the project from the GUI
     */
    public void reset() {
        // This needs the GUI constructor. With the no-argument constructor, mainGUI is null and
        // this call throws.
        setProject(mainGUI.getProject());
    }


    public void applyPattern(Pattern pattern, Network network) {
    }

    
    /** createDistGraph
     * Create a new DistGraph holding, for each count 0 .. n of the given properties,
     * the share of nodes having that many of them.
     * 
     * @param properties
     * @return
     */
    public DistGraph createDistGraph(Collection<Property> properties) {
        // Every node of the network is counted here, and each one lands in exactly one slot of
        // sums, so the shares written below add up to 1. An empty network divides by zero and
        // gives NaN in each slot.
        Vector nodes = project.getNetwork().getNodes(false);
        DistGraph dg = new DistGraph();
        // Slot k counts the nodes holding exactly k of the given properties. For 3 properties
        // there are 4 slots, for counts 0 to 3.
        int[] sums = new int[properties.size() + 1]; // elems: 0 .. x prop, value is the number of nodes having them

        // count the occurrences of properties in nodes
        for (Iterator i=nodes.iterator(); i.hasNext(); ) {
            Node n = (Node)i.next();
            List nProperties = n.getProperties();
            int props = 0;
            
            // count the number of property occurrences
            for (Iterator p=properties.iterator(); p.hasNext(); ) {
                if (nProperties.contains((Property)p.next())) {
                    props++;
                } 
            }

            // store the property number in the stats array
            sums[props]++;
        }

        // now put those in the dg
        for (int i=0; i<=properties.size(); i++) {
            // Example: 10 nodes with sums {2,5,3} give the values 0.2, 0.5 and 0.3.
            dg.setValueAt(i, (float)sums[i]/nodes.size());
        }
        
        return dg;
    }





    // Minimal key search: drop properties as long as the density does not get worse
    public ArrayList<Property> findKeyProperties(Collection<Property> properties) {
        float density = 0;
        boolean propsLeft = true;

        // initialize the key with all the elements
        ArrayList<Property> K = new ArrayList<Property>(properties);
        ArrayList<Property> F = null;
        // The starting density is that of the full key. A candidate is accepted only if its
        // density is at least this value.
        density = computeDensity(K);
        while (propsLeft) {
            propsLeft = false;
            // After each accepted removal the loop breaks, because K is replaced and the iteration
            // restarts on the new list. The search stops when a whole pass removes nothing.
            for (Property p: K) {
                // go through each element in the key set and try removing them
                // if the density gets worse, p stays in the set
                F = new ArrayList<Property>(K);
                F.remove(p);
                // check if new alternative includes a node without properties
                boolean allNodesIncluded = true;
                // A candidate counts only if every node has at least one of its properties. A node
                // with no properties at all rules out every candidate, so then nothing is ever
                // removed.
                for (Node n: project.getNetwork().getNodes(false)) {
                    if (n.getProperties().isEmpty()) {
                       allNodesIncluded = false;
                       break;
                    } else {
                        // n shouldn't be included only if it has none of the properties
                        allNodesIncluded = false;
                        for (Property fp : F) {
                            if (n.containsProperty(fp)) {
                                allNodesIncluded = true;
                                break;
                            }
                        }

                        if (allNodesIncluded == false) {
                            break;
                        }
                    }
                    
                }

                // Get density and check if this is the minimal key candidate
                float F_density = computeDensity(F);
                // Equal density is also accepted, so properties keep being dropped while the
                // density does not fall. The result is a local minimum, and which one is found
                // depends on the order of the properties.
                if (F_density >= density && allNodesIncluded) {
                    density = F_density;
                    K = F;
                    propsLeft = true;
                    break;
                }
            }
        }

        return K;
    }


    // Density: share of nodes possessing all the properties
    // (for an empty collection: share of nodes without any property)
    public float computeDensity(Collection<Property> properties) {
        int nbr = 0;
        
        // With an empty collection, every node trivially has all of the properties. The code
        // instead counts the nodes that have none, as the comment above says.
        if (properties.isEmpty()) {
            for (Node n: project.getNetwork().getNodes(false)) {
                if (n.getProperties().isEmpty()) {
                    nbr++;
                }
            }
        } else {
            Iterator<Property> pIter = properties.iterator();
            // The count starts from the nodes of the first property. Each one that is missing from
            // a later property is subtracted once, thanks to the break. Example: first property
            // {a,b,c}, second {a,c} gives 2.
            List<Node> firstNodes = pIter.next().getNodes();
            nbr = firstNodes.size();

            for (Node n: firstNodes) {
                // check each node against all the remaining properties
                Iterator<Property> rest = properties.iterator();
                rest.next();
                while (rest.hasNext()) {
                    if (!rest.next().getNodes().contains(n)) {
                        nbr--;
                        break;
                    }
                }
            }
        }
        
        // This divides by the number of nodes in the whole network, so an empty network gives NaN
        // or Infinity.
        return (float)nbr/project.getNetwork().getNodes(false).size();
    }




    // implementation of update in Observer interface
    @Override
    public void update(Observable o, Object arg) {
        // Events from other sources, or other events, are ignored.
        if (o == mainGUI && arg == StructuralReasonerGUI.Event.NEW_PROJECT) {
            // Re-set all the states
            reset();
            return;
        }
    }

}
