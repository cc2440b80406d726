/*
 * Mutable holder for the rules and duration reported by one import. The rule set is kept as passed
 * in, and toString reads its size, so the set must not be null.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl;

import java.util.Set;

public class DataStatisticsImpl implements DataStatistics {

	
	private Set<String> importedRules;
	private long importDuration;

	public DataStatisticsImpl(Set<String> importedRules, long importDuration) {
		this.importedRules = importedRules;
		this.importDuration = importDuration;
	}

	
	@Override
	public Set<String> getImportedRules() {
		return importedRules;
	}

	@Override
	public long getImportDuration() {
		return importDuration;
	}

	public void setImportDuration(long importDuration) {
		this.importDuration = importDuration;
	}

	

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// An import time of 120 with three rules gives "Import time: 120. Number of imported
		// rules: 3."
		builder.append(String.format("Import time: %d. Number of imported rules: %d.", importDuration,importedRules.size()));
		return builder.toString();
	}
	
	
}
