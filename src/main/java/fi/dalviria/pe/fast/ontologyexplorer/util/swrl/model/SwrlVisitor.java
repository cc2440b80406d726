/*
 * Visitor over rules and each atom class; every method does nothing by default, so implementations
 * override only the cases they need.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

public interface SwrlVisitor {

	public default void visit(Rule rule) {

	}

	public default void visit(BuiltinAtom atom) {

	}

	public default void visit(ClassAtom atom) {

	}

	public default void visit(DifferentIndividualsAtom atom) {

	}

	public default void visit(DataValuedPropertyAtom atom) {

	}

	public default void visit(IndividualPropertyAtom atom) {

	}

	public default void visit(SameIndividualAtom atom) {

	}

}
