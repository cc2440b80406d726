package fi.dalviria.pe.movida.siemens.parser;

import fi.dalviria.pe.movida.nces.FlowArc;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.siemens.awl.CodeLine;

/**
 * Creates a place and a transition for an <i>awl</i> <code>Instruction</code> and
 * connects this <code>unknown</code> instruction to the rest of the
 * <i>awl</i> program.
 * <code>Unknown</code> refers to an instruction which is not supported in this
 * software.
 */

public class IUnknownParser extends InstructionParser {
    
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
        if (this.instructionParser!=instructionParser) {
            this.instructionParser=instructionParser;
            if (instructionParser!=null) {
                instructionParser.setIUnknownParser(this);
            }
        }
    }
    
    /**
     * Adds a place and a transition for the given <code>CodeLine</code> to the NCES.
     * Each <code>CodeLine</code> should handle one <code>Instruction</code>.
     * @param line the code line to parse
     * @param nces the NCES to add the place and transition to
     */           
    public static void parse(CodeLine line, NCES nces) {
        
        // get number of places
        int numPlaces = nces.getNumberOfPlaces();
        // make a place ... giving it name and label
        Place place = new Place(("p" + (numPlaces + 1)), false, line.toString());
        
        // get number of transitions
        int numTransitions = nces.getNumberOfTransitions();
        // make a transition ... giving it name and marking it as instruction terminal
        Transition trans = new Transition(("t" + (numTransitions + 1)));
        // Every unknown instruction ends its own step, so it is marked terminal whatever the
        // condition.
        trans.setInstructionTerminal(true);
        // add an arc between place and transition
        FlowArc arc2 = new FlowArc(place, trans);
        
        // connect previous output transitions to the new place
        for (Transition t : nces.getNCESOutputPoints()) {
            // add an arc between transition and place
            FlowArc arc1 = new FlowArc(t, place);
            // All previous output points lead into the new place, true and false paths alike, so
            // the branch conditions come together here.
            nces.addFlowArc(arc1);            
        }        
        
        // removes all previous output transitions from the vector
        nces.getNCESOutputPoints().removeAll(nces.getNCESOutputPoints());
        // add the current transition to the output vector as instruction terminal
        nces.getNCESOutputPoints().add(trans);            
        
        // These are added after the loop, so the place count used for the name does not include
        // this place.
        nces.addPlace(place);
        nces.addTransition(trans);
        nces.addFlowArc(arc2);
    }
}
