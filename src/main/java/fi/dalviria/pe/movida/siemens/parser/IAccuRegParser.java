/*
 * Handles one code line: NOP produces nothing in the target module, and any other line is passed
 * to IUnknownParser.parse; setInstructionParser keeps a two-way link with an InstructionParser.
 */
package fi.dalviria.pe.movida.siemens.parser;

import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.siemens.awl.CodeLine;

public class IAccuRegParser extends InstructionParser {
	private InstructionParser ip;

	public InstructionParser getInstructionParser() {
		return ip;
	}

	public void setInstructionParser(InstructionParser ip) {
		if (this.ip != ip) {
			this.ip = ip;
			if (ip != null) {
				ip.setIAccuRegParser(this);
			}
		}
	}
	
	public static void parse(final CodeLine cl, final NCES fcl) {
		if ("NOP".equals(cl.getInstruction().getName())) {
			return;
		}

		//Next, identify parser for all the rest
		IUnknownParser.parse(cl, fcl);
	}
}
