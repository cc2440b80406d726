/*
 * Publishes the reasoner to Jena. Class initialisation describes the reasoner in a capabilities
 * model, creates one shared factory, builds an OWL in-memory model spec that uses that factory,
 * and registers the factory with Jena's reasoner registry. Each create call returns a new reasoner
 * with no schema and the shared capabilities.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.reasoner;

import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.reasoner.Reasoner;
import com.hp.hpl.jena.reasoner.ReasonerFactory;
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.vocabulary.ReasonerVocabulary;

import java.util.logging.Logger;

public class OlingvoReasonerFactory implements ReasonerFactory {

    public static final String OLINGVO_REASONER_URI = "http://reasoner.example/fast/Olingvo/Reasoner";
    private static final Logger LOGGER = Logger.getLogger(OlingvoReasonerFactory.class.getPackage().
            getName());
    private static final OlingvoReasonerFactory sharedInstance;
    private static final Model capabilities;
    private static final String OLINGVO_REASONER_DESCRIPTION =
            "This reasoner implementation was motivated by the need to detect unsatisfied class "
            + "restrictions, property cardinality restrictions in particular.";
    /**
     * This is not a compile-time constant, so it must stay declared above the static block that
     * reads it; otherwise it would still be null there.
     */
    private static String REASONER_NAME = "Olingvo Reasoner";
    private static final OntModelSpec MODEL_SPEC;
    static {
        capabilities = ModelFactory.createDefaultModel();
        Resource description = capabilities.createResource(OLINGVO_REASONER_URI);
        description.addProperty(ReasonerVocabulary.nameP, REASONER_NAME).addProperty(
                ReasonerVocabulary.descriptionP, OLINGVO_REASONER_DESCRIPTION);

        // Must be assigned before the spec and the registry below call getSharedInstance, which
        // would otherwise return null.
        sharedInstance = new OlingvoReasonerFactory();
        // A copy of OWL_MEM, so setting the reasoner factory leaves the library's own spec
        // unchanged.
        MODEL_SPEC = new OntModelSpec(
                OntModelSpec.OWL_MEM);
        MODEL_SPEC.setReasonerFactory(
                OlingvoReasonerFactory.getSharedInstance());

        //Register the reasoner
        ReasonerRegistry.theRegistry().register(getSharedInstance());
    }

    public static OntModelSpec getModelSpec() {
        return MODEL_SPEC;
    }

    public static OlingvoReasonerFactory getSharedInstance() {
        return sharedInstance;
    }

    @Override
    public Reasoner create(Resource configuration) {
        // The configuration is never read; every reasoner gets the shared capabilities and a null
        // schema.
        if (configuration != null) {
            LOGGER.warning(
                    "Received non-null configuration although parameters are ignored!");
        }

        return new OlingvoReasoner();
    }

    @Override
    public Model getCapabilities() {
        return capabilities;
    }

    @Override
    public String getURI() {
        return OlingvoReasonerFactory.OLINGVO_REASONER_URI;
    }
}
