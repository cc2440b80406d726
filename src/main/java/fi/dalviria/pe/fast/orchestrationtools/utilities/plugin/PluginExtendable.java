package fi.dalviria.pe.fast.orchestrationtools.utilities.plugin;

/**
 * Denotes that a controller class can be extended by providing a plugin.
 * 
 */
public interface PluginExtendable {
	void searchPlugins();
	
	/**
	 * Returns a boolean so the implementor can report whether the given class was accepted as the
	 * plugin.
	 */
	boolean selectPlugin(Class<?> pluginClass);
	
	PluginModel getPluginModel();
}
