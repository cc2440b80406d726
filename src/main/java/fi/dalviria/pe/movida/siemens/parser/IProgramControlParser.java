package fi.dalviria.pe.movida.siemens.parser;

import fi.dalviria.pe.movida.nces.ConditionArc;
import fi.dalviria.pe.movida.nces.ConditionInput;
import fi.dalviria.pe.movida.nces.ConditionOutput;
import fi.dalviria.pe.movida.nces.EventArc;
import fi.dalviria.pe.movida.nces.EventInput;
import fi.dalviria.pe.movida.nces.EventOutput;
import fi.dalviria.pe.movida.nces.FlowArc;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.siemens.awl.CodeLine;

public class IProgramControlParser extends InstructionParser {
    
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
                instructionParser.setIProgramControlParser(this);
            }
        }
    }
    
    public static void parse(CodeLine line, NCES nces) {
        // Only CALL is modelled; every other program control instruction becomes an unknown place
        // and transition.
        if ("CALL".equals(line.getInstruction().getName()) ) {
            parseCallInstruction(line, nces);
        } else {
            // other program control instructions
            IUnknownParser.parse(line, nces);
        }
    }


    /**
     * Models CALL as a place and a transition. The transition fires only when the called module
     * reports back through an "<module>_done" event input.
     */
    private static void parseCallInstruction(CodeLine line, NCES nces){
        int numberOfPlaces = nces.getNumberOfPlaces();

        // create a place for the call instruction
        Place place = new Place(("p" + (numberOfPlaces + 1)), false, line.toString().replace("\"", ""));
        nces.addPlace(place);

        // create a transition for the call instruction
        int numberOfTransitions = nces.getNumberOfTransitions();
        // Numbering is count plus one, so names stay unique only while nothing is removed from
        // this NCES.
        Transition call = new Transition(("t" + (numberOfTransitions + 1)));
        call.setTruePath(true);
        call.setInstructionTerminal(true);
        nces.addTransition(call);

        // add an arc between place and call transition
        FlowArc arc1 = new FlowArc(place, call);
        nces.addFlowArc(arc1);

        // all previous outgoing transitions with true or instruction terminal
        // status must now go to place
        boolean trueTransitionFound = false;
        for (Transition trans : nces.getNCESOutputPoints() ) {
            // Output points that are true or terminal lead into the call place. If there are none,
            // the loop below connects every output point instead, so the place always has a
            // predecessor when output points exist.
            if (trans.isInstructionTerminal() || trans.isTruePath() ) {
                FlowArc arc = new FlowArc(trans, place);
                nces.addFlowArc(arc);

                trueTransitionFound = true;
            }
        }

        // if no true transitions exist, all output transitions are connected to place
        if (!trueTransitionFound) {
            for (Transition trans : nces.getNCESOutputPoints() ) {
                FlowArc arc = new FlowArc(trans, place);
                nces.addFlowArc(arc);
            }
        }

        // The call transition becomes the only output point, so the next instruction follows the
        // call.
        nces.getNCESOutputPoints().removeAll(nces.getNCESOutputPoints());
        nces.getNCESOutputPoints().add(call);

        String moduleName = null;
        // create also a condition arc
        if (line.getOperand1()!=null) {
            moduleName = line.getOperand1().getName();
        }

        // moduleName stays null when there is no operand, and the replace then throws; CALL needs
        // an operand.
        ConditionOutput outp = new ConditionOutput(("CALL_" + moduleName.replace("\"", "")), 1);
        nces.addConditionOutput(outp);

        ConditionArc carc = new ConditionArc(place, outp);
        nces.addConditionArc(carc);

        // we need to check if the call succeeded, so we must create an input event input
        EventInput eventIn = new EventInput((moduleName.replace("\"", "") + "_done"), 1);
        nces.addEventInput(eventIn);

        EventArc arc = new EventArc(eventIn, call);
        nces.addEventArc(arc);

        // connect call to module if it exists
        NCES root = nces.getRootNCES();
        NCES module = root.getNCESModule(moduleName.replace("\"", ""));

        // A module defined later is not connected, so the call waits on a done event nothing
        // produces.
        if (module!=null) {

            // connect call to module
            EventOutput execCallFB = module.getEventOutput("callback");
            EventArc callArc = new EventArc(execCallFB, eventIn);
            // Module-to-module arcs are kept in the root, not in this NCES.
            root.addModulesEventArc(callArc);

            ConditionInput callCondition = module.getConditionInput("FC_exec");
            ConditionArc cArc = new ConditionArc(outp, callCondition);
            root.addModulesConditionArc(cArc);
        }
    }
}
