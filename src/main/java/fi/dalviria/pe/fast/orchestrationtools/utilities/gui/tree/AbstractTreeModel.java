package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree;

import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model over any node objects: subclasses supply only getChildren and getParent, and child
 * lookup, counts and events are built on those two.
 */
public abstract class AbstractTreeModel implements TreeModel {

	private EventListenerList listeners = new EventListenerList();

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(TreeModelListener.class, l);
	}

	@Override
	public Object getChild(Object parent, int index) {
		return getChildren(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return getChildren(parent).size();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return getChildren(parent).indexOf(child);
	}

	// Abstract model methods

	protected abstract List<?> getChildren(Object node);

	@Override
	public boolean isLeaf(Object node) {
		// A node counts as a leaf whenever its child list is empty, so empty branches show as
		// leaves.
		return getChildCount(node) == 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public abstract Object getParent(Object node);

	/**
	 * Returns a path from the root to node. The array contains objects for each
	 * level of the tree, including the node
	 * @return
	 * An array of Object objects.
	 */
	public Object[] getPathToRoot(Object node) {
		// A null node yields just the root, so callers get a one-element path instead of an
		// exception.
		if (node == null || node.equals(getRoot())) {
			return new Object[] { getRoot() };
		} else
			return getPathToRoot(node, new Object[] { null, node });
	}

	/**
	 * Recursive part of getPathToRoot(Object node).
	 * @return
	 * An array of Object objects.
	 */
	private Object[] getPathToRoot(Object node, Object[] path) {
		Object parent = getParent(node);
		path[0] = parent;
		// Recursion stops only at the root, so every node passed here must have a chain of parents
		// reaching getRoot(), or getParent eventually returns null and equals throws.
		if (parent.equals(getRoot()))
			return path;
		else {
			// leave an empty first slot for the next ancestor
			Object[] longerPath = new Object[path.length + 1];
			// Each step shifts the path right by one, so a node three levels deep goes [null, n]
			// -> [null, p, n] -> [root, p, n].
			System.arraycopy(path, 0, longerPath, 1, path.length);
			return getPathToRoot(parent, longerPath);
		}
	}

	// Functions for firing model events

	public void nodeChanged(Object node) {
		// The event is built only when at least one listener exists, which skips the path walk for
		// unobserved models.
		TreeModelEvent event = null;
		// Guaranteed to return a non-null array
		TreeModelListener[] listenerList = listeners
				.getListeners(TreeModelListener.class);

		// Notify each listener, creating the event lazily
		for (TreeModelListener listener : listenerList) {
			if (event == null) {
				// The event path ends at the parent and names the node by index, as TreeModelEvent
				// expects for changed children, so the node must not be the root.
				Object parent = getParent(node);
				Object[] path = getPathToRoot(parent);
				int[] childIndices = { getIndexOfChild(parent, node) };
				Object[] children = { node };
				event = new TreeModelEvent(this, path, childIndices,
						children);
			}
			listener.treeNodesChanged(event);

		}
	}

	public void nodeStructureChanged(Object node) {
		TreeModelEvent event = null;
		// Guaranteed to return a non-null array
		TreeModelListener[] listenerList = listeners
				.getListeners(TreeModelListener.class);

		// Notify each listener, creating the event lazily
		for (TreeModelListener listener : listenerList) {
			if (event == null)
				event = new TreeModelEvent(this, new Object[] { node });
			listener.treeStructureChanged(event);
		}
	}

	public void nodesWereInserted(Object parent, int[] childIndices) {
		TreeModelEvent event = null;
		// Children are looked up before notifying, so the indices must already refer to the
		// inserted nodes in the updated model.
		Object[] children = new Object[childIndices.length];
		for (int i = 0; i < childIndices.length; i++) {
			children[i] = getChild(parent, childIndices[i]);
		}
		// Guaranteed to return a non-null array
		TreeModelListener[] listenerList = listeners
				.getListeners(TreeModelListener.class);

		// Notify each listener, creating the event lazily
		for (TreeModelListener listener : listenerList) {
			if (event == null)
				event = new TreeModelEvent(this, new Object[] { parent },
						childIndices, children);
			listener.treeNodesInserted(event);

		}
	}

	/**
	 * Removed children are passed in because they can no longer be looked up from the model once
	 * they are gone.
	 */
	public void nodesWereRemoved(Object parent, int[] childIndices,
			Object[] removedChildren) {
		TreeModelEvent event = null;
		// Guaranteed to return a non-null array
		TreeModelListener[] listenerList = listeners
				.getListeners(TreeModelListener.class);

		// Notify each listener, creating the event lazily
		for (TreeModelListener listener : listenerList) {
			if (event == null)
				event = new TreeModelEvent(this, new Object[] { parent },
						childIndices, removedChildren);
			listener.treeNodesRemoved(event);
		}
	}

}
