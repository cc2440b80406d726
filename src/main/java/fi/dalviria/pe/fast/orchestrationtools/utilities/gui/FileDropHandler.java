/*
 * Accepts drags that carry a Java file list and passes each file, in list order, to the app given
 * at construction. canImport checks only the flavor. importData checks it again, reads the list
 * and calls receiveDroppedFile once for each file. When the data cannot be read, it logs a warning
 * and returns false.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

/**
 * Accepts files dropped onto a component and hands each of them to the application's
 * {@link FileDropSupportingApp#receiveDroppedFile(File)}.
 */
public class FileDropHandler extends TransferHandler {

	private static final Logger LOGGER = Logger.getLogger(FileDropHandler.class.getName());

	private FileDropSupportingApp app;

	public FileDropHandler(FileDropSupportingApp app) {
		this.app = app;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	public boolean importData(TransferSupport support) {
		// Checking the flavor again here means getTransferData is never asked for a flavor the
		// transfer lacks.
		if (!canImport(support)) {
			return false;
		}
		List<?> files;
		try {
			files = (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
		} catch (UnsupportedFlavorException | IOException e) {
			LOGGER.warning("Could not read the dropped files: " + e.getMessage());
			return false;
		}
		// An empty list still returns true: the drop is accepted but nothing is handed on.
		for (Object file : files) {
			app.receiveDroppedFile((File) file);
		}
		return true;
	}
}
