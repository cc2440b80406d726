/*
 * Moves a property to a new superproperty by drag and drop within a property tree.
 * createTransferable only offers properties defined in the active model, taken through that model
 * so later edits land there. canImport refuses drops that mix datatype, object and annotation
 * kinds, and drops onto the property itself or one of its subproperties. importData then sets the
 * new superproperty or, for a drop outside any property, removes the old one, refreshes the tree
 * and selects the moved property.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.tree;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDFS;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class PropertyTreeTransferHandler extends TransferHandler {
	
	private OwlModel owlModel;
	
	/**
	 * The one flavor this handler offers and accepts.
	 */
	private static final DataFlavor USED_FLAVOR = new DataFlavor(OntProperty.class, null);
	
	public PropertyTreeTransferHandler(OwlModel model) {
		this.owlModel = model;
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {

		if (!support.isDataFlavorSupported(USED_FLAVOR)) {
			return false;
		}

		Transferable trans = support.getTransferable();
		OntProperty dragProperty = null;
		
		try {
			dragProperty = (OntProperty)trans.getTransferData(USED_FLAVOR);
		} catch (Exception e) {
			e.printStackTrace();
			return  false;
		}

		// A drop outside any row, or on the OwlModel root node, leaves superProperty null and is
		// always accepted as a move to the top level.
		JTree.DropLocation dropLoc = (JTree.DropLocation)support.getDropLocation();
		TreePath dropPath = dropLoc.getPath();
		// could be null if top level drop
		OntProperty superProperty = null;

		if (dropPath != null && dropPath.getLastPathComponent() instanceof OntProperty) {
			superProperty = (OntProperty)dropPath.getLastPathComponent();
		}

		// Not allowed transitions between annotation and other 
		if (superProperty != null) {
			// Example: a datatype property dropped onto an object property is refused; a target
			// that is none of the three kinds passes this check.
			if ((superProperty.isDatatypeProperty() && !dragProperty.isDatatypeProperty()) 
					||(superProperty.isObjectProperty() && !dragProperty.isObjectProperty())
					||(superProperty.isAnnotationProperty() && !dragProperty.isAnnotationProperty())) {
				return false;
			}

			// do not allow dragging to self or to one of its own subproperties
			if (superProperty.equals(dragProperty)
					|| hasAncestor(superProperty, dragProperty, new HashSet<Resource>())) {
				return false;
			}

		}

		return true;
	}
	
	@Override
	protected Transferable createTransferable(JComponent c) {
		
		JTree tree = (JTree)c;
		TreePath dragPath = tree.getSelectionPath();
		OntProperty selectedProperty = (OntProperty)dragPath.getLastPathComponent();
		OntModel activeModel = owlModel.getActiveModel();
		// Returning null gives Swing nothing to transfer, so a property from an imported ontology
		// cannot be dragged.
		if (!OWLUtility.isDefinedIn(selectedProperty, activeModel)) {
			// properties not defined in the active model cannot be moved
			return null;
		}

		// Looked up again through the active model so the statements added or removed by
		// importData go there rather than into the union view.
		selectedProperty = activeModel.getOntResource(selectedProperty).asProperty();
		// Final copy so the anonymous Transferable can capture it.
		final OntProperty payload = selectedProperty;
		Transferable trans = new Transferable() {
            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            	// Returns the property whatever flavor is requested; callers check the flavor
            	// first.
            	return payload;
            }

            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{USED_FLAVOR};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
            	return USED_FLAVOR.equals(flavor);
            }
		};

		return trans;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
		
		if (!support.isDrop()) {
			return false;
		}

		if (!support.isDataFlavorSupported(USED_FLAVOR)) {
			return false;
		}

		JTree tree = (JTree)support.getComponent();

		OntologyTreeModel treeModel = (OntologyTreeModel)tree.getModel();
		Transferable trans = support.getTransferable();
		JTree.DropLocation dropLoc = (JTree.DropLocation)support.getDropLocation();

		OntProperty dragProperty = null;
		
		try {
			dragProperty = (OntProperty)trans.getTransferData(USED_FLAVOR);
		} catch (Exception e) {
			e.printStackTrace();
			return  false;
		}
		
		TreePath dropPath = dropLoc.getPath();
		// Only one superproperty is read, which is the one removed on a top-level drop.
		OntProperty oldSuper = dragProperty.getSuperProperty();
		OntProperty newSuper = null;
		
		if (dropPath != null && dropPath.getLastPathComponent() instanceof OntProperty) {
			newSuper = (OntProperty)dropPath.getLastPathComponent();
		}
		
		if (newSuper != null) {
			// Jena's setSuperProperty replaces the existing subPropertyOf values with the new one,
			// so the old parent needs no separate removal here.
			dragProperty.setSuperProperty(newSuper);
		} else if (oldSuper != null) {
			// A drop with no property target detaches the property from oldSuper so getParent maps
			// it to the root.
			dragProperty.removeSuperProperty(oldSuper);
		}
		
		// Rebuilds the whole tree before the path below is computed from the updated statements.
		treeModel.fireTreeStructureChanged();
		
		// canImport refuses drops onto the property's own subproperties, so no cycle is made and
		// the new path reaches the root.
		TreePath newPath = new TreePath(treeModel.getPathToRoot(dragProperty));
		tree.setSelectionPath(newPath);

		return true;

	}

	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.MOVE;
	}

	/**
	 * Depth-first walk up rdfs:subPropertyOf values from property; true once ancestor is reached.
	 * Example: Q subPropertyOf R, R subPropertyOf P; hasAncestor(Q, P) visits Q, then R, finds P
	 * and returns true, so dropping P onto Q is refused. A resource already in visited returns
	 * false, which ends loops.
	 */
	private static boolean hasAncestor(Resource property, Resource ancestor, Set<Resource> visited) {
		if (!visited.add(property)) {
			return false;
		}
		// Plain statements, not OntProperty: a superproperty without a property type cannot be converted.
		for (Iterator<Resource> it = OWLUtility.listPropertyValues(property, RDFS.subPropertyOf, property.getModel(), false); it.hasNext();) {
			Resource sup = it.next();
			if (sup.equals(ancestor) || hasAncestor(sup, ancestor, visited)) {
				return true;
			}
		}
		return false;
	}

}
