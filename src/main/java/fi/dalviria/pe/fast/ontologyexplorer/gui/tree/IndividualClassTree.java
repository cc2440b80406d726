/*
 * Tree that labels each class node with OWLUtility's string form, plus the number of its direct
 * instances in parentheses when that number is above zero. An OntModel node is labelled "Model",
 * and any other value keeps JTree's default text.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.tree;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class IndividualClassTree extends JTree
{

    @SuppressWarnings("unused")

	public IndividualClassTree(TreeModel model, OwlModel om)
    {
        super(model);
    }

    @Override
    public String convertValueToText(Object value, boolean selected, 
    		boolean expanded, boolean leaf, int row, boolean hasFocus) {
    	
        String item = super.convertValueToText(value, selected, expanded, 
        				leaf, row, hasFocus);

        if (value instanceof OntModel)
        {
        	return "Model";
        }
        else if (value instanceof OntClass)
        {
        	OntClass oc = (OntClass)value;
        	OntModel om = oc.getOntModel();
            item = OWLUtility.convertToString(oc, om);
            
            // Counted on every render; a class with 3 direct instances shows as "Label (3)", one
            // with none shows no suffix.
            int indcount = oc.listInstances(true).toList().size();
            if (indcount > 0) {
            	item += " ("+indcount+")";
            }
        }
        return item;
    }
}
