/*
 * Exposes the OWL-S 1.2 vocabulary as Jena objects and provides static helpers that write service
 * descriptions with them. Four nested holders (Service, Process, Expression and Grounding) keep
 * their ontology's URIs as string constants. In a static initializer, each loads that ontology
 * into an OntModel and looks up Property, OntClass and Individual objects by those URIs. The outer
 * helpers take Individuals from a caller's model and add triples that link service, process,
 * grounding, WSDL operation reference and message maps. A holder loads its ontology only on the
 * first read of one of its non-constant fields; its string constants never trigger that.
 */
package fi.dalviria.pe.fast.owls.vocabulary;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.owls.util.OwlsUtility;

import java.util.List;

/**
 * This class contains the definitions of the OWL-S 1.2 vocabulary.
 */
public abstract class OWLS_1_2 {

    /**
     * Adds imports to OWL-S 1.2 profile and grounding ontologies to passed in ontology.
     * @param owl ontology to which imports are added
     */
    public static void addOWLSImports(Ontology owl)
    {
        // The import targets are created as plain resources in the ontology's own model, so both
        // owl:imports statements land in the same graph as the ontology node. Only the Grounding
        // and Profile ontology URIs are named here; Service, Process and Expression are not
        // imported by this method. A second call adds the same statements again, and a Jena graph
        // keeps each triple only once, so repeating the call changes nothing.
        Model m = owl.getOntModel();
        com.hp.hpl.jena.rdf.model.Resource res1 = m.createResource("http://www.daml.org/services/owl-s/1.2/Grounding.owl");
        com.hp.hpl.jena.rdf.model.Resource res2 = m.createResource("http://www.daml.org/services/owl-s/1.2/Profile.owl");
        // Imports are added one at a time, Grounding before Profile; addImport attaches each URI
        // to the ontology node passed in, not to any other ontology in the model.
        owl.addImport(res1);
        owl.addImport(res2);
    }

    /**
     * Adds imports to OWL-S 1.2 profile and grounding ontologies to passed in ontology.
     * @param owlModel ontology model to which imports are added
     */
    public static void addOWLSImports(OwlModel owlModel)
    {
        // Names the same two ontologies as the Ontology overload but goes through
        // OwlModel.importOWL, so what gets loaded or recorded is decided inside that method. The
        // false flag is passed for both calls, and its meaning is also defined there.
        owlModel.importOWL("http://www.daml.org/services/owl-s/1.2/Grounding.owl", false);
        owlModel.importOWL("http://www.daml.org/services/owl-s/1.2/Profile.owl", false);
    }

    /**
     * Modifies the prefixes 'service', 'expression',
     * 'process' and 'grounding' to correspond OWL-S.
     * The method does not modify existing prefixes but only sets them in case
     * they did not exist.
     * @param model OntModel for which the prefixes are set
     */
    public static void setDefaultOwlsPrefixes(Model model)
    {
        // Reused across all four blocks. In each block it receives the prefix that was bound to
        // the namespace URI just before the default prefix is set, so the previous block's value
        // is always overwritten before use.
        String oldDefVal;

        // Service.DEFAULT_NS_PREFIX and SERVICE_ONTOLOGY_URI are compile-time constants, so this
        // method never initializes Service or loads its ontology. The block runs only when
        // "service" is unbound; if "service" already maps to any URI, even a different one, the
        // block is skipped and that mapping stays. Example: if the model only binds "s" to the
        // Service ontology URI, the lookup of "service" is null, oldDefVal becomes "s", "service"
        // is bound to that URI, and "s" is removed.
        if (model.getNsPrefixURI(Service.DEFAULT_NS_PREFIX) == null) {
            // The old prefix has to be read before setNsPrefix. Once the URI also carries
            // "service", getNsURIPrefix could return "service" itself, and the removal below would
            // then delete the binding just made.
            oldDefVal = model.getNsURIPrefix(Service.SERVICE_ONTOLOGY_URI);
            model.setNsPrefix(Service.DEFAULT_NS_PREFIX, Service.SERVICE_ONTOLOGY_URI);
            // Removal comes after the new binding, so the namespace URI keeps at least one prefix
            // throughout. Only the prefix name is dropped, so the "service" binding to the same
            // URI is unaffected.
            model.removeNsPrefix(oldDefVal);
        }

        // Same three steps for the Expression namespace. Its URI sits under a generic path rather
        // than beside the other OWL-S ontologies, so only a prefix already bound to that exact URI
        // is replaced.
        if (model.getNsPrefixURI(Expression.DEFAULT_NS_PREFIX) == null) {
            oldDefVal = model.getNsURIPrefix(Expression.EXPRESSION_ONTOLOGY_URI);
            model.setNsPrefix(Expression.DEFAULT_NS_PREFIX, Expression.EXPRESSION_ONTOLOGY_URI);
            model.removeNsPrefix(oldDefVal);
        }

        // Same pattern for the Process namespace with the default prefix "process". Like the
        // Service block, it reads only constants and does not initialize the Process holder.
        if (model.getNsPrefixURI(Process.DEFAULT_NS_PREFIX) == null) {
            oldDefVal = model.getNsURIPrefix(Process.PROCESS_ONTOLOGY_URI);
            model.setNsPrefix(Process.DEFAULT_NS_PREFIX, Process.PROCESS_ONTOLOGY_URI);
            model.removeNsPrefix(oldDefVal);
        }

        // Last of the four blocks, for the Grounding namespace. The blocks are independent, so a
        // bound default prefix in one namespace does not stop the others from being set.
        if (model.getNsPrefixURI(Grounding.DEFAULT_NS_PREFIX) == null) {
            oldDefVal = model.getNsURIPrefix(Grounding.GROUNDING_ONTOLOGY_URI);
            model.setNsPrefix(Grounding.DEFAULT_NS_PREFIX, Grounding.GROUNDING_ONTOLOGY_URI);
            model.removeNsPrefix(oldDefVal);
        }
    }

    /**
     * Links a service and its process in both directions.
     * @param service service individual
     * @param process process individual
     */
    public static void setServiceProcess(Individual service, Individual process)
    {
        // Both directions are written as two explicit triples, describedBy from service to process
        // and describes from process to service, so both are present in the graph without any
        // inference. The first read of Service.DESCRIBED_BY_PROPERTY initializes the Service
        // holder and loads its ontology. addProperty writes into the subject's model, so if the
        // two individuals belong to different models, each model receives one of the triples.
        service.addProperty(Service.DESCRIBED_BY_PROPERTY, process);
        process.addProperty(Service.DESCRIBES_PROPERTY, service);
    }

    /**
     * Sets the process of an atomic process grounding.
     * @param process process individual
     * @param atomicGrounding atomic grounding individual
     */
    public static void setProcessGrounding(Individual process, Individual atomicGrounding)
    {
        // Only the grounding-to-process direction is written. The triple goes into the grounding's
        // model, and calling again with another process adds a second owlsProcess value rather
        // than replacing the first. This is the first helper that reads a Grounding field, so it
        // may trigger that holder's ontology load.
        atomicGrounding.addProperty(Grounding.OWLS_PROCESS_PROPERTY, process);
    }

    /**
     * Adds a grounding supported by the service.
     * @param service service individual
     * @param wsdlGrounding WSDL grounding individual
     */
    public static void setServiceGrounding(Individual service, Individual wsdlGrounding)
    {
        // Adds one supports triple from service to grounding, and each call adds one more, so a
        // service can list several groundings. The loaded supportedBy property is not written
        // here.
        service.addProperty(Service.SUPPORTS_PROPERTY, wsdlGrounding);
    }

    /**
     * Adds a WSDL operation reference to the atomic grounding.
     * @param atomicGrounding atomic grounding individual
     * @param operationUri URI of the WSDL operation
     * @param portTypeUri URI of the WSDL port type
     */
    public static void setGroundingOperation(Individual atomicGrounding, String operationUri, String portTypeUri)
    {
        // Every node and literal made below is created in the grounding's OntModel. This keeps the
        // whole operation reference in the same graph as the grounding it is attached to.
        OntModel model = atomicGrounding.getOntModel();
        // createIndividual with only a class produces an anonymous blank-node individual typed
        // WsdlOperationRef. Each call therefore yields a fresh node even for identical URIs, and
        // two calls leave the grounding with two wsdlOperation values.
        Individual operationRef = model.createIndividual(Grounding.WSDL_OPERATION_REF_CLASS);
        // Both URIs are stored as xsd:anyURI typed literals, not as resources. They are data
        // values on the reference node, not links to nodes named by those URIs.
        Literal operationLiteral = model.createTypedLiteral(operationUri, XSDDatatype.XSDanyURI);
        Literal portTypeLiteral = model.createTypedLiteral(portTypeUri, XSDDatatype.XSDanyURI);
        operationRef.addProperty(Grounding.OPERATION_PROPERTY, operationLiteral);
        operationRef.addProperty(Grounding.PORT_TYPE_PROPERTY, portTypeLiteral);
        // The reference is attached only after its two literals are set, giving the chain
        // grounding, wsdlOperation, reference, then operation and portType literals. Because every
        // triple goes into one graph, the order does not change the final result.
        atomicGrounding.addProperty(Grounding.WSDL_OPERATION_PROPERTY, operationRef);
    }

    /**
     * Sets the WSDL document location of the atomic grounding.
     * @param atomicGrounding atomic grounding individual
     * @param wsdlLoc location of the WSDL document
     */
    public static void setGroundingWSDL(Individual atomicGrounding, String wsdlLoc)
    {
        // The literal is created in the grounding's OntModel, so the value lives beside the
        // grounding it describes.
        OntModel model = atomicGrounding.getOntModel();
        // The location string becomes an xsd:anyURI typed literal. addProperty adds rather than
        // replaces, so a second call leaves two wsdlDocument values on the grounding.
        Literal uriLiteral = model.createTypedLiteral(wsdlLoc, XSDDatatype.XSDanyURI);
        atomicGrounding.addProperty(Grounding.WSDL_DOCUMENT_PROPERTY, uriLiteral);
    }

    /**
     * Creates a WSDL input message map for the given inputs and adds it to the atomic grounding.
     * @param inputs input parameters mapped to the message part
     * @param wsdlPartUri URI of the WSDL message part
     * @param transformation XSLT transformation string
     * @param atomicGrounding atomic grounding individual
     * @return the created message map
     */
    public static Individual addInputMap(List<Individual> inputs, String wsdlPartUri, String transformation,
            Individual atomicGrounding)
    {
        // Builds grounding, wsdlInput, map, and then on the map the message part, XSLT string and
        // one owlsParameter per input. Everything is created in the grounding's OntModel, and the
        // new map is returned so the caller can add more to it.
        OntModel model = atomicGrounding.getOntModel();
        // Like the operation reference, the map is an anonymous individual, so every call creates
        // a separate WsdlInputMessageMap even when the part URI and inputs repeat.
        Individual map = model.createIndividual(Grounding.WSDL_INPUT_MESSAGE_MAP_CLASS);
        // The message part URI is typed xsd:anyURI, so it is a literal value on the map rather
        // than a link to a WSDL node.
        Literal partLiteral = model.createTypedLiteral(wsdlPartUri, XSDDatatype.XSDanyURI);
        map.addProperty(Grounding.WSDL_MESSAGE_PART_PROPERTY, partLiteral);
        // The XSLT text is stored as a plain literal with no datatype or language tag, unlike the
        // part URI above.
        Literal xsltLiteral = model.createLiteral(transformation);
        map.addProperty(Grounding.XSLT_TRANSFORMATION_STRING_PROPERTY, xsltLiteral);
        // The map is linked to the grounding before its parameters are added. Since all triples go
        // into the same graph, this order has no effect on the finished description.
        atomicGrounding.addProperty(Grounding.WSDL_INPUT_PROPERTY, map);
        // Each input becomes one owlsParameter value on the map, in list order. An empty list
        // leaves the map without parameters. The same individual listed twice produces the same
        // triple, which the graph holds once. Example: inputs [a, b] give two statements, map
        // owlsParameter a and map owlsParameter b.
        for (int i = 0; i < inputs.size(); i++) {
            Individual input = inputs.get(i);
            map.addProperty(Grounding.OWLS_PARAMETER_PROPERTY, input);
        }
        return map;
    }

    /**
     * Sets the parameter type of a process parameter.
     * @param parameter parameter individual
     * @param type type resource
     */
    public static void setParameterType(Individual parameter, Resource type)
    {
        // Delegates to the String overload with the resource's URI. Jena reports a null URI for a
        // blank-node resource, so only a named type resource yields a real type value.
        String typeUri = type.getURI();
        // The type is passed on by URI only, so nothing links the parameter to the type resource
        // itself.
        setParameterType(parameter, typeUri);
    }

    /**
     * Sets the parameter type of a process parameter.
     * @param parameter parameter individual
     * @param typeURI URI of the type
     */
    public static void setParameterType(Individual parameter, String typeURI)
    {
        // The type is written as an xsd:anyURI typed literal in the parameter's own model
        // (getModel rather than getOntModel), not as a link to a type resource. Each call adds
        // another parameterType value instead of replacing the old one. Reading
        // PARAMETER_TYPE_PROPERTY initializes the Process holder on first use.
        Literal typeLiteral = parameter.getModel().createTypedLiteral(typeURI, XSDDatatype.XSDanyURI);
        parameter.addProperty(Process.PARAMETER_TYPE_PROPERTY, typeLiteral);
    }

    /**
     * Returns the parameter type of a process parameter.
     * @param parameter parameter individual
     * @return the type URI or null if not set
     */
    public static String getParameterType(Individual parameter)
    {
        // getPropertyValue returns the object of one parameterType statement, or null when there
        // is none. If setParameterType ran more than once, this code does not fix which of the
        // values comes back.
        RDFNode value = parameter.getPropertyValue(Process.PARAMETER_TYPE_PROPERTY);
        if (value == null) {
            return null;
        }
        // asLiteral needs a literal value, which holds for values written by setParameterType; if
        // the statement's object is a resource, Jena throws here. getValue parses the literal by
        // its datatype, and toString turns the parsed value back into text.
        return value.asLiteral().getValue().toString();
    }

    /**
     * Creates a WSDL output message map for the given output and adds it to the atomic grounding.
     * @param output output parameter
     * @param transformation XSLT transformation string
     * @param atomicGrounding atomic grounding individual
     * @return the created message map
     */
    public static Individual addOutputMap(Individual output, String transformation, Individual atomicGrounding)
    {
        // Mirrors addInputMap, with three differences: there is no wsdlMessagePart, the map is
        // linked through wsdlOutput, and exactly one owlsParameter is added, namely the given
        // output. All nodes go into the grounding's OntModel, and the returned map is a fresh
        // anonymous individual on each call.
        OntModel model = atomicGrounding.getOntModel();
        Individual map = model.createIndividual(Grounding.WSDL_OUTPUT_MESSAGE_MAP_CLASS);
        // The XSLT text is stored as a plain untyped literal, the same form addInputMap uses, so
        // both kinds of map carry the transformation the same way.
        Literal xsltLiteral = model.createLiteral(transformation);
        map.addProperty(Grounding.XSLT_TRANSFORMATION_STRING_PROPERTY, xsltLiteral);
        atomicGrounding.addProperty(Grounding.WSDL_OUTPUT_PROPERTY, map);
        // The output is attached after the map is linked to the grounding. The single parameter
        // means one call describes one output; several outputs need several maps or further
        // owlsParameter statements added to the returned map.
        map.addProperty(Grounding.OWLS_PARAMETER_PROPERTY, output);
        return map;
    }

    /**
     * The Service class contains definitions from OWL-S Service ontology (v.1.2)
     */
    public static abstract class Service {
        // OWL-S Service ontology resource URI
        public final static String SERVICE_ONTOLOGY_URI = "http://www.daml.org/services/owl-s/1.2/Service.owl";
        /**
         * Default namespace prefix of Service.owl.
         */
        public final static String DEFAULT_NS_PREFIX = "service";

        // property definitions
        public final static String DESCRIBED_BY_PROPERTY_URI = SERVICE_ONTOLOGY_URI + "#describedBy";
        /**
         * Each property URI is the ontology URI plus a fragment. These Strings are compile-time
         * constants, so code that reads only them does not initialize Service or load its
         * ontology.
         */
        public final static String DESCRIBES_PROPERTY_URI = SERVICE_ONTOLOGY_URI + "#describes";
        public final static String PRESENTED_BY_PROPERTY_URI = SERVICE_ONTOLOGY_URI + "#presentedBy";
        public final static String PRESENTS_PROPERTY_URI = SERVICE_ONTOLOGY_URI + "#presents";
        public final static String PROVIDED_BY_PROPERTY_URI = SERVICE_ONTOLOGY_URI + "#providedBy";
        public final static String PROVIDES_PROPERTY_URI = SERVICE_ONTOLOGY_URI + "#provides";
        public final static String SUPPORTED_BY_PROPERTY_URI = SERVICE_ONTOLOGY_URI + "#supportedBy";
        public final static String SUPPORTS_PROPERTY_URI = SERVICE_ONTOLOGY_URI + "#supports";

         // class definitions
        public final static String SERVICE_CLASS_URI = SERVICE_ONTOLOGY_URI + "#Service";
        /**
         * Class URIs follow the same ontology URI plus fragment rule. They are resolved against
         * the loaded model in the static block, not here.
         */
        public final static String SERVICE_GROUNDING_CLASS_URI = SERVICE_ONTOLOGY_URI + "#ServiceGrounding";
        public final static String SERVICE_MODEL_CLASS_URI = SERVICE_ONTOLOGY_URI + "#ServiceModel";
        public final static String SERVICE_PROFILE_CLASS_URI = SERVICE_ONTOLOGY_URI + "#ServiceProfile";

        // Property resource definitions
        public static final Property DESCRIBED_BY_PROPERTY;
        /**
         * The Property fields are final and assigned exactly once, in the static block below. A
         * field stays null if the loaded model has no property with that URI, because
         * getOntProperty returns null in that case.
         */
        public static final Property DESCRIBES_PROPERTY;
        public static final Property PRESENTED_BY_PROPERTY;
        public static final Property PRESENTS_PROPERTY;
        public static final Property PROVIDED_BY_PROPERTY;
        public static final Property PROVIDES_PROPERTY;
        public static final Property SUPPORTED_BY_PROPERTY;
        public static final Property SUPPORTS_PROPERTY;

        // Class Resource definitions
        public static final OntClass SERVICE_CLASS;
        /**
         * The OntClass fields are set the same way through getOntClass, which returns null when
         * the URI cannot be viewed as a class in the loaded model.
         */
        public static final OntClass SERVICE_GROUNDING_CLASS;
        public static final OntClass SERVICE_MODEL_CLASS;
        public static final OntClass SERVICE_PROFILE_CLASS;

        static {
            // clear OWL redirections before loading the ontology
            OwlsUtility.setOwlRedirections(null);

            // Loading happens right after the redirection call, with a null second argument. All
            // eight properties and four classes are then resolved against this one model, which
            // stays reachable through the objects those lookups return. If loading throws, Service
            // fails to initialize with ExceptionInInitializerError, and every later use of the
            // class fails as well.
            OntModel model = OWLUtility.getOntologyModelFrom(SERVICE_ONTOLOGY_URI, null);

            // The property lookups run before the class lookups, but each assignment reads only
            // the model, so their order among themselves does not matter.
            DESCRIBED_BY_PROPERTY = model.getOntProperty(DESCRIBED_BY_PROPERTY_URI);
            DESCRIBES_PROPERTY = model.getOntProperty(DESCRIBES_PROPERTY_URI);
            PRESENTED_BY_PROPERTY = model.getOntProperty(PRESENTED_BY_PROPERTY_URI);
            PRESENTS_PROPERTY = model.getOntProperty(PRESENTS_PROPERTY_URI);
            PROVIDED_BY_PROPERTY = model.getOntProperty(PROVIDED_BY_PROPERTY_URI);
            PROVIDES_PROPERTY = model.getOntProperty(PROVIDES_PROPERTY_URI);
            SUPPORTED_BY_PROPERTY = model.getOntProperty(SUPPORTED_BY_PROPERTY_URI);
            SUPPORTS_PROPERTY = model.getOntProperty(SUPPORTS_PROPERTY_URI);

            // The four classes are looked up in the same model as the properties. A class missing
            // from that model leaves its field null without stopping the rest of the block.
            SERVICE_CLASS = model.getOntClass(SERVICE_CLASS_URI);
            SERVICE_GROUNDING_CLASS = model.getOntClass(SERVICE_GROUNDING_CLASS_URI);
            SERVICE_MODEL_CLASS = model.getOntClass(SERVICE_MODEL_CLASS_URI);
            SERVICE_PROFILE_CLASS = model.getOntClass(SERVICE_PROFILE_CLASS_URI);
        }
    }

    /**
     * The Profile class contains the namespace of the OWL-S Profile ontology
     */
    public static abstract class Profile {
        /**
         * Namespace URI of OWL-S Profile ontology v.1.2.
          */
        public final static String PROFILE_NS_URI = "http://www.daml.org/services/owl-s/1.2/Profile.owl";
    }


    /**
     * Holds the Process ontology's URIs and, once its static block has run, the matching Jena
     * properties, classes and individuals. Among the outer helpers, setParameterType and
     * getParameterType use PARAMETER_TYPE_PROPERTY, while setDefaultOwlsPrefixes reads only its
     * constants and so never loads the ontology.
     */
    public static abstract class Process {
        // OWL-S Process ontology resource URI
        public final static String PROCESS_ONTOLOGY_URI = "http://www.daml.org/services/owl-s/1.2/Process.owl";
        /**
         * A compile-time constant used by setDefaultOwlsPrefixes; reading it does not initialize
         * this holder.
         */
        public final static String DEFAULT_NS_PREFIX = "process";

        // property definitions
        public final static String COLLAPSES_TO_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#collapsesTo";
        public final static String COMPONENTS_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#components";
        public final static String COMPOSED_OF_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#composedOf";
        public final static String COMPUTED_EFFECT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#computedEffect";
        public final static String COMPUTED_INPUT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#computedInput";
        public final static String COMPUTED_OUTPUT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#computedOutput";
        public final static String COMPUTED_PRECONDITION_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#computedPrecondition";
        public final static String ELSE_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#else";
        public final static String EXPANDS_TO_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#expandsTo";
        public final static String FROM_PROCESS_PROPERTY_URI =  PROCESS_ONTOLOGY_URI + "#fromProcess";
        public final static String HAS_CLIENT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasClient";
        public final static String HAS_DATA_FROM_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasDataFrom";
        public final static String HAS_EFFECT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasEffect";
        public final static String HAS_EXISTENTIAL_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasExistential";
        public final static String HAS_INPUT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasInput";
        public final static String HAS_LOCAL_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasLocal";
        public final static String HAS_OUTPUT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasOutput";
        public final static String HAS_PARAMETER_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasParameter";
        public final static String HAS_PARTICIPANT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasParticipant";
        public final static String HAS_PRECONDITION_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasPrecondition";
        public final static String HAS_RESULT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasResult";
        public final static String HAS_RESULT_VAR_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasResultVar";
        public final static String HAS_VAR_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#hasVar";
        public final static String IF_CONDITION_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#ifCondition";
        public final static String INITIAL_VALUE_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#initialValue";
        public final static String INVOCABLE_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#invocable";
        public final static String IN_CONDITION_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#inCondition";
        public final static String ITERATE_BODY_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#iterateBody";
        public final static String NAME_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#name";
        /**
         * This is the URI behind PARAMETER_TYPE_PROPERTY, the one Process property the outer
         * helpers read and write.
         */
        public final static String PARAMETER_TYPE_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#parameterType";
        public final static String PARAMETER_VALUE_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#parameterValue";
        public final static String PERFORMED_BY_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#performedBy";
        public final static String PROCESS_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#process";
        public final static String PRODUCED_BINDING_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#producedBinding";
        public final static String REALIZED_BY_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#realizedBy";
        public final static String REALIZES_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#realizes";
        public final static String SET_BINDING_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#setBinding";
        public final static String THEN_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#then";
        public final static String THE_LIST_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#theList";
        public final static String THE_LOOP_VAR_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#theLoopVar";
        public final static String THE_PARAM_PROPERTY_URI =  PROCESS_ONTOLOGY_URI + "#theParam";
        public final static String THE_VAR_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#theVar";
        public final static String TIMEOUT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#timeout";
        public final static String TO_VAR_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#toVar";
        public final static String UNTIL_CONDITION_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#untilCondition";
        public final static String UNTIL_PROCESS_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#untilProcess";
        public final static String VALUE_DATA_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#valueData";
        public final static String VALUE_FORM_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#valueForm";
        public final static String VALUE_FUNCTION_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#valueFunction";
        public final static String VALUE_OBJECT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#valueObject";
        public final static String VALUE_SOURCE_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#valueSource";
        public final static String VALUE_SPECIFIER_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#valueSpecifier";
        public final static String VALUE_TYPE_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#valueType";
        public final static String WHILE_CONDITION_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#whileCondition";
        public final static String WHILE_PROCESS_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#whileProcess";
        public final static String WITH_OUTPUT_PROPERTY_URI = PROCESS_ONTOLOGY_URI + "#withOutput";

        // class definitions
        public final static String ANY_ORDER_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Any-Order";
        /**
         * Class URIs mostly follow the Process ontology URI plus fragment. The two exceptions
         * below come from other namespaces.
         */
        public final static String AS_PROCESS_CLASS_URI = PROCESS_ONTOLOGY_URI + "#AsProcess";
        public final static String ATOMIC_PROCESS_CLASS_URI = PROCESS_ONTOLOGY_URI + "#AtomicProcess";
        public final static String BINDING_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Binding";
        public final static String CHOICE_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Choice";
        public final static String COMPOSITE_PROCESS_CLASS_URI = PROCESS_ONTOLOGY_URI + "#CompositeProcess";
        public final static String CONTROL_CONSTRUCT_BAG_CLASS_URI = PROCESS_ONTOLOGY_URI + "#ControlConstructBag";
        public final static String CONTROL_CONSTRUCT_CLASS_URI = PROCESS_ONTOLOGY_URI + "#ControlConstruct";
        public final static String CONTROL_CONSTRUCT_LIST_CLASS_URI = PROCESS_ONTOLOGY_URI + "#ControlConstructList";
        public final static String EXISTENTIAL_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Existential";
        public final static String FOR_EACH_CLASS_URI = PROCESS_ONTOLOGY_URI + "#For-Each";
        public final static String IF_THEN_ELSE_CLASS_URI = PROCESS_ONTOLOGY_URI + "#If-Then-Else";
        public final static String INPUT_BINDING_CLASS_URI = PROCESS_ONTOLOGY_URI + "#InputBinding";
        public final static String INPUT_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Input";
        /**
         * Unlike its neighbours, this class URI is outside the Process namespace.
         * INTERVAL_THING_CLASS is still looked up in the model loaded from the Process ontology,
         * so it is non-null only if that model contains the class, for example through imports.
         */
        public final static String INTERVAL_THING_CLASS_URI = "http://www.isi.edu/~hobbs/damltime/time-entry.owl#IntervalThing";
        public final static String ITERATE_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Iterate";
        public final static String LINK_BINDING_CLASS_URI = PROCESS_ONTOLOGY_URI + "#LinkBinding";
        public final static String LINK_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Link";
        public final static String LOCAL_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Local";
        public final static String LOC_BINDING_CLASS_URI = PROCESS_ONTOLOGY_URI + "#LocBinding";
        public final static String LOC_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Loc";
        public final static String OUTPUT_BINDING_CLASS_URI = PROCESS_ONTOLOGY_URI + "#OutputBinding";
        public final static String OUTPUT_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Output";
        public final static String PARAMETER_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Parameter";
        public final static String PARTICIPANT_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Participant";
        public final static String PERFORM_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Perform";
        public final static String PROCESS_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Process";
        public final static String PROCESS_VAR_CLASS_URI = PROCESS_ONTOLOGY_URI + "#ProcessVar";
        public final static String PRODUCE_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Produce";
        public final static String REPEAT_UNTIL_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Repeat-Until";
        public final static String REPEAT_WHILE_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Repeat-While";
        public final static String RESULT_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Result";
        public final static String RESULT_VAR_CLASS_URI = PROCESS_ONTOLOGY_URI + "#ResultVar";
        public final static String SEQUENCE_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Sequence";
        public final static String SET_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Set";
        public final static String SIMPLE_PROCESS_CLASS_URI = PROCESS_ONTOLOGY_URI + "#SimpleProcess";
        public final static String SPLIT_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Split";
        public final static String SPLIT_JOIN_CLASS_URI = PROCESS_ONTOLOGY_URI + "#Split-Join";
        public final static String VALUE_OF_CLASS_URI = PROCESS_ONTOLOGY_URI + "#ValueOf";
        /**
         * Another foreign-namespace class resolved in the Process model. VARIABLE_CLASS is
         * non-null only if that model holds this class.
         */
        public final static String VARIABLE_CLASS_URI = "http://www.w3.org/2003/11/swrl#Variable";

        // individual definitions
        public final static String THE_CLIENT_INDIVIDUAL_URI = PROCESS_ONTOLOGY_URI + "#TheClient";
        /**
         * These three individual URIs are resolved with getIndividual, which returns null unless
         * the loaded model holds the resource as an individual.
         */
        public final static String THE_SERVER_INDIVIDUAL_URI = PROCESS_ONTOLOGY_URI + "#TheServer";
        public final static String THIS_PERFORM_INDIVIDUAL_URI = PROCESS_ONTOLOGY_URI + "#ThisPerform";

        // Property resource definitions
        public static final Property COLLAPSES_TO_PROPERTY;
        /**
         * As in Service, each Property field is final, set once in the static block, and null when
         * the model lacks that property.
         */
        public static final Property COMPONENTS_PROPERTY;
        public static final Property COMPOSED_OF_PROPERTY;
        public static final Property COMPUTED_EFFECT_PROPERTY;
        public static final Property COMPUTED_INPUT_PROPERTY;
        public static final Property COMPUTED_OUTPUT_PROPERTY;
        public static final Property COMPUTED_PRECONDITION_PROPERTY;
        public static final Property ELSE_PROPERTY;
        public static final Property EXPANDS_TO_PROPERTY;
        public static final Property FROM_PROCESS_PROPERTY;
        public static final Property HAS_CLIENT_PROPERTY;
        public static final Property HAS_DATA_FROM_PROPERTY;
        public static final Property HAS_EFFECT_PROPERTY;
        public static final Property HAS_EXISTENTIAL_PROPERTY;
        public static final Property HAS_INPUT_PROPERTY;
        public static final Property HAS_LOCAL_PROPERTY;
        public static final Property HAS_OUTPUT_PROPERTY;
        public static final Property HAS_PARAMETER_PROPERTY;
        public static final Property HAS_PARTICIPANT_PROPERTY;
        public static final Property HAS_PRECONDITION_PROPERTY;
        public static final Property HAS_RESULT_PROPERTY;
        public static final Property HAS_RESULT_VAR_PROPERTY;
        public static final Property HAS_VAR_PROPERTY;
        public static final Property IF_CONDITION_PROPERTY;
        public static final Property INITIAL_VALUE_PROPERTY;
        public static final Property INVOCABLE_PROPERTY;
        public static final Property IN_CONDITION_PROPERTY;
        public static final Property ITERATE_BODY_PROPERTY;
        public static final Property NAME_PROPERTY;
        public static final Property PARAMETER_TYPE_PROPERTY;
        public static final Property PARAMETER_VALUE_PROPERTY;
        public static final Property PERFORMED_BY_PROPERTY;
        public static final Property PROCESS_PROPERTY;
        public static final Property PRODUCED_BINDING_PROPERTY;
        public static final Property REALIZED_BY_PROPERTY;
        public static final Property REALIZES_PROPERTY;
        public static final Property SET_BINDING_PROPERTY;
        public static final Property THEN_PROPERTY;
        public static final Property THE_LIST_PROPERTY;
        public static final Property THE_LOOP_VAR_PROPERTY;
        public static final Property THE_PARAM_PROPERTY;
        public static final Property THE_VAR_PROPERTY;
        public static final Property TIMEOUT_PROPERTY;
        public static final Property TO_VAR_PROPERTY;
        public static final Property UNTIL_CONDITION_PROPERTY;
        public static final Property UNTIL_PROCESS_PROPERTY;
        public static final Property VALUE_DATA_PROPERTY;
        public static final Property VALUE_FORM_PROPERTY;
        public static final Property VALUE_FUNCTION_PROPERTY;
        public static final Property VALUE_OBJECT_PROPERTY;
        public static final Property VALUE_SOURCE_PROPERTY;
        public static final Property VALUE_SPECIFIER_PROPERTY;
        public static final Property VALUE_TYPE_PROPERTY;
        public static final Property WHILE_CONDITION_PROPERTY;
        public static final Property WHILE_PROCESS_PROPERTY;
        public static final Property WITH_OUTPUT_PROPERTY;

        // Class Resource definitions
        public static final OntClass ANY_ORDER_CLASS;
        /**
         * These OntClass fields are filled in the same order as their URI constants and follow the
         * same null-when-absent rule.
         */
        public static final OntClass AS_PROCESS_CLASS;
        public static final OntClass ATOMIC_PROCESS_CLASS;
        public static final OntClass BINDING_CLASS;
        public static final OntClass CHOICE_CLASS;
        public static final OntClass COMPOSITE_PROCESS_CLASS;
        public static final OntClass CONTROL_CONSTRUCT_BAG_CLASS;
        public static final OntClass CONTROL_CONSTRUCT_CLASS;
        public static final OntClass CONTROL_CONSTRUCT_LIST_CLASS;
        public static final OntClass EXISTENTIAL_CLASS;
        public static final OntClass FOR_EACH_CLASS;
        public static final OntClass IF_THEN_ELSE_CLASS;
        public static final OntClass INPUT_BINDING_CLASS;
        public static final OntClass INPUT_CLASS;
        public static final OntClass INTERVAL_THING_CLASS;
        public static final OntClass ITERATE_CLASS;
        public static final OntClass LINK_BINDING_CLASS;
        public static final OntClass LINK_CLASS;
        public static final OntClass LOCAL_CLASS;
        public static final OntClass LOC_BINDING_CLASS;
        public static final OntClass LOC_CLASS;
        public static final OntClass OUTPUT_BINDING_CLASS;
        public static final OntClass OUTPUT_CLASS;
        public static final OntClass PARAMETER_CLASS;
        public static final OntClass PARTICIPANT_CLASS;
        public static final OntClass PERFORM_CLASS;
        public static final OntClass PROCESS_CLASS;
        public static final OntClass PROCESS_VAR_CLASS;
        public static final OntClass PRODUCE_CLASS;
        public static final OntClass REPEAT_UNTIL_CLASS;
        public static final OntClass REPEAT_WHILE_CLASS;
        public static final OntClass RESULT_CLASS;
        public static final OntClass RESULT_VAR_CLASS;
        public static final OntClass SEQUENCE_CLASS;
        public static final OntClass SET_CLASS;
        public static final OntClass SIMPLE_PROCESS_CLASS;
        public static final OntClass SPLIT_CLASS;
        public static final OntClass SPLIT_JOIN_CLASS;
        public static final OntClass VALUE_OF_CLASS;
        public static final OntClass VARIABLE_CLASS;

        // Individual Resource definitions
        public static final Individual THE_CLIENT_INDIVIDUAL ;
        /**
         * The Individual fields are the last group assigned in the static block. They are null if
         * the model does not hold the individual.
         */
        public static final Individual THE_SERVER_INDIVIDUAL;
        public static final Individual THIS_PERFORM_INDIVIDUAL;

        static {
            // clear OWL redirections before loading the ontology
            OwlsUtility.setOwlRedirections(null);

            // The model is loaded after the redirection call and shared by all property, class and
            // individual lookups in this block. A load failure makes Process fail to initialize
            // with ExceptionInInitializerError, which breaks setParameterType and
            // getParameterType.
            OntModel model = OWLUtility.getOntologyModelFrom(PROCESS_ONTOLOGY_URI, null);

            // -----------------
            // property resources
            COLLAPSES_TO_PROPERTY = model.getOntProperty(COLLAPSES_TO_PROPERTY_URI);
            // Each property lookup depends only on the model, so adding a new property means
            // adding its URI constant, its field and one line here. A final field left unassigned
            // is a compile error.
            COMPONENTS_PROPERTY = model.getOntProperty(COMPONENTS_PROPERTY_URI);
            COMPOSED_OF_PROPERTY = model.getOntProperty(COMPOSED_OF_PROPERTY_URI);
            COMPUTED_EFFECT_PROPERTY = model.getOntProperty(COMPUTED_EFFECT_PROPERTY_URI);
            COMPUTED_INPUT_PROPERTY = model.getOntProperty(COMPUTED_INPUT_PROPERTY_URI);
            COMPUTED_OUTPUT_PROPERTY = model.getOntProperty(COMPUTED_OUTPUT_PROPERTY_URI);
            COMPUTED_PRECONDITION_PROPERTY = model.getOntProperty(COMPUTED_PRECONDITION_PROPERTY_URI);
            ELSE_PROPERTY = model.getOntProperty(ELSE_PROPERTY_URI);
            EXPANDS_TO_PROPERTY = model.getOntProperty(EXPANDS_TO_PROPERTY_URI);
            FROM_PROCESS_PROPERTY = model.getOntProperty(FROM_PROCESS_PROPERTY_URI);
            HAS_CLIENT_PROPERTY = model.getOntProperty(HAS_CLIENT_PROPERTY_URI);
            HAS_DATA_FROM_PROPERTY = model.getOntProperty(HAS_DATA_FROM_PROPERTY_URI);
            HAS_EFFECT_PROPERTY = model.getOntProperty(HAS_EFFECT_PROPERTY_URI);
            HAS_EXISTENTIAL_PROPERTY = model.getOntProperty(HAS_EXISTENTIAL_PROPERTY_URI);
            HAS_INPUT_PROPERTY = model.getOntProperty(HAS_INPUT_PROPERTY_URI);
            HAS_LOCAL_PROPERTY = model.getOntProperty(HAS_LOCAL_PROPERTY_URI);
            HAS_OUTPUT_PROPERTY = model.getOntProperty(HAS_OUTPUT_PROPERTY_URI);
            HAS_PARAMETER_PROPERTY = model.getOntProperty(HAS_PARAMETER_PROPERTY_URI);
            HAS_PARTICIPANT_PROPERTY = model.getOntProperty(HAS_PARTICIPANT_PROPERTY_URI);
            HAS_PRECONDITION_PROPERTY = model.getOntProperty(HAS_PRECONDITION_PROPERTY_URI);
            HAS_RESULT_PROPERTY = model.getOntProperty(HAS_RESULT_PROPERTY_URI);
            HAS_RESULT_VAR_PROPERTY = model.getOntProperty(HAS_RESULT_VAR_PROPERTY_URI);
            HAS_VAR_PROPERTY = model.getOntProperty(HAS_VAR_PROPERTY_URI);
            IF_CONDITION_PROPERTY = model.getOntProperty(IF_CONDITION_PROPERTY_URI);
            INITIAL_VALUE_PROPERTY = model.getOntProperty(INITIAL_VALUE_PROPERTY_URI);
            INVOCABLE_PROPERTY = model.getOntProperty(INVOCABLE_PROPERTY_URI);
            IN_CONDITION_PROPERTY = model.getOntProperty(IN_CONDITION_PROPERTY_URI);
            ITERATE_BODY_PROPERTY = model.getOntProperty(ITERATE_BODY_PROPERTY_URI);
            NAME_PROPERTY = model.getOntProperty(NAME_PROPERTY_URI);
            PARAMETER_TYPE_PROPERTY = model.getOntProperty(PARAMETER_TYPE_PROPERTY_URI);
            PARAMETER_VALUE_PROPERTY = model.getOntProperty(PARAMETER_VALUE_PROPERTY_URI);
            PERFORMED_BY_PROPERTY = model.getOntProperty(PERFORMED_BY_PROPERTY_URI);
            PROCESS_PROPERTY = model.getOntProperty(PROCESS_PROPERTY_URI);
            PRODUCED_BINDING_PROPERTY = model.getOntProperty(PRODUCED_BINDING_PROPERTY_URI);
            REALIZED_BY_PROPERTY = model.getOntProperty(REALIZED_BY_PROPERTY_URI);
            REALIZES_PROPERTY = model.getOntProperty(REALIZES_PROPERTY_URI);
            SET_BINDING_PROPERTY = model.getOntProperty(SET_BINDING_PROPERTY_URI);
            THEN_PROPERTY = model.getOntProperty(THEN_PROPERTY_URI);
            THE_LIST_PROPERTY = model.getOntProperty(THE_LIST_PROPERTY_URI);
            THE_LOOP_VAR_PROPERTY = model.getOntProperty(THE_LOOP_VAR_PROPERTY_URI);
            THE_PARAM_PROPERTY = model.getOntProperty(THE_PARAM_PROPERTY_URI);
            THE_VAR_PROPERTY = model.getOntProperty(THE_VAR_PROPERTY_URI);
            TIMEOUT_PROPERTY = model.getOntProperty(TIMEOUT_PROPERTY_URI);
            TO_VAR_PROPERTY = model.getOntProperty(TO_VAR_PROPERTY_URI);
            UNTIL_CONDITION_PROPERTY = model.getOntProperty(UNTIL_CONDITION_PROPERTY_URI);
            UNTIL_PROCESS_PROPERTY = model.getOntProperty(UNTIL_PROCESS_PROPERTY_URI);
            VALUE_DATA_PROPERTY = model.getOntProperty(VALUE_DATA_PROPERTY_URI);
            VALUE_FORM_PROPERTY = model.getOntProperty(VALUE_FORM_PROPERTY_URI);
            VALUE_FUNCTION_PROPERTY = model.getOntProperty(VALUE_FUNCTION_PROPERTY_URI);
            VALUE_OBJECT_PROPERTY = model.getOntProperty(VALUE_OBJECT_PROPERTY_URI);
            VALUE_SOURCE_PROPERTY = model.getOntProperty(VALUE_SOURCE_PROPERTY_URI);
            VALUE_SPECIFIER_PROPERTY = model.getOntProperty(VALUE_SPECIFIER_PROPERTY_URI);
            VALUE_TYPE_PROPERTY = model.getOntProperty(VALUE_TYPE_PROPERTY_URI);
            WHILE_CONDITION_PROPERTY = model.getOntProperty(WHILE_CONDITION_PROPERTY_URI);
            WHILE_PROCESS_PROPERTY = model.getOntProperty(WHILE_PROCESS_PROPERTY_URI);
            WITH_OUTPUT_PROPERTY = model.getOntProperty(WITH_OUTPUT_PROPERTY_URI);
            // --------------------
            // Class Resources
            ANY_ORDER_CLASS = model.getOntClass(ANY_ORDER_CLASS_URI);
            // The class lookups follow the same pattern, each with getOntClass on the shared
            // model.
            AS_PROCESS_CLASS = model.getOntClass(AS_PROCESS_CLASS_URI);
            ATOMIC_PROCESS_CLASS = model.getOntClass(ATOMIC_PROCESS_CLASS_URI);
            BINDING_CLASS = model.getOntClass(BINDING_CLASS_URI);
            CHOICE_CLASS = model.getOntClass(CHOICE_CLASS_URI);
            COMPOSITE_PROCESS_CLASS = model.getOntClass(COMPOSITE_PROCESS_CLASS_URI);
            CONTROL_CONSTRUCT_BAG_CLASS = model.getOntClass(CONTROL_CONSTRUCT_BAG_CLASS_URI);
            CONTROL_CONSTRUCT_CLASS = model.getOntClass(CONTROL_CONSTRUCT_CLASS_URI);
            CONTROL_CONSTRUCT_LIST_CLASS = model.getOntClass(CONTROL_CONSTRUCT_LIST_CLASS_URI);
            EXISTENTIAL_CLASS = model.getOntClass(EXISTENTIAL_CLASS_URI);
            FOR_EACH_CLASS = model.getOntClass(FOR_EACH_CLASS_URI);
            IF_THEN_ELSE_CLASS = model.getOntClass(IF_THEN_ELSE_CLASS_URI);
            INPUT_BINDING_CLASS = model.getOntClass(INPUT_BINDING_CLASS_URI);
            INPUT_CLASS = model.getOntClass(INPUT_CLASS_URI);
            // Resolves a class from outside the Process namespace, so its field depends on what
            // the loaded model brought in.
            INTERVAL_THING_CLASS = model.getOntClass(INTERVAL_THING_CLASS_URI);
            ITERATE_CLASS = model.getOntClass(ITERATE_CLASS_URI);
            LINK_BINDING_CLASS = model.getOntClass(LINK_BINDING_CLASS_URI);
            LINK_CLASS = model.getOntClass(LINK_CLASS_URI);
            LOCAL_CLASS = model.getOntClass(LOCAL_CLASS_URI);
            LOC_BINDING_CLASS = model.getOntClass(LOC_BINDING_CLASS_URI);
            LOC_CLASS = model.getOntClass(LOC_CLASS_URI);
            OUTPUT_BINDING_CLASS = model.getOntClass(OUTPUT_BINDING_CLASS_URI);
            OUTPUT_CLASS = model.getOntClass(OUTPUT_CLASS_URI);
            PARAMETER_CLASS = model.getOntClass(PARAMETER_CLASS_URI);
            PARTICIPANT_CLASS = model.getOntClass(PARTICIPANT_CLASS_URI);
            PERFORM_CLASS = model.getOntClass(PERFORM_CLASS_URI);
            PROCESS_CLASS = model.getOntClass(PROCESS_CLASS_URI);
            PROCESS_VAR_CLASS = model.getOntClass(PROCESS_VAR_CLASS_URI);
            PRODUCE_CLASS = model.getOntClass(PRODUCE_CLASS_URI);
            REPEAT_UNTIL_CLASS = model.getOntClass(REPEAT_UNTIL_CLASS_URI);
            REPEAT_WHILE_CLASS = model.getOntClass(REPEAT_WHILE_CLASS_URI);
            RESULT_CLASS = model.getOntClass(RESULT_CLASS_URI);
            RESULT_VAR_CLASS = model.getOntClass(RESULT_VAR_CLASS_URI);
            SEQUENCE_CLASS = model.getOntClass(SEQUENCE_CLASS_URI);
            SET_CLASS = model.getOntClass(SET_CLASS_URI);
            SIMPLE_PROCESS_CLASS = model.getOntClass(SIMPLE_PROCESS_CLASS_URI);
            SPLIT_CLASS = model.getOntClass(SPLIT_CLASS_URI);
            SPLIT_JOIN_CLASS = model.getOntClass(SPLIT_JOIN_CLASS_URI);
            VALUE_OF_CLASS = model.getOntClass(VALUE_OF_CLASS_URI);
            // Same situation for the swrl Variable class. Its field is null unless that model
            // includes it.
            VARIABLE_CLASS = model.getOntClass(VARIABLE_CLASS_URI);
            // ---------------------------
            // Individual Resources
            THE_CLIENT_INDIVIDUAL = model.getIndividual(THE_CLIENT_INDIVIDUAL_URI);
            // The individuals are resolved last, with getIndividual on the same model.
            THE_SERVER_INDIVIDUAL = model.getIndividual(THE_SERVER_INDIVIDUAL_URI);
            THIS_PERFORM_INDIVIDUAL = model.getIndividual(THIS_PERFORM_INDIVIDUAL_URI);
        }
    }

    /**
     * The Expression class contains definitions from OWL-S Expression ontology
     */
    public static abstract class Expression {
        // OWL-S Expression ontology resource URI
        public final static String EXPRESSION_ONTOLOGY_URI = "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl";
        /**
         * Read by setDefaultOwlsPrefixes together with EXPRESSION_ONTOLOGY_URI. Both are
         * constants, so that read leaves Expression uninitialized.
         */
        public final static String DEFAULT_NS_PREFIX = "expression";

        // Expression Ontology prefixes and URIs
        public final static String EXPRESSION_OBJECT_PROPERTY_URI = EXPRESSION_ONTOLOGY_URI + "#expressionObject";
        /**
         * The property URIs here are listed in a different order from the fields and lookups
         * below, which are alphabetical. Matching a constant to its lookup is by name, not by
         * position.
         */
        public final static String THE_OBJECT_PROPERTY_URI = EXPRESSION_ONTOLOGY_URI + "#theObject";
        public final static String VARIABLE_BINDING_PROPERTY_URI = EXPRESSION_ONTOLOGY_URI + "#variableBinding";
        public final static String EXPRESSION_LANGUAGE_PROPERTY_URI = EXPRESSION_ONTOLOGY_URI + "#expressionLanguage";
        public final static String THE_VARIABLE_PROPERTY_URI = EXPRESSION_ONTOLOGY_URI + "#theVariable";
        public final static String EXPRESSION_BODY_PROPERTY_URI = EXPRESSION_ONTOLOGY_URI + "#expressionBody";
        public final static String EXPRESSION_DATA_PROPERTY_URI = EXPRESSION_ONTOLOGY_URI + "#expressionData";
        public final static String REF_URI_PROPERTY_URI = EXPRESSION_ONTOLOGY_URI + "#refURI";

        /**
         * Class URIs use the Expression ontology URI plus fragment, except the two from other
         * namespaces noted below.
         */
        public final static String KIF_EXPRESSION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#KIF-Expression";
        public final static String VARIABLE_BINDING_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#VariableBinding";
        public final static String UNQUOTED_EXPRESSION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#UnquotedExpression";
        public final static String QUOTED_EXPRESSION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#QuotedExpression";
        public final static String RDQL_EXPRESSION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#RDQL-Expression";
        public final static String DRS_EXPRESSION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#DRS-Expression";
        public final static String DRS_CONDITION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#DRS-Condition";
        public final static String LOGIC_LANGUAGE_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#LogicLanguage";
        public final static String RDQL_CONDITION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#RDQL-Condition";
        /**
         * This class URI comes from the swrl namespace, yet ATOM_LIST_CLASS is looked up in the
         * model loaded from the Expression ontology, so it is non-null only if that model holds
         * it.
         */
        public final static String ATOM_LIST_CLASS_URI = "http://www.w3.org/2003/11/swrl#AtomList";
        public final static String EXPRESSION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#Expression";
        public final static String SWRL_FOL_EXPRESSION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#SWRL-FOL-Expression";
        public final static String SWRL_CONDITION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#SWRL-Condition";
        public final static String SWRL_FOL_CONDITION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#SWRL-FOL-Condition";
        public final static String SPARQL_EXPRESSION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#SPARQL-Expression";
        public final static String SPARQL_CONDITION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#SPARQL-Condition";
        public final static String CONDITION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#Condition";
        /**
         * Another class outside the Expression namespace. FORMULA_CLASS depends on the loaded
         * model containing this class, for example through imports.
         */
        public final static String FORMULA_CLASS_URI = "http://cs-www.cs.yale.edu/homes/dvm/daml/drsonto040520.owl#Formula";
        public final static String SWRL_EXPRESSION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#SWRL-Expression";
        public final static String KIF_CONDITION_CLASS_URI = EXPRESSION_ONTOLOGY_URI + "#KIF-Condition";

        // individual definitions
        public final static String SPARQL_INDIVIDUAL_URI = EXPRESSION_ONTOLOGY_URI + "#SPARQL";
        /**
         * These individual URIs are resolved with getIndividual in the static block, giving null
         * for any that the model does not hold as individuals.
         */
        public final static String SWRL_FOL_INDIVIDUAL_URI = EXPRESSION_ONTOLOGY_URI + "#SWRL-FOL";
        public final static String DRS_INDIVIDUAL_URI = EXPRESSION_ONTOLOGY_URI + "#DRS";
        public final static String SWRL_INDIVIDUAL_URI = EXPRESSION_ONTOLOGY_URI + "#SWRL";
        public final static String RDQL_INDIVIDUAL_URI = EXPRESSION_ONTOLOGY_URI + "#RDQL";
        public final static String KIF_INDIVIDUAL_URI = EXPRESSION_ONTOLOGY_URI + "#KIF";
        public final static String ALWAYS_TRUE_INDIVIDUAL_URI = EXPRESSION_ONTOLOGY_URI + "#AlwaysTrue";

        // Property Resource definitions
        public static final Property EXPRESSION_BODY_PROPERTY;
        /**
         * The Expression property fields are set once in the static block, in the same
         * alphabetical order as they are declared here.
         */
        public static final Property EXPRESSION_DATA_PROPERTY;
        public static final Property EXPRESSION_LANGUAGE_PROPERTY;
        public static final Property EXPRESSION_OBJECT_PROPERTY;
        public static final Property REF_URI_PROPERTY;
        public static final Property THE_OBJECT_PROPERTY;
        public static final Property THE_VARIABLE_PROPERTY;
        public static final Property VARIABLE_BINDING_PROPERTY;

        // Class Resource definitions
        public static final OntClass ATOM_LIST_CLASS;
        /**
         * The Expression class fields are set the same way through getOntClass, null when absent.
         */
        public static final OntClass CONDITION_CLASS;
        public static final OntClass DRS_CONDITION_CLASS;
        public static final OntClass DRS_EXPRESSION_CLASS;
        public static final OntClass EXPRESSION_CLASS;
        public static final OntClass FORMULA_CLASS;
        public static final OntClass KIF_CONDITION_CLASS;
        public static final OntClass KIF_EXPRESSION_CLASS;
        public static final OntClass LOGIC_LANGUAGE_CLASS;
        public static final OntClass QUOTED_EXPRESSION_CLASS;
        public static final OntClass RDQL_CONDITION_CLASS;
        public static final OntClass RDQL_EXPRESSION_CLASS;
        public static final OntClass SPARQL_CONDITION_CLASS;
        public static final OntClass SPARQL_EXPRESSION_CLASS;
        public static final OntClass SWRL_CONDITION_CLASS;
        public static final OntClass SWRL_EXPRESSION_CLASS;
        public static final OntClass SWRL_FOL_CONDITION_CLASS;
        public static final OntClass SWRL_FOL_EXPRESSION_CLASS;
        public static final OntClass UNQUOTED_EXPRESSION_CLASS;
        public static final OntClass VARIABLE_BINDING_CLASS;

        // Individual Resource definitions
        public static final Individual ALWAYS_TRUE_INDIVIDUAL;
        /**
         * The individuals are resolved from the same model after the classes.
         */
        public static final Individual DRS_INDIVIDUAL;
        public static final Individual KIF_INDIVIDUAL;
        public static final Individual RDQL_INDIVIDUAL;
        public static final Individual SPARQL_INDIVIDUAL;
        public static final Individual SWRL_FOL_INDIVIDUAL;
        public static final Individual SWRL_INDIVIDUAL;

        static {
            // Unlike the other three holders, Expression passes the JVM-wide OntDocumentManager to
            // setOwlRedirections instead of null. Whatever that call configures remains on the
            // shared manager after this block ends. Holders initialized later call
            // setOwlRedirections(null) again before their own load, so the order in which holders
            // are first used decides the state in effect for each load.
            OntDocumentManager dmgr = OntDocumentManager.getInstance();
            // set OWL redirections on the global document manager before loading the ontology
            OwlsUtility.setOwlRedirections(dmgr);

            // The redirection call must come before this load for it to apply. Moving the load
            // above it would load the ontology without that setup.
            OntModel model = OWLUtility.getOntologyModelFrom(EXPRESSION_ONTOLOGY_URI, null);

            // PROPERTIES
            EXPRESSION_BODY_PROPERTY = model.getOntProperty(EXPRESSION_BODY_PROPERTY_URI);
            // All eight properties are resolved against the single Expression model, so any
            // missing one leaves only its own field null.
            EXPRESSION_DATA_PROPERTY = model.getOntProperty(EXPRESSION_DATA_PROPERTY_URI);
            EXPRESSION_LANGUAGE_PROPERTY = model.getOntProperty(EXPRESSION_LANGUAGE_PROPERTY_URI);
            EXPRESSION_OBJECT_PROPERTY = model.getOntProperty(EXPRESSION_OBJECT_PROPERTY_URI);
            REF_URI_PROPERTY = model.getOntProperty(REF_URI_PROPERTY_URI);
            THE_OBJECT_PROPERTY = model.getOntProperty(THE_OBJECT_PROPERTY_URI);
            THE_VARIABLE_PROPERTY = model.getOntProperty(THE_VARIABLE_PROPERTY_URI);
            VARIABLE_BINDING_PROPERTY = model.getOntProperty(VARIABLE_BINDING_PROPERTY_URI);

            // CLASSES
            ATOM_LIST_CLASS = model.getOntClass(ATOM_LIST_CLASS_URI);
            // Class lookups run after the properties; their relative order has no effect because
            // each reads only the model.
            CONDITION_CLASS = model.getOntClass(CONDITION_CLASS_URI);
            DRS_CONDITION_CLASS = model.getOntClass(DRS_CONDITION_CLASS_URI);
            DRS_EXPRESSION_CLASS = model.getOntClass(DRS_EXPRESSION_CLASS_URI);
            EXPRESSION_CLASS = model.getOntClass(EXPRESSION_CLASS_URI);
            // This is the lookup for the foreign-namespace Formula class, which may be null
            // depending on the loaded model.
            FORMULA_CLASS = model.getOntClass(FORMULA_CLASS_URI);
            KIF_CONDITION_CLASS = model.getOntClass(KIF_CONDITION_CLASS_URI);
            KIF_EXPRESSION_CLASS = model.getOntClass(KIF_EXPRESSION_CLASS_URI);
            LOGIC_LANGUAGE_CLASS = model.getOntClass(LOGIC_LANGUAGE_CLASS_URI);
            QUOTED_EXPRESSION_CLASS = model.getOntClass(QUOTED_EXPRESSION_CLASS_URI);
            RDQL_CONDITION_CLASS = model.getOntClass(RDQL_CONDITION_CLASS_URI);
            RDQL_EXPRESSION_CLASS = model.getOntClass(RDQL_EXPRESSION_CLASS_URI);
            SPARQL_CONDITION_CLASS = model.getOntClass(SPARQL_CONDITION_CLASS_URI);
            SPARQL_EXPRESSION_CLASS = model.getOntClass(SPARQL_EXPRESSION_CLASS_URI);
            SWRL_CONDITION_CLASS = model.getOntClass(SWRL_CONDITION_CLASS_URI);
            SWRL_EXPRESSION_CLASS = model.getOntClass(SWRL_EXPRESSION_CLASS_URI);
            SWRL_FOL_CONDITION_CLASS = model.getOntClass(SWRL_FOL_CONDITION_CLASS_URI);
            SWRL_FOL_EXPRESSION_CLASS = model.getOntClass(SWRL_FOL_EXPRESSION_CLASS_URI);
            UNQUOTED_EXPRESSION_CLASS = model.getOntClass(UNQUOTED_EXPRESSION_CLASS_URI);
            VARIABLE_BINDING_CLASS = model.getOntClass(VARIABLE_BINDING_CLASS_URI);

            // INDIVIDUALS
            ALWAYS_TRUE_INDIVIDUAL = model.getIndividual(ALWAYS_TRUE_INDIVIDUAL_URI);
            // The individuals come last. A load failure earlier in this block would have stopped
            // initialization before any field was set.
            DRS_INDIVIDUAL = model.getIndividual(DRS_INDIVIDUAL_URI);
            KIF_INDIVIDUAL = model.getIndividual(KIF_INDIVIDUAL_URI);
            RDQL_INDIVIDUAL = model.getIndividual(RDQL_INDIVIDUAL_URI);
            SPARQL_INDIVIDUAL = model.getIndividual(SPARQL_INDIVIDUAL_URI);
            SWRL_FOL_INDIVIDUAL = model.getIndividual(SWRL_FOL_INDIVIDUAL_URI);
            SWRL_INDIVIDUAL = model.getIndividual(SWRL_INDIVIDUAL_URI);
        }
    }



    /**
     * The Grounding class contains definitions from OWL-S Grounding ontology
     */
    public static abstract class Grounding {
        // OWL-S Grounding ontology resource URI
        public final static String GROUNDING_ONTOLOGY_URI = "http://www.daml.org/services/owl-s/1.2/Grounding.owl";
        /**
         * Default namespace prefix of Grounding.owl.
         */
        public final static String DEFAULT_NS_PREFIX = "grounding";

        // property definitions
        public final static String HAS_ATOMIC_PROCESS_GROUNDING_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#hasAtomicProcessGrounding";
        /**
         * Paired with PORT_TYPE_PROPERTY_URI, this backs the two literals that
         * setGroundingOperation writes on a WsdlOperationRef node.
         */
        public final static String OPERATION_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#operation";
        /**
         * Backs OWLS_PARAMETER_PROPERTY, which addInputMap uses once per input and addOutputMap
         * uses once for its output.
         */
        public final static String OWLS_PARAMETER_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#owlsParameter";
        /**
         * Backs OWLS_PROCESS_PROPERTY, the grounding-to-process link written by
         * setProcessGrounding.
         */
        public final static String OWLS_PROCESS_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#owlsProcess";
        public final static String PORT_TYPE_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#portType";
        public final static String WSDL_DOCUMENT_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#wsdlDocument";
        public final static String WSDL_INPUT_MESSAGE_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#wsdlInputMessage";
        /**
         * Backs WSDL_INPUT_PROPERTY, the link from an atomic grounding to each map that
         * addInputMap creates.
         */
        public final static String WSDL_INPUT_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#wsdlInput";
        public final static String WSDL_MESSAGE_PART_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#wsdlMessagePart";
        public final static String WSDL_OPERATION_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#wsdlOperation";
        public final static String WSDL_OUTPUT_MESSAGE_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#wsdlOutputMessage";
        /**
         * Backs WSDL_OUTPUT_PROPERTY, the counterpart written by addOutputMap.
         */
        public final static String WSDL_OUTPUT_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#wsdlOutput";
        public final static String WSDL_PORT_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#wsdlPort";
        public final static String WSDL_SERVICE_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#wsdlService";
        public final static String WSDL_VERSION_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#wsdlVersion";
        public final static String XSLT_TRANSFORMATION_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#xsltTransformation";
        /**
         * The property that both map helpers use for the XSLT text, stored as a plain literal. The
         * separate xsltTransformation and xsltTransformationURI properties are not written by
         * those helpers.
         */
        public final static String XSLT_TRANSFORMATION_STRING_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#xsltTransformationString";
        public final static String XSLT_TRANSFORMATION_URI_PROPERTY_URI = GROUNDING_ONTOLOGY_URI + "#xsltTransformationURI";

        /**
         * Class URIs follow the Grounding ontology URI plus fragment, with no foreign-namespace
         * entries.
         */
        public final static String ATOMIC_PROCESS_GROUNDING_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#AtomicProcessGrounding";
        public final static String DIRECT_INPUT_MESSAGE_MAP_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#DirectInputMessageMap";
        public final static String DIRECT_OUTPUT_MESSAGE_MAP_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#DirectOutputMessageMap";
        public final static String GROUNDING_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#Grounding";
        public final static String INPUT_MESSAGE_MAP_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#InputMessageMap";
        public final static String MESSAGE_MAP_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#MessageMap";
        public final static String OUTPUT_MESSAGE_MAP_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#OutputMessageMap";
        public final static String WSDL_ATOMIC_PROCESS_GROUNDING_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#WsdlAtomicProcessGrounding";
        public final static String WSDL_GROUNDING_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#WsdlGrounding";
        /**
         * Used to type the anonymous maps created by addInputMap.
         */
        public final static String WSDL_INPUT_MESSAGE_MAP_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#WsdlInputMessageMap";
        public final static String WSDL_MESSAGE_MAP_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#WsdlMessageMap";
        /**
         * Used to type the anonymous operation reference created by setGroundingOperation.
         */
        public final static String WSDL_OPERATION_REF_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#WsdlOperationRef";
        /**
         * Used to type the anonymous maps created by addOutputMap.
         */
        public final static String WSDL_OUTPUT_MESSAGE_MAP_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#WsdlOutputMessageMap";
        public final static String XSLTINPUT_MESSAGE_MAP_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#XSLTInputMessageMap";
        public final static String XSLTOUTPUT_MESSAGE_MAP_CLASS_URI = GROUNDING_ONTOLOGY_URI + "#XSLTOutputMessageMap";

        // Property Resource definitions

        public static final Property HAS_ATOMIC_PROCESS_GROUNDING_PROPERTY;
        /**
         * Each Property field is final, set once in the static block, and null if the loaded
         * Grounding model has no property with that URI.
         */
        public static final Property OPERATION_PROPERTY;
        public static final Property OWLS_PARAMETER_PROPERTY;
        public static final Property OWLS_PROCESS_PROPERTY;
        public static final Property PORT_TYPE_PROPERTY;
        public static final Property WSDL_DOCUMENT_PROPERTY;
        public static final Property WSDL_INPUT_MESSAGE_PROPERTY;
        public static final Property WSDL_INPUT_PROPERTY;
        public static final Property WSDL_MESSAGE_PART_PROPERTY;
        public static final Property WSDL_OPERATION_PROPERTY;
        public static final Property WSDL_OUTPUT_MESSAGE_PROPERTY;
        public static final Property WSDL_OUTPUT_PROPERTY;
        public static final Property WSDL_PORT_PROPERTY;
        public static final Property WSDL_SERVICE_PROPERTY;
        public static final Property WSDL_VERSION_PROPERTY;
        public static final Property XSLT_TRANSFORMATION_PROPERTY;
        public static final Property XSLT_TRANSFORMATION_STRING_PROPERTY;
        public static final Property XSLT_TRANSFORMATION_URI_PROPERTY;

        // Class Resource definitions
        public static final OntClass ATOMIC_PROCESS_GROUNDING_CLASS;
        /**
         * Each OntClass field is set by getOntClass in the static block, null if the model lacks
         * the class.
         */
        public static final OntClass DIRECT_INPUT_MESSAGE_MAP_CLASS;
        public static final OntClass DIRECT_OUTPUT_MESSAGE_MAP_CLASS;
        public static final OntClass GROUNDING_CLASS;
        public static final OntClass INPUT_MESSAGE_MAP_CLASS;
        public static final OntClass MESSAGE_MAP_CLASS;
        public static final OntClass OUTPUT_MESSAGE_MAP_CLASS;
        public static final OntClass WSDL_ATOMIC_PROCESS_GROUNDING_CLASS;
        public static final OntClass WSDL_GROUNDING_CLASS;
        public static final OntClass WSDL_INPUT_MESSAGE_MAP_CLASS;
        public static final OntClass WSDL_MESSAGE_MAP_CLASS;
        public static final OntClass WSDL_OPERATION_REF_CLASS;
        public static final OntClass WSDL_OUTPUT_MESSAGE_MAP_CLASS;
        public static final OntClass XSLTINPUT_MESSAGE_MAP_CLASS;
        public static final OntClass XSLTOUTPUT_MESSAGE_MAP_CLASS;

        static {
            // clear OWL redirections before loading the ontology
            OwlsUtility.setOwlRedirections(null);

            // The load happens after the redirection call. Every property and class below is
            // resolved against this model. A failure here makes Grounding fail to initialize and
            // breaks each helper that reads one of its fields.
            OntModel model = OWLUtility.getOntologyModelFrom(GROUNDING_ONTOLOGY_URI, null);

            // property resources
            HAS_ATOMIC_PROCESS_GROUNDING_PROPERTY = model.getOntProperty(HAS_ATOMIC_PROCESS_GROUNDING_PROPERTY_URI);
            // Property lookups read only the model, so their order is free; the grounding helpers
            // depend on OPERATION, OWLS_PARAMETER, OWLS_PROCESS, PORT_TYPE, WSDL_DOCUMENT,
            // WSDL_INPUT, WSDL_MESSAGE_PART, WSDL_OPERATION, WSDL_OUTPUT and
            // XSLT_TRANSFORMATION_STRING being non-null.
            OPERATION_PROPERTY = model.getOntProperty(OPERATION_PROPERTY_URI);
            OWLS_PARAMETER_PROPERTY = model.getOntProperty(OWLS_PARAMETER_PROPERTY_URI);
            OWLS_PROCESS_PROPERTY = model.getOntProperty(OWLS_PROCESS_PROPERTY_URI);
            PORT_TYPE_PROPERTY = model.getOntProperty(PORT_TYPE_PROPERTY_URI);
            WSDL_DOCUMENT_PROPERTY = model.getOntProperty(WSDL_DOCUMENT_PROPERTY_URI);
            WSDL_INPUT_MESSAGE_PROPERTY = model.getOntProperty(WSDL_INPUT_MESSAGE_PROPERTY_URI);
            WSDL_INPUT_PROPERTY = model.getOntProperty(WSDL_INPUT_PROPERTY_URI);
            WSDL_MESSAGE_PART_PROPERTY = model.getOntProperty(WSDL_MESSAGE_PART_PROPERTY_URI);
            WSDL_OPERATION_PROPERTY = model.getOntProperty(WSDL_OPERATION_PROPERTY_URI);
            WSDL_OUTPUT_MESSAGE_PROPERTY = model.getOntProperty(WSDL_OUTPUT_MESSAGE_PROPERTY_URI);
            WSDL_OUTPUT_PROPERTY = model.getOntProperty(WSDL_OUTPUT_PROPERTY_URI);
            WSDL_PORT_PROPERTY = model.getOntProperty(WSDL_PORT_PROPERTY_URI);
            WSDL_SERVICE_PROPERTY = model.getOntProperty(WSDL_SERVICE_PROPERTY_URI);
            WSDL_VERSION_PROPERTY = model.getOntProperty(WSDL_VERSION_PROPERTY_URI);
            XSLT_TRANSFORMATION_PROPERTY = model.getOntProperty(XSLT_TRANSFORMATION_PROPERTY_URI);
            XSLT_TRANSFORMATION_STRING_PROPERTY = model.getOntProperty(XSLT_TRANSFORMATION_STRING_PROPERTY_URI);
            XSLT_TRANSFORMATION_URI_PROPERTY = model.getOntProperty(XSLT_TRANSFORMATION_URI_PROPERTY_URI);

            // class resources
            ATOMIC_PROCESS_GROUNDING_CLASS = model.getOntClass(ATOMIC_PROCESS_GROUNDING_CLASS_URI);
            // Class lookups follow. The helpers create individuals of only three of these classes:
            // the operation reference and the input and output message maps.
            DIRECT_INPUT_MESSAGE_MAP_CLASS = model.getOntClass(DIRECT_INPUT_MESSAGE_MAP_CLASS_URI);
            DIRECT_OUTPUT_MESSAGE_MAP_CLASS = model.getOntClass(DIRECT_OUTPUT_MESSAGE_MAP_CLASS_URI);
            GROUNDING_CLASS = model.getOntClass(GROUNDING_CLASS_URI);
            INPUT_MESSAGE_MAP_CLASS = model.getOntClass(INPUT_MESSAGE_MAP_CLASS_URI);
            MESSAGE_MAP_CLASS = model.getOntClass(MESSAGE_MAP_CLASS_URI);
            OUTPUT_MESSAGE_MAP_CLASS = model.getOntClass(OUTPUT_MESSAGE_MAP_CLASS_URI);
            WSDL_ATOMIC_PROCESS_GROUNDING_CLASS = model.getOntClass(WSDL_ATOMIC_PROCESS_GROUNDING_CLASS_URI);
            WSDL_GROUNDING_CLASS = model.getOntClass(WSDL_GROUNDING_CLASS_URI);
            WSDL_INPUT_MESSAGE_MAP_CLASS = model.getOntClass(WSDL_INPUT_MESSAGE_MAP_CLASS_URI);
            WSDL_MESSAGE_MAP_CLASS = model.getOntClass(WSDL_MESSAGE_MAP_CLASS_URI);
            // The class used by setGroundingOperation. If it were null, createIndividual would
            // receive no class to type the new node with.
            WSDL_OPERATION_REF_CLASS = model.getOntClass(WSDL_OPERATION_REF_CLASS_URI);
            // The output map class is resolved last among those the helpers use, from the same
            // model as the rest.
            WSDL_OUTPUT_MESSAGE_MAP_CLASS = model.getOntClass(WSDL_OUTPUT_MESSAGE_MAP_CLASS_URI);
            XSLTINPUT_MESSAGE_MAP_CLASS = model.getOntClass(XSLTINPUT_MESSAGE_MAP_CLASS_URI);
            XSLTOUTPUT_MESSAGE_MAP_CLASS = model.getOntClass(XSLTOUTPUT_MESSAGE_MAP_CLASS_URI);
        }
    }
}
