/*
 * Represents a variable built from other variables, whose members can be copied deeply and written
 * as a one-line declaration. copy recurses, so nested ComplexVars are duplicated instead of
 * shared, and plain members go through Var.copy.
 */
package fi.dalviria.pe.movida.siemens.awl;

import java.util.List;
import java.util.Vector;

// Variable made of other variables, such as an ARRAY or a STRUCT
public class ComplexVar extends Var {
	private List<Var> vars = new Vector<Var>();

	public ComplexVar() {
	}

	public List<Var> getVars() {
		return vars;
	}

	/**
	 * Unlike Block.addVar, no back-reference to this var is set on the member.
	 */
	public void addVar(Var var) {
		if (!vars.contains(var)) {
			vars.add(var);
		}
	}

	public void removeVar(Var var) {
		vars.remove(var);
	}

	/**
	 * Only the type and the copied members are set on cv here.
	 */
	public static ComplexVar copy(ComplexVar var) {
		ComplexVar cv = new ComplexVar();
		cv.setType(var.getType());
		for (Var var2 : var.getVars()) {
			if (var2 instanceof ComplexVar) {
				cv.addVar(copy((ComplexVar) var2));
			} else {
				cv.addVar(copy(var2));
			}
		}
		return cv;
	}

	/**
	 * The element type comes from the first member and the array bounds are left empty, e.g. "
	 * arr : ARRAY [] OF INT"; with no members the type reads "UNKNOWN". The comment is appended
	 * with no separator.
	 */
	public String toString() {
		String s = "   ".concat(getName()).concat(" : ");
		if ("ARRAY".equals(getType())) {
			s = s.concat("ARRAY").concat(" [").concat("] OF ");
		}
		if (!vars.isEmpty()) {
			s = s.concat(vars.get(0).getType());
		} else {
			s = s.concat("UNKNOWN");
		}
		s = s.concat(getComment() == null ? "" : getComment());
		return s.concat("\n");
	}
}
