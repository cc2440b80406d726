/*
 * Loads greeting.owl into an OwlModel, runs OWLSModelExtractorJena on it and walks the resulting
 * model. The first test checks services keyed by URI and the atomic process with its typed input
 * and output. It also checks the WSDL grounding with its operation, input map and XSLT output map.
 * Finally it checks the composite process whose sequence performs the atomic process twice with
 * different values. A second test writes a changed copy to a temporary file so the composite
 * service also supports the atomic grounding. A third expects null for an ontology with no URI.
 */
package fi.dalviria.pe.fast.owls.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.RDFNode;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlAtomicGrounding;
import fi.dalviria.pe.fast.owls.model.grounding.XsltOutputMessageMap;
import fi.dalviria.pe.fast.owls.model.process.AtomicProcess;
import fi.dalviria.pe.fast.owls.model.process.CompositeProcess;
import fi.dalviria.pe.fast.owls.model.process.ControlConstruct;
import fi.dalviria.pe.fast.owls.model.process.Input;
import fi.dalviria.pe.fast.owls.model.process.Perform;
import fi.dalviria.pe.fast.owls.model.process.Process;
import fi.dalviria.pe.fast.owls.model.process.Sequence;
import fi.dalviria.pe.fast.owls.model.service.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The OWL-S object model of greeting.owl: its atomic service with the WSDL grounding, and its
 * composite service with a sequence of two Performs.
 */
public class OWLSModelExtractorJenaTest {

    /**
     * Base of every resource URI in greeting.owl, so each lookup appends a local name to it.
     */
    private static final String NS = "http://example.org/greeting.owl#";

    @Test
    public void extractsServicesProcessesGroundingsAndTheControlFlow() {
        OwlModel source = new OwlModel(getClass().getResource("/fi/dalviria/pe/fast/owls/greeting.owl").toString());

        // The model is typed by RDFNode, Jena's node type.
        OWLSModel<RDFNode> model = new OWLSModelExtractorJena().extractOwlsModel(source);

        Map<String, Service<RDFNode>> services = new HashMap<>();
        for (Service<RDFNode> service : model.getServices()) {
            services.put(service.getURI(), service);
        }
        // Exactly two services are expected, and on failure the message lists the URIs found.
        assertEquals(services.keySet().toString(), 2, services.size());

        Process<RDFNode> greet = services.get(NS + "GreeterService").getProcess();
        assertTrue(greet instanceof AtomicProcess);
        Input<RDFNode> person = greet.getInput(NS + "person");
        assertEquals(NS + "Person", person.getParameterType().getURI());
        // The person input's type is a class, not a datatype.
        assertTrue(!person.getParameterType().isDataType());
        assertEquals(NS + "Greeting", greet.getOutputs().iterator().next().getParameterType().getURI());

        WsdlAtomicGrounding<RDFNode> grounding = (WsdlAtomicGrounding<RDFNode>) services.get(NS + "GreeterService")
                .getGroundings().iterator().next().getAtomicGroundings().iterator().next();
        assertEquals("@WSDL@", grounding.getWsdlDocumentUri());
        assertEquals("http://example.org/greeter#greet", grounding.getWsdlOperation().getOperation());
        // The input map lists an Input equal to the process's person input, and no other.
        assertEquals(List.of(person), new ArrayList<>(grounding.getWsdlInputs().iterator().next().getInputs()));
        // The output map is an XSLT map, and its stylesheet text mentions the greeting element.
        assertTrue(((XsltOutputMessageMap<RDFNode>) grounding.getWsdlOutputs().iterator().next())
                .getXsltTransformationString().contains("g:greeting"));

        CompositeProcess<RDFNode> greetBoth = (CompositeProcess<RDFNode>) services.get(NS + "GreetBothService").getProcess();
        Sequence<RDFNode> sequence = (Sequence<RDFNode>) greetBoth.getComposedOf();
        List<String> values = new ArrayList<>();
        for (ControlConstruct<RDFNode> component : sequence.getComponents()) {
            Perform<RDFNode> perform = (Perform<RDFNode>) component;
            // Both Performs point at the very same atomic process object that the atomic service
            // describes.
            assertSame(greet, perform.getProcess());
            // The data binding targets the same Input object as the process, so identity holds
            // across the model.
            assertSame(person, perform.getHasDataFroms().get(0).getToVar());
            values.add(perform.getHasDataFroms().get(0).getValueObject().getURI());
        }
        // Sequence components keep document order: Ada first, then Bob.
        assertEquals(List.of(NS + "Ada", NS + "Bob"), values);
    }

    @Test
    public void aCompositeServiceSupportingAnAtomicGroundingIsExtracted() throws Exception {
        // The changed ontology must be a file, because OwlModel is loaded here from a URI string.
        // The file is deleted on exit.
        java.io.File owl = java.io.File.createTempFile("greeting", ".owl");
        owl.deleteOnExit();
        String text = new String(getClass().getResourceAsStream("/fi/dalviria/pe/fast/owls/greeting.owl").readAllBytes(),
                java.nio.charset.StandardCharsets.UTF_8);
        // Inserts a supports link to the atomic grounding right after the composite service's
        // describedBy element. The search text must match the resource exactly, or nothing is
        // replaced.
        java.nio.file.Files.writeString(owl.toPath(), text.replace("<service:describedBy rdf:resource=\"#GreetBoth\"/>",
                "<service:describedBy rdf:resource=\"#GreetBoth\"/><service:supports rdf:resource=\"#GreeterGrounding\"/>"));

        OWLSModel<RDFNode> model = new OWLSModelExtractorJena().extractOwlsModel(new OwlModel(owl.toURI().toString()));

        Service<RDFNode> greetBoth = null;
        for (Service<RDFNode> service : model.getServices()) {
            if ((NS + "GreetBothService").equals(service.getURI())) {
                greetBoth = service;
            }
        }
        // greetBoth stays null if no service has that URI, and this line then fails with a
        // NullPointerException.
        assertTrue(greetBoth.getProcess() instanceof CompositeProcess);
        WsdlAtomicGrounding<RDFNode> grounding = (WsdlAtomicGrounding<RDFNode>) greetBoth.getGroundings().iterator().next()
                .getAtomicGroundings().iterator().next();
        // The composite service's first grounding is the atomic grounding it now supports, with
        // the greet operation.
        assertEquals("http://example.org/greeter#greet", grounding.getWsdlOperation().getOperation());
    }

    @Test
    public void anAnonymousOntologyGivesNoModel() {
        // An ontology element without an about URI. getBytes uses the platform charset, which is
        // enough for this ASCII text.
        OwlModel source = new OwlModel(new java.io.ByteArrayInputStream(("<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
                + " xmlns:owl='http://www.w3.org/2002/07/owl#'><owl:Ontology/></rdf:RDF>").getBytes()));
        // The result is null, not an empty model.
        assertNull(new OWLSModelExtractorJena().extractOwlsModel(source));
    }
}
