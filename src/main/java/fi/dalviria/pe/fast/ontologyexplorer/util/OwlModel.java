package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.file.FileTreeEraser;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.FileNameUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.URIUtility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.logging.Logger;

public class OwlModel extends Observable {
	
	private static final Logger LOGGER = Logger.getLogger(OwlModel.class.getPackage().getName());

	private OwlRepository importRepository = new LocalOwlFileRepository(); 
	
	/**
	 * The language constant used for serializing the ontologies in this model.
	 */
	public static final String LANGUAGE = "RDF/XML-ABBREV";

	private OntModel unionModel;

	private Resource activeOntology;

	private OntModel activeModel;

	private OntModelSpec spec = OWLUtility.DEFAULT_MODEL_SPEC;
				
	public OwlModel() {
		super();

		OWLUtility.setOntologyRedirections(null);
	}

	public OwlModel(OntModel unionModel) {
		this();
		
		setUnionModel(unionModel);
	}

	public OwlModel(String owlFileUrl) {
		this();
		
		read(owlFileUrl);
	}

	public OwlModel(OwlModel model) {
		this(model, model.spec);
	}

	public OwlModel(InputStream inputStream) {
		this();
		
		read(inputStream, null);
	}

	public OwlModel(OwlModel model, OntModelSpec spec) {
		this();
		
		this.spec = spec;
		OntModel ontologyModel = ModelFactory.createOntologyModel(spec);
		getImportRepository().addAll(model.getImportRepository());
		OWLUtility.copyTo(ontologyModel, model.getUnionModel());
		setUnionModel(ontologyModel);
	}

	public OwlRepository getImportRepository() {
		return importRepository;
	}
	
	public synchronized boolean save(File file) throws IOException {
		
		saveBaseModel(unionModel, file);
		
		saveImportRepository(importRepository, file);

		// Only local imports are written back; relative file URLs are resolved against the
		// directory of the saved file.
		for (Map.Entry<String, String> entry : importRepository.getEntries().entrySet()) {
			String ontologyUri = entry.getKey();
			String fileUrl = entry.getValue();
			if (importRepository.isLocalImport(ontologyUri)) {
				if (!URI.create(fileUrl).isAbsolute()) {
					File importFile = new File(file.getParentFile(), fileUrl);
					fileUrl = importFile.toURI().toString();
				}
				saveOntology(ontologyUri, fileUrl);
			}
		}

		return true;
	}

	/**
	 * Sets the model to another specification.
	 * <p>
	 * This operation copies all statements in the main model of the internal
	 * union model to a new {@link OntModel} with the given specification.
	 * <p>
	 * Notice that the externally managed imported models are not transferred!
	 * 
	 * @param spec
	 *          The new ontology model specification.
	 * 
	 */
	public void setSpec(OntModelSpec spec) {
		// Compares by identity; only the base model is carried over, and setUnionModel() then
		// reloads its imports.
		if (this.spec == spec) return;
		
		Model baseModel = getUnionModel().getBaseModel();
		OntModel newModel = ModelFactory.createOntologyModel(spec, baseModel);
		setUnionModel(newModel);
	}
	
	/**
	 * After close, getUnionModel() lazily creates a new empty model.
	 */
	public void close() {
		deleteObservers();
		getUnionModel().close();
		setUnionModel(null);
		eraseAll();
	}

	/**
	 * Returns the internal network of interconnected ontology models.
	 * <p>
	 * The internal union model is lazily created, i.e., when this operation is
	 * called for the first time.
	 * <p>
	 * The operation is also <em>thread-safe</em>, because the first thread to
	 * call this operation will create the union model, and all later threads
	 * must wait for the first thread to return before the union model is
	 * constructed. After the initialization, all later threads get the
	 * immediately the union model without locking.
	 * 
	 * @return The union model.
	 */
	public OntModel getUnionModel() {
		// We don't want use locking when returning the model
		// if it is already available!
		if (unionModel != null) return unionModel;
		
		// The first thread will construct the model.
		synchronized (this) {
			if (unionModel == null) {
				OntModel unionModel = ModelFactory.createOntologyModel(spec);
				if (this.unionModel == null) {
					setUnionModel(unionModel);
				}
			}
		}
		return unionModel;
	}

	/**
	 * Passing the current model is a no-op. Imports are loaded outside the lock, and the spec
	 * follows the new model's specification.
	 */
	public void setUnionModel(OntModel unionModel) {
		if (unionModel == this.unionModel) return;
		if (unionModel != null) {
			unionModel.loadImports();
		}		
		synchronized (this) {
			if (unionModel != null) {
				spec = unionModel.getSpecification();
			}
			this.unionModel = unionModel;
		}
		// With a null model, updating the active ontology calls getUnionModel(), which builds and
		// installs a fresh empty model, so the union model is not left null.
		updateActiveOntology();
		// Only marks the observable as changed; observers hear of it when notifyObservers() is
		// called.
		setChanged();
	}

	/**
	 * The active ontology becomes the main ontology of the union model, or null when there is
	 * none.
	 */
	private void updateActiveOntology() {
		Resource newActive = null;
		if (unionModel != null) {
			newActive = OWLUtility.getMainOntology(this);
		}
		setActiveOntology(newActive);
		setChanged();
	}

	/**
	 * Saves the contents of the ontology model imported with the given URI into
	 * the given file.
	 * 
	 * @param ontologyUri
	 *          The URI of the ontology to be saved.
	 * @param fileUrl
	 *          The URL of the file where the ontology will be saved.
	 * @throws IOException
	 */
	protected void saveOntology(String ontologyUri, String fileUrl)
			throws IOException {
		// Null means the ontology has no entry in the repository.
		if (fileUrl == null) {
			throw new IllegalArgumentException("The ontology '" + ontologyUri
					+ "' is not imported from a local file!");
		}

		URI fileUri = URI.create(fileUrl);

		File importFile = new File(fileUri);

		OntModel model = unionModel.getImportedModel(ontologyUri);

		// A repository entry whose model was never loaded is logged and skipped instead of failing
		// the whole save.
		if (model == null) {
			LOGGER.severe("No imported model available for URI '" + ontologyUri
					+ "' / '" + fileUrl + "'!");
			return;
		}

		saveBaseModel(model, importFile);
	}

	/**
	 * Returns the repository's stored location for an import, which may be relative, or the file
	 * URI of baseModelFile for the main ontology.
	 */
	public String saveOntology(String ontologyUri, File baseModelFile) throws IOException {
		Resource mainOntology = OWLUtility.getMainOntology(this);
		if (mainOntology.getURI().equals(ontologyUri)) {
			saveBaseModel(unionModel, baseModelFile);
			return baseModelFile.toURI().toString();
		}
		else {
			String localUri = getImportRepository().getEntries().get(ontologyUri);
			String fileUrl = localUri;
			if (fileUrl != null && !URI.create(fileUrl).isAbsolute()) {
				fileUrl = new File(baseModelFile.getParentFile(), fileUrl).toURI().toString();
			}
			saveOntology(ontologyUri, fileUrl);
			return localUri;
		}
	}

	/**
	 * Only the base model is written, so imported statements stay in their own files.
	 */
	private static void saveBaseModel(OntModel model, File file)
			throws IOException {
		Model baseModel = model.getBaseModel();
		FileOutputStream fileStream = new FileOutputStream(file);
		RDFWriter writer = baseModel.getWriter(LANGUAGE);
		writer.setProperty("showXmlDeclaration", "true");
		writer.write(baseModel, fileStream, null);
		fileStream.close();
	}

	private static File saveImportRepository(OwlRepository importRepository, File owlFile)
			throws IOException {
		
		// Writes nothing and returns null when there are no entries.
		if (importRepository != null && !importRepository.getEntries().isEmpty()) {
					
			String owlFileName = owlFile.getName();
			String owlExtension = FileNameUtility.getExtension(owlFileName);
			
			File directory = owlFile.getParentFile();
			
			String repositoryFileName = owlFileName;
			
			// Replace the extension of the OWL file with .repository.
			if (owlExtension != null) {
				repositoryFileName = owlFileName.substring(0, owlFileName.length() - owlExtension.length() - 1);	
			}
			repositoryFileName += ".repository";
			File repositoryFile = new File(directory, repositoryFileName);
			
			OutputStream fileOut = new FileOutputStream(repositoryFile);
			importRepository.serializeToStream(fileOut, directory);

			return repositoryFile;
		}
		else {
			return null;
		}
	}

	public OntModel getActiveModel() {
		if (activeModel == null) {
			// Building the union model sets activeModel as a side effect.
			getUnionModel();
		}
		return activeModel;
	}

	public String getActiveOntologyURI() {
		String uri = null;
		if (activeOntology != null) {
			uri = activeOntology.getURI();
		}
		return uri;
	}

	public Resource getActiveOntology() {
		return activeOntology;
	}

	public void setActiveOntology(Resource newActive) {
		this.activeOntology = newActive;
		LOGGER.fine("New active ontology " + newActive);
		// Keeps activeModel in step with the active ontology: the imported model for its URI, or
		// the union model as fallback.
		this.activeModel = getModelForOntology(getActiveOntologyURI());
		setChanged();
	}

	private OntModel getModelForOntology(String ontologyURI) {

		OntModel model = null;

		// Falls back to the union model when the URI is null or names no imported model.
		if (ontologyURI != null) {
			model = unionModel.getImportedModel(ontologyURI);
		}

		if (model == null) {
			model = getUnionModel();
		}

		return model;
	}

	public OntModel getContainerModel(Resource resource) {
		Iterator<OntModel> models = iterateModels();
		while (models.hasNext()) {
			OntModel model = models.next();
			if (OWLUtility.isDefinedIn(resource, model)) {
				return model;
			}
		}
		
		return null;
	}

	/**
	 * Prefers a model holding an rdf:type statement for the resource, then any model where it
	 * appears as subject; models are checked in iteration order, the union model first.
	 */
	public Resource getDefinition(Resource resource) {

		// First, scan all models, finding a type declaration
		Iterator<OntModel> models = iterateModels();
		while (models.hasNext()) {
			OntModel model = models.next();
			StmtIterator statements = model.getBaseModel().listStatements(resource, RDF.type, (RDFNode)null);
			if (statements.hasNext()) {
				Statement next = statements.next();
				return next.getSubject();
			}
		}
		
		LOGGER.warning("No type definition found for " + resource + "!");

		// Secondly, scan again, accepting any statement
		models = iterateModels();
		while (models.hasNext()) {
			OntModel model = models.next();
			StmtIterator statements = model.getBaseModel().listStatements(resource, null, (RDFNode)null);
			if (statements.hasNext()) {
				return statements.next().getSubject();
			}
		}
		
		return null;
	}
	
	/**
	 * Each direction is stored in the model that defines that property. Both properties must be
	 * defined somewhere, since getContainerModel() returns null otherwise.
	 */
	public void setInverseProperties(Resource property1, Resource property2) {
		OntModel model1 = getContainerModel(property1);
		OntModel model2 = getContainerModel(property2);

		model1.add(property1, model1.getProfile().INVERSE_OF(), property2);
		model2.add(property2, model2.getProfile().INVERSE_OF(), property1);		
	}

	
	/**
	 * Returns the old URI when nothing is renamed: the URIs are equal or the new one is already
	 * used in the union model.
	 */
	public String renameIndividual(String oldUri, String newUri) {
		
		Resource existingResource = unionModel.getResource(newUri);
		
		if (newUri.equals(oldUri) || unionModel.containsResource(existingResource)) {
			return oldUri;
		}
		
		Iterator<OntModel> models = iterateModels();
		while (models.hasNext()) {

			OntModel model = models.next();
			Model baseModel = model.getBaseModel();
			
			Resource resource = baseModel.getResource(oldUri);
			if (!baseModel.containsResource(resource)) continue;
			
			ResourceUtils.renameResource(resource, newUri);
		}
		
		return newUri;
	}
	
	/**
	 * Fails when the new URI is already an ontology resource or the old one is not a property. The
	 * new property is created in the model that defines the old one.
	 */
	public boolean renameProperty(String oldUri, String newURI) {
		if (getUnionModel().getOntResource(newURI) != null) {
			return false;
		}

		OntProperty property = getUnionModel().getOntProperty(oldUri);
		if (property == null) {
			return false;
		}

		List<Statement> statements = new ArrayList<Statement>();
  	OntModel containerModel = getContainerModel(property);
		OntProperty newProperty = containerModel.createOntProperty(newURI);
  	
  	Iterator<OntModel> models = iterateModels();		
		while (models.hasNext()) {
			Model ontModel = models.next().getBaseModel();
			
    	// Statements are copied to a list first because the loop removes and adds statements in
    	// the same model.
    	StmtIterator iterator = ontModel.listStatements();
    	while (iterator.hasNext()) {
    		statements.add(iterator.next());
    	}
    	
    	// A statement is rewritten once even if the property occurs in several positions.
    	for (Statement statement : statements) {
    		Resource subject = statement.getSubject();
    		Property predicate = statement.getPredicate();
    		RDFNode object = statement.getObject();

    		boolean replace = false;
    		
    		if (subject.equals(property)) {
    			subject = newProperty;
    			replace = true;
    		}

    		if (predicate.equals(property)) {
    			predicate = newProperty;
    			replace = true;
    		}

    		if (object.equals(property)) {
    			object = newProperty;
    			replace = true;
    		}

    		if (replace) {
    			statement.remove();
    			ontModel.add(subject, predicate, object);
    		}
    	}
    	statements.clear();    	
		}

		
		return true;
	}

	public class ModelIterator implements Iterator<OntModel> {

		private OntModel next;
		private Iterator<String> importIterator;

		/**
		 * The iterator reads the repository keys as they are at creation time.
		 */
		public ModelIterator() {
			this.next = unionModel;
			this.importIterator = importRepository.getEntries().keySet().iterator();
		}

		@Override
		public boolean hasNext() {
			return next != null;
		}

		@Override
		public OntModel next() {
			// Returns the current model, then advances in finally: the union model comes first,
			// then each imported model listed in the repository, skipping URIs that have no
			// imported model loaded.
			try {
				return next;
			}
			finally {
				next = null;
				while (next == null && importIterator.hasNext()) {
					String importUri = importIterator.next();
					next = unionModel.getImportedModel(importUri);
				}				
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	public Iterator<OntModel> iterateModels() {
		return new ModelIterator();
	}

	
	/**
	 * Model caching is enabled before the read so imported documents loaded during it are cached.
	 */
	public synchronized boolean read(String owlFileUri)  {

		// Set up the document manager to cache the read models.
		getUnionModel().getDocumentManager().setCacheModels(true);

		OWLUtility.loadRepository(owlFileUri, importRepository);

		long readStart = System.currentTimeMillis();
		
		getUnionModel().read(owlFileUri);
		
		long readEnd = System.currentTimeMillis();
		LOGGER.info("Model read in " + (readEnd - readStart) + " milliseconds.");
		
		getUnionModel().loadImports();
		
		determineActiveOntology();

		return true;
	}



	private void determineActiveOntology() {
		if (activeOntology == null) {
			updateActiveOntology();
		}
	}
	
	/**
	 * 
	 * Serializes the relevant bits of this OWL model to the given stream.
	 * <p>
	 * Without passing a base path, all files contained in the repository must be
	 * available at their saved locations. Otherwise, the .repository entries
	 * will be saved in a bogus manner (as absolute paths).
	 * 
	 * @param output The stream where the data is written.
	 * 
	 * @param basePath the base path, i.e., the directory where the serialization destination will be.
	 * If null, this will be determined automatically by checking the locations of the entries in the repository.
	 * 
	 * @throws IOException if the operation fails.
	 * @throws URISyntaxException 
	 */
	public synchronized void write(OutputStream output, String basePath) throws IOException, URISyntaxException {
		DataOutputStream dataOut = new DataOutputStream(output);
		
		ByteArrayOutputStream componentOut = new ByteArrayOutputStream();

		getUnionModel().getBaseModel().write(componentOut, LANGUAGE);

		byte[] modelBytes = componentOut.toByteArray();
		int modelLength = modelBytes.length;
		
		componentOut = new ByteArrayOutputStream();
		
		File baseFile = null;

		if (basePath != null) {
			URI baseFileUri = new URI(basePath);
			baseFile = new File(baseFileUri);
		}
		else if (!importRepository.getEntries().isEmpty()) {
			basePath = null;
			for (String path : importRepository.getEntries().values()) {
				if (basePath == null) {
					// The directory of the first import, so that a single import gets a relative path.
					basePath = new File(new URI(path)).getParentFile().toURI().toString();
				}
				else {
					basePath = FileNameUtility.getCommonPathPrefix(basePath, path);
				}
			}			

			baseFile = new File(new URI(basePath));
		}

		importRepository.serializeToStream(componentOut, baseFile);
		byte[] repositoryBytes = componentOut.toByteArray();
		
		// Write the base models.
		dataOut.writeInt(modelLength);
		LOGGER.info("Writing the base model (" + modelLength + " bytes).");
		dataOut.write(modelBytes);
		
		// Write the repository.
		dataOut.writeInt(repositoryBytes.length);
		LOGGER.info("Writing the repository file (" + repositoryBytes.length + " bytes).");
		dataOut.write(repositoryBytes);

		// Write the other models.
		dataOut.writeInt(importRepository.getEntries().size());

		for (Map.Entry<String, String> mapping : importRepository.getEntries().entrySet()) {
			String ontologyUri = mapping.getKey();

			OntModel ontologyModel = getModelForOntology(ontologyUri);

			componentOut = new ByteArrayOutputStream();
			ontologyModel.getBaseModel().write(componentOut, LANGUAGE);

			modelBytes = componentOut.toByteArray();
			modelLength = modelBytes.length;
			
			URL fileUrl = new URL(mapping.getValue());
			String filePath = fileUrl.getPath();
			File localFile = new File(filePath);
			// basePath must be a URI here; an import file outside it gets a path relative to it.
			URI baseURI = new URI(basePath);
			File parent = new File(baseURI);
			String relativePath = FileNameUtility.getRelativePath(parent, localFile);
			
			// writeUTF allows at most 65535 bytes of modified UTF-8, so longer paths throw
			// UTFDataFormatException.
			dataOut.writeUTF(relativePath);
			dataOut.writeInt(modelLength);
			dataOut.write(modelBytes);
		}

		dataOut.flush();
		// Closing the DataOutputStream also closes the caller's stream.
		dataOut.close();		
	}

	/**
	 * Reads the serialized OWL model from the given stream.
	 * <p>
	 * If no base directory is given, a new temporary directory is created,
	 * erased on shutdown, and the imported models are extracted therein.
	 * <p>
	 * Otherwise, the imports are extracted into the given directory.
	 * 
	 * @param baseDirectory the base working directory where the extracted models are placed. May be {@code null}.
	 * @param input the input stream.
	 * @throws IOException the IO exception if the deserialization fails.
	 * @throws URISyntaxException 
	 */
	public synchronized void read(File baseDirectory, InputStream input) throws IOException, URISyntaxException {		
		if (baseDirectory == null) {
			Path path = Files.createTempDirectory("owl");
			baseDirectory = path.toFile();
			FileTreeEraser.addShutdownHook(baseDirectory);
		}
		else {
			if (!baseDirectory.isDirectory()) {
				// A file argument stands for its directory, so a path to the target OWL file can
				// be passed.
				baseDirectory = baseDirectory.getParentFile();
			}
		}
		
		// Clears the repository and the union model before anything is read, so the stream's
		// content replaces the current state instead of merging with it.
		eraseAll();
		
		DataInputStream dataIn = new DataInputStream(input);

		// Stream layout, matching write(): int length and base model bytes, int length and
		// repository bytes, int import count, then per import a UTF relative path, an int length
		// and the model bytes.
		int modelLength = dataIn.readInt();
		LOGGER.info("The base model contains " + modelLength + " bytes.");
		byte[] baseModelBytes = new byte[modelLength];
		dataIn.readFully(baseModelBytes);
		
		int fileLength = dataIn.readInt();
		LOGGER.info("The repository file contains " + fileLength + " bytes.");
		byte[] repositoryBytes = new byte[fileLength];
		dataIn.readFully(repositoryBytes);

		Path basePath = baseDirectory.getCanonicalFile().toPath();
		int importCount = dataIn.readInt();
		for (int i = 0; i < importCount; i++) {
			String filePath = dataIn.readUTF();
			fileLength = dataIn.readInt();
			byte[] modelBytes = new byte[fileLength];
			dataIn.readFully(modelBytes);			

			// Extract the import relative to the base directory.
			File importFile = new File(baseDirectory, filePath).getCanonicalFile();
			// Canonical paths resolve "..", so an entry such as "../x.owl" lands outside the base
			// directory and is rejected before any file is written.
			if (!importFile.toPath().startsWith(basePath)) {
				throw new IOException("The import path '" + filePath
						+ "' is outside of the base directory!");
			}

			importFile.getParentFile().mkdirs();
		
			OutputStream importOut = new FileOutputStream(importFile);
			importOut.write(modelBytes);
			importOut.flush();
			importOut.close();
		}		
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(repositoryBytes)));
		// The repository is read only after all imports are extracted, with the base directory as
		// root, so its relative entries point at the files just written.
		importRepository.read(reader, baseDirectory.getAbsolutePath());

		// The base model is read last, once the repository can resolve its imports.
		read(new ByteArrayInputStream(baseModelBytes), null);
		getUnionModel().loadImports();
	}

	/**
	 * Loads the base jena model from the given input stream.
	 * <p>
	 * The loaded models are not stored anywhere after this operation: only the
	 * union model should be used after reading all ontologies.
	 * 
	 * @param inputStream
	 *          The RDF input stream from which the models are read.
	 * @param baseUri
	 *          The base URI of the input stream. The string is used for
	 *          resolving URI names in the model, and it may be <code>null</code>.
	 */
	
	public synchronized void read(InputStream inputStream, String baseUri) {
		getUnionModel().read(inputStream, baseUri);
		getUnionModel().loadImports();

		// An existing active ontology is kept; only the first read chooses one.
		if (activeOntology == null) {
			Resource newActive = OWLUtility.getMainOntology(this);
			setActiveOntology(newActive);
		}
		
		processAlternateOntologyURIs();
	}

	/**
	 * An owl:imports target that is not an ontology in the union model is taken as a document
	 * location: the import is redirected to the named ontology found in that document, and the
	 * location is recorded as a web entry.
	 */
	private void processAlternateOntologyURIs() {
		OntDocumentManager manager = getUnionModel().getDocumentManager();
		boolean changed = false;
		StmtIterator iterator = getUnionModel().listStatements(null, OWL.imports, (RDFNode)null);
		List<Statement> list = ObjectUtility.convertToList(iterator);
		
		for (Statement statement : list) {
			RDFNode node = statement.getObject();
			if (node.isAnon()) continue;
			Resource imported = node.asResource();
			String uri = imported.getURI();
			Ontology ontology = getUnionModel().getOntology(uri);
			if (ontology != null) continue;
			
			Model model = manager.getModel(uri);
			Resource mainOntology = OWLUtility.getMainOntology(model, manager);
			if (mainOntology == null || mainOntology.isAnon()) {
				LOGGER.severe("Could not find a named ontology from " + uri + "!");
			}
			else {			
				String ontologyUri = mainOntology.getURI();
				Ontology importer = statement.getSubject().as(Ontology.class);
				importer.removeImport(imported);
				importer.addImport(mainOntology);
				changed = true;
				importRepository.addWebEntry(ontologyUri, uri);
			}
		}
		
		// Imports are reloaded only when an import was rewritten.
		if (changed) {
			getUnionModel().loadImports();
		}
	}

	/**
	 * Combines all ontologies in this model into a single ontology.
	 * <p>
	 * All imports are removed and replaced by a flattened model. The imported
	 * owl:Ontology resources will not be transferred, with the exception of the
	 * main ontology.
	 */
	public synchronized void mergeModels() {
		
		Iterator<? extends Model> models = iterateModels();
		
		Resource mainOntology = OWLUtility.getMainOntology(this);
		
		List<Statement> statements = new LinkedList<Statement>();

		while (models.hasNext()) {

			Model model = models.next();
			StmtIterator iterator = model.listStatements();
			while (iterator.hasNext()) {
				Statement next = iterator.next();
				Resource subject = next.getSubject();
				RDFNode object = next.getObject();
				Property predicate = next.getPredicate();
				// Drops every owl:imports and every owl:Ontology declaration except the main
				// ontology's.
				if ((predicate.equals(RDF.type) 
						&& object.equals(OWL.Ontology)
					  && !subject.equals(mainOntology))
						
					|| predicate.equals(OWL.imports)) {
					
					continue;
				}
				statements.add(next);
			}
		}		

		OntModel result = ModelFactory.createOntologyModel(spec);
		result.setNsPrefixes(unionModel.getNsPrefixMap());
		result.add(statements);
		// The repository is cleared before the new model is installed, since no imports remain.
		importRepository.clear();

		setUnionModel(result);
	}

	public void eraseAll() {
		importRepository.clear();
		setUnionModel(null);
	}

	public void add(OwlModel other) {
		getImportRepository().addAll(other.getImportRepository());
		OWLUtility.copyTo(getUnionModel(), other.getUnionModel());
		updateActiveOntology();
	}

	/**
	 * Imports the <strong>imports</strong> of the given URI as a filename, but
	 * without {@code owl:imports} clauses to the given URI.
	 * <p>
	 * The {@code owl:imports} are added to the active ontology.
	 * <p>
	 * Hierarchies of ontologies are supported, but loops are not.
	 * <p>
	 * The method does <em>not</em> return all imported ontologies, only the ones
	 * directly imported by the given URL.
	 * 
	 * @param addedURI the (will-be) imported URI.
	 * @return the URIs of the imported ontologies.
	 */
	public List<String> importOWL(String addedURI, boolean local) {
		if (local) {
			boolean isLocal;
			try {
				isLocal = URIUtility.isLocalFile(new URL(addedURI));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return Collections.emptyList();
			}
			if (!isLocal) {
				throw new IllegalArgumentException();
			}
		}
		
		List<String> importedUris = new ArrayList<String>();

		OntModel importedModel = OWLUtility.getOntologyModelFrom(spec, addedURI, importRepository);

		ExtendedIterator<Ontology> ontologies = importedModel.listOntologies();
		
		while (ontologies.hasNext()) {
			Ontology ontology = ontologies.next();
			String uri = ontology.getURI();
			if (uri != null) {
				// Only ontologies not already imported are registered and linked; an active
				// ontology must exist for the link.
				if (!OWLUtility.isImportedOntology(this, ontology)) {					
					importRepository.addEntry(uri, addedURI, local);
					importedUris.add(uri);						
					getActiveOntology().addProperty(OWL.imports, ontology);
				}
			}
		}

		if (!importedUris.isEmpty()) {				
			getActiveModel().loadImports();
		}
		
		return importedUris;
	}

	public synchronized Resource createActiveOntology(String ontologyUri) {
		if (activeOntology == null) {
			// Validates the URI syntax first, throwing IllegalArgumentException before any
			// ontology is created.
			URI.create(ontologyUri);
			setActiveOntology(getActiveModel().createOntology(ontologyUri));
		}
		return activeOntology;
	}

	public synchronized void cacheOntologies() {
		cacheOntologies(this);
	}

	/**
	 * Registers this model's models, keyed by their main ontology URI, in the other model's
	 * document manager; models without a main ontology are skipped.
	 */
	public synchronized void cacheOntologies(OwlModel model) {
		OntDocumentManager manager = model.getUnionModel().getDocumentManager();

		Iterator<OntModel> models = iterateModels();
		while (models.hasNext()) {
			OntModel next = models.next();
			Resource mainOntology = OWLUtility.getMainOntology(next, next.getDocumentManager());
			if (mainOntology == null) continue;
			manager.addModel(mainOntology.getURI(), next, true);
		}        	
	}

	/**
	 * Removes all statements where the given resource appears either in the
	 * subject or object slots.
	 * 
	 * @param selected
	 *          The resource to be completely deleted from all models in this
	 *          model.
	 */
	public void remove(Resource selected) {
		Iterator<? extends Model> models = iterateModels();
		while (models.hasNext()) {
			Model model = models.next();
			model.removeAll(selected, null, null);
			model.removeAll(null, null, selected);
		}
	}

	@Override
	public int hashCode() {
		int hash = 0b11110;
		hash ^= importRepository.hashCode();
		return hash;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OwlModel)) {
			return false;
		}
		OwlModel other = (OwlModel) obj;
		// Equality is isomorphism of the base models plus equal repositories; imported models are
		// not compared.
		boolean result = getUnionModel().getBaseModel().isIsomorphicWith(other.getUnionModel().getBaseModel());
		if (result) {
			result = importRepository.equals(other.importRepository);
		}
		return result;
	}

	public void reload(File defaultSaveFile) {
		importRepository.reload();
		// Without a save file, only the repository is reloaded and the current model's imports are
		// loaded again. A missing file leaves a fresh empty model.
		if (defaultSaveFile != null) {
			setUnionModel(null);
			try {
				InputStream in = new FileInputStream(defaultSaveFile);
				getUnionModel().read(in, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		getUnionModel().loadImports();
		determineActiveOntology();
		setChanged();		
	}

	public Resource getBaseOntology() {
		return OWLUtility.getMainOntology(this);
	}


}
