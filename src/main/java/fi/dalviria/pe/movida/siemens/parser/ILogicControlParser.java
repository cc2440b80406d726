package fi.dalviria.pe.movida.siemens.parser;

/**
 * Holds only the two-way link to the InstructionParser; logic control lines are skipped by the
 * dispatcher.
 */
public class ILogicControlParser extends InstructionParser {
    
    private InstructionParser instructionParser;
    
    /**
     * Getter for property instructionParser.
     * @return Value of property instructionParser.
     */
    public InstructionParser getInstructionParser() {
        return instructionParser;
    }
    
    /**
     * Setter for property instructionParser.
     * @param instructionParser New value of property instructionParser.
     */
    public void setInstructionParser(InstructionParser instructionParser) {
        // The identity check ends the mutual setter calls between this class and
        // InstructionParser.
        if (this.instructionParser!=instructionParser) {
            this.instructionParser=instructionParser;
            if (instructionParser!=null) {
                instructionParser.setILogicControlParser(this);
            }
        }
    }
    
    
}
