package fi.dalviria.pe.fast.orchestrationtools.utilities.file;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.FileNameUtility;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Accepts a file by exact, case-sensitive match of its extension against the allowed list. The
 * directory argument is ignored.
 */
public class FileExtensionFilter implements FilenameFilter {

    /**
     * This is a list, so duplicates are kept, and removeExtension drops only one occurrence.
     */
    private List<String> extensions = new ArrayList<String>();

    /**
     * Initialises the extension filter with the allowed file extensions.
     *
     * @param extensions the extensions to allow
     */
    public FileExtensionFilter(String... extensions) {
        for (String extension : extensions) {
            this.extensions.add(extension);
        }
    }

    // Modifiers.

    /**
     * Adds an extension <code>ext</code> to the list of allowed extensions in this filter.
     *
     * @param ext the extension we allow
     * @return <code>true</code> (as specified by {@link java.util.Collection#add(Object)}).
     */
    public boolean addExtension(String ext) {
        return extensions.add(ext);
    }

    /**
     * Removes a specific extension <code>ext</code> from the list of allowed extensions in this filter.
     *
     * @param ext the extension we no longer allow
     * @return <code>true</code> if the filter contained a specified extension
     */
    public boolean removeExtension(String ext) {
        return extensions.remove(ext);
    }

    /**
     * @return An unmodifiable list of extensions allowed by this filter.
     */
    public List<String> listExtensions() {
        return Collections.unmodifiableList(extensions);
    }

    // Overridable filename filtering methods.

    @Override
    public boolean accept(File dir, String name) {
        String extension = FileNameUtility.getExtension(name);
        // The match uses whatever FileNameUtility returns for the name. An empty filter accepts
        // nothing.
        return extensions.contains(extension);
    }

}
