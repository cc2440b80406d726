package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.rdf.model.Resource;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * This class is used to support transferring resources as objects 
 * between the compoenents of the user interface of the tool.
 * 
 */
public class ResourceTransferable implements Transferable {

	/** The data flavor used for transferring resources. */
	public static final DataFlavor RESOURCE_DATA_FLAVOR = new DataFlavor(Resource.class,null);
	
	/** The resources to be transferred. */
	private Resource[] resources;

	/**
	 * Creates a new transferable resource.
	 * @param resources the resources to be included in the transfer
	 */
	public ResourceTransferable(Resource[] resources) {
		// The array is kept by reference, so later changes to it affect data already handed to a
		// drop target.
		this.resources = resources;
	}
	
	// (non-Javadoc)
	// @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	public DataFlavor[] getTransferDataFlavors() {
		// A new array is returned on every call, so callers cannot change the flavor list.
		return new DataFlavor[]{ResourceTransferable.RESOURCE_DATA_FLAVOR};
	}

	// (non-Javadoc)
	// @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Only the resource flavor is accepted, so drop targets that check this reject every other
		// flavor.
		return ResourceTransferable.RESOURCE_DATA_FLAVOR.equals(flavor);
	}

	// (non-Javadoc)
	// @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	public Resource[] getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,IOException {
		// The flavor argument is ignored, so the resources are returned even for a flavor that
		// isSupported would reject.
		return resources;
	}
}
