/*
 * Builds an NCES model from an LDProject. parseLDProject makes a root net and adds a change_check
 * module. It then walks sections, racks and blocks in order. Each block parser returns four
 * vectors: transitions, negated transitions, condition arcs and negated condition arcs. createEOs
 * attaches these to a fresh place and wires them to Set_/Reset_ style event outputs. Those events
 * drive per-variable submodules (bool_input, bool_output, bool_output2, timer, edge detector),
 * which are created on first use and found again by name. Parser fields carry state between
 * blocks: the net's current output points, pending TR transitions with their TR digit, the mapping
 * left by the last CMP(20), and the static outputType switch that several methods change and then
 * restore.
 */
package fi.dalviria.pe.movida;

import fi.dalviria.pe.movida.flowchart.FlowchartProject;
import fi.dalviria.pe.movida.ld.ANDBlock;
import fi.dalviria.pe.movida.ld.ANDLDBlock;
import fi.dalviria.pe.movida.ld.Block;
import fi.dalviria.pe.movida.ld.Coil;
import fi.dalviria.pe.movida.ld.Contact;
import fi.dalviria.pe.movida.ld.Instruction;
import fi.dalviria.pe.movida.ld.LDBlock;
import fi.dalviria.pe.movida.ld.LDProject;
import fi.dalviria.pe.movida.ld.LDSection;
import fi.dalviria.pe.movida.ld.ORBlock;
import fi.dalviria.pe.movida.ld.ORLDBlock;
import fi.dalviria.pe.movida.ld.PLCType;
import fi.dalviria.pe.movida.ld.Rack;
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

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class parses the native model of a project and constructs an NCES model out of it.
 */

public class NCESParser {
	/**
	 * Project given to the one-argument constructor. createOutputNCES and its variants read PLC
	 * output names from it when it is an LDProject, and isOutputVariable casts it to LDProject.
	 * The no-argument constructor leaves it null, and parseLDProject does not set it from its
	 * parameter.
	 */
	private Object project;
	/**
	 * Result of the parse run by the one-argument constructor, handed out by getParsedProject. It
	 * stays null after the no-argument constructor.
	 */
	private NCES parsedProject;
	/**
	 * Negated transitions of AND first-blocks that had an output, gathered by parseANDBlock.
	 * parseLDBlock releases those whose stored TR digit is above a TR contact's digit into the
	 * net's output points. parseLDRack appends whatever is left to the output points of the rack's
	 * last non-instruction block and then empties this vector.
	 */
	private Vector trTransitions;
	private String previousTR;
        /**
         * Maps a transition held in trTransitions to the Byte digit (0 to 7) of the TR coil its
         * block wrote. Transitions from other outputs get no entry, so a TR contact in
         * parseLDBlock never releases them; only the end of a rack does.
         */
        private Hashtable trHashtable;
        /**
         * Mapping left by the most recent CMP(20) instruction, from each hidden-parameter value to
         * a label composed of both operands and the parameter name. createCiForContact uses it to
         * rename matching contacts. It is cleared at each CMP(20), so only one comparison's labels
         * are active at a time, and they stay active across later rungs until the next CMP(20).
         */
        private Hashtable cmpHash;

        /**
         * <p>This static variable determines how to put variables like Set_q1, Reset_q1
         * into the NCES model.
         * 
         * <p>outputType = 1 creates a plain bool_output module for each variable.<br>
         * 
         * <p>outputType = 2 creates a bool_output2 module, in which the set/reset events
         * change a temporary value that is copied to the actual value on update.
         */
        public static int outputType = 2;
        /**
         * Labels treated as special variables, compared with equals by isSpecialVariable and
         * specialVariable. parseLDProject replaces this reference with the vector the project
         * returns, and addSpecialVariable appends to whichever vector is current at the time of
         * the call.
         */
        private Vector specialVariables = new Vector();

	/**
	 * Induces an output marking on all nces output points (transitions, places) when
	 * the nces is parsed. 
	 */
	private Vector nextOutputPoints;

	/**
	 * Prepares empty collections but leaves project and parsedProject null. parseProject() then
	 * yields null until a project is passed to one of the explicit parse methods.
	 */
	public NCESParser(){
		super();
	nextOutputPoints=new Vector();
	trTransitions=new Vector();
	trHashtable = new Hashtable(30);
        cmpHash = new Hashtable(3);
	}

	/**
	 * Stores the project and parses it at once, keeping the result for getParsedProject. The
	 * collections must be created before the parse, because the block parsers read and fill
	 * trTransitions, trHashtable and cmpHash during it.
	 */
	public NCESParser(Object project) {
		super();

		nextOutputPoints=new Vector();
		cmpHash = new Hashtable(3);
		
		trTransitions=new Vector();
		trHashtable = new Hashtable(30);
		
		this.project = project;
		
		parsedProject = parseProject(project);
	}

	/**
	 * The method parses the selected project. For each different type of project,
	 * it calls a different method. If the supplied project's type cannot be found
	 * this method returns <code>null</code>.
	 * @param project The project to be parsed, any Movida project type
	 * @return One NCES object for one standalone project.
	 */
	public NCES parseProject(Object project) {
		// Only LDProject is dispatched. Any other type, including FlowchartProject, and a null
		// argument fail the instanceof test and yield null.
		NCES result = null;

		if (project instanceof LDProject)
			result = parseLDProject((LDProject) project);
		return result;
	}

	/**
	 * Parses the project given to this parser. This method will actually call parseProject -method.
	 * @return One NCES object for one standalone project.
	 */
	public NCES parseProject() {
	    // Reparses the stored project into a new net. trTransitions, trHashtable and cmpHash keep
	    // whatever the earlier parse left in them, because nothing here clears them first.
	    return parseProject(project);
	}
	
	/**
	 * Returns the project we passed to this parser
	 * @return The project this parser was passed. The type of the returned objects
	 * is unknown, it depends on the project given to this parser.
	 */
	public Object getProject() {
		return project;
	}
	
	/**
	 * Parses an LDProject
	 * @param project The LDProject to be parsed
	 * @return The controller model created from the NCES of the LD program.
	 */
	public NCES parseLDProject(LDProject project) {
		// After this assignment, isSpecialVariable, specialVariable and addSpecialVariable all
		// work on the vector the project returned.
		specialVariables = project.getSpecialVariables();
	NCES ldProjectInMovida = new NCES(true, "ld");
	ldProjectInMovida.setName(project.toString());
	Vector programs = (Vector) project.ldProgram.getSections();

		// change_check must exist before any section is parsed. Every input and output module
		// created later looks it up by name and calls getEventInput on the result without a null
		// check.
		createChangeCheckNCES(ldProjectInMovida);
	
	int size = programs.size();
	// Sections are parsed in order into the same root net, so output points and pending TR state
	// flow from one section into the next.
	for (int i = 0; i < size; i++) {
		parseLDSection(ldProjectInMovida, (LDSection) programs.elementAt(i));
	}
	// The root built here is not what gets returned. createControllerModel derives the returned
	// model from it, and that model receives the project's parent.
	NCES controllerModel = ldProjectInMovida.createControllerModel();
	controllerModel.setParent(project.getParent());
	return controllerModel;
	}

	
        /**
         * Creates a new NCES module that tells if there are any observable changes 
         * in the system. Output modules send their change events to this module.
         * @param parent NCES to which this new NCES model is created
         */
        private void createChangeCheckNCES(NCES parent) {
            // The module is a two-place loop. A change event fires t1 and moves the token from
            // pNoChanges to pChange. new_scan fires t2 and moves it back. pChange is the place
            // built with true, so change_occured starts true and reports whether a change event
            // arrived since the last scan start. While pChange already holds the token, further
            // change events find t1 without input.
            NCES ncesModule = new NCES(false, null);
            ncesModule.setName("change_check");
            ncesModule.setType("change_check");

            Place place1 = new Place("pNoChanges", false);
            Place place2 = new Place("pChange", true);
            Transition transition1 = new Transition("t1");
            Transition transition2 = new Transition("t2");
            ncesModule.addPlace(place1);
            ncesModule.addPlace(place2);
            ncesModule.addTransition(transition1);
            ncesModule.addTransition(transition2);

            FlowArc flowArc1 = new FlowArc(place1, transition1);
            FlowArc flowArc2 = new FlowArc(transition1, place2);
            FlowArc flowArc3 = new FlowArc(place2, transition2);
            FlowArc flowArc4 = new FlowArc(transition2, place1);
            ncesModule.addFlowArc(flowArc1);
            ncesModule.addFlowArc(flowArc2);
            ncesModule.addFlowArc(flowArc3);
            ncesModule.addFlowArc(flowArc4);

            // Input numbers 1 and 2 are the port indices inside this module. They do not depend on
            // the parent's counts.
            EventInput eventInput1 = new EventInput("change", 1);
            eventInput1.setModule(ncesModule);
            ncesModule.addEventInput(eventInput1);
            EventInput eventInput2 = new EventInput("new_scan", 2);
            eventInput2.setModule(ncesModule);
            ncesModule.addEventInput(eventInput2);

            ConditionOutput conditionOutput1 = new ConditionOutput("change_occured", 1);
            conditionOutput1.setModule(ncesModule);
            ncesModule.addConditionOutput(conditionOutput1);

            EventArc eventArc1 = new EventArc(eventInput1, transition1);
            EventArc eventArc2 = new EventArc(eventInput2, transition2);
            ConditionArc conditionArc1 = new ConditionArc(place2, conditionOutput1);
            ncesModule.addEventArc(eventArc1);
            ncesModule.addEventArc(eventArc2);
            ncesModule.addConditionArc(conditionArc1);

            // Both parent ports are looked up by name and not created here. The module's
            // change_occured condition is passed up to the parent's _change_occured input, and the
            // parent's new_scan event is passed down to this module's new_scan input.
            ConditionInput conditionInput1 = parent.getConditionInput("_change_occured");
            ConditionArc conditionArc2 = new ConditionArc(conditionOutput1, conditionInput1);
            parent.addModulesConditionArc(conditionArc2);

            EventOutput eventOutput1 = parent.getEventOutput("new_scan");
            EventArc eventArc3 = new EventArc(eventOutput1, eventInput2);
            parent.addModulesEventArc(eventArc3);

            parent.addNCESModule(ncesModule);
        }

        /**
         * Parses an LDSection
         * @param ldProjectInMovida Parent NCES where this section will be parsed
         * @param ldSection The LDSection to be parsed 
         * @return NCES model of the section
         */
        public NCES parseLDSection(NCES ldProjectInMovida, LDSection ldSection) {
                // When null is passed, a new root is made here, but createChangeCheckNCES is not
                // run on it.
                if (ldProjectInMovida == null)
                        ldProjectInMovida = new NCES(true, "ld");
                Vector ldRacks = (Vector) ldSection.getRacks();
                int size = ldRacks.size();
                // The NCES returned by each rack is the parent for the next rack, so all racks of
                // the section build into one net.
                for (int i = 0; i < size; i++) {
                        ldProjectInMovida = parseLDRack(ldProjectInMovida, (Rack) ldRacks.elementAt(i));
                }
                return ldProjectInMovida;
        }

        /**
         * Parses an LDRack
         * @param first Parent NCES where this rack will be parsed
         * @param ldRack The LDRack to be parsed
         * @return NCES model of the LD rack
         */
        public NCES parseLDRack(NCES first, Rack ldRack) {
                // When the parent is null, a new root is created here; as in parseLDSection, no
                // change_check module is added to it.
                if (first == null)
                        first = new NCES(true, "ld");
                List ldCoils = ldRack.getBlocks();
                int coilsSize = ldCoils.size();
                
                // Blocks are processed in list order. After each block, the output points stored
                // on the net are the transitions that leave that block's place, and the next
                // block's place receives flow arcs from them. This is how the blocks of a rack
                // chain in series.
                for (int i = 0; i < coilsSize; i++) {
                    Block ldBlock = (Block) ldCoils.get(i);
                    
                    // Each non-null block's class name and text are printed to standard output
                    // before dispatch.
                    if (ldBlock != null) {
                        System.out.println(ldCoils.get(i).getClass().getName());
                        System.out.println(ldCoils.get(i).toString());
                    }
                    if (ldBlock == null) {
                        System.out.println("Error: the block is null");
                    } else if (ldBlock instanceof Instruction) { 
                        // An instruction standing alone as a block is passed to
                        // parseLDInstruction; only END(01) changes the net there, and the output
                        // points stay as they were.
                        first = parseLDInstruction(first, (Instruction) ldBlock);
                    } else {
                        
                        Vector transitions = null;
                        Vector negTransitions = null;
                        Vector conditions = null;
                        Vector negConditions = null;
                        Object blockOutput = null;
                        
                        // Collects the transitions that leave this block's place. At the end of
                        // the iteration it replaces, rather than extends, the net's output points.
                        Vector outputPoints = new Vector(); //Output points for the whole rack
                        Place place = null;
                        
                        if (ldBlock instanceof LDBlock) {
                            Vector result[] = parseLDBlock(first, (LDBlock) ldBlock);
                            transitions = result[0];
                            negTransitions = result[1];
                            conditions = result[2];
                            negConditions = result[3];
                            // An empty positive transition list means no transition can fire an
                            // output. blockOutput then stays null, and createEOs adds only the
                            // flow into the place and the negated side. parseLDBlock gives this
                            // result for a block without a contact.
                            if (!transitions.isEmpty()) { //"nonempty output". See parse method(s) for blocks   
                                blockOutput = ((LDBlock) ldBlock).getOutput();
                            }				
                        }
                        else if (ldBlock instanceof ANDBlock) {
                            Vector result[] = parseANDBlock(first, (ANDBlock) ldBlock);
                            transitions = result[0];
                            negTransitions = result[1];
                            conditions = result[2];
                            negConditions = result[3];
                            if (!transitions.isEmpty()) {
                            //"nonempty output". See parse method(s) for blocks   
                                blockOutput = ((ANDBlock) ldBlock).getOutput();
                            }				
                        }
                        else if (ldBlock instanceof ORBlock) {					
                            Vector result[] = parseORBlock(first, (ORBlock) ldBlock);
                            transitions = result[0];
                            negTransitions = result[1];
                            conditions = result[2];
                            negConditions = result[3];
                            if (!transitions.isEmpty()) {
                            //"nonempty output". See parse method(s) for blocks   
                                blockOutput = ((ORBlock) ldBlock).getOutput();
                            }				
                        }
                        else if (ldBlock instanceof ANDLDBlock) {
                            // An ANDLDBlock is rewrapped as a new ANDBlock with the same first
                            // block, second block and output, so parseANDBlock serves both.
                            // ORLDBlock is rewrapped as ORBlock in the same way below.
                            ANDLDBlock blockANDLDBlock = (ANDLDBlock) ldBlock;
                            ANDBlock andBlock = new ANDBlock(blockANDLDBlock.getFirstBlock(), 
                                                   blockANDLDBlock.getSecondBlock(), blockANDLDBlock.getOutput());
                            Vector result[] = parseANDBlock(first, andBlock);
                            transitions = result[0];
                            negTransitions = result[1];
                            conditions = result[2];
                            negConditions = result[3];
                            if (!transitions.isEmpty()) {
                                blockOutput = andBlock.getOutput();
                            }				
                        }
                        else if (ldBlock instanceof ORLDBlock) {
                            ORLDBlock blockORLDBlock = (ORLDBlock) ldBlock;
                            ORBlock orBlock = new ORBlock(blockORLDBlock.getFirstBlock(), 
                                                blockORLDBlock.getSecondBlock(), blockORLDBlock.getOutput());
                                Vector result[] = parseORBlock(first, orBlock);
                                transitions = result[0];
                                negTransitions = result[1];
                                conditions = result[2];
                                negConditions = result[3];
                                if (!transitions.isEmpty()) {
                                blockOutput = orBlock.getOutput();
                            }				
                        } else return first;

                        // Place names count up from the current place total. For example, with 3
                        // places the new one is p4. The name stays unique only as long as places
                        // are only ever added.
                        int placesSize = ((Vector) first.getPlaces()).size();
                        place = new Place("p" + (placesSize + 1), false);
                        first.addPlace(place);
                        // createEOs links every previous output point into this place and fills
                        // outputPoints with the transitions that leave it.
                        createEOs(first, ldBlock, place, blockOutput, transitions, negTransitions, conditions, negConditions, outputPoints);
                        //Last block in the rack -> output points inherited from TR's are added                
                        if (i == coilsSize - 1 && !trTransitions.isEmpty()) {
                            outputPoints.addAll(trTransitions);
                            trTransitions.removeAllElements();
                            trHashtable.clear();
                        }
                        first.setNCESOutputPoints(outputPoints);
                    } 	
                }
                
                return first;
        }
        
        /**
         * Creates the event outputs of the model.
         * @param first Parent NCES where the event outputs will be added
         * @param ldBlock Last block in the rack line, where the EOs will be put.
         * @param place The output point of the Contacts and String will be connected to this place.
         * @param blockOutput What kind of output this Coil or an Instruction have, see LDBlock, Coil.
         * @param transitions Transitions before this Coil in the LD line
         * @param negTransitions Negation of transitions
         * @param conditions State of condition input (a transition is connected to condition output), transition's guard
         * @param negConditions Negation of conditions
         */
        private void createEOs(NCES first, Block ldBlock, Place place, Object blockOutput, Vector transitions, Vector negTransitions, Vector conditions, Vector negConditions, Vector outputPoints) {
            // Each previous output point is cast to Transition and gets a flow arc into place. The
            // place is therefore entered whenever any transition that left the prior block fires.
            Vector prevOutputPoints = (Vector) first.getNCESOutputPoints();

            int outputPointsSize = prevOutputPoints.size();
            for (int j = 0; j < outputPointsSize; j++) {
                Transition prevTransition = (Transition) prevOutputPoints.get(j);
                first.addFlowArc(new FlowArc(prevTransition, place));
            }

            // Negated conditions and negated transitions are wired before the output kind is
            // looked at, so even a block with a null output gets a way out of its place. Each
            // negated transition is also recorded as an output point for the next block.
            int negConditionsSize = negConditions.size();
            for (int j = 0; j < negConditionsSize; j++) {
                first.addConditionArc((ConditionArc) negConditions.get(j));
            }

            int negTransitionsSize = negTransitions.size();
            for (int j = 0; j < negTransitionsSize; j++) {
                Transition transition = (Transition) negTransitions.get(j);
                first.addTransition(transition);
                first.addFlowArc(new FlowArc(place, transition));
                outputPoints.add(transition);
            }
         
            // With a null output, only the negated side built above exists and no event output is
            // created.
            if (blockOutput != null) {
                
                int sizeTo = 1; //How many outputs?
                Vector outputVector = null;
                
                // A Vector output means several outputs on one rung. Each element is handled in
                // turn as its own output, with the same place, transitions and conditions. For
                // example, a Vector of two coils runs the loop body twice.
                if (blockOutput instanceof Vector) {
                    outputVector = (Vector) blockOutput;
                    sizeTo = outputVector.size(); //If the original output was a Vector --> each separate output of the vector will be converted
                }
                
                for (int j = 0; j < sizeTo; j++) {
                    
                    if (outputVector != null) {
                        blockOutput = outputVector.get(j); //All coils separated from Vector
                    }
                    
                    if (blockOutput instanceof Coil) {
                        String eoLabel = blockOutput.toString();       
                        String eoLabelString = null;        
                        // For a coil labelled a, positive transitions fire Set_a and negated
                        // transitions fire Reset_a. For a coil labelled not_a, the pair is swapped
                        // to Reset_a and Set_a. The test finds not_ anywhere in the label, while
                        // substring(4) removes the first four characters.
                        if (eoLabel.indexOf("not_") != -1) { //Renaming set/reset events if the coil has negation (not_ label)
                            eoLabelString = "Reset_".concat(eoLabel.substring(4, eoLabel.length()));
                        } else {
                            eoLabelString = "Set_".concat(eoLabel); //Normal coil         
                        }		

                        // The new event output is numbered one past the current count but is added
                        // only if hasEventOutput reports it absent. Otherwise the stored one with
                        // the same label is fetched. One Set_ or Reset_ event therefore serves
                        // every rung that writes the variable.
                        EventOutput desiredEO = new EventOutput(eoLabelString, first.getNumberOfEO() + 1);
                        desiredEO.setModule(first);
                        if (!first.hasEventOutput(desiredEO)) {
                            first.addEventOutput(desiredEO);
                        } else {
                            desiredEO = first.getEventOutput(eoLabelString);
                        } 		

			// createOutputNCES connects this event to the set_var or reset_var input of the
			// variable's module, creating the module on first use and choosing its kind by
			// outputType.
			createOutputNCES(first, desiredEO);

			// Each positive transition is added to the net, fires desiredEO, takes its token from
			// place and becomes an output point. The next block therefore chains after the rung
			// whether it was true or false.
			int tSize = transitions.size();
                        for (int k = 0; k < tSize; k++) {
                            Transition transition = (Transition) transitions.get(k);
                            first.addTransition(transition); //This transition is also output point
                            first.addEventArc(new EventArc(transition, desiredEO));
                            first.addFlowArc(new FlowArc(place, transition));
                            outputPoints.add(transition);
                        }    
                                
                        int cSize = conditions.size();
                        for (int k = 0; k < cSize; k++) {
                            first.addConditionArc((ConditionArc) conditions.get(k));
                        }
                        // The opposite event is built with the same prefix rules swapped: for a
                        // label a it is Reset_a, and for not_a it is Set_a.
                        String nEoLabelString = null;
                        String nEO = blockOutput.toString();
                        if (nEO.indexOf("not_") != -1) {
                            nEoLabelString = "Set_".concat(nEO.substring(4, nEO.length()));
                        } else {
                            nEoLabelString = "Reset_".concat(nEO);
                        }
                        EventOutput notDesiredEO = new EventOutput(nEoLabelString, first.getNumberOfEO() + 1);
                        notDesiredEO.setModule(first);
                        if (!first.hasEventOutput(notDesiredEO)) {
                            first.addEventOutput(notDesiredEO);	    
                        } else {
                            notDesiredEO = first.getEventOutput(nEoLabelString);
                        }    
			
                       
                       createOutputNCES(first, notDesiredEO);
			
                       // Negated transitions were already added to the net and to outputPoints
                       // above; here they only gain the event arc to notDesiredEO.
                       int ntSize = negTransitions.size();
                        for (int k = 0; k < ntSize; k++) {
                            
                            Transition ntransition = (Transition) negTransitions.get(k);

                            first.addEventArc(new EventArc(ntransition, notDesiredEO));
                        }       
                        
                    } else if (blockOutput instanceof Instruction) {
                            
                        Instruction instruction = (Instruction) blockOutput;
                        // SET and RSET write in one direction only. Operand 0 names the variable:
                        // SET gives Set_x and RSET gives Reset_x. Negated transitions get no
                        // event, so the variable keeps its value while the rung is false.
                        if (instruction.toString().equals("SET") || instruction.toString().equals("RSET")) {

                            String eoLabel = (String) instruction.getOperands().get(0);

                            String eHeader = "";
                            if (instruction.toString().equals("SET")) {
                                eHeader = "Set_";
                            } else {
                                eHeader = "Reset_";
                            }
                            EventOutput desiredEO = new EventOutput(eHeader.concat(eoLabel), first.getNumberOfEO() + 1);
                            desiredEO.setModule(first);
                            if (!first.hasEventOutput(desiredEO)) {
                                first.addEventOutput(desiredEO); 		
                            } else {
                                desiredEO = first.getEventOutput(eHeader.concat(eoLabel));
                            } 		

                            createOutputNCES(first, desiredEO);

                            // The place comment names the instruction and the event it fires.
                            place.setComment(instruction.toString()+" "+eHeader.concat(eoLabel));

                            int tSize = transitions.size();
                            for (int k = 0; k < tSize; k++) {
                                Transition transition = (Transition) transitions.get(k);
                                first.addTransition(transition); //This transition is also output point
                                first.addEventArc(new EventArc(transition, desiredEO));
                                first.addFlowArc(new FlowArc(place, transition));
                                outputPoints.add(transition);
                            }    

                            int cSize = conditions.size();
                            for (int k = 0; k < cSize; k++) {                
                                first.addConditionArc((ConditionArc) conditions.get(k));
                            }

                        } else if (instruction.toString().equals("KEEP")) {

                            //Input 0 sets and input 1 resets the kept variable
                            String eoLabel = (String) instruction.getOperands().get(0);
                            // getInputNumber reports which input of the KEEP instruction this
                            // block feeds. Any value other than 0 or 1 leaves the bare operand as
                            // the event label, with no Set_ or Reset_ prefix.
                            if (instruction.getInputNumber(ldBlock) == 0) {
                                eoLabel = "Set_".concat(eoLabel);
                            } else if (instruction.getInputNumber(ldBlock) == 1) {
                                eoLabel = "Reset_".concat(eoLabel);
                            }
                            EventOutput desiredEO = new EventOutput(eoLabel, first.getNumberOfEO() + 1);
                            desiredEO.setModule(first);
                            if (!first.hasEventOutput(desiredEO)) {
                                first.addEventOutput(desiredEO); 		
                            } else {
                                desiredEO = first.getEventOutput(eoLabel);
                            } 		

                            createOutputNCES(first, desiredEO);

                            place.setComment(instruction.toString()+" "+eoLabel);

                            int tSize = transitions.size();
                            for (int k = 0; k < tSize; k++) {
                                Transition transition = (Transition) transitions.get(k);
                                first.addTransition(transition); //This transition is also output point
                                first.addEventArc(new EventArc(transition, desiredEO));
                                first.addFlowArc(new FlowArc(place, transition));
                                outputPoints.add(transition);
                            }    

                            int cSize = conditions.size();
                            for (int k = 0; k < cSize; k++) {                
                                first.addConditionArc((ConditionArc) conditions.get(k));
                            }

                        } else if (instruction.toString().equals("DIFD") || instruction.toString().equals("DIFU")) {

                            // Operand 0 names the variable. For example, DIFU on x gives the
                            // events DIFU_ON_x and DIFU_OFF_x, and DIFD gives DIFD_ON_x and
                            // DIFD_OFF_x.
                            String eoLabel = (String) instruction.getOperands().get(0);
                            
                            String nEoLabelString = eoLabel;	
                            
                            if (instruction.toString().equals("DIFD")) {
                                eoLabel = "DIFD_ON_".concat(eoLabel);
                                nEoLabelString = "DIFD_OFF_".concat(nEoLabelString);
                            } else if (instruction.toString().equals("DIFU")) {
                                eoLabel = "DIFU_ON_".concat(eoLabel);
                                nEoLabelString = "DIFU_OFF_".concat(nEoLabelString);
                            }
                            EventOutput desiredEO = new EventOutput(eoLabel, first.getNumberOfEO() + 1);
                            // The second event is numbered count plus 2 because neither event has
                            // been added yet when both are built.
                            EventOutput notDesiredEO = new EventOutput(nEoLabelString, first.getNumberOfEO() + 2);

                            desiredEO.setModule(first);
                            notDesiredEO.setModule(first);
                                
                            if (!first.hasEventOutput(desiredEO)) {
                                first.addEventOutput(desiredEO); 		
                            } else {
                                desiredEO = first.getEventOutput(eoLabel);
                            } 
                            
                            if (!first.hasEventOutput(notDesiredEO)) {
                                first.addEventOutput(notDesiredEO); 		
                            } else {
                                notDesiredEO = first.getEventOutput(nEoLabelString);
                            } 

                            // createDIFXNCES builds or reuses the edge module for this variable.
                            // It routes both events into that module, and the module's
                            // Set_var/Reset_var outputs into the variable's output module.
                            createDIFXNCES(first, desiredEO, notDesiredEO);

                            place.setComment(instruction.toString()+" "+eoLabel);                                

                            // Positive transitions fire the _ON_ event and negated transitions
                            // fire the _OFF_ event. The edge module is therefore told both when
                            // the rung is true and when it is false.
                            int tSize = transitions.size();
                            for (int k = 0; k < tSize; k++) {
                                Transition transition = (Transition) transitions.get(k);
                                first.addTransition(transition); //This transition is also output point
                                first.addEventArc(new EventArc(transition, desiredEO));
                                first.addFlowArc(new FlowArc(place, transition));
                                outputPoints.add(transition);
                            }    

                            int cSize = conditions.size();
                            for (int k = 0; k < cSize; k++) {                
                                first.addConditionArc((ConditionArc) conditions.get(k));
                            }

                            int ntSize = negTransitions.size();
                            for (int k = 0; k < ntSize; k++) {                                            
                                Transition ntransition = (Transition) negTransitions.get(k);	
                                first.addEventArc(new EventArc(ntransition, notDesiredEO));
                            }
                        
                        }  else if (instruction.toString().equals("TIM")) {

                            //Operands: timer number, preset time, output ID
                            
                            String eoLabel = "TIM"+(String) instruction.getOperands().get(0);
                            // eoLabel is TIM followed by the timer number; for example, operand 0
                            // of 3 gives TIM3. Operand 1 is the preset handed to createTimerNCES.
                            String eoLabelTime = (String) instruction.getOperands().get(1);
                                
                            NCES tim = first.getNCESModule(eoLabel, eoLabel);
                            
                            // If a module with this name and type is already in the net, the
                            // method returns here. This happens before the events, the place
                            // comment or any of the rung's transitions are added, so those
                            // transitions do not become output points for the next block.
                            if (tim != null) {
                                return;
                            }
                                
                            String eoLabelId = (String) instruction.getOperands().get(2);
                            
                            // Operand 2 names the timed variable id. Positive transitions fire
                            // Set_id, which createTimerNCES routes to Start_Timer, and negated
                            // transitions fire Reset_id, routed to Reset_Timer.
                            String nEoLabelString = "Reset_"+eoLabelId;
                            eoLabelId = "Set_"+eoLabelId;

                            EventOutput puEO = new EventOutput(eoLabelId, first.getNumberOfEO() + 1);
                            EventOutput prEO = new EventOutput(nEoLabelString, first.getNumberOfEO() + 2);

                            puEO.setModule(first);
                            prEO.setModule(first);
                                
                            if (!first.hasEventOutput(puEO)) {
                                first.addEventOutput(puEO); 		
                            } else {
                                puEO = first.getEventOutput(eoLabelId);
                            } 
                            
                            if (!first.hasEventOutput(prEO)) {
                                first.addEventOutput(prEO); 		
                            } else {
                                prEO = first.getEventOutput(nEoLabelString);
                            } 
                            
                            System.out.println("About to create Timer NCES: "+eoLabel+" "+eoLabelTime);
                            
                            createTimerNCES(first, puEO, prEO, eoLabel, eoLabelTime);

                            place.setComment(instruction.toString()+" "+eoLabelId);                                

                            int tSize = transitions.size();
                            for (int k = 0; k < tSize; k++) {
                                Transition transition = (Transition) transitions.get(k);
                                first.addTransition(transition); //This transition is also output point
                                first.addEventArc(new EventArc(transition, puEO));
                                first.addFlowArc(new FlowArc(place, transition));
                                outputPoints.add(transition);
                            }    

                            int cSize = conditions.size();
                            for (int k = 0; k < cSize; k++) {                
                                first.addConditionArc((ConditionArc) conditions.get(k));
                            }

                            int ntSize = negTransitions.size();
                            for (int k = 0; k < ntSize; k++) {                                            
                                Transition ntransition = (Transition) negTransitions.get(k);	
                                first.addEventArc(new EventArc(ntransition, prEO));
                            }
                            

                        } else if (instruction.toString().equals("BSET(71)")) {
                            
                            // BSET(71) first makes the rung's transitions output points. The
                            // per-bit events below are then attached to these same transitions.
                            int tSize = transitions.size();
                            for (int k = 0; k < tSize; k++) {
                                Transition transition = (Transition) transitions.get(k);
                                first.addTransition(transition); //This transition is also output point
                                first.addFlowArc(new FlowArc(place, transition));
                                outputPoints.add(transition);
                            }    

                            int cSize = conditions.size();
                            for (int k = 0; k < cSize; k++) {                
                                    first.addConditionArc((ConditionArc) conditions.get(k));
                            } 
                            
                            // Operand 0 is read as hexadecimal after its first # is removed; for
                            // example, #0005 gives 5. An operand that is not hexadecimal makes
                            // Integer.valueOf throw NumberFormatException out of the parse.
                            int value0 = Integer.valueOf(((String) instruction.getOperands().get(0)).replaceFirst("#", ""),16).intValue();
                            
                            Hashtable st = instruction.getHiddenParams();
                            Enumeration enumer = st.keys();
                            while (enumer.hasMoreElements()) {
                                String var = (String) enumer.nextElement();
                                String val = (String) st.get(var);                               
                                // The text after the first dot of each hidden parameter's value is
                                // the bit index; for example, x.2 gives 2. With no dot, indexOf
                                // returns -1, so the whole text is parsed.
                                int valInt = Integer.valueOf(val.substring(val.indexOf(".") + 1, val.length())).intValue();
                                                                                                //Bitshift to selected location
                                int resInt = (value0 >> valInt) & 0x1;
                                String headSet = ((resInt == 1) ? "Set_" : "Reset_");
                                EventOutput eo = new EventOutput(headSet + var, first.getNumberOfEO() + 1);
                                eo.setModule(first);
                                if (!first.hasEventOutput(eo)) {
                                        first.addEventOutput(eo); 		
                                } else {
                                    eo = first.getEventOutput(headSet + var);
                                }
                            
                                createOutputNCES(first, eo);
                                
                                // Only positive transitions fire these events; negated transitions
                                // leave the bits unchanged.
                                int eSize = transitions.size();
                                for (int l = 0; l < eSize; l++) {
                                    Transition t = (Transition) transitions.get(l);
                                    first.addEventArc(new EventArc(t, eo));
                                }
                            
                                
                            }
                            
                        } else if (instruction.toString().equals("CMP(20)")) {
                            
                            int tSize = transitions.size();
                            
                            // CMP(20) creates no events. It records, for later contacts, labels
                            // composed of both operands and each hidden-parameter name, with #
                            // rewritten as hex. For example, operands A and #1F with parameter v
                            // give A_v_hex1F, stored under v's value.
                            String cmpTxt0 = (String) instruction.getOperands().get(0);
                            String cmpTxt1 = (String) instruction.getOperands().get(1);
                            
                            
                            cmpTxt0 = cmpTxt0.replaceAll("#", "hex");
                            cmpTxt1 = cmpTxt1.replaceAll("#", "hex");
                            
                            place.setComment(instruction.toString()+" "+cmpTxt0+" TO "+cmpTxt1);
                                                        
                            // Clearing first drops the mapping of any earlier CMP(20), so contacts
                            // after this one see only its labels.
                            cmpHash.clear();
                            
                            Hashtable struct = instruction.getHiddenParams();
                            Enumeration enumer = struct.keys();
                            while (enumer.hasMoreElements()) {
                                String var = (String) enumer.nextElement();
                                String val = (String) struct.get(var);                               
                                cmpHash.put(val, cmpTxt0+"_"+var+"_"+cmpTxt1);                                
                            }
                            
                            
                            // The rung's transitions still become output points, so the rack's
                            // next block chains after the comparison.
                            for (int k = 0; k < tSize; k++) {
                                Transition transition = (Transition) transitions.get(k);
                                first.addTransition(transition);
                                first.addFlowArc(new FlowArc(place, transition));
                                outputPoints.add(transition);
                            } 
                            
                            int cSize = conditions.size();
                            for (int k = 0; k < cSize; k++) {                
                                    first.addConditionArc((ConditionArc) conditions.get(k));
                            } 
                		
                        } 
                        
                    }
          
            }
            
        }
    }

        /**
         * Checks if the given variable name is one of the special variables.
	 */
	private boolean isSpecialVariable (String s) {
	    // Linear scan with equals. An empty list gives false, and a null s throws on the first
	    // comparison.
	    int size = specialVariables.size();
	    for (int i=0; i<size; i++) {
		if (s.equals((String) specialVariables.get(i))) {
		    return true;
		}
	    }
	    return false;
	}

        private boolean isOutputVariable(String s) {
            // Underscores become dots before the comparison, so a label a_b is checked as a.b
            // against the PLC output names. The cast reads the project field, which only the
            // one-argument constructor sets.
            String j = s.replaceAll("_", "\\.");
            Vector v = ((LDProject) project).getPLCOutputVariables();
            int vsize = v.size();
            for (int i=0; i < vsize; i++) {
                String st = (String) v.get(i);
                if (j.equals(st)) {
                    return true;
                }
            }
            return false;
        }
        
        
  /**
   * Creates Contact NCESs which are inputs to the LD program.
   */        
	public void createContactNCES(NCES parent, ConditionInput conditionInput) {
            // The label is _x or not_x. substring(3) turns not_x into _x, so the plain and the
            // negated input of a contact both refer to one module named _x. The leading character
            // is dropped again for the special and output-variable checks.
            String s = conditionInput.getLabel();
            String normalName = null;
            if (s.indexOf("not_")!=-1) {
                normalName = s.substring(3);
            } else {
                normalName = s;
            }
 
            // A special variable gets a bool_output named after the contact, with outputType
            // forced to 1 for the call. Set/reset events move such a module directly, with no
            // update step, so the contact reads a value changed within the cycle. outputType is
            // static, so the temporary value is shared by all instances until it is restored.
            if (isSpecialVariable(normalName.substring(1))) {
                //Always level 1
                int typ = outputType;
                outputType = 1;
                createOutputNCES(parent, normalName);
                outputType = typ;
            }

            // A PLC output variable read by a contact gets a bool_output2. When outputType is 2 at
            // the lookup below, the contact is tied to tmp_var_0/tmp_var_1, the value set during
            // the cycle before update copies it over.
            if (isOutputVariable(normalName.substring(1))) { 
		int typ = outputType;      	    
		outputType = 2;
                createOutputNCES(parent, normalName);	
                outputType = typ;	
            }
            	
            // Lookup order is bool_input, then bool_output, then bool_output2. The first hit is
            // reused, and a new bool_input is built only when none exists.
            NCES ncesModule = null;
            if ((ncesModule = parent.getNCESModule(normalName, "bool_input"))==null
                &&
                (ncesModule = parent.getNCESModule(normalName, "bool_output"))==null
                &&
                (ncesModule = parent.getNCESModule(normalName, "bool_output2"))==null
                ){    		
                NCES ncesModule1 = new NCES(false, null);
                ncesModule1.setName(normalName);
                ncesModule1.setType("bool_input");

		// In a bool_input, VarOFF is the place built with true. On update, t1 moves VarOFF to
		// VarON when set holds, and t2 moves back when reset holds. var_0 mirrors VarOFF and var_1
		// mirrors VarON.
		Place place1 = new Place("VarOFF", true);
		Place place2 = new Place("VarON", false);
		Transition transition1 = new Transition("t1");
		Transition transition2 = new Transition("t2");
		ncesModule1.addPlace(place1);
		ncesModule1.addPlace(place2);
		ncesModule1.addTransition(transition1);
		ncesModule1.addTransition(transition2);
	    
		FlowArc flowArc1 = new FlowArc(place1, transition1);
		FlowArc flowArc2 = new FlowArc(transition1, place2);
		FlowArc flowArc3 = new FlowArc(place2, transition2);
		FlowArc flowArc4 = new FlowArc(transition2, place1);
		ncesModule1.addFlowArc(flowArc1);
		ncesModule1.addFlowArc(flowArc2);
		ncesModule1.addFlowArc(flowArc3);
		ncesModule1.addFlowArc(flowArc4);
	    
		EventInput eventInput1 = new EventInput("update", 1);
		eventInput1.setModule(ncesModule1);	
		ncesModule1.addEventInput(eventInput1);

		ConditionInput conditionInput1 = new ConditionInput("set", 1);
		ConditionInput conditionInput2 = new ConditionInput("reset", 2);
		ncesModule1.addConditionInput(conditionInput1);
		ncesModule1.addConditionInput(conditionInput2);
		conditionInput1.setModule(ncesModule1);	
		conditionInput2.setModule(ncesModule1);			


		EventArc eventArc1 = new EventArc(eventInput1, transition1);
		EventArc eventArc2 = new EventArc(eventInput1, transition2);
		ncesModule1.addEventArc(eventArc1);
		ncesModule1.addEventArc(eventArc2);

		// The parent's Acquire_Inputs output drives update when the parent has one; when it has
		// none, update gets no source here.
		EventOutput eventOutput1 = parent.getEventOutput("Acquire_Inputs");
		if (eventOutput1 != null) {
	    		eventArc1 = new EventArc(eventOutput1, eventInput1);
	    		parent.addModulesEventArc(eventArc1);
		}	    		

		ConditionArc conditionArc1 = new ConditionArc(conditionInput1, transition1);

		ConditionArc conditionArc2 = new ConditionArc(conditionInput2, transition2);
		ncesModule1.addConditionArc(conditionArc1);
		ncesModule1.addConditionArc(conditionArc2);

		ConditionOutput conditionOutput1 = new ConditionOutput("var_0", 1);
		ConditionOutput conditionOutput2 = new ConditionOutput("var_1", 2);

		ncesModule1.addConditionOutput(conditionOutput1);
		ncesModule1.addConditionOutput(conditionOutput2);
		conditionOutput1.setModule(ncesModule1);	
		conditionOutput2.setModule(ncesModule1);
	    
		// A negated contact (not_ in its label) reads var_0, meaning the variable is off. A plain
		// contact reads var_1.
		if (s.indexOf("not_")!=-1) {
	    		ConditionArc conditionArc3 = new ConditionArc(conditionOutput1, conditionInput);
            		parent.addModulesConditionArc(conditionArc3); 
		} else {
	    		ConditionArc conditionArc3 = new ConditionArc(conditionOutput2, conditionInput);
            		parent.addModulesConditionArc(conditionArc3);
		}

	       conditionArc1 = new ConditionArc(place1, conditionOutput1);
		conditionArc2 = new ConditionArc(place2, conditionOutput2);
	  
		ncesModule1.addConditionArc(conditionArc1);
		ncesModule1.addConditionArc(conditionArc2);
	    
		parent.addNCESModule(ncesModule1);

           	// Both state transitions emit change, which goes to change_check, so every flip of the
           	// input marks a change for the current scan.
           	EventOutput eventOutput = new EventOutput("change", 1);
            	eventOutput.setModule(ncesModule1);
            	ncesModule1.addEventOutput(eventOutput);
            	eventArc1 = new EventArc(transition1, eventOutput);
            	ncesModule1.addEventArc(eventArc1);
            	eventArc2 = new EventArc(transition2, eventOutput);
            	ncesModule1.addEventArc(eventArc2); 

            	// change_check is dereferenced without a check, so createChangeCheckNCES must
            	// already have run on this parent.
            	NCES change_check = parent.getNCESModule("change_check", "change_check");
            	EventInput eventInput = change_check.getEventInput("change");

            	eventArc1 = new EventArc(eventOutput, eventInput);
            	parent.addModulesEventArc(eventArc1); 
		
            } else { //end if, NCES with label already
                //NCES bool_output2 or bool_input
                ConditionOutput conditionOutput1 = null;
                // For an existing module, a bool_output2 is read through tmp_var_0/tmp_var_1 when
                // outputType is 2. A bool_input or bool_output, or any module while outputType is
                // 1, is read through var_0/var_1.
                if (outputType == 2 && "bool_output2".equals(ncesModule.getType())) {
                    conditionOutput1 = ncesModule.getConditionOutput((s.indexOf("not_")!=-1) 
                        ? "tmp_var_0" : "tmp_var_1");
                } else {
                    //bool_input 
                    conditionOutput1 = ncesModule.getConditionOutput((s.indexOf("not_")!=-1) 
                        ? "var_0" : "var_1");
                }
                

                // If the port is not found, only a message is printed and the contact's condition
                // input stays unconnected.
                if (conditionOutput1 != null) {
                    ConditionArc conditionArc3 = new ConditionArc(conditionOutput1, conditionInput);
                    parent.addModulesConditionArc(conditionArc3); 
                } else System.out.println("Error. CO not found in bool_input");
            	
            }
}    

        /**
         * Counts calls to createTimerNCES, including calls that reuse an existing timer module.
         */
        private int ammountOfTimers = 0;

        //Creates the timer NCES module, or connects the events to an existing one
        private void createTimerNCES(NCES nces, EventOutput puEO, EventOutput prEO, String name, String timeStr) {
            
            // timerLabel drops the first four characters of the start event's label; for example,
            // Set_x gives x. The module is looked up with timerLabel as name and the TIM label as
            // type.
            ammountOfTimers++;
            
            String timerId = puEO.getLabel();
            String timerLabel = timerId.substring(4, timerId.length());
            
            NCES timer = null;
            // For an existing timer, only arcs not already present from the start and reset events
            // are added. When an arc exists, or the input is not found, the else branch prints a
            // message and nothing is added.
            if ((timer = nces.getNCESModule(timerLabel, name)) != null) {
                EventInput st = timer.getEventInput("Start_Timer");
                EventInput rt = timer.getEventInput("Reset_Timer");
                
                if ((st != null) && (!nces.hasModulesEventArc(puEO, st))) {
                    nces.addModulesEventArc(new EventArc(puEO, st)); 
                } else System.out.println("Error. EI1 not found in timer");
                if ((rt != null) && (!nces.hasModulesEventArc(prEO, rt))) {
                    nces.addModulesEventArc(new EventArc(prEO, rt)); 
                } else System.out.println("Error. EI2 not found in timer");
                return;
            }
            
            NCES timNCES = new NCES(false, null);
            timNCES.setName(name);
            timNCES.setType(name);      

            // The timer net: pTimer is the place built with true. Start_Timer fires t1 and moves
            // the token to pCount. From pCount, either t2 returns it after the timed arc's
            // interval, or t3 returns it on Reset_Timer.
            Place ti_ref = new Place("pTimer", true);
            Place ti_count = new Place("pCount", false); 
            Transition ti_start = new Transition("t1"); 
            Transition ti_count_t = new Transition("t2"); 
            Transition ti_reset = new Transition("t3");
                
            timNCES.addPlace(ti_ref);
            timNCES.addPlace(ti_count);
            timNCES.addTransition(ti_start);
            timNCES.addTransition(ti_count_t);
            timNCES.addTransition(ti_reset);
               
            timNCES.addFlowArc(new FlowArc(ti_ref, ti_start));
            timNCES.addFlowArc(new FlowArc(ti_start, ti_count));
            
            FlowArc countArc = new FlowArc(ti_count,  ti_count_t);
            timNCES.addFlowArc(countArc);
            timNCES.addFlowArc(new FlowArc(ti_count_t, ti_ref));
            timNCES.addFlowArc(new FlowArc(ti_count, ti_reset));
            timNCES.addFlowArc(new FlowArc(ti_reset, ti_ref));
            
            // The preset's first # is removed and the number is multiplied by 100; for example,
            // #50 gives 5000, the start of the time interval on the pCount to t2 arc. A preset
            // that does not parse as decimal throws NumberFormatException.
            countArc.getTimeInterval().start = Integer.valueOf(timeStr.replaceFirst("#", "")).intValue() * 100;
            
            EventInput timStart = new EventInput("Start_Timer", 1);
            EventInput timReset = new EventInput("Reset_Timer", 2);
            
            timNCES.addEventInput(timStart);
            timNCES.addEventInput(timReset);
            timStart.setModule(timNCES);
            timReset.setModule(timNCES);
            
            // Start and reset events reach the timer through module arcs on the parent, just as in
            // the reuse branch above.
            nces.addModulesEventArc(new EventArc(puEO, timStart)); 
            nces.addModulesEventArc(new EventArc(prEO, timReset)); 
        
            timNCES.addEventArc(new EventArc(timStart, ti_start));
            timNCES.addEventArc(new EventArc(timReset, ti_reset));
 
            // t2 (interval elapsed) emits Set_TimerVal and t3 (reset) emits Reset_TimerVal. These
            // drive the output module of the timer's variable.
            EventOutput timSetC = new EventOutput("Set_TimerVal", 1);
            EventOutput timResetC = new EventOutput("Reset_TimerVal", 2);
            timNCES.addEventOutput(timSetC);
            timNCES.addEventOutput(timResetC);
            timSetC.setModule(timNCES);
            timResetC.setModule(timNCES);
            
            timNCES.addEventArc(new EventArc(ti_count_t, timSetC));
            timNCES.addEventArc(new EventArc(ti_reset, timResetC));
            
            nces.addNCESModule(timNCES);
            
            String setEO = "Set_"+timerLabel;
            String resetEO = "Reset_"+timerLabel;
                                                    
            // The timer's variable gets a plain bool_output, because outputType is 1 for both
            // calls and restored afterwards. With timerLabel x, the labels Set_x and Reset_x name
            // that module _x.
            int typ = outputType;      	    
		outputType = 1;
                createOutputNCES(nces, timSetC, setEO);
                createOutputNCES(nces, timResetC, resetEO);
                outputType = typ;

            
        }

	/**
	 * Builds or reuses the rising/falling edge module for a DIFU or DIFD event pair, routing d and
	 * n into it and its Set_var/Reset_var outputs into the variable's output module.
	 */
	private void createDIFXNCES(NCES nces, EventOutput d, EventOutput n) {
		// NCES for rising/falling edge detection instruction
	    
		String difVar = d.getLabel();

		// The name comes from the ON event: DIFU_ON_x becomes DIFU_x. columnLabel, taken from
		// character 4 on, is then _x.
		difVar = difVar.replaceFirst("ON_", "");
		String columnLabel = difVar.substring(4, difVar.length());
	    
		NCES difNCES = null;
		// The type is difu when the name contains DIFU, and difd otherwise. Event input names are
		// the event labels with columnLabel removed; for example, DIFU_ON_x gives DIFU_ON and
		// DIFU_OFF_x gives DIFU_OFF. An existing module gets only arcs not already present.
		if ((difNCES = nces.getNCESModule(difVar, ((difVar.indexOf("DIFU") != -1) ? "difu" : "difd"))) != null) {
		    	//already exists

	    		EventInput ei1 = difNCES.getEventInput(d.getLabel().replaceFirst(columnLabel, "" ));
	    		EventInput ei2 = difNCES.getEventInput(n.getLabel().replaceFirst(columnLabel, "" ));

	    		if ((ei1 != null) && (!nces.hasModulesEventArc(d, ei1))) {
				nces.addModulesEventArc(new EventArc(d, ei1));
	    		} else System.out.println("Error. EI1 not found in bool_output");
	    		
	    		if ((ei2 != null) && (!nces.hasModulesEventArc(n, ei2))) {
				nces.addModulesEventArc(new EventArc(n, ei2));
	    		} else System.out.println("Error. EI2 not found in bool_output");
	    		
	    		return; 
		}

		NCES ncesModule1 = new NCES(false, null);
		ncesModule1.setName(difVar);
		ncesModule1.setType(((difVar.indexOf("DIFU") != -1) ? "difu" : "difd"));  

		// The edge net: execOFF is the place built with true. The ON event fires t1 and moves the
		// token to execON. While in execON, t2 loops on further ON events, and t3 returns to
		// execOFF on the OFF event.
		Place place1 = new Place("execOFF", true);
		Place place2 = new Place("execON", false);
		Transition transition1 = new Transition("t1");
		Transition transition2 = new Transition("t2");
		Transition transition3 = new Transition("t3");
		ncesModule1.addPlace(place1);
		ncesModule1.addPlace(place2);
		ncesModule1.addTransition(transition1);
		ncesModule1.addTransition(transition2);
		ncesModule1.addTransition(transition3);
	    
		FlowArc flowArc1 = new FlowArc(place1, transition1);
		FlowArc flowArc2 = new FlowArc(transition1, place2);
		FlowArc flowArc3 = new FlowArc(place2, transition3);
		FlowArc flowArc4 = new FlowArc(transition3, place1);
		FlowArc flowArc5 = new FlowArc(place2, transition2);
		FlowArc flowArc6 = new FlowArc(transition2, place2);
		ncesModule1.addFlowArc(flowArc1);
		ncesModule1.addFlowArc(flowArc2);
		ncesModule1.addFlowArc(flowArc3);
		ncesModule1.addFlowArc(flowArc4);
		ncesModule1.addFlowArc(flowArc5);
		ncesModule1.addFlowArc(flowArc6);	
	    
		EventInput eventInput1 = new EventInput(d.getLabel().replaceFirst(columnLabel, ""), 1);
		EventInput eventInput2 = new EventInput(n.getLabel().replaceFirst(columnLabel, ""), 2);
		ncesModule1.addEventInput(eventInput1);
		ncesModule1.addEventInput(eventInput2);
		eventInput1.setModule(ncesModule1);	
		eventInput2.setModule(ncesModule1);
            
		EventArc eventArc1 = new EventArc(d, eventInput1);
		nces.addModulesEventArc(eventArc1);
		EventArc eventArc2 = new EventArc(n, eventInput2);
		nces.addModulesEventArc(eventArc2);
	    
		eventArc1 = new EventArc(eventInput1, transition1);
		ncesModule1.addEventArc(eventArc1);
	    
		eventArc2 = new EventArc(eventInput1, transition2);
		ncesModule1.addEventArc(eventArc2);

		EventArc eventArc3 = new EventArc(eventInput2, transition3);
		ncesModule1.addEventArc(eventArc3);

		EventOutput eventOutput1 = new EventOutput("Set_var", 1);
		EventOutput eventOutput2 = new EventOutput("Reset_var", 2);
		ncesModule1.addEventOutput(eventOutput1);
		ncesModule1.addEventOutput(eventOutput2);
	    
		eventOutput1.setModule(ncesModule1);	
		eventOutput2.setModule(ncesModule1);
	    
		// DIFU wires t1 (first ON after OFF) to Set_var, and t2 (repeated ON) and t3 (OFF) to
		// Reset_var, so Set_var comes only from the first ON after an OFF. DIFD swaps this: t1 and
		// t2 emit Reset_var, and only t3, the step back to off, emits Set_var.
		if (difVar.indexOf("DIFU") != -1) { 
	    		eventArc1 = new EventArc(transition1, eventOutput1);
			ncesModule1.addEventArc(eventArc1);
	    		eventArc2 = new EventArc(transition2, eventOutput2);
			ncesModule1.addEventArc(eventArc2);
	    		eventArc3 = new EventArc(transition3, eventOutput2);
			ncesModule1.addEventArc(eventArc3);
		} else {
	    		eventArc1 = new EventArc(transition1, eventOutput2);
			ncesModule1.addEventArc(eventArc1);
	    		eventArc2 = new EventArc(transition2, eventOutput2);
			ncesModule1.addEventArc(eventArc2);
	    		eventArc3 = new EventArc(transition3, eventOutput1);
			ncesModule1.addEventArc(eventArc3);
	    		
		}
	    
		nces.addNCESModule(ncesModule1);
            
		// "Set" plus columnLabel _x is Set_x, which createOutputNCES reduces to the variable _x.
		// The kind of module follows the current outputType.
		String setVar = "Set"+columnLabel;
		String resetVar = "Reset"+columnLabel;
		
		createOutputNCES(nces, eventOutput1, setVar); 
		createOutputNCES(nces, eventOutput2, resetVar); 

	}
	
        /**
         * Creates an event output (coil)
         * @param first Parent NCES, this output will be put to this NCES
         * @param desired Desired EO that use this value
         * @param desiredLabel The variable name, such as Set_x or Reset_x or Set_var
         */
	private void createOutputNCES(NCES first, EventOutput desired, String desiredLabel) {	    
	    
	    // With outputType 2, the bool_output2 variant does the whole job and nothing below runs.
	    if (outputType == 2) {
	        createOutputNCES2(first, desired, desiredLabel); 
                return;
	    }
	    
	    String varLabel = desiredLabel;
            // Set_x and Reset_x both give the variable name _x, because substring(3) and
            // substring(5) keep the underscore. The tests are case-sensitive, so Reset_ never
            // matches Set_. A label with neither prefix is used whole.
            if (varLabel.indexOf("Set_") != -1) {
                varLabel = varLabel.substring(3, varLabel.length());
            } else if (varLabel.indexOf("Reset_") != -1) {
                varLabel = varLabel.substring(5, varLabel.length());
            }
            
            NCES ncesModule1 = null;           
            if ( (ncesModule1 = first.getNCESModule(varLabel, "bool_output")) != null) {

                // For a reused module, the event goes to set_var for a Set_ label and to reset_var
                // otherwise. The arc is added once; the else branch, also taken when the arc
                // already exists, only prints.
                EventInput ei = ncesModule1.getEventInput((desiredLabel.indexOf("Set_") != -1) ? "set_var" : "reset_var");
                
                if ((ei != null) && (!first.hasModulesEventArc(desired, ei))) {
                    EventArc eventArc1 = new EventArc(desired, ei);
                    first.addModulesEventArc(eventArc1);
                } else System.out.println("Error. EI not found in bool_output");
                                                   
            } else { 
            	
                ncesModule1 = new NCES(false, null);
                
                // PLC output marking is tried first by name: the label minus its first character
                // equals a PLC output name. If that fails, it is tried by address: underscores are
                // removed and the rest is parsed as an integer inside the inclusive output range;
                // for example, _10_02 gives 1002. A label that does not parse stays unmarked.
                if (project instanceof LDProject) {
                    //Check if the variable is an output variable of the PLC or within its output address range
                    
                    LDProject plc = (LDProject) project;
                    plc.getPLC();
                   
                    Vector outputNames = plc.getPLCOutputVariables();
                    int outputNamesSize = outputNames.size();
                    for (int i = 0; i < outputNamesSize; i++) {
                        String outputName = (String) outputNames.get(i);
                        
                        if (varLabel.substring(1).equals(outputName)) {
                            ncesModule1.setPLCOutput();
                            break;
                        }               	
                    }    
                                    
                    if (!ncesModule1.isPLCOutput()) {
                        int[] addressRange = PLCType.getOutputAddressRange();
                        String varHasNumbers = varLabel.replaceAll("_", "");
                        try {
                            Integer iAddr = new Integer(varHasNumbers);
                            if ((iAddr.intValue() >= addressRange[0]) && (iAddr.intValue() <= addressRange[1])) {
                                ncesModule1.setPLCOutput();
                            }	
                        } catch (NumberFormatException nf) {

                        }

                    }        
                                    
                }
                
                
                ncesModule1.setName(varLabel);
                ncesModule1.setType("bool_output");

                // In a bool_output, set_var fires t1 (VarOFF to VarON) and reset_var fires t2
                // back, with no update step. var_0 and var_1 mirror the places, and both
                // transitions report to change_check.
                Place place1 = new Place("VarOFF", true);
                Place place2 = new Place("VarON", false);
                Transition transition1 = new Transition("t1");
                Transition transition2 = new Transition("t2");
                ncesModule1.addPlace(place1);
                ncesModule1.addPlace(place2);
                ncesModule1.addTransition(transition1);
                ncesModule1.addTransition(transition2);

                FlowArc flowArc1 = new FlowArc(place1, transition1);
                FlowArc flowArc2 = new FlowArc(transition1, place2);
                FlowArc flowArc3 = new FlowArc(place2, transition2);
                FlowArc flowArc4 = new FlowArc(transition2, place1);
                ncesModule1.addFlowArc(flowArc1);
                ncesModule1.addFlowArc(flowArc2);
                ncesModule1.addFlowArc(flowArc3);
                ncesModule1.addFlowArc(flowArc4);

                EventInput eventInput1 = new EventInput("set_var", 1);
                EventInput eventInput2 = new EventInput("reset_var", 2);
                ncesModule1.addEventInput(eventInput1);
                ncesModule1.addEventInput(eventInput2);
                eventInput1.setModule(ncesModule1);	
                eventInput2.setModule(ncesModule1);

                EventArc eventArc1 = null;
                EventArc eventArc2 = null;
                
                // Only the triggering event is wired here. The opposite input gets its arc when
                // that event is created later and finds this module by name.
                if (desiredLabel.indexOf("Reset_") != -1) {
                    eventArc1 = new EventArc(desired, eventInput2);
                    first.addModulesEventArc(eventArc1);
                } else {
                    eventArc1 = new EventArc(desired, eventInput1);
                    first.addModulesEventArc(eventArc1);
                }
		
                eventArc1 = new EventArc(eventInput1, transition1);
                eventArc2 = new EventArc(eventInput2, transition2);
                ncesModule1.addEventArc(eventArc1);
                ncesModule1.addEventArc(eventArc2);

                ConditionOutput conditionOutput1 = new ConditionOutput("var_0", 1);
                ConditionOutput conditionOutput2 = new ConditionOutput("var_1", 2);
                ncesModule1.addConditionOutput(conditionOutput1);
                ncesModule1.addConditionOutput(conditionOutput2);

                conditionOutput1.setModule(ncesModule1);	
                conditionOutput2.setModule(ncesModule1);	

                ConditionArc conditionArc1 = new ConditionArc(place1, conditionOutput1);
                ConditionArc conditionArc2 = new ConditionArc(place2, conditionOutput2);
                ncesModule1.addConditionArc(conditionArc1);
                ncesModule1.addConditionArc(conditionArc2);

                first.addNCESModule(ncesModule1);

                EventOutput eventOutput = new EventOutput("change", 1);
                eventOutput.setModule(ncesModule1);
                ncesModule1.addEventOutput(eventOutput);
                eventArc1 = new EventArc(transition1, eventOutput);
                ncesModule1.addEventArc(eventArc1);
                eventArc2 = new EventArc(transition2, eventOutput);
                ncesModule1.addEventArc(eventArc2); 

                // change_check must exist on first, since it is dereferenced without a check.
                NCES change_check = first.getNCESModule("change_check", "change_check");
                EventInput eventInput = change_check.getEventInput("change");

                eventArc1 = new EventArc(eventOutput, eventInput);
                first.addModulesEventArc(eventArc1); 

            }
	}		
	
        
    /**
     * Works like the three-argument form, but the label is taken from desired itself.
     */
    private void createOutputNCES(NCES first, EventOutput desired) {
        
	if (outputType == 2) {
            createOutputNCES2(first, desired); 
            return;
        }
            
            String label = desired.getLabel();
            String varLabel = label;
            if (varLabel.indexOf("Set_") != -1) {
                varLabel = varLabel.substring(3, varLabel.length());
            } else if (varLabel.indexOf("Reset_") != -1) {
                varLabel = varLabel.substring(5, varLabel.length());
            }
            
            NCES ncesModule1 = null;
            // Only a module of type bool_output is reused here. A bool_output2 of the same name is
            // not found, so a second module with that name can be added.
            if ( (ncesModule1 = first.getNCESModule(varLabel, "bool_output")) != null) {

                EventInput ei = ncesModule1.getEventInput((label.indexOf("Set_") != -1) ? "set_var" : "reset_var");
                
                if ((ei != null) && (!first.hasModulesEventArc(desired, ei))) {
                    EventArc eventArc1 = new EventArc(desired, ei);
                    first.addModulesEventArc(eventArc1);
                } else System.out.println("Error. EI not found in bool_output");
                                                   
            } else { 
            	
                ncesModule1 = new NCES(false, null);
                
                if (project instanceof LDProject) {
                    //Check if the variable is an output variable of the PLC or within its output address range
                    
                    LDProject plc = (LDProject) project;
                    plc.getPLC();
                    
                    Vector outputNames = plc.getPLCOutputVariables();
                    int outputNamesSize = outputNames.size();
                    for (int i = 0; i < outputNamesSize; i++) {
                        String outputName = (String) outputNames.get(i);
                        
                        if (varLabel.substring(1).equals(outputName)) {
                            ncesModule1.setPLCOutput();
                            break;
                        }               	
                    }    
                                    
                    if (!ncesModule1.isPLCOutput()) {
                        int[] addressRange = PLCType.getOutputAddressRange();
                        String varHasNumbers = varLabel.replaceAll("_", "");
                        try {
                            Integer iAddr = new Integer(varHasNumbers);
                            if ((iAddr.intValue() >= addressRange[0]) && (iAddr.intValue() <= addressRange[1])) {
                                ncesModule1.setPLCOutput();
                            }	
                        } catch (NumberFormatException nf) {

                        }

                    }        
                                    
                }
                
                
                ncesModule1.setName(varLabel);
                ncesModule1.setType("bool_output");

                Place place1 = new Place("VarOFF", true);
                Place place2 = new Place("VarON", false);
                Transition transition1 = new Transition("t1");
                Transition transition2 = new Transition("t2");
                ncesModule1.addPlace(place1);
                ncesModule1.addPlace(place2);
                ncesModule1.addTransition(transition1);
                ncesModule1.addTransition(transition2);

                FlowArc flowArc1 = new FlowArc(place1, transition1);
                FlowArc flowArc2 = new FlowArc(transition1, place2);
                FlowArc flowArc3 = new FlowArc(place2, transition2);
                FlowArc flowArc4 = new FlowArc(transition2, place1);
                ncesModule1.addFlowArc(flowArc1);
                ncesModule1.addFlowArc(flowArc2);
                ncesModule1.addFlowArc(flowArc3);
                ncesModule1.addFlowArc(flowArc4);

                EventInput eventInput1 = new EventInput("set_var", 1);
                EventInput eventInput2 = new EventInput("reset_var", 2);
                ncesModule1.addEventInput(eventInput1);
                ncesModule1.addEventInput(eventInput2);
                eventInput1.setModule(ncesModule1);	
                eventInput2.setModule(ncesModule1);

                EventArc eventArc1 = null;
                EventArc eventArc2 = null;
                
                // The event is routed by its own label: Reset_ goes to reset_var, and anything
                // else to set_var.
                if (label.indexOf("Reset_") != -1) {
                    eventArc1 = new EventArc(desired, eventInput2);
                    first.addModulesEventArc(eventArc1);
                } else {
                    eventArc1 = new EventArc(desired, eventInput1);
                    first.addModulesEventArc(eventArc1);
                }
		
                eventArc1 = new EventArc(eventInput1, transition1);
                eventArc2 = new EventArc(eventInput2, transition2);
                ncesModule1.addEventArc(eventArc1);
                ncesModule1.addEventArc(eventArc2);

                ConditionOutput conditionOutput1 = new ConditionOutput("var_0", 1);
                ConditionOutput conditionOutput2 = new ConditionOutput("var_1", 2);
                ncesModule1.addConditionOutput(conditionOutput1);
                ncesModule1.addConditionOutput(conditionOutput2);

                conditionOutput1.setModule(ncesModule1);	
                conditionOutput2.setModule(ncesModule1);	

                ConditionArc conditionArc1 = new ConditionArc(place1, conditionOutput1);
                ConditionArc conditionArc2 = new ConditionArc(place2, conditionOutput2);
                ncesModule1.addConditionArc(conditionArc1);
                ncesModule1.addConditionArc(conditionArc2);

                first.addNCESModule(ncesModule1);

                EventOutput eventOutput = new EventOutput("change", 1);
                eventOutput.setModule(ncesModule1);
                ncesModule1.addEventOutput(eventOutput);
                eventArc1 = new EventArc(transition1, eventOutput);
                ncesModule1.addEventArc(eventArc1);
                eventArc2 = new EventArc(transition2, eventOutput);
                ncesModule1.addEventArc(eventArc2); 

                NCES change_check = first.getNCESModule("change_check", "change_check");
                EventInput eventInput = change_check.getEventInput("change");

                eventArc1 = new EventArc(eventOutput, eventInput);
                first.addModulesEventArc(eventArc1); 

            }
		
	}
        
    /**
     * Ensures a bool_output named varLabel exists, without wiring any event to it. An existing
     * module is left as it is. The label is used whole as the name, with no Set_/Reset_ stripping,
     * so callers pass a name such as _x.
     */
    private void createOutputNCES(NCES first,String varLabel) {
        
        if (outputType == 2) {
            createOutputNCES2(first, varLabel); 
            return;
        }
        
        NCES ncesModule1 = null;
        String lab = varLabel;
        if ( (ncesModule1 = first.getNCESModule(lab, "bool_output")) != null) {
            
            
        } else {
            
            ncesModule1 = new NCES(false, null);
            
            if (project instanceof LDProject) {
                    //Check if the variable is an output variable of the PLC or within its output address range
                    
                    LDProject plc = (LDProject) project;
                    plc.getPLC();
                    
                    Vector outputNames = plc.getPLCOutputVariables();
                    int outputNamesSize = outputNames.size();
                    for (int i = 0; i < outputNamesSize; i++) {
                        String outputName = (String) outputNames.get(i);
                        
                        // The PLC check drops the first character, as in the other builders, so _x
                        // is compared with x.
                        if (lab.substring(1).equals(outputName)) {
                            ncesModule1.setPLCOutput();
                            break;
                        }               	
                    }    
                                    
                    if (!ncesModule1.isPLCOutput()) {
                        int[] addressRange = PLCType.getOutputAddressRange();
                        String varHasNumbers = lab.replaceAll("_", "");
                        try {
                            Integer iAddr = new Integer(varHasNumbers);
                            if ((iAddr.intValue() >= addressRange[0]) && (iAddr.intValue() <= addressRange[1])) {
                                ncesModule1.setPLCOutput();
                            }	
                        } catch (NumberFormatException nf) {

                        }

                    }        
                    
            }
            
            
            ncesModule1.setName(lab);
            ncesModule1.setType("bool_output");
	    
            Place place1 = new Place("VarOFF", true);
            Place place2 = new Place("VarON", false);
            Transition transition1 = new Transition("t1");
            Transition transition2 = new Transition("t2");
            ncesModule1.addPlace(place1);
            ncesModule1.addPlace(place2);
            ncesModule1.addTransition(transition1);
            ncesModule1.addTransition(transition2);

            FlowArc flowArc1 = new FlowArc(place1, transition1);
            FlowArc flowArc2 = new FlowArc(transition1, place2);
            FlowArc flowArc3 = new FlowArc(place2, transition2);
            FlowArc flowArc4 = new FlowArc(transition2, place1);
            ncesModule1.addFlowArc(flowArc1);
            ncesModule1.addFlowArc(flowArc2);
            ncesModule1.addFlowArc(flowArc3);
            ncesModule1.addFlowArc(flowArc4);
   
            EventInput eventInput1 = new EventInput("set_var", 1);
            EventInput eventInput2 = new EventInput("reset_var", 2);
            ncesModule1.addEventInput(eventInput1);
            ncesModule1.addEventInput(eventInput2);
            eventInput1.setModule(ncesModule1);	
            eventInput2.setModule(ncesModule1);

            EventArc eventArc1 = null;
            EventArc eventArc2 = null;

            // The set and reset inputs drive the state transitions, but nothing outside is
            // connected to them here. Events arrive later through the other overloads, which find
            // this module by name.
            eventArc1 = new EventArc(eventInput1, transition1);
            eventArc2 = new EventArc(eventInput2, transition2);
            ncesModule1.addEventArc(eventArc1);
            ncesModule1.addEventArc(eventArc2);

            ConditionOutput conditionOutput1 = new ConditionOutput("var_0", 1);
            ConditionOutput conditionOutput2 = new ConditionOutput("var_1", 2);
            ncesModule1.addConditionOutput(conditionOutput1);
            ncesModule1.addConditionOutput(conditionOutput2);

            conditionOutput1.setModule(ncesModule1);	
            conditionOutput2.setModule(ncesModule1);	

            ConditionArc conditionArc1 = new ConditionArc(place1, conditionOutput1);
            ConditionArc conditionArc2 = new ConditionArc(place2, conditionOutput2);
            ncesModule1.addConditionArc(conditionArc1);
            ncesModule1.addConditionArc(conditionArc2);

            first.addNCESModule(ncesModule1);

            EventOutput eventOutput = new EventOutput("change", 1);
            eventOutput.setModule(ncesModule1);
            ncesModule1.addEventOutput(eventOutput);
            eventArc1 = new EventArc(transition1, eventOutput);
            ncesModule1.addEventArc(eventArc1);
            eventArc2 = new EventArc(transition2, eventOutput);
            ncesModule1.addEventArc(eventArc2); 

            NCES change_check = first.getNCESModule("change_check", "change_check");
            EventInput eventInput = change_check.getEventInput("change");

            eventArc1 = new EventArc(eventOutput, eventInput);
            first.addModulesEventArc(eventArc1); 
        }
		
	}
    
    
    /*
     * createOutputNCES2 is implemented for bool_output2 variables
     */
    
    private void createOutputNCES2(NCES first, EventOutput desired, String desiredLabel) {
        
        // Labels reduce to variable names as in createOutputNCES; for example, Reset_x gives _x.
        String varLabel = desiredLabel;
            if (varLabel.indexOf("Set_") != -1) {
                varLabel = varLabel.substring(3, varLabel.length());
            } else if (varLabel.indexOf("Reset_") != -1) {
                varLabel = varLabel.substring(5, varLabel.length());
            }
            
            NCES ncesModule1 = null;
            // An existing bool_output2 or bool_output of that name is reused, so a variable first
            // created as a plain bool_output stays one.
            if (((ncesModule1 = first.getNCESModule(varLabel, "bool_output2")) != null) 
                ||
                ((ncesModule1 = first.getNCESModule(varLabel, "bool_output")) != null)) {

                EventInput ei = ncesModule1.getEventInput((desiredLabel.indexOf("Set_") != -1) ? "set_var" : "reset_var");

                if ((ei != null) && (!first.hasModulesEventArc(desired, ei))) {
                    EventArc eventArc1 = new EventArc(desired, ei);
                    first.addModulesEventArc(eventArc1);
                } else System.out.println("Error. EI not found in bool_output");
            
            } else { 
                
                ncesModule1 = new NCES(false, null);
                
                if (project instanceof LDProject) {

                    LDProject plc = (LDProject) project;

                    plc.getPLC();
                  
                    Vector plcOutputNames = plc.getPLCOutputVariables();
                    int plcOutputNamesSize = plcOutputNames.size();
                    for (int i = 0; i < plcOutputNamesSize; i++) {
                        String plcOutputName = (String) plcOutputNames.get(i);
                        
                        if (varLabel.substring(1).equals(plcOutputName)) {
                            ncesModule1.setPLCOutput();
                            break;
                        }               	
                    }    
                                    
                    if (!ncesModule1.isPLCOutput()) {
                        int[] addressRange = PLCType.getOutputAddressRange();   
                        String varLabelWithNumbers = varLabel.replaceAll("_", "");
                        
                        try {
                            Integer variableAddress = new Integer(varLabelWithNumbers);
                            if ((variableAddress.intValue() >= addressRange[0]) && (variableAddress.intValue() <= addressRange[1])) {
                                ncesModule1.setPLCOutput();
                            }	
                        } catch (NumberFormatException nf) {

                        }

                    }        
                                    
                }
                
                
                ncesModule1.setName(varLabel);
                ncesModule1.setType("bool_output2");

                // Temporary pair: set_var and reset_var move the token between VarOFF_tmp and
                // VarON_tmp as soon as they arrive. VarOFF_tmp is the place built with true.
                Place tmpPlace1 = new Place("VarOFF_tmp", true);
                Place tmpPlace2 = new Place("VarON_tmp", false);
                Transition transition1 = new Transition("t1");
                Transition transition2 = new Transition("t2");
                ncesModule1.addPlace(tmpPlace1);
                ncesModule1.addPlace(tmpPlace2);
                ncesModule1.addTransition(transition1);
                ncesModule1.addTransition(transition2);

                FlowArc flowArc1 = new FlowArc(tmpPlace1, transition1);
                FlowArc flowArc2 = new FlowArc(transition1, tmpPlace2);
                FlowArc flowArc3 = new FlowArc(tmpPlace2, transition2);
                FlowArc flowArc4 = new FlowArc(transition2, tmpPlace1);
                ncesModule1.addFlowArc(flowArc1);
                ncesModule1.addFlowArc(flowArc2);
                ncesModule1.addFlowArc(flowArc3);
                ncesModule1.addFlowArc(flowArc4);

                EventInput eventInput1 = new EventInput("set_var", 1);
                EventInput eventInput2 = new EventInput("reset_var", 2);
                ncesModule1.addEventInput(eventInput1);
                ncesModule1.addEventInput(eventInput2);
                eventInput1.setModule(ncesModule1);	
                eventInput2.setModule(ncesModule1);

                EventArc eventArc1 = null;
                EventArc eventArc2 = null;
                
                if (desiredLabel.indexOf("Reset_") != -1) {
                    eventArc1 = new EventArc(desired, eventInput2);
                    first.addModulesEventArc(eventArc1);
                } else {
                    eventArc1 = new EventArc(desired, eventInput1);
                    first.addModulesEventArc(eventArc1);
                }
		
                eventArc1 = new EventArc(eventInput1, transition1);
                eventArc2 = new EventArc(eventInput2, transition2);
                ncesModule1.addEventArc(eventArc1);
                ncesModule1.addEventArc(eventArc2);
                
                //Actual value, copied from the temporary value on update
                
                Place place1 = new Place("VarOFF", true);
                Place place2 = new Place("VarON", false);
                // Reassigning transition1 and transition2 here means the update, guard and change
                // arcs below belong to the actual pair, not the temporary one.
                transition1 = new Transition("t1");
                transition2 = new Transition("t2");
                ncesModule1.addPlace(place1);
                ncesModule1.addPlace(place2);
                ncesModule1.addTransition(transition1);
                ncesModule1.addTransition(transition2);

                flowArc1 = new FlowArc(place1, transition1);
                flowArc2 = new FlowArc(transition1, place2);
                flowArc3 = new FlowArc(place2, transition2);
                flowArc4 = new FlowArc(transition2, place1);
                ncesModule1.addFlowArc(flowArc1);
                ncesModule1.addFlowArc(flowArc2);
                ncesModule1.addFlowArc(flowArc3);
                ncesModule1.addFlowArc(flowArc4);

                EventInput update = new EventInput("update", 3);
                ncesModule1.addEventInput(update);
                update.setModule(ncesModule1);	

                eventArc1 = new EventArc(update, transition1);
                eventArc2 = new EventArc(update, transition2);
                ncesModule1.addEventArc(eventArc1);
                ncesModule1.addEventArc(eventArc2);
                
                // The guards copy the temporary value on update. t1 (VarOFF to VarON) fires only
                // while VarON_tmp holds, and t2 only while VarOFF_tmp holds. For example, after
                // set_var then update, VarON_tmp is marked, so t1 moves the actual value to VarON.
                ConditionArc conditionArc1 = new ConditionArc(tmpPlace1, transition2);
                ConditionArc conditionArc2 = new ConditionArc(tmpPlace2, transition1);
                ncesModule1.addConditionArc(conditionArc1);
                ncesModule1.addConditionArc(conditionArc2);

                // var_0 and var_1 expose the updated value. tmp_var_0 and tmp_var_1 below expose
                // the value set during the current cycle, which createContactNCES uses for
                // contacts on PLC outputs while outputType is 2.
                ConditionOutput conditionOutput1 = new ConditionOutput("var_0", 1);
                ConditionOutput conditionOutput2 = new ConditionOutput("var_1", 2);
                ncesModule1.addConditionOutput(conditionOutput1);
                ncesModule1.addConditionOutput(conditionOutput2);

                conditionOutput1.setModule(ncesModule1);	
                conditionOutput2.setModule(ncesModule1);	

                conditionArc1 = new ConditionArc(place1, conditionOutput1);
                conditionArc2 = new ConditionArc(place2, conditionOutput2);
                ncesModule1.addConditionArc(conditionArc1);
                ncesModule1.addConditionArc(conditionArc2);

                ConditionOutput tmpConditionOutput1 = new ConditionOutput("tmp_var_0", 3);
                ConditionOutput tmpConditionOutput2 = new ConditionOutput("tmp_var_1", 4);
                ncesModule1.addConditionOutput(tmpConditionOutput1);
                ncesModule1.addConditionOutput(tmpConditionOutput2);

                tmpConditionOutput1.setModule(ncesModule1);	
                tmpConditionOutput2.setModule(ncesModule1);	

                conditionArc1 = new ConditionArc(tmpPlace1, tmpConditionOutput1);
                conditionArc2 = new ConditionArc(tmpPlace2, tmpConditionOutput2);
                ncesModule1.addConditionArc(conditionArc1);
                ncesModule1.addConditionArc(conditionArc2);

                first.addNCESModule(ncesModule1);

                // change is emitted only by the actual pair. change_check therefore sees a change
                // when an update copies a different value, not when a set or reset event arrives.
                EventOutput eventOutput = new EventOutput("change", 1);
                eventOutput.setModule(ncesModule1);
                ncesModule1.addEventOutput(eventOutput);
                eventArc1 = new EventArc(transition1, eventOutput);
                ncesModule1.addEventArc(eventArc1);
                eventArc2 = new EventArc(transition2, eventOutput);
                ncesModule1.addEventArc(eventArc2); 

                NCES change_check = first.getNCESModule("change_check", "change_check");
                EventInput eventInput = change_check.getEventInput("change");

                eventArc1 = new EventArc(eventOutput, eventInput);
                first.addModulesEventArc(eventArc1); 

            }
		
	}
        
    /**
     * Like the three-argument bool_output2 form, but the label is taken from desired itself.
     */
    private void createOutputNCES2(NCES first, EventOutput desired) {
        String label = desired.getLabel();
        String varLabel = label;
            if (varLabel.indexOf("Set_") != -1) {
                varLabel = varLabel.substring(3, varLabel.length());
            } else if (varLabel.indexOf("Reset_") != -1) {
                varLabel = varLabel.substring(5, varLabel.length());
            }
            
            NCES ncesModule1 = null;
            if (((ncesModule1 = first.getNCESModule(varLabel, "bool_output2")) != null) 
                ||
                ((ncesModule1 = first.getNCESModule(varLabel, "bool_output")) != null)) {

                // Same routing as the other overloads: Set_ labels go to set_var, and all others
                // to reset_var.
                EventInput ei = ncesModule1.getEventInput((label.indexOf("Set_") != -1) ? "set_var" : "reset_var");

                if ((ei != null) && (!first.hasModulesEventArc(desired, ei))) {
                    EventArc eventArc1 = new EventArc(desired, ei);
                    first.addModulesEventArc(eventArc1);
                } else {
                    System.out.println("Error. EI not found in bool_output");
                    
                }
            
            } else { 
                
                ncesModule1 = new NCES(false, null);
                
                if (project instanceof LDProject) {

                    LDProject plc = (LDProject) project;
		
                    plc.getPLC();
                  
                    Vector plcOutputNames = plc.getPLCOutputVariables();
                    int plcOutputNamesSize = plcOutputNames.size();
                    for (int i = 0; i < plcOutputNamesSize; i++) {
                        String plcOutputName = (String) plcOutputNames.get(i);
                        
                        if (varLabel.substring(1).equals(plcOutputName)) {
                            ncesModule1.setPLCOutput();
                            break;
                        }               	
                    }    
                                    
                    if (!ncesModule1.isPLCOutput()) {
                        int[] addressRange = PLCType.getOutputAddressRange();   
                        String varLabelWithNumbers = varLabel.replaceAll("_", "");
                        
                        try {
                            Integer variableAddress = new Integer(varLabelWithNumbers);
                            if ((variableAddress.intValue() >= addressRange[0]) && (variableAddress.intValue() <= addressRange[1])) {
                                ncesModule1.setPLCOutput();
                            }	
                        } catch (NumberFormatException nf) {

                        }

                    }        
                                    
                }
                
                
                ncesModule1.setName(varLabel);
                ncesModule1.setType("bool_output2");
		
                Place tmpPlace1 = new Place("VarOFF_tmp", true);
                Place tmpPlace2 = new Place("VarON_tmp", false);
                Transition transition1 = new Transition("t1");
                Transition transition2 = new Transition("t2");
                ncesModule1.addPlace(tmpPlace1);
                ncesModule1.addPlace(tmpPlace2);
                ncesModule1.addTransition(transition1);
                ncesModule1.addTransition(transition2);

                FlowArc flowArc1 = new FlowArc(tmpPlace1, transition1);
                FlowArc flowArc2 = new FlowArc(transition1, tmpPlace2);
                FlowArc flowArc3 = new FlowArc(tmpPlace2, transition2);
                FlowArc flowArc4 = new FlowArc(transition2, tmpPlace1);
                ncesModule1.addFlowArc(flowArc1);
                ncesModule1.addFlowArc(flowArc2);
                ncesModule1.addFlowArc(flowArc3);
                ncesModule1.addFlowArc(flowArc4);

                EventInput eventInput1 = new EventInput("set_var", 1);
                EventInput eventInput2 = new EventInput("reset_var", 2);
                ncesModule1.addEventInput(eventInput1);
                ncesModule1.addEventInput(eventInput2);
                eventInput1.setModule(ncesModule1);	
                eventInput2.setModule(ncesModule1);

                EventArc eventArc1 = null;
                EventArc eventArc2 = null;
                
                // Only the triggering event gets an arc now; the opposite input is wired by later
                // calls that find this module.
                if (label.indexOf("Reset_") != -1) {
                    eventArc1 = new EventArc(desired, eventInput2);
                    first.addModulesEventArc(eventArc1);
                } else {
                    eventArc1 = new EventArc(desired, eventInput1);
                    first.addModulesEventArc(eventArc1);
                }
		
                eventArc1 = new EventArc(eventInput1, transition1);
                eventArc2 = new EventArc(eventInput2, transition2);
                ncesModule1.addEventArc(eventArc1);
                ncesModule1.addEventArc(eventArc2);
                
                //Actual value, copied from the temporary value on update
                
                Place place1 = new Place("VarOFF", true);
                Place place2 = new Place("VarON", false);
                transition1 = new Transition("t1");
                transition2 = new Transition("t2");
                ncesModule1.addPlace(place1);
                ncesModule1.addPlace(place2);
                ncesModule1.addTransition(transition1);
                ncesModule1.addTransition(transition2);

                flowArc1 = new FlowArc(place1, transition1);
                flowArc2 = new FlowArc(transition1, place2);
                flowArc3 = new FlowArc(place2, transition2);
                flowArc4 = new FlowArc(transition2, place1);
                ncesModule1.addFlowArc(flowArc1);
                ncesModule1.addFlowArc(flowArc2);
                ncesModule1.addFlowArc(flowArc3);
                ncesModule1.addFlowArc(flowArc4);

                EventInput update = new EventInput("update", 3);
                ncesModule1.addEventInput(update);
                update.setModule(ncesModule1);

                eventArc1 = new EventArc(update, transition1);
                eventArc2 = new EventArc(update, transition2);
                ncesModule1.addEventArc(eventArc1);
                ncesModule1.addEventArc(eventArc2);
                
                // The same copy-on-update guards as in the three-argument form: each actual
                // transition is guarded by the temporary place it copies.
                ConditionArc conditionArc1 = new ConditionArc(tmpPlace1, transition2);
                ConditionArc conditionArc2 = new ConditionArc(tmpPlace2, transition1);
                ncesModule1.addConditionArc(conditionArc1);
                ncesModule1.addConditionArc(conditionArc2);

                ConditionOutput conditionOutput1 = new ConditionOutput("var_0", 1);
                ConditionOutput conditionOutput2 = new ConditionOutput("var_1", 2);
                ncesModule1.addConditionOutput(conditionOutput1);
                ncesModule1.addConditionOutput(conditionOutput2);

                conditionOutput1.setModule(ncesModule1);	
                conditionOutput2.setModule(ncesModule1);	

                conditionArc1 = new ConditionArc(place1, conditionOutput1);
                conditionArc2 = new ConditionArc(place2, conditionOutput2);
                ncesModule1.addConditionArc(conditionArc1);
                ncesModule1.addConditionArc(conditionArc2);

                ConditionOutput tmpConditionOutput1 = new ConditionOutput("tmp_var_0", 3);
                ConditionOutput tmpConditionOutput2 = new ConditionOutput("tmp_var_1", 4);
                ncesModule1.addConditionOutput(tmpConditionOutput1);
                ncesModule1.addConditionOutput(tmpConditionOutput2);

                tmpConditionOutput1.setModule(ncesModule1);	
                tmpConditionOutput2.setModule(ncesModule1);	

                conditionArc1 = new ConditionArc(tmpPlace1, tmpConditionOutput1);
                conditionArc2 = new ConditionArc(tmpPlace2, tmpConditionOutput2);
                ncesModule1.addConditionArc(conditionArc1);
                ncesModule1.addConditionArc(conditionArc2);

                first.addNCESModule(ncesModule1);

                EventOutput eventOutput = new EventOutput("change", 1);
                eventOutput.setModule(ncesModule1);
                ncesModule1.addEventOutput(eventOutput);
                eventArc1 = new EventArc(transition1, eventOutput);
                ncesModule1.addEventArc(eventArc1);
                eventArc2 = new EventArc(transition2, eventOutput);
                ncesModule1.addEventArc(eventArc2); 

                NCES change_check = first.getNCESModule("change_check", "change_check");
                EventInput eventInput = change_check.getEventInput("change");

                eventArc1 = new EventArc(eventOutput, eventInput);
                first.addModulesEventArc(eventArc1); 

            }
		
	}
        
    /**
     * Creates a bool_output2 for varLabel with no event wired, or does nothing if a bool_output2
     * or bool_output of that name already exists. The name is used as given, with no prefix
     * stripping.
     */
    private void createOutputNCES2(NCES first, String varLabel) {
       
        NCES ncesModule1 = null;
        String lab = varLabel;
        
        if (((ncesModule1 = first.getNCESModule(lab, "bool_output2")) != null) 
            ||
            ((ncesModule1 = first.getNCESModule(lab, "bool_output")) != null)) {
            
        } else {
            
            ncesModule1 = new NCES(false, null);
            
            if (project instanceof LDProject) {
                    //Check if the variable is an output variable of the PLC or within its output address range
                    
                    LDProject plc = (LDProject) project;
                    plc.getPLC();
                    
                    Vector outputNames = plc.getPLCOutputVariables();
                    int outputNamesSize = outputNames.size();
                    for (int i = 0; i < outputNamesSize; i++) {
                        String outputName = (String) outputNames.get(i);
                        
                        // The PLC check compares the name minus its first character, so _x is
                        // matched against x.
                        if (lab.substring(1).equals(outputName)) {
                            ncesModule1.setPLCOutput();
                            break;
                        }               	
                    }    
                                    
                    if (!ncesModule1.isPLCOutput()) {
                        int[] addressRange = PLCType.getOutputAddressRange();
                        String varHasNumbers = lab.replaceAll("_", "");
                        try {
                            Integer iAddr = new Integer(varHasNumbers);
                            if ((iAddr.intValue() >= addressRange[0]) && (iAddr.intValue() <= addressRange[1])) {
                                ncesModule1.setPLCOutput();
                            }	
                        } catch (NumberFormatException nf) {

                        }

                    }        
                    
            }
            	
            ncesModule1.setName(lab);
            ncesModule1.setType("bool_output2");
	    
            Place tmpPlace1 = new Place("VarOFF_tmp", true);
            Place tmpPlace2 = new Place("VarON_tmp", false);
            Transition transition1 = new Transition("t1");
            Transition transition2 = new Transition("t2");
            ncesModule1.addPlace(tmpPlace1);
            ncesModule1.addPlace(tmpPlace2);
            ncesModule1.addTransition(transition1);
            ncesModule1.addTransition(transition2);

            FlowArc flowArc1 = new FlowArc(tmpPlace1, transition1);
            FlowArc flowArc2 = new FlowArc(transition1, tmpPlace2);
            FlowArc flowArc3 = new FlowArc(tmpPlace2, transition2);
            FlowArc flowArc4 = new FlowArc(transition2, tmpPlace1);
            ncesModule1.addFlowArc(flowArc1);
            ncesModule1.addFlowArc(flowArc2);
            ncesModule1.addFlowArc(flowArc3);
            ncesModule1.addFlowArc(flowArc4);
   
            EventInput eventInput1 = new EventInput("set_var", 1);
            EventInput eventInput2 = new EventInput("reset_var", 2);
            ncesModule1.addEventInput(eventInput1);
            ncesModule1.addEventInput(eventInput2);
            eventInput1.setModule(ncesModule1);	
            eventInput2.setModule(ncesModule1);

            EventArc eventArc1 = null;
            EventArc eventArc2 = null;

            eventArc1 = new EventArc(eventInput1, transition1);
            eventArc2 = new EventArc(eventInput2, transition2);
            ncesModule1.addEventArc(eventArc1);
            ncesModule1.addEventArc(eventArc2);
            
            //Actual value, copied from the temporary value on update
            
            Place place1 = new Place("VarOFF", true);
            Place place2 = new Place("VarON", false);
            transition1 = new Transition("t1");
            transition2 = new Transition("t2");
            ncesModule1.addPlace(place1);
            ncesModule1.addPlace(place2);
            ncesModule1.addTransition(transition1);
            ncesModule1.addTransition(transition2);

            flowArc1 = new FlowArc(place1, transition1);
            flowArc2 = new FlowArc(transition1, place2);
            flowArc3 = new FlowArc(place2, transition2);
            flowArc4 = new FlowArc(transition2, place1);
            ncesModule1.addFlowArc(flowArc1);
            ncesModule1.addFlowArc(flowArc2);
            ncesModule1.addFlowArc(flowArc3);
            ncesModule1.addFlowArc(flowArc4);

            EventInput update = new EventInput("update", 3);
            ncesModule1.addEventInput(update);
            update.setModule(ncesModule1);

            eventArc1 = new EventArc(update, transition1);
            eventArc2 = new EventArc(update, transition2);
            ncesModule1.addEventArc(eventArc1);
            ncesModule1.addEventArc(eventArc2);
            
            // The same guards as the other bool_output2 builders, so update copies VarON_tmp or
            // VarOFF_tmp into the actual pair.
            ConditionArc conditionArc1 = new ConditionArc(tmpPlace1, transition2);
            ConditionArc conditionArc2 = new ConditionArc(tmpPlace2, transition1);
            ncesModule1.addConditionArc(conditionArc1);
            ncesModule1.addConditionArc(conditionArc2);

            ConditionOutput conditionOutput1 = new ConditionOutput("var_0", 1);
            ConditionOutput conditionOutput2 = new ConditionOutput("var_1", 2);
            ncesModule1.addConditionOutput(conditionOutput1);
            ncesModule1.addConditionOutput(conditionOutput2);

            conditionOutput1.setModule(ncesModule1);	
            conditionOutput2.setModule(ncesModule1);	

            conditionArc1 = new ConditionArc(place1, conditionOutput1);
            conditionArc2 = new ConditionArc(place2, conditionOutput2);
            ncesModule1.addConditionArc(conditionArc1);
            ncesModule1.addConditionArc(conditionArc2);

            ConditionOutput tmpConditionOutput1 = new ConditionOutput("tmp_var_0", 3);
            ConditionOutput tmpConditionOutput2 = new ConditionOutput("tmp_var_1", 4);
            ncesModule1.addConditionOutput(tmpConditionOutput1);
            ncesModule1.addConditionOutput(tmpConditionOutput2);

            tmpConditionOutput1.setModule(ncesModule1);	
            tmpConditionOutput2.setModule(ncesModule1);	

            conditionArc1 = new ConditionArc(tmpPlace1, tmpConditionOutput1);
            conditionArc2 = new ConditionArc(tmpPlace2, tmpConditionOutput2);
            ncesModule1.addConditionArc(conditionArc1);
            ncesModule1.addConditionArc(conditionArc2);

            first.addNCESModule(ncesModule1);

            EventOutput eventOutput = new EventOutput("change", 1);
            eventOutput.setModule(ncesModule1);
            ncesModule1.addEventOutput(eventOutput);
            eventArc1 = new EventArc(transition1, eventOutput);
            ncesModule1.addEventArc(eventArc1);
            eventArc2 = new EventArc(transition2, eventOutput);
            ncesModule1.addEventArc(eventArc2); 

            NCES change_check = first.getNCESModule("change_check", "change_check");
            EventInput eventInput = change_check.getEventInput("change");

            eventArc1 = new EventArc(eventOutput, eventInput);
            first.addModulesEventArc(eventArc1); 
        }
		
	}    
        
        
        /**
          Parses LD instruction
         */            
	public NCES parseLDInstruction(NCES nces, Instruction ldInstruction) {
		// A null net is replaced by a new root, which is then returned.
		if (nces == null) {
		nces = new NCES(true, "ld");
	}

		// END(01) closes the scan loop. Every current output point gets a flow arc back to the
		// first of the net's input points, so control returns to the start. The input-point list
		// must hold a Place at index 0. Any other instruction leaves the net unchanged.
		if (ldInstruction.toString().equals("END(01)")) {
			Vector outputPoints = (Vector) nces.getNCESOutputPoints();
			Place GOTOPlace = (Place) ((Vector) nces.getNCESInputPoints()).get(0);

			int size = outputPoints.size();
			for (int i = 0; i < size; i++) {
				Transition transition = (Transition) outputPoints.get(i);
				nces.addFlowArc(new FlowArc(transition, GOTOPlace));
			}
		}
		return nces;
	}

        /**
         * Parses an LD AND block recursively.
         * It returns the vectors of transitions, negated transitions, condition arcs
         * and negated condition arcs of the block.
         */
	public Vector[] parseANDBlock(NCES nces, ANDBlock andBlock) {
		// A null net is replaced by a new root, which the recursive calls below share.
		if (nces == null) {
		nces = new NCES(true, "ld");
	}

		Object firstBlock = andBlock.getFirstBlock();
		Object secondBlock = andBlock.getSecondBlock();
		Object andBlockOutput = null;
		Vector firstTransitions = new Vector();
		Vector firstNegTransitions = new Vector();
		Vector secondTransitions = new Vector();
		Vector secondNegTransitions = new Vector();
		Vector firstBlockConditions = new Vector();
		Vector firstBlockNegConditions = new Vector();
		Vector secondBlockConditions = new Vector();
		Vector secondBlockNegConditions = new Vector();

		// The first block is parsed before the second, so its condition inputs and contact modules
		// are created first and its outputs can be emitted before the second block's
		// special-variable contact is read.
		if (firstBlock instanceof LDBlock) {
			Vector result[] = parseLDBlock(nces, (LDBlock) firstBlock);
			firstTransitions = result[0];
			firstNegTransitions = result[1];
			firstBlockConditions = result[2];
			firstBlockNegConditions = result[3];
			andBlockOutput = ((LDBlock) firstBlock).getOutput();
			// For an LDBlock first block with a Vector output, its outputs are emitted here on a
			// new place, and the output points become its transitions. The general emission
			// further down skips this case.
			if (andBlockOutput != null) {
				if (andBlockOutput instanceof Vector) {
					int placesSize = ((Vector) nces.getPlaces()).size();
					Place inputPlace = new Place("p" + (placesSize + 1), false);

					nces.addPlace(inputPlace);
					Vector omaVec = new Vector();
					createEOs(nces, (Block) firstBlock, inputPlace,
							  andBlockOutput,
							  firstTransitions, firstNegTransitions,
							  firstBlockConditions,
							  firstBlockNegConditions, omaVec);

					nces.setNCESOutputPoints(firstTransitions);
				}
			}
		}
		else if (firstBlock instanceof ANDBlock) {
			Vector result[] = parseANDBlock(nces, (ANDBlock) firstBlock);
			firstTransitions = result[0];
			firstNegTransitions = result[1];
			firstBlockConditions = result[2];
			firstBlockNegConditions = result[3];
			andBlockOutput = ((ANDBlock) firstBlock).getOutput();
		}
		else if (firstBlock instanceof ORBlock) {
			Vector result[] = parseORBlock(nces, (ORBlock) firstBlock);
			firstTransitions = result[0];
			firstNegTransitions = result[1];
			firstBlockConditions = result[2];
			firstBlockNegConditions = result[3];
			andBlockOutput = ((ORBlock) firstBlock).getOutput();
		}
		else if (firstBlock instanceof ANDLDBlock) {
			ANDLDBlock blockANDLDBlock = (ANDLDBlock) firstBlock;
			ANDBlock andBlocka = new ANDBlock(blockANDLDBlock.getFirstBlock(),
					blockANDLDBlock.getSecondBlock(),
					blockANDLDBlock.getOutput());
			Vector result[] = parseANDBlock(nces, andBlocka);
			firstTransitions = result[0];
			firstNegTransitions = result[1];
			firstBlockConditions = result[2];
			firstBlockNegConditions = result[3];
			andBlockOutput = andBlocka.getOutput();
		}
		else if (firstBlock instanceof ORLDBlock) {
			ORLDBlock blockORLDBlock = (ORLDBlock) firstBlock;
			ORBlock orBlocka = new ORBlock(blockORLDBlock.getFirstBlock(),
										   blockORLDBlock.getSecondBlock(),
										   blockORLDBlock.getOutput());
			Vector result[] = parseORBlock(nces, orBlocka);
			firstTransitions = result[0];
			firstNegTransitions = result[1];
			firstBlockConditions = result[2];
			firstBlockNegConditions = result[3];
			andBlockOutput = orBlocka.getOutput();

		}

		// A contact as second block gets a fresh transition pair. Its condition input is created
		// now unless the contact is a special variable. In that case it is created only after the
		// first block's outputs are emitted below, and only when the first block has an output.
		if (secondBlock instanceof Contact) {
			Contact c = (Contact) secondBlock;
			Transition transition = new Transition();
			Transition negTransition = new Transition();
			secondTransitions.add(transition);
			secondNegTransitions.add(negTransition);
			
			if (!specialVariable(c.toString())) {
				ConditionInput [] conditionInputArray = createCiForContact(nces, c);
				ConditionInput conditionInput = conditionInputArray[0];
				ConditionInput negConditionInput = conditionInputArray[1];

				ConditionArc secondBlockConditionArc = new ConditionArc(conditionInput, transition);
				ConditionArc secondBlockNegConditionArc = new ConditionArc(negConditionInput, negTransition);
				secondBlockConditions.add(secondBlockConditionArc);
				secondBlockNegConditions.add(secondBlockNegConditionArc);
			}
		}
		else if (secondBlock instanceof ANDBlock) {
			Vector result[] = parseANDBlock(nces, (ANDBlock) secondBlock);
			secondTransitions = result[0];
			secondNegTransitions = result[1];
			secondBlockConditions = result[2];
			secondBlockNegConditions = result[3];
		}
		else if (secondBlock instanceof ORBlock) {
			Vector result[] = parseORBlock(nces, (ORBlock) secondBlock);
			secondTransitions = result[0];
			secondNegTransitions = result[1];
			secondBlockConditions = result[2];
			secondBlockNegConditions = result[3];
		}
		else if (secondBlock instanceof ANDLDBlock) {
			ANDLDBlock blockANDLDBlock = (ANDLDBlock) secondBlock;
			Vector result[] = parseANDBlock(nces, new ANDBlock(
					blockANDLDBlock.getFirstBlock(),
					blockANDLDBlock.getSecondBlock(),
					blockANDLDBlock.getOutput()));

			secondTransitions = result[0];
			secondNegTransitions = result[1];
			secondBlockConditions = result[2];
			secondBlockNegConditions = result[3];
		}
		else if (secondBlock instanceof ORLDBlock) {
			ORLDBlock blockORLDBlock = (ORLDBlock) secondBlock;
			Vector result[] = parseORBlock(nces, new ORBlock(
					blockORLDBlock.getFirstBlock(),
					blockORLDBlock.getSecondBlock(),
					blockORLDBlock.getOutput()));
			secondTransitions = result[0];
			secondNegTransitions = result[1];
			secondBlockConditions = result[2];
			secondBlockNegConditions = result[3];
		}

		Vector[] om;
		om = new Vector[4];

		om[0] = new Vector();
		om[1] = new Vector();
		om[2] = new Vector();
		om[3] = new Vector();
		

		// When the first block has an output, the AND acts as a series split. The first block's
		// outputs are emitted, and only the second block's vectors are returned as the rung's
		// continuation.
		if (andBlockOutput != null) {
			
			om[0] = secondTransitions;
			om[1] = secondNegTransitions;
			om[2] = secondBlockConditions;
			om[3] = secondBlockNegConditions;

			System.out.println("First block output: "+andBlockOutput);

			// All negated transitions of the first block wait in trTransitions until a TR contact
			// or the rack's end turns them into output points.
			trTransitions.addAll(firstNegTransitions);
			
			if (andBlockOutput instanceof Coil) {
			    // An output coil named TR plus one character (length 3) marks a TR. Its digit is
			    // stored for each negated transition when it is 0 to 7; for example, TR3 stores 3.
			    // A non-digit character makes the Byte constructor throw NumberFormatException.
			    if (((Coil)andBlockOutput).toString().indexOf("TR")==0
			    	&&
			    	((Coil)andBlockOutput).toString().length()==3) {
				
				    Byte coilNum = new Byte(andBlockOutput.toString().substring(2,3));
				   
				    if (coilNum.byteValue() > -1 && coilNum.byteValue() < 8) {
				 		int tirSize = firstNegTransitions.size();
					    for (int int_1 = 0; int_1 < tirSize; int_1++) {
					    	trHashtable.put(firstNegTransitions.get(int_1), coilNum);
					    }
				    }
			    } 
			}
			
			if (andBlockOutput != null) {
				// CREATE eventOutputs
				
				if (!(andBlockOutput instanceof Vector) || ((firstBlock instanceof ANDBlock) || (firstBlock instanceof ORBlock))) {

					// Emission runs for a non-Vector output, or for a Vector output whose first
					// block is an ANDBlock or ORBlock. The LDBlock case with a Vector output was
					// emitted above.
					int placesSize = ((Vector) nces.getPlaces()).size();
					Place inputPlace = new Place("p" + (placesSize + 1), false);

					nces.addPlace(inputPlace);
					createEOs(nces, (Block) firstBlock, inputPlace,
							  andBlockOutput,
							  firstTransitions, firstNegTransitions,
							  firstBlockConditions,
							  firstBlockNegConditions, new Vector());

					//Mark output points of second block, although there cannot be many output points if block is contact.
					if (secondBlock instanceof Contact) {
					    // The deferred condition input of a special-variable contact is created
					    // here, after the first block's events. Its arcs are added to
					    // secondBlockConditions, which is the same vector as om[2], so the caller
					    // receives them.
					    Contact c = (Contact) secondBlock;
					    Transition transition = (Transition) secondTransitions.get(0);
					    Transition negTransition = (Transition) secondNegTransitions.get(0);

					    if (specialVariable(c.toString())) {
					    	ConditionInput [] conditionInputArray = createCiForContact(nces, c);
					    	ConditionInput conditionInput = conditionInputArray[0];
					    	ConditionInput negConditionInput = conditionInputArray[1];
					    	ConditionArc secondBlockConditionArc = new ConditionArc(conditionInput, transition);
					    	ConditionArc secondBlockNegConditionArc = new ConditionArc(negConditionInput, negTransition);
					    	secondBlockConditions.add(secondBlockConditionArc);
					    	secondBlockNegConditions.add(secondBlockNegConditionArc);
					    }

					}
					// The output points become the first block's positive transitions. The place
					// the caller creates for the second block is then entered from them.
					nces.setNCESOutputPoints(firstTransitions);
				}	
			}
		} else { // when there is no output for the first block
			
			// With no output, the block is a plain conjunction. Its negation is the union of both
			// negated sets, so either operand being false fires a negated transition.
			om[1].addAll(firstNegTransitions);
			om[1].addAll(secondNegTransitions);
			om[3].addAll(firstBlockNegConditions);
			om[3].addAll(secondBlockNegConditions);

			
			// The positive side is a product. For each first-block transition f and each
			// second-block transition s, a new transition gets copies of the condition arcs that
			// guard f and s. For example, 2 first and 3 second transitions give 6 combined
			// transitions.
			int fpSize = firstTransitions.size();
			for (int i = 0; i < fpSize; i++) {
				Transition firstPointsTran = (Transition) firstTransitions.get(i);
				Vector relatedConditions = new Vector();
				int fbcSize = firstBlockConditions.size();
				for (int j = 0; j < fbcSize; j++) {
					if ((Transition) ((ConditionArc) firstBlockConditions.get(j)).getPair().getTo() ==
						firstPointsTran) {
						relatedConditions.add(firstBlockConditions.get(j));
					}
				}

				int spSize = secondTransitions.size();
				for (int j = 0; j < spSize; j++) {
					Transition secondPointsTran = (Transition) secondTransitions.get(j);
					Transition sofoppuntran = new Transition();

					int relSize = relatedConditions.size();
					for (int k = 0; k < relSize; k++) {
						ConditionArc preceedingConditionArcs = (ConditionArc) relatedConditions.get(k);
						ConditionArc relatedConditionArcs = new ConditionArc(
								preceedingConditionArcs.getPair().getFrom(),
								sofoppuntran);
						om[2].add(relatedConditionArcs);
					}
					int sbcSize = secondBlockConditions.size();
					for (int k = 0; k < sbcSize; k++) {
						ConditionArc lp = (ConditionArc) secondBlockConditions.get(k);
						if (lp.getPair().getTo().equals(secondPointsTran)) {
							om[2].add(new ConditionArc(lp.getPair().getFrom(), sofoppuntran));
						}
					}
					om[0].add(sofoppuntran);
				}
			}
			
		}
		return om;
	}

        /**
          Parses LD ORBlock
         */                    
	public Vector[] parseORBlock(NCES nces, ORBlock orBlock) {
		// A null net is replaced by a new root, which the recursive calls below share.
		if (nces == null) {
		nces = new NCES(true, "ld");
	}

		Object firstBlock = orBlock.getFirstBlock();
		Object secondBlock = orBlock.getSecondBlock();
		Vector firstTransitions = new Vector();
		Vector firstNegTransitions = new Vector();
		Vector secondTransitions = new Vector();
		Vector secondNegTransitions = new Vector();
		Vector firstBlockConditions = new Vector();
		Vector firstBlockNegConditions = new Vector();
		Vector secondBlockConditions = new Vector();
		Vector secondBlockNegConditions = new Vector();

		if (firstBlock instanceof LDBlock) {
			Vector result[] = parseLDBlock(nces, (LDBlock) firstBlock);
			firstTransitions = result[0];
			firstNegTransitions = result[1];
			firstBlockConditions = result[2];
			firstBlockNegConditions = result[3];
		}
		else if (firstBlock instanceof ANDBlock) {
			Vector result[] = parseANDBlock(nces, (ANDBlock) firstBlock);
			firstTransitions = result[0];
			firstNegTransitions = result[1];
			firstBlockConditions = result[2];
			firstBlockNegConditions = result[3];
		}
		else if (firstBlock instanceof ORBlock) {
			Vector result[] = parseORBlock(nces, (ORBlock) firstBlock);
			firstTransitions = result[0];
			firstNegTransitions = result[1];
			firstBlockConditions = result[2];
			firstBlockNegConditions = result[3];
		}
		else if (firstBlock instanceof ANDLDBlock) {
			ANDLDBlock blockANDLDBlock = (ANDLDBlock) firstBlock;
			Vector result[] = parseANDBlock(nces, new ANDBlock(
					blockANDLDBlock.getFirstBlock(),
					blockANDLDBlock.getSecondBlock(),
					blockANDLDBlock.getOutput()));
			firstTransitions = result[0];
			firstNegTransitions = result[1];
			firstBlockConditions = result[2];
			firstBlockNegConditions = result[3];
		}
		else if (firstBlock instanceof ORLDBlock) {
			ORLDBlock blockORLDBlock = (ORLDBlock) firstBlock;
			Vector result[] = parseORBlock(nces, new ORBlock(
					blockORLDBlock.getFirstBlock(),
					blockORLDBlock.getSecondBlock(),
					blockORLDBlock.getOutput()));
			firstTransitions = result[0];
			firstNegTransitions = result[1];
			firstBlockConditions = result[2];
			firstBlockNegConditions = result[3];
		}

		// For a contact, the positive arc goes into firstBlockConditions rather than
		// secondBlockConditions. Both end up in om[2], so the result is the same. Unlike
		// parseANDBlock, this path makes no special-variable exception.
		if (secondBlock instanceof Contact) {
			Contact c = (Contact) secondBlock;
			Transition transition = new Transition();
			Transition negTransition = new Transition();
			secondTransitions.add(transition);
			secondNegTransitions.add(negTransition);

			ConditionInput [] conditionInputArray = createCiForContact(nces, c);
			ConditionInput conditionInput = conditionInputArray[0];
			ConditionInput negConditionInput = conditionInputArray[1];

			ConditionArc secondBlockConditionArc = new ConditionArc(conditionInput, transition);
			ConditionArc secondBlockNegConditionArc = new ConditionArc(negConditionInput, negTransition);
			firstBlockConditions.add(secondBlockConditionArc);

			secondBlockNegConditions.add(secondBlockNegConditionArc);
		}
		else if (secondBlock instanceof ANDBlock) {
			Vector result[] = parseANDBlock(nces, (ANDBlock) secondBlock);
			secondTransitions = result[0];
			secondNegTransitions = result[1];
			secondBlockConditions = result[2];
			secondBlockNegConditions = result[3];
		}
		else if (secondBlock instanceof ORBlock) {
			Vector result[] = parseORBlock(nces, (ORBlock) secondBlock);
			secondTransitions = result[0];
			secondNegTransitions = result[1];
			secondBlockConditions = result[2];
			secondBlockNegConditions = result[3];
		}
		else if (secondBlock instanceof ANDLDBlock) {
			ANDLDBlock blockANDLDBlock = (ANDLDBlock) secondBlock;
			Vector result[] = parseANDBlock(nces, new ANDBlock(
					blockANDLDBlock.getFirstBlock(),
					blockANDLDBlock.getSecondBlock(),
					blockANDLDBlock.getOutput()));
			secondTransitions = result[0];
			secondNegTransitions = result[1];
			secondBlockConditions = result[2];
			secondBlockNegConditions = result[3];

		}
		else if (secondBlock instanceof ORLDBlock) {
			ORLDBlock blockORLDBlock = (ORLDBlock) secondBlock;

			Vector result[] = parseORBlock(nces, new ORBlock(
					blockORLDBlock.getFirstBlock(),
					blockORLDBlock.getSecondBlock(),
					blockORLDBlock.getOutput()));
			secondTransitions = result[0];
			secondNegTransitions = result[1];
			secondBlockConditions = result[2];
			secondBlockNegConditions = result[3];

		}

		Vector[] om;
		om = new Vector[4];

		om[0] = new Vector();
		om[1] = new Vector();
		om[2] = new Vector();
		om[3] = new Vector();

		// The positive side is a union: either operand's transitions, each with its own
		// conditions, may fire.
		om[0].addAll(firstTransitions);
		om[0].addAll(secondTransitions);
		om[2].addAll(firstBlockConditions);
		om[2].addAll(secondBlockConditions);

		// The negated side is a product, since the OR is false only when both operands are. Each
		// pair of negated transitions gets one new transition guarded by both sets of negated
		// conditions. For example, 1 and 2 negated transitions give 2 combined ones.
		int fntSize = firstNegTransitions.size();
		for (int i = 0; i < fntSize; i++) {
			Transition firstNegPoints = (Transition) firstNegTransitions.get(i);
			Vector relatedConditions = new Vector();
			int fnbcSize = firstBlockNegConditions.size();
			for (int j = 0; j < fnbcSize; j++) {
				if ((Transition) ((ConditionArc) firstBlockNegConditions.get(j)).getPair().getTo() == firstNegPoints) {
					relatedConditions.add(firstBlockNegConditions.get(j));
				}
			}
			int fpSize = secondNegTransitions.size();
			for (int j = 0; j < fpSize; j++) {
				Transition secondNegPoints = (Transition) secondNegTransitions.get(j);
				Transition nsofoppuntran = new Transition();
				int rbcSize = relatedConditions.size();
				for (int k = 0; k < rbcSize; k++) {
					ConditionArc preceedingConditionArcs = (ConditionArc) relatedConditions.get(k);
					ConditionArc relatedConditionArcs = new ConditionArc(preceedingConditionArcs.getPair().getFrom(), nsofoppuntran);
					om[3].add(relatedConditionArcs);
				}
				int fnbcrSize = secondBlockNegConditions.size();
				for (int k = 0; k < fnbcrSize; k++) {
					ConditionArc lp = (ConditionArc) secondBlockNegConditions.get(k);
					if (lp.getPair().getTo().equals(secondNegPoints)) {
						om[3].add(new ConditionArc(lp.getPair().getFrom(), nsofoppuntran));
					}
				}
				om[1].add(nsofoppuntran);
			}

		}
		return om;
	}
        
        /** Checks if the given label is one of the special variables,
          * i.e. variables that are changed in the middle of the cycle.
          * @param label the variable label
          */                    
	private boolean specialVariable(String label) {
		// The same test as isSpecialVariable, but callers here pass the contact text unchanged.
		int size = specialVariables.size();
		for (int i = 0; i < size; i++) {
			if (label.equals((String) specialVariables.get(i))) {
				return true;
			}
		}
		return false;
	}
	
        /**
         * Creates appropriate contact NCES's to the system.
         * 
         * @param nces parent NCES
         * @param c the contact
         * @return the condition input of the contact and its negation
         */
	public ConditionInput[] createCiForContact(NCES nces, Contact c) {
	    
	    ConditionInput conditionInput = null;
	    ConditionInput negConditionInput = null;
	    String varLabel = c.toString();
            // v1 is the bare name used for the CMP lookup. The first four characters are removed
            // when not_ occurs, and then one leading underscore; for example, not_x gives x and _y
            // gives y.
            String v1 = varLabel;
	    if (varLabel.indexOf("not_") != -1) {
		v1 = varLabel.substring(4, varLabel.length());
	    }
	    if (v1.indexOf("_") == 0) {
		v1 = v1.substring(1, v1.length());
	    }
	    // A bare name found among the keys left by the last CMP(20) is replaced by its composed
	    // label. A closed contact gets not_ in front.
	    Enumeration enum1 = cmpHash.keys();
	    while (enum1.hasMoreElements()) {
		String st = (String) enum1.nextElement();
		if (v1.equals(st)) {
		    if (c.isClosed()) {
		    	varLabel = "not_"+cmpHash.get(st);
		    } else {
		    	varLabel = (String) cmpHash.get(st);
		    }
		    break;
		}
	    }
	    // The lookup uses the contact's own text, not the CMP label. For a new contact, both
	    // inputs are added and numbered in turn. For example, for an open contact a with 2 inputs
	    // already present, not_a is number 3 and _a is number 4. A closed contact with label not_a
	    // gives not_a and _a.
	    if ((conditionInput = nces.getConditionInput(c.toString())) == null) {
		if (c.isClosed()) {
			conditionInput = new ConditionInput(varLabel, nces.getNumberOfCI() + 1);
			nces.addConditionInput(conditionInput);
                        String nlab = varLabel.substring(4, varLabel.length());
                        negConditionInput = new ConditionInput("_"+nlab, nces.getNumberOfCI() + 1);
			nces.addConditionInput(negConditionInput);			
		} else {
			negConditionInput = new ConditionInput("not_".concat(varLabel), nces.getNumberOfCI() + 1);
			nces.addConditionInput(negConditionInput);			
			conditionInput = new ConditionInput("_"+varLabel, nces.getNumberOfCI() + 1);
			nces.addConditionInput(conditionInput);			
		}
		conditionInput.setModule(nces);
		negConditionInput.setModule(nces);
		// Both inputs get module links; the first call usually creates the variable module and the
		// second finds and links it.
		createContactNCES(nces, conditionInput);
		createContactNCES(nces, negConditionInput);
	    } else {
		// For a known contact, only the negation is looked up by label; conditionInput is the one
		// already found above.
		if (varLabel.indexOf("not_") != -1) {
		    negConditionInput = nces.getConditionInput("_" + varLabel.substring(4, varLabel.length()));
		} else {
		    negConditionInput = nces.getConditionInput("not_".concat(varLabel));
		}

	    }

		ConditionInput conditionInputArray[];
		conditionInputArray = new ConditionInput[2];
		conditionInputArray[0] = conditionInput;		
		conditionInputArray[1] = negConditionInput;
		return conditionInputArray;
	    }

        /**
          Parses LD Block
         */                    
	public Vector[] parseLDBlock(NCES nces, LDBlock ldBlock) {
		
		if (nces == null) {
		nces = new NCES(true, "ld");
	}

		// A null contact gives four empty vectors, which parseLDRack treats as a block without
		// output.
		Contact c = ldBlock.getContact();
		Vector[] om;
		om = new Vector[4];
		om[0] = new Vector();
		om[1] = new Vector();
		om[2] = new Vector();
		om[3] = new Vector();
		
		if (c != null) {
		    
			ConditionInput [] conditionInputArray = createCiForContact(nces, c);
			ConditionInput conditionInput = conditionInputArray[0];
			ConditionInput negConditionInput = conditionInputArray[1];

			// One transition is guarded by the contact's input and one negated transition by its
			// negation. The caller decides where they lead.
			Transition transition = new Transition();
			Transition negTransition = new Transition();
			om[0].add(transition);
			om[1].add(negTransition);

			ConditionArc conditionArc = new ConditionArc(conditionInput, transition);
			ConditionArc negConditionArc = new ConditionArc(negConditionInput, negTransition);

			om[2].add(conditionArc);

			om[3].add(negConditionArc);
			
			String lab = c.toString();
			
			// A contact named TR plus one digit releases pending TR transitions stored with a
			// higher digit. They are added to the net's output points and removed from both TR
			// collections. For example, with pending transitions from TR1 and TR4 and contact TR2,
			// only the TR4 one is released.
			if (lab.indexOf("TR")==0
			    	&&
			    	lab.length()==3) {
			
			    // Check the numbers of TRS

			    Byte trnum = new Byte(lab.substring(2,3));
			    Object ttempObj = null;
			    
			     //Shrink trTransitions-vector
			    int omaVecSize = trTransitions.size();
			    Vector varats = new Vector();
			    for (int jjj=0; jjj<omaVecSize; jjj++) {
				ttempObj = (trTransitions.get(jjj));
				
				Byte bbte = ((Byte)trHashtable.get(ttempObj));
				if (bbte != null) {
				    if (bbte.byteValue() > trnum.byteValue()) {
					varats.add(ttempObj);
					trHashtable.remove(ttempObj);
				    }
				    
				}

			    }
			    
			    // The released transitions are appended to the list returned by
			    // getNCESOutputPoints itself.
			    List nceses = nces.getNCESOutputPoints();	
			    if (!varats.isEmpty()) {
				nceses.addAll(varats);
				trTransitions.removeAll(varats);
			    }
			}
			
		}			
	   	return om;
	}

        /**
          Flowchart projects are not parsed; always returns null.
         */                    
	public NCES parseFlowchartProject(FlowchartProject flowchartProject) {
		return null;
	}

	public NCES getParsedProject() {
	    // Null unless the one-argument constructor ran with an LDProject.
	    return parsedProject;
	}
	
        /**
          Marks its input parameter as a special variable.
          Special variables are changed in the middle of the cycle.
         */                    
	public void addSpecialVariable(String varLabel) {
	    // Appends to the current vector. parseLDProject later swaps in the vector the project
	    // returns, so an earlier addition counts only if it is in that vector.
	    specialVariables.add(varLabel);
	}
        
}
