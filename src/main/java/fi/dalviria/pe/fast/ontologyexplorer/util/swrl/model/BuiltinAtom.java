/*
 * Represents a builtin call as a URI plus ordered arguments, collects the Variable arguments once
 * at construction for getVariables, and prints itself as uri(arg1, arg2).
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuiltinAtom implements Atom {

	private String builtinUri;
	private Object[] arguments;
	/**
	 * Variable arguments in argument order with duplicates kept; arguments of other types are
	 * skipped.
	 */
	private List<Variable> variables;

	public BuiltinAtom(String builtinUri, Object ... arguments) {
		this.builtinUri = builtinUri;
		this.arguments = arguments;
		this.variables = new ArrayList<>();
		for (Object obj : arguments) {
			if (obj instanceof Variable) {
				this.variables.add((Variable) obj);
			}
		}
	}
	
	public String getBuiltinUri() {
		return builtinUri;
	}

	/**
	 * Returns the stored array without copying, and the variable list is not recomputed if its
	 * contents change.
	 */
	public Object[] getArguments() {
		return arguments;
	}

	@Override
	public AtomType getAtomType() {
		return AtomType.BUILTIN_ATOM;
	}

	@Override
	public String toString() {
		StringBuilder bld = new StringBuilder();
		bld.append(builtinUri);
		bld.append("(");
		// Three arguments a, b, c print as uri(a, b, c), and no arguments print as uri().
		for (int i = 0; i < arguments.length; i++) {
			if (i > 0) bld.append(", ");
			bld.append(arguments[i]);
		}
		bld.append(")");
		return bld.toString();
	}

	@Override
	public List<Variable> getVariables() {
		// A read-only view, so callers cannot alter the list built in the constructor.
		return Collections.unmodifiableList(variables);
	}

	@Override
	public void accept(SwrlVisitor visitor) {
		visitor.visit(this);
	}

}
