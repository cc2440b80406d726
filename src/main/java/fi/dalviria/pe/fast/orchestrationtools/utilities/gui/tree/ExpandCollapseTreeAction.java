package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Expands or collapses the selected subtree of a {@link JTree},
 * or the whole tree when nothing is selected
 * 
 *
 */
public class ExpandCollapseTreeAction extends AbstractAction{
	
	private JTree tree;
	private boolean expand;
	
	public ExpandCollapseTreeAction(String name, boolean expand){
		super(name);
		this.expand = expand;
	}
	
	/**
	 * Constructor setting the JTree to be operated
	 * @param selectionTree
	 * @param name
	 * @param expand
	 */
	public ExpandCollapseTreeAction(JTree selectionTree, String name, boolean expand){
		this(name, expand);
		tree = selectionTree;
	}
	
	/**
	 * Sets JTree to be operated to the JTree provided. 
	 * @param tree
	 */
	public void setTree(JTree tree){
		this.tree = tree;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The tree must be set, either by constructor or setTree, before the action fires, or this
		// throws.
		TreePath path = tree.getSelectionPath();
		// With no selection the whole tree from the root is expanded or collapsed.
		if(path == null){
			path = new TreePath(tree.getModel().getRoot());
		}
		expandOrCollapseAll(path);
	}

	private void expandOrCollapseAll(TreePath treePath){
		expandOrCollapseAll(treePath, tree, expand);
	}
	
	/**
	 * Performs all child node expanding or collapsing.
	 * @param treePath
	 * @param tree
	 * @param expand
	 */
	public static void expandOrCollapseAll(TreePath treePath, JTree tree, boolean expand){
		// Children are handled before the node itself, so collapsing leaves nested paths collapsed
		// too, and expanding reaches every descendant.
		Object previousNode = treePath.getLastPathComponent();
		TreeModel model = tree.getModel();

		for(int i = 0; i < model.getChildCount(previousNode); i++){
			Object child = model.getChild(previousNode, i);
			TreePath newPath = treePath.pathByAddingChild(child);
			expandOrCollapseAll(newPath, tree, expand);
		}
		
		if(expand)
			tree.expandPath(treePath);
		else
			tree.collapsePath(treePath);
	}
	
	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
