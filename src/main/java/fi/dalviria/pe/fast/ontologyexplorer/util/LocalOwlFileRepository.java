/*
 * Keeps an ordered map from ontology document URIs to the local file or web URI they are loaded
 * from, and registers each pair as an alternative entry in Jena's global OntDocumentManager. A
 * second set marks which keys are web entries, so every other key counts as a local import. The
 * read method parses a repository text file line by line, loads each ontology, and records it
 * under its main ontology URI. serializeToStream writes the reverse format: local paths relative
 * to a directory with a query suffix, and web URIs as they are.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.FileNameUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.URIUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class LocalOwlFileRepository implements OwlRepository {

    private static final Logger LOGGER = Logger.getLogger(LocalOwlFileRepository.class.getPackage().getName());
    /**
     * The leading "?" of this suffix doubles as the delimiter that read uses to tell file lines
     * from web lines.
     */
    private static final String READ_ONLY_SPECIFICATION = "?forceReadOnly=false";
    private static final String REPOSITORY_READ_ONLY_DELIMITER = READ_ONLY_SPECIFICATION.substring(0, 1);

    /**
     * A LinkedHashMap, so entries are serialized and reloaded in the order they were added.
     */
    private Map<String, String> mappings = new LinkedHashMap<>();
    private Set<String> webEntries = new HashSet<>();

    public LocalOwlFileRepository() {
    }

    public LocalOwlFileRepository(OwlRepository importRepository) {
        // Entries are copied with their local or web kind and registered with the document
        // manager.
        addAll(importRepository);
    }

    @Override
    public String removeEntry(String docUri) {
        // Only the mapping is dropped; the alternative entry already given to the document manager
        // is not withdrawn here.
        return mappings.remove(docUri);
    }

    @Override
    public synchronized void clear() {
        // Cached models are evicted from the shared Jena file manager before the map is emptied;
        // ontologies that OWLUtility reports as local cache ontologies are left cached.
        for (Map.Entry<String, String> entry : mappings.entrySet()) {
            String uri = entry.getKey();
            if (!OWLUtility.isLocalCacheOntology(uri)) {
                OntDocumentManager.getInstance().getFileManager().removeCacheModel(uri);
            }
        }
        mappings.clear();
    }

    @Override
    public Map<String, String> getEntries() {
        return Collections.unmodifiableMap(mappings);
    }

    @Override
    public void serializeToStream(OutputStream fileOut, File directory) throws IOException {
        BufferedWriter bufferedWriter = new BufferedWriter(new PrintWriter(fileOut));
        if (directory == null) {
            directory = new File("");
        }
        for (Map.Entry<String, String> entry : mappings.entrySet()) {
            String ontologyUri = entry.getKey();
            String accessUri = entry.getValue();
            // Local entries become paths relative to directory plus the suffix, so that read
            // treats them as files relative to its parentPath.
            if (isLocalImport(ontologyUri)) {
                String relativeUri = accessUri;
                if (URI.create(relativeUri).isAbsolute()) {
                    URI fileUri = URI.create(accessUri);
                    File localFile = new File(fileUri);
                    relativeUri = FileNameUtility.getRelativePath(directory, localFile);
                }
                bufferedWriter.write(relativeUri);
                bufferedWriter.write(READ_ONLY_SPECIFICATION);
            } else {
                bufferedWriter.write(accessUri);
            }
            bufferedWriter.write("\r\n");
        }
        // Closing the writer also closes the wrapped PrintWriter and the caller's stream.
        bufferedWriter.close();
    }

    @Override
    public int hashCode() {
        // XOR over key hashes makes the result independent of insertion order, which matches
        // equals comparing key sets only and ignoring access URIs.
        int hash = 30;
        for (String uri : mappings.keySet()) {
            hash ^= uri.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LocalOwlFileRepository)) {
            return false;
        }
        LocalOwlFileRepository other = (LocalOwlFileRepository) obj;
        return mappings.keySet().equals(other.mappings.keySet());
    }

    @Override
    public void read(BufferedReader repositoryReader, String parentPath) throws IOException, URISyntaxException {
        String line = null;
        while ((line = repositoryReader.readLine()) != null) {
            // split takes a regex, so the "?" delimiter is escaped. A line without it gives one
            // element and is used unchanged as a web URI.
            String[] split = line.split("\\" + REPOSITORY_READ_ONLY_DELIMITER);
            String path = split[0];
            String owlFileUri = path;
            boolean fileUri = split.length > 1;
            if (fileUri) {
                String entryParent = parentPath;
                String superPrefix = "../";
                // Each leading "../" is stripped and moves the base one segment up. For example,
                // "../a.owl" under parentPath "p/q" resolves "a.owl" against the result of
                // dropping the last segment of "p/q".
                while (path.startsWith(superPrefix)) {
                    path = path.substring(superPrefix.length());
                    entryParent = URIUtility.dropLastPathSegment(entryParent);
                }
                URI pathUri = new URI(path);
                File parentDir = new File(entryParent);
                URI parentUri = parentDir.toURI();
                URI absoluteFileUri = parentUri.resolve(pathUri);
                File owlFile = new File(absoluteFileUri);
                owlFileUri = owlFile.toURI().toString();

                // A missing file is logged and that line is skipped, so one bad entry does not
                // stop the rest.
                if (!owlFile.isFile()) {
                    LOGGER.severe("The path '" + owlFile + "' is not a normal file!");
                    continue;
                }
            }
            owlFileUri = URIUtility.removeRelativeSegments(owlFileUri);
            // A null result means the document had no main ontology, and nothing is registered for
            // that line.
            String docURI = readModel(owlFileUri);
            if (docURI != null) {
                addEntry(docURI, owlFileUri, fileUri);
            }
        }
    }

    private String readModel(String owlFileUri) {
        OntModel owl = ModelFactory.createOntologyModel(OWLUtility.DEFAULT_MODEL_SPEC);
        owl.read(owlFileUri);
        Resource ontology = OWLUtility.getMainOntology(owl, owl.getDocumentManager());
        if (ontology == null) {
            LOGGER.severe("No ontology defined in '"+ owlFileUri +"'!");
            return null;
        }
        String docURI = ontology.getURI();
        OntDocumentManager docManager = OntDocumentManager.getInstance();
        // The loaded model replaces any model already held under the same document URI in the
        // global manager.
        docManager.addModel(docURI, owl, true);
        return docURI;
    }

    @Override
    public void reload() {
        // Each access URI is read again and re-registered under the ontology URI found in its
        // current contents.
        for (String owlFileUrl : mappings.values()) {
            readModel(owlFileUrl);
        }
    }

    @Override
    public void addAll(OwlRepository other) {
        other.getEntries().forEach((key, value) -> {
            // Each entry keeps its kind as reported by the source repository.
            if (other.isLocalImport(key)) {
                addEntry(key, value);
            } else {
                addWebEntry(key, value);
            }
        });
    }

    @Override
    public void addEntry(String docUri, String localUri) {
        addEntry(docUri, localUri, true);
    }

    @Override
    public void addWebEntry(String docUri, String webUri) {
        addEntry(docUri, webUri, false);
    }

    @Override
    public boolean isLocalImport(String ontologyUri) {
        // False for URIs that have no mapping at all, not only for web entries.
        return mappings.containsKey(ontologyUri) && !webEntries.contains(ontologyUri);
    }

    @Override
    public void addEntry(String docUri, String accessUri, boolean local) {
        mappings.put(docUri, accessUri);
        // The alternative entry makes Jena load accessUri whenever docUri is imported or read.
        OntDocumentManager.getInstance().addAltEntry(docUri, accessUri);
        if (!local) {
            webEntries.add(docUri);
        }
    }

}
