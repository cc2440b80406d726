/*
 * Base class for subject-predicate-object atoms. toString prints "subject predicate object"
 * through a reused builder, and getVariables lists the ungrounded ends. Equality compares all
 * three parts whatever the subclass, so an individual and a data-valued atom with the same parts
 * are equal.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

import fi.dalviria.pe.fast.planning.VariableBinding;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class PropertyAtom implements Atom {
	private String predicate;
	private Term subject;
	private Term object;
	/**
	 * Reused for every statement and emptied after each use, so it holds no text between calls.
	 */
	private StringBuilder builder = new StringBuilder();

	public PropertyAtom(String predicate, Term subject, Term object) {
		this.predicate = predicate;
		this.subject = subject;
		this.object = object;
	}

	public String getPredicate() {
		return predicate;
	}

	public Term getSubject() {
		return subject;
	}

	public Term getObject() {
		return object;
	}

	/**
	 * With a binding, ungrounded ends are replaced by their bound values; without one, terms print
	 * as they are, for example "x knows y".
	 */
	private String createStatement(VariableBinding<Variable, ?> variableBinding) {
		try {
			if (!subject.isGrounded() && variableBinding != null)
				builder.append(variableBinding.getValue((Variable) subject));
			else
				builder.append(subject);
			builder.append(" ");
			builder.append(predicate);
			builder.append(" ");
			if (!object.isGrounded() && variableBinding != null)
				builder.append(variableBinding.getValue((Variable) object));
			else
				builder.append(object);
			return builder.toString();
		} finally {
			// Clearing the builder in finally stops the next call from appending to leftover text,
			// even if a lookup throws.
			builder.setLength(0);
		}
	}

	@Override
	public String toString() {
		return createStatement(null);
	}

	@Override
	public List<Variable> getVariables() {
		if (!subject.isGrounded() && !object.isGrounded()) {
			return Arrays.asList((Variable) subject, (Variable) object);
		} else if (!subject.isGrounded()) {
			return Arrays.asList((Variable) subject);
		} else if (!object.isGrounded()) {
			return Arrays.asList((Variable) object);
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public int hashCode() {
		// XOR of the same three parts that equals compares, so equal atoms get equal hashes.
		return object.hashCode() ^ predicate.hashCode() ^ subject.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PropertyAtom))
			return false;
		PropertyAtom other = (PropertyAtom) obj;
		return subject.equals(other.subject) && predicate.equals(other.predicate) && object.equals(other.object);
	}

}
