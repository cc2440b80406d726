/*
 * Backs a three-column table of one resource's annotation statements, with property, value and
 * language columns. setSubject or update rebuilds the rows from the union model, keeping
 * statements whose predicate is an instance of owl:AnnotationProperty, and then fires a full data
 * change. An edit replaces one literal statement in the subject's own model and calls update, so
 * row indexes may be renumbered after every edit. The application core supplies the OwlModel used
 * for reading and the base model used for the editability check.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.table;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;

import fi.dalviria.pe.fast.ontologyexplorer.gui.OlingvoCore;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class AnnotationTableModel extends AbstractTableModel {
    /**
     * Header positions match the column indexes handled in getValueAt and setValueAt.
     */
    private static final String[] COLUMN_HEADERS = {"Property", "Value", "Language"};
    private Resource subject;
    /**
     * Cached rows in the order the union model lists them, valid only until the next update.
     */
    private List<Statement> annotations = new ArrayList<Statement>();
    private OlingvoCore mainApplication;
    
    public AnnotationTableModel(OlingvoCore app) {
        mainApplication = app;
    }
    
    @Override
    public int getRowCount() {
        return annotations.size();
    }
    
    @Override
    public int getColumnCount() {
        return COLUMN_HEADERS.length;
    }
    
    @Override
    public String getColumnName(int column) {
        return COLUMN_HEADERS[column];
    }
    
    /**
     * A row is editable only if its object is a literal and its exact statement is in the active
     * model's base model, so imported or inferred annotations stay read-only.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The property column is never editable.
        if (columnIndex == 0)
            return false;
        Property p = (Property) getValueAt(rowIndex, 0);
        RDFNode object = (RDFNode) getValueAt(rowIndex, 1);
        return object.isLiteral() && mainApplication.getModel().getActiveModel().getBaseModel().contains(subject, p, object);
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Statement annotation = annotations.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return annotation.getPredicate();
            case 1:
                return annotation.getObject();
            default: // Return the language code
                // Column 2, and any index above it, gives the literal's language tag. A resource
                // object gives null.
                RDFNode node = annotation.getObject();
                if (node.canAs(Literal.class)) {
                    return node.asLiteral().getLanguage();
                }
        }
        return null;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Writes go to the model the subject resource belongs to, not to the union model the rows
        // were read from.
        Model m = subject.getModel();
        // Only rows with a literal object are editable, so the cast holds.
        Literal oldLiteral = (Literal) getValueAt(rowIndex, 1);
        Property p = (Property) getValueAt(rowIndex, 0);
        Literal newLiteral;
        
        // What column was edited?
        switch (columnIndex) {
            case 1: // Set value
                String value = aValue.toString();
                // A value edit keeps the old language tag, so changing "hello"@en to "hi" stores
                // "hi"@en. The old triple is removed before the new one is added.
                newLiteral = m.createLiteral(value, oldLiteral.getLanguage());
                m.remove(subject, p, oldLiteral);
                m.add(subject, p, newLiteral);
                update();
                break;
            case 2: // Set language
                String language = aValue.toString();
                // A language edit keeps the text of getValue().toString() and creates a new string
                // literal with the given tag.
                newLiteral = m.createLiteral(oldLiteral.getValue().toString(), language);
                m.remove(subject, p, oldLiteral);
                m.add(subject, p, newLiteral);
                update();
                break;
        }
    }
    
    public Resource getSubject() {
        return subject;
    }
    
    /**
     * Setting a new subject reloads the rows. A null subject gives an empty table.
     */
    public void setSubject(Resource selected) {
        subject = selected;
        update();
    }
    
    public void update() {
        annotations.clear();
        if (subject != null) {
            // The union model also yields statements from imports and inference, which
            // isCellEditable then keeps read-only.
            StmtIterator i = mainApplication.getModel().getUnionModel().listStatements(subject, null, (RDFNode) null);
            OwlModel m = mainApplication.getModel();
            while (i.hasNext()) {
                Statement s = i.next();
                Property p = s.getPredicate();
                if (OWLUtility.isInstanceOf(OWL.AnnotationProperty, p, m))
                    annotations.add(s);
            }
        }
        fireTableDataChanged();
    }
}
