/*
 * Exposes the SWRL vocabulary as URI strings, each built from the SWRL namespace plus a fragment,
 * and as Jena properties and classes resolved from those URIs. A static initializer loads the SWRL
 * ontology once through the shared OntDocumentManager and looks up each resource in it, so the
 * first access to any Property or OntClass field pays for the load, which is timed and logged. The
 * String constants are compile-time constants that are inlined where they are used, so reading
 * only them does not run the load. The rule extractor reads these fields to find Imp individuals
 * and their body and head lists.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Property;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;

import java.util.logging.Logger;

/**
 * An abstract helper class that provides access to the properties of the SWRL ontology vocabulary.
 * 
 */
public abstract class Swrl {

    /**
     * Base namespace for every URI below; each one appends a '#' fragment, for example the
     * argument1 URI is this string followed by #argument1, and it must match the resource names in
     * the loaded ontology for the lookups to find them.
     */
    public static final String SWRL_ONTOLOGY_URI = "http://www.w3.org/2003/11/swrl";
    public static final String ARGUMENT2_PROPERTY_URI = SWRL_ONTOLOGY_URI + "#argument2";
    public static final String DATA_RANGE_PROPERTY_URI = SWRL_ONTOLOGY_URI + "#dataRange";
    public static final String ARGUMENTS_PROPERTY_URI = SWRL_ONTOLOGY_URI + "#arguments";
    public static final String BUILTIN_PROPERTY_URI = SWRL_ONTOLOGY_URI + "#builtin";
    public static final String PROPERTY_PREDICATE_PROPERTY_URI = SWRL_ONTOLOGY_URI
            + "#propertyPredicate";
    public static final String CLASS_PREDICATE_PROPERTY_URI = SWRL_ONTOLOGY_URI
            + "#classPredicate";
    public static final String ARGUMENT1_PROPERTY_URI = SWRL_ONTOLOGY_URI + "#argument1";
    public static final String BODY_PROPERTY_URI = SWRL_ONTOLOGY_URI + "#body";
    public static final String HEAD_PROPERTY_URI = SWRL_ONTOLOGY_URI + "#head";
    public static final String INDIVIDUAL_PROPERTY_ATOM_CLASS_URI = SWRL_ONTOLOGY_URI
            + "#IndividualPropertyAtom";
    public static final String DIFFERENT_INDIVIDUALS_ATOM_CLASS_URI = SWRL_ONTOLOGY_URI
            + "#DifferentIndividualsAtom";
    public static final String IMP_CLASS_URI = SWRL_ONTOLOGY_URI + "#Imp";
    public static final String BUILTIN_CLASS_URI = SWRL_ONTOLOGY_URI + "#Builtin";
    public static final String CLASS_ATOM_CLASS_URI = SWRL_ONTOLOGY_URI + "#ClassAtom";
    public static final String ATOM_CLASS_URI = SWRL_ONTOLOGY_URI + "#Atom";
    public static final String ATOM_LIST_CLASS_URI = SWRL_ONTOLOGY_URI + "#AtomList";
    public static final String BUILTIN_ATOM_CLASS_URI = SWRL_ONTOLOGY_URI + "#BuiltinAtom";
    public static final String VARIABLE_CLASS_URI = SWRL_ONTOLOGY_URI + "#Variable";
    public static final String SAME_INDIVIDUAL_ATOM_CLASS_URI = SWRL_ONTOLOGY_URI
            + "#SameIndividualAtom";
    public static final String DATA_RANGE_ATOM_CLASS_URI = SWRL_ONTOLOGY_URI + "#DataRangeAtom";
    public static final String DATAVALUED_PROPERTY_ATOM_CLASS_URI = SWRL_ONTOLOGY_URI
            + "#DatavaluedPropertyAtom";

    /**
     * Resolved once in the static block; Jena's getOntProperty returns null when the model holds
     * no such property, so any of these is null if the ontology lacks its URI.
     */
    public static final Property ARGUMENT1_PROPERTY;
    public static final Property ARGUMENT2_PROPERTY;
    public static final Property ARGUMENTS_PROPERTY;
    public static final Property BODY_PROPERTY;
    public static final Property BUILTIN_PROPERTY;
    public static final Property CLASS_PREDICATE_PROPERTY;
    public static final Property DATA_RANGE_PROPERTY;
    public static final Property HEAD_PROPERTY;
    public static final Property PROPERTY_PREDICATE_PROPERTY;

    /**
     * Resolved the same way through getOntClass, which likewise returns null for a URI that is not
     * defined as a class in the model.
     */
    public static final OntClass ATOM_CLASS;
    public static final OntClass ATOM_LIST_CLASS;
    public static final OntClass BUILTIN_ATOM_CLASS;
    public static final OntClass BUILTIN_CLASS;
    public static final OntClass CLASS_ATOM_CLASS;
    public static final OntClass DATAVALUED_PROPERTY_ATOM_CLASS;
    public static final OntClass DATA_RANGE_ATOM_CLASS;
    public static final OntClass DIFFERENT_INDIVIDUALS_ATOM_CLASS;
    public static final OntClass IMP_CLASS;
    public static final OntClass INDIVIDUAL_PROPERTY_ATOM_CLASS;
    public static final OntClass SAME_INDIVIDUAL_ATOM_CLASS;
    public static final OntClass VARIABLE_CLASS;

    static {
        // Start of the timing for the whole initialization, reported in the log at the end.
        final long start = System.currentTimeMillis();
        // Manage the ontology from a common OntDocumentManager for all ontologies.
        final OntDocumentManager manager = OntDocumentManager.getInstance();
        // Caching is enabled on the shared singleton before anything is loaded, so it is already
        // in effect for the load below and for later loads through the same manager.
        manager.setCacheModels(true);
        // Redirections are applied to the manager before the ontology is fetched, so the fetch
        // runs with them in place.
        OWLUtility.setOntologyRedirections(manager);

        final OntModel model = OWLUtility.getOntologyModelFrom(SWRL_ONTOLOGY_URI, null);

        // Each lookup uses its matching URI constant; a mistyped fragment leaves the field null
        // instead of failing here.
        ARGUMENT1_PROPERTY = model.getOntProperty(ARGUMENT1_PROPERTY_URI);
        ARGUMENT2_PROPERTY = model.getOntProperty(ARGUMENT2_PROPERTY_URI);
        ARGUMENTS_PROPERTY = model.getOntProperty(ARGUMENTS_PROPERTY_URI);
        BODY_PROPERTY = model.getOntProperty(BODY_PROPERTY_URI);
        BUILTIN_PROPERTY = model.getOntProperty(BUILTIN_PROPERTY_URI);
        CLASS_PREDICATE_PROPERTY = model.getOntProperty(CLASS_PREDICATE_PROPERTY_URI);
        DATA_RANGE_PROPERTY = model.getOntProperty(DATA_RANGE_PROPERTY_URI);
        HEAD_PROPERTY = model.getOntProperty(HEAD_PROPERTY_URI);
        PROPERTY_PREDICATE_PROPERTY = model.getOntProperty(PROPERTY_PREDICATE_PROPERTY_URI);

        ATOM_CLASS = model.getOntClass(ATOM_CLASS_URI);
        ATOM_LIST_CLASS = model.getOntClass(ATOM_LIST_CLASS_URI);
        BUILTIN_ATOM_CLASS = model.getOntClass(BUILTIN_ATOM_CLASS_URI);
        BUILTIN_CLASS = model.getOntClass(BUILTIN_CLASS_URI);
        CLASS_ATOM_CLASS = model.getOntClass(CLASS_ATOM_CLASS_URI);
        DATAVALUED_PROPERTY_ATOM_CLASS = model.getOntClass(DATAVALUED_PROPERTY_ATOM_CLASS_URI);
        DATA_RANGE_ATOM_CLASS = model.getOntClass(DATA_RANGE_ATOM_CLASS_URI);
        DIFFERENT_INDIVIDUALS_ATOM_CLASS = model.getOntClass(DIFFERENT_INDIVIDUALS_ATOM_CLASS_URI);
        IMP_CLASS = model.getOntClass(IMP_CLASS_URI);
        INDIVIDUAL_PROPERTY_ATOM_CLASS = model.getOntClass(INDIVIDUAL_PROPERTY_ATOM_CLASS_URI);
        SAME_INDIVIDUAL_ATOM_CLASS = model.getOntClass(SAME_INDIVIDUAL_ATOM_CLASS_URI);
        VARIABLE_CLASS = model.getOntClass(VARIABLE_CLASS_URI);
        // The elapsed time covers configuring the manager, loading the ontology and all lookups,
        // and is logged at INFO under the package logger name.
        final long end = System.currentTimeMillis();
        Logger.getLogger(Swrl.class.getPackage().getName()).info(
                "Swrl initialized in " + (end - start) + " milliseconds.");
    }
}
