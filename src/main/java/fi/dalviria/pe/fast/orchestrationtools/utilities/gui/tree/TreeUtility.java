/*
 * Static helpers for a JTree: expandPath opens the deepest non-leaf node of a root-first node
 * array, and pathExists checks that such an array follows real parent-child links of a TreeModel,
 * starting at its root.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree;

import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeUtility {

	public static void expandPath(Object[] path, JTree tree){
		int pathLength = path.length;
		TreePath treePath = null;
		
		// Arrays of zero or one node are ignored, so a lone root is never expanded here.
		if(pathLength < 2)
			return;

		// if the last node is not leaf, the last node will
		// be expanded as well
		if(tree.getModel().isLeaf(path[pathLength-1]))
			treePath = new TreePath(Arrays.copyOf(path, pathLength-1));
		else
			treePath = new TreePath(path);
			
		tree.expandPath(treePath);
	}
	
	public static boolean pathExists(Object[] toRoot, TreeModel treeModel) {

		if (toRoot == null || toRoot.length == 0)
			return false;

		Object parent = treeModel.getRoot();

		if (!parent.equals(toRoot[0]))
			return false;

		for (int i = 1; i < toRoot.length; i++) {
			Object child = toRoot[i];
			// A negative index means this element is not a child of the previous one, so the chain
			// breaks and the path is rejected.
			if (treeModel.getIndexOfChild(parent, child) < 0)
				return false;
			else
				parent = child;
		}

		return true;
	}
}
