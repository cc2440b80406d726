package fi.dalviria.pe.fast.ontologyexplorer.gui.tree;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Drag-and-drop handler that re-parents properties; a drop outside any property removes the
 * current superproperty.
 */
public class PropertyTreeTransferHandler extends TransferHandler {
	
	private OwlModel owlModel;
	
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

		JTree.DropLocation dropLoc = (JTree.DropLocation)support.getDropLocation();
		TreePath dropPath = dropLoc.getPath();
		// could be null if top level drop
		OntProperty superProperty = null;

		if (dropPath != null && dropPath.getLastPathComponent() instanceof OntProperty) {
			superProperty = (OntProperty)dropPath.getLastPathComponent();
		}

		// Not allowed transitions between annotation and other 
		if (superProperty != null) {
			// A property may only be placed under a property of the same kind: datatype, object or
			// annotation.
			if ((superProperty.isDatatypeProperty() && !dragProperty.isDatatypeProperty()) 
					||(superProperty.isObjectProperty() && !dragProperty.isObjectProperty())
					||(superProperty.isAnnotationProperty() && !dragProperty.isAnnotationProperty())) {
				return false;
			}

			// do not allow dragging to self
			if (superProperty.equals(dragProperty)) {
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
		// Returning null cancels the drag, so only properties of the active model can be moved.
		if (!OWLUtility.isDefinedIn(selectedProperty, activeModel)) {
			// properties not defined in the active model cannot be moved
			return null;
		}

		// Re-bound to the active model so that later superproperty edits write to that model and
		// not to the union.
		selectedProperty = activeModel.getOntResource(selectedProperty).asProperty();
		final OntProperty payload = selectedProperty;
		Transferable trans = new Transferable() {
            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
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
		OntProperty oldSuper = dragProperty.getSuperProperty();
		OntProperty newSuper = null;
		
		if (dropPath != null && dropPath.getLastPathComponent() instanceof OntProperty) {
			newSuper = (OntProperty)dropPath.getLastPathComponent();
		}
		
		if (newSuper != null) {
			// setSuperProperty replaces all existing superproperties, so no explicit remove is
			// needed here.
			dragProperty.setSuperProperty(newSuper);
		} else if (oldSuper != null) {
			// Only the first superproperty returned is removed; any others stay.
			dragProperty.removeSuperProperty(oldSuper);
		}
		
		treeModel.fireTreeStructureChanged();
		
		// If the new path does not reach the root, getPathToRoot returns null and TreePath
		// construction fails.
		TreePath newPath = new TreePath(treeModel.getPathToRoot(dragProperty));
		tree.setSelectionPath(newPath);

		return true;

	}

	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.MOVE;
	}

}
