package fi.dalviria.pe.fast.ontologyexplorer.util.swrl;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

/**
 * Rules sort by local name, so two rules with the same name compare as equal.
 */
public interface SWRLRule<T> extends Comparable<SWRLRule<?>> {

	/**
	 * The name of the rule (local identifier)
	 */
	String getName();

	/**
	 * The value of the URI property of the underlying resource
	 */
	String getURI();

	/**
	 * @param owlModel
	 * @return <code>true</code> if the underlying resource is not present in the <code>activeModel</code>
	 */
	boolean isImported(OwlModel owlModel);
	
	/**
	 * @return The polymorphic implementation
	 */
	T getImplementation();
	
	/**
	 * @return The textual representation of the body and the head
	 */
	String toString(OwlModel owlModel);
}
