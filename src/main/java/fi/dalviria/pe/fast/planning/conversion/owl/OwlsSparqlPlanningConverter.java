package fi.dalviria.pe.fast.planning.conversion.owl;

import fi.dalviria.pe.fast.planning.Plan;

/**
 * An OWL-S converter for SPARQL preconditions and effects
 *
 */
public class OwlsSparqlPlanningConverter<O> extends AbstractOWLSPlanningConverter<O> {

	/**
	 * Accepts every plan, whatever its problem language.
	 */
	@Override
	public boolean canConvertToOWLS(Plan plan) {
		return true;
	}

}
