package fi.dalviria.pe.movida.siemens.parser;

import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.siemens.awl.CodeLine;
import fi.dalviria.pe.movida.siemens.awl.Instruction;

/**
 * Creates one sub-parser per instruction group and links each back to this object. The static
 * parse method picks the group by instruction type.
 */
public class InstructionParser {

    private IBitParser iBitParser;
    private IComparisonParser iComparisonParser;
    private ILogicControlParser iLogicControlParser;
    private IAccuRegParser iAccuRegParser;
    private ICounterParser iCounterParser;
    private ITimerParser iTimerParser;
    private IProgramControlParser iProgramControlParser;
    private IUnknownParser iUnknownParser;


    /** Creates new InstructionParser */
    public InstructionParser() {
        if (getClass() != InstructionParser.class) {
            // The sub-parsers extend this class; only the top parser creates them.
            return;
        }
        // Each setter also calls the sub-parser's setInstructionParser, which calls back here; the
        // identity check in both setters stops the loop.
        setIBitParser(new IBitParser());
        setIComparisonParser(new IComparisonParser());
        setILogicControlParser(new ILogicControlParser());
        setIAccuRegParser(new IAccuRegParser());
        setICounterParser(new ICounterParser());
        setITimerParser(new ITimerParser());
        setIProgramControlParser(new IProgramControlParser());
        setIUnknownParser(new IUnknownParser());
    }


    /** Parses the given CodeLine for it's values. Makes appropriate events and
     * connections to the NCES.
     */
    public static void parse(CodeLine line, NCES nces) {
        // get current statement's instruction
        Instruction instruction = line.getInstruction();
        // parse the instruction
        if (instruction!=null) {
            // check the instruction's set
            Instruction.IType type = instruction.getType();
            switch (type) {
                case BIT:
                    IBitParser.parse(line, nces);
                    break;
                case COMPARISON:
                    // Comparison and logic control lines are skipped entirely and add nothing to
                    // the NCES.
                    break;
                case LOGICCONTROL:
                    break;
                case ACCUMULATOR:
                    IAccuRegParser.parse(line, nces);
                    break;
                case COUNTER:
                    ICounterParser.parse(line, nces);
                    break;
                case TIMER:
                    ITimerParser.parse(line, nces);
                    break;
                case PROGRAMCONTROL:
                    IProgramControlParser.parse(line, nces);
                    break;
                default:
                    // unknown
                    // maybe needs setting / resetting?
                    IUnknownParser.parse(line, nces);
                    break;
            }
        }
    }


    /**
     * Getter for property iBitParser.
     * @return Value of property iBitParser.
     */
    public IBitParser getIBitParser() {
        return iBitParser;
    }

    /**
     * Setter for property iBitParser.
     * @param iBitParser New value of property iBitParser.
     */
    public void setIBitParser(IBitParser iBitParser) {
        if (this.iBitParser!=iBitParser) {
            this.iBitParser=iBitParser;
            if (iBitParser!=null) {
                iBitParser.setInstructionParser(this);
            }
        }
    }

    /**
     * Getter for property iComparisonParser.
     * @return Value of property iComparisonParser.
     */
    public IComparisonParser getIComparisonParser() {
        return iComparisonParser;
    }

    /**
     * Setter for property iComparisonParser.
     * @param iComparisonParser New value of property iComparisonParser.
     */
    public void setIComparisonParser(IComparisonParser iComparisonParser) {
        if (this.iComparisonParser!=iComparisonParser) {
            this.iComparisonParser=iComparisonParser;
            if (iComparisonParser!=null) {
                iComparisonParser.setInstructionParser(this);
            }
        }
    }

    /**
     * Getter for property iLogicControlParser.
     * @return Value of property iLogicControlParser.
     */
    public ILogicControlParser getILogicControlParser() {
        return iLogicControlParser;
    }

    /**
     * Setter for property iLogicControlParser.
     * @param iLogicControlParser New value of property iLogicControlParser.
     */
    public void setILogicControlParser(ILogicControlParser iLogicControlParser) {
        if (this.iLogicControlParser!=iLogicControlParser) {
            this.iLogicControlParser=iLogicControlParser;
            if (iLogicControlParser!=null) {
                iLogicControlParser.setInstructionParser(this);
            }
        }
    }

    /**
     * Getter for property iAccuRegParser.
     * @return Value of property iAccuRegParser.
     */
    public IAccuRegParser getIAccuRegParser() {
        return iAccuRegParser;
    }

    /**
     * Setter for property iAccuRegParser.
     * @param iAccuRegParser New value of property iAccuRegParser.
     */
    public void setIAccuRegParser(IAccuRegParser iAccuRegParser) {
        if (this.iAccuRegParser!=iAccuRegParser) {
            this.iAccuRegParser=iAccuRegParser;
            if (iAccuRegParser!=null) {
                iAccuRegParser.setInstructionParser(this);
            }
        }
    }

    /**
     * Getter for property iTimerParser.
     * @return Value of property iTimerParser.
     */
    public ITimerParser getITimerParser() {
        return iTimerParser;
    }

    /**
     * Setter for property iTimerParser.
     * @param iTimerParser New value of property iTimerParser.
     */
    public void setITimerParser(ITimerParser iTimerParser) {
        if (this.iTimerParser!=iTimerParser) {
            this.iTimerParser=iTimerParser;
            if (iTimerParser!=null) {
                iTimerParser.setInstructionParser(this);
            }
        }
    }

    /**
     * Getter for property iCounterParser.
     * @return Value of property iCounterParser.
     */
    public ICounterParser getICounterParser() {
        return iCounterParser;
    }

    /**
     * Setter for property iCounterParser.
     * @param iCounterParser New value of property iCounterParser.
     */
    public void setICounterParser(ICounterParser iCounterParser) {
        if (this.iCounterParser!=iCounterParser) {
            this.iCounterParser=iCounterParser;
            if (iCounterParser!=null) {
                iCounterParser.setInstructionParser(this);
            }
        }
    }

    /**
     * Getter for property iProgramControlParser.
     * @return Value of property iProgramControlParser.
     */
    public IProgramControlParser getIProgramControlParser() {
        return iProgramControlParser;
    }

    /**
     * Setter for property iProgramControlParser.
     * @param iProgramControlParser New value of property iProgramControlParser.
     */
    public void setIProgramControlParser(IProgramControlParser iProgramControlParser) {
        if (this.iProgramControlParser!=iProgramControlParser) {
            this.iProgramControlParser=iProgramControlParser;
            if (iProgramControlParser!=null) {
                iProgramControlParser.setInstructionParser(this);
            }
        }
    }

    /**
     * Getter for property iUnknownParser.
     * @return Value of property iUnknownParser.
     */
    public IUnknownParser getIUnknownParser() {
        return iUnknownParser;
    }

    /**
     * Setter for property iUnknownParser.
     * @param iUnknownParser New value of property iUnknownParser.
     */
    public void setIUnknownParser(IUnknownParser iUnknownParser) {
        if (this.iUnknownParser!=iUnknownParser) {
            this.iUnknownParser=iUnknownParser;
            if (iUnknownParser!=null) {
                iUnknownParser.setInstructionParser(this);
            }
        }
    }

}
