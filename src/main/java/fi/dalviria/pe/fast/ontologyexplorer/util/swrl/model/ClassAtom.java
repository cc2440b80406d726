/*
 * Class membership atom that pairs a class name with one term and prints as "type term"; the term
 * counts as a variable only when it is not grounded.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ClassAtom implements Atom {

	private String type;
	private Term object;

	public ClassAtom(String type, Term object) {
		this.type = type;
		this.object = object;
	}

	public String getType() {
		return type;
	}

	public Term getObject() {
		return object;
	}

	@Override
	public AtomType getAtomType() {
		return AtomType.CLASS_ATOM;
	}

	@Override
	public String toString() {
		return type + " " + object;
	}

	@Override
	public List<Variable> getVariables() {
		// A grounded term gives an empty list; otherwise the term is cast to Variable, so an
		// ungrounded Term here must be a Variable.
		if (object.isGrounded()) return Collections.emptyList();
		return Arrays.asList((Variable) object);
	}

	@Override
	public void accept(SwrlVisitor visitor) {
		visitor.visit(this);
	}

}
