/*
 * Implements the execution utility over Jena: each loaded OWL-S document is kept as its own
 * OwlModel, merged into one main union model, and its extracted OWL-S model is added to the
 * service model. executeOWLS lets the user callback choose a process, determineInputValues offers
 * named individuals as input options, and executeProcess with a string map fills the execution
 * context, runs the process through process.accept and returns resource outputs serialized as
 * RDF/XML. The domainModel field is set only for the span of that executeProcess call and is read
 * by pickValueFor, so pickValueFor relies on being reached during an execution.
 */
package fi.dalviria.pe.fast.owls.util;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.DocumentBuilderPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLSModelExtractor;
import fi.dalviria.pe.fast.owls.model.OWLType;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;
import fi.dalviria.pe.fast.owls.model.impl.OWLSModelExtractorJena;
import fi.dalviria.pe.fast.owls.model.impl.OwlsModelJena;
import fi.dalviria.pe.fast.owls.model.process.Input;
import fi.dalviria.pe.fast.owls.model.process.Output;
import fi.dalviria.pe.fast.owls.model.service.Service;
import fi.dalviria.pe.fast.ws.soap.SOAPMessengerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class OwlsWrappingUtility
        extends
        AbstractOwlsUtility<OWLSModel<RDFNode>, OwlModel, fi.dalviria.pe.fast.owls.model.process.Process<RDFNode>, RDFNode> {

    private static final Logger LOGGER = Logger.getLogger(OwlsWrappingUtility.class.getPackage().getName());

    /**
     * Placeholder literal that pickValueFor supplies for an xsd:string parameter.
     */
    protected static final String DEFAULT_INPUT_STRING = "N/A";

    private OWLSModelExtractor<OwlModel, RDFNode> owlsModelExtractor = new OWLSModelExtractorJena();

    private OWLSModel<RDFNode> serviceModel = new OwlsModelJena();

    private OwlModel mainModel;
    /**
     * Per-document models keyed by the ontology URI that the extracted OWL-S model reports, which
     * is also the key removeOWLS takes.
     */
    private Map<String, OwlModel> subModels = new HashMap<String, OwlModel>();

    /** The URI each registered model was loaded from, keyed like subModels. */
    private Map<String, String> loadUris = new HashMap<String, String>();

    /**
     * Domain model of the running execution; assigned by executeProcess(String, Map, OwlModel) and
     * set back to null by resetExecutionData in that method's finally block.
     */
    private OwlModel domainModel;

    public OwlsWrappingUtility(SOAPMessengerFactory messengerFactory) {
        super(messengerFactory);
        this.mainModel = new OwlModel();
        // The OWL-S ontologies that loaded documents import are read from the classpath.
        OwlsUtility.initializeKB(mainModel);
    }

    @Override
    public URI addOWLS(URI uri) {
        String uriString = uri.toString();
        OwlModel ontModel = new OwlModel(uriString);
        OWLSModel<RDFNode> serviceOntology = owlsModelExtractor.extractOwlsModel(ontModel);
        if (serviceOntology == null) {
            return null;
        }
        // The duplicate check compares load URIs, so the same document reached under a different
        // URI is accepted; it runs after extraction, so a duplicate is parsed and then discarded.
        if (loadUris.containsValue(uriString)) {
            LOGGER.severe("OWL-S model from '" + uriString + "' already registered!");
            return null;
        }
        serviceModel.addSubModel(serviceOntology);
        String ontologyUri = serviceOntology.getUrl();

        // Adding the document's union model to the main union model makes its statements visible
        // wherever a null domain falls back to mainModel.
        mainModel.getUnionModel().addSubModel(ontModel.getUnionModel());
        subModels.put(ontologyUri, ontModel);
        loadUris.put(ontologyUri, uriString);
        return URI.create(ontologyUri);
    }

    @Override
    public synchronized boolean removeOWLS(URI uri) {
        String ontologyUri = uri.toString();
        OwlModel model = subModels.remove(ontologyUri);
        loadUris.remove(ontologyUri);
        if (model != null) {
            mainModel.getUnionModel().removeSubModel(model.getUnionModel());
        }
        return serviceModel.removeSubModel(ontologyUri);
    }

    @Override
    public int countOntologies() {
        return serviceModel.getOntologies().size();
    }

    @Override
    public String executeOWLS(URI owlsUri, OwlModel domain, OWLSUtilityUser user) throws ExecutionException {
        List<URI> processUris = new ArrayList<URI>();
        OwlModel domainModel = domain != null ? domain : mainModel;
        OWLSModel<RDFNode> model = serviceModel.getSubModel(owlsUri.toString());
        if (model == null) {
            return null;
        }
        for (Service<RDFNode> service : model.getServices()) {
            fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process = service.getProcess();
            if (process != null && process.getURI() != null) {
                try {
                    processUris.add(new URI(process.getURI()));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                LOGGER.warning("Skipping anonymous process!");
            }
        }
        URI processUri = user.selectProcess(processUris);
        if (processUri == null) {
            return null;
        }
        return executeProcess(processUri, null, domainModel, user);
    }

    @Override
    protected fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> getProcess(String processUri) {
        return serviceModel.getProcess(processUri);
    }

    @Override
    protected Map<String, String> determineInputValues(fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process,
            URI desiredResultURI, OwlModel domainModel, OWLSUtilityUser callback) {
        Map<String, String> selectedValues = new HashMap<String, String>();
        OwlModel ontModel = domainModel != null ? domainModel : mainModel;
        for (Input<RDFNode> input : process.getInputs()) {
            if (input.getParameterType().isDataType()) {
                LOGGER.warning("Ignoring data type input '" + input.getURI() + "'!");
                continue;
            }
            OntClass type = input.getParameterType().getLowerLevelObject().as(OntClass.class);
            String parameterName = OWLUtility.getLocalName(input.getURI());
            List<URI> options = null;
            if (type != null) {
                // First, extract the possible values
                options = new ArrayList<URI>();
                List<Individual> individuals = OWLUtility.listAllIndividuals(type, ontModel);
                for (Individual value : individuals) {
                    if (value.isAnon()) {
                        LOGGER.warning("Ignoring an anonymous input value candidate.");
                        continue;
                    }
                    try {
                        options.add(new URI(value.getURI()));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Second, select one
            String valueUri = callback.selectInputValue(parameterName, options);
            // A null choice for any input aborts the whole selection and returns null rather than
            // a partial map.
            if (valueUri == null) {
                return null;
            }
            selectedValues.put(parameterName, valueUri);

        }
        return selectedValues;
    }

    @Override
    public void setServiceModel(OWLSModel<RDFNode> serviceKb) {
        this.serviceModel = serviceKb;
    }

    @Override
    public Map<String, String> executeProcess(String processUri, Map<String, String> inputValues, OwlModel domainModel)
            throws ExecutionException {
        long processStart = System.currentTimeMillis();
        Exception exception = null;
        try {
            LOGGER.info("Starting to execute process '" + processUri + "'...");
            setRunning(true);

            this.domainModel = domainModel;
            fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process = getProcess(processUri);
            ExecutionContext<RDFNode> context = reserveContext(process);

            // Fetch values for process inputs
            if (inputValues != null) {
                extractProcessInputValues(process, inputValues, domainModel, context);
            }

            // Main execution of the OWL-S process
            try {
                process.accept(context);
            } catch (Exception e) {
                // An exception the context already recorded is kept in preference to the one that
                // escaped, so the original failure is what the caller receives.
                if (context.getExecutionException() == null) {
                    context.setExecutionException(new ExecutionException(e));
                }
            }
            exception = context.getExecutionException();
            if (exception != null) {
                throw context.getExecutionException();
            }

            Map<String, String> outputValues = extractOutputValueMap(process, context);

            return outputValues;
        } finally {
            long processEnd = System.currentTimeMillis();
            // exception is assigned only once the context reports a failure, so only those runs
            // are logged as failed.
            if (exception != null) {
                LOGGER.info("Process '" + processUri + "' failed in " + (processEnd - processStart) + " milliseconds.");
            } else {
                LOGGER.info("Process '" + processUri + "' executed in " + (processEnd - processStart) + " ms.");
            }
            resetExecutionData();
            setRunning(false);
        }
    }

    protected Map<String, String> extractOutputValueMap(fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process,
            ExecutionContext<RDFNode> context) {

        Map<String, String> result = new HashMap<String, String>();
        for (Output<RDFNode> output : process.getOutputs()) {
            String localName = OWLUtility.getLocalName(output.getURI());
            RDFNode value = context.getVariableMapping().get(localName);
            if (value == null) {
                LOGGER.warning("No output value received for output '" + output + "'!");
                continue;
            }
            if (value.isResource()) {
                String valueString = OWLUtility.getRdfXml(new RDFNode[] { value });
                result.put(localName, valueString);
            } else {
                LOGGER.warning("Ignoring data output '" + value + "' for '" + output + "'!");
            }
        }
        return result;
    }

    protected void resetExecutionData() {
        domainModel = null;
    }

    /**
     * Inputs without an entry in inputValues are skipped. For a data type input the string goes
     * through extractLiteralDataString and becomes a literal typed with the parameter's type URI;
     * for an object input it is taken as an individual URI in the domain model's active model,
     * after checking that the parameter class resolves.
     */
    private void extractProcessInputValues(fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process,
            Map<String, String> inputValues, OwlModel domainModel, ExecutionContext<RDFNode> context)
            throws ExecutionException {
        for (Input<RDFNode> input : process.getInputs()) {
            String variableName = OWLUtility.getLocalName(input.getURI());
            String valueUri = inputValues.get(variableName);
            if (valueUri == null) {
                continue;
            }
            RDFNode inputValue = null;
            OWLType<RDFNode> parameterType = input.getParameterType();
            String typeUri = parameterType.getURI();
            if (parameterType.isDataType()) {
                Literal literal = null;
                String dataString = extractLiteralDataString(valueUri);
                literal = domainModel.getActiveModel().createTypedLiteral(dataString, typeUri);
                inputValue = literal;
            } else {
                OntClass parameterClass = parameterType.getLowerLevelObject().as(OntClass.class);
                if (parameterClass == null) {
                    throw new ExecutionException("Could not find type " + typeUri + "!");
                }
                inputValue = domainModel.getActiveModel().getIndividual(valueUri);
            }
            context.getVariableMapping().put(variableName, inputValue);
        }
    }

    protected OwlModel getDomainModel() {
        return domainModel;
    }

    @Override
    public RDFNode pickValueFor(OWLType<RDFNode> type) throws ExecutionException {
        String typeUri = type.getURI();
        RDFNode inputValue = null;
        if (type.isDataType()) {
            Literal literal = null;
            if (XSDDatatype.XSDstring.getURI().equals(typeUri)) {
                literal = domainModel.getActiveModel().createTypedLiteral(DEFAULT_INPUT_STRING, typeUri);
                inputValue = literal;
            } else {
                throw new ExecutionException("Could not select arbitrary value for type " + typeUri + "!");
            }
        } else {
            OntClass parameterClass = type.getLowerLevelObject().as(OntClass.class);
            if (parameterClass == null) {
                throw new ExecutionException("Could not find type " + typeUri + "!");
            }
            inputValue = OWLUtility.getIndividual(parameterClass, domainModel);
            if (inputValue == null) {
                throw new ExecutionException("Could not select arbitrary value for type " + typeUri + "!");
            }
        }
        return inputValue;
    }

    @Override
    public RDFNode readValue(InputStream in) {
        OntModel outputModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
        outputModel.read(in, null);
        Individual outputValue = OWLUtility.findRootIndividual(outputModel);
        return outputValue;
    }

    @Override
    public Element convertToXml(Map<String, RDFNode> inputIndividualValues, String xslt, Map<QName, ?> xsltParameters)
            throws ExecutionException {
        String rdfXml = OWLUtility.getRdfXml(inputIndividualValues.values().toArray(new RDFNode[0]));

        DocumentBuilderPool builderPool = getDocBuilderPool();
        DocumentBuilder docBuilder = builderPool.reserve();
        try {
            String xmlString = XMLUtility.applyXslt(rdfXml, xslt, xsltParameters);

            InputStream in = new ByteArrayInputStream(xmlString.getBytes());
            Document document = docBuilder.parse(in);
            return document.getDocumentElement();
        } catch (TransformerException e) {
            throw new ExecutionException(e);
        } catch (SAXException e) {
            throw new ExecutionException(e);
        } catch (IOException e) {
            throw new ExecutionException(e);
        } finally {
            builderPool.release(docBuilder);
        }
    }

    @Override
    protected ExecutionContext<RDFNode> createNewContext(OWLSIndividual<RDFNode> construct) {
        return new ExecutionContext<RDFNode>(this, construct);
    }

}
