/*
 * Translates one bit-logic code line into Petri-net-like NCES structure: places, true/false
 * transitions, flow arcs, and links to one module per operand. parse first makes sure the root
 * NCES holds a module named "RLO", then dispatches on the instruction name. Each logic step chains
 * onto the transitions currently stored as the NCES output points and then replaces or extends
 * that set, so lines must be fed in program order. Assign, set and reset wire those output points
 * to the operand module and mark them terminal. The next logic instruction uses that terminal flag
 * to decide what to chain onto.
 */
package fi.dalviria.pe.movida.siemens.parser;

import fi.dalviria.pe.movida.nces.ConditionArc;
import fi.dalviria.pe.movida.nces.ConditionInput;
import fi.dalviria.pe.movida.nces.ConditionOutput;
import fi.dalviria.pe.movida.nces.EventInput;
import fi.dalviria.pe.movida.nces.FlowArc;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESFactory;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.siemens.awl.CodeLine;
import fi.dalviria.pe.movida.siemens.awl.Instruction;
import fi.dalviria.pe.movida.siemens.awl.Operand;

import java.util.Vector;

public class IBitParser extends InstructionParser {
	/**
	 * Action codes passed to createAssignInstruction. They choose which output points drive the
	 * operand's set and reset events.
	 */
	private static final int ASSIGN = 1;
	private static final int SET = 2;
	private static final int RESET = 3;

	/**
	 * Partner parser in a two-way link kept by setInstructionParser.
	 */
	private InstructionParser instructionParser;

	public InstructionParser getInstructionParser() {
		return instructionParser;
	}

	/**
	 * The identity check makes a repeated call with the same parser return at once, without
	 * calling setIBitParser again. Passing null clears only this side of the link.
	 */
	public void setInstructionParser(InstructionParser instructionParser) {
		if (this.instructionParser != instructionParser) {
			this.instructionParser = instructionParser;
			if (instructionParser != null) {
				instructionParser.setIBitParser(this);
			}
		}
	}

	/**
	 * Static entry point for one line. The RLO module is found or created on the root NCES before
	 * any branch runs, so every create method reached from here can look it up by name.
	 */
	public static void parse(CodeLine codeLine, NCES nces) {
		Instruction instruction = codeLine.getInstruction();
		Operand operand1 = codeLine.getOperand1();
		// Add RLO
		NCES rlo;

		// The RLO module lives on the root, not on nces, so all nested NCES share one
		// result-of-logic module.
		String roleName = "RLO";
		NCES rootNCES = nces.getRootNCES();
		if ((rlo = rootNCES.getNCESModule(roleName)) == null) {
			rlo = NCESFactory.getInstance().createBoolOutput(false);
			rlo.setName(roleName);
			rootNCES.addNCESModule(rlo);
		}

		// Instruction names are matched exactly and case-sensitively. Names not listed here, such
		// as "A(", fall through to IUnknownParser.
		if ("A".equals(instruction.getName())) {
			createAndInstruction(codeLine, nces);
		} else if ("AN".equals(instruction.getName())) {
			createAndNotInstruction(codeLine, nces);
		} else if ("O".equals(instruction.getName())) {
			createOrInstruction(codeLine, nces);
		} else if ("ON".equals(instruction.getName())) {
			createOrNotInstruction(codeLine, nces);
		} else if ("=".equals(instruction.getName())) {
			createAssignInstruction(codeLine, nces, ASSIGN);
		} else if ("R".equals(instruction.getName())) {
			// R on a counter or timer operand, and S on a counter operand, go to the specialised
			// parsers. Only plain bits reach createAssignInstruction.
			if (operand1.isCounter()) {
				ICounterParser.parse(codeLine, nces);
			} else if (operand1.isTimer()) {
				ITimerParser.parse(codeLine, nces);
			} else {
				createAssignInstruction(codeLine, nces, RESET);
			}
		} else if ("S".equals(instruction.getName())) {
			if (operand1.isCounter()) {
				ICounterParser.parse(codeLine, nces);
			} else {
				createAssignInstruction(codeLine, nces, SET);
			}
		} else if ("NOT".equals(instruction.getName())) {
			createNotInstruction(codeLine, nces, rlo);
		} else if (")".equals(instruction.getName())) {
			createTerminalInstruction(codeLine, nces);
		} else {
			IUnknownParser.parse(codeLine, nces);
		}
	}

	/**
	 * Models "A": a new place feeds a true and a false transition. Output points that are terminal
	 * or true-path flow into the place, so the AND is only evaluated while the chain so far is
	 * true.
	 */
	private static void createAndInstruction(CodeLine codeLine, NCES nces) {
		// Create new place
		int numberOfPlaces = nces.getNumberOfPlaces();
		// Names come from the current counts on this nces. For example, with 3 places and 4
		// transitions the new elements are p4, t5 and t6.
		Place place = new Place("p" + (numberOfPlaces + 1), false, codeLine.toString());
		nces.addPlace(place);
		// Create new transitions
		int numberOfTransitions = nces.getNumberOfTransitions();
		Transition trueTransition = new Transition("t" + (numberOfTransitions + 1));
		trueTransition.setTruePath(true);
		nces.addTransition(trueTransition);
		Transition falseTransition = new Transition("t" + (numberOfTransitions + 2));
		falseTransition.setTruePath(false);
		nces.addTransition(falseTransition);
		// Create new Flow Arcs
		FlowArc trueArc = new FlowArc(place, trueTransition);
		FlowArc falseArc = new FlowArc(place, falseTransition);
		nces.addFlowArc(trueArc);
		nces.addFlowArc(falseArc);
		// Connect output points to new place
		boolean trueExist = false;
		// Only terminal or true-path points continue into the AND. A false point from an earlier
		// step stays unconnected here, since its branch already ended false.
		for (Transition transition : nces.getNCESOutputPoints()) {
			if (transition.isInstructionTerminal() || transition.isTruePath()) {
				FlowArc flowArc = new FlowArc(transition, place);
				nces.addFlowArc(flowArc);
				trueExist = true;
			}
		}
		// If no true path, connect all transitions to the new place
		if (!trueExist) {
			for (Transition transition : nces.getNCESOutputPoints()) {
				FlowArc flowArc = new FlowArc(transition, place);
				nces.addFlowArc(flowArc);
			}
		}
		// Set new transitions as NCES output points and remove existing
		// output points
		nces.getNCESOutputPoints().removeAll(nces.getNCESOutputPoints());
		// The list was emptied just above, so after these adds the true and false transitions of
		// this step are the only output points.
		nces.getNCESOutputPoints().add(trueTransition);
		nces.getNCESOutputPoints().add(falseTransition);
		// Find NCES module by operand1 name
		String operand1 = codeLine.getOperand1().getName();
		NCES rootNCES = nces.getRootNCES();
		NCES input = rootNCES.getNCESModule(operand1);
		// An operand with no module yet gets one by area: input, output or memory. For any other
		// operand, input stays null and the operand and RLO wiring is skipped.
		if (input == null) {
			if (codeLine.getOperand1().isInput()) {
				input = NCESFactory.getInstance().createBoolInput(false);
			} else if (codeLine.getOperand1().isOutput()) {
				input = NCESFactory.getInstance().createBoolOutput2(false);
			} else if (codeLine.getOperand1().isMemory()) {
				input = NCESFactory.getInstance().createBoolOutput(false);
			}
		}

		if (input != null) {
			input.setName(operand1);
			rootNCES.addNCESModule(input);
			String value0 = null;
			String value1 = null;

			ConditionOutput output0;
			ConditionOutput output1;

			// BOOL_OUTPUT2 modules expose their value through tmp_var_0 and tmp_var_1 instead of
			// var_0 and var_1.
			if (!input.getType().equals(NCESFactory.BOOL_OUTPUT2)) {
				output0 = input.getConditionOutput("var_0");
				output1 = input.getConditionOutput("var_1");
			} else {
				output0 = input.getConditionOutput("tmp_var_0");
				output1 = input.getConditionOutput("tmp_var_1");
			}

			// The true transition is conditioned on the operand being 1 and the false one on it
			// being 0. The last argument is the label of the link.
			NCESFactory.interconnect(output0, falseTransition, "not_" + operand1);
			NCESFactory.interconnect(output1, trueTransition, operand1);
			// Connect RLO
			NCES rlo = rootNCES.getNCESModule("RLO");
			// Firing the true transition sets RLO and firing the false one resets it, so RLO
			// follows the outcome of this step.
			if (rlo != null) {
				EventInput set = rlo.getEventInput("set_var");
				EventInput reset = rlo.getEventInput("reset_var");
				NCESFactory.interconnect(trueTransition, set, "set_rlo");
				NCESFactory.interconnect(falseTransition, reset, "reset_rlo");
			}
		}
	}

	/**
	 * Same structure as createAndInstruction, but the operand's conditions are swapped, so the
	 * true path needs the operand to be 0.
	 */
	private static void createAndNotInstruction(CodeLine codeLine, NCES nces) {
		// Create new place
		int numberOfPlaces = nces.getNumberOfPlaces();
		Place place = new Place("p" + (numberOfPlaces + 1), false, codeLine.toString());
		nces.addPlace(place);
		// Create new transitions
		int numberOfTransitions = nces.getNumberOfTransitions();
		Transition trueTransition = new Transition("t" + (numberOfTransitions + 1));
		trueTransition.setTruePath(true);
		nces.addTransition(trueTransition);
		Transition falseTransition = new Transition("t" + (numberOfTransitions + 2));
		falseTransition.setTruePath(false);
		nces.addTransition(falseTransition);
		// Create new flow arcs
		FlowArc trueArc = new FlowArc(place, trueTransition);
		FlowArc falseArc = new FlowArc(place, falseTransition);
		nces.addFlowArc(trueArc);
		nces.addFlowArc(falseArc);
		// Connect output points to new place
		boolean trueExist = false;
		for (Transition transition : nces.getNCESOutputPoints()) {
			if (transition.isInstructionTerminal() || transition.isTruePath()) {
				FlowArc flowArc = new FlowArc(transition, place);
				nces.addFlowArc(flowArc);
				trueExist = true;
			}
		}
		// If no true path, connect all transitions to the new place
		if (!trueExist) {
			for (Transition transition : nces.getNCESOutputPoints()) {
				FlowArc flowArc = new FlowArc(transition, place);
				nces.addFlowArc(flowArc);
			}
		}
		// Set new transitions as NCES output points and remove existing
		// output points
		nces.getNCESOutputPoints().removeAll(nces.getNCESOutputPoints());
		nces.getNCESOutputPoints().add(trueTransition);
		nces.getNCESOutputPoints().add(falseTransition);
		// Find NCES module by operand1 name
		String operand1 = codeLine.getOperand1().getName();
		NCES rootNCES = nces.getRootNCES();
		NCES input = rootNCES.getNCESModule(operand1);
		if (input == null) {
			if (codeLine.getOperand1().isInput()) {
				input = NCESFactory.getInstance().createBoolInput(false);
			} else if (codeLine.getOperand1().isOutput()) {
				input = NCESFactory.getInstance().createBoolOutput2(false);
			} else if (codeLine.getOperand1().isMemory()) {
				input = NCESFactory.getInstance().createBoolOutput(false);
			}
		}

		if (input != null) {
			input.setName(operand1);
			rootNCES.addNCESModule(input);

			String value0 = null;
			String value1 = null;

			ConditionOutput output0;
			ConditionOutput output1;

			if (!input.getType().equals(NCESFactory.BOOL_OUTPUT2)) {
				output0 = input.getConditionOutput("var_0");
				output1 = input.getConditionOutput("var_1");
			} else {
				output0 = input.getConditionOutput("tmp_var_0");
				output1 = input.getConditionOutput("tmp_var_1");
			}

			// Swapped relative to "A": a 0 value (var_0) enables the true transition and a 1 value
			// (var_1) enables the false one.
			NCESFactory.interconnect(output0, trueTransition, "not_" + operand1);
			NCESFactory.interconnect(output1, falseTransition, operand1);
			// Connect RLO
			NCES rlo = rootNCES.getNCESModule("RLO");
			if (rlo != null) {
				EventInput set = rlo.getEventInput("set_var");
				EventInput reset = rlo.getEventInput("reset_var");
				NCESFactory.interconnect(trueTransition, set, "set_rlo");
				NCESFactory.interconnect(falseTransition, reset, "reset_rlo");
			}
		}

	}

	/**
	 * Models "O": the new place is entered from terminal or false-path points, so the OR is tested
	 * only when the chain so far failed. Earlier true outcomes pass through unchanged.
	 */
	private static void createOrInstruction(CodeLine codeLine, NCES nces) {
		// Create new place
		int numberOfPlaces = nces.getNumberOfPlaces();
		Place place = new Place("p" + (numberOfPlaces + 1), false, codeLine.toString());
		nces.addPlace(place);
		// Create new transitions
		int numberOfTransitions = nces.getNumberOfTransitions();
		Transition trueTransition = new Transition("t" + (numberOfTransitions + 1));
		trueTransition.setTruePath(true);
		nces.addTransition(trueTransition);
		Transition falseTransition = new Transition("t" + (numberOfTransitions + 2));
		falseTransition.setTruePath(false);
		// The false transition is marked terminal at once, so a following AND chains onto it as
		// well as onto true points.
		falseTransition.setInstructionTerminal(true);
		nces.addTransition(falseTransition);
		// Create new flow arcs
		FlowArc trueArc = new FlowArc(place, trueTransition);
		FlowArc falseArc = new FlowArc(place, falseTransition);
		nces.addFlowArc(trueArc);
		nces.addFlowArc(falseArc);
		// Connect terminal and false output points to new place
		boolean trueExist = false;
		for (Transition transition : nces.getNCESOutputPoints()) {
			// Unlike the AND steps there is no fallback here. If no point is terminal or false,
			// the new place gets no incoming arc.
			if (transition.isInstructionTerminal() || !transition.isTruePath()) {
				FlowArc flowArc = new FlowArc(transition, place);
				nces.addFlowArc(flowArc);
				trueExist = true;
			}
		}
		// Add new output points
		Vector<Transition> outputPoints = new Vector<Transition>();
		// A new list is built rather than editing the live one, because the old points are still
		// read in the loop below.
		outputPoints.add(trueTransition);
		outputPoints.add(falseTransition);
		// Keep old non-terminal transitions as output points
		for (Transition transition : nces.getNCESOutputPoints()) {
			// Old non-terminal points stay as output points next to the new pair. For example, an
			// earlier true transition remains one of the ways the OR can succeed.
			if (!transition.isInstructionTerminal()) {
				outputPoints.add(transition);
			}
		}
		// Replaces the whole output-point set, unlike the AND steps, which clear and refill the
		// existing list.
		nces.setNCESOutputPoints(outputPoints);
		// Find NCES module by operand1 name
		String operand1 = codeLine.getOperand1().getName();
		NCES rootNCES = nces.getRootNCES();
		NCES input = rootNCES.getNCESModule(operand1);
		if (input == null) {
			if (codeLine.getOperand1().isInput()) {
				input = NCESFactory.getInstance().createBoolInput(false);
			} else if (codeLine.getOperand1().isOutput()) {
				input = NCESFactory.getInstance().createBoolOutput2(false);
			} else if (codeLine.getOperand1().isMemory()) {
				input = NCESFactory.getInstance().createBoolOutput(false);
			}
		}

		if (input != null) {
			input.setName(operand1);
			rootNCES.addNCESModule(input);

			String value0 = null;
			String value1 = null;

			ConditionOutput output0;
			ConditionOutput output1;

			if (!input.getType().equals(NCESFactory.BOOL_OUTPUT2)) {
				output0 = input.getConditionOutput("var_0");
				output1 = input.getConditionOutput("var_1");
			} else {
				output0 = input.getConditionOutput("tmp_var_0");
				output1 = input.getConditionOutput("tmp_var_1");
			}
			NCESFactory.interconnect(output0, falseTransition, "not_" + operand1);
			NCESFactory.interconnect(output1, trueTransition, operand1);
			// Connect RLO
			NCES rlo = rootNCES.getNCESModule("RLO");
			if (rlo != null) {
				EventInput set = rlo.getEventInput("set_var");
				EventInput reset = rlo.getEventInput("reset_var");
				NCESFactory.interconnect(trueTransition, set, "set_rlo");
				NCESFactory.interconnect(falseTransition, reset, "reset_rlo");
			}
		}
	}

	/**
	 * Same structure as createOrInstruction, with the operand's conditions swapped so the true
	 * path needs the operand to be 0.
	 */
	private static void createOrNotInstruction(CodeLine codeLine, NCES nces) {
		// Create new place
		int numberOfPlaces = nces.getNumberOfPlaces();
		Place place = new Place("p" + (numberOfPlaces + 1), false, codeLine.toString());
		nces.addPlace(place);
		// Create new transitions
		int numberOfTransitions = nces.getNumberOfTransitions();
		Transition trueTransition = new Transition("t" + (numberOfTransitions + 1));
		trueTransition.setTruePath(true);
		nces.addTransition(trueTransition);
		Transition falseTransition = new Transition("t" + (numberOfTransitions + 2));
		falseTransition.setTruePath(false);
		falseTransition.setInstructionTerminal(true);
		nces.addTransition(falseTransition);
		// Create new flow arcs
		FlowArc trueArc = new FlowArc(place, trueTransition);
		FlowArc falseArc = new FlowArc(place, falseTransition);
		nces.addFlowArc(trueArc);
		nces.addFlowArc(falseArc);
		// Connect terminal and false output points to new place
		boolean trueExist = false;
		for (Transition transition : nces.getNCESOutputPoints()) {
			if (transition.isInstructionTerminal() || !transition.isTruePath()) {
				FlowArc flowArc = new FlowArc(transition, place);
				nces.addFlowArc(flowArc);
				trueExist = true;
			}
		}
		// Add new output points
		Vector<Transition> outputPoints = new Vector<Transition>();
		outputPoints.add(trueTransition);
		outputPoints.add(falseTransition);
		// Keep old non-terminal transitions as output points
		for (Transition transition : nces.getNCESOutputPoints()) {
			if (!transition.isInstructionTerminal()) {
				outputPoints.add(transition);
			}
		}
		nces.setNCESOutputPoints(outputPoints);
		// Find NCES module by operand1 name
		String operand1 = codeLine.getOperand1().getName();
		NCES rootNCES = nces.getRootNCES();
		NCES input = rootNCES.getNCESModule(operand1);
		if (input == null) {
			if (codeLine.getOperand1().isInput()) {
				input = NCESFactory.getInstance().createBoolInput(false);
			} else if (codeLine.getOperand1().isOutput()) {
				input = NCESFactory.getInstance().createBoolOutput2(false);
			} else if (codeLine.getOperand1().isMemory()) {
				input = NCESFactory.getInstance().createBoolOutput(false);
			}
		}

		if (input != null) {
			input.setName(operand1);
			rootNCES.addNCESModule(input);

			String value0 = null;
			String value1 = null;

			ConditionOutput output0;
			ConditionOutput output1;

			if (!input.getType().equals(NCESFactory.BOOL_OUTPUT2)) {
				output0 = input.getConditionOutput("var_0");
				output1 = input.getConditionOutput("var_1");
			} else {
				output0 = input.getConditionOutput("tmp_var_0");
				output1 = input.getConditionOutput("tmp_var_1");
			}
			// Swapped relative to "O": var_0 enables the true transition and var_1 enables the
			// false one.
			NCESFactory.interconnect(output0, trueTransition, "not_" + operand1);
			NCESFactory.interconnect(output1, falseTransition, operand1);
			// Connect RLO
			NCES rlo = rootNCES.getNCESModule("RLO");
			if (rlo != null) {
				EventInput set = rlo.getEventInput("set_var");
				EventInput reset = rlo.getEventInput("reset_var");
				NCESFactory.interconnect(trueTransition, set, "set_rlo");
				NCESFactory.interconnect(falseTransition, reset, "reset_rlo");
			}
		}
	}

	/**
	 * Handles "=", "S" and the plain-bit "R". A line with no operand is ignored.
	 */
	private static void createAssignInstruction(CodeLine codeLine, NCES nces, int action) {
		Operand operand = codeLine.getOperand1();
		if (operand == null) {
			return;
		}
		String operandName = operand.getName();
		NCES rootNCES = nces.getRootNCES();
		NCES output = rootNCES.getNCESModule(operandName);
		// Find NCES module by operand name
		System.out.println("output: " + output);
		// Only output and memory operands get a new module here. An input operand with no existing
		// module leaves output null, and nothing is wired.
		if (output == null) {
			if (codeLine.getOperand1().isOutput()) {
				output = NCESFactory.getInstance().createBoolOutput2(false);
			} else if (codeLine.getOperand1().isMemory()) {
				output = NCESFactory.getInstance().createBoolOutput(false);
			}
		}
		if (output != null) {
			output.setName(operandName);
			rootNCES.addNCESModule(output);
			// Dots in the operand name become underscores in the link labels. For example, Q4.0
			// gives set_Q4_0 and reset_Q4_0.
			String valueSet = "set_" + operandName;
			valueSet = valueSet.replace('.', '_');
			String valueReset = "reset_" + operandName;
			valueReset = valueReset.replace('.', '_');
			// Interconnect NCES one-by-one to the instruction
			EventInput set = output.getEventInput("set_var");
			EventInput reset = output.getEventInput("reset_var");
			// With ASSIGN, true points set the bit and false points reset it. SET and RESET only
			// act on true points, so a false result leaves the bit unchanged.
			for (Transition transition : nces.getNCESOutputPoints()) {
				if (transition.isTruePath()) {
					switch (action) {
					case RESET:
						NCESFactory.interconnect(transition, reset, valueReset);
						break;
					case SET:
						NCESFactory.interconnect(transition, set, valueSet);
						break;
					case ASSIGN:
						NCESFactory.interconnect(transition, set, valueSet);
						break;
					}
				} else {
					switch (action) {
					case SET:
						break;
					case RESET:
						break;
					case ASSIGN:
						NCESFactory.interconnect(transition, reset, valueReset);
						break;
					}
				}
				// Every current output point is marked terminal, whatever the action, so the next
				// logic step starts a new chain from them.
				transition.setInstructionTerminal(true);
			}
		}
	}

	/**
	 * Models "NOT": inserts a place whose two transitions copy RLO in inverted form, then swaps
	 * their path flags so later steps treat the inverted value as the result.
	 */
	private static void createNotInstruction(CodeLine codeLine, NCES nces, NCES rlo) {
		// Create new place
		int numberOfPlaces = nces.getNumberOfPlaces();
		Place place = new Place("p" + (numberOfPlaces + 1), false, codeLine.toString());
		nces.addPlace(place);
		// Create new transitions
		int numberOfTransitions = nces.getNumberOfTransitions();
		Transition trueTransition = new Transition("t" + (numberOfTransitions + 1));
		trueTransition.setTruePath(true);
		nces.addTransition(trueTransition);
		Transition falseTransition = new Transition("t" + (numberOfTransitions + 2));
		falseTransition.setTruePath(false);
		// Marked terminal as in the OR steps. The flags are swapped at the end, so after this step
		// this transition becomes the true path.
		falseTransition.setInstructionTerminal(true);
		nces.addTransition(falseTransition);
		// Create new flow arcs
		FlowArc trueArc = new FlowArc(place, trueTransition);
		FlowArc falseArc = new FlowArc(place, falseTransition);
		nces.addFlowArc(trueArc);
		nces.addFlowArc(falseArc);
		// Connect output points to new place
		boolean trueExist = false;
		for (Transition transition : nces.getNCESOutputPoints()) {
			if (transition.isInstructionTerminal() || transition.isTruePath()) {
				FlowArc flowArc = new FlowArc(transition, place);
				nces.addFlowArc(flowArc);
				trueExist = true;
			}
		}
		// If no true path, connect all transitions to the new place
		if (!trueExist) {
			for (Transition transition : nces.getNCESOutputPoints()) {
				FlowArc flowArc = new FlowArc(transition, place);
				nces.addFlowArc(flowArc);
			}
		}
		// Set new transitions as NCES output points and remove existing
		// output points
		nces.getNCESOutputPoints().removeAll(nces.getNCESOutputPoints());
		nces.getNCESOutputPoints().add(trueTransition);
		nces.getNCESOutputPoints().add(falseTransition);
		// Connect RLO
		if (rlo != null) {
			EventInput set = rlo.getEventInput("set_var");
			EventInput reset = rlo.getEventInput("reset_var");
			// Inverted on purpose: the transition that fires on RLO = 0 sets RLO and the one that
			// fires on RLO = 1 resets it.
			NCESFactory.interconnect(falseTransition, set, "set_rlo");
			NCESFactory.interconnect(trueTransition, reset, "reset_rlo");
		}
		// Create rlo and not_rlo condition inputs
		String rloOriginal = "rlo";
		String notRloOriginal = "not_rlo";
		ConditionInput input0 = null;
		ConditionInput input1 = null;
		// The rlo and not_rlo condition inputs are reused if this nces already has them. Repeated
		// NOT lines therefore share one pair of inputs.
		if ((input0 = nces.getConditionInput(rloOriginal)) == null) {
			input0 = new ConditionInput();
			input0.setLabel(rloOriginal);
			nces.addConditionInput(input0);
		}
		if ((input1 = nces.getConditionInput(notRloOriginal)) == null) {
			input1 = new ConditionInput();
			input1.setLabel(notRloOriginal);
			nces.addConditionInput(input1);
		}
		// Connect RLO outputs to the condition inputs
		ConditionOutput input = rlo.getConditionOutput("var_0");
		// Here rlo is dereferenced without a null check. It is non-null when reached through
		// parse, which creates the RLO module first.
		NCESFactory.interconnect(rlo.getConditionOutput("var_1"), input0);
		NCESFactory.interconnect(input, input1);
		// Add condition arcs
		nces.addConditionArc(new ConditionArc(input0, trueTransition));
		nces.addConditionArc(new ConditionArc(input1, falseTransition));
		// Set transitions reversed paths (true=false, false=true)
		trueTransition.setTruePath(false);
		falseTransition.setTruePath(true);
	}

	/**
	 * Handles ")": it only marks every current output point terminal. No places, transitions or
	 * arcs are added.
	 */
	private static void createTerminalInstruction(CodeLine codeLine, NCES nces) {
		for (Transition transition : nces.getNCESOutputPoints()) {
			transition.setInstructionTerminal(true);
		}
	}
}
