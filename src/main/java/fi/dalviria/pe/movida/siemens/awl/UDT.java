/*
 * Writes a user-defined type as "TYPE <declarationType>", the header attributes, a STRUCT section
 * built from the members of its first var, and END_TYPE. The block must hold at least one var, and
 * the first must be a ComplexVar.
 */
package fi.dalviria.pe.movida.siemens.awl;

public class UDT extends Block {

	public UDT(Program owner) {
		super(owner);
	}

	public String toString() {
		String code = "\n".concat("TYPE")
				.concat(" ").concat(getDeclarationType())
				.concat(super.toString());

		ComplexVar v = (ComplexVar) getVars().get(0);
		if (v != null) {
			code = code.concat("STRUCT").concat("\n");
			for (Var var : v.getVars()) {
				code = code.concat(var.toString());

			}
			code = code.concat("END_STRUCT").concat("\n");
		}
		code = code.concat("END_TYPE").concat("\n");
		return code;
	}

}
