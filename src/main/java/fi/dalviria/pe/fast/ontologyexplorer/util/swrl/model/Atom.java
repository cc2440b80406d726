/*
 * Contract for rule atoms: each reports its kind and the variables it uses.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.List;

public interface Atom extends SwrlEntity {
	public AtomType getAtomType();
	public List<Variable> getVariables();
}
