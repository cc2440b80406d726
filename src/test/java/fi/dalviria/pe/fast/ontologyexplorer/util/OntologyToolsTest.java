/*
 * Tests OwlModel and OWLUtility on a small plant ontology that copyPlant copies from test
 * resources into a JUnit temporary folder, so each test works on its own writable files. Every
 * test opens a new OwlModel from the copied plant.owl and works on its union model, which merges
 * plant.owl with the imported parts ontology. The tests expect that import to resolve to the local
 * parts.owl. Updates, reasoning checks, class expression round trips, remote SPARQL calls and the
 * vocabulary generator all start from that same opened model.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.parser.ExpressionParser;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.stubs.SparqlEndpoint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OwlModel with a .repository file and a local import, and the OWLUtility jobs on it: SPARQL
 * update, Pellet validation, class expressions, the Java vocabulary generator, and remote SPARQL
 * through DataBaseAccessor (against the stand-in endpoint of stubs/).
 */
public class OntologyToolsTest {

    /**
     * Namespaces of the two ontologies: Part and Valve are looked up under PARTS, while Pump,
     * pump1, feeds and tank1 are looked up under PLANT.
     */
    private static final String PLANT = "http://example.org/plant#";
    private static final String PARTS = "http://example.org/parts#";

    /**
     * JUnit creates a new directory for each test and deletes it afterwards, so tests that copy
     * into its root never see each other's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Copies plant.owl, its plant.repository and the imported parts.owl into the directory. */
    private File copyPlant(File directory) throws IOException {
        // The three files are placed side by side so that plant.owl's import of parts can be
        // resolved, through plant.repository, to the local parts.owl.
        for (String name : new String[] { "plant.owl", "plant.repository", "parts.owl" }) {
            // Names resolve relative to this class's package on the classpath; a missing resource
            // yields null, and Files.copy then throws.
            try (InputStream in = OntologyToolsTest.class.getResourceAsStream(name)) {
                // REPLACE_EXISTING lets copyPlant be called again on a directory that already
                // holds the files.
                Files.copy(in, new File(directory, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Returns the main ontology file; callers pass its file URI to OwlModel.
        return new File(directory, "plant.owl");
    }

    @Test
    public void openAndSaveWithLocalImport() throws IOException {
        // The input sits in its own folder named in, so the save target in the sibling folder out
        // gives the relative import path ../in/parts.owl.
        File plant = copyPlant(folder.newFolder("in"));
        OwlModel model = new OwlModel(plant.toURI().toString());
        // Imports are keyed by the ontology IRI without the trailing '#'.
        assertTrue(model.getImportRepository().isLocalImport("http://example.org/parts"));
        OntModel union = model.getUnionModel();
        assertNotNull(union.getOntClass(PARTS + "Part"));
        // The superclass link crosses the two ontologies, so it holds only if the import was
        // merged into the union model.
        assertTrue(union.getOntClass(PLANT + "Pump").hasSuperClass(union.getOntClass(PARTS + "Part")));

        File saved = new File(folder.newFolder("out"), "copy.owl");
        // Saving writes a .repository file next to the saved file, named after it: copy.owl gives
        // copy.repository.
        model.save(saved);
        List<String> repository = Files.readAllLines(new File(saved.getParentFile(), "copy.repository").toPath(),
                StandardCharsets.UTF_8);
        // The single entry points back to the original parts.owl, relative to the out folder, with
        // the read-only flag written out as false.
        assertEquals(List.of("../in/parts.owl?forceReadOnly=false"), repository);

        // Reopening from the saved copy checks that the written repository file alone restores the
        // import: Part comes from parts.owl and pump1 from the saved plant data.
        OwlModel reopened = new OwlModel(saved.toURI().toString());
        assertNotNull(reopened.getUnionModel().getOntClass(PARTS + "Part"));
        assertNotNull(reopened.getUnionModel().getIndividual(PLANT + "pump1"));
    }

    @Test
    public void sparqlUpdateAndPelletValidation() throws IOException {
        OwlModel model = new OwlModel(copyPlant(folder.getRoot()).toURI().toString());
        // The unmodified ontology must validate, so the invalid result below can only come from
        // the inserted triples.
        assertTrue(OWLUtility.getValidationProblems(model.getUnionModel()).getValidityReport().isValid());

        // pump1 is a Part (through Pump), and Part is disjoint with Valve.
        OWLUtility.executeUpdate("PREFIX : <" + PLANT + "> PREFIX parts: <" + PARTS + "> "
                + "INSERT DATA { :pump1 a parts:Valve . :pump1 :feeds :tank1 }", model, null);
        // The update is applied to the model that getUnionModel returns, so the inserted type is
        // visible there.
        OntModel union = model.getUnionModel();
        assertTrue(union.contains(union.getResource(PLANT + "pump1"), RDF.type, union.getResource(PARTS + "Valve")));
        // The type clash makes the validity report invalid.
        assertFalse(OWLUtility.getValidationProblems(union).getValidityReport().isValid());
    }

    @Test
    public void remoteSelectAndUpdate() throws IOException {
        OwlModel model = new OwlModel(copyPlant(folder.getRoot()).toURI().toString());
        // The endpoint serves this model's union graph at separate query and update URLs; stop in
        // the finally block frees it even when an assertion fails.
        SparqlEndpoint endpoint = new SparqlEndpoint(model.getUnionModel());
        try {
            String prefix = "PREFIX : <" + PLANT + "> ";
            // The update goes to the update URL and the select to the query URL, so the select
            // sees the insert only if both act on the same served model.
            DataBaseAccessor.execute(UpdateFactory.create(prefix + "INSERT DATA { :pump1 :feeds :tank1 }"),
                    endpoint.getUpdateUrl());
            ResultSet results = DataBaseAccessor.executeSelect(prefix + "SELECT ?o WHERE { :pump1 :feeds ?o }",
                    endpoint.getQueryUrl());
            // Calling next and then checking hasNext requires exactly one binding of ?o, namely
            // tank1.
            assertEquals(PLANT + "tank1", results.next().getResource("o").getURI());
            assertFalse(results.hasNext());
        } finally {
            endpoint.stop();
        }
    }

    /** Equivalent classes, as an inference model gives them, are subclasses of each other. */
    @Test
    public void subClassTestEndsOnASubclassCycle() throws IOException {
        OwlModel model = new OwlModel(copyPlant(folder.getRoot()).toURI().toString());
        OntModel union = model.getUnionModel();
        // The ontology already has Pump as a subclass of Part, so adding Part as a subclass of
        // Pump makes a two-class cycle; isSubClassOf has to return instead of looping.
        union.add(union.getResource(PARTS + "Part"), RDFS.subClassOf, union.getResource(PLANT + "Pump"));
        assertTrue(OWLUtility.isSubClassOf(union.getResource(PARTS + "Part"), union.getResource(PLANT + "Pump"), model, false));
        // Valve must still come out as not a subclass of Pump, so the cycle does not make every
        // answer true.
        assertFalse(OWLUtility.isSubClassOf(union.getResource(PARTS + "Valve"), union.getResource(PLANT + "Pump"), model, false));
        // Collecting named superclasses must also finish on the cycle and must still contain Part.
        assertTrue(new OWLUtility(model).getAllNamedSuperClasses(union.getOntClass(PLANT + "Pump"), false).contains(union.getOntClass(PARTS + "Part")));
    }

    @Test
    public void classExpressionToOntologyClass() throws Exception {
        OwlModel model = new OwlModel(copyPlant(folder.getRoot()).toURI().toString());
        // The parser resolves names such as Pump and feeds against this model.
        ExpressionParser parser = new ExpressionParser(model);
        // The text is parsed, turned into an OWL class resource in the model and rendered back;
        // the rendering drops the parentheses around the restriction.
        Resource restriction = OWLUtility.convertToOntClass(parser.parseExpression("Pump and (feeds some Pump)"), model);
        assertEquals("Pump and feeds some Pump", OWLUtility.convertToString(restriction, model, false));
    }

    /**
     * The timeout turns a hang in converting or rendering the enumeration into a test failure.
     */
    @Test(timeout = 60000)
    public void classExpressionEnumeration() throws Exception {
        OwlModel model = new OwlModel(copyPlant(folder.getRoot()).toURI().toString());
        Resource enumeration = OWLUtility.convertToOntClass(new ExpressionParser(model).parseExpression("{ pump1 }"), model);
        // The rendering puts no spaces inside the braces, unlike the parsed input.
        assertEquals("{pump1}", OWLUtility.convertToString(enumeration, model, false));
    }

    /**
     * Tank does not resolve to any name in the plant model, so parseExpression must throw
     * ParseException.
     */
    @Test(expected = ParseException.class)
    public void classExpressionOfUnknownName() throws Exception {
        OwlModel model = new OwlModel(copyPlant(folder.getRoot()).toURI().toString());
        new ExpressionParser(model).parseExpression("Pump and (feeds some Tank)");
    }

    /** The generator is a command-line tool that writes into the working directory. */
    @Test
    public void vocabularyClassCompiles() throws Exception {
        File plant = copyPlant(folder.getRoot());
        File work = folder.newFolder("work");
        // The generator's main runs in a separate JVM, started with this JVM's java binary and
        // classpath, with work as its directory. Standard output and errors are merged into
        // log.txt in the parent folder, which leaves only generated files in work.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), JenaJavaVocabularyGenerator.class.getName(),
                plant.toURI().toString(), "org.example.vocabulary")
                .directory(work).redirectErrorStream(true).redirectOutput(new File(work.getParentFile(), "log.txt")).start();
        // waitFor returns the exit code of the process; only 0 passes.
        assertEquals(0, process.waitFor());
        // The class is expected to be named after plant.owl, with a capital first letter.
        File source = new File(work, "Plant.java");
        String text = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
        // The whole generated source is the failure message. Constants are expected as upper-cased
        // local names with a suffix by kind: _CLASS_URI, _INDIVIDUAL_URI and _PROPERTY_URI.
        assertTrue(text, text.contains("PUMP_CLASS_URI = \"" + PLANT + "Pump\""));
        assertTrue(text, text.contains("PUMP1_INDIVIDUAL_URI"));
        assertTrue(text, text.contains("FEEDS_PROPERTY_URI"));
        // No constant is expected for the imported Part class.
        assertFalse(text, text.contains("PART_CLASS"));
        // Compiling against the same classpath, with output into work, checks that the generated
        // source is valid Java; run returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn",
                "-cp", System.getProperty("java.class.path"), "-d", work.getPath(), source.getPath()));
    }
}
