/*
 * Declares a registry that maps ontology URIs to file or web URLs; OwlModel walks getEntries to
 * save and serialize imports, and restores them through read.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Map;

public interface OwlRepository {

	void addEntry(String ontologyUri, String fileUrl, boolean local);

	void addEntry(String ontologyUri, String webUrl);

	void addWebEntry(String ontologyUri, String webUrl);

	boolean isLocalImport(String ontologyUri);

	void addAll(OwlRepository other);

	String removeEntry(String ontologyUri);

	void clear();

	Map<String, String> getEntries();

	/**
	 * OwlModel passes a directory here, not a file, and from write it may be null when there are
	 * no entries.
	 */
	void serializeToStream(OutputStream outputStream, File destinationFile) throws IOException;

	void read(BufferedReader reader, String basePath) throws IOException, URISyntaxException;

	void reload();
}
