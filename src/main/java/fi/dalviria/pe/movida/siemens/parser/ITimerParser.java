package fi.dalviria.pe.movida.siemens.parser;

import fi.dalviria.pe.movida.nces.ConditionArc;
import fi.dalviria.pe.movida.nces.ConditionInput;
import fi.dalviria.pe.movida.nces.ConditionOutput;
import fi.dalviria.pe.movida.nces.EventInput;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESFactory;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.siemens.awl.CodeLine;
import fi.dalviria.pe.movida.siemens.awl.Instruction;

/**
 * Handles timer instructions. An L of an S5T value is stored in the static timerValue and used by
 * the next SE that creates a timer, so line order matters and the value is shared by all parsers.
 */
public class ITimerParser extends InstructionParser {

    private static int  timerValue = 0;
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
                instructionParser.setITimerParser(this);
            }
        }
    }
    
    /** Parses the given CodeLine for it's values. Makes appropriate events and
     * connections to the NCES.
     */
    public static void parse(CodeLine line, NCES nces){
        Instruction instruction = line.getInstruction();
        // R, L and SE are the only timer instructions modelled; others become unknown.
        if ("R".equals( instruction.getName() )) {
            parseRInstruction(line, nces);
        } else if ("L".equals( instruction.getName() )) {
            // store value on accu
            timerValue=getTimeValueMS(line.getOperand1().getName());
            System.out.println("Time: " + timerValue);
        } else if ("SE".equals( instruction.getName() )) {
            parseSEInstruction(line, nces);
        } else {
            // unknown
            // maybe needs setting / resetting?
            IUnknownParser.parse(line, nces);
        }
    }
    
    /** Parses the given SE instruction for it's values. Makes appropriate events and
     * connections to the NCES. Creates a S/E timer and sets the needed non terminal flag.
     */
    public static void parseSEInstruction(CodeLine line, NCES nces) {

        // SE builds two modules: a bool output "S_<name>" that holds the start state and the timer
        // itself. Its var_0 and var_1 conditions feed the timer's not_S and S inputs.
        String timerName = line.getOperand1().getName();
        NCES currentNCES = nces.getRootNCES();

        NCES setTimerNCES = null; // we use this later to link with timer

        // create bool output if there is none
        NCES timerNCES = currentNCES.getNCESModule(("S_" + timerName));
        if (timerNCES==null) {
            timerNCES = NCESFactory.getInstance().createBoolOutput(false);
            timerNCES.setName(("S_" + timerName));

            // add the bool output to the root NCES module
            currentNCES.addNCESModule(timerNCES);
        }

        // create Timer model if there is none
        if (currentNCES.getNCESModule(timerName)==null) {
            // The timer takes timerValue as the last loaded value; it is 0 if no L of an S5T value
            // came first. A timer that already exists keeps its first value.
            setTimerNCES = NCESFactory.getInstance().createSETimer(false, timerValue, -2);
            setTimerNCES.setName(timerName);
            setTimerNCES.setType(timerName);

            ConditionOutput setV = timerNCES.getConditionOutput("var_0");
            ConditionInput timerInput = setTimerNCES.getConditionInput("not_S");
            ConditionArc condArc = new ConditionArc(setV, timerInput);
            currentNCES.addModulesConditionArc(condArc);

            setV = timerNCES.getConditionOutput("var_1");
            timerInput = setTimerNCES.getConditionInput("S");
            condArc = new ConditionArc(setV, timerInput);
            currentNCES.addModulesConditionArc(condArc);

            // add the timer to the root NCES module
            currentNCES.addNCESModule(setTimerNCES);
        }

        String setExtTimer = ("set_" + "S_" + timerName).replace('.', '_');
        String reSetTimer = ("reset_" + "S_" + timerName).replace('.', '_');

        // event set_var
        EventInput setEvent = timerNCES.getEventInput("set_var");

        // event reset_var
        EventInput reSetEvent = timerNCES.getEventInput("reset_var");

        // connect NCES event outputs to variable event inputs and set the
        // terminal flags
        for (Transition t : nces.getNCESOutputPoints()) {
            // The true path sets the start variable and the false path resets it; unlike counters,
            // both branches are wired.
            if (t.isTruePath()) {
                NCESFactory.interconnect(t, setEvent, setExtTimer);
            }else{
                NCESFactory.interconnect(t, reSetEvent, reSetTimer);
            }

            // set instruction terminal flag
            t.setInstructionTerminal(true);
        }
    }
    
    /** Parses the given R instruction for it's values. Makes appropriate events and
     * connections to the NCES.
     */
    public static void parseRInstruction(CodeLine line, NCES nces) {
        // Precondition: operand1 must be present and the timer must already exist from an SE line;
        // otherwise only an error line is printed.
        String timerName = line.getOperand1().getName();
        // the timer must exist already
        NCES currentNCES = nces.getRootNCES();
        NCES timerNCES = currentNCES.getNCESModule(timerName);
        if (timerNCES==null) {
            System.out.println("Error parsing timer instruction: " + line.toString());
        } else {
            String resetTimer = ("R_" + timerName).replace('.','_');
            // reset event
            EventInput reset = timerNCES.getEventInput("R");
            // connect NCES event outputs to variable event inputs and set the
            // terminal flags
            for (Transition t : nces.getNCESOutputPoints()) {
                if (t.isTruePath()) {
                    NCESFactory.interconnect(t, reset, resetTimer);
                }
                
                // set instruction terminal flag
                t.setInstructionTerminal(true);
            }
        }
    }
    
    /** Returns the S5T time value in milliseconds, or -1 if the value is not
     * an S5T time value.
     */
    public static int getTimeValueMS(String value) {
        // Examples: "S5T#1H2M" gives 3720000; "S5T#2S500MS" gives 2500. Returns -1 when the value
        // has no "S5T" prefix or no "#".
        int timeValue = 0;
        // upper case it
        String s5time = value.toUpperCase();
        // toUpperCase never returns null, so a null value throws earlier rather than giving -1.
        if (s5time == null || s5time.indexOf("S5T")!=0) {
            // not an S5 added time value
            timeValue = -1;
        } else {
            // now we have a timer that we need to load... set and/or reset it
            // parse values from the string
            
            int h = 0;
            int m = 0;
            int s = 0;
            int ms = 0;
            
            // cut the S5T and then take the value #
            int colon = s5time.indexOf("#");
            if (colon==-1) {
                // no #, no S5T
                return -1;
            }
            int tmpvi = colon;
            // remove the "#"
            s5time = s5time.substring(tmpvi+1);
            
            // set time to 0 and start reading the values from the beginning of
            // the string after #
            tmpvi = 0;
            // read hour indication
            colon = s5time.indexOf("H");
            if (colon != -1) {
                h = Integer.parseInt(s5time.substring(tmpvi,colon));
                // save index for reading next value
                tmpvi = colon + 1;
            }
            // read minute indication
            colon = s5time.indexOf("M");
            // The "M" of "MS" is not taken as minutes.
            if (colon!=-1 && colon != s5time.indexOf("MS")) {
                m = Integer.parseInt(s5time.substring(tmpvi , colon));
                // save index for reading next value
                tmpvi = colon + 1;
            }
            // read second indication
            colon = s5time.indexOf("S");
            // The "S" of "MS" is not taken as seconds.
            if (colon!=-1 && colon != s5time.indexOf("MS") + 1) {
                s = Integer.parseInt(s5time.substring(tmpvi , colon));
                // save index for reading next value
                tmpvi = colon + 1;
            }
            // read millisecond indication
            colon = s5time.indexOf("MS");
            if (colon!=-1) {
                ms = Integer.parseInt(s5time.substring(tmpvi, colon));
                // save index for reading next value
                tmpvi = colon + 2;
            }
            
            // This intermediate value uses other factors and is only printed; the millisecond
            // value below replaces it.
            timeValue = h * 3600 * 100 + m * 60 + s * 100 + ms;
            System.out.println("Timer val: " + timeValue);

            // value in milliseconds
            timeValue = h * 3600 * 1000 + m * 60 * 1000 + s * 1000 + ms;
        }
        return timeValue;
    }
}
