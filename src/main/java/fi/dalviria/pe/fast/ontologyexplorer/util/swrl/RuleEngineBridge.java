package fi.dalviria.pe.fast.ontologyexplorer.util.swrl;

import java.util.Set;

/**
 * A generic interface for using any rule for calling any SWRL-compliant rule engine.
 *
 */
public interface RuleEngineBridge<I, O> {

	/**
	 * Updates the rule engine
	 * 
	 * @param input
	 * @return Statistics on the import
	 */
	DataStatistics readOWL(I input);


	/**
	 * Updates the rule engine. This method is intended for importing only a subset of rules.
	 * @param input
	 * @param ruleUris Identifies the rules that should be imported.
	 * @return Statistics on the import
	 */
	DataStatistics readOWL(I input, Set<String> ruleUris);
	

	/**
	 * May have to be called first several times before the results are ready.
	 * 
	 * @return null, if nothing is finished at that time. This block results until it is ready.
	 */
	I writeInferences(); 

	/**
	 * Removes all rules, deletes all memory
	 */
	void reset();
}
