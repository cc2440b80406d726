/*
 * Checks DefaultOwlsGenerator by a round trip: the binding operations of the SAWSDL-annotated
 * greeter WSDL are turned into an OwlModel, which OWLSModelExtractorJena reads back into an OWL-S
 * model. The first test checks the process URI, the input and output types taken from the
 * annotations, and the grounding's WSDL references and XSLT message maps. The second test drops
 * the Greeting class from a temp copy of the WSDL and expects generation to still give the process
 * one output.
 */
package fi.dalviria.pe.fast.owls.util.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.RDFNode;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlAtomicGrounding;
import fi.dalviria.pe.fast.owls.model.grounding.XsltInputMessageMap;
import fi.dalviria.pe.fast.owls.model.grounding.XsltOutputMessageMap;
import fi.dalviria.pe.fast.owls.model.impl.OWLSModelExtractorJena;
import fi.dalviria.pe.fast.owls.model.process.Process;
import fi.dalviria.pe.fast.owls.model.service.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * OWL-S from the SAWSDL-annotated greeter WSDL: a service with an atomic process whose input and
 * output take the annotated classes, grounded in the WSDL operation with generated XSLTs.
 */
public class DefaultOwlsGeneratorTest {

    /**
     * Namespace of the classes the WSDL's annotations name.
     */
    private static final String NS = "http://example.org/greeting.owl#";

    @Test
    public void generatesAGroundedAtomicServiceForAnOperation() throws Exception {
        // The resource URL is both read from and expected back as the grounding's document URI.
        String wsdlUrl = getClass().getResource("/fi/dalviria/pe/fast/owls/greeter-sawsdl.wsdl").toString();
        WSDLData wsdl = new WSDLReader().readWSDLFile(wsdlUrl);
        // The first service the map yields is taken; only the GreeterPort binding's operations are
        // passed to the generator.
        List<BindingOperation> operations = wsdl.getServices().values().iterator().next().getPorts().get("GreeterPort")
                .getBinding().getBindingOperations();

        // The argument is the generated ontology's base URI; the process URI below is this base
        // with "#greetProcess".
        OwlModel generated = new DefaultOwlsGenerator().generateOwls("http://example.org/generated.owl", operations);

        OWLSModel<RDFNode> model = new OWLSModelExtractorJena().extractOwlsModel(generated);
        Service<RDFNode> service = model.getServices().iterator().next();
        Process<RDFNode> process = service.getProcess();
        assertEquals("http://example.org/generated.owl#greetProcess", process.getURI());
        // The input's type is the annotated class Person, not an XML schema type.
        assertEquals(NS + "Person", process.getInputs().iterator().next().getParameterType().getURI());
        assertEquals(NS + "Greeting", process.getOutputs().iterator().next().getParameterType().getURI());

        WsdlAtomicGrounding<RDFNode> grounding = (WsdlAtomicGrounding<RDFNode>) service.getGroundings().iterator().next()
                .getAtomicGroundings().iterator().next();
        assertEquals(wsdlUrl, grounding.getWsdlDocumentUri());
        // The operation is referenced as the WSDL URL plus "#" and the operation name, here
        // "#greet".
        assertEquals(wsdlUrl + "#greet", grounding.getWsdlOperation().getOperation());
        XsltInputMessageMap<RDFNode> lowering = (XsltInputMessageMap<RDFNode>) grounding.getWsdlInputs().iterator().next();
        // The lowering map binds the same inputs as the process, compared in iteration order.
        assertEquals(List.copyOf(process.getInputs()), List.copyOf(lowering.getInputs()));
        // The lowering carries a generated XSLT stylesheet as text.
        assertTrue(lowering.getXsltTransformationString().contains("xsl:stylesheet"));
        XsltOutputMessageMap<RDFNode> lifting = (XsltOutputMessageMap<RDFNode>) grounding.getWsdlOutputs().iterator().next();
        assertNotNull(lifting.getXsltTransformationString());
    }

    @Test
    public void anOperationWhoseOutputNamesAClassOutsideTheModelIsStillGenerated() throws Exception {
        java.io.File file = java.io.File.createTempFile("greeter", ".wsdl");
        // The copy is removed when the JVM exits.
        file.deleteOnExit();
        String text = new String(getClass().getResourceAsStream("/fi/dalviria/pe/fast/owls/greeter-sawsdl.wsdl").readAllBytes(),
                java.nio.charset.StandardCharsets.UTF_8);
        // Drops the Greeting class declaration, with its six-space indent and newline, so the
        // output annotation names a class the model does not define.
        java.nio.file.Files.writeString(file.toPath(), text.replace("      <owl:Class rdf:ID=\"Greeting\"/>\n", ""));
        WSDLData wsdl = new WSDLReader().readWSDLFile(file.toURI().toString());
        List<BindingOperation> operations = wsdl.getServices().values().iterator().next().getPorts().get("GreeterPort")
                .getBinding().getBindingOperations();

        OwlModel generated = new DefaultOwlsGenerator().generateOwls("http://example.org/generated.owl", operations);

        Process<RDFNode> process = new OWLSModelExtractorJena().extractOwlsModel(generated).getServices().iterator().next()
                .getProcess();
        assertEquals(NS + "Person", process.getInputs().iterator().next().getParameterType().getURI());
        // The output is generated even without its class in the model.
        assertEquals(1, process.getOutputs().size());
    }
}
