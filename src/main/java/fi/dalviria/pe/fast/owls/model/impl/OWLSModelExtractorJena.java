/*
 * Builds an in-memory OWL-S object model from an OWL model held in Jena. The single public entry
 * point first checks that the source model has a named active ontology. It then copies the source
 * model, registers every ontology found, and for each named Service individual extracts its
 * profiles, its process and its groundings, in that order. Processes are cached by URI in the
 * resulting OWLSModel, so a process reached from several services or Perform constructs is built
 * only once. Composite processes recurse through control constructs back into process extraction.
 */
package fi.dalviria.pe.fast.owls.model.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.PropertyNotFoundException;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.owls.model.OWLIndividual;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLSModelExtractor;
import fi.dalviria.pe.fast.owls.model.OWLType;
import fi.dalviria.pe.fast.owls.model.expression.Expression;
import fi.dalviria.pe.fast.owls.model.expression.LogicLanguage;
import fi.dalviria.pe.fast.owls.model.expression.QuotedExpression;
import fi.dalviria.pe.fast.owls.model.expression.UnquotedExpression;
import fi.dalviria.pe.fast.owls.model.grounding.Grounding;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlOperationRef;
import fi.dalviria.pe.fast.owls.model.grounding.XsltInputMessageMap;
import fi.dalviria.pe.fast.owls.model.grounding.XsltOutputMessageMap;
import fi.dalviria.pe.fast.owls.model.impl.grounding.DefaultGrounding;
import fi.dalviria.pe.fast.owls.model.impl.grounding.DefaultWsdlAtomicGrounding;
import fi.dalviria.pe.fast.owls.model.impl.grounding.DefaultWsdlOperationRef;
import fi.dalviria.pe.fast.owls.model.impl.grounding.DefaultXsltInputMessageMap;
import fi.dalviria.pe.fast.owls.model.impl.grounding.DefaultXsltOutputMessageMap;
import fi.dalviria.pe.fast.owls.model.process.AtomicProcess;
import fi.dalviria.pe.fast.owls.model.process.CompositeProcess;
import fi.dalviria.pe.fast.owls.model.process.ControlConstruct;
import fi.dalviria.pe.fast.owls.model.process.Input;
import fi.dalviria.pe.fast.owls.model.process.InputBinding;
import fi.dalviria.pe.fast.owls.model.process.Output;
import fi.dalviria.pe.fast.owls.model.process.OutputBinding;
import fi.dalviria.pe.fast.owls.model.process.Perform;
import fi.dalviria.pe.fast.owls.model.process.Result;
import fi.dalviria.pe.fast.owls.model.process.Sequence;
import fi.dalviria.pe.fast.owls.model.process.SplitJoin;
import fi.dalviria.pe.fast.owls.model.profile.Profile;
import fi.dalviria.pe.fast.owls.model.service.Service;
import fi.dalviria.pe.fast.owls.util.OwlsUtility;
import fi.dalviria.pe.fast.owls.vocabulary.OWLS_1_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * An engine utilities for extracting the OWL-S model structure from the owl
 * source model.
 */
public class OWLSModelExtractorJena implements OWLSModelExtractor<OwlModel, RDFNode> {

  /**
   * The logger is named after the package of the OWLSModelExtractor interface, not after this
   * class, so output is controlled through that package's logger configuration.
   */
  private static Logger LOGGER = Logger.getLogger(OWLSModelExtractor.class.getPackage().getName());

  /**
   * Created lazily by getSharedInstance. The class has no instance fields, so each extraction
   * keeps its state in locals and in the model it returns, and one instance can serve every
   * caller.
   */
  private static OWLSModelExtractorJena sharedInstance = null;

  /**
   * The null check and the creation both run under the class monitor, so two threads making the
   * first call at the same time still end with a single instance.
   */
  public static OWLSModelExtractorJena getSharedInstance() {
    synchronized (OWLSModelExtractorJena.class) {
      if (sharedInstance == null)
        sharedInstance = new OWLSModelExtractorJena();
    }
    return sharedInstance;
  }

  /**
   * Extracts the OWL-S services from the specified source model.
   * 
   * @param sourceModel
   *        The source OWL model.
   * @return The OWL-S model, or null if the main ontology was missing or anonymous.
   */
  public OWLSModel<RDFNode> extractOwlsModel(OwlModel sourceModel) {
    // Check that there is a main (active) ontology:
    Resource mainOntology = sourceModel.getActiveOntology();
    // Returns null before any copying or extraction, so callers must handle a null model when the
    // active ontology is missing or is a blank node.
    if (mainOntology == null || mainOntology.isAnon()) return null;
    // Clone the source model:
    sourceModel = new OwlModel(sourceModel);
    // Create the OWL-S model object:
    OWLSModel<RDFNode> serviceOntology = new OwlsModelJena(sourceModel);
    // Add all the listed ontologies to the OWL-S model object:
    OntModel jenaModel = sourceModel.getUnionModel();
    // Each ontology resource in the union model is registered under its URI. For an anonymous
    // ontology, Jena's getURI yields null.
    ExtendedIterator<Ontology> extendedIterator = jenaModel.listOntologies();
    while (extendedIterator.hasNext()) {
      Ontology ontology = extendedIterator.next();
      serviceOntology.addOntology(new DefaultOwlsOntology<>(ontology.getURI(), ontology));
    }
    // Iterate the source model for services:
    ExtendedIterator<Individual> services =
        jenaModel.listIndividuals(OWLS_1_2.Service.SERVICE_CLASS);
    // Visits every individual of the OWL-S Service class in the union model.
    while (services.hasNext()) {
      Individual serviceIndividual = services.next();
      // A blank-node service has no URI to key the Service object, so it is logged and skipped.
      if (serviceIndividual.isAnon()) {
        LOGGER.warning("Skipping an anonymous OWL-S service!");
        continue;
      }
      // Unlike profiles and processes, the Service keeps no backing RDF node.
      Service<RDFNode> service =
          new Service<RDFNode>(serviceIndividual.getURI(), (RDFNode) null);
      service.setOntology(serviceOntology);
      // The service is registered before its parts are extracted. It therefore stays in the model
      // even when no process is found for it.
      serviceOntology.addService(service);
      // Extract profiles, process, and grounding:
      extractProfiles(serviceIndividual, service, jenaModel, serviceOntology);
      extractProcess(serviceIndividual, service, jenaModel, serviceOntology);
      extractGroundings(serviceIndividual, service);
    }
    return serviceOntology;
  }

  /**
   * Creates one Profile for each value of the presents property, keeping the resource itself. A
   * blank-node profile gets a null URI.
   */
  private void extractProfiles(Individual serviceIndividual, Service<RDFNode> service,
      OntModel sourceModel, OWLSModel<RDFNode> serviceOntology) {
    // Get the profiles:
    NodeIterator profileValues =
        serviceIndividual.listPropertyValues(OWLS_1_2.Service.PRESENTS_PROPERTY);
    while (profileValues.hasNext()) {
      Resource profileResource = profileValues.next().asResource();
      String profileUri = profileResource.getURI();
      Profile<RDFNode> profile = new Profile<RDFNode>(profileUri, profileResource);
      service.getPresentedProfiles().add(profile);
    }
  }

  /**
   * Creates one Grounding for each value of the supports property. Each grounding holds one atomic
   * grounding per hasAtomicProcessGrounding value, and each atomic grounding carries a WSDL
   * document URI, an operation reference, input maps and output maps.
   */
  private void extractGroundings(Individual serviceIndividual, Service<RDFNode> service) {
    // Get the grounding:
    NodeIterator groundingValues =
        serviceIndividual.listPropertyValues(OWLS_1_2.Service.SUPPORTS_PROPERTY);
    while (groundingValues.hasNext()) {
      Resource groundingResource = groundingValues.next().asResource();
      String groundingUri = groundingResource.getURI();
      // Only the grounding's URI is kept. Its RDF node is passed as null.
      Grounding<RDFNode> grounding = new DefaultGrounding<RDFNode>(groundingUri, null);
      // Get the atomic grounding(s):
      StmtIterator atomicIterator =
          groundingResource.listProperties(OWLS_1_2.Grounding.HAS_ATOMIC_PROCESS_GROUNDING_PROPERTY);
      while (atomicIterator.hasNext()) {
        Resource nextAtomic = atomicIterator.next().getResource();
        // Get the WSDL document uri:
        Statement wsdlDocumentSpec = nextAtomic.getProperty(OWLS_1_2.Grounding.WSDL_DOCUMENT_PROPERTY);
        // The WSDL document is optional and stays null when the property is absent.
        String wsdlDocumentUri = null;
        if (wsdlDocumentSpec != null) {
          wsdlDocumentUri = wsdlDocumentSpec.getString();
        }
        // Get the WSDL operation:
        WsdlOperationRef<RDFNode> wsdlOperation = null;
        // The operation name is read with getRequiredProperty, which throws
        // PropertyNotFoundException when it is missing. Nothing here or in extractOwlsModel
        // catches that exception, so it ends the whole extraction. A missing portType, by
        // contrast, is only logged.
        Resource operationRef =
            nextAtomic.getPropertyResourceValue(OWLS_1_2.Grounding.WSDL_OPERATION_PROPERTY);
        if (operationRef != null) {
          String operation =
              operationRef.getRequiredProperty(OWLS_1_2.Grounding.OPERATION_PROPERTY).getString();
          String portType = null;
          try {
            // When portType is missing, the operation reference is still created, with a null
            // portType.
            portType = operationRef.getRequiredProperty(OWLS_1_2.Grounding.PORT_TYPE_PROPERTY).getString();
          } catch (PropertyNotFoundException e) {
            LOGGER.severe("No portType property for grounding '" + nextAtomic + "'!");
          }
          wsdlOperation =
              new DefaultWsdlOperationRef<>(operationRef.getURI(), null, operation, portType);
        } else {
          // Without a wsdlOperation, the atomic grounding is still built, with a null operation
          // reference.
          LOGGER.severe("No wsdlOperation property for grounding '" + nextAtomic + "'!");
        }
        // Finally create the atomic grounding:
        DefaultWsdlAtomicGrounding<RDFNode> atomicGrounding =
            new DefaultWsdlAtomicGrounding<RDFNode>(nextAtomic.getURI(), null, wsdlDocumentUri, wsdlOperation,
                service.getProcess() instanceof AtomicProcess ? (AtomicProcess) service.getProcess() : null);
        // Iterate through the Inputmap elements:
        StmtIterator inputMapIterator = nextAtomic.listProperties(OWLS_1_2.Grounding.WSDL_INPUT_PROPERTY);
        // Each wsdlInput value becomes one XsltInputMessageMap, and each map collects its own
        // inputs.
        while (inputMapIterator.hasNext()) {
          // A fresh list is created for every map, so inputs from one map never appear in the
          // next.
          Collection<Input<RDFNode>> messageMapInputs = new ArrayList<>();
          try {
            Resource inputMapResource = inputMapIterator.next().getResource();
            // Find the owls:parameter elements which are mapped by this Inputmap:
            StmtIterator inputStatements =
                inputMapResource.listProperties(OWLS_1_2.Grounding.OWLS_PARAMETER_PROPERTY);
            // The collected inputs follow the order in which the parameter statements are
            // iterated, not the process's input order. For example, a map listing parameters A
            // then B yields [A, B] even if the process declares B first.
            while (inputStatements.hasNext()) {
              Resource inputResource = inputStatements.next().getResource();
              String inputUri = inputResource.getURI();
              // Input URIs are matched by equals, so an owls:parameter that matches no process
              // input is silently left out of the map, as is every parameter when the service has
              // no process.
              if (service.getProcess() != null)
              for (Input<RDFNode> anInput : service.getProcess().getInputs()) {
                // The first process input whose URI equals the parameter URI is taken. The break
                // stops the search there.
                if (anInput.getURI().equals(inputUri)) {
                  messageMapInputs.add(anInput);
                  break;
                }
              }
            }
            // get XSLT transformation or xslt file URI
            String xsltTransformationString = null;
            // The inline XSLT string and the XSLT URI are read independently. Either, both or
            // neither may be set, and the map receives whatever is present.
            String xsltTransformationUri = null;
            Statement xsltStringProperty =
                inputMapResource.getProperty(OWLS_1_2.Grounding.XSLT_TRANSFORMATION_STRING_PROPERTY);
            Statement xsltUriProperty = inputMapResource.getProperty(OWLS_1_2.Grounding.XSLT_TRANSFORMATION_URI_PROPERTY);
            if (xsltStringProperty != null) {
              xsltTransformationString = xsltStringProperty.getString();
            }
            if (xsltUriProperty != null) {
              xsltTransformationUri = xsltUriProperty.getString();
            }
            // Now create the message map object:
            XsltInputMessageMap<RDFNode> inputMap =
                new DefaultXsltInputMessageMap<RDFNode>(inputMapResource.getURI(), null, messageMapInputs,
                    xsltTransformationString, xsltTransformationUri);
            // Now add this to the atomic grounding:
            atomicGrounding.getWsdlInputs().add(inputMap);
          } finally {
            // The list is local to this map; DefaultXsltInputMessageMap copies it, so clearing it
            // here leaves the map built above unchanged.
            messageMapInputs.clear();
          }
        }
        // Iterate the Outputmaps:
        StmtIterator outputIterator =
            nextAtomic.listProperties(OWLS_1_2.Grounding.WSDL_OUTPUT_PROPERTY);
        // Each wsdlOutput value becomes one XsltOutputMessageMap that maps a single process
        // output. getPropertyResourceValue returns only one parameter value even if several are
        // given.
        while (outputIterator.hasNext()) {
          Resource outputMapResource = outputIterator.next().getResource();
          // Find the owls:parameter element which is mapped by this Outputmap:
          String outputUri =
              outputMapResource.getPropertyResourceValue(OWLS_1_2.Grounding.OWLS_PARAMETER_PROPERTY).getURI();
          // Stays null when the service has no process or no output URI matches. The map is still
          // created and added, with a null output.
          Output<RDFNode> output = null;
          if (service.getProcess() != null)
          for (Output<RDFNode> anOutput : service.getProcess().getOutputs()) {
            // The first output whose URI matches is used.
            if (anOutput.getURI().equals(outputUri)) {
              output = anOutput;
              break;
            }
          }
          // get XSLT transformation or xslt file URI
          String xsltTransformationString = null;
          String xsltTransformationUri = null;
          Statement xsltStringProperty =
              outputMapResource.getProperty(OWLS_1_2.Grounding.XSLT_TRANSFORMATION_STRING_PROPERTY);
          Statement xsltUriProperty = outputMapResource.getProperty(OWLS_1_2.Grounding.XSLT_TRANSFORMATION_URI_PROPERTY);
          // These XSLT fields are handled the same way as for input maps.
          if (xsltStringProperty != null)
            xsltTransformationString = xsltStringProperty.getString();
          if (xsltUriProperty != null)
            xsltTransformationUri = xsltUriProperty.getString();
          // Now create the message map object:
          XsltOutputMessageMap<RDFNode> outputMap =
              new DefaultXsltOutputMessageMap<RDFNode>(outputMapResource.getURI(), null, output,
                  xsltTransformationString, xsltTransformationUri);
          // Now add this to the atomic grounding:
          atomicGrounding.getWsdlOutputs().add(outputMap);
        }
        // Add the atomic grounding to the grounding object:
        grounding.getAtomicGroundings().add(atomicGrounding);
      }
      // Add the grounding to the service grounding list:
      service.getGroundings().add(grounding);
    }
  }

  /**
   * Finds the process through the service's describedBy value. If there is none, it falls back to
   * any resource that points at the service through describes. It then builds or reuses that
   * process and links it to the service in both directions. The return value is null when no
   * process is found or the process resource is a blank node.
   */
  private fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> extractProcess(Individual serviceIndividual,
      Service<RDFNode> service, OntModel sourceModel, OWLSModel<RDFNode> serviceOntology) {
    Resource processResource =
        serviceIndividual.getPropertyResourceValue(OWLS_1_2.Service.DESCRIBED_BY_PROPERTY);
    if (processResource == null) {
      // Could not find a process, let's see if this really described by a process:
      com.hp.hpl.jena.rdf.model.StmtIterator processStatements =
          sourceModel.listStatements(null, OWLS_1_2.Service.DESCRIBES_PROPERTY, serviceIndividual);
      // When several resources describe the service, only the subject of the first statement
      // returned is used.
      if (processStatements.hasNext()) processResource =
          processStatements.next().getSubject();
    }
    if (processResource == null) {
      LOGGER.warning("Skipping a Service with no Process.");
      return null;
    }
    // Now extract the process:
    fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process =
        extractProcess(processResource, sourceModel, serviceOntology);
    // And now connect the process to the service:
    if (service != null && process != null && (service.getProcess() == null || !service.getProcess().equals(process))) {
      service.setProcess(process);
      // process is null when the resource is anonymous, and then the service is left unconnected.
      process.setService(service);
    }
    return process;
  }

  /**
   * Builds the process model for one process resource, or returns the cached one. The process is
   * classed as atomic if it is typed AtomicProcess, and as composite otherwise. Inputs and outputs
   * are created first, then the process is cached, then composite components are built, and
   * finally preconditions and results are read.
   */
  private fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> extractProcess(
      Resource processResource, OntModel sourceModel, OWLSModel<RDFNode> serviceOntology) {
    // Avoid anonymous nodes:
    String processUri = processResource.getURI();
    // A blank-node process is logged and returned as null. Callers therefore receive null instead
    // of a process.
    if (processUri == null) {
      LOGGER.warning("Skipping an anonymous process.");
      return null;
    }
    // This process already extracted?
    fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process = serviceOntology.getProcess(processUri);
    // The cache lookup means that services or Perform constructs referring to one URI share one
    // Process object.
    if (process != null) {
      LOGGER.info("Process '" + processUri + "' already extracted.");
      return process;
    }

    CompositeProcess<RDFNode> composite = null;

    // Anything not typed AtomicProcess, including a resource with no process type at all, becomes
    // a CompositeProcess.
    if (processResource.as(OntResource.class).hasRDFType(OWLS_1_2.Process.ATOMIC_PROCESS_CLASS)) {
      // Create an atomic process:
      process = new AtomicProcess<RDFNode>(processResource.getURI(), processResource);
    } else {
      // Create a composite instance:
      composite = new CompositeProcess<RDFNode>(processResource.getURI(), processResource);
      // composite is non-null only in this branch. It marks the process for the component
      // extraction below.
      process = composite;
    }
    // Iterate through the Input declarations:
    createParameters(process, processResource, /* createInputs= */true, sourceModel);
    // Iterate through the Output declarations:
    createParameters(process, processResource, /* createInputs= */false, sourceModel);
    // Add the process to the ontology:
    serviceOntology.addProcess(process);
    // Iterate the ComposedOf values, if any:
    if (composite != null) {
      // Components are built after this process is added to the model, so a Perform that refers
      // back to this process is served from the cache.
      createComponents(composite, processResource, sourceModel, serviceOntology);
    }
    // get Preconditions:
    StmtIterator conditionIterator =
        processResource.listProperties(OWLS_1_2.Process.HAS_PRECONDITION_PROPERTY);
    // Preconditions are converted with extractExpression and added in the order their statements
    // are iterated. Each object must be a resource.
    while (conditionIterator.hasNext()) {
      Expression<RDFNode> precondition =
          extractExpression(conditionIterator.next().getObject().asResource());
      process.addPrecondition(precondition);
    }
    // Get results:
    StmtIterator resultIterator =
        processResource.listProperties(OWLS_1_2.Process.HAS_RESULT_PROPERTY);
    // Results are read after createParameters has run, because each withOutput binding's toVar is
    // resolved against this process's own outputs.
    while (resultIterator.hasNext()) {
      Statement statement = resultIterator.next();
      Resource resultObject = statement.getObject().asResource();
      String resultUri = resultObject.getURI();
      Result<RDFNode> result = new Result<RDFNode>(resultUri, resultObject);
      // So, get In Conditions:
      conditionIterator = resultObject.listProperties(OWLS_1_2.Process.IN_CONDITION_PROPERTY);
      // ...Effects:
      StmtIterator l_effectIterator =
          resultObject.listProperties(OWLS_1_2.Process.HAS_EFFECT_PROPERTY);
      // ...Outputs:
      StmtIterator outputIterator =
          resultObject.listProperties(OWLS_1_2.Process.WITH_OUTPUT_PROPERTY);
      // Extract in- expressions:
      extractExpressions(conditionIterator, result.getConditions());
      // Extract effect expressions:
      extractExpressions(l_effectIterator, result.getEffects());
      // Finally get the outputs:
      while (outputIterator.hasNext()) {
        // Each withOutput value is an output binding resource that names the target output through
        // toVar.
        Resource bindingResource = outputIterator.next().getResource();
        Output<RDFNode> toVar = null;
        Resource outputResource = bindingResource.getPropertyResourceValue(OWLS_1_2.Process.TO_VAR_PROPERTY);
        String outputUri = outputResource.getURI();
        // There is no break here, so the last output with a matching URI wins. If none matches,
        // toVar stays null.
        for (Output<RDFNode> anOutput : process.getOutputs()) {
          if (anOutput.getURI().equals(outputUri)) {
            toVar = anOutput;
          }
        }
        // Test for the value object:
        Resource requiredValue = bindingResource.getPropertyResourceValue(OWLS_1_2.Process.VALUE_OBJECT_PROPERTY);
        // The value object is first looked up among the individuals known to serviceOntology. If
        // it is not found, the resource is wrapped in a new Individual, which is not added to
        // serviceOntology.
        OWLIndividual<RDFNode> valueObject = null;
        String valueUri = null;
        String valueType = null;
        if (requiredValue != null) {
          valueUri = requiredValue.getURI();
          // Find the object in the serviceOntology?
          valueObject = serviceOntology.getIndividual(valueUri);
          if (valueObject == null)
            valueObject = new fi.dalviria.pe.fast.owls.model.Individual<RDFNode>(valueUri, requiredValue);
        }
        // Test the valueType:
        Statement valueTypeStatement = bindingResource.getProperty(OWLS_1_2.Process.VALUE_TYPE_PROPERTY);
        // valueType is read here whether or not a valueObject exists, so a binding can carry both.
        if (valueTypeStatement != null)
          valueType = valueTypeStatement.getString();
        OutputBinding<RDFNode> outputBinding =
            new OutputBinding<RDFNode>(bindingResource.getURI(), bindingResource, toVar, valueObject,
                valueType);
        // Bindings are added to the result, and the result to the process, in the order their
        // statements are iterated.
        result.addWithOutput(outputBinding);
      }
      process.addResult(result);
    }
    return process;
  }

  private void createComponents(CompositeProcess<RDFNode> composite, Resource processResource,
      OntModel sourceModel, OWLSModel<RDFNode> serviceOntology) {
    // Returns null when the composite has no composedOf, and then no construct is set.
    Resource constructRes =
        processResource.getPropertyResourceValue(OWLS_1_2.Process.COMPOSED_OF_PROPERTY);
    // When the process has no composedOf value, nothing is set and the composite keeps no
    // construct.
    if (constructRes == null) return;
    ControlConstruct<RDFNode> construct = createControlConstruct(constructRes, sourceModel, serviceOntology);
    composite.setComposedOf(construct);
  }

  /**
   * Chooses the construct by rdf:type: Sequence, Split-Join or Perform. Sequence and Split-Join
   * recurse through extractComponents, and Perform calls back into extractProcess. Any other
   * construct type returns null, which then becomes a null composedOf or a null entry in the
   * parent's component list.
   */
  private ControlConstruct<RDFNode> createControlConstruct(Resource constructRes, OntModel sourceModel,
      OWLSModel<RDFNode> serviceOntology) {
    ControlConstruct<RDFNode> construct = null;
    OntResource ontResource = constructRes.as(OntResource.class);
    String uri = ontResource.getURI();
    if (ontResource.hasRDFType(OWLS_1_2.Process.SEQUENCE_CLASS)) {
      List<ControlConstruct<RDFNode>> components = extractComponents(ontResource, sourceModel, serviceOntology);
      construct = new Sequence<RDFNode>(uri, ontResource, components);
    } else if (ontResource.hasRDFType("http://www.daml.org/services/owl-s/1.2/Process.owl#Split-Join")) {
      List<ControlConstruct<RDFNode>> components = extractComponents(ontResource, sourceModel, serviceOntology);
      construct = new SplitJoin<RDFNode>(uri, ontResource, components);
    } else if (ontResource.hasRDFType(OWLS_1_2.Process.PERFORM_CLASS)) {
      Perform<RDFNode> perform = new Perform<RDFNode>(uri, ontResource);
      // Get the process
      RDFNode processNode = ontResource.getPropertyValue(OWLS_1_2.Process.PROCESS_PROPERTY);
      // The performed process is built or taken from the cache, so a Perform of an already
      // extracted process shares the same object.
      fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process = extractProcess(processNode.asResource(), sourceModel, serviceOntology);
      perform.setProcess(process);
      // Get the dataFrom elements
      NodeIterator iterator = ontResource.listPropertyValues(OWLS_1_2.Process.HAS_DATA_FROM_PROPERTY);
      while (iterator.hasNext()) {
        // Each hasDataFrom value becomes an InputBinding resolved against the performed process's
        // inputs.
        InputBinding<RDFNode> hasDataFrom = extractInputBinding(iterator.next().asResource(), process, serviceOntology);
        perform.addHasDataFrom(hasDataFrom);
      }
      construct = perform;
    }
    return construct;
  }

  /**
   * Resolves toVar by URI among the given process's inputs. valueType is read only when there is
   * no valueObject. A valueObject is accepted only if serviceOntology already knows that
   * individual; unlike output bindings, there is no fallback that wraps the resource.
   */
  private InputBinding<RDFNode> extractInputBinding(Resource asResource,
      fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process, OWLSModel<RDFNode> serviceOntology) {
    Resource variable = asResource.getPropertyResourceValue(OWLS_1_2.Process.TO_VAR_PROPERTY);
    Resource value = asResource.getPropertyResourceValue(OWLS_1_2.Process.VALUE_OBJECT_PROPERTY);
    String typeURI = null;
    if (value == null) {
      Statement statement = asResource.getProperty(OWLS_1_2.Process.VALUE_TYPE_PROPERTY);
      if (statement != null) {
        // asLiteral throws when valueType is given as a resource instead of a literal.
        typeURI = statement.getObject().asLiteral().getString();
      }
    }
    Input<RDFNode> toVar = process.getInput(variable.getURI());
    // A binding given by valueType has no value object to look up
    fi.dalviria.pe.fast.owls.model.Individual<RDFNode> valueObject =
        value != null ? serviceOntology.getIndividual(value.getURI()) : null;
    // For example, if valueObject names an individual unknown to serviceOntology, valueObject is
    // null and typeURI was never read, so this branch logs. The binding is still returned, with
    // both values null.
    if (valueObject == null && typeURI == null) {
      LOGGER.severe("Cannot convert input binding " + asResource
          + " to object model; no value for valueObject or valueType property!");
    }
    return new InputBinding<RDFNode>(asResource.getURI(), asResource, toVar, valueObject, typeURI);
  }

  /**
   * Reads the single components value as an RDF list and converts each element, in list order,
   * with createControlConstruct. Nested constructs recurse, and unsupported construct types appear
   * as null entries.
   */
  private List<ControlConstruct<RDFNode>> extractComponents(OntResource ontResource, OntModel sourceModel,
      OWLSModel<RDFNode> serviceOntology) {
    List<ControlConstruct<RDFNode>> components = new ArrayList<ControlConstruct<RDFNode>>();
    RDFNode rdfNode = ontResource.getPropertyValue(OWLS_1_2.Process.COMPONENTS_PROPERTY);
    RDFList list = rdfNode.as(RDFList.class);
    // The iterator is raw, so each element is cast to RDFNode below.
    ExtendedIterator iterator = list.iterator();
    while (iterator.hasNext()) {
      Resource componentNode = ((RDFNode) iterator.next()).asResource();
      ControlConstruct<RDFNode> component =
          createControlConstruct(componentNode, sourceModel, serviceOntology);
      components.add(component);
    }
    return components;
  }

  /**
   * Drains the given statement iterator, converts each object resource with extractExpression, and
   * appends the results to the container in iteration order.
   */
  private void extractExpressions(StmtIterator l_effectIterator,
      Collection<Expression<RDFNode>> expressionContainer) {
    while (l_effectIterator.hasNext()) {
      Statement conditionStatement = l_effectIterator.next();
      Resource conditionResource = conditionStatement.getObject().asResource();
      Expression<RDFNode> expression = extractExpression(conditionResource);
      expressionContainer.add(expression);
    }
  }

  /**
   * Chooses the logic language and the expression form. With no expressionLanguage, SPARQL is
   * assumed and a warning is logged. Otherwise the language resource's refURI literal is mapped
   * through LogicLanguage.getByUri. If an expressionObject is present, the result is an
   * UnquotedExpression holding that resource; otherwise the expression text is obtained from
   * OwlsUtility and wrapped in a QuotedExpression.
   */
  private Expression<RDFNode> extractExpression(Resource conditionResource) {
    Expression<RDFNode> expression = null;
    String uri = conditionResource.getURI();
    Resource languageResource =
        conditionResource.getPropertyResourceValue(OWLS_1_2.Expression.EXPRESSION_LANGUAGE_PROPERTY);
    LogicLanguage logicLanguage = null;
    if (languageResource == null) {
      logicLanguage = LogicLanguage.SPARQL;
      LOGGER.warning("No expression language specified! Assuming " + logicLanguage + "!");
    } else {
      String refUri = languageResource.getProperty(OWLS_1_2.Expression.REF_URI_PROPERTY).getString();
      logicLanguage = LogicLanguage.getByUri(refUri);
    }
    Resource expressionObject =
        conditionResource.getPropertyResourceValue(OWLS_1_2.Expression.EXPRESSION_OBJECT_PROPERTY);
    if (expressionObject != null) {
      expression = new UnquotedExpression<RDFNode>(uri, conditionResource, logicLanguage, expressionObject);
    } else {
      String expressionString = OwlsUtility.getExpressionString(conditionResource);
      expression = new QuotedExpression<RDFNode>(uri, conditionResource, logicLanguage, expressionString);
    }
    return expression;
  }

  /**
   * Creates inputs when createInputs is true and outputs otherwise, from the hasInput or hasOutput
   * values respectively. A parameterType that the source model resolves as an OntClass becomes a
   * DefaultOwlClass. Any other type URI becomes a DefaultOwlDataType with no backing node. A
   * missing parameterType falls back to owl:Thing.
   */
  private void createParameters(fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process, Resource processResource,
      boolean createInputs, OntModel sourceModel) {
    Property parameterProperty =
        createInputs ? OWLS_1_2.Process.HAS_INPUT_PROPERTY : OWLS_1_2.Process.HAS_OUTPUT_PROPERTY;
    StmtIterator paramterIterator = processResource.listProperties(parameterProperty);
    while (paramterIterator.hasNext()) {
      Statement statement = paramterIterator.next();
      Resource parameterResource = statement.getObject().asResource();
      String parameterUri = parameterResource.getURI();
      OWLType<RDFNode> parameterType = null;
      try {
        Statement typeStatement =
            parameterResource.getRequiredProperty(OWLS_1_2.Process.PARAMETER_TYPE_PROPERTY);
        String typeUri = typeStatement.getString();
        OntClass ontClass = sourceModel.getOntClass(typeUri);
        if (ontClass != null) {
          parameterType = new DefaultOwlClass<RDFNode>(ontClass.getURI(), ontClass);
        } else {
          parameterType = new DefaultOwlDataType<RDFNode>(typeUri, null);
        }
      } catch (PropertyNotFoundException e) {
        // getRequiredProperty throws PropertyNotFoundException only when parameterType is absent.
        // In that case the parameter is still created, with type owl:Thing.
        LOGGER.severe("The parameter '" + parameterUri + "' has no type. Assuming owl:Thing!");
        parameterType = new DefaultOwlClass<RDFNode>(OWL.Thing.getURI(), OWL.Thing);
      }
      // Parameters are added to the process in the order their statements are iterated. That order
      // is the one later URI lookups walk through.
      if (createInputs) {
        Input<RDFNode> input = new Input<RDFNode>(parameterUri, parameterResource, parameterType);
        process.addInput(input);
      } else {
        Output<RDFNode> output = new Output<RDFNode>(parameterUri, parameterResource, parameterType);
        process.addOutput(output);
      }
    }
  }

}
