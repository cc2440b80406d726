package fi.dalviria.pe.movida.analysis.modelchecking;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class implements a custom label data-structure. A label is simple
 * character string. Labels can be added to states and checked whether they are
 * labeled with a given labeled.
 */
public class Label {
    // Maps a vertex number to one set of labels.
    // Each vertex might contain
    // a label to denote it is on fulfill the set of relevant formulas.
    private HashMap<Integer, Vector<String>> formulas = new HashMap<Integer, Vector<String>>();

    
    /**
     * Add a label for a vertex.
     */
    public void addLabel(String formula, int vertexNo) {
        Vector<String> list;
        // Get the set of labels.
        list = formulas.get(new Integer(vertexNo));
        // A vertex with no labels has no entry, so its list is created on first use.
        if(list == null) {
            list = new Vector<String>();
            formulas.put(new Integer(vertexNo), list);
        }
        // Add the label.
        if(!list.contains(formula)) {
            list.add(formula);
        }
    }
    
    /**
     * Checks if a label has been set.
     */
    public boolean isLabeledWith(String formula, int node) {
        boolean value;
        
        value = false;
        // Get the set of labels.
        Vector<String>list = formulas.get(new Integer(node));
        // A vertex that was never labeled reads as not labeled, never as an error.
        if(list != null) {
            value = list.contains(formula);
        }
        return value;
    }
    
    /**
     * Reset all labels.
     */
    public void clear()
    {
        formulas.clear();
    }
}
