/*
 * Holds a two-way link to an InstructionParser; setting a new, different parser also registers
 * this object with it through setIComparisonParser.
 */
package fi.dalviria.pe.movida.siemens.parser;

public class IComparisonParser extends InstructionParser {

	private InstructionParser instructionParser;

	public InstructionParser getInstructionParser() {
		return instructionParser;
	}

	public void setInstructionParser(InstructionParser instructionParser) {
		if (this.instructionParser != instructionParser) {
			this.instructionParser = instructionParser;
			if (instructionParser != null) {
				instructionParser.setIComparisonParser(this);
			}
		}
	}
}
