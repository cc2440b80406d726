package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.SimpleSelector;

/**
 * Selects the property statements of a subject; a null subject, property or object matches
 * anything. Subclasses narrow the selection further by overriding {@link #test}.
 */
public class PropertyStatementSelector extends SimpleSelector {

	public PropertyStatementSelector(Resource subject, Property predicate, RDFNode object) {
		// Passes the three criteria straight to SimpleSelector; without a test override, every
		// statement matching them is selected.
		super(subject, predicate, object);
	}
}
