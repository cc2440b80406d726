package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

import java.awt.Window;
import java.io.File;

/**
 * Applications that support the dropping of files into their Drop Targets.
 *
 */
public interface FileDropSupportingApp {
	/**
	 * Gets the window of the application.
	 * @return The window.
	 */
	Window getWindow();
	
	/**
	 * Receives a file to handle.
	 * @param file The file to handle.
	 */
	void receiveDroppedFile(File file);
}
