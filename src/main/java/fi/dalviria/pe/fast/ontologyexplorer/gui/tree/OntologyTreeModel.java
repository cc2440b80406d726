package fi.dalviria.pe.fast.ontologyexplorer.gui.tree;

import fi.dalviria.pe.fast.ontologyexplorer.gui.Olingvo;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Abstract tree model for the OWL model.
 */
public abstract class OntologyTreeModel implements TreeModel {

	/**
	 * Builds TreeModel events from the abstract getParent and getChildren, recomputing children on
	 * every query.
	 */
	private static final Logger logger = Logger
			.getLogger(Olingvo.class.getPackage().getName());

	private Vector<TreeModelListener> treeModelListeners = new Vector<TreeModelListener>();

	public abstract void setModel(OwlModel model);

	@Override
	public Object getChild(Object parent, int index) {
		// Children are recomputed on every call, so the index is valid only while the underlying
		// model is unchanged.
		List<?> children = getChildren(parent);
		return children.get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return getChildren(parent).size();
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildren(node).isEmpty();
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		logger.info("Path " + path + " changed to new value " + newValue);

		Object node = path.getLastPathComponent();
		TreePath parentPath = path.getParentPath();
		Object parent = null;
		int[] childIndices = null;
		Object[] children = new Object[] { node };

		if (parentPath != null) {
			parent = parentPath.getLastPathComponent();
			// A child missing from the parent's list gives index -1 in the event.
			childIndices = new int[] { getIndexOfChild(parent, node) };
		}
		fireTreeNodesChanged(parent, childIndices, children);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return getChildren(parent).indexOf(child);
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		treeModelListeners.addElement(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.removeElement(l);
	}

	/**
	 * Getting parent method that works with the getChildren method to form
	 * an abstraction of the OWL tree model
	 * @param node The tree node in question
	 * @return The parent node of this tree model
	 */
	public abstract Object getParent(Object node);

	/**
	 * Getting children method that works with the getParent method to form
	 * an abstraction of the OWL tree model
	 * @param parent the parent node from which to get children
	 * @return a list of children nodes
	 */
	public abstract List<Object> getChildren(Object parent);

	/**
	 * Updates any listeners that the entire tree should be reloaded.
	 */
	public void reload() {
		reload(getRoot());
	}

	/**
	 * Notifies listeners that the structure below the given node has changed.
	 */
	public void reload(Object object) {
		fireTreeStructureChanged(object);
	}

	/**
	 * Invoke this method after you've removed some nodes from parent.
	 */
	public void nodesWereRemoved(Object parent, int[] childIndices, Object[] removedChilden)
	{
		if(parent != null && removedChilden != null) {
			fireTreeNodesRemoved(parent, childIndices, removedChilden);
		} 
	}

	/**
	 * Invoke this method after you've inserted some TreeNodes into node.
	 * childIndices should be the index of the new elements and must be sorted
	 * in ascending order.
	 */
	public void nodesWereInserted(Object parent, int[] childIndices, Object[] insertedNodes)
	{
		if(parent != null && childIndices != null) {
			fireTreeNodesInserted(parent, childIndices, insertedNodes);
		} 
	}

	/**
	 * Invoke this method after you've changed how node is to be represented in
	 * the tree.
	 */
	public void nodeChanged(Object node) {
		Object parent = getParent(node);
		if (parent != null) {
			int index = getIndexOfChild(parent, node);
			logger.info("Node at index " + index + " changed");
			nodesWereChanged(parent, new int[] {index});
		} else {
			nodesWereChanged(node, null);
		}
	}

	/**
	 * Invoke this method if you've modified the TreeNodes upon which this model
	 * depends. The model will notify all of its listeners that the model has
	 * changed below the node <code>node</code> IDENTIFED BY childIndices.
	 */
	public void nodesWereChanged(Object node, int[] changedIndices) {

		TreeModelEvent e = null;

		// Changes reported against the root carry no child indices; for any other node an empty
		// index array sends no event.
		if (node == null) return;

		if (node == getRoot()) {
			e = new TreeModelEvent(this, getPathToRoot(node), null, null);		
		} else {
			if (changedIndices == null || changedIndices.length <= 0) {
				return;
			}

			Object[] childNodes = new Object[changedIndices.length];
			for (int i = 0; i < changedIndices.length; ++i) {
				childNodes[i] = getChild(node, changedIndices[i]);
			}
			e = new TreeModelEvent(this, getPathToRoot(node), changedIndices, childNodes);
		}

		for (TreeModelListener tml : treeModelListeners) {
			tml.treeNodesChanged(e);
		}
	}

	/**
	 * Notifies all listeners that have registered interest for notification on
	 * this event type. The event instance is lazily created using the
	 * parameters passed into the fire method.
	 */
	private void fireTreeNodesInserted(Object nn, int[] childIndices, Object[] childNodes) {
		TreeModelEvent e = null;

		for (TreeModelListener l : treeModelListeners) {
			if (e == null) {
				e = new TreeModelEvent(this, getPathToRoot(nn), childIndices, childNodes);
			}
			l.treeNodesInserted(e);
		}
	}

	/**
	 * Notifies all listeners that have registered interest for notification on
	 * this event type. The event instance is lazily created using the
	 * parameters passed into the fire method.
	 */
	private void fireTreeNodesRemoved(Object parent, int[] childIndices, Object[] removedNodes) {
		TreeModelEvent e = null;		

		for (TreeModelListener l : treeModelListeners) {
			if (e == null) {
				e = new TreeModelEvent(this, getPathToRoot(parent), childIndices, removedNodes);
			}
			l.treeNodesRemoved(e);
		}
	}

	/**
	 * Notifies all listeners that have registered interest for notification on
	 * this event type. The event instance is lazily created using the
	 * parameters passed into the fire method.
	 */
	public void fireTreeStructureChanged(Object nn) {
		TreeModelEvent e = null;		

		// A null node below a set root sends nothing. A null root, as after setModel(null), is sent
		// with a null path, which JTree takes as a new, empty tree.
		if (nn == null && getRoot() != null) return;

		for (TreeModelListener l : treeModelListeners) {
			if (e == null) {
				// Built lazily, so no path is computed when there are no listeners.
				e = new TreeModelEvent(this, getPathToRoot(nn));
			}
			l.treeStructureChanged(e);
		}
	}


	/**
	 * Notifies all listeners that have registered interest for notification on
	 * this event type. The event instance is lazily created using the
	 * parameters passed into the fire method.
	 */
	private void fireTreeNodesChanged(Object parent, int[] childIndices, Object[] children) {
		TreeModelEvent e = null;		

		for (TreeModelListener l : treeModelListeners) {
			if (e == null) {
				e = new TreeModelEvent(this, getPathToRoot(parent), childIndices, children);
			}
			l.treeNodesChanged(e);
		}
	}

	/**
	 * Notifies all listeners that the structure of the whole tree has changed.
	 */
	public void fireTreeStructureChanged() {
		fireTreeStructureChanged(getRoot());
	}

	/**
	 * Returns the path to the node such that the first element is the root node
	 * and the last element is node. Returns null if node is null or cannot be
	 * reached from the root.
	 */
	public Object[] getPathToRoot(Object node) {
		return getPathToRoot(node, 0);
	}

	/**
	 * Builds the parents of node up to and including the root node, where the
	 * original node is the last element in the returned array. The length of
	 * the returned array gives the node's depth in the tree.
	 * 
	 * @param depth
	 *            uses depth to determine the array size
	 */
	private Object[] getPathToRoot(Object node, int depth) {
		// depth counts nodes from the original node up to here; the root allocates the array. For
		// root→A→B, B is called at depth 1, the root is reached at depth 3, and a length-3 array
		// is filled back to front as [root, A, B].
		++depth;
		Object[] path = null;
		if (node == null) {
			return path;
		}

		// equals, not identity, so a root found by a different but equal object still ends the
		// walk; a chain that never reaches the root gives null.
		if (node.equals(getRoot())) {
			path = new Object[depth];
		} else {
			path = getPathToRoot(getParent(node), depth);
		}

		if (path != null) {
			path[path.length - depth] = node;
		}
		return path;
	}

}
