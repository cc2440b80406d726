/*
 * Maps the public OWL-S 1.2 ontology URLs onto copies bundled on the classpath, and offers static
 * lookups over OWL-S service descriptions held in Jena models. A static initializer registers the
 * redirections in Jena's shared document manager when the class loads, and initializeKB repeats
 * this for the manager of a given model, so imports of those URLs resolve from the bundled files.
 * The remaining helpers each follow one or a few OWL-S properties from an Individual, such as
 * service to grounding, grounding to atomic grounding, condition to expression, and atomic
 * grounding to WSDL operation or output XSLT.
 */
package fi.dalviria.pe.fast.owls.util;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.owls.vocabulary.OWLS_1_2;

import java.io.InputStream;

public class OwlsUtility {

    public static final String SPARQL_URI = "http://www.w3.org/TR/rdf-sparql-query/";
    public static final String SWRL_URI = "http://www.w3.org/2003/11/swrl";

    /**
     * Absolute classpath resource paths read through Class.getResourceAsStream in
     * setOwlRedirection; the leading slash makes them relative to the classpath root rather than
     * to this package.
     */
    private static final String PROCESS_LOC = "/OWL/daml/Process.owl";
    private static final String PROFILE_LOC = "/OWL/daml/Profile.owl";
    private static final String SERVICE_LOC = "/OWL/daml/Service.owl";
    private static final String ACTOR_DEFAULT_LOC = "/OWL/daml/ActorDefault.owl";
    private static final String SERVICE_PARAMETER_LOC = "/OWL/daml/ServiceParameter.owl";
    private static final String SERVICE_CATEGORY_LOC = "/OWL/daml/ServiceCategory.owl";

    private static final String GROUNDING_LOC = "/OWL/daml/Grounding.owl";
    private static final String MORE_GROUNDINGS_LOC = "/OWL/daml/MoreGroundings.owl";
    private static final String FLA_SERVICE_LOC = "/OWL/daml/FLAService.owl";
    private static final String EXPRESSION_LOC = "/OWL/daml/Expression.owl";
    private static final String OBJECT_LIST_LOC = "/OWL/daml/ObjectList.owl";

    static {
        // Initialize owl redirections for default document manager
        setOwlRedirections(null);
    }

    /**
     * Both overloads install the redirections into the document manager of the given model; for an
     * OwlModel that is the manager of its union model.
     */
    public static void initializeKB(OwlModel kb) {
        OntDocumentManager manager = kb.getUnionModel().getDocumentManager();
        setOwlRedirections(manager);
    }

    public static void initializeKB(OntModel kb) {
        OntDocumentManager manager = kb.getDocumentManager();
        setOwlRedirections(manager);
    }

    /**
     * Parses one bundled document into a fresh ontology model built with
     * OWLUtility.DEFAULT_MODEL_SPEC and registers it under the public URL; the replace flag set to
     * true lets a repeated call on the same manager overwrite the earlier entry.
     */
    private static void setOwlRedirection(OntDocumentManager manager, String publicUrl, String local) {
        Class<?> clazz = OwlsUtility.class;
        Model model = ModelFactory.createOntologyModel(OWLUtility.DEFAULT_MODEL_SPEC);
        InputStream rdfStream = clazz.getResourceAsStream(local);
        model.read(rdfStream, null);
        manager.addModel(publicUrl, model, true);
    }

    /**
     * A null manager selects Jena's shared OntDocumentManager instance, which is what the static
     * initializer passes. Each call parses all eleven bundled files again, so every manager gets
     * its own model objects, and OWLUtility's own redirections are added last.
     */
    public static void setOwlRedirections(OntDocumentManager manager) {

        if (manager == null) {
            manager = OntDocumentManager.getInstance();
        }

        setOwlRedirection(manager, "http://www.daml.org/services/owl-s/1.2/Service.owl", SERVICE_LOC);
        setOwlRedirection(manager, "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl", EXPRESSION_LOC);
        setOwlRedirection(manager, "http://www.daml.org/services/owl-s/1.2/generic/ObjectList.owl", OBJECT_LIST_LOC);
        setOwlRedirection(manager, "http://www.daml.org/services/owl-s/1.2/Process.owl", PROCESS_LOC);
        setOwlRedirection(manager, "http://www.daml.org/services/owl-s/1.2/Profile.owl", PROFILE_LOC);
        setOwlRedirection(manager, "http://www.daml.org/services/owl-s/1.2/ServiceParameter.owl",
                SERVICE_PARAMETER_LOC);
        setOwlRedirection(manager, "http://www.daml.org/services/owl-s/1.2/ServiceCategory.owl",
                SERVICE_CATEGORY_LOC);
        setOwlRedirection(manager, "http://www.daml.org/services/owl-s/1.2/Grounding.owl", GROUNDING_LOC);
        setOwlRedirection(manager, "http://www.daml.org/services/owl-s/1.2/ActorDefault.owl", ACTOR_DEFAULT_LOC);
        setOwlRedirection(manager, "http://on.cs.unibas.ch/owl-s/1.2/MoreGroundings.owl", MORE_GROUNDINGS_LOC);
        setOwlRedirection(manager, "http://on.cs.unibas.ch/owl-s/1.2/FLAService.owl", FLA_SERVICE_LOC);
        OWLUtility.setOntologyRedirections(manager);
    }

    /**
     * Returns null when the service has no supports value; otherwise that value is viewed as an
     * Individual.
     */
    public static Individual getServiceGrounding(Individual service) {
        Resource grounding = service.getPropertyResourceValue(OWLS_1_2.Service.SUPPORTS_PROPERTY);
        if (grounding == null) {
            return null;
        }
        return grounding.as(Individual.class);
    }

    public static Individual getProcessService(Individual process) {
        Resource service = process.getPropertyResourceValue(OWLS_1_2.Service.DESCRIBES_PROPERTY);
        return service.as(Individual.class);
    }

    /**
     * Scans the grounding's atomic process groundings in iteration order and returns the first
     * whose owlsProcess is the given process, or null if none matches; the finally block closes
     * the iterator both on the early return and after the loop runs out.
     */
    public static Individual getAtomicGrounding(Individual grounding, Individual process) {
        NodeIterator atomicGroundings = grounding
                .listPropertyValues(OWLS_1_2.Grounding.HAS_ATOMIC_PROCESS_GROUNDING_PROPERTY);
        try {
            while (atomicGroundings.hasNext()) {
                Individual atomicGrounding = atomicGroundings.next().as(Individual.class);
                if (atomicGrounding.hasProperty(OWLS_1_2.Grounding.OWLS_PROCESS_PROPERTY, process)) {
                    return atomicGrounding;
                }
            }
        } finally {
            atomicGroundings.close();
        }
        return null;
    }

    /**
     * Tries expressionObject, then expressionData, then expressionBody and returns the first
     * non-null value, so an object expression hides any data or body; null means none of the three
     * is set.
     */
    public static RDFNode getExpressionObject(Individual condition) {
        RDFNode expressionNode = condition.getPropertyValue(OWLS_1_2.Expression.EXPRESSION_OBJECT_PROPERTY);
        if (expressionNode == null) {
            expressionNode = condition.getPropertyValue(OWLS_1_2.Expression.EXPRESSION_DATA_PROPERTY);
            if (expressionNode == null) {
                expressionNode = condition.getPropertyValue(OWLS_1_2.Expression.EXPRESSION_BODY_PROPERTY);
            }
        }
        return expressionNode;
    }

    /**
     * Unlike getExpressionObject, only expressionData and then expressionBody are consulted, and
     * the value is read as a literal string; null when neither property is present.
     */
    public static String getExpressionString(Resource expression) {
        String expressionString = null;
        Statement expressionData = expression.getProperty(OWLS_1_2.Expression.EXPRESSION_DATA_PROPERTY);
        if (expressionData == null) {
            expressionData = expression.getProperty(OWLS_1_2.Expression.EXPRESSION_BODY_PROPERTY);
        }
        if (expressionData != null) {
            expressionString = expressionData.getString();
        }
        return expressionString;
    }

    /**
     * Follows wsdlOperation to the operation reference and returns the lexical form of that
     * reference's operation literal.
     */
    public static String getGroundingOperation(Individual atomicGrounding) {
        Resource operationRef = atomicGrounding.getPropertyResourceValue(OWLS_1_2.Grounding.WSDL_OPERATION_PROPERTY);
        Statement statement = operationRef.getProperty(OWLS_1_2.Grounding.OPERATION_PROPERTY);
        String operationString = statement.getObject().asLiteral().getString();
        return operationString;
    }

    /**
     * Walks the atomic grounding's wsdlOutput mappings and returns the XSLT string of the first
     * mapping whose owlsParameter is the given output; null when no mapping names it.
     */
    public static String getOutputXsltTransformation(Individual output, Individual atomicGrounding, boolean isInput) {
        NodeIterator mappings = atomicGrounding.listPropertyValues(OWLS_1_2.Grounding.WSDL_OUTPUT_PROPERTY);
        while (mappings.hasNext()) {
            Individual mapping = mappings.next().as(Individual.class);

            if (mapping.hasProperty(OWLS_1_2.Grounding.OWLS_PARAMETER_PROPERTY, output)) {
                RDFNode xsltNode = mapping.getPropertyValue(OWLS_1_2.Grounding.XSLT_TRANSFORMATION_STRING_PROPERTY);
                String xslt = xsltNode.asLiteral().getString();
                return xslt;
            }

        }
        return null;
    }
}
