/*
 * Represents an AWL organization block: the shared block header, grouped var sections and
 * networks, written back as ORGANIZATION_BLOCK source. Unlike the other block kinds, its keyword
 * line carries no declaration type. Vars must be added grouped by declaration type, since a new
 * section opens whenever the type changes from the previous var's.
 */
package fi.dalviria.pe.movida.siemens.awl;

import java.util.Collection;
import java.util.Vector;

public class OrganizationBlock extends Block{
	private Collection<Network> networks = new Vector<Network>();

	public OrganizationBlock(Program owner) {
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
	 * Each section is closed by END_VAR before the next opens, and the last one after the loop;
	 * with no vars no section is written.
	 */
	public String toString() {
		String code = "\n".concat("ORGANIZATION_BLOCK")
				.concat(super.toString());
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
		code = code.concat("END_ORGANIZATION_BLOCK").concat("\n");
		return code;
	}
	
}
