package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.FileDropSupportingApp;
import fi.dalviria.pe.fast.ws.discovery.ServiceDiscoverer;

import java.io.File;
import java.io.IOException;

/**
 * The services the main application offers to its tabs: the shared ontology model, the main
 * window, refreshing the tabs and the device explorer used for finding services.
 */
public interface OlingvoCore extends FileDropSupportingApp {

	/**
	 * Returns the ontology model shown and edited in the application.
	 * 
	 * @return The ontology model.
	 */
	public OwlModel getModel();

	/**
	 * Replaces the ontology model of the application and refreshes every tab.
	 * 
	 * @param model The new model.
	 * @param saveFile The file where the model is saved by default, or <code>null</code> if none.
	 */
	public void setModel(OwlModel model, File saveFile);

	/**
	 * Refreshes all the tabs from the current model.
	 */
	public void updateTabs();

	/**
	 * Refreshes the representation of one resource in every tab.
	 * 
	 * @param resource The changed resource.
	 * @param childrenAffected Whether the resource's children have changed too.
	 */
	public void updateTabs(Resource resource, boolean childrenAffected);

	/**
	 * Shows the given resource in the first tab that can show it.
	 * 
	 * @param resource The resource to show.
	 * @return Whether a tab showed the resource.
	 */
	public boolean showOntologyResource(Resource resource);

	/**
	 * Saves the ontology with the given URI into its file.
	 * 
	 * @param ontologyUri The URI of the saved ontology.
	 * @throws IOException If the ontology cannot be saved.
	 */
	public void saveOntology(String ontologyUri) throws IOException;

	/**
	 * Returns the service discoverer shared by the tabs.
	 * 
	 * @return The device explorer.
	 */
	public ServiceDiscoverer getDeviceExplorer();
}
