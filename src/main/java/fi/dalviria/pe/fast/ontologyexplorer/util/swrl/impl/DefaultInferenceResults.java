/*
 * Holds the added and deleted axioms of a rule run. Both lists are copied when the object is
 * built, so later changes by the caller do not reach it.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl;

import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.InferenceResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultInferenceResults<T> implements InferenceResults<T> {

	private List<T> addedAxioms;
	private List<T> deletedAxioms;
	
	public DefaultInferenceResults(List<T> addedAxioms,
			List<T> deletedAxioms) {
		super();
		this.addedAxioms = new ArrayList<>(addedAxioms);
		this.deletedAxioms = new ArrayList<>(deletedAxioms);
	}

	@Override
	public List<T> getAddedAxioms() {
		// Returns a read-only view; any attempt to change it throws UnsupportedOperationException.
		return Collections.unmodifiableList(addedAxioms);
	}

	@Override
	public List<T> getDeletedAxioms() {
		return Collections.unmodifiableList(deletedAxioms);
	}

	

}
