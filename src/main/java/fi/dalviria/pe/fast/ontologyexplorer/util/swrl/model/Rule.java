/*
 * Contract for a named rule that exposes its antecedent atoms, its consequent atoms and its
 * variables.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.List;

public interface Rule extends SwrlEntity {

	public List<Variable> getVariables();

	public List<Atom> getAntecedents();

	public List<Atom> getConsequents();

	public String getName();

}
