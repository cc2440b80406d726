/*
 * Inequality atom over two terms: evaluate resolves ungrounded terms through a variable binding
 * and holds when both resolve and differ, while getVariables lists the ungrounded terms in
 * argument order.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

import fi.dalviria.pe.fast.planning.VariableBinding;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.Value;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DifferentIndividualsAtom implements Atom {

	private Term argument1;
	private Term argument2;

	public DifferentIndividualsAtom(Term argument1, Term argument2) {
		this.argument1 = argument1;
		this.argument2 = argument2;
	}

	public Term getArgument1() {
		return argument1;
	}

	public Term getArgument2() {
		return argument2;
	}

	@Override
	public AtomType getAtomType() {
		return AtomType.DIFFERENT_INDIVIDUALS_ATOM;
	}

	@Override
	public String toString() {
		return "differentFrom(" + argument1 + ", " + argument2 + ")";
	}

	/**
	 * Holds only if both terms end up non-null and unequal, so a variable with no binding makes it
	 * false rather than true.
	 */
	public boolean evaluate(VariableBinding<Variable, Value> variableBinding) {
		Term arg1 = argument1;
		Term arg2 = argument2;
		if (!arg1.isGrounded()) {
			// The looked-up value is cast to Term, so bound values must be Terms.
			arg1 = (Term) variableBinding.getValue(arg1);
		}
		if (!arg2.isGrounded()) {
			arg2 = (Term) variableBinding.getValue(arg2);
		}
		// With x bound to a and y bound to b, differentFrom(x, y) holds; if both are bound to a,
		// it fails.
		return arg1 != null && arg2 != null && !arg1.equals(arg2);
	}

	@Override
	public List<Variable> getVariables() {
		if (!argument1.isGrounded() && !argument2.isGrounded()) {
			return Arrays.asList((Variable) argument1, (Variable) argument2);
		} else if (!argument1.isGrounded()) {
			return Arrays.asList((Variable) argument1);
		} else if (!argument2.isGrounded()) {
			return Arrays.asList((Variable) argument2);
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public void accept(SwrlVisitor visitor) {
		visitor.visit(this);
	}

}
