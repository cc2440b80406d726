package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

/**
 * Action that adds a new child for XML tree.
 */
public class AddXmlChildNodeAction extends AbstractAction {
    
    private JTree inputTree;

    /**
     * Creates a new action for adding a child element in given tree view.
     * @param inputTree the tree in which the action will operate on.
     */
    public AddXmlChildNodeAction(JTree inputTree) {
        // The constructor stores the tree before checking it, so a null argument fails here at
        // construction time instead of later in actionPerformed.
        super("Add item");
        this.inputTree = inputTree;
        if (inputTree == null) {
            throw new NullPointerException("The tree argument cannot be null!");
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // This assumes the selected node is an ExtendableXMLNode; with no selection, path is null
        // and the action does nothing.
        TreePath path = inputTree.getSelectionPath();
        if (path == null) {
            return;
        }
        ExtendableXMLNode node = (ExtendableXMLNode)path.getLastPathComponent();
        List<QName> allowedChildElements = node.getAllowedChildElements();
        if (allowedChildElements.isEmpty()) {
            // No items allowed - cannot add children
            return;
        }
        // With a single allowed name the dialog is skipped and that name is used directly; the
        // dialog also preselects the first name.
        QName newChildName = allowedChildElements.get(0);
        if (allowedChildElements.size() > 1) {
            // Ask the user which element to create
            newChildName = (QName)JOptionPane.showInputDialog(inputTree,
                    "Select which child element to create.",
                    "Add Item",
                    JOptionPane.PLAIN_MESSAGE, null,
                    allowedChildElements.toArray(), allowedChildElements.get(0));
            // A null result means the user cancelled the dialog, so nothing is created.
            if (newChildName == null) {
                return;
            }
        }
        // Create the element
        if (node.createChildNode(newChildName) != null) {
            // createChildNode appends to the end of the child list, so the new node is reported at
            // index count minus one.
            int[] childIndices = new int[] {
                node.getChildCount() - 1
            };
            ((DefaultTreeModel)inputTree.getModel()).nodesWereInserted(node, childIndices);
        }
        // The action is enabled only while the node still accepts children, for example until an
        // element with maxOccurs 1 exists.
        setEnabled(node.getAllowsChildren());
    }
}
