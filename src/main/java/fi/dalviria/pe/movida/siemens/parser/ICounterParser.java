package fi.dalviria.pe.movida.siemens.parser;

import fi.dalviria.pe.movida.nces.Arc;
import fi.dalviria.pe.movida.nces.ConditionArc;
import fi.dalviria.pe.movida.nces.ConditionInput;
import fi.dalviria.pe.movida.nces.ConditionOutput;
import fi.dalviria.pe.movida.nces.EventInput;
import fi.dalviria.pe.movida.nces.EventOutput;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESFactory;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.siemens.awl.CodeLine;
import fi.dalviria.pe.movida.siemens.awl.Instruction;
import fi.dalviria.pe.movida.siemens.awl.Operand;

import java.util.Vector;

/**
 * Handles counter instructions: CD, S and R, and L when it loads a time value or a counter; any
 * other counter instruction becomes an unknown place and transition.
 */
public class ICounterParser extends InstructionParser {

    private InstructionParser instructionParser;
    private static final int SET=1;
    private static final int RESET=2;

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
        // The identity check stops the two-way link from recursing: the other side's setter calls
        // back here with the same object and returns at once.
        if (this.instructionParser!=instructionParser) {
            this.instructionParser=instructionParser;
            if (instructionParser!=null) {
                instructionParser.setICounterParser(this);
            }
        }
    }

    /** Parses the given CodeLine for it's values. Makes appropriate events and
     * connections to the NCES.
     */
    public static void parse(CodeLine line, NCES nces) {
        Instruction instruction = line.getInstruction();
        if ("L".equals(instruction.getName())) {
            Operand operand = line.getOperand1();
            // could be timevalue loaded to accu
            if (ITimerParser.getTimeValueMS(operand.getName())!=-1) {
                // This branch runs only if the operand is not null; a null operand1 makes
                // operand.getName() throw.
                ITimerParser.parse(line, nces);
            } else if (operand.isCounter()) {
                // load counter cW -> not yet supported
                IUnknownParser.parse(line, nces);
            }
        } else if ("CD".equals( instruction.getName() )) {
            // CD only connects the latch event; it adds no place or transition of its own.
            parseCDInstruction(line, nces);
        } else if ("S".equals( instruction.getName() )) {
            createSRInstruction(line, nces, SET);
        } else if ("R".equals( instruction.getName() )) {
            createSRInstruction(line, nces, RESET);
        } else {
            // unknown
            // maybe needs setting / resetting?
            IUnknownParser.parse(line, nces);
        }
    }
    /** Parses the given CD instruction for it's values. Makes appropriate events and
     * connections to the NCES. Creates code for counter load from accu.
     */
    public static void parseCDInstruction(CodeLine line, NCES nces) {

        // Precondition: operand1 must be present; a CD line without an operand throws here.
        String counterName = line.getOperand1().getName();

        // does the counter exist already? if no, create a new one
        NCES currentNCES = nces.getRootNCES();
        // Counters live in the root NCES and are looked up by name, so every line naming the same
        // counter shares one module.
        NCES timerNCES = currentNCES.getNCESModule(counterName);
        // create a new counter
        if (timerNCES==null) {
            timerNCES = NCESFactory.getInstance().createCounter(false);
            timerNCES.setName(counterName);

            // add the counter to the root NCES module
            currentNCES.addNCESModule(timerNCES);
        }

        // Dots are not kept in event names; "C.1" gives "latch_C_1".
        String latchName = ("latch_" + counterName).replace('.', '_');

        // latch event
        EventInput latchInput = timerNCES.getEventInput("Latch");

        // connect NCES event outputs to variable event inputs and set the
        // terminal flags
        for (Transition t : nces.getNCESOutputPoints()) {
            // Only true-path output points fire the latch; false paths are still marked terminal
            // below.
            if (t.isTruePath()) {
                NCESFactory.interconnect(t, latchInput, latchName);
            }

            // set instruction terminal flag
            t.setInstructionTerminal(true);
        }
    }
    /** Parses the given S or R instructions for it's values. Makes appropriate events and
     * connections to the NCES.
     */
    private static void createSRInstruction(CodeLine line, NCES nces, int srMode) {

        // S or R without an operand adds nothing to the NCES.
        Operand operand = line.getOperand1();
        if (operand==null) {
            return;
        }

        String timerName = operand.getName();

            // look up the counter; it is not created here
            NCES currentNCES = nces.getRootNCES();
            // Unlike CD, S and R never create the counter; if no CD came first, only the setter
            // module is created and no connections are made.
            NCES timerNCES = currentNCES.getNCESModule(timerName);

            // One setter per counter name, for example "counter_setter_C1", shared by S and R
            // lines on that counter.
            String name = "counter_setter".concat("_".concat(timerName));

            NCES setterNCES = currentNCES.getNCESModule(name);

            if (setterNCES==null) {
                setterNCES = NCESFactory.getInstance().createCounterSetter(false);
                setterNCES.setName(name);

                // add the setter to the root NCES module
                currentNCES.addNCESModule(setterNCES);
            }

            // connect to the counter only if it exists
            if (timerNCES!=null) {
                // The counter is found by this name in the root, so the rename and re-add keep it
                // under the same name.
                timerNCES.setName(timerName);

                // add the counter to the root NCES module
                currentNCES.addNCESModule(timerNCES);

                String setCounter = ("set_" + timerName).replace('.', '_');
                String reSetCounter = ("reset_" + timerName).replace('.', '_');

                // set
                EventInput startInput = timerNCES.getEventInput("S");

                // check event of the setter
                EventInput checkInput = setterNCES.getEventInput("check");
                // set_var
                ConditionInput setInput3 = setterNCES.getConditionInput("set");

                // reset_var
                ConditionInput reSetInput3 = setterNCES.getConditionInput("reset");

                // set_counter event
                EventOutput counterSet = setterNCES.getEventOutput("set_counter");

                // reset
                EventInput resetInput = timerNCES.getEventInput("R");

                // For S, the conditions of the incoming condition arcs are routed into the setter:
                // true paths feed its "set" input, false paths its "reset" input. This makes the
                // setter decide set or reset from those conditions.
                if (srMode==SET) {

                    // if no stop event exists, the process must be
                    // forced to terminate when a false branch occurs
                    Vector terminate = new Vector();
                    Vector conArcs = new Vector();
                    for (Transition t : nces.getNCESOutputPoints()) {

                        // get targets and terminate false branches
                        Vector ca = t.getIncomingArcs();
                        // iterate through all incoming arcs, looking for condition arcs
                        for (Arc arc : (Vector<Arc>) ca) {
                            // Only condition arcs carry the conditions that are moved to the
                            // setter; other incoming arcs are left untouched on false paths.
                            if (arc instanceof ConditionArc) {
                                // get the condition outputs
                                Vector ci = ((ConditionArc)arc).getConditionOutputs();
                                if (ci!=null) {
                                    // true path
                                    if (t.isTruePath()) {
                                        for (ConditionOutput co : (Vector<ConditionOutput>) ci) {
                                            NCESFactory.interconnect(co, setInput3);
                                        }
                                    } else {
                                        // false path
                                        for (ConditionOutput co : (Vector<ConditionOutput>) ci) {
                                            NCESFactory.interconnect(co, reSetInput3);
                                        }
                                    }
                                }
                            }
                        }
                        // search for last true path and terminate false paths
                        if (!t.isTruePath()) {
                            // False-path transitions are only collected here and removed after the
                            // loop, because removing them while iterating
                            // nces.getNCESOutputPoints() would fail.
                            terminate.add(t);
                        } else {
                            // add to vector for removal
                            for (Arc arc : (Vector<Arc>) ca) {
                                if (arc instanceof ConditionArc) {
                                    // Arcs are removed after the loop so that ca is not changed
                                    // while it is being iterated.
                                    conArcs.add(arc);
                                }
                            }
                            // remove all current transition's incoming arcs
                            ca.clear();
                        }
                    }
                    // remove all condition arcs from the vector
                    for (Arc arc : (Vector<Arc>) conArcs) {
                        // This must run before the transitions are removed below, while each arc
                        // still has both its ends.
                        arc.remove();
                    }
                    conArcs.clear();
                    // terminate all false branches
                    nces.getNCESOutputPoints().removeAll(terminate);
                    for (Transition t : (Vector<Transition>) terminate) {
                        // After this step only true-path transitions stay as output points for the
                        // wiring below.
                        t.remove();
                    }
                    terminate.clear();
                }

                // connect NCES event outputs to variable event inputs and set the
                // terminal flags
                for (Transition t : nces.getNCESOutputPoints()) {
                    // For SET, the true path fires the setter's "check" event, and the setter's
                    // "set_counter" output then drives the counter's S input. For RESET, the true
                    // path drives the counter's R input directly.
                    if (t.isTruePath() && srMode==SET) {
                        NCESFactory.interconnect(t, checkInput, setCounter);
                        NCESFactory.interconnect(counterSet, startInput);
                    }else if(t.isTruePath() && srMode==RESET){
                        NCESFactory.interconnect(t, resetInput, reSetCounter);
                    }
                    // set instruction terminal flag
                    t.setInstructionTerminal(true);
                }
            }

    }
}
