package fi.dalviria.pe.movida;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * A leaf of a property tree: one property (by its index) of a PropEditable, shown as
 * name: "value". The owner is also the tree parent when it is a tree node.
 */
public class PropTreeNode implements TreeNode {
    private PropEditable owner;
    private String name;
    private String value;
    private int propIndex;

    public PropTreeNode(PropEditable owner, String name, String value, int propIndex) {
        this.owner = owner;
        this.name = name;
        this.value = value;
        this.propIndex = propIndex;
    }

    public PropTreeNode(PropTreeNode node) {
        // The copy shares the same owner and index, so setValue on either node writes to the same
        // element property.
        this(node.owner, node.name, node.value, node.propIndex);
    }

    public PropEditable getPropEditable() {
        return owner;
    }

    public int getPropIndex() {
        return propIndex;
    }

    public String getValue() {
        return value;
    }

    /**
     * Writes the value through to the owner; the owner may reject it with
     * IllegalArgumentException, and then this node keeps its old value.
     */
    public void setValue(String value) throws IllegalArgumentException {
        // The owner is written first, so a refused value throws before this node's value changes.
        owner.setProperty(propIndex, value);
        this.value = value;
    }

    public String toString() {
        return name + ": \"" + value + "\"";
    }

    public Enumeration children() {
        return Collections.emptyEnumeration();
    }

    public boolean getAllowsChildren() {
        return false;
    }

    public TreeNode getChildAt(int childIndex) {
        // A leaf has no children, so every index is out of range, matching getChildCount of 0.
        throw new ArrayIndexOutOfBoundsException(childIndex);
    }

    public int getChildCount() {
        return 0;
    }

    public int getIndex(TreeNode node) {
        // -1 is the TreeNode answer for a node that is not a child of this one; a leaf has none.
        return -1;
    }

    public TreeNode getParent() {
        // A null parent makes this node a tree root when the owner is not itself a tree node.
        return owner instanceof TreeNode ? (TreeNode) owner : null;
    }

    public boolean isLeaf() {
        return true;
    }
}
