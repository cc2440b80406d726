package fi.dalviria.pe.fast.ontologyexplorer.util.swrl;

import java.util.Set;

/**
 * Provides various statistics on loaded data.
 * 
 *
 */
public interface DataStatistics {

	
	/**
	 * @return The successfully imported rules
	 */
	Set<String> getImportedRules();

	/**
	 * @return How long it took to import the rules 
	 */
	long getImportDuration();

}
