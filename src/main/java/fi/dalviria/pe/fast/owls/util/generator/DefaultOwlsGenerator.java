/*
 * Builds OWL-S descriptions (service, atomic process, WSDL grounding, inputs, outputs and results)
 * in a Jena ontology model from semantically annotated WSDL binding operations. Both generateOwls
 * methods store the target model and ontology in fields, call generateOwlsFromOperation for each
 * operation, and clear that state in reset. Within one operation, createParameters fills
 * variableMapping with message-part references, and the port type and operation bindings then add
 * to it. Only after that does createResult build conditions and effects, because getTerm and the
 * SPARQL converter read variableMapping. Since the working state lives in instance fields, the
 * public methods are synchronized.
 */
package fi.dalviria.pe.fast.owls.util.generator;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlRepository;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAttribute;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDGroup;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDGroupMember;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSequence;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDType;
import fi.dalviria.pe.fast.owls.util.OwlsUtility;
import fi.dalviria.pe.fast.owls.util.swrl.SwrlToSparqlConverter;
import fi.dalviria.pe.fast.owls.util.swrl.SwrlToSparqlOntModelConverter;
import fi.dalviria.pe.fast.owls.vocabulary.OWLS_1_2;
import fi.dalviria.pe.fast.servicemonitor.util.SemanticUtility;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessageType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Produces OWL-S individuals in the caller's OwlModel and returns the generated process URIs keyed
 * by the binding operation they came from.
 */
public class DefaultOwlsGenerator implements OWLSGenerator<OwlModel, BindingOperation> {
	
	private static final Logger LOGGER = Logger.getLogger(DefaultOwlsGenerator.class.getPackage().getName());
	
	/**
	 * setExpressionLanguage accepts only these exact strings. The switch statements in
	 * generateExpression and addExpressionLanguage match the same literals and throw
	 * IllegalStateException for any other value.
	 */
	private static final String[] SUPPORTED_EXPRESSION_LANGUAGES = new String[] { 
        "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SWRL", 
        "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SPARQL"
    };
	
	private static final String INPUT_NAME_SUFFIX = "Input";
	private static final String OUTPUT_NAME_SUFFIX = "Output";
	
	/**
	 * Filled with a random UUID when the target model has no active ontology, so each such run
	 * gets a distinct ontology URI.
	 */
	private static final String ONTOLOGY_URI_TEMPLATE = "http://pe.dalviria.fi/fast/GeneratedOntology-%s";
	
	/**
	 * Assigned at the start of generateOwls(OwlModel, List) and set back to null by reset. Every
	 * private method that reads model or ontology depends on that call having set them first.
	 */
	private OwlModel model;
	private Resource ontology;
	
	/** Mapping from OWL-S variables (results and parameters) to actual instances. */
	private Map<String, Individual> variableMapping;
	/**
	 * URIs of binding individuals already applied to variableMapping. processBinding uses it to
	 * skip repeats, and the result loop uses it to keep bindings from being treated as rules.
	 */
	private Set<String> processedVariableBindings;
	
	/**
	 * Used only when expressionLanguage selects SPARQL. It turns SWRL body and head lists into ASK
	 * query strings, replacing variables through variableMapping.
	 */
	private SwrlToSparqlConverter<RDFNode, Individual> swrlToSparqlConverter;
	
	/**
	 * Generates the lowering XSLT for each input part, and a lifting XSLT for an output whenever
	 * the WSDL declares no usable lifting mapping.
	 */
	private XSLTGenerator xsltGenerator;
	
	/**
	 * Milliseconds spent in the XSLT generator for the current operation. createParameters adds to
	 * it, and generateOwls resets it to zero after each operation.
	 */
	private long xsltTime;
	/**
	 * Selects the switch branch used in generateExpression and addExpressionLanguage. It changes
	 * only through setExpressionLanguage.
	 */
	private String expressionLanguage = "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SWRL"; // Default value.

	
	public DefaultOwlsGenerator() {
		variableMapping = new HashMap<String, Individual>();
		processedVariableBindings = new HashSet<String>();
		swrlToSparqlConverter = new SwrlToSparqlOntModelConverter();
		xsltGenerator = new DefaultXsltGenerator();
	}

	/** {@inheritDoc} */
	@Override
	public synchronized OwlModel generateOwls(String ontologyNamespace, List<BindingOperation> operations) {
		// Creates a fresh model and initializes it with the OWL-S knowledge base. It then makes
		// the given namespace the active ontology, so the delegated call finds an ontology and
		// does not create a synthetic one.
		OwlModel model = new OwlModel();
		OwlsUtility.initializeKB(model);
		model.createActiveOntology(ontologyNamespace);
		// The process URI map returned by this call is discarded; callers of this overload receive
		// only the populated model.
		generateOwls(model, operations);
		
		// Set default OWL-S prefixes.
		OWLS_1_2.setDefaultOwlsPrefixes(model.getUnionModel());
		return model;
	}
	
	/** {@inheritDoc} */
	@Override
	public synchronized Map<BindingOperation, String> generateOwls(OwlModel model, List<BindingOperation> operations) {
		// Receives one entry per operation, written as soon as its process individual is created.
		Map<BindingOperation, String> generatedProcessUris = new HashMap<BindingOperation, String>();
		
		// The outer finally always calls reset, so a later call never sees this run's model,
		// ontology or variable mappings, even after an exception.
		try { // Finally block to reset the generator.
			this.model = model;
			ontology = model.getActiveOntology();
			// A model without an active ontology gets one named from ONTOLOGY_URI_TEMPLATE. All
			// generated URIs are built from this ontology's URI.
			if (ontology == null) {
				// Create default ontology.
				String syntheticUrl = String.format(ONTOLOGY_URI_TEMPLATE, UUID.randomUUID());
				ontology = model.createActiveOntology(syntheticUrl);
			}

			OWLS_1_2.addOWLSImports(model);
			
			// The inner finally clears xsltTime per operation, so each log line reports only that
			// operation's XSLT time.
			for (BindingOperation bindingOperation : operations) {
				try {
					long t = System.currentTimeMillis();
					// May return null when an operation model reference names an unknown
					// individual; the log line then shows "null".
					Individual process = generateOwlsFromOperation(bindingOperation, ontology, generatedProcessUris);
					t = System.currentTimeMillis() - t;
					LOGGER.info(String.format("Generated OWL-S process %s in %d (XSLT %d) milliseconds.", process, t, xsltTime));
				} finally {
					xsltTime = 0;
				}
			}
		} finally {
			reset();
		}
		return generatedProcessUris;
	}

	
	@SuppressWarnings("Duplicates")
  private Individual generateOwlsFromOperation(BindingOperation bindingOperation, Resource ontology, Map<BindingOperation, String> generatedProcessUris) {
		OntModel serviceModel = model.getActiveModel();
		PortType portType = bindingOperation.getBinding().getPortType();
		WSDLData wsdlData = portType.getWsdlData();
		String successValue = null;

		// Variable mappings and processed bindings are per operation. Clearing them keeps one
		// operation's parameters from replacing variables in another operation's rules.
		variableMapping.clear();
		processedVariableBindings.clear();

		Document document = null;
		String fileUrl = wsdlData.getFileUrl();
		try {
      // The WSDL is parsed only to derive its semantic model and import that model's domain
      // ontologies. A parse or I/O failure is printed and generation continues without those
      // imports.
      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      builderFactory.setNamespaceAware(true);
      // Do not resolve external entities of the WSDL document.
      builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
			document = documentBuilder.parse(fileUrl);
			OwlModel semanticModel = SemanticUtility.getSemanticModel(document, model, fileUrl);
			addDomainOntologyImport(semanticModel);
		} 
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		} 
		catch (SAXException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		Operation operation = bindingOperation.getOperation();
		String prefix = "#" + operation.getName();
		String ontologyUri = ontology.getURI();
		String serviceUri = createUniqueURI(ontologyUri + prefix + "Service");
		String processUri = createUniqueURI(ontologyUri + prefix + "Process");
		String groundingUri = createUniqueURI(ontologyUri + prefix + "Grounding");
		String atomicGroundingUri = createUniqueURI(ontologyUri + prefix + "AtomicGrounding");
		
		Message inputMessage = operation.getInputMessage();
		Message outputMessage = operation.getOutputMessage();

		// Links the service to its process and WSDL grounding, and the grounding to the atomic
		// process grounding.
		Individual service = serviceModel.createIndividual(serviceUri, OWLS_1_2.Service.SERVICE_CLASS);
		Individual process = serviceModel.createIndividual(processUri, OWLS_1_2.Process.ATOMIC_PROCESS_CLASS);
		generatedProcessUris.put(bindingOperation, processUri.toString());
		
		Individual wsdlGrounding = serviceModel.createIndividual(groundingUri, OWLS_1_2.Grounding.WSDL_GROUNDING_CLASS);
		Individual atomicGrounding = serviceModel.createIndividual(atomicGroundingUri, OWLS_1_2.Grounding.WSDL_ATOMIC_PROCESS_GROUNDING_CLASS);
		
		OWLS_1_2.setProcessGrounding(process, atomicGrounding);
		wsdlGrounding.addProperty(OWLS_1_2.Grounding.HAS_ATOMIC_PROCESS_GROUNDING_PROPERTY, atomicGrounding);
		OWLS_1_2.setServiceProcess(service, process);
		OWLS_1_2.setServiceGrounding(service, wsdlGrounding);
		
		// Setup operation grounding
		String wsdlLoc = wsdlData.getFileUrl();
		String operationName = operation.getName();
		// The operation and port type are identified in the grounding as fragments of the WSDL
		// file location. The port type uses the local part of its qualified name.
		String operationUri = wsdlLoc + "#" + operationName;

		String portTypeName = operation.getPortType().getName().getLocalPart();
		String portTypeUri = wsdlLoc + "#" + portTypeName;

		OWLS_1_2.setGroundingOperation(atomicGrounding, operationUri, portTypeUri);
		OWLS_1_2.setGroundingWSDL(atomicGrounding, wsdlLoc);
		
		// Setup inputs.
		if (inputMessage != null) {
			MessageType messageType = inputMessage.getMessageType();
			List<MessagePart> parts = messageType.getParts();
			
			for (MessagePart part : parts)
				createParameters(part, ontologyUri + prefix, true, wsdlData, process, atomicGrounding, fileUrl);
		}
		
		// Setup outputs
		if (outputMessage != null) {
			MessageType messageType = outputMessage.getMessageType();

			// The output message's model reference becomes the value bound to the process output
			// in every result created below.
			URI modelReference = outputMessage.getModelReference();
			if (modelReference != null)
				successValue = modelReference.toString();
			
			List<MessagePart> parts = messageType.getParts();
			
			for (MessagePart part : parts)
				createParameters(part, ontologyUri + prefix, false, wsdlData, process, atomicGrounding, fileUrl);
		}
		
		// Check the port type model references, which may contain variable bindings.
		processPortTypeModelReferences(portType);
		
		// Check the operation model references for variable bindings.
		List<URI> operationReferences = operation.getModelReferences();
		// The first operation reference is reserved for the rule loop below. Later references that
		// are binding individuals are applied first, so their variables are substituted when the
		// rules are copied.
		boolean firstReference = true;

		for (URI operationReference : operationReferences) {
			if (firstReference) {
				// The first reference is not checked for bindings.
				firstReference = false;
				continue;
			}
			
			String bindingUri = operationReference.toString();
			Individual individual = serviceModel.getIndividual(bindingUri);
			
			// Aborts the whole operation and returns null. The service, process, groundings and
			// the generatedProcessUris entry already created remain in the model.
			if (individual == null) {
				LOGGER.severe("Could not find individual " + operationReference + "!");
				return null;
			}
			
			if (individual.hasRDFType(OWLS_1_2.Process.BINDING_CLASS))
				processBinding(individual);
		}
			
		// Iterate through the remaining model references to
		// find rules (results) and bindings.
		for (URI operationReference : operationReferences) {
			// Every remaining reference, including the first one, is treated as a SWRL rule.
			// createResult logs and returns null for references that do not resolve to an
			// individual.
			if (processedVariableBindings.contains(operationReference.toString()))
				continue;

			Individual result = createResult(process, operationReference);
			Resource output = process.getPropertyResourceValue(OWLS_1_2.Process.HAS_OUTPUT_PROPERTY);
			// An output binding is added only when a result was created, the process has an output
			// and the output message carried a model reference.
			if (result == null || output == null || successValue == null)
				continue;

			Individual successValueInstance = serviceModel.getIndividual(successValue);
			if (successValueInstance == null) {
				LOGGER.severe("Could not find result output value " + successValue + "!");
				continue;
			}
			
			// An individual created without a URI is anonymous. It binds the success value to one
			// of the process outputs and is attached to the result through withOutput.
			Individual outputBinding = serviceModel.createIndividual(OWLS_1_2.Process.OUTPUT_BINDING_CLASS);
			outputBinding.addProperty(OWLS_1_2.Process.VALUE_OBJECT_PROPERTY, successValueInstance);
			outputBinding.addProperty(OWLS_1_2.Process.TO_VAR_PROPERTY, output);
			result.addProperty(OWLS_1_2.Process.WITH_OUTPUT_PROPERTY, outputBinding);
		}

		// Loads the owl:imports added earlier by addDomainOntologyImport and OWL-S import setup
		// into the active model.
		serviceModel.loadImports();
		return process;
	}

	
	@SuppressWarnings("Duplicates")
  private Individual createResult(Individual process, URI operationReference) {
		OntModel ontModel = process.getOntModel();
		String ruleReference = operationReference.toString();
		// Looks up the rule in the union model, so rules defined in imported ontologies are found
		// as well.
		Individual ruleIndividual = model.getUnionModel().getIndividual(ruleReference);
		if (ruleIndividual == null) {
			LOGGER.severe("Could not find SWRL rule " + ruleReference);
			return null;
		}
		
		// Picks the first free result number. For process "GetTempProcess",
		// "…#GetTempProcessResult1" is tried first, then "…Result2", and so on while an individual
		// with that URI exists.
		int number = 1;
		String resultUriPrefix = ontology.getURI() + "#" + process.getLocalName() + "Result";
		String resultURI = resultUriPrefix + number;

		while (ontModel.getIndividual(resultURI) != null)
			resultURI = resultUriPrefix + (++number);
		
		Individual result = ontModel.createIndividual(resultURI, OWLS_1_2.Process.RESULT_CLASS);
		process.addProperty(OWLS_1_2.Process.HAS_RESULT_PROPERTY, result);
		
		Resource ruleBody = ruleIndividual.getPropertyResourceValue(Swrl.BODY_PROPERTY);
		Resource ruleHead = ruleIndividual.getPropertyResourceValue(Swrl.HEAD_PROPERTY);

		// A rule without a body still leaves an empty Result attached to the process.
		if (ruleBody == null) {
			LOGGER.severe("Could not find body for SWRL rule " + ruleReference);
			return result;
		}
		
		// The condition comes from the rule body, but both body and head are passed so the SPARQL
		// branch can use them.
		Individual condition = generateExpression(ruleBody, ruleHead, ontModel, true);
		result.addProperty(OWLS_1_2.Process.IN_CONDITION_PROPERTY, condition);
		
		// Without a head, the result keeps its condition but gets no effect.
		if (ruleHead == null) {
			LOGGER.severe("Could not find head for SWRL rule " + ruleReference);
			return result;
		}
		Individual effect = generateExpression(ruleBody, ruleHead, ontModel, false);
		result.addProperty(OWLS_1_2.Process.HAS_EFFECT_PROPERTY, effect);
		return result;
	}
	
	
	@SuppressWarnings("Duplicates")
  private Individual generateExpression(Resource ruleBody, Resource ruleHead, OntModel ontModel, boolean condition) {
		Individual expression = null;
		
		// SWRL copies the atom list into the active model with variables replaced. SPARQL stores a
		// generated ASK query string as expression data instead.
		switch (expressionLanguage) {
		case "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SWRL":
			RDFList ruleAtomList = null;
			if (condition) {
				// Create condition.
				expression = ontModel.createIndividual(OWLS_1_2.Expression.SWRL_CONDITION_CLASS);
				ruleAtomList = ruleBody.as(RDFList.class);
			}
			else {
				expression = ontModel.createIndividual(OWLS_1_2.Expression.SWRL_EXPRESSION_CLASS);
				ruleAtomList = ruleHead.as(RDFList.class);
			}

			RDFList atomList = replicateAtoms(ruleAtomList);
			expression.addProperty(OWLS_1_2.Expression.EXPRESSION_OBJECT_PROPERTY, atomList);
			break;
			
		case "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SPARQL":
			String askExpression = null;
			if (condition) {
				// Create condition.
				expression = ontModel.createIndividual(OWLS_1_2.Expression.SPARQL_CONDITION_CLASS);
				// Build ASK query for the condition.
				askExpression = swrlToSparqlConverter.convertCondition(ruleBody, variableMapping);
			}
			else {
				expression = ontModel.createIndividual(OWLS_1_2.Expression.SPARQL_EXPRESSION_CLASS);
				// The effect is expressed as an ASK query over the rule head and body.
				askExpression = swrlToSparqlConverter.convertEffectToAsk(ruleHead, ruleBody, variableMapping);
			}
			expression.addProperty(OWLS_1_2.Expression.EXPRESSION_DATA_PROPERTY, askExpression);
			break;
			
		default:
			// Reachable only if expressionLanguage holds a value outside
			// SUPPORTED_EXPRESSION_LANGUAGES.
			throw new IllegalStateException();
		}
		
		addExpressionLanguage(expression);
		return expression;
	}

	/**
	 * Tags the expression with the language individual matching the branch chosen in
	 * generateExpression, using the same switch on expressionLanguage.
	 */
	private void addExpressionLanguage(Individual expression) {
		Individual languageIndividual = null;
		
		switch (expressionLanguage) {
		case "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SPARQL":
			languageIndividual = OWLS_1_2.Expression.SPARQL_INDIVIDUAL;
			break;
		case "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SWRL":
			languageIndividual = OWLS_1_2.Expression.SWRL_INDIVIDUAL;
			break;
		default: throw new IllegalStateException();
		}
		
		expression.addProperty(OWLS_1_2.Expression.EXPRESSION_LANGUAGE_PROPERTY, languageIndividual);
	}
	
	@SuppressWarnings("Duplicates")
  private RDFList replicateAtoms(RDFList ruleAtomList) {
		OntModel targetModel = model.getActiveModel();
		RDFList newList = targetModel.createList();
		
		// Build the list in reverse order using the cons operation.
		for (int i = ruleAtomList.size() - 1; i >= 0; i--) {
			Individual atomNode = ruleAtomList.get(i).as(Individual.class);
			Individual newAtom = null;
			
			if (atomNode.hasOntClass(Swrl.INDIVIDUAL_PROPERTY_ATOM_CLASS)) {
				Resource predicate = atomNode.getPropertyResourceValue(Swrl.PROPERTY_PREDICATE_PROPERTY);
				
				RDFNode argument1 = atomNode.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
				RDFNode argument2 = atomNode.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);

				RDFNode newArgument1 = getTerm(argument1);
				RDFNode newArgument2 = getTerm(argument2);
				
				newAtom = targetModel.createIndividual(Swrl.INDIVIDUAL_PROPERTY_ATOM_CLASS);
				newAtom.addProperty(Swrl.PROPERTY_PREDICATE_PROPERTY, predicate);
				newAtom.addProperty(Swrl.ARGUMENT1_PROPERTY, newArgument1);
				newAtom.addProperty(Swrl.ARGUMENT2_PROPERTY, newArgument2);
			}
			else if (atomNode.hasOntClass(Swrl.DATAVALUED_PROPERTY_ATOM_CLASS)) {
				Resource predicate = atomNode.getPropertyResourceValue(Swrl.PROPERTY_PREDICATE_PROPERTY);
				
				RDFNode argument1 = atomNode.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
				// The second argument of a data-valued atom can be a literal, so it is read with
				// getPropertyValue rather than as a resource.
				RDFNode argument2 = atomNode.getPropertyValue(Swrl.ARGUMENT2_PROPERTY);

				argument1 = getTerm(argument1);
				argument2 = getTerm(argument2);
				
				newAtom = targetModel.createIndividual(Swrl.DATAVALUED_PROPERTY_ATOM_CLASS);
				newAtom.addProperty(Swrl.PROPERTY_PREDICATE_PROPERTY, predicate);
				newAtom.addProperty(Swrl.ARGUMENT1_PROPERTY, argument1);
				newAtom.addProperty(Swrl.ARGUMENT2_PROPERTY, argument2);
			}
			else if (atomNode.hasOntClass(Swrl.BUILTIN_ATOM_CLASS)) {
				Resource builtin = atomNode.getPropertyResourceValue(Swrl.BUILTIN_PROPERTY);
				Resource originalArgs = atomNode.getPropertyResourceValue(Swrl.ARGUMENTS_PROPERTY);

				// Builtin arguments form their own RDF list, which is copied element by element
				// with the same term substitution.
				RDFList newArgumentList = copyBuiltinArguments(originalArgs);
				
				newAtom = targetModel.createIndividual(Swrl.BUILTIN_ATOM_CLASS);
				newAtom.addProperty(Swrl.BUILTIN_PROPERTY, builtin);
				newAtom.addProperty(Swrl.ARGUMENTS_PROPERTY, newArgumentList);
			}
			else if (atomNode.hasOntClass(Swrl.SAME_INDIVIDUAL_ATOM_CLASS)) {
				Resource argument1 = atomNode.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
				Resource argument2 = atomNode.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);

				RDFNode newArgument1 = getTerm(argument1);
				RDFNode newArgument2 = getTerm(argument2);
				
				newAtom = targetModel.createIndividual(Swrl.SAME_INDIVIDUAL_ATOM_CLASS);
				newAtom.addProperty(Swrl.ARGUMENT1_PROPERTY, newArgument1);
				newAtom.addProperty(Swrl.ARGUMENT2_PROPERTY, newArgument2);
			}
			else if (atomNode.hasOntClass(Swrl.DIFFERENT_INDIVIDUALS_ATOM_CLASS)) {
				Resource argument1 = atomNode.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
				Resource argument2 = atomNode.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);

				RDFNode newArgument1 = getTerm(argument1);
				RDFNode newArgument2 = getTerm(argument2);

				newAtom = targetModel.createIndividual(Swrl.DIFFERENT_INDIVIDUALS_ATOM_CLASS);
				newAtom.addProperty(Swrl.ARGUMENT1_PROPERTY, newArgument1);
				newAtom.addProperty(Swrl.ARGUMENT2_PROPERTY, newArgument2);
			}
			else if (atomNode.hasOntClass(Swrl.CLASS_ATOM_CLASS)) {
				Resource argument = atomNode.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
				Resource classPredicate = atomNode.getPropertyResourceValue(Swrl.CLASS_PREDICATE_PROPERTY);

				RDFNode newArgument= getTerm(argument);
				
				newAtom = targetModel.createIndividual(Swrl.CLASS_ATOM_CLASS);
				newAtom.addProperty(Swrl.CLASS_PREDICATE_PROPERTY, classPredicate);
				newAtom.addProperty(Swrl.ARGUMENT1_PROPERTY, newArgument);
			}
			else
				LOGGER.severe("Unrecognized atom type encountered!");
			
			newList = newList.cons(newAtom);
		}
		return newList;
	}

	@SuppressWarnings("Duplicates")
  private RDFList copyBuiltinArguments(Resource originalArgs) {
		RDFList originalList = originalArgs.as(RDFList.class);
		OntModel targetModel = model.getActiveModel();
		
		RDFList newList = targetModel.createList();
		for (int i = 0; i < originalList.size(); i++) {
		  RDFNode term = getTerm(originalList.get(i));
		  newList = OWLUtility.appendToList(newList, term);
		}
		
		return newList;
	}
	
	/**
	 * Literals and blank nodes are returned unchanged. A URI found in variableMapping is replaced
	 * by its parameter or bound individual, and any other URI resource is returned as is.
	 */
	private RDFNode getTerm(RDFNode original) {
		if (!original.isURIResource())
			return original; // Return literals and blank nodes directly.

		Resource originalIndividual = original.asResource();
		String uri = originalIndividual.getURI();
		Individual replacer = variableMapping.get(uri);
		
		if (replacer != null)
			return replacer;
		
		return originalIndividual;
	}
	
	@SuppressWarnings("Duplicates")
  private OntResource getParameterType(List<String> modelReferences, int parameterIndex) {
		OntResource type = null;
		
		if (modelReferences.size() <= parameterIndex)
			return type;
		
		String reference = modelReferences.get(parameterIndex);
		OntResource referent = getReferent(reference);
		if (referent == null) {
			LOGGER.severe("Could not find referent " + reference + "!");
			return type;
		}

		if (referent.isClass())
			type = referent;
		else if (referent.isDatatypeProperty()) {
			DatatypeProperty property = referent.asDatatypeProperty();
			type = property.getRange();
		}
		else
			LOGGER.severe("Incorrect referent type (not class or datatype property)!");
		
		if (type == null)
			LOGGER.severe("Could not resolve OWL type from " + referent + "!");

		return type;
	}
	
	/**
	 * Searches only the active model, so referents must be present there or in its loaded imports.
	 */
	private OntResource getReferent(String modelReference) {
		OntModel ontModel = model.getActiveModel();
		return ontModel.getOntResource(modelReference);
	}
	
	@SuppressWarnings("Duplicates")
  private String getLiftingXsltTransformation(MessagePart messagePart, WSDLData wsdl, boolean getLowering, int parameterIndex) {
		List<String> mappings = getSchemaMappings(messagePart, getLowering);

		if (mappings != null && mappings.size() > parameterIndex)
			return getXsltTransformation(mappings.get(parameterIndex));
	
		XSDElement schemaElement = messagePart.getSchemaElement();
		mappings = wsdl.getSchemaMappings(schemaElement, getLowering);

		if (mappings != null && mappings.size() > parameterIndex) {
			return getXsltTransformation(mappings.get(parameterIndex));
		}
		
		return null;
	}
	
	/**
	 * An empty mapping string means no transformation. Otherwise the whole content at the URL is
	 * read as the XSLT script. Any failure is logged and returns null, letting createParameters
	 * fall back to a generated lifting XSLT.
	 */
	private String getXsltTransformation(String string) {
		if (string.isEmpty())
			return null;
		
		try {
			URL url = new URL(string);
			InputStream inputStream = url.openStream();
			String xsltScript = StringUtility.readString(inputStream);
	        return xsltScript;
		} 
		catch (Throwable e) {
			e.printStackTrace();
			LOGGER.severe("Unable to access URL '" + string + "'!");
		}
		
		return null;
	}

	/**
	 * The flag selects between the part's lowering (input) and lifting (output) mapping lists.
	 */
	private List<String> getSchemaMappings(MessagePart wsdlpart, boolean getLowering) {
		List<String> mappings = null;
		if (getLowering)
			mappings = wsdlpart.getLoweringSchemaMappings();
		else
			mappings = wsdlpart.getLiftingSchemaMappings();
		
		return mappings;
	}	

	/**
	 * The number of collected references decides how many parameters createParameters creates for
	 * the part, and their order gives each parameter's type.
	 */
	private List<String> getElementModelReferences(MessagePart part, WSDLData wsdlData) {
		List<String> modelReferences = new ArrayList<String>();
		XSDElement schemaElement = part.getSchemaElement();
		findEmbeddedReferences(schemaElement, wsdlData, modelReferences);
		return modelReferences;
	}

	
	@SuppressWarnings("Duplicates")
  private void findEmbeddedReferences(XSDElement schemaElement, WSDLData wsdlData, List<String> modelReferences) {
		List<URI> references = wsdlData.getModelReferences(schemaElement);
		
		if (!references.isEmpty()) {
			modelReferences.add(references.get(0).toString());
			return;
		}
		
		findEmbeddedReferences(schemaElement.getType(), wsdlData, modelReferences);
	}
	
	@SuppressWarnings("Duplicates")
  private void findEmbeddedReferences(XSDType schemaType, WSDLData wsdlData, List<String> modelReferences) {
		if (schemaType instanceof XSDSimpleType) {
			List<URI> typeReferences = wsdlData.getModelReferences(schemaType);
			
			if (!typeReferences.isEmpty())
				modelReferences.add(typeReferences.get(0).toString());
		}
		else
			findEmbeddedReferences((XSDComplexType) schemaType, wsdlData, modelReferences);
	}

	@SuppressWarnings("Duplicates")
  private void findEmbeddedReferences(XSDComplexType complexType, WSDLData wsdlData, List<String> modelReferences) {
		List<URI> typeReferences = wsdlData.getModelReferences(complexType);

		if (!typeReferences.isEmpty()) {
			modelReferences.add(typeReferences.get(0).toString());
			return;
		}

		XSDGroup particle = complexType.getParticle();
		
		if (particle instanceof XSDSequence) {
			Collection<XSDGroupMember> items = ((XSDSequence) particle).getMembers();
			
			for (XSDGroupMember member : items) {
				XSDElement element = (XSDElement) member;
				findEmbeddedReferences(element, wsdlData, modelReferences);
			}
		}
		else { // Attributes
			Collection<XSDAttribute> attributes = complexType.getAttributes();
			
			for (XSDAttribute attribute : attributes) {
				XSDSimpleType schemaType = attribute.getType();
				List<URI> references = wsdlData.getModelReferences(schemaType);

				if (!references.isEmpty())
					modelReferences.add(references.get(0).toString());
			}
		}
	}
	
	private void createParameters(MessagePart part, String parameterNamePrefix,
			boolean isInput, WSDLData wsdlData, Individual process,
			Individual atomicGrounding, String wsdlFileUrl) {
		
		OntModel targetModel = model.getActiveModel();
		String wsdlPartUri = wsdlFileUrl + "#" + part.getName();
		List<Individual> inputParameters = new ArrayList<Individual>();
		List<String> elementModelReferences = getElementModelReferences(part, wsdlData);
		// A part without references still gets one parameter, which is then typed owl:Thing below.
		int parameterCount = Math.max(elementModelReferences.size(), 1);
		String transformation = null;
		
		String parameterLocalNamePrefix = parameterNamePrefix + OUTPUT_NAME_SUFFIX;
		
		// A single lowering XSLT covers all input parameters of the message part.
		if (isInput) {
			parameterLocalNamePrefix = parameterNamePrefix + INPUT_NAME_SUFFIX;
			long t = System.currentTimeMillis();
			transformation = xsltGenerator.generateLoweringXslt(part, wsdlData, targetModel, parameterLocalNamePrefix);
			xsltTime += System.currentTimeMillis() - t;
		}
		
		for (int i = 0; i < parameterCount; i++) {
			Individual parameter = null;
			int parameterNumber = i + 1;
			String parameterUri = null;
			
			if (isInput) {
				// Parameter URIs are built directly from the prefix and index without
				// createUniqueURI, so numbering starts at 1 for every message part.
				parameterUri = parameterLocalNamePrefix + parameterNumber;
				parameter = targetModel.createIndividual(parameterUri, OWLS_1_2.Process.INPUT_CLASS);
				process.addProperty(OWLS_1_2.Process.HAS_INPUT_PROPERTY, parameter);
				inputParameters.add(parameter);
			}
			else {
				parameterUri = parameterLocalNamePrefix + parameterNumber;
				parameter = targetModel.createIndividual(parameterUri, OWLS_1_2.Process.OUTPUT_CLASS);
				process.addProperty(OWLS_1_2.Process.HAS_OUTPUT_PROPERTY, parameter);
				// Each output parameter gets its own lifting transformation, selected by its index
				// i in the part's mappings.
				transformation = getLiftingXsltTransformation(part, wsdlData, false, i);
				if (transformation == null) {
					long t = System.currentTimeMillis();
					transformation = xsltGenerator.generateLiftingXslt(part, wsdlData, targetModel, i);
					xsltTime += System.currentTimeMillis() - t;
				}
				if (transformation != null)
					OWLS_1_2.addOutputMap(parameter, transformation, atomicGrounding);
				else
					LOGGER.severe("No XSLT transformation for " + parameter.getLocalName() + "!");
			}
			
			// Map the parameter types.
			if (!elementModelReferences.isEmpty()) {
				// Types come from the element references by position, so parameter i takes the
				// type resolved from reference i.
				Resource type = getParameterType(elementModelReferences, i);
				
				if (type != null)
					OWLS_1_2.setParameterType(parameter, type);
				else
					LOGGER.severe("No OWL type for " + parameter.getLocalName() + "!");
			}
			else // no semantic types
				OWLS_1_2.setParameterType(parameter, OWL.Thing);
			
			// The part's own model references are separate from the schema-element references.
			// Reference i is mapped to parameter i, and references beyond parameterCount are never
			// mapped.
			List<URI> modelReferences = part.getModelReferences();
			
			if (modelReferences.size() > i) {
				String uri = modelReferences.get(i).toString();
				// Add the parameter to the mapping table.
				variableMapping.put(uri, parameter);
			}
		}
		
		// The single input map covers every input parameter of the part, which is why it is added
		// only after the loop.
		if (isInput) {
			if (transformation != null)
				OWLS_1_2.addInputMap(inputParameters, wsdlPartUri, transformation, atomicGrounding);
			else
				LOGGER.severe("No XSLT transformation for message part " + part.getName() + "!");
		}
	}
	

	/**
	 * Processes a model reference that contains a variable binding.
	 * @param bindingIndividual Binding OWL object. 
	 */
	private void processBinding(Individual bindingIndividual) {
		// Maps the binding's toVar URI to its valueObject individual. A later put for the same
		// variable URI replaces an earlier parameter mapping.
		String bindingURI = bindingIndividual.getURI();
		
		if (processedVariableBindings.contains(bindingURI))
			return;
	
		Resource variable = bindingIndividual.getPropertyResourceValue(OWLS_1_2.Process.TO_VAR_PROPERTY);
		Resource individual = bindingIndividual.getPropertyResourceValue(OWLS_1_2.Process.VALUE_OBJECT_PROPERTY);
		
		// Only bindings whose variable and value are both named resources are supported. Only
		// these are recorded as processed, so failed bindings are still treated as rule references
		// by the result loop.
		if (individual != null && variable != null && !individual.isAnon() && !variable.isAnon()) {
			variableMapping.put(variable.getURI(), individual.as(Individual.class));
			processedVariableBindings.add(bindingURI);
		}
		else
			LOGGER.severe("Skipping unsupported type of variable binding (" + bindingIndividual + ")!");
	}
	
	/**
	 * Processes the variable bindings among the port type model references.
	 * @param portType WSDL port type of the operation.
	 */
	private void processPortTypeModelReferences(PortType portType) {
		// Unlike operation references, an unknown port type reference is only logged and
		// processing continues; references that are not bindings are ignored.
		OntModel targetModel = model.getActiveModel();
		List<URI> portTypeReferences = portType.getModelReferences();
		
		for (URI bindingURI : portTypeReferences) {
			Individual individual = targetModel.getIndividual(bindingURI.toString());
			
			if (individual == null)
				LOGGER.severe("Cannot find individual '" + bindingURI + "'!");
			
			else if (individual.hasRDFType(OWLS_1_2.Process.BINDING_CLASS))
				processBinding(individual);
		}
	}
	
	
	/**
	 * Returns the first URI not yet used in any statement of the active model. If
	 * "…#GetTempService" is taken, "…#GetTempService1" and then "…#GetTempService2" are tried.
	 */
	private String createUniqueURI(String original) {
		String uri = original;
		OntModel targetModel = model.getActiveModel();
		RDFNode resource = targetModel.getResource(uri);
		int suffix = 1;
		
		while (targetModel.containsResource(resource)) {
			uri = original + suffix;
			resource = targetModel.getResource(uri);
			++suffix;
		}
		
		return uri;
	}
	
	
	@SuppressWarnings("Duplicates")
	private void addDomainOntologyImport(OwlModel semanticModel) {
		Set<String> ontologyURIs = semanticModel.getUnionModel().listImportedOntologyURIs();
		
		for (String uri: ontologyURIs) {
			Resource imported = semanticModel.getUnionModel().getResource(uri);
			ontology.addProperty(OWL.imports, imported);
			
			OwlRepository repository = semanticModel.getImportRepository();
			
			if (repository.getEntries().containsKey(uri))
				model.getImportRepository().addEntry(uri, repository.getEntries().get(uri), repository.isLocalImport(uri));
		}
	}


	/**
	 * Runs in generateOwls' finally block; expressionLanguage is left untouched and stays in
	 * effect for later calls.
	 */
	private void reset() {
		this.model = null;
		this.ontology = null;
		this.variableMapping.clear();
		this.processedVariableBindings.clear();
	}

	@Override
	public synchronized boolean setExpressionLanguage(String expressionLanguage) {
		for (String supportedLanguage : SUPPORTED_EXPRESSION_LANGUAGES) {
			if (supportedLanguage.equals(expressionLanguage)) {
				this.expressionLanguage = expressionLanguage;
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public synchronized List<String> getSupportedExpressionLanguages() {
		// The returned list is a read-only view of the supported-language array.
		return Collections.unmodifiableList(Arrays.asList(SUPPORTED_EXPRESSION_LANGUAGES));
	}
}
