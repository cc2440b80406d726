package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Simple action for clearing the user-provided XML structure.
 */
public class ClearXmlStructureAction extends AbstractAction {
    
    private JTree inputTree;

    /**
     * Creates a new action for erasing XML content in given tree view.
     * @param inputTree the tree in which the action will operate on.
     */
    public ClearXmlStructureAction(JTree inputTree) {
        super("Reset");
        putValue(AbstractAction.SHORT_DESCRIPTION,
                "Erase user-specified XML structure and reset to defaults");
        this.inputTree = inputTree;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // This assumes the model is a DefaultTreeModel whose root is a MessageNode; any other
        // model fails on the casts below.
        TreeModel treeModel = inputTree.getModel();
        MessageNode messageNode = (MessageNode)treeModel.getRoot();
        // Re-construct the message node with empty prior content
        MessageNode newRoot = new MessageNode(messageNode.getSchemaObject());
        ((DefaultTreeModel)treeModel).setRoot(newRoot);
        // Ensure that all the rows are expanded
        int row = 0;
        // getRowCount grows as rows expand, so the loop re-reads it on each pass and reaches
        // nested rows revealed by earlier expansions.
        while (row < inputTree.getRowCount()) {
            inputTree.expandRow(row++);
        }
    }    
}
