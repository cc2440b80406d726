/*
 * Represents an AWL function: the shared block header plus its networks, written back as FUNCTION
 * source. toString opens a new declaration section whenever a var's declaration type differs from
 * the previous var's, so vars must be added grouped by section for each section to appear once.
 */
package fi.dalviria.pe.movida.siemens.awl;

import java.util.Collection;
import java.util.Vector;

public class Function extends Block {
	private Collection<Network> networks = new Vector<Network>();

	public Function(Program owner) {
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
	 * The header line is "FUNCTION <declarationType> : <returnType>", so both must be set. E.g.
	 * declaration types VAR_INPUT, VAR_INPUT, VAR_TEMP give two sections, each closed by END_VAR,
	 * before the networks.
	 */
	public String toString() {
		String code = "\n".concat("FUNCTION")
				.concat(" ")
				.concat(getDeclarationType().concat(" : ")
						.concat(getReturnType())).concat(super.toString());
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
			code = code.concat("   ").concat(var.toString());
		}
		if (lastType != null) {
			code = code.concat("END_VAR").concat("\n");
		}

		for (Network n : networks) {
			code = code.concat(n.toString());
		}
		code = code.concat("END_FUNCTION").concat("\n");
		return code;
	}
}
