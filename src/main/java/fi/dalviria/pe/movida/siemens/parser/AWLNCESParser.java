/*
 * Builds one controller NCES model from a parsed AWL program. parse walks the blocks in order,
 * turning data blocks, functions, organization blocks and user types into child modules of a new
 * controller module. defineIOs then wires the controller's change detection, scan-cycle events and
 * external inputs and outputs. Data blocks and user types are expanded per variable through
 * parseComplexVar and parseVar, and each parsed user type is kept in udts so that later variables
 * of that type reuse a copy. Functions and organization blocks get a small Petri net stub into
 * which each network's code lines are parsed.
 */
package fi.dalviria.pe.movida.siemens.parser;

import fi.dalviria.pe.movida.MovidaGen;
import fi.dalviria.pe.movida.nces.ConditionArc;
import fi.dalviria.pe.movida.nces.ConditionInput;
import fi.dalviria.pe.movida.nces.ConditionOutput;
import fi.dalviria.pe.movida.nces.EventArc;
import fi.dalviria.pe.movida.nces.EventInput;
import fi.dalviria.pe.movida.nces.EventOutput;
import fi.dalviria.pe.movida.nces.FlowArc;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESFactory;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.siemens.awl.Block;
import fi.dalviria.pe.movida.siemens.awl.CodeLine;
import fi.dalviria.pe.movida.siemens.awl.ComplexVar;
import fi.dalviria.pe.movida.siemens.awl.DataBlock;
import fi.dalviria.pe.movida.siemens.awl.Function;
import fi.dalviria.pe.movida.siemens.awl.FunctionBlock;
import fi.dalviria.pe.movida.siemens.awl.Network;
import fi.dalviria.pe.movida.siemens.awl.OrganizationBlock;
import fi.dalviria.pe.movida.siemens.awl.Program;
import fi.dalviria.pe.movida.siemens.awl.UDT;
import fi.dalviria.pe.movida.siemens.awl.Var;

import java.util.Vector;

public class AWLNCESParser {
    /**
     * Controller module built by the most recent parse call, returned by getNces.
     */
    private NCES nces;
    /**
     * User type modules, searched by type in parseComplexVar.
     */
    private Vector<NCES> udts;
    private Vector<NCES> fcs;
    private Vector<NCES> fbs;
    /**
     * Data block modules, filled by parse.
     */
    private Vector<NCES> dbs;
    private Vector<NCES> obs;
    private final String AWL_CONTROLLER_TYPE = "CONTROLLER_MODEL";
    public static final String BOOL_TYPE = "BOOL";
    public static final String INT_TYPE = "INT";

    public AWLNCESParser() {
        udts = new Vector<NCES>();
        fcs = new Vector<NCES>();
        fbs = new Vector<NCES>();
        dbs = new Vector<NCES>();
        obs = new Vector<NCES>();

        udts.removeAllElements();
        fcs.removeAllElements();
        fbs.removeAllElements();
        dbs.removeAllElements();
        obs.removeAllElements();
    }

    public NCES parse(Program program) {
        nces = new NCES(false, AWL_CONTROLLER_TYPE);
        nces.setName(AWL_CONTROLLER_TYPE);
        nces.setHeight(50);
        // Width is the label's text width in the current font plus a 10 pixel margin, so MovidaGen
        // must already hold a graphics object when parse runs.
        nces.setWidth(MovidaGen.getInstance().getGraphics().getFontMetrics()
                .stringWidth(AWL_CONTROLLER_TYPE) + 10);
        // Blocks are handled in program order, so a user type is reused only by data blocks and
        // types that come after it; a variable of a type declared later is expanded field by field
        // instead.
        for (Block block : program.getBlocks()) {
            if (block instanceof DataBlock) {
                NCES db = parseDB((DataBlock) block);
                // A data block without a NAME line keeps the name "DB" that parseDB gave it.
                if (((DataBlock) block).getName() != null) {
                    db.setName(((DataBlock) block).getName());
                }
                dbs.addElement(db);
                nces.addNCESModule(db);
            } else if (block instanceof FunctionBlock) {
                nces.addNCESModule(parseFB((FunctionBlock) block, nces));
            } else if (block instanceof Function) {
                nces.addNCESModule(parseFC((Function) block, nces));
            } else if (block instanceof OrganizationBlock) {
                nces.addNCESModule(parseOB((OrganizationBlock) block, nces));
            } else if (block instanceof UDT) {
                NCES udt = parseUDT((UDT) block);
                if (((UDT) block).getName() != null) {
                    udt.setName(((UDT) block).getName());
                }
                // The module joins udts only after parseUDT has returned, so a type's own fields
                // never match itself.
                udts.addElement(udt);
                nces.addNCESModule(udt);
            }
        }

        // Wiring runs last because it looks up OB_1 and scans every module the loop added.
        defineIOs(nces);
        return nces;
    }

    /**
     * Adds a change-check module and connects it. The controller's change_in_Plant event and the
     * change events of child modules (except RLO, counters and OB_1) feed its change input. Its
     * change_occured condition goes to OB_1, and OB_1's new_scan returns to its new_scan input,
     * closing the scan loop. OB_1's end_cycle and updateIOs are forwarded to controller outputs of
     * the same name, numbered 1 and 2. end_cycle also drives each I/O module's update input.
     * Without an OB_1 module these outputs still exist but stay unconnected.
     */
    protected void defineIOs(NCES controller) {
        // Change check
        NCES changeCheck = NCESFactory.getInstance().createChangeCheck(false);
        EventInput ciPLCChangeCheck = changeCheck.getEventInput("change");
        ConditionOutput codChangeOccured = changeCheck
                .getConditionOutput("change_occured");
        controller.addNCESModule(changeCheck);

        // New scan request
        EventInput newScan = changeCheck
                .getEventInput("new_scan");
        EventInput eiPLCChange = new EventInput("change_in_Plant", 1);
        controller.addEventInput(eiPLCChange);
        EventArc eaPLCChange = new EventArc(eiPLCChange, ciPLCChangeCheck);
        controller.addModulesEventArc(eaPLCChange);

        // Get OB1 of this controller
        NCES ob1 = controller.getNCESModule("OB_1");
        EventOutput ob1EndCycle = null;
        EventOutput ob1UpdateIOs = null;
        EventOutput ob1NewScan = null;
        if (ob1 != null) {
            ob1EndCycle = ob1.getEventOutput("end_cycle");
            ob1UpdateIOs = ob1.getEventOutput("updateIOs");
            ob1NewScan = ob1.getEventOutput("new_scan");
        }

        EventOutput eoEndCycle = new EventOutput("end_cycle", 1);
        controller.addEventOutput(eoEndCycle);
        if (ob1EndCycle != null) {
            EventArc EAEndCycle = new EventArc(ob1EndCycle,
                    eoEndCycle);
            controller.addModulesEventArc(EAEndCycle);
        }

        EventOutput eoUpdateIOs = new EventOutput("updateIOs", 2);
        controller.addEventOutput(eoUpdateIOs);
        if (ob1UpdateIOs != null) {
            EventArc eaUpdateIOs = new EventArc(ob1UpdateIOs,
                    eoUpdateIOs);
            controller.addModulesEventArc(eaUpdateIOs);
        }

        if (ob1NewScan != null) {
            EventArc eaNewScan = new EventArc(
                    ob1NewScan, newScan);
            controller.addModulesEventArc(eaNewScan);
        }

        // The loop variable shadows the field nces; here it is the current child module, and the
        // change-check module added above is among them.
        for (NCES nces : controller.getNCESModules()) {
            // Each condition input of a boolean input module is raised to a new controller input
            // labelled module name, underscore, label, and joined to it through
            // NCESFactory.interconnect; a module "Start" with input "x" gives "Start_x".
            if (NCESFactory.BOOL_INPUT.equals(nces.getType())) {
                //boolean inputs
                for (ConditionInput ci : nces.getConditionInputs()) {
                    //condition input from controller
                    ConditionInput ciController = new ConditionInput();
                    ciController.setLabel(nces.getName().concat("_")
                            .concat(ci.getLabel()));
                    controller.addConditionInput(ciController);

                    // Connect
                    NCESFactory.interconnect(ciController, ci);
                }

                EventOutput eoPLC = nces.getEventOutput("change");
                EventArc eaPLC = new EventArc(eoPLC, ciPLCChangeCheck);
                controller.addModulesEventArc(eaPLC);

                // end cycle connected to update
                if (ob1EndCycle != null) {
                    EventInput eiUpdate = nces.getEventInput("update");
                    if (eiUpdate == null) {
                        continue;
                    }
                    EventArc eaUpdate = new EventArc(ob1EndCycle,
                            eiUpdate);
                    controller.addModulesEventArc(eaUpdate);
                }
            } else if (NCESFactory.BOOL_OUTPUT1.equals(nces.getType())) {
                // boolean output
                for (ConditionOutput co : nces.getConditionOutputs()) {
                    ConditionOutput coController = new ConditionOutput();
                    coController.setLabel(nces.getName().concat("_")
                            .concat(co.getLabel()));
                    controller.addConditionOutput(coController);

                    // Connect
                    NCESFactory.interconnect(co, coController);
                }
                //Hack to avoid influencing change by RLO changes
                if (!nces.getName().equals("RLO")) {
                    EventOutput eoPLC = nces.getEventOutput("change");
                    EventArc eaPLC = new EventArc(eoPLC, ciPLCChangeCheck);
                    controller.addModulesEventArc(eaPLC);
                }

                // end cycle connected to update
                if (ob1EndCycle != null) {
                    EventInput eiUpdate = nces.getEventInput("update");
                    if (eiUpdate == null) {
                        continue;
                    }
                    EventArc eaUpdate = new EventArc(ob1EndCycle,
                            eiUpdate);
                    controller.addModulesEventArc(eaUpdate);
                }
            } else if (NCESFactory.BOOL_OUTPUT2.equals(nces.getType())) {
                // Only the first two condition outputs are exported, so a module of this type must
                // have at least two; any further ones stay internal.
                for (int i = 0; i < 2; i++) {
                    ConditionOutput co = nces.getConditionOutputs().get(i);
                    ConditionOutput coController = new ConditionOutput();
                    coController.setLabel(nces.getName().concat("_")
                            .concat(co.getLabel()));
                    controller.addConditionOutput(coController);

                    // Connect
                    NCESFactory.interconnect(co, coController);
                }

                EventOutput eoPLC = nces.getEventOutput("change");
                EventArc eaPLC = new EventArc(eoPLC, ciPLCChangeCheck);
                controller.addModulesEventArc(eaPLC);

                // end cycle connected to update
                if (ob1EndCycle != null) {
                    EventInput eiUpdate = nces.getEventInput("update");
                    if (eiUpdate == null) {
                        continue;
                    }
                    EventArc eaUpdate = new EventArc(ob1EndCycle,
                            eiUpdate);
                    controller.addModulesEventArc(eaUpdate);
                }
                
            } else if (NCESFactory.CD_COUNTER.equals(nces.getType())) {
                // For a counter only the condition input named Result is raised to controller
                // level, and only when it exists.
                ConditionInput ci = nces.getConditionInput("Result");
                if (ci != null) {
                    //condition input from controller
                    ConditionInput ciController = new ConditionInput();
                    ciController.setLabel(nces.getName().concat("_")
                            .concat(ci.getLabel()));
                    controller.addConditionInput(ciController);

                    // Connect
                    NCESFactory.interconnect(ciController, ci);
                }
            } else if ("OB_1".equals(nces.getType())) {
                ConditionInput ciChangeOccured = nces.getConditionInput("change_occured");
                if (ciChangeOccured != null) {
                    ConditionArc caChangeOccured = new ConditionArc(codChangeOccured, ciChangeOccured);
                    controller.addModulesConditionArc(caChangeOccured);
                }
            } else {
                //connect plc_change to all change outputs
                EventOutput eoPLC;
                // Any other module that has a change output, data block modules included, feeds
                // the change check.
                if ((eoPLC = nces.getEventOutput("change")) != null) {
                    EventArc eaPLC = new EventArc(eoPLC,
                            ciPLCChangeCheck);
                    controller.addModulesEventArc(eaPLC);
                }
            }
        }
    }

    public NCES parseDB(DataBlock block) {
        NCES result = new NCES(false, block.getDeclarationType());
        result.setName("DB");
        result.setHeight(50);
        result.setWidth(MovidaGen.getInstance().getGraphics().getFontMetrics()
                .stringWidth("DB") + 10);
        // Only the first declared var, the ComplexVar of the STRUCT section, is parsed; a block
        // without a STRUCT section (an instance data block) has no vars and stays empty.
        ComplexVar var = block.getVars().isEmpty() ? null : (ComplexVar) block.getVars().get(0);
        if (var == null) {
            return result;
        }
        parseComplexVar(var, result);
        return result;
    }

    public NCES parseFB(FunctionBlock block, NCES owner) {
        return null;
    }

    public NCES parseFC(Function block, NCES owner) {
        // Spaces are removed from the declaration type and name, so "FC 1" becomes "FC1"; the
        // logic module below builds its type and name from the unchanged strings.
        NCES fc = new NCES(false, block.getDeclarationType().replace(" ", ""));
        fc.setName(block.getName().replace(" ", ""));
        fc.setOwner(owner);

        // create inputs/outputs
        for (Var var : block.getVars()) {
            if (var instanceof ComplexVar) { // only BOOL in/outs are supported
                continue;
            }
            if ("VAR_INPUT".equals(var.getDeclarationType())) {
                if ("BOOL".equals(var.getType())) {
                    NCES input = NCESFactory.getInstance().createBoolInput(
                            false);
                    input.setName(var.getName());
                    fc.addNCESModule(input);
                }
            } else if ("VAR_OUTPUT".equals(var.getDeclarationType())) {
                if ("BOOL".equals(var.getType())) {
                    NCES output = NCESFactory.getInstance().createBoolOutput(
                            false);
                    output.setName(var.getName());
                    fc.addNCESModule(output);
                }
            } else {
                // for now only input/output vars are considered
            }
        }

        // create program logic
        NCES fcl = new NCES(false, "FCLogic_" + block.getDeclarationType());
        fcl.setOwner(fc);
        fcl.setName("FCLogic_" + block.getName());

        // create start place and interconnect it to t1
        Place p1 = new Place("p1", true);
        fcl.addPlace(p1);

        Transition t1 = new Transition("t1");
        fcl.addTransition(t1);

        FlowArc a1 = new FlowArc(p1, t1);
        fcl.addFlowArc(a1);

        // create exec condition
        ConditionInput ci1 = new ConditionInput("FC_exec", 1);
        fcl.addConditionInput(ci1);

        // create same condition at owner's level
        ConditionInput ciExec = new ConditionInput("FC_exec", 1);
        fc.addConditionInput(ciExec);
        // and arc to fcl exec at current level
        ConditionArc ca1 = new ConditionArc(ciExec, ci1);
        fc.addModulesConditionArc(ca1);

        // interconnect fcl exec to t1
        ConditionArc ca2 = new ConditionArc(ci1, t1);
        fcl.addConditionArc(ca2);

        // t1 and p1 are recorded as output and input points before the networks are parsed; the
        // closing loop below reads whatever points fcl holds after parsing.
        Vector<Transition> oPoints = new Vector<Transition>();
        oPoints.addElement(t1);
        fcl.setNCESOutputPoints(oPoints);
        Vector<Place> iPoints = new Vector<Place>();
        iPoints.addElement(p1);
        fcl.setNCESInputPoints(iPoints);

        // parse instructions
        for (Network n : block.getNetworks()) {
            parseNetwork(n, fcl);
        }

        //create callback in the logic module
        EventOutput callback = new EventOutput("callback", 1);
        fcl.addEventOutput(callback);

        //connect fcl output points to input points
        for (Place iPoint : fcl.getNCESInputPoints()) {
            for (Transition oPoint : fcl.getNCESOutputPoints()) {

                FlowArc a5 = new FlowArc(oPoint, iPoint);
                fcl.addFlowArc(a5);

                // interconnect with callback
                EventArc ea = new EventArc(oPoint, callback);
                fcl.addEventArc(ea);
            }
        }

        //create exec callback
        EventOutput eo1 = new EventOutput("callback", 1);
        fc.addEventOutput(eo1);

        // connect to callback at current level
        EventArc ea1 = new EventArc(callback, eo1);
        fc.addModulesEventArc(ea1);

        fc.addNCESModule(fcl);
        return fc;
    }

    public void parseNetwork(Network n, NCES fcl) {
        // Prints the network's source to standard output, then hands each code line, in order, to
        // InstructionParser.parse together with the module it should build into.
        System.out.println(n.getCode());
        for (CodeLine line : n.getCodeLines()) {
            InstructionParser.parse(line, fcl);
        }
    }

    public NCES parseOB(OrganizationBlock block, NCES owner) {
        // Type and name are fixed to OB_1 whatever the block is; defineIOs looks this module up by
        // that name and matches it by that type.
        NCES ob = new NCES(false, "OB_1");
        ob.setName("OB_1");
        ob.setOwner(owner);

        // create inputs/outputs
        for (Var var : block.getVars()) {
            if (var instanceof ComplexVar) { // only BOOL in/outs are supported
                continue;
            }
            if ("VAR_INPUT".equals(var.getDeclarationType())) {
                if ("BOOL".equals(var.getType())) {
                    NCES input = NCESFactory.getInstance().createBoolInput(
                            false);
                    input.setName(var.getName());
                    ob.addNCESModule(input);
                }
            } else if ("VAR_OUTPUT".equals(var.getDeclarationType())) {
                if ("BOOL".equals(var.getType())) {
                    NCES output = NCESFactory.getInstance().createBoolOutput(
                            false);
                    output.setName(var.getName());
                    ob.addNCESModule(output);
                }
            } else {
                // for now only input/output vars are considered
            }
        }

        // create program stubs begin
        Place p1 = new Place("p1", false);
        ob.addPlace(p1);
        Place p2 = new Place("p2", true);
        ob.addPlace(p2);
        Place p3 = new Place("p3", false);
        ob.addPlace(p3);
        
        Transition t1 = new Transition("t1");
        t1.setInstructionTerminal(true);
        ob.addTransition(t1);
        Transition t2 = new Transition("t2");
        t2.setInstructionTerminal(true);
        ob.addTransition(t2);
        Transition t3 = new Transition("t3");
        t3.setInstructionTerminal(true);
        ob.addTransition(t3);

        FlowArc a1 = new FlowArc(p1, t1);
        FlowArc a2 = new FlowArc(t1, p2);
        FlowArc a3 = new FlowArc(p2, t2);
        FlowArc a4 = new FlowArc(t2, p3);
        FlowArc a5 = new FlowArc(p3, t3);

        ob.addFlowArc(a1);
        ob.addFlowArc(a2);
        ob.addFlowArc(a3);
        ob.addFlowArc(a4);
        ob.addFlowArc(a5);

        // change_occured gates t3, so a new scan is requested only after the change check reports
        // a change.
        ConditionInput ci1 = new ConditionInput("change_occured", 1);
        ob.addConditionInput(ci1);
        ConditionArc ca1 = new ConditionArc(ci1, t3);
        ob.addConditionArc(ca1);

        EventOutput eo1 = new EventOutput("end_cycle", 1);
        ob.addEventOutput(eo1);
        EventArc ea1 = new EventArc(t1, eo1);
        ob.addEventArc(ea1);

        EventOutput eo2 = new EventOutput("updateIOs", 2);
        ob.addEventOutput(eo2);
        EventArc ea2 = new EventArc(t2, eo2);
        ob.addEventArc(ea2);

        EventOutput eo3 = new EventOutput("new_scan", 3);
        ob.addEventOutput(eo3);
        EventArc ea3 = new EventArc(t3, eo3);
        ob.addEventArc(ea3);

        // t3 and p1 are the points the parsed networks build on; after parsing, every output point
        // is linked back to every input point.
        Vector<Transition> oPoints = new Vector<Transition>();
        oPoints.addElement(t3);
        ob.setNCESOutputPoints(oPoints);
        Vector<Place> iPoints = new Vector<Place>();
        iPoints.addElement(p1);
        ob.setNCESInputPoints(iPoints);
        // create program stubs end

        // parse instructions
        for (Network n : block.getNetworks()) {
            parseNetwork(n, ob);
        }
        // create program stubs begin
        for (Place iPoint : ob.getNCESInputPoints()) {
            for (Transition oPoint : ob.getNCESOutputPoints()) {
                FlowArc a6 = new FlowArc(oPoint, iPoint);
                ob.addFlowArc(a6);
            }
        }
        // create program stubs end

        // stub driving the unconnected event inputs
        if (ob.getName().equals("OB_1")) {
            addObStub(ob, owner);
        }
        return ob;
    }

    /**
     * Drives each event input of ob that has no incoming arc from a new event generator placed in
     * owner, and feeds ob's condition outputs back to it; all arcs are added to owner, where the
     * generator lives. With event inputs a (connected), b and c, two generator outputs are made: b
     * gets output 0 and condition output 1, c gets output 1 and condition output 2. ob needs a
     * condition output at each index where an unconnected input sits.
     */
    private void addObStub(NCES ob, NCES owner) {

        int howManyInputs = 0;
        for (EventInput ei : ob.getEventInputs()) {
            if (ei.getIncomingArcs().size() == 0) {
                howManyInputs++;
            }
        }

        // With no unconnected input, no generator is created.
        if (howManyInputs == 0) {
            return;
        }

        // Generate stub
        NCES es = NCESFactory.getInstance().createEventGen(false, howManyInputs);
        owner.addNCESModule(es);

        // connect stub outputs to unconnected event inputs, conditions back to stub
        int stubIndex = 0;
        // The loop runs over all inputs and pairs each unconnected input with the condition
        // output at the same index; stubIndex advances only for unconnected inputs so stub
        // outputs are used in order.
        for (int i = 0; i < ob.getEventInputs().size(); i++) {
            EventInput ei = ob.getEventInputs().get(i);
            if (ei.getIncomingArcs().size() == 0) {
                ConditionOutput co = ob.getConditionOutputs().get(i);
                EventOutput eogttc = es.getEventOutputs().get(stubIndex);
                EventArc eaeep = new EventArc(eogttc, ei);
                owner.addModulesEventArc(eaeep);

                ConditionInput ciebp = es.getConditionInputs().get(stubIndex);
                ConditionArc caebp = new ConditionArc(co, ciebp);
                owner.addModulesConditionArc(caebp);

                stubIndex++;
            }
        }

    }

    /**
     * Expands a structured variable into owner. If a known user type module has the same type, a
     * copy named after the variable is added and the children are not read. Otherwise each
     * structured child becomes an empty submodule filled recursively, and each simple child goes
     * straight into owner through parseVar. Every submodule's change event is forwarded to one
     * change output of owner, made on first need.
     */
    public void parseComplexVar(ComplexVar var, NCES owner) {
        // Prints the type and child count to standard output.
        System.out.println("Type" + var.getType() + "Number of vars: "
                + var.getVars().size());

        //Use an existing UDT module of the same type
        for (NCES existingModule : udts) {
            if (existingModule.getType().equals(var.getType())) {
                NCES existingCopy = null;
                existingCopy = NCES.copy(existingModule);
                existingCopy.setName(var.getName());
                owner.addNCESModule(existingCopy);
                EventOutput change = owner.getEventOutput("change");
                // Owner's change output is created once and then shared, numbered one past its
                // current event output count; an owner with two gets 3.
                if (change == null) {
                    change = new EventOutput();
                    change.setLabel("change");
                    change.setNumber(owner.getNumberOfEO() + 1);
                    owner.addEventOutput(change);
                }
                EventArc change2change = new EventArc(existingCopy.getEventOutput("change"), change);
                owner.addModulesEventArc(change2change);
                //rise inputs/outputs
                NCESFactory.getInstance().riseIOs(owner, existingCopy);
                return;
            }
        }

        for (Var child : var.getVars()) {
            if (child instanceof ComplexVar) {
                NCES ns = NCESFactory.getInstance().createEmptyModule(false);
                EventOutput change = new EventOutput();
                change.setLabel("change");
                change.setNumber(owner.getNumberOfEO() + 1);
                ns.addEventOutput(change);
                ns.setName(child.getName());
                ns.setType(child.getType());
                for (Var childsChild : ((ComplexVar) child).getVars()) {
                    // A structured grandchild is expanded by a recursive call with ns as owner, so
                    // its children land in ns, or a copy of a matching user type does.
                    if (childsChild instanceof ComplexVar) {
                        parseComplexVar((ComplexVar) childsChild, ns);
                    } else {
                        parseVar(childsChild, ns);
                    }
                }
                // ns is added to owner only after its contents are built, then its change is
                // linked up and its inputs and outputs are raised.
                owner.addNCESModule(ns);
                change = owner.getEventOutput("change");
                if (change == null) {
                    change = new EventOutput();
                    change.setLabel("change");
                    change.setNumber(owner.getNumberOfEO() + 1);
                    owner.addEventOutput(change);
                }
                EventArc change2change = new EventArc(ns.getEventOutput("change"), change);
                owner.addModulesEventArc(change2change);
                //rise inputs/outputs
                NCESFactory.getInstance().riseIOs(owner, ns);
            } else {
                parseVar(child, owner);
            }

        }
    }

    /**
     * For a BOOL variable, adds a memory module and exposes it through owner. Event inputs
     * set_<name> and reset_<name> drive its set_var and reset_var. Condition outputs <name>_0 and
     * <name>_1 come from its var_0 and var_1. Its change goes to owner's shared change output. INT
     * and other types add nothing.
     */
    public void parseVar(Var var, NCES owner) {
        if ("BOOL".equals(var.getType())) {
            // create memory
            NCES mem = NCESFactory.getInstance().createBoolOutput(false);
            mem.setName(var.getName());

            // create in/outputs
            EventInput set = new EventInput();
            set.setLabel("set_" + var.getName());
            // Each number is one past owner's count at that moment, and set is added before reset
            // is numbered; if the count includes added inputs, an owner with two inputs gives
            // set_M number 3 and reset_M number 4 for a variable M.
            set.setNumber(owner.getNumberOfEI() + 1);
            owner.addEventInput(set);
            EventArc seta = new EventArc(set, mem.getEventInput("set_var"));
            owner.addModulesEventArc(seta);

            EventInput reset = new EventInput();
            reset.setLabel("reset_" + var.getName());
            reset.setNumber(owner.getNumberOfEI() + 1);
            owner.addEventInput(reset);
            EventArc reseta = new EventArc(reset, mem.getEventInput("reset_var"));
            owner.addModulesEventArc(reseta);

            ConditionOutput var0 = new ConditionOutput();
            var0.setLabel(var.getName() + "_0");
            var0.setNumber(owner.getNumberOfCO() + 1);
            owner.addConditionOutput(var0);
            ConditionArc var0a = new ConditionArc(mem.getConditionOutput("var_0"), var0);
            owner.addModulesConditionArc(var0a);

            ConditionOutput var1 = new ConditionOutput();
            var1.setLabel(var.getName() + "_1");
            var1.setNumber(owner.getNumberOfCO() + 1);
            owner.addConditionOutput(var1);
            ConditionArc var1a = new ConditionArc(mem.getConditionOutput("var_1"), var1);
            owner.addModulesConditionArc(var1a);

            EventOutput change = owner.getEventOutput("change");
            if (change == null) {
                change = new EventOutput();
                change.setLabel("change");
                change.setNumber(owner.getNumberOfEO() + 1);
                owner.addEventOutput(change);
            }
            EventArc change2change = new EventArc(mem.getEventOutput("change"), change);
            owner.addModulesEventArc(change2change);
            owner.addNCESModule(mem);
        } else if ("INT".equals(var.getType())) {
        }
    }

    public NCES parseUDT(UDT udt) {
        // Works like parseDB but with the label UDT; parse replaces the label with the type's name
        // when it has one and then records the module in udts.
        NCES result = new NCES(false, udt.getDeclarationType());
        result.setName("UDT");
        result.setHeight(50);
        result.setWidth(MovidaGen.getInstance().getGraphics().getFontMetrics()
                .stringWidth("UDT") + 10);
        // Same rule as for data blocks: only the first var is used, and a type without vars stays
        // empty.
        ComplexVar var = udt.getVars().isEmpty() ? null : (ComplexVar) udt.getVars().get(0);
        if (var == null) {
            return result;
        }
        parseComplexVar(var, result);
        return result;
    }

    /**
     * Null until parse has run.
     */
    public NCES getNces() {
        return nces;
    }
}
