/*
 * Backs a three-column table of SWRL rules: an execute checkbox, the rule's resource and its
 * expression text. setModel extracts the rules from the union model, marks them all for execution
 * and sorts them. The selections BitSet keeps one bit per row position, so it must be rebuilt
 * whenever rules change order or length. Name edits rename the rule resource through OWLUtility
 * and re-sort the list, and expression edits pass the new text to the parser. eraseRow removes a
 * row and shifts the bits above it down.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.table;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.SWRLRule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.SWRLRuleParser;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.SWRLRuleImpl;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.SWRLRuleParserImpl;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public class SwrlRuleTableModel extends AbstractTableModel {
    public static final String[] COLUMN_HEADERS = {"Execute", "Rule Name", "Rule Expression"};
    
    private static final Logger LOGGER = Logger.getLogger(SwrlRuleTableModel.class.getPackage().getName());
    private List<SWRLRule<OntResource>> rules = new ArrayList<SWRLRule<OntResource>>();
    /**
     * Bit i is set when row i is checked for execution. Bits follow positions, not rule
     * identities.
     */
    private BitSet selections = new BitSet();
    @SuppressWarnings({"unchecked", "rawtypes"})
    private SWRLRuleParser<OntResource> parser = (SWRLRuleParser) new SWRLRuleParserImpl();
    private OwlModel owlModel;
    
    public SwrlRuleTableModel(OwlModel owlModel) {
        this.owlModel = owlModel;
    }
    
    public void setModel(OwlModel m) {
        rules.clear();
        selections.clear();
        if (m != null) {
            OWLUtility.extractRules(m.getUnionModel(), rules);
            // All rules start selected. Setting the bits before sorting is harmless, since every
            // bit from 0 to size-1 is set.
            if (!rules.isEmpty())
                selections.set(0, rules.size());
        }
        Collections.sort(rules);
        fireTableDataChanged();
    }
    
    @Override
    public int getRowCount() {
        return rules.size();
    }
    
    @Override
    public int getColumnCount() {
        return COLUMN_HEADERS.length;
    }
    
    @Override
    public String getColumnName(int column) {
        return COLUMN_HEADERS[column];
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0: // Execute rules
                // The bit is returned boxed as a Boolean, so getColumnClass reports Boolean for
                // this column.
                return selections.get(rowIndex);
            case 1: // Rule Name
                return rules.get(rowIndex).getImplementation();
            case 2: // Rule Expression
                return rules.get(rowIndex).toString(owlModel);
        }
        return null;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 1)
            return OntResource.class;
        // The other columns take the runtime class of row 0's value.
        return getValueAt(0, columnIndex).getClass();
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0: // Check which rules to execute
                return true;
            case 1: // Can edit name.
            case 2: // Can edit expression.
                // Name and expression are locked for rules that isImported reports as imported.
                return !rules.get(rowIndex).isImported(owlModel);
        }
        return true;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // An out-of-range row is logged and ignored rather than thrown.
        if (rowIndex >= rules.size()) {
            LOGGER.severe("Attempt to access rule on row " + rowIndex + " (number of rows is " + rules.size() + ").");
            return;
        }
        // The cast requires every extracted rule to be a SWRLRuleImpl, because setImplementation
        // is called on it below.
        SWRLRuleImpl ruleObject = (SWRLRuleImpl) rules.get(rowIndex);
        OntResource ruleResource = ruleObject.getImplementation();
        OntModel model = ruleResource.getOntModel();

        Object oldValue = getValueAt(rowIndex, columnIndex);
        // Writing back an unchanged value does nothing.
        if (aValue.equals(oldValue))
            return;
        switch (columnIndex) {
            case 0: // Toggle selected
                boolean oldState = selections.get(rowIndex);
                selections.set(rowIndex, !oldState);
                break;
            case 1: // Change name
                String oldName = ruleResource.getURI();
                String newName = (String) aValue;
                OntResource resource = (OntResource) getValueAt(rowIndex, columnIndex);
                // renameResource returns the URI the resource ends up with. If that equals the old
                // URI, nothing is stored or resorted. Otherwise the renamed OntResource is looked
                // up in the rule's OntModel and set on the rule.
                String resourceName = OWLUtility.renameResource(resource, newName, owlModel);
                if (resourceName.equals(oldName))
                    return;
                ruleResource = model.getOntResource(resourceName);
                ruleObject.setImplementation(ruleResource);

                // Renaming can move the rule in the sort order, so all rows are repainted and the
                // selection bits are reordered with them.
                List<SWRLRule<OntResource>> selectedRules = new ArrayList<SWRLRule<OntResource>>();
                // Checked rules are collected by identity before the sort, and each row holding
                // one of them gets its bit back afterwards. With rules A, B, C and only B checked,
                // renaming A so that it sorts last gives B, C, A with bit 0 set.
                for (int i = selections.nextSetBit(0); i >= 0; i = selections.nextSetBit(i+1))
                    selectedRules.add(rules.get(i));
                Collections.sort(rules);
                selections.clear();
                for (int i = 0; i < rules.size(); i++)
                    for (SWRLRule<OntResource> selectedRule : selectedRules)
                        if (selectedRule == rules.get(i))
                            selections.set(i);
                // Every row is reported as updated, because the sort may have moved any of them.
                fireTableRowsUpdated(0, getRowCount() - 1);
                break;
            case 2: // Change expression
                String expression = (String) aValue;
                // parseRule gets the rule's resource and the OwlModel along with the text. No
                // table event is fired here.
                parser.parseRule(expression, ruleResource, owlModel);
                break;
        }
    }
    
    public void eraseRow(int index) {
        // Adjust selection bit-vector
        BitSet newSelections = new BitSet(selections.size());
        // Bits below index stay, the bit at index is dropped, and each bit above it moves down by
        // one. With bits {0, 2, 3} and index 2, the result is {0, 2}.
        for (int i = selections.nextSetBit(0); i >= 0; i = selections.nextSetBit(i+1)) {
            int newIndex = i;
            if (i == index)
                continue;
            else if (i > index)
                newIndex = i - 1;
            newSelections.set(newIndex);
        }
        selections = newSelections;
        
        // Remove the rule itself.
        rules.remove(index);
        fireTableRowsDeleted(index, index);
    }
}
