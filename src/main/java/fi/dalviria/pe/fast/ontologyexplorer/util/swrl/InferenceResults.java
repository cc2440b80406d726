/*
 * Reports the axioms that one inference run added and deleted.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl;

import java.util.List;

public interface InferenceResults<T> {
	
	List<T> getAddedAxioms();
	List<T> getDeletedAxioms();
}
