/*
 * Finds plugin classes by opening every JAR in a "plugins" directory and reading a
 * semicolon-separated class list from the main attributes of its manifest. Each named class is
 * loaded through a class loader for that JAR and kept if it is assignable to the requested
 * interface. Failures are logged per JAR or per class and never stop the scan, so the caller gets
 * whatever loaded, possibly an empty array.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.plugin;

import fi.dalviria.pe.fast.orchestrationtools.utilities.file.FileExtensionFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Logger;

/**
 * Plugin loader that searches the JAR files in the plugin directory for
 * classes implementing a given interface.
 *
 */
public class PluginLoaderJar implements PluginLoader {
	private static final String PLUGIN_DIRECTORY_PATH = "plugins";
	private static final String PLUGIN_MANIFEST_KEY = "pluginClasses";
	private static final Logger LOGGER = Logger.getLogger(PluginLoaderJar.class
			.getPackage().getName());
	private static final String PLUGIN_CLASS_NAME_SEPARATOR = ";";

	@Override
	public Class<?>[] getImplementors(Class<?> classInterface) {
		// The relative path resolves against the process working directory, so the result depends
		// on where the program was started.
		File pluginDirectory = new File(PLUGIN_DIRECTORY_PATH);
		List<Class<?>> resultList = new ArrayList<Class<?>>();

		if (pluginDirectory.exists() && pluginDirectory.isDirectory()) {
			FilenameFilter filter = new FileExtensionFilter("jar");

			File[] files = pluginDirectory.listFiles(filter);

			// An empty directory is only logged; the loop below then does nothing and an empty
			// array is returned.
			if (files.length == 0) {
				LOGGER.info("No plugin JARs in the plugin directory "
						+ pluginDirectory.getAbsolutePath() + ".");
			}

			// Iterate over each JAR in the directory.
			for (File file : files) {
				JarFile jarFile = null;

				try {
					jarFile = new JarFile(file);

					// Define the URL and classloader.
					URL jarFileUrl = new URL("jar", "", "file:"
							+ file.getAbsolutePath() + "!/");

					URL[] classes = { jarFileUrl };

					// The parent is this class's loader, so a plugin that refers to the searched
					// interface resolves it to the same Class object that the isAssignableFrom
					// check compares against.
					URLClassLoader loader = new URLClassLoader(classes, this
							.getClass().getClassLoader());

					// Read the plugin class names from the manifest of the JAR.
					Manifest manifest = jarFile.getManifest();

					if (manifest == null) {
						LOGGER.info("No manifest in " + jarFile.getName() + "!");
						// continue still runs the finally block, so a skipped JAR is closed too.
						continue;
					}

					Attributes attributes = manifest.getMainAttributes();
					String pluginClassNameString = attributes
							.getValue(PLUGIN_MANIFEST_KEY);

					if (pluginClassNameString == null) {
						LOGGER.info("No " + PLUGIN_MANIFEST_KEY + " in "
								+ jarFile.getName() + "!");
						continue;
					}

					// Names are not trimmed: "a.A; b.B" yields " b.B", which fails to load and is
					// logged as a ClassNotFoundException.
					String[] pluginNameArray = pluginClassNameString
							.split(PLUGIN_CLASS_NAME_SEPARATOR);

					for (String pluginClassName : pluginNameArray) {
						try {
							// With initialize set to true, static initializers run here; errors
							// they throw arrive as LinkageError subtypes and are caught below.
							Class<?> pluginClass = Class.forName(
									pluginClassName, true, loader);

							// Check that the class implements the searched interface.
							if (classInterface
									.isAssignableFrom(pluginClass)) {
								LOGGER.info("Class " + pluginClass
										+ " implements the searched interface "
										+ "(" + classInterface + ").");
								resultList.add(pluginClass);
							} else {
								LOGGER.info("Class " + pluginClass
										+ " does not implement interface "
										+ classInterface + "!");
							}
						} catch (ClassNotFoundException e) {
							LOGGER.severe("Caught: " + e);
						} catch (LinkageError e) {
							LOGGER.severe("Caught: " + e);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (jarFile != null) {
						try {
							jarFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			return resultList.toArray(new Class[0]);

		} else {
			LOGGER.severe("Could not find plugin directory ("
					+ pluginDirectory.getAbsolutePath() + ")!");
		}

		return new Class[0];
	}
}
