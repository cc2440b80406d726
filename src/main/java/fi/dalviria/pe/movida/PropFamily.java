/*
 * Groups PropEditable objects in insertion order under a name, and exposes the group as a Swing
 * tree node whose children are those members.
 */
package fi.dalviria.pe.movida;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * A structure for grouping properties
 */

public class PropFamily implements TreeNode {
    /**
     * The Vector's order is the child order reported to a tree through getChildAt and getIndex.
     */
    private Vector propEditables = new Vector();
    private String name = "A Family";
    private TreeNode parent;

    public PropFamily(TreeNode parent) {
        this.parent = parent;
    }

    /**
     * Returns null for an index at or past the end, but a negative index still makes elementAt
     * throw.
     */
    public PropEditable getPropEditable(int i) {
        if (i >= propEditables.size()) {
            return null;
        }
        return (PropEditable) propEditables.elementAt(i);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public void addPropEditable(PropEditable propEditable) {
        propEditables.addElement(propEditable);
    }

    public int getFamilySize() {
        return propEditables.size();
    }

    /*
    * Methods from TreeNode interface
    */

    public Enumeration children() {
        return propEditables.elements();
    }

    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * Casts the member to TreeNode, so members shown in a tree must also implement TreeNode.
     * Unlike getPropEditable, an index out of range throws here instead of returning null.
     */
    public TreeNode getChildAt(int i) {
        return (TreeNode) propEditables.elementAt(i);
    }

    public int getChildCount() {
        return propEditables.size();
    }

    /**
     * Returns -1 when no member is equal. It calls equals on node, so a null node throws.
     */
    public int getIndex(TreeNode node) {
        for (int i = 0; i < propEditables.size(); i++) {
            if (node.equals(propEditables.elementAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public TreeNode getParent() {
        return parent;
    }

    /**
     * A family counts as a leaf only while empty, even though getAllowsChildren is always true.
     */
    public boolean isLeaf() {
        return propEditables.isEmpty();
    }

    public void removeAllElements() {
        propEditables.removeAllElements();
    }

    /**
     * Vector.remove removes only the first equal member.
     */
    public void remove(PropEditable propEditable) {
        propEditables.remove(propEditable);
    }
}
