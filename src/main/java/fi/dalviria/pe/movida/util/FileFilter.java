package fi.dalviria.pe.movida.util;

import java.io.File;
import java.util.Vector;

/**
 * A file chooser filter that shows folders and files with one of the added extensions.
 */
public class FileFilter extends javax.swing.filechooser.FileFilter {
    private Vector<String> extensions = new Vector<String>();
    /** While none is set, the description lists the extensions, for example "*.xml, *.fbt". */
    private String description;

    public FileFilter() {
    }

    /** Adds an extension, given without the dot (a leading dot is dropped). */
    public void addExtension(String extension) {
        if (extension.startsWith(".")) {
            extension = extension.substring(1);
        }
        // Stored in lower case, and accept() lowers the file's suffix too, so "Model.XMI" matches
        // an added "xmi".
        extensions.addElement(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        if (description != null) {
            return description;
        }
        StringBuilder list = new StringBuilder();
        for (String extension : extensions) {
            // The first entry gets "*." and the others ", *.", e.g. "xml" and "fbt" give "*.xml,
            // *.fbt".
            list.append(list.length() == 0 ? "*." : ", *.").append(extension);
        }
        return list.toString();
    }

    public boolean accept(File f) {
        // Folders are always accepted, so the chooser can still move through them.
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        // Only the text after the last dot is compared, e.g. "a.tar.gz" is tested as "gz". A name
        // with no dot is rejected.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        return extensions.contains(name.substring(dot + 1).toLowerCase());
    }
}
