package fi.dalviria.pe.fast.owls.util.generator;

import com.hp.hpl.jena.ontology.OntModel;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;

/**
 * Interface for generating XSL transformations that are used for lowering
 * SOAP messages from ontology instances, and lifting the received messages
 * back to ontology instances.
 */
public interface XSLTGenerator {

    /**
     * Generate an XSL lowering transformation from ontologies into standard SOAP/XML messages based on an 
     * existing dataflow and WSDL declaration.
     *
     * @param variables Variables to be transformed.
     * @param wsdl      WSDL declaration to be used as a pattern for the lowering transformation.
     * @param model     Shared knowledge base that contains the individuals to be transformed.
     * @param baseUrl   Base URL for SOAP messages.
     * @return Lowering transformation based on {@code model} appropriate to the SOAP message described by the WSDL
     *         {@code wsdl}.
     */
    String generateLoweringXslt(MessagePart variables, WSDLData wsdl, OntModel model, String baseUrl);

    /**
     * Generate an XSL lifting transformation from standard SOAP/XML messages into ontologies based on an 
     * existing dataflow and WSDL declaration.
     *
     * @param variables Variables to be transformed.
     * @param wsdl      WSDL declaration to be used as a pattern for the lifting transformation.
     * @param model     Shared knowledge base in which created individuals should be registered.
     * @param socInstanceId   SOC instance id of the currently running dataflow.
     * @return Lifting transformation into {@code model} from the SOAP message described by the WSDL
     *         {@code wsdl}.
     */
    String generateLiftingXslt(MessagePart variables, WSDLData wsdl, OntModel model, int socInstanceId);
    
    /**
     * Reset the transformer back to its initial state, allowing use for building
     * multiple transformations.
     */
    void reset();
}
