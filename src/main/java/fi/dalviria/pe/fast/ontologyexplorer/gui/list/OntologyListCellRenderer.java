package fi.dalviria.pe.fast.ontologyexplorer.gui.list;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.gui.Olingvo;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders Jena resources and literals as text from the OwlModel; any other value keeps the default
 * rendering.
 */
public class OntologyListCellRenderer extends DefaultListCellRenderer {
    private boolean preferName;
    private OwlModel model;
    
    public OntologyListCellRenderer(OwlModel model) {
        this(model, true);
    }
    
    public OntologyListCellRenderer(OwlModel model, boolean preferName) {
        this.model = model;
        this.preferName = preferName;
    }
    
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass sets colours, borders and the value's toString; the branches below only
        // override text, tooltip and icon.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        
        // Decide what to show on the cell.
        if (value instanceof Resource) {
            Resource resource = (Resource) value;
            String text = OWLUtility.convertToString(resource, model, preferName);
            setText(text);
            // Blank nodes have no URI, so the display text doubles as their tooltip.
            if (resource.isAnon())
                setToolTipText(text);
            else
                setToolTipText(resource.getURI());
            setIcon(Olingvo.getResourceIcon(resource, model));
        } else if (value instanceof Literal) {
            Literal literal = (Literal) value;
            setText(OWLUtility.convertToString(literal, model));
            // The tooltip shows the literal's full string form, which may differ from the
            // converted display text.
            setToolTipText(literal.toString());
        }
        
        return this;
    }
    
    /**
     * Returns the model that is used to form text labels for the resources and
     * literals.
     * 
     * @return the used OWLModel in this object.
     */
    public OwlModel getModel() {
        return model;
    }
    
    /**
     * Sets the model that is used to form text labels for the resources and
     * literals.
     */
    public void setModel(OwlModel model) {
        this.model = model;
    }
}
