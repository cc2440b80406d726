/*
 * Loads the custom builtins ontology once in a static initializer and resolves three builtin
 * resources from it by their URIs, exposing them singly and as one read-only list. The load is
 * timed and logged.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * An abstract helper class that provides access to the properties of the SWRL extra builtins
 * vocabulary.
 * 
 */
public abstract class SwrlExtraBuiltins {
    public static final String REMOVE = "http://www.w3.org/2003/11/swrlb#remove";
    public static final String NO_VALUE = "http://www.w3.org/2003/11/swrlb#noValue";
    public static final String MAKE_INSTANCE = "http://www.w3.org/2003/11/swrlb#makeInstance";

    public static final String EXTRA_BUILTIN_NS_URI = "http://www.pe.dalviria.fi/fast/swrl/builtins/customSwrlBuiltins.owl";

    public static final Resource remove;
    public static final Resource noValue;
    public static final Resource makeInstance;

    public static final List<Resource> ALL_BUILTINS;

    static {
        final long start = System.currentTimeMillis();
        // Unlike the SWRL vocabulary class, this call passes null instead of the shared manager.
        OWLUtility.setOntologyRedirections(null);
        final OntModel extraModel = OWLUtility.getOntologyModelFrom(EXTRA_BUILTIN_NS_URI, null);

        // The three URIs are looked up in the model loaded from the extra namespace URI;
        // getOntResource returns null for any that model does not contain.
        remove = extraModel.getOntResource(REMOVE);
        noValue = extraModel.getOntResource(NO_VALUE);
        makeInstance = extraModel.getOntResource(MAKE_INSTANCE);

        // The list keeps the fixed order remove, noValue, makeInstance; the wrapper rejects
        // changes, and it can hold null entries if a lookup found nothing.
        ALL_BUILTINS = Collections.unmodifiableList(Arrays.asList(new Resource[] { remove,
                noValue, makeInstance }));

        final long end = System.currentTimeMillis();
        Logger.getLogger(SwrlExtraBuiltins.class.getPackage().getName()).info(
                "SWRL extra builtins initialized in " + (end - start) + " milliseconds.");
    }

}
