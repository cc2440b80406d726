package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

import java.awt.Component;
import java.io.File;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A utility for selecting files.
 */
public class FileSelectionUtility {
	/**
	 * Selects a file for saving.
	 * @param parent The parent component for the dialog.
	 * @param path The location where the file chooser must open.
	 * @param extension The required file extension.
	 * @return The selected file, or null if the user cancelled.
	 */
	public static File selectSaveFile(Component parent, String path, String extension) {
		if (extension == null)
			throw new IllegalArgumentException("The file name extension cannot be null!");
		// A null path becomes the empty string, which the chooser is given as its starting
		// directory.
		if (path == null) {
			path = "";
		}
		
		File defaultDirectory = new File(path);
		JFileChooser fileChooser = new JFileChooser(defaultDirectory);
		FileNameExtensionFilter filter = new FileNameExtensionFilter(extension.toUpperCase(Locale.ENGLISH) + " files", extension);
		fileChooser.setFileFilter(filter);
		
		File selectedFile;
		while (true) {
			int selection = fileChooser.showSaveDialog(parent);
			
			if (selection != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			
			selectedFile = fileChooser.getSelectedFile();
			String name = selectedFile.getName();
			// add the extension ending in case it has not been done by the user
			if (!name.contains(".")) {
				name = name +"." + extension;
				// Built from the parent folder so the appended extension keeps the chosen
				// directory.
				selectedFile = new File(selectedFile.getParent(), name);
			}
		  
			// Declining the overwrite reopens the save dialog instead of returning, so null comes
			// only from cancelling it.
			if (selectedFile.exists()){
				int response = JOptionPane.showConfirmDialog (parent,
						"The file exists. Overwrite?","Confirm Overwrite",
						JOptionPane.YES_NO_OPTION);
				
				if (response != JOptionPane.YES_OPTION) {
					continue;
				}
			}
			
			break;
		}
		
		return selectedFile;
	}
	
	/**
	 * Lets the user select a file for loading.
	 * @param parent The parent component of the a file chooser.
	 * @param path The initial folder that the chooser must base on.
	 * @param description The file type description.
	 * @param extension The file name extensions for the file, without the dot.
	 * @return The selected file. Null may be returned if the user did not accept a file.
	 */
	public static File selectLoadFile(Component parent, String path, String description, String extension) {
		if (extension == null)
			throw new IllegalArgumentException("The file name extension cannot be null!");
		
		if (path == null) {
			path = "";
		}
		
		File defaultDirectory = new File(path);
		JFileChooser chooser = new JFileChooser(defaultDirectory);
		FileNameExtensionFilter filter = new FileNameExtensionFilter(description, extension);
		chooser.setFileFilter(filter);
		
		int result = chooser.showOpenDialog(parent);
		if (result == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		} else {
			return null;
		}
	}
}
