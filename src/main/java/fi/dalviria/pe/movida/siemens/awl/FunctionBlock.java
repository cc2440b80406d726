/*
 * Represents an AWL function block: the shared block header plus its networks, written back as
 * FUNCTION_BLOCK source. Var declarations are grouped the same way as in Function, but each one is
 * written inline here as "name:type;" with an optional "//comment", not through Var.toString.
 */
package fi.dalviria.pe.movida.siemens.awl;

import java.util.Collection;
import java.util.Vector;

public class FunctionBlock extends Block {
	private Collection<Network> networks = new Vector<Network>();

	public FunctionBlock(Program owner) {
		super(owner);
	}

	public Collection<Network> getNetworks() {
		return networks;
	}

	public void addNetwork(Network network) {
		if (!networks.contains(network)) {
			networks.add(network);
		}
	}

	public void removeNetwork(Network network) {
		networks.remove(network);
	}

	/**
	 * A new section header is written whenever the declaration type changes from the previous
	 * var's, and END_VAR closes the section before it; the last section is closed after the loop.
	 */
	public String toString() {
		String code = "\n".concat("FUNCTION_BLOCK").concat(" ")
				.concat(getDeclarationType()).concat(super.toString());
		String lastType = null;
		for (Var var : getVars()) {
			String type = var.getDeclarationType();
			if (!type.equals(lastType)) {
				if (lastType != null) {
					code = code.concat("END_VAR").concat("\n");
				}
				code = code.concat(type).concat("\n");
				lastType = type;
			}
			code = code.concat("   ").concat(var.getName()).concat(":")
					.concat(var.getType()).concat(";");
			if (var.getComment() != null) {
				code = code.concat("//"+var.getComment());
			}
			code = code.concat("\n"); 
		}
		
		if (lastType != null) {
			code = code.concat("END_VAR").concat("\n");
		}

		for (Network n : networks) {
			code = code.concat(n.toString());
		}
		code = code.concat("END_FUNCTION_BLOCK").concat("\n");
		return code;
	}

}
