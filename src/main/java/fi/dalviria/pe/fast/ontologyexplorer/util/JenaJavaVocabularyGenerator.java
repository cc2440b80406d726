/*
 * Loads an ontology by URI and collects the properties, named classes and named individuals
 * defined in its active model. It then writes a Java source file that declares, for each of them,
 * a URI string constant and a Jena object constant, plus a static initializer that reloads the
 * ontology and looks each object up. extractData fills the maps through categorize, and the writer
 * methods then read those maps. The maps keyed by constant name are TreeMaps, so each generated
 * section comes out in alphabetical order. getJavaObjectConstantName derives the names by
 * splitting camel case into upper-case parts joined by underscores.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.IndentingWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Generates java classes that contain key vocabulary from a read OWL ontology using Jena ontology API. The generated java class contains static
 * constants for property, class and individual URIs, as well as Jena property, class and individual objects, respectively.
 */

public class JenaJavaVocabularyGenerator implements OntologyJavaVocabularyGenerator {

	private static final String URI_CONSTANT_SUFFIX = "URI";
	private static final String NAME_PART_SEPARATOR = "_";
	private static final String CLASS_NAME_SUFFIX = "CLASS";
	private static final String PROPERTY_NAME_SUFFIX = "PROPERTY";
	private static final String ONTOLOGY_NAME_SUFFIX = "ONTOLOGY";
	private static final String INDIVIDUAL_NAME_SUFFIX = "INDIVIDUAL";
	private static final String NS_PREFIX_CONSTANT = "DEFAULT_NS_PREFIX";
	private static final String DEFAULT_CLASS_NAME = "OwlVocabulary";
	private static final String DEFAULT_NS_URI = "http://nosuchuri.com";

	/**
	 * Maps each URI constant name to its real URI. It is only read by key, in writeUriConstants.
	 */
	private Map<String, String> uris;
	/**
	 * Each of the three category maps goes from a Jena constant name to its URI constant name. A
	 * second resource that yields the same constant name overwrites the first entry.
	 */
	private Map<String, String> properties;
	private Map<String, String> classes;
	private Map<String, String> individuals;
	/**
	 * Scratch buffer shared by the name builders. It is emptied after each name is built.
	 */
	private StringBuilder nameBuilder;
	/**
	 * Kept as a field because writeStaticInitializer emits a reference to this constant.
	 */
	private String ontologyNsConstantName;

	public JenaJavaVocabularyGenerator() {
		this.uris = new HashMap<String, String>();
		this.properties = new TreeMap<String, String>();
		this.classes = new TreeMap<String, String>();
		this.individuals = new TreeMap<String, String>();
		this.nameBuilder = new StringBuilder();
	}

	/**
	 * Writes the source into the working directory as ClassName.java and returns that File. On
	 * FileNotFoundException it prints the trace and still returns the File object, since file is
	 * assigned before the stream is opened.
	 */
	@Override
	public synchronized File generateJavaVocabulary(String ontologyUri, String packageName) {
		File file = null;
		OutputStream outputStream = null;
		IndentingWriter writer = null;
		try {
			OwlModel model = new OwlModel(ontologyUri);
			Resource mainOntology = model.getActiveOntology();

			extractData(mainOntology, model.getActiveModel());

			String ontologyName = DEFAULT_CLASS_NAME;
			// Without an active ontology, the class is named OwlVocabulary and the URI argument is
			// kept. Otherwise the ontology's local name and URI replace them.
			if (mainOntology != null) {
				ontologyName = mainOntology.getLocalName();
				ontologyUri = DEFAULT_NS_URI;
				ontologyUri = mainOntology.getURI();
			}

			// Open the output stream
			String className = ontologyName.split("\\.")[0]; // Drop the file extension
			// Capitalises the first letter, so "pizza.owl" becomes "pizza" and then "Pizza".
			className = className.substring(0, 1).toUpperCase() + className.substring(1);

			String fileName = className + ".java";
			file = new File(fileName);
			outputStream = new FileOutputStream(file);
			writer = new IndentingWriter(outputStream);
			writer.printLine("package " + packageName + ";");
			writer.printLine("");

			writeImports(writer);
			writer.printLine("");

			writer.printLine("public abstract class " + className + " {");
			writer.incrementIndent();

			// Write the ontology URI and default prefix constants
			writer.print("public static final String ");
			// "pizza.owl" with the ONTOLOGY suffix gives "PIZZA_ONTOLOGY", and then
			// "PIZZA_ONTOLOGY_URI".
			this.ontologyNsConstantName = getJavaUriConstantName(ontologyName, ONTOLOGY_NAME_SUFFIX);
			writer.print(this.ontologyNsConstantName);
			writer.print(" = \"");
			writer.print(ontologyUri);
			writer.printLine("\";");

			writer.print("public static final String ");
			writer.print(NS_PREFIX_CONSTANT);
			writer.print(" = \"");
			writer.print(className.toLowerCase());
			writer.printLine("\";");

			// Write the URIs for properties, classes and individuals as constants
			writer.printLine("");
			writer.printLine("// Property URIs");
			writeUriConstants(this.properties, writer);

			writer.printLine("");
			writer.printLine("// Class URIs");
			writeUriConstants(this.classes, writer);

			writer.printLine("");
			writer.printLine("// Individual URIs");
			writeUriConstants(this.individuals, writer);

			// Write the static Jena properties/classes/individuals
			writer.printLine("");
			writer.printLine("// Jena Properties");
			for (Map.Entry<String, String> propertyEntry : this.properties.entrySet()) {
				writer.print("public static final Property ");
				writer.print(propertyEntry.getKey());
				writer.printLine(";");
			}

			writer.printLine("");
			writer.printLine("// Jena Classes");
			for (Map.Entry<String, String> classEntry : this.classes.entrySet()) {
				writer.print("public static final OntClass ");
				writer.print(classEntry.getKey());
				writer.printLine(";");
			}

			writer.printLine("");
			writer.printLine("// Jena Individuals");
			for (Map.Entry<String, String> individualEntry : this.individuals.entrySet()) {
				writer.print("public static final Individual ");
				writer.print(individualEntry.getKey());
				writer.printLine(";");
			}

			// This condition must match the one in writeStaticInitializer, so that INSTANCES is
			// declared exactly when it gets assigned.
			if (!this.individuals.isEmpty()) {
				writer.printLine("");
				writer.print("public static final Individual[] INSTANCES;");
			}

			// Write the static initializer for the Jena constants
			writer.printLine("");
			writeStaticInitializer(writer);

			writer.decrementIndent();
			writer.printLine("}");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.flush();
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Clears all collected state in finally, so a failed run leaves nothing behind for the
			// next call.
			reset();
		}

		return file;
	}

	/**
	 * Individuals are gathered from every named class into a HashSet, so one that belongs to
	 * several classes appears once. Properties, classes and individuals are each kept only if
	 * isDefinedIn the model.
	 */
	private void extractData(Resource mainOntology, OntModel model) {
		List<Resource> namedClasses = OWLUtility.listAllNamedClassess(model);
		ExtendedIterator<OntProperty> properties = model.listAllOntProperties();

		// Collect data
		Set<Resource> resources = new HashSet<Resource>();
		for (Resource aClass : namedClasses) {
			OWLUtility.listDirectIndividuals(aClass, model, resources);
		}

		// Extract properties
		while (properties.hasNext()) {
			OntProperty property = properties.next();
			// Only the entities defined in the model itself are kept.
			if (!OWLUtility.isDefinedIn(property, model)) {
				continue;
			}
			categorize(property, this.properties, PROPERTY_NAME_SUFFIX);
		}

		// Extract classes
		for (Resource ontClass : namedClasses) {
			if (!OWLUtility.isDefinedIn(ontClass, model)) {
				continue;
			}
			categorize(ontClass, this.classes, CLASS_NAME_SUFFIX);
		}

		// Extract instances
		for (Resource individual : resources) {
			if (!OWLUtility.isDefinedIn(individual, model)) {
				continue;
			}
			categorize(individual, this.individuals, INDIVIDUAL_NAME_SUFFIX);
		}
	}

	/**
	 * Records a resource under two generated names. "hasTopping" with the PROPERTY suffix gives
	 * the object constant HAS_TOPPING_PROPERTY, which maps to the URI constant
	 * HAS_TOPPING_PROPERTY_URI holding the URI.
	 */
	private void categorize(Resource concept, Map<String, String> categoryRecords, String nameSuffix) {

		String uri = concept.getURI();
		if (uri == null) {
			// This is a local entity (an anonymous individual)
			return;
		}
		String constantName = getJavaObjectConstantName(concept, nameSuffix);
		String uriConstantName = getJavaUriConstantName(concept, nameSuffix);
		this.uris.put(uriConstantName, uri);
		categoryRecords.put(constantName, uriConstantName);
	}

	/**
	 * These imports cover every type the generated declarations and initializer use.
	 */
	private void writeImports(IndentingWriter writer) {
		writer.printLine("import com.hp.hpl.jena.rdf.model.Property;");
		writer.printLine("import com.hp.hpl.jena.ontology.OntClass;");
		writer.printLine("import com.hp.hpl.jena.ontology.OntModel;");
		writer.printLine("import com.hp.hpl.jena.ontology.Individual;");
		writer.printLine("import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;");
	}

	/**
	 * In the generated block, the model is loaded from the ontology URI constant, and each Jena
	 * constant is fetched with the URI constant stored as its map value. It depends on
	 * ontologyNsConstantName being set earlier in generateJavaVocabulary.
	 */
	private void writeStaticInitializer(IndentingWriter writer) {
		// Static intializer
		writer.printLine("static {");
		writer.incrementIndent();

		writer.printLine("OWLUtility.setOntologyRedirections(null);");
		writer.print("OntModel model = OWLUtility.getOntologyModelFrom(");
		writer.print(this.ontologyNsConstantName);
		writer.printLine(", null);");
		writer.printLine("");

		// Init properties
		for (Map.Entry<String, String> entry : this.properties.entrySet()) {
			writer.print(entry.getKey());
			writer.print(" = model.getOntProperty(");
			writer.print(entry.getValue());
			writer.printLine(");");
		}

		writer.printLine("");

		// Init classes
		for (Map.Entry<String, String> entry : this.classes.entrySet()) {
			writer.print(entry.getKey());
			writer.print(" = model.getOntClass(");
			writer.print(entry.getValue());
			writer.printLine(");");
		}

		writer.printLine("");

		// Init individuals
		for (Map.Entry<String, String> entry : this.individuals.entrySet()) {
			writer.print(entry.getKey());
			writer.print(" = model.getIndividual(");
			writer.print(entry.getValue());
			writer.printLine(");");
		}

		writer.printLine("");
		if (!this.individuals.isEmpty()) {
			writer.print("INSTANCES = new Individual[] {");
			boolean first = true;
			// Emits the individuals in key order; keys A and B give "INSTANCES = new Individual[]
			// { A, B };".
			for (String individualName : this.individuals.keySet()) {
				if (first) {
					writer.print(" ");
					first = false;
				} else {
					writer.print(", ");
				}
				writer.print(individualName);
			}
			writer.printLine(" };");
		}

		// End the static initializer block
		writer.decrementIndent();
		writer.printLine("}");
	}

	/**
	 * Each entry's value is the URI constant name, which is used to look up the URI recorded by
	 * categorize.
	 */
	private void writeUriConstants(Map<String, String> categoryRecords, IndentingWriter writer) {
		for (Map.Entry<String, String> entry : categoryRecords.entrySet()) {

			String uriConstantName = entry.getValue();
			String uri = this.uris.get(uriConstantName);
			writer.print("public static final String ");
			writer.print(uriConstantName);
			writer.print(" = \"");
			writer.print(uri);
			writer.printLine("\";");
		}
	}

	private void reset() {
		this.classes.clear();
		this.properties.clear();
		this.individuals.clear();
		this.uris.clear();
		this.nameBuilder.setLength(0);
	}

	private String getJavaUriConstantName(Resource mainOntology, String nameSuffix) {
		return getJavaUriConstantName(mainOntology.getLocalName(), nameSuffix);
	}

	private String getJavaUriConstantName(String ontologyName, String nameSuffix) {
		return getJavaObjectConstantName(ontologyName, nameSuffix) + NAME_PART_SEPARATOR + URI_CONSTANT_SUFFIX;
	}

	private String getJavaObjectConstantName(Resource resource, String nameSuffix) {
		return getJavaObjectConstantName(resource.getLocalName(), nameSuffix);
	}

	/**
	 * A new part starts at an upper-case letter that follows a lower-case letter or digit.
	 * "hasTopping" gives "HAS_TOPPING", while runs of capitals stay together, so "HTTPServer"
	 * gives "HTTPSERVER". An empty name throws StringIndexOutOfBoundsException.
	 */
	private String getJavaObjectConstantName(String localName, String nameSuffix) {
		try {
			// Only the text before the first dot is kept, so "a.b.c" becomes "a".
			localName = localName.split("\\.")[0]; // Drop the file extension

			// Parse the constant
			boolean inUpperCaseZone = Character.isUpperCase(localName.charAt(0));
			int partBegin = 0;
			for (int i = 0; i < localName.length(); i++) {
				char character = localName.charAt(i);

				if (!Character.isAlphabetic(character) && !Character.isDigit(character)) {
					// Replace none-alphanumeric characters by underscore
					localName = localName.substring(0, i) + NAME_PART_SEPARATOR + localName.substring(i + 1, localName.length());
					// Setting this stops a following capital from adding a second underscore, so
					// "my-Class" gives "MY_CLASS".
					inUpperCaseZone = true;
					continue;
				}

				boolean isUpperCase = Character.isUpperCase(character);
				if (!inUpperCaseZone && isUpperCase) {
					nameBuilder.append(localName.substring(partBegin, i).toUpperCase());
					partBegin = i;
					nameBuilder.append(NAME_PART_SEPARATOR);
				}

				inUpperCaseZone = isUpperCase;
			}

			nameBuilder.append(localName.substring(partBegin, localName.length()).toUpperCase());
			nameBuilder.append(NAME_PART_SEPARATOR);
			nameBuilder.append(nameSuffix);

			return nameBuilder.toString();
		} finally {
			// Emptied even on an exception, because every call appends to the shared builder.
			nameBuilder.setLength(0);
		}
	}

	/**
	 * Expects the ontology URI and then the package name, and prints where the source was written.
	 */
	public static void main(String[] args) {
		JenaJavaVocabularyGenerator generator = new JenaJavaVocabularyGenerator();

		// Input/output
		if (checkArguments(args)) {
			String ontologyUri = args[0];
			String packageName = args[1];
			File file = generator.generateJavaVocabulary(ontologyUri, packageName);

			System.out.println("The vocabulary class source was generated in file " + file + ".");
		}
	}

	private static boolean checkArguments(String[] args) {
		// Any other argument count prints usage and generates nothing.
		if (args.length != 2) {
			System.out
					.println("The ontology URL and package name for the generated class must be specified as command-line arguments!");
			return false;
		}

		return true;
	}
}
