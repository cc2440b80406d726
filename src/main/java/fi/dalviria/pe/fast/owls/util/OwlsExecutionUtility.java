/*
 * Declares the contract for loading OWL-S documents by URI, running their processes against a
 * domain model with a user callback, and converting parameter values to and from XML and streams.
 * OwlsWrappingUtility implements it over Jena, binding S to OWLSModel<RDFNode>, D to OwlModel, P
 * to a Process and O to RDFNode. Execution contexts, validators, SOAP messaging and WSDL reading
 * are reached through the same object.
 */
package fi.dalviria.pe.fast.owls.util;

import fi.dalviria.pe.fast.owls.model.OWLType;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;
import fi.dalviria.pe.fast.ws.soap.MessageListener;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public interface OwlsExecutionUtility<S, D, P, O> {

    public void setServiceModel(S serviceModel);

    /**
     * In OwlsWrappingUtility the returned URI is the ontology URI declared by the loaded document,
     * which can differ from the argument, and removeOWLS expects that returned value.
     */
    public URI addOWLS(URI owlsUri);

    public boolean removeOWLS(URI owlsUri);

    public int countOntologies();

    public String executeOWLS(URI owlsUri, D domain, OWLSUtilityUser callback) throws ExecutionException;

    public ExecutionValidatorProvider<P, O> setExecutionValidatorProvider(ExecutionValidatorProvider<P, O> validatorProvider);

    public String executeProcess(URI processUri, URI desiredResultURI);

    public String executeProcess(URI processUri, URI desiredResultURI, D domain, OWLSUtilityUser callback)
            throws ExecutionException;

    public void terminateProcess();

    /**
     * In OwlsWrappingUtility both maps are keyed by the local name of each parameter URI, and the
     * running flag is cleared whether the call returns or throws.
     */
    public Map<String, String> executeProcess(String processUri, Map<String, String> inputValues, D domain)
            throws ExecutionException;

    public void registerMessageListener(MessageListener listener);

    public void deregisterMessageListener(MessageListener listener);

    public Collection<ExecutionValidator<P, O>> getExecutionValidators();

    public void releaseExecutionValidator(ExecutionValidator<P, O> executionValidator);

    public ExecutionValidator<P, O> getExecutionValidator();

    public ExecutionContext<O> reserveContext(OWLSIndividual<O> processModel);

    public void releaseContext(ExecutionContext<O> executionContext);

    public O pickValueFor(OWLType<O> parameterType) throws ExecutionException;

    public O readValue(InputStream inputStream);

    public boolean isRunning();

    public Element convertToXml(Map<String, O> values, String xsltForInputValue, Map<QName, ?> xsltParameters)
            throws ExecutionException;

    public SOAPMessenger getMessager();

    public WSDLReader getWsdlReader();

}
