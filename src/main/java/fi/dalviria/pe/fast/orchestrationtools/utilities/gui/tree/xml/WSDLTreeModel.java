/*
 * Adapts a WSDL object graph to Swing's TreeModel by computing children on demand instead of
 * storing a tree. Each query passes the parent element to accept with this model as the visitor,
 * and the startVisit callbacks append the next level into the shared children list. A Service
 * shows its ports, a Port shows its binding's operations, an Operation shows its input, output and
 * fault messages, and a MessageType shows its parts. Nothing is cached, so getChild,
 * getChildCount, getIndexOfChild and isLeaf each repeat the visit. setRoot tells every listener
 * that the whole structure changed.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Binding;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessageType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Port;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLElement;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLElementVisitor;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLVisitResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class WSDLTreeModel implements TreeModel, WSDLElementVisitor {

	private static final Logger LOGGER = Logger.getLogger(WSDLTreeModel.class.getPackage().getName());

	private WSDLElement root = null;
	/**
	 * Vector keeps add and remove calls synchronized against the iteration in setRoot.
	 */
	private Vector<TreeModelListener> listeners = new Vector<TreeModelListener>();
	/**
	 * Scratch buffer filled by the visitor callbacks during one getChildren call. It only holds
	 * meaningful data inside that synchronized method.
	 */
	private List<WSDLElement> children = new ArrayList<WSDLElement>();

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	@Override
	public Object getChild(Object parent, int index) {
		List<WSDLElement> children = getChildren(parent);
		// An index at or past the end yields null instead of an exception.
		if (children.size() > index) {
			return children.get(index);
		}
		return null;
	}

	/**
	 * Synchronized because every query shares the children list. A copy is returned because the
	 * finally block clears the list, even when accept throws. Any parent that is not a
	 * WSDLElement, including null, is logged and treated as childless, so it shows as a leaf.
	 */
	private synchronized List<WSDLElement> getChildren(Object parent) {
		if (parent instanceof WSDLElement) {
			WSDLElement wsdlElement = (WSDLElement) parent;
			try {
				wsdlElement.accept(this);
				if (!children.isEmpty()) {
					return new ArrayList<WSDLElement>(children);
				}
			} finally {
				children.clear();
			}
		} else {
			LOGGER.severe("Unsupported WSDL Element type: " + parent);
		}
		return Collections.emptyList();
	}

	@Override
	public int getChildCount(Object parent) {
		return getChildren(parent).size();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// Returns -1 when the child is not among the freshly computed children, as TreeModel
		// expects.
		return getChildren(parent).indexOf(child);
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildren(node).isEmpty();
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	/**
	 * A single event is built lazily and shared by all listeners. Its path is null when the root
	 * is cleared.
	 */
	public void setRoot(WSDLElement object) {
		root = object;
		TreeModelEvent e = null;
		for (TreeModelListener listener : listeners) {
			if (e == null) {
				TreePath path = null;
				if (root != null) {
					path = new TreePath(new Object[] { root });
				}
				e = new TreeModelEvent(this, path);
			}
			listener.treeStructureChanged(e);
		}
	}

	@Override
	public WSDLVisitResult startVisit(Service service) {
		// Ports appear in the iteration order of the port map's values.
		children.addAll(service.getPorts().values());
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult endVisit(Service service) {
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult startVisit(Port port) {
		// The Binding level is skipped, so a port's children are its binding operations directly.
		children.addAll(port.getBinding().getBindingOperations());
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult endVisit(Port port) {
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult startVisit(Binding binding) {
		// Adds no children; what SKIP_SIBLINGS does is decided by the elements' accept methods.
		return WSDLVisitResult.SKIP_SIBLINGS;
	}

	@Override
	public WSDLVisitResult endVisit(Binding binding) {
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult startVisit(BindingOperation bindingOp) {
		// Adds nothing itself. CONTINUE lets the traversal inside accept go on, so later callbacks
		// can supply the node's children.
		return WSDLVisitResult.CONTINUE;
	}

	@Override
	public WSDLVisitResult endVisit(BindingOperation bindingOp) {
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult startVisit(Operation operation) {
		// Order is input, output, then faults. Missing input or output messages are simply left
		// out.
		if (operation.getInputMessage() != null) {
			children.add(operation.getInputMessage());
		}
		if (operation.getOutputMessage() != null) {
			children.add(operation.getOutputMessage());
		}
		for (Message fault : operation.getFaultMessages().values()) {
			children.add(fault);
		}
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult endVisit(Operation operation) {
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult startVisit(Message message) {
		// Like BindingOperation, a Message adds no children directly. Returning CONTINUE leaves
		// that to callbacks reached later, such as startVisit(MessageType).
		return WSDLVisitResult.CONTINUE;
	}

	@Override
	public WSDLVisitResult endVisit(Message message) {
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult startVisit(MessageType messageType) {
		for (MessagePart part : messageType.getParts()) {
			children.add(part);
		}
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult endVisit(MessageType messageType) {
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult startVisit(MessagePart part) {
		// Parts add nothing, so they always show as leaves.
		return WSDLVisitResult.TERMINATE_VISIT;
	}

	@Override
	public WSDLVisitResult endVisit(MessagePart part) {
		return WSDLVisitResult.TERMINATE_VISIT;
	}

}
