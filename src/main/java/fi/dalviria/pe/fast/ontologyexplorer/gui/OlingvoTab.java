package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.awt.Component;

/**
 * This interface specifies the methods that are required of a tab to be
 * contained in the tab panel of the main application.
 */
public interface OlingvoTab {
	
	/**
	 * Refreshes this tab based on the specified ontology model.
	 * 
	 * @param model The ontology model this view should be updated from.
	 */
	public void update(OwlModel model);

    /**
     * Refreshes the visual representation for the provided ontology resource.
     * This is a lighter-weight version of {@link #refresh()} that updates
     * only a single node's representation. However, some views might not support
     * such fine-grained view refreshing and may only support the refreshing of
     * the entire structure.
     * 
     * @param resource The resource that has changed.
     * @param childrenAffected Whether the selected resource's children have also been
     * affected by the change.
     */
    public void update (Resource resource, boolean childrenAffected);
	
	/**
	 * Returns the name of this tab.
	 * 
	 * @return The name of this tab.
	 * 
	 * @see #setTabName(String)
	 */
	public String getTabName();
	
	/**
	 * Sets the name of this tab.
	 * 
	 * @param n The new name of this tab.
	 * 
	 * @see #getTabName()
	 */
	public void setTabName(String n);
	
	/**
	 * Returns the reference to the main application window to which this Olingvo
	 * instance belongs.
	 * 
	 * @return The reference to the main application window.
	 * 
	 * @see #setMainApplication(OlingvoCore)
	 */
	public OlingvoCore getMainApplication();
	
	/**
	 * Sets a reference to the main application window
	 * 
	 * @param m The main application window.
	 * 
	 * @see #getMainApplication()
	 */
	public void setMainApplication(OlingvoCore m);
	
	/**
	 * Requests the tab to display the specified ontology resource.
	 * 
	 * @param re The resource to be made visible.
	 * @return Whether the resource was successfully found and shown.
	 */
	public boolean showOntologyResource (Resource re);
	
	/**
     * Refreshes all the data in this tab. Should be called, for example, when an ontology model
     * has been replaced with instructions to discard all local data and start anew.
     */
    public void refresh();
	
	/**
	 * Returns the Swing component used for representing and interacting with
	 * the contents of this tab.
	 * 
	 * @return The GUI component representing this tab.
	 */
	public Component getComponent();
}
