package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A tab of the main application as a panel. Subclasses refresh themselves in
 * {@link #refreshAll()} and {@link #refreshResource(Resource, boolean)}.
 */
public abstract class AbstractOlingvoTab extends JPanel implements OlingvoTab {

	/** The name shown on the tab. */
	private String tabName;

	/** The main application this tab belongs to. */
	private OlingvoCore mainApplication;

	protected AbstractOlingvoTab(String tabName, OlingvoCore mainApplication) {
		super();
		this.tabName = tabName;
		this.mainApplication = mainApplication;
	}

	protected AbstractOlingvoTab(String tabName, LayoutManager layout, OlingvoCore mainApplication) {
		super(layout);
		this.tabName = tabName;
		this.mainApplication = mainApplication;
	}

	/**
	 * Refreshes all the data of this tab from the main application's model.
	 */
	protected abstract void refreshAll();

	/**
	 * Refreshes the representation of one resource.
	 * 
	 * @param resource The changed resource.
	 * @param childrenAffected Whether the resource's children have changed too.
	 */
	protected abstract void refreshResource(Resource resource, boolean childrenAffected);

	/**
	 * A change to the whole model only triggers a full refresh; the model argument itself is not
	 * used.
	 */
	@Override
	public void update(OwlModel model) {
		refreshAll();
	}

	@Override
	public void update(Resource resource, boolean childrenAffected) {
		refreshResource(resource, childrenAffected);
	}

	@Override
	public void refresh() {
		refreshAll();
	}

	/**
	 * By default the tab refuses every resource; a subclass overrides this to return true for
	 * resources it can show.
	 */
	@Override
	public boolean showOntologyResource(Resource resource) {
		return false;
	}

	@Override
	public String getTabName() {
		return tabName;
	}

	@Override
	public void setTabName(String n) {
		tabName = n;
	}

	@Override
	public OlingvoCore getMainApplication() {
		return mainApplication;
	}

	@Override
	public void setMainApplication(OlingvoCore m) {
		mainApplication = m;
	}

	/**
	 * The tab panel is itself the component placed in the main application.
	 */
	@Override
	public Component getComponent() {
		return this;
	}
}
