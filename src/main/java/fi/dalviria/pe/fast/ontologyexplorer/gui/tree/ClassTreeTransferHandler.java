/*
 * Moves a class to a new superclass by drag and drop within a class tree. createTransferable wraps
 * the selected class, canImport decides whether a drop target is acceptable, and importData swaps
 * the subclass-of statement in the active model and then refreshes and reselects the tree.
 * canImport rejects a move unless the class is defined in the active model and is not owl:Thing.
 * It also rejects a drop onto the class itself, onto one of its descendants, or onto a class it is
 * already directly under.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.tree;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.Profile;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.vocabulary.OWL;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.TreeUtility;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class ClassTreeTransferHandler extends TransferHandler {
	
	private OwlModel model;
	
	/**
	 * The one flavor used throughout: transferables offer only this instance, and canImport and
	 * importData ask for it by equals.
	 */
	private static final DataFlavor USED_FLAVOR = new DataFlavor(OntClass.class, null);
	
	/**
	 * getTransferData returns the held class whatever flavor is asked for, so callers check
	 * isDataFlavorSupported first, as canImport does.
	 */
	private class ClassSetTransferable implements Transferable {
		
		private OntClass transferred;
		
		public ClassSetTransferable(OntClass transferred) {
			this.transferred = transferred;
		}

		@Override
		public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
			return transferred;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[]{USED_FLAVOR};
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(USED_FLAVOR);
		}
	}
	
	public ClassTreeTransferHandler(OwlModel model) {
		this.model = model;
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {

		if (!support.isDataFlavorSupported(USED_FLAVOR))
			return false;

		// The handler assumes it serves a JTree; dropPath is null when the drop point is outside
		// any row, which the check below treats as a refusal.
		JTree.DropLocation dropLoc = (JTree.DropLocation)support.getDropLocation();
		TreePath dropPath = dropLoc.getPath();
		Transferable trans = support.getTransferable();
		OntModel om = model.getActiveModel();

		OntClass oc = null;

		try {
			oc = (OntClass)trans.getTransferData(USED_FLAVOR);
		} catch (Exception e) {
			e.printStackTrace();
			return  false;
		}

		// Do not allow moving the OWL:Thing node
		if (OWL.Thing.equals(oc)) {
			return false;
		}

		// Only classes defined in the active model may move, because importData edits that model
		// and not the imports.
		if (OWLUtility.isDefinedIn(oc, om) && dropPath != null) {
			OntClass newSuper = (OntClass)dropPath.getLastPathComponent();

			// already a direct subclass of the drop target
			if (newSuper.hasSubClass(oc, true)) {
				return false;
			}

			// do not set a node parent of itself or of one of its descendants, which the tree can
			// also show under another of their superclasses
			if (newSuper.equals(oc) || OWLUtility.isSubClassOf(oc, newSuper, model, false)) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		
		JTree tree = (JTree)c;
		// importData reads this same selection later to learn which parent the class was dragged
		// from.
		TreePath selectionPath = tree.getSelectionPath();
		tree.setSelectionPath(selectionPath);
		
		OntClass selectedClass = (OntClass)selectionPath.getLastPathComponent();
		return new ClassSetTransferable(selectedClass);
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Only MOVE is offered, so a drop never copies a class.
		return TransferHandler.MOVE;
	}

	
	@Override
	public boolean importData(TransferHandler.TransferSupport support) {

		if (!support.isDrop()) 
			return false;
		
		JTree dragTree = (JTree)support.getComponent();
		Transferable trans = support.getTransferable();
		OntClass dragged;

		try {
			dragged = (OntClass)trans.getTransferData(USED_FLAVOR);
			
			JTree.DropLocation dropLoc = (JTree.DropLocation)support.getDropLocation();
			TreePath dropPath = dropLoc.getPath();
			
			OntClass newSuper = (OntClass)dropPath.getLastPathComponent(); 
			OntologyTreeModel model = (OntologyTreeModel)dragTree.getModel();
			
			// remove from previous location
			OntClass oldSuper = dragged.getSuperClass();
			// Prefer the parent the class was dragged from, taken from the tree selection.
			TreePath fromPath = dragTree.getSelectionPath();
			// Example: C sits under both A and B and is dragged from under B; the selection
			// [Thing, B, C] ends at C, so oldSuper becomes B and only the C subClassOf B link is
			// removed.
			if (fromPath != null && fromPath.getParentPath() != null
					&& dragged.equals(fromPath.getLastPathComponent()))
				oldSuper = (OntClass)fromPath.getParentPath().getLastPathComponent();
			// With no superclass known, the tree root is taken as the old parent.
			if (oldSuper == null) oldSuper = (OntClass)model.getRoot();
			
			OntModel om = this.model.getActiveModel();
			Profile profile = om.getProfile();
			
			Property subClassOfProp = profile.SUB_CLASS_OF();
			
			// Remove before add, both in the active model, so the class leaves its old parent and
			// appears under the new one.
			om.remove(dragged, subClassOfProp, oldSuper);
			om.add(dragged, subClassOfProp, newSuper);
			// Rebuilds the whole tree; the path below is then found by walking the model's
			// getParent chain, which may pass through a different superclass than newSuper.
			model.fireTreeStructureChanged();
			
			Object[] dragPath = model.getPathToRoot(dragged);
			// Expanding first makes the moved class visible before it is selected.
			TreeUtility.expandPath(dragPath, dragTree);
			dragTree.setSelectionPath(new TreePath(model.getPathToRoot(dragged)));
						
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
