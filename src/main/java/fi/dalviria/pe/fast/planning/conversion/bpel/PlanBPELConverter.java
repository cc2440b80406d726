package fi.dalviria.pe.fast.planning.conversion.bpel;

import fi.dalviria.pe.fast.planning.Plan;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;

/** Represents the capability to write BPEL processes from Plans. */
public interface PlanBPELConverter
{
	/**
	 * Writes the given plan out as a BPEL process.
	 */
	BPEL convertToBPEL( Plan plan );
}
