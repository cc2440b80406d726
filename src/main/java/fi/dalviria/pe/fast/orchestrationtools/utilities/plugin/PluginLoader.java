package fi.dalviria.pe.fast.orchestrationtools.utilities.plugin;

/**
 * Interface for finding classes that implement a given interface.
 *
 */
public interface PluginLoader {
	/**
	 * Returns an empty array rather than null when nothing is found.
	 */
	Class<?>[] getImplementors(Class<?> classInterface);
}
