/*
 * Renders table cells holding Jena resources, literals, null or other objects as text with a
 * tooltip. Resource labels are built with the OwlModel given to setModel.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.table;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ResourceTableRenderer extends DefaultTableCellRenderer {
    private static final String NO_VALUE = "(No Value)";
    private OwlModel model;
    
    public synchronized void setModel(OwlModel model) {
        this.model = model;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        String text = "";
        String tooltip = null;
        
        // A named resource gets its URI as the tooltip. An anonymous one has a null URI and reuses
        // its label text.
        if (value instanceof Resource) {
            Resource resource = (Resource) value;
            text = OWLUtility.convertToString(resource, model, /* Forces using name->label conversion */true);
            String uri = resource.getURI();
            if (uri != null) {
                tooltip = uri;
            } else {
                tooltip = text;
            }
        } else if (value instanceof Literal) {
            Literal literal = (Literal) value;
            // Literals show their Java value, so a typed 42 shows as 42, without datatype or
            // language.
            text = literal.getValue().toString();
            tooltip = text;
        } else if (value == null) {
            text = NO_VALUE;
        } else {
            text = value.toString();
            if (!text.isEmpty())
                tooltip = text;
        }
        
        // Set text and tool tip.
        component.setText(text);
        // A null tooltip clears any tooltip left on this shared component by an earlier cell.
        component.setToolTipText(tooltip);
        return component;
    }
}
