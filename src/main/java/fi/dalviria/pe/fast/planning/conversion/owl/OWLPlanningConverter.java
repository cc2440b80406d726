package fi.dalviria.pe.fast.planning.conversion.owl;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ConversionException;
import fi.dalviria.pe.fast.planning.Plan;

/**
 * Interface for the conversion between a concrete plan representation and the OWL model.
 *
 * @param <O>  the type of the concrete OWL Model
 * @param <P>  the type of the concrete plan model.
 */
public interface OWLPlanningConverter<O, P> {
    /**
     * Converts the plan into the concrete plan type P, using the OWL model O. Conversion failures
     * are reported as ConversionException.
     */
    P convertToOWLS(Plan plan, O model) throws ConversionException;
    /**
     * Callers can check this first, before calling convertToOWLS.
     */
    boolean canConvertToOWLS(Plan plan);
}
