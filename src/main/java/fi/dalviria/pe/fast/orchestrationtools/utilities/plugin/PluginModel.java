package fi.dalviria.pe.fast.orchestrationtools.utilities.plugin;

import java.util.Observable;

/**
 * Used to store the model information concerning plugins in the main
 * controller.
 *
 */
public class PluginModel extends Observable {

	/**
	 * The selected plugin; null until one is chosen.
	 */
	private Class<?> pluginClass;

	// The found plugins or plugins that might be applied.
	private Class<?>[] availablePluginClasses;

	public Class<?> getPluginClass() {
		return pluginClass;
	}

	public void setPluginClass(Class<?> pluginClass) {
		this.pluginClass = pluginClass;
		// Observers are only marked changed here; they are not notified until notifyObservers is
		// called.
		setChanged();
	}

	public Class<?>[] getAvailablePluginClasses() {
		return availablePluginClasses;
	}

	public void setAvailablePluginClasses(Class<?>[] availablePluginClasses) {
		this.availablePluginClasses = availablePluginClasses;
		setChanged();
	}
}
