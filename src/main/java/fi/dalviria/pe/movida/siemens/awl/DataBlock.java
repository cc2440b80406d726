/*
 * Writes a data block as AWL source: the keyword line and header attributes, then a STRUCT section
 * from the members of the first var, then BEGIN with one assignment per valued member. Nested
 * members are flattened by getComplexAssignments, which prefixes each member name with its
 * parent's name.
 */
package fi.dalviria.pe.movida.siemens.awl;

import java.util.regex.Matcher;

/**
 * The first Var is the ComplexVar holding the structure; a block without a STRUCT section (an
 * instance data block) has no vars.
 */
public class DataBlock extends Block {

	public DataBlock(Program owner) {
		super(owner);
	}

	public String toString() {
		String code = "\n".concat("DATA_BLOCK").concat(" ")
				.concat(getDeclarationType()).concat(super.toString());

		// The first var is cast to ComplexVar; with no vars the STRUCT section is skipped and
		// BEGIN walks the block's own empty list.
		ComplexVar v = getVars().isEmpty() ? null : (ComplexVar) getVars().get(0);
		if (v != null) {
			code = code.concat("STRUCT").concat("\n");
			for (Var var : v.getVars()) {
				code = code.concat(var.toString());
			}
			code = code.concat("END_STRUCT").concat("\n");
		}
		code = code.concat("BEGIN").concat("\n");
		for (Var var : v != null ? v.getVars() : getVars()) {
			if (var instanceof ComplexVar) {
				code = code.concat(getComplexAssignments(var));
				continue;
			}
			// Plain members with no value are skipped, while complex ones always go through
			// getComplexAssignments, which writes N/A instead.
			if (var.getValue() == null) {
				continue;
			}
			code = code.concat("   ").concat(var.getName())
					.concat(":=").concat(var.getValue()).concat(";")
					.concat("\n");
		}
		code = code.concat("END_DATA_BLOCK").concat("\n");
		return code;
	}

	// Recursively builds all the assignments
	private String getComplexAssignments(Var v) {
		String code = "";
		if (v.getType().equals("ARRAY")) {
			for (Var var : ((ComplexVar) v).getVars()) {
				code = code.concat(getComplexAssignments(var));
			}
		} else if (v instanceof ComplexVar) {
			for (Var var : ((ComplexVar) v).getVars()) {
				code = code.concat(getComplexAssignments(var).replaceAll(
						"(?m)^(?=.)",
						Matcher.quoteReplacement(v.getName().concat("."))));
			}
		} else {
			code = code.concat(v.getName()).concat(":=");
			if (v.getValue() != null) {
				code = code.concat(v.getValue());
			} else {
				code = code.concat("N/A");
			}
			code = code.concat(";");
		}
		return code.concat("\n");
	}

}
