/*
 * Property atom whose object is a data value; it inherits everything from PropertyAtom except its
 * kind tag and visitor dispatch.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

import fi.dalviria.pe.fast.planning.planner.Term;

public class DataValuedPropertyAtom extends PropertyAtom {

	public DataValuedPropertyAtom(String predicate, Term subject, Term object) {
		super(predicate, subject, object);
	}

	@Override
	public AtomType getAtomType() {
		return AtomType.DATA_VALUED_PROPERTY_ATOM;
	}

	@Override
	public void accept(SwrlVisitor visitor) {
		visitor.visit(this);
	}

}
