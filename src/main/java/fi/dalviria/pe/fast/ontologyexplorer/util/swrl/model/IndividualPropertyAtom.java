/*
 * Property atom linking two individuals; it inherits everything from PropertyAtom except its kind
 * tag and visitor dispatch.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

import fi.dalviria.pe.fast.planning.planner.Term;

public class IndividualPropertyAtom extends PropertyAtom {

	public IndividualPropertyAtom(String predicateUri, Term subject,
			Term object) {
		super(predicateUri, subject, object);
	}

	@Override
	public AtomType getAtomType() {
		return AtomType.INDIVIDUAL_PROPERTY_ATOM;
	}

	@Override
	public void accept(SwrlVisitor visitor) {
		visitor.visit(this);
	}

}
