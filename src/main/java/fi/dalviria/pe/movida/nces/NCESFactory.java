/*
 * Builds ready-made NCES modules and wires ports between nested modules. Most fixed element
 * builders (change check, boolean input and output, latch, stub, timers, counters) either lay
 * places, transitions and arcs into a fresh NCES or, when fromFile is true, return whatever
 * uploadModule loads. The flow-pattern builders (sequence, any order, split, choice, if-then-else,
 * loops, logic checks, atomic services) also compute every coordinate and arc bend point by hand
 * and finish with setRearrange(false). The static interconnect overloads link two ports directly
 * when they share a net or a parent, and otherwise lift ports outward with riseCI, riseCO, riseEI
 * and riseEO until both sides sit in sibling modules.
 */
package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.util.FileFilter;

import java.awt.Point;
import java.io.File;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/**
 * Factory class for <code>NCES</code> objects. Implements <em>Singleton</em> design pattern.
 *
 * @see fi.dalviria.pe.movida.nces.NCES
 */
public class NCESFactory {
	
	/**
	 * Logger for this class.
	 */
	private final static Logger logger = Logger.getLogger("NCESFactory");
	
	static {
		// remove the following line to enable logging on console
		logger.setLevel(Level.OFF);
	}
	
	/**
	 * Singleton instance of <code>NCESFactory</code> class.
	 */
	private static NCESFactory ncesFactory = null;
	
	/**
	 * Type identifiers passed to setType by the element builders. createBoolInput,
	 * createBoolOutput and createBoolOutput2 use the first three fields. createCounter,
	 * createCounterSetter and createSETimer pass string literals equal to the other three instead
	 * of the fields.
	 */
	public final static String BOOL_INPUT = "bool_input";
	public final static String BOOL_OUTPUT1 = "bool_output";
	public final static String BOOL_OUTPUT2 = "bool_output2";
	public final static String CD_COUNTER = "cd_counter";
	public final static String COUNTER_SETTER = "counter_setter";
	public final static String SE_TIMER = "se_timer";
	
	//flow pattern identifiers
	public final static String SEQUENCE = "sequence_";
	/**
	 * Together with SEQUENCE above, the identifiers that end in an underscore get the branch or
	 * input count appended, so createSequence(3) sets type "sequence_3" and createOr(2) sets
	 * "or_2". IF_THEN_ELSE, REPEAT_WHILE, REPEAT_UNTIL and NOT are passed unchanged, because those
	 * builders take no count.
	 */
	public final static String ANY_ORDER = "any_order_";
	public final static String SPLIT = "split_";
	public final static String SPLIT_JOIN = "split_join_";
	public final static String CHOICE = "choice_";
	public final static String IF_THEN_ELSE = "if_then_else";
	public final static String REPEAT_WHILE = "repeat_while";
	public final static String REPEAT_UNTIL = "repeat_until";
	public final static String AND = "and_";
	public final static String OR = "or_";
	public final static String NOT = "not";
	public final static String ATOMIC_SERVICE = "atomic_service";
	
	/**
	 * Label prefixes joined with a running number to name nodes in the later builders, e.g.
	 * transitionPrefix + 1 gives "t1". createOr and the two-mode atomic service instead join them
	 * with the value returned by getNumber() after the node has been added to the net.
	 */
	private String transitionPrefix = "t";
	private String placePrefix = "p";
	
	/**
	 * Creates basic <code>NCES</code>, which signals with a condition output that a change has occurred.
	 * @param fromFile If <code>true</code>, then <code>NCES</code> is uploaded from a file; else,
	 * <code>NCES</code> is created programmatically.
	 * @return "Change Check" module's <code>NCES</code>.
	 */
	public NCES createChangeCheck(boolean fromFile) {
		// When fromFile is true the whole net comes from uploadModule, which returns null if the
		// dialog is cancelled or loading fails. Every builder taking this flag, except
		// createEventGen, follows this pattern, so callers must be ready for null.
		if (fromFile) return uploadModule();
		NCES nces = new NCES(false, null);
		nces.setName("change_check");
		nces.setType("change_check");
		
		// Two places and two transitions form one cycle pNoChanges -> t1 -> pChange -> t2 ->
		// pNoChanges. Here pChange is the place created with the true flag, not pNoChanges.
		Place pNoChanges = new Place("pNoChanges", false);
		Place pChange = new Place("pChange", true);
		Transition t1 = new Transition("t1");
		Transition t2 = new Transition("t2");
		nces.addPlace(pNoChanges);
		nces.addPlace(pChange);
		nces.addTransition(t1);
		nces.addTransition(t2);
		nces.addFlowArc(new FlowArc(pNoChanges, t1));
		nces.addFlowArc(new FlowArc(t1, pChange));
		nces.addFlowArc(new FlowArc(pChange, t2));
		nces.addFlowArc(new FlowArc(t2, pNoChanges));
		
		// The change event drives t1 and new_scan drives t2, so a change moves the net into
		// pChange and the next scan moves it back. setModule ties each port to this net before it
		// is added.
		EventInput ei1 = new EventInput("change", 1);
		ei1.setModule(nces);
		nces.addEventInput(ei1);
		EventInput ei2 = new EventInput("new_scan", 2);
		ei2.setModule(nces);
		nces.addEventInput(ei2);
		
		ConditionOutput co1 = new ConditionOutput("change_occured", 1);
		co1.setModule(nces);
		nces.addConditionOutput(co1);
		
		EventArc ea1 = new EventArc(ei1, t1);
		EventArc ea2 = new EventArc(ei2, t2);
		// change_occured reads pChange through a place-to-output condition arc, so it reports the
		// state that t1 enters and t2 leaves.
		ConditionArc ca1 = new ConditionArc(pChange, co1);
		nces.addEventArc(ea1);
		nces.addEventArc(ea2);
		nces.addConditionArc(ca1);
		
		return nces;
	}
	
	/**
	 * Creates basic <code>NCES</code>, which implements <em>boolean input</em> element.
	 * @param fromFile If <code>true</code>, then <code>NCES</code> is uploaded from a file; else,
	 * <code>NCES</code> is created programmatically.
	 * @return "Boolean Input" module's <code>NCES</code>.
	 */
	public NCES createBoolInput(boolean fromFile) {
		if (fromFile) return uploadModule();
		NCES nces = new NCES(false, null);
		nces.setType(BOOL_INPUT);
	
		// VarOFF (true flag) and VarON form a two-state cycle through t1 and t2, the same shape as
		// the change check.
		Place p1_VarOFF = new Place("VarOFF", true);
		Place p2_VarON = new Place("VarON", false);
		Transition t1 = new Transition("t1");
		Transition t2 = new Transition("t2");
		nces.addPlace(p1_VarOFF);
		nces.addPlace(p2_VarON);
		nces.addTransition(t1);
		nces.addTransition(t2);
		nces.addFlowArc(new FlowArc(p1_VarOFF, t1));
		nces.addFlowArc(new FlowArc(t1, p2_VarON));
		nces.addFlowArc(new FlowArc(p2_VarON, t2));
		nces.addFlowArc(new FlowArc(t2, p1_VarOFF));

		// The single update event drives both transitions. Which one can go is decided by the
		// condition arcs added next: set gates t1 (off to on) and reset gates t2 (on to off).
		EventInput ei1 = new EventInput("update", 1);
		ei1.setModule(nces);
		nces.addEventInput(ei1);

		ConditionInput ci1 = new ConditionInput("set", 1);
		ConditionInput ci2 = new ConditionInput("reset", 2);
		nces.addConditionInput(ci1);
		nces.addConditionInput(ci2);
		
		nces.addEventArc(new EventArc(ei1, t1));
		nces.addEventArc(new EventArc(ei1, t2));
		nces.addConditionArc(new ConditionArc(ci1, t1));
		nces.addConditionArc(new ConditionArc(ci2, t2));
		
		// var_0 reports VarOFF and var_1 reports VarON, each through a place-to-output condition
		// arc.
		ConditionOutput co1 = new ConditionOutput("var_0", 1);
		ConditionOutput co2 = new ConditionOutput("var_1", 2);
		nces.addConditionOutput(co1);
		nces.addConditionOutput(co2);
		
		nces.addConditionArc(new ConditionArc(p1_VarOFF, co1));
		nces.addConditionArc(new ConditionArc(p2_VarON, co2));
		
		// Both transitions signal the same change output, so a switch in either direction produces
		// a change event.
		EventOutput eo1 = new EventOutput("change", 1);
		eo1.setModule(nces);
		nces.addEventOutput(eo1);
		
		nces.addEventArc(new EventArc(t1, eo1));
		nces.addEventArc(new EventArc(t2, eo1));
		
		return nces;
	}
	
	/**
	 * Creates basic <code>NCES</code>, which implements <em>boolean output</em> element.
	 * @param fromFile If <code>true</code>, then <code>NCES</code> is uploaded from a file; else,
	 * <code>NCES</code> is created programmatically.
	 * @return "Boolean Output" module's <code>NCES</code>.
	 */
	public NCES createBoolOutput(boolean fromFile) {
		if (fromFile) return uploadModule();
		NCES nces = new NCES(false, null);
		nces.setType(BOOL_OUTPUT1);
	
		Place p1_VarOFF = new Place("VarOFF", true);
		Place p2_VarON = new Place("VarON", false);
		Transition t1 = new Transition("t1");
		Transition t2 = new Transition("t2");
		nces.addPlace(p1_VarOFF);
		nces.addPlace(p2_VarON);
		nces.addTransition(t1);
		nces.addTransition(t2);
		nces.addFlowArc(new FlowArc(p1_VarOFF, t1));
		nces.addFlowArc(new FlowArc(t1, p2_VarON));
		nces.addFlowArc(new FlowArc(p2_VarON, t2));
		nces.addFlowArc(new FlowArc(t2, p1_VarOFF));
		
		// Unlike createBoolInput, the state is switched directly by two separate events, set_var
		// for t1 and reset_var for t2, and there are no condition inputs.
		EventInput ei1 = new EventInput("set_var", 1);
		EventInput ei2 = new EventInput("reset_var", 2);
		nces.addEventInput(ei1);
		nces.addEventInput(ei2);
		
		nces.addEventArc(new EventArc(ei1, t1));
		nces.addEventArc(new EventArc(ei2, t2));
		
		ConditionOutput co1 = new ConditionOutput("var_0", 1);
		ConditionOutput co2 = new ConditionOutput("var_1", 2);
		nces.addConditionOutput(co1);
		nces.addConditionOutput(co2);
		
		nces.addConditionArc(new ConditionArc(p1_VarOFF, co1));
		nces.addConditionArc(new ConditionArc(p2_VarON, co2));
		
		EventOutput eo1 = new EventOutput("change", 1);
		nces.addEventOutput(eo1);
		
		nces.addEventArc(new EventArc(t1, eo1));
		nces.addEventArc(new EventArc(t2, eo1));
		
		return nces;
	}
	
	/**
	 * Creates basic <code>NCES</code>, which implements <em>boolean output (version 2)</em> element.
	 * @param fromFile If <code>true</code>, then <code>NCES</code> is uploaded from a file; else,
	 * <code>NCES</code> is created programmatically.
	 * @return "Boolean Output (version 2)" module's <code>NCES</code>.
	 */
	public NCES createBoolOutput2(boolean fromFile) {
		if (fromFile) return uploadModule();
		NCES nces = new NCES(false, null);
		nces.setType(BOOL_OUTPUT2);
		// Builds two stacked copies of the boolean-output cycle. The _tmp pair (t1, t2) follows
		// set_var and reset_var at once and acts as a buffer; the main pair (t3, t4) copies the
		// buffered state only when update arrives.
		Place p1_VarOFF_tmp = new Place("VarOFF_tmp", true);
		Place p2_VarON_tmp = new Place("VarON_tmp", false);
		Transition t1_tmp = new Transition("t1"); 
		Transition t2_tmp = new Transition("t2");
		nces.addPlace(p1_VarOFF_tmp);
		nces.addPlace(p2_VarON_tmp);
		nces.addTransition(t1_tmp);
		nces.addTransition(t2_tmp);
		nces.addFlowArc(new FlowArc(p1_VarOFF_tmp, t1_tmp));
		nces.addFlowArc(new FlowArc(t1_tmp, p2_VarON_tmp));
		nces.addFlowArc(new FlowArc(p2_VarON_tmp, t2_tmp));
		nces.addFlowArc(new FlowArc(t2_tmp, p1_VarOFF_tmp));
		
		EventInput ei1 = new EventInput("set_var", 1);
		EventInput ei2 = new EventInput("reset_var", 2);
		nces.addEventInput(ei1);
		nces.addEventInput(ei2);
		ei1.setModule(nces);
		ei2.setModule(nces);
		nces.addEventArc(new EventArc(ei1, t1_tmp));
		nces.addEventArc(new EventArc(ei2, t2_tmp));
		
		Place p1_VarOFF = new Place("VarOFF", true);
		Place p2_VarON = new Place("VarON", false);
		Transition t3 = new Transition("t3");
		Transition t4 = new Transition("t4");
		nces.addPlace(p1_VarOFF);
		nces.addPlace(p2_VarON);
		nces.addTransition(t3);
		nces.addTransition(t4);
		nces.addFlowArc(new FlowArc(p1_VarOFF, t3));
		nces.addFlowArc(new FlowArc(t3, p2_VarON));
		nces.addFlowArc(new FlowArc(p2_VarON, t4));
		nces.addFlowArc(new FlowArc(t4, p1_VarOFF));
				
		EventInput ei3 = new EventInput("update", 3);
		nces.addEventInput(ei3);
		ei3.setModule(nces);
		nces.addEventArc(new EventArc(ei3, t3));
		nces.addEventArc(new EventArc(ei3, t4));
		
		// Cross condition arcs: VarOFF_tmp gates t4 (main back to off) and VarON_tmp gates t3
		// (main to on). Example: buffer ON and main ON, so t3 lacks its VarOFF flow input and t4
		// lacks its VarOFF_tmp condition, and an update enables neither.
		nces.addConditionArc(new ConditionArc(p1_VarOFF_tmp, t4));
		nces.addConditionArc(new ConditionArc(p2_VarON_tmp, t3));

		ConditionOutput co1 = new ConditionOutput("var_0", 1);
		ConditionOutput co2 = new ConditionOutput("var_1", 2);
		nces.addConditionOutput(co1);
		nces.addConditionOutput(co2);			
		co1.setModule(nces);
		co2.setModule(nces);

		nces.addConditionArc(new ConditionArc(p1_VarOFF, co1));
		nces.addConditionArc(new ConditionArc(p2_VarON, co2));

		// tmp_var_0 and tmp_var_1 expose the buffered state and are numbered 3 and 4, after the
		// main outputs.
		ConditionOutput co3 = new ConditionOutput("tmp_var_0", 3);
		ConditionOutput co4 = new ConditionOutput("tmp_var_1", 4);
		nces.addConditionOutput(co3);
		nces.addConditionOutput(co4);			
		co3.setModule(nces);
		co4.setModule(nces);

		nces.addConditionArc(new ConditionArc(p1_VarOFF_tmp, co3));
		nces.addConditionArc(new ConditionArc(p2_VarON_tmp, co4));
		
		// change is fed only by t3 and t4, so writing the buffer alone raises no change event; one
		// is raised when update copies it.
		EventOutput eo1 = new EventOutput("change", 1);
		eo1.setModule(nces);
		nces.addEventOutput(eo1);
		
		nces.addEventArc(new EventArc(t3, eo1));
		nces.addEventArc(new EventArc(t4, eo1));
		return nces;
	}
	
	/**
	 * Creates basic <code>NCES</code>, which implements <em>event latch</em> function.
	 * @param fromFile If <code>true</code>, then <code>NCES</code> is uploaded from a file; else,
	 * <code>NCES</code> is created programmatically.
	 * @return "Event Latch" module's <code>NCES</code>.
	 */
	public NCES createEventLatch(boolean fromFile) {
		if (fromFile == true) return uploadModule();
		NCES nces = new NCES(false, null);
		nces.setName("EventLatch");
		nces.setType("EventLatch");
		// create elements
		Place p1 = new Place("p1", true);
		// Every element here is given its owner explicitly through setOwner or setModule. The
		// places are added to the net only after the arcs that reference them.
		p1.setOwner(nces);
		Place p2 = new Place("p2", false);
		p2.setOwner(nces);
		Transition t1 = new Transition("t1");
		t1.setOwner(nces);
		
		// p1 -> t1 -> p2 has no return arc, so once ei1 has driven t1 the shown arcs give no way
		// back from p2.
		nces.addTransition(t1);
		FlowArc a1 = new FlowArc(p1, t1);
		a1.setOwner(nces);
		nces.addFlowArc(a1);
		FlowArc a2 = new FlowArc(t1, p2);
		a2.setOwner(nces);
		nces.addFlowArc(a2);
		
		EventInput ei1 = new EventInput("ei1", 1, nces);
		nces.addEventInput(ei1);
		EventArc ea1 = new EventArc(ei1, t1);
		ea1.setOwner(nces);
		nces.addEventArc(ea1);
		
		// NoEvent reads p1 and GotEvent reads p2.
		ConditionOutput co1 = new ConditionOutput("NoEvent", 1);
		co1.setModule(nces);
		ConditionOutput co2 = new ConditionOutput("GotEvent", 2);
		co2.setModule(nces);
		ConditionArc car1 = new ConditionArc(p1, co1);
		car1.setOwner(nces);
		ConditionArc car2 = new ConditionArc(p2, co2);
		car2.setOwner(nces);
		
		nces.addPlace(p1);
		nces.addPlace(p2);
		nces.addConditionOutput(co1);
		nces.addConditionOutput(co2);
		nces.addConditionArc(car1);
		nces.addConditionArc(car2);
		
		// No coordinates were set in this builder, so the layout is left to rearrangeView(null).
		// The flow-pattern builders instead place everything by hand and call setRearrange(false).
		nces.rearrangeView(null);
		
		return nces;
	}
	
	/**
	 * Creates basic <code>NCES</code>, which implements <em>always on / always off stub</em> function.
	 * @param fromFile If <code>true</code>, then <code>NCES</code> is uploaded from a file; else,
	 * <code>NCES</code> is created programmatically.
	 * @return "Always On / Always Off Stub" module's <code>NCES</code>.
	 */
	public NCES createAlwaysOnOffStub(boolean fromFile) {
		if (fromFile == true) return uploadModule();
		NCES nces = new NCES(false, null);
		nces.setName("AlwaysOnOffStub");
		nces.setType("AlwaysOnOffStub");
		// create elements
		Place p1 = new Place("p1", true);
		// Two isolated places with no transitions at all: p1 (true flag) feeds AlwaysON and p2
		// feeds AlwaysOFF. With nothing to move between them, neither output can change.
		p1.setOwner(nces);
		Place p2 = new Place("p2", false);
		p2.setOwner(nces);
		
		ConditionOutput co1 = new ConditionOutput("AlwaysON", 1);
		co1.setModule(nces);
		ConditionOutput co2 = new ConditionOutput("AlwaysOFF", 2);
		co2.setModule(nces);
		ConditionArc car1 = new ConditionArc(p1, co1);
		car1.setOwner(nces);
		ConditionArc car2 = new ConditionArc(p2, co2);
		car2.setOwner(nces);
		
		nces.addPlace(p1);
		nces.addPlace(p2);
		nces.addConditionOutput(co1);
		nces.addConditionOutput(co2);
		nces.addConditionArc(car1);
		nces.addConditionArc(car2);
		
		nces.rearrangeView(null);
		
		return nces;
	}
	
	/**
	 * Creates basic <code>NCES</code>, which implements a simple <em>timer</em> element.
	 * @param fromFile If <code>true</code>, then <code>NCES</code> is uploaded from a file; else,
	 * <code>NCES</code> is created programmatically.
	 * @param timeMin Lower bound of the time interval of the timed arc.
	 * @param timeMax Upper bound of the time interval of the timed arc.
	 * @return "Timer" module's <code>NCES</code>.
	 * @see fi.dalviria.pe.movida.nces.NCES
	 */
	public NCES createTimer(boolean fromFile, int timeMin, int timeMax) {
		if (fromFile == true) return uploadModule();
		NCES nces = new NCES(false, null);
		nces.setName("timer");
		nces.setType("timer");
		
		// p1 (true flag) and p2 with three transitions: t1 is the start path p1 -> p2, and from p2
		// either the timed t2 or the reset t3 returns to p1.
		Place p1 = new Place("p1", true);
		Place p2 = new Place("p2", false);
		nces.addPlace(p1);
		nces.addPlace(p2);
		
		Transition t1 = new Transition("t1");
		Transition t2 = new Transition("t2");
		Transition t3 = new Transition("t3");
		nces.addTransition(t1);
		nces.addTransition(t2);
		nces.addTransition(t3);
		
		FlowArc fa1 = new FlowArc(p1, t1);
		FlowArc fa2 = new FlowArc(t1, p2);
		FlowArc fa3 = new FlowArc(p2, t2);
		// Only the p2 -> t2 arc carries a time interval. For example, createTimer(false, 3, 5)
		// gives that arc the interval [3, 5], while the reset path through t3 has no interval.
		fa3.getTimeInterval().setTimeInterval(timeMin, timeMax);
		FlowArc fa4 = new FlowArc(t2, p1);
		FlowArc fa5 = new FlowArc(p2, t3);
		FlowArc fa6 = new FlowArc(t3, p1);
		nces.addFlowArc(fa1); nces.addFlowArc(fa2); nces.addFlowArc(fa3);
		nces.addFlowArc(fa4); nces.addFlowArc(fa5); nces.addFlowArc(fa6);
		
		EventInput ei1 = new EventInput("Start_Timer", 1);
		EventInput ei2 = new EventInput("Reset_Timer", 2);
		nces.addEventInput(ei1);
		nces.addEventInput(ei2);
		
		EventOutput eo1 = new EventOutput("Set_TimerVal", 1);
		EventOutput eo2 = new EventOutput("Reset_TimerVal", 2);
		nces.addEventOutput(eo1);
		nces.addEventOutput(eo2);
		
		// Start_Timer drives t1 and Reset_Timer drives t3. t2 has no event input of its own and
		// emits Set_TimerVal, while t3 emits Reset_TimerVal.
		EventArc eva1 = new EventArc(ei1, t1);
		EventArc eva2 = new EventArc(ei2, t3);
		EventArc eva3 = new EventArc(t2, eo1);
		EventArc eva4 = new EventArc(t3, eo2);
		nces.addEventArc(eva1); nces.addEventArc(eva2); nces.addEventArc(eva3); nces.addEventArc(eva4);
		
		nces.rearrangeView(null);
		return nces;
	}
	
	/**
	 * Creates basic <code>NCES</code>, which implements an element that generates any number of events at its
	 * outputs, one after another.
	 * @param fromFile Not used.
	 * @param numOfOutputs Number of events generated at outputs.
	 * @return "Event Generator" element's <code>NCES</code>.
	 */
	public NCES createEventGen(boolean fromFile, int numOfOutputs) {
		// fromFile is ignored, so the net is always built in code. This builder also passes
		// "EventGen" as the second constructor argument where the other builders pass null, and it
		// sets neither coordinates nor a type.
		NCES ret = new NCES(false, "EventGen");
		
		ret.setName("EventGen");
		
		// prevTrans carries the previous round's transition so each new place can be fed from it,
		// chaining p1 -> t1 -> p2 -> t2 -> and so on.
		Transition prevTrans = null;
		
		for (int i = 0; i < numOfOutputs; ++i) {
			// Only p1 gets the true flag (i == 0). Names and port numbers are 1-based, so i = 2
			// yields p3, t3, in3 and out3.
			Place pi = new Place("p" + (i + 1), (i == 0));
			
			// Skipped on the first round, where no earlier transition exists; the arc into p1 is
			// added after the loop.
			if (prevTrans != null)
			  ret.addFlowArc(new FlowArc(prevTrans, pi));
			
			Transition ti = new Transition("t" + (i + 1));
			FlowArc tiInput = new FlowArc(pi, ti);
			// Each transition t_i needs its own condition input in_i and emits its own event
			// output out_i, so the outputs are produced one after another as the ring advances.
			ConditionInput ii = new ConditionInput("in" + (i + 1), i + 1);
			ConditionArc iiInput = new ConditionArc(ii, ti);
			EventOutput oi = new EventOutput("out" + (i + 1), i + 1);
			EventArc tiOutput = new EventArc(ti,oi);
			
			ret.addPlace(pi);
			ret.addTransition(ti);
			ret.addFlowArc(tiInput);
			
			ret.addConditionInput(ii);
			ret.addConditionArc(iiInput);
			
			ret.addEventOutput(oi);
			ret.addEventArc(tiOutput);
			
			prevTrans = ti;
		}
		
		// Closes the ring from the last transition back to the first place, taken as the first
		// entry of getPlaces() since p1 was added first. With 3 outputs this adds t3 -> p1. The
		// guard stops a zero count from using the null prevTrans, and in that case the net is left
		// empty.
		if (numOfOutputs > 0)
		  ret.addFlowArc(new FlowArc(prevTrans, (NCESElement)ret.getPlaces().get(0)));
		
		return ret;
	}
	
	/**
	 * Creates basic <code>NCES</code>, which implements <em>set&reset timer</em> element.
	 * @param fromFile If <code>true</code>, then <code>NCES</code> is uploaded from a file; else,
	 * <code>NCES</code> is created programmatically.
	 * @param timerMin Lower bound of the time interval of the timed arc.
	 * @param timerMax Upper bound of the time interval of the timed arc.
	 * @return "Set&Reset Timer" module's <code>NCES</code>.
	 * @see fi.dalviria.pe.movida.nces.NCES
	 */
	public NCES createSETimer(boolean fromFile, int timerMin, int timerMax) {
		if (fromFile == true) return uploadModule();
		NCES nces = new NCES(false, null);
		nces.setName("se_timer");
		nces.setType("se_timer");
		
		// create basic timer
		Place p1 = new Place("p1", true);
		// Two separate cycles: the timer cycle p1 (true flag) and p2 (comment pCount) with t1 to
		// t4, and the set/reset pair p3 and p4 (true flag) with t5 and t6.
		Place p2 = new Place("p2", false);
		p2.setComment("pCount");
		Place p3 = new Place("p3", false);
		Place p4 = new Place("p4", true);
		nces.addPlace(p1);
		nces.addPlace(p2);
		nces.addPlace(p3);
		nces.addPlace(p4);
		
		Transition t1 = new Transition("t1");
		Transition t2 = new Transition("t2");
		Transition t3 = new Transition("t3");
		Transition t4 = new Transition("t4");
		Transition t5 = new Transition("t5");
		Transition t6 = new Transition("t6");
		nces.addTransition(t1);
		nces.addTransition(t2);
		nces.addTransition(t3);
		nces.addTransition(t4);
		nces.addTransition(t5);
		nces.addTransition(t6);
		
		FlowArc fa1 = new FlowArc(p1, t1);
		FlowArc fa2 = new FlowArc(t1, p2);
		FlowArc fa3 = new FlowArc(p2, t2);
		// As in createTimer, only the p2 -> t2 arc is timed, here with timerMin and timerMax.
		fa3.getTimeInterval().setTimeInterval(timerMin, timerMax);
		FlowArc fa4 = new FlowArc(t2, p1);
		FlowArc fa5 = new FlowArc(p2, t3);
		FlowArc fa6 = new FlowArc(t3, p1);
		// t4 takes from p2 and gives back to p2, a self-loop that leaves the state in pCount. It
		// is driven by the same t6 event that drives t1.
		FlowArc fa7 = new FlowArc(p2, t4);
		FlowArc fa8 = new FlowArc(t4, p2);
		FlowArc fa9 = new FlowArc(p3, t5);
		FlowArc fa10 = new FlowArc(t5, p4);
		FlowArc fa11 = new FlowArc(p4, t6);
		FlowArc fa12 = new FlowArc(t6, p3);
		nces.addFlowArc(fa1); nces.addFlowArc(fa2); nces.addFlowArc(fa3);
		nces.addFlowArc(fa4); nces.addFlowArc(fa5); nces.addFlowArc(fa6);
		nces.addFlowArc(fa7); nces.addFlowArc(fa8); nces.addFlowArc(fa9);
		nces.addFlowArc(fa10); nces.addFlowArc(fa11); nces.addFlowArc(fa12);
		
		// create other elements
		EventInput ei1 = new EventInput("R", 1);
		nces.addEventInput(ei1);
		ConditionInput ci1 = new ConditionInput("S", 1);
		ConditionInput ci2 = new ConditionInput("not_S", 2);
		nces.addConditionInput(ci1);
		nces.addConditionInput(ci2);
		ConditionOutput co1 = new ConditionOutput("var_1", 1);
		ConditionOutput co2 = new ConditionOutput("var_0", 2);
		nces.addConditionOutput(co1);
		nces.addConditionOutput(co2);
		EventOutput eo1 = new EventOutput("change", 1);
		nces.addEventOutput(eo1);
		// R drives t3. t6, gated by S, sends events to both t1 and t4, so the t6 event either
		// starts the timer from p1 or passes through the p2 self-loop. not_S gates t5.
		EventArc eva1 = new EventArc(ei1, t3);
		EventArc eva2 = new EventArc(t6, t1);
		EventArc eva3 = new EventArc(t6, t4);
		// change is raised by t1, t2, t3 and t5, but not by t4 or t6.
		EventArc eva4 = new EventArc(t1, eo1);
		EventArc eva5 = new EventArc(t2, eo1);
		EventArc eva6 = new EventArc(t3, eo1);
		EventArc eva7 = new EventArc(t5, eo1);
		nces.addEventArc(eva1); nces.addEventArc(eva2); nces.addEventArc(eva3);
		nces.addEventArc(eva4); nces.addEventArc(eva5); nces.addEventArc(eva6);
		nces.addEventArc(eva7);
		// var_0 reports p1 and var_1 reports p2. Here var_1 is output 1 and var_0 output 2, the
		// reverse of the boolean builders.
		ConditionArc ca1 = new ConditionArc(p1, co2);
		ConditionArc ca2 = new ConditionArc(p2, co1);
		ConditionArc ca3 = new ConditionArc(ci1, t6);
		ConditionArc ca4 = new ConditionArc(ci2, t5);
		nces.addConditionArc(ca1); nces.addConditionArc(ca2); nces.addConditionArc(ca3);
		nces.addConditionArc(ca4);

		nces.rearrangeView(null);
		return nces;
	}

	/**
	 * Creates basic <code>NCES</code>, which implements <em>counter</em> element.
	 * @param fromFile If <code>true</code>, then <code>NCES</code> is uploaded from a file; else,
	 * <code>NCES</code> is created programmatically.
	 * @return "Counter" module's <code>NCES</code>.
	 * @see fi.dalviria.pe.movida.nces.NCES
	 */
	public NCES createCounter(boolean fromFile) {
		if (fromFile == true) return uploadModule();
		NCES nces = new NCES(false, null);
		nces.setName("cd_counter");
		nces.setType("cd_counter");
		// Here p2 ("Counted") has the true flag and p1 ("Counting") does not.
		Place p1 = new Place("p1", false);
		Place p2 = new Place("p2", true);
		p1.setComment("Counting");
		p2.setComment("Counted");
		nces.addPlace(p1);
		nces.addPlace(p2);
	
		Transition t1 = new Transition("t1");
		Transition t2 = new Transition("t2");
		Transition t3 = new Transition("t3");
		nces.addTransition(t1);
		nces.addTransition(t2);
		nces.addTransition(t3);
				
		// t3 moves p2 -> p1, while both t1 and t2 lead p1 -> p2, so two different transitions
		// leave the counting state.
		FlowArc fa1 = new FlowArc(p1, t1);
		FlowArc fa2 = new FlowArc(t1, p2);
		FlowArc fa3 = new FlowArc(p2, t3);
		FlowArc fa4 = new FlowArc(t3, p1);
		FlowArc fa5 = new FlowArc(p1, t2);
		FlowArc fa6 = new FlowArc(t2, p2);
		nces.addFlowArc(fa1); nces.addFlowArc(fa2); nces.addFlowArc(fa3);
		nces.addFlowArc(fa4); nces.addFlowArc(fa5); nces.addFlowArc(fa6);
		
		EventInput ei1 = new EventInput("S", 1);
		nces.addEventInput(ei1);
		EventInput ei2 = new EventInput("R", 2);
		nces.addEventInput(ei2);
		EventInput ei3 = new EventInput("Latch", 3);
		nces.addEventInput(ei3);
		ConditionInput ci1 = new ConditionInput("Result", 1);
		nces.addConditionInput(ci1);
		ConditionOutput co1 = new ConditionOutput("var_1", 1);
		ConditionOutput co2 = new ConditionOutput("var_0", 2);
		nces.addConditionOutput(co1);
		nces.addConditionOutput(co2);
		// S drives t3 into p1 and R drives t2 out of it. Latch drives t1, which also needs the
		// Result condition input, so a latch without Result set leaves the net in p1.
		EventArc eva1 = new EventArc(ei1, t3);
		EventArc eva2 = new EventArc(ei2, t2);
		EventArc eva3 = new EventArc(ei3, t1);
		nces.addEventArc(eva1); nces.addEventArc(eva2); nces.addEventArc(eva3);
		// var_1 reports p1 (Counting) and var_0 reports p2 (Counted).
		ConditionArc ca1 = new ConditionArc(p1, co1);
		ConditionArc ca2 = new ConditionArc(p2, co2);
		ConditionArc ca3 = new ConditionArc(ci1, t1);
		nces.addConditionArc(ca1); nces.addConditionArc(ca2); nces.addConditionArc(ca3);
		
		nces.rearrangeView(null);
		return nces;		
	}
	
	/**
	 * Creates basic <code>NCES</code>, which implements <em>counter setter</em> element.
	 * @param fromFile If <code>true</code>, then <code>NCES</code> is uploaded from a file; else,
	 * <code>NCES</code> is created programmatically.
	 * @return "Counter setter" module's <code>NCES</code>.
	 * @see fi.dalviria.pe.movida.nces.NCES
	 */
	public NCES createCounterSetter(boolean fromFile) {
		if (fromFile == true) return uploadModule();
		NCES nces = new NCES(false, null);
		nces.setName("counter_setter");
		nces.setType("counter_setter");
		// p1 ("init", true flag) branches into p2 ("0 value") through t1 or into p3 ("1 value")
		// through t2. After that, t3 and t4 toggle between p2 and p3.
		Place p1 = new Place("p1", true);
		Place p2 = new Place("p2", false);
		Place p3 = new Place("p3", false);
		p1.setComment("init");
		p2.setComment("0 value");
		p3.setComment("1 value");
		nces.addPlace(p1);
		nces.addPlace(p2);
		nces.addPlace(p3);
	
		Transition t1 = new Transition("t1");
		Transition t2 = new Transition("t2");
		Transition t3 = new Transition("t3");
		Transition t4 = new Transition("t4");
		nces.addTransition(t1);
		nces.addTransition(t2);
		nces.addTransition(t3);
		nces.addTransition(t4);
				
		FlowArc fa1 = new FlowArc(p1, t1);
		FlowArc fa2 = new FlowArc(t1, p2);
		FlowArc fa3 = new FlowArc(p2, t3);
		FlowArc fa4 = new FlowArc(t3, p3);
		FlowArc fa5 = new FlowArc(p1, t2);
		FlowArc fa6 = new FlowArc(t2, p3);
		FlowArc fa7 = new FlowArc(p3, t4);
		FlowArc fa8 = new FlowArc(t4, p2);
		nces.addFlowArc(fa1); nces.addFlowArc(fa2); nces.addFlowArc(fa3);
		nces.addFlowArc(fa4); nces.addFlowArc(fa5); nces.addFlowArc(fa6);
		nces.addFlowArc(fa7); nces.addFlowArc(fa8);
		
		EventInput ei1 = new EventInput("check", 1);
		nces.addEventInput(ei1);
		ConditionInput ci1 = new ConditionInput("reset", 1);
		nces.addConditionInput(ci1);
		ConditionInput ci2 = new ConditionInput("set", 2);
		nces.addConditionInput(ci2);
		EventOutput eo1 = new EventOutput("set_counter", 1);
		nces.addEventOutput(eo1);
		// check drives only the toggles t3 and t4. t1 and t2 have no event input and depend on
		// their condition arcs alone.
		EventArc eva1 = new EventArc(ei1, t3);
		EventArc eva2 = new EventArc(ei1, t4);
		// set_counter is emitted by t3 (p2 -> p3) and t2 (p1 -> p3), that is, on every entry into
		// "1 value".
		EventArc eva3 = new EventArc(t3, eo1);
		EventArc eva4 = new EventArc(t2, eo1);
		nces.addEventArc(eva1); nces.addEventArc(eva2); nces.addEventArc(eva3); nces.addEventArc(eva4);
		
		// reset gates t1 and t4, the two paths into "0 value", and set gates t2 and t3, the two
		// paths into "1 value".
		ConditionArc ca1 = new ConditionArc(ci1, t1);
		ConditionArc ca2 = new ConditionArc(ci1, t4);
		ConditionArc ca3 = new ConditionArc(ci2, t2);
		ConditionArc ca4 = new ConditionArc(ci2, t3);
		nces.addConditionArc(ca1); nces.addConditionArc(ca2); nces.addConditionArc(ca3); nces.addConditionArc(ca4);
		
		nces.rearrangeView(null);
		return nces;
	}
	
	/**
	 * Builds a sequence of numOfBranches steps: pStartSequence -> t1 -> p2, then for each step a
	 * start transition, s_i_start, an end transition and s_i_end, and finally a closing transition
	 * that emits endSequence and returns flow to pStartSequence. Everything sits in one column
	 * with hand-set coordinates, and the return arc gets explicit bend points.
	 */
	public NCES createSequence(int numOfBranches) {
		//initioal NCES dimensions
		int transitionOffset = 100;
		// Height leaves room for two 120-pixel rows per step plus two more, e.g. numOfBranches = 3
		// gives (3*2 + 2) * 120 = 960.
		int height = (numOfBranches * 2 + 2) * (transitionOffset + 20);
		int width = 200;
		NCES nces = new NCES(0, 0, width, height);

		nces.setType(SEQUENCE + numOfBranches);
		nces.setName("Sequence");
		
		// lastY holds the top of the most recently placed place and grows by transitionOffset for
		// each new place. z = 200 / 4 = 50 fixes the single column.
		int lastY = transitionOffset; //place start y
		int z = width / 4; //x

		String tID = "t";
		int tNumber = 1;
		
		Place ps = new Place("pStartSequence", true);
		ps.setXY(z, lastY);
		nces.addPlace(ps);
		
		Transition t1 = new Transition(tID + tNumber++);
		
		// distance = 80 is the gap below each place, and each transition is centred in it. With
		// lastY = 100 and place height h, t1 is centred at 100 + h + 40.
		int distance = transitionOffset - 20;
		
		int start = lastY + ps.getHeight();
		int y = start + distance / 2; //transition position
		// Printed only if the level set to OFF in the static block is changed.
		logger.info("distance start: " + start + "\ncenter point: " + y + "\nend point: " + (start + distance));
		t1.setXY(z, y - (t1.getHeight() / 2));
		nces.addTransition(t1);
		nces.addFlowArc(new FlowArc(ps, t1));
		
		// This builder numbers every port 0. Inputs sit on the left border (x minus half the port
		// width) and outputs on the right border, each vertically centred on the transition it
		// connects to.
		EventInput eiStart = new EventInput("startSequence", 0, nces);
		eiStart.setXY(nces.getX() - (eiStart.getWidth() / 2), y - (eiStart.getHeight() / 2));
		nces.addEventArc(new EventArc(eiStart, t1));
		
		lastY += transitionOffset; //p2 position
		Place lastPlace = new Place("p2", false);
		lastPlace.setXY(z, lastY);
		nces.addPlace(lastPlace);
		nces.addFlowArc(new FlowArc(t1, lastPlace));
		
		// Each step adds a start transition gated by s_i_available that emits start_s_i, then
		// s_i_start, then an end transition driven by end_s_i, then s_i_end. tNumber keeps names
		// unique: step 1 uses t2 and t3, step 2 uses t4 and t5.
		for (int i = 0; i < numOfBranches; ++i) {
			int number = i + 1;
			
			Transition t2 = new Transition(tID + tNumber++);
			y = lastY + lastPlace.getHeight() + distance / 2;
			t2.setXY(z, y - (t2.getHeight() / 2));
			nces.addTransition(t2);
			nces.addFlowArc(new FlowArc(lastPlace, t2));
			
			ConditionInput ci = new ConditionInput("s_" + number + "_available", 0);
			ci.setXY(nces.getX() - (ci.getWidth() / 2), y - (ci.getHeight() / 2));
			nces.addConditionInput(ci);
			nces.addConditionArc(new ConditionArc(ci, t2));
			
			EventOutput eo1 = new EventOutput("start_s_" + number, 0, nces);
			eo1.setXY(nces.getX() + nces.getWidth() - (eo1.getWidth() / 2), y - (eo1.getHeight() / 2));
			nces.addEventArc(new EventArc(t2, eo1));			
			
			lastY += transitionOffset; //pi_start position
			Place pi_start = new Place("s_" + number + "_start", false);
			pi_start.setXY(z, lastY);
			nces.addPlace(pi_start);
			nces.addFlowArc(new FlowArc(t2, pi_start));
			
			Transition t3 = new Transition(tID + tNumber++);
			y = lastY + pi_start.getHeight() + distance / 2;
			t3.setXY(z, y - (t3.getHeight() / 2));
			nces.addTransition(t3);
			nces.addFlowArc(new FlowArc(pi_start, t3));
			
			EventInput ei1 = new EventInput("end_s_" + number, 0, nces);
			ei1.setXY(nces.getX() - (ei1.getWidth() / 2), y - (ei1.getHeight() / 2));
			nces.addEventArc(new EventArc(ei1, t3));		
			
			lastY += transitionOffset; //pi_end position
			// lastPlace is reassigned to s_i_end so the next step, or the closing transition after
			// the loop, starts from it. With zero steps the closing transition follows p2
			// directly.
			lastPlace = new Place("s_" + number + "_end", false);
			lastPlace.setXY(z, lastY);
			nces.addPlace(lastPlace);
			nces.addFlowArc(new FlowArc(t3, lastPlace));
		}
		
		// The closing transition takes the next counter value, e.g. t6 for two steps. It both
		// emits endSequence and returns flow to pStartSequence, so the sequence can be started
		// again.
		Transition t3 = new Transition(tID + tNumber++);
		y = lastY + lastPlace.getHeight() + distance / 2;
		t3.setXY(z, y - (t3.getHeight() / 2));
		nces.addTransition(t3);
		nces.addFlowArc(new FlowArc(lastPlace, t3));

		EventOutput eoEnd = new EventOutput("endSequence", 0, nces);
		eoEnd.setXY(nces.getX() + nces.getWidth() - (eoEnd.getWidth() / 2), y - (eoEnd.getHeight() / 2));
		nces.addEventArc(new EventArc(t3, eoEnd));		
		
		FlowArc stateBack = new FlowArc(t3, ps);
		nces.addFlowArc(stateBack);

		// Bend points for the return arc run down from the closing transition to a corner, right
		// to four output widths inside the right border, up to pStartSequence's row, and into its
		// edge. getIntersectionPoint returns an [x, y] pair that serves as the arc's end on that
		// shape.
		Vector points = new Vector<>();
		
		Point corner = new Point(z + t3.getWidth() / 2, t3.getY() + 2 * t3.getHeight());
		int[] r = t3.getIntersectionPoint(corner.x, corner.y);
		Point startPoint = new Point(r[0], r[1]);
		
		Point endPoint = new Point(nces.getX() + nces.getWidth() - 4 * eoEnd.getWidth(), corner.y);
		Point tmp = new Point(endPoint.x, ps.getY() + ps.getHeight() / 2);
		
		r = ps.getIntersectionPoint(tmp.x, tmp.y);
		Point tmp1 = new Point(r[0], r[1]);
		
		points.add(startPoint);
		points.add(corner);
		points.add(endPoint);
		points.add(tmp);
		points.add(tmp1);
		
		stateBack.setPoints(points);
		// Marks the net as not to be rearranged, matching the hand-set coordinates above; each
		// hand-laid builder ends this way.
		nces.setRearrange(false);
		return nces;
	}
	
	/**
	 * Builds an any-order pattern: pStartAO -> t1 -> pConflict, then per branch a transition that
	 * takes from pConflict and from the branch's own s_i_mayExecute place, a start place, an end
	 * transition that returns flow to pConflict, and an end place. One shared transition tv
	 * collects every s_i_end, refills each mayExecute place and returns flow to pStartAO.
	 */
	public NCES createAnyOrder(int numOfBranches) {
		//initioal NCES dimensions
		int transitionOffset = 100;
		int conflictOffset = transitionOffset - 20;

		int conflictBoxWidth = 100;
		// xOffset is the span of the branch columns. For example, numOfBranches = 3 gives 100*2 +
		// 20 = 220, and the width (3 + 2) * 120 = 600.
		int xOffset = conflictBoxWidth*(numOfBranches-1) + 20;

		int width = (numOfBranches + 2) * (conflictBoxWidth + 20);
		NCES nces = new NCES(0, 0, width, 5 * transitionOffset);

		String tID = "t";
		int tNumber = 1;

		Point p[] = new Point[5];

		nces.setType(ANY_ORDER + numOfBranches);
		nces.setName("AnyOrder");
		
		int lastY = transitionOffset / 2; //place start y
		// For three branches z = 280. Branch columns start at tX = z + (20 - xOffset)/2 = 180 and
		// step by conflictBoxWidth, giving 180, 280 and 380.
		int z = width/2 - 20; //x

		Place ps = new Place("pStartAO", true);
		ps.setXY(z, lastY);
		nces.addPlace(ps);
		
		int y1 = lastY + 20 + conflictOffset / 2; //transition u position
		Transition tu = new Transition(tID + tNumber++);
		tu.setXY(z, y1 - (tu.getHeight() / 2));
		nces.addTransition(tu);
		nces.addFlowArc(new FlowArc(ps, tu));
		
		EventInput ei = new EventInput("startAnyOrder", 1, nces);
		ei.setXY(nces.getX() - (ei.getWidth() / 2), y1 - (ei.getHeight() / 2));
		nces.addEventArc(new EventArc(ei, tu));
		
		int tY = lastY + transitionOffset; //p2 position
		Place p2 = new Place("pConflict", false);
		p2.setXY(z, tY);
		nces.addPlace(p2);
		nces.addFlowArc(new FlowArc(tu, p2));

		int tX = z + (20 - xOffset)/2;
		int conflictY = tY;
		
		// x holds a vertical position: the end_s_i inputs are stacked from this height, 20 pixels
		// apart, ending at the bottom border.
		int x = nces.getY() + nces.getHeight() - (numOfBranches + 1)*20;
		// tv is created before the loop and named after all loop transitions: t1 plus two per
		// branch, so three branches give t8. It is positioned and added on the first round only.
		Transition tv = new Transition(tID + (2*numOfBranches + 2)); // transition v
		
		for (int i = 0; i < numOfBranches; ++i) {
			int number = i + 1;

			int tY1 = tY + 20 + conflictOffset/2; //transitions y position
			
			Transition tVi = new Transition(tID + tNumber++);
			tVi.setXY(tX, tY1 - tVi.getHeight()/2);
			nces.addTransition(tVi);
			nces.addFlowArc(new FlowArc(p2, tVi));

			// Each s_i_mayExecute place has the true flag and is an extra input of its branch's
			// start transition. That transition takes it and only tv gives it back, so each branch
			// can be started once per round.
			Place p3 = new Place("s_" + number + "_mayExecute", true);
			// Places for the left half of the branches (i < numOfBranches/2) sit 40 pixels left of
			// their transition, and the rest sit 40 pixels right. With 3 branches only i = 0 goes
			// left.
			p3.setXY((i < numOfBranches/2) ? tVi.getX() - 40 : tVi.getX() + 40, tVi.getY() - 20);
			nces.addPlace(p3);
			nces.addFlowArc(new FlowArc(p3, tVi));
			
			ConditionInput ci = new ConditionInput("s_" + number + "_available", number);
			ci.setXY(nces.getX() - (ci.getWidth() / 2), p2.getY() + i*2*ci.getHeight());
			nces.addConditionInput(ci);
			nces.addConditionArc(new ConditionArc(ci, tVi));
			
			EventOutput eo = new EventOutput("start_s_" + number, 0, nces);
			eo.setXY(nces.getX() + nces.getWidth() - (eo.getWidth() / 2), tVi.getY() + tVi.getHeight() + i*eo.getHeight()*2);
			nces.addEventArc(new EventArc(tVi, eo));			
			
			int startY = tY + transitionOffset; //pi_start position
			lastY = startY + 20 + conflictOffset/2;
			
			Place p4 = new Place("s_" + number + "_start", false);
			p4.setXY(tX, startY);
			nces.addPlace(p4);
			nces.addFlowArc(new FlowArc(tVi, p4));
			
			Transition tvi = new Transition(tID + tNumber++);
			tvi.setXY(tX, lastY - tvi.getHeight()/2);
			nces.addTransition(tvi);
			nces.addFlowArc(new FlowArc(p4, tvi));
			
			EventInput ei1 = new EventInput("end_s_" + number, number+1, nces);
			ei1.setXY(nces.getX() - (ei1.getWidth() / 2), x + i*20);
			nces.addEventArc(new EventArc(ei1, tvi));		

			// fa returns flow from the end transition to pConflict, so after one branch ends the
			// remaining ones can be chosen. Its bend points go sideways and then up into the
			// conflict place.
			FlowArc fa = new FlowArc(tvi, p2);
			
			// p is a scratch array reused for every arc in this method. setPoints receives the
			// number of leading entries filled for the current arc, 4 here and 3 for the tv arc
			// below.
			p[1] = new Point(i < numOfBranches/2 ? tvi.getX() + 40 : tvi.getX() - 20, tvi.getY() + tvi.getHeight() / 2);
			int[] r = tvi.getIntersectionPoint(p[1]);
			p[0] = new Point(r[0], r[1]);
			p[2] = new Point(p[1].x, p2.getY() + p2.getHeight() / 2);
			r = p2.getIntersectionPoint(p[2]);
			p[3] = new Point(r[0], r[1]);

			fa.setPoints(p, 4);
			
			nces.addFlowArc(fa);
			
			tY = startY + transitionOffset;

			Place p5 = new Place("s_" + number + "_end", false);
			p5.setXY(tX, tY);
			nces.addPlace(p5);
			nces.addFlowArc(new FlowArc(tvi, p5));

			// tv is placed below the first branch's end place, in pConflict's column, and added to
			// the net once.
			if (i == 0) {
				int y2 = tY + 20 + transitionOffset/2;
				tv.setXY(p2.getX(), y2 - tv.getHeight() / 2);
				nces.addTransition(tv);
			}
			
			fa = new FlowArc(tv, p3);
			p[1] = new Point(p3.getX() + p3.getWidth()/2, tv.getY() + tv.getHeight() / 2);
			r = tv.getIntersectionPoint(p[1]);
			p[0] = new Point(r[0], r[1]);
			r = p3.getIntersectionPoint(p[1]);
			p[2] = new Point(r[0], r[1]);
			
			fa.setPoints(p, 3);
			
			nces.addFlowArc(fa);
			nces.addFlowArc(new FlowArc(p5, tv));
			
			// Move to the next column and reset tY to the conflict row, since tY was advanced down
			// the current branch.
			if (i<numOfBranches-1) {
				tX = tX + conflictBoxWidth;
				tY = conflictY;
			}
		}
		
		// draw end transition
		EventOutput eo = new EventOutput("endAnyOrder", 0, nces);
		// endAnyOrder sits on the right border level with tv's bottom, and its arc bends once to
		// the right of tv.
		eo.setXY(nces.getX() + nces.getWidth() - (eo.getWidth() / 2), tv.getY() + tv.getHeight() - eo.getHeight()/2);
		EventArc ea1 = new EventArc(tv, eo);
		nces.addEventArc(ea1);

		p[1] = new Point(tv.getX() + tv.getWidth()*2,tv.getY() + tv.getHeight());
		int[] r = tv.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = eo.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		ea1.setPoints(p,3);
		
		// Return arc tv -> pStartAO with five points: below tv, right to 40 pixels inside the
		// border, up to pStartAO's row, and into its edge.
		FlowArc stateBack = new FlowArc(tv, ps);
		
		p[1] = new Point(tv.getX() + tv.getWidth() / 2, tv.getY() + 2 * tv.getHeight());
		r = tv.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		
		p[2] = new Point(nces.getX() + nces.getWidth() - 40, p[1].y);
		p[3] = new Point(p[2].x, ps.getY() + ps.getHeight() / 2);
		
		r = ps.getIntersectionPoint(p[3]);
		p[4] = new Point(r[0], r[1]);

		stateBack.setPoints(p, 5);
		nces.addFlowArc(stateBack);
		
		nces.setRearrange(false);
		return nces;
	}

	/**
	 * Builds a split (join false) or a split with join (join true). t1 takes from the start place,
	 * needs every s_i_available, emits every start_s_i and puts flow into each branch's start
	 * place. Each branch then waits for its own event before reaching an end place, and tv
	 * collects all end places, emits the end event and returns flow to the start place. The flag
	 * only changes names, labels and the type prefix.
	 */
	private NCES createSplit(int numOfBranches, boolean join) {
		//initioal NCES dimensions
		int transitionOffset = 100;
		int conflictOffset = transitionOffset - 20;

		int conflictBoxWidth = 100;

		// width = (n + 1) * 100 and z = width/2 - 20. Three branches give width 400, z 180 and
		// first column x = 180 - 100 = 80, so the columns are 80, 180 and 280.
		int width = (numOfBranches + 1) * conflictBoxWidth;
		NCES nces = new NCES(0, 0, width, 4 * transitionOffset);

		String idPrefix = join ? SPLIT_JOIN : SPLIT;
		nces.setType(idPrefix + numOfBranches);
		nces.setName(join ? "Split + Join" : "Split");
		
		int z = width/2 - 20; //x
		int lastY = transitionOffset / 2; //place start y

		String tID = "t";
		int tNumber = 1;
		
		String pStartName = join ? "pStartSplitJoin" : "pStartSplit";
		String eiStartName = join ? "startSplitJoin" : "startSplit";
		String eoEndName = join ? "endSplitJoin" : "endSplit";
		Place ps = new Place(pStartName, true);
		ps.setXY(z, lastY);
		nces.addPlace(ps);
		
		Transition t1 = new Transition(tID + tNumber++);
		// t1 is centred in the 80-pixel gap under the start place, as in createSequence.
		t1.setXY(z, lastY + ps.getHeight() + conflictOffset / 2 - (t1.getHeight() / 2));
		nces.addTransition(t1);
		nces.addFlowArc(new FlowArc(ps, t1));
		
		EventInput eiStart = new EventInput(eiStartName, 0, nces);
		// The start input sits 30 pixels below the net's top rather than level with t1. The
		// s_i_available inputs are stacked from three input heights below it.
		eiStart.setXY(nces.getX() - (eiStart.getWidth() / 2), nces.getY() + 30);
		nces.addEventArc(new EventArc(eiStart, t1));
		
		int y = eiStart.getY() + 3*eiStart.getHeight();
		int x = z - (numOfBranches - 1) * conflictBoxWidth / 2;
		lastY = lastY + transitionOffset; //p3 position
		int syncY = lastY;
		// runningY is where the per-branch running or end inputs start, two input heights per
		// branch above the bottom border.
		int runningY = nces.getY() + nces.getHeight() - numOfBranches * 2 * eiStart.getHeight();
		
		// tv is named after the loop's transitions, t1 plus one per branch, e.g. t5 for three
		// branches. It is added now and positioned on the first round.
		Transition tv = new Transition(tID + (numOfBranches + 2));
		nces.addTransition(tv);
		
		for (int i = 0; i < numOfBranches; ++i) {
			int number = i + 1;
			ConditionInput ci = new ConditionInput("s_" + number + "_available", 0);
			nces.addConditionInput(ci);
			ci.setXY(nces.getX() - (ci.getWidth() / 2), y + i * 2 * ci.getHeight());
			// Every s_i_available input gates the single t1, so the split starts only when all of
			// them hold.
			nces.addConditionArc(new ConditionArc(ci, t1));						
			
			EventOutput eoStartFS = new EventOutput("start_s_" + number, 0, nces);
			// start_s_i outputs are stacked on the right border from 20 pixels above the start
			// place, two output heights apart. t1 emits all of them, so one firing starts every
			// branch.
			eoStartFS.setXY(nces.getX() + nces.getWidth() - (eoStartFS.getWidth() / 2), ps.getY() - 20 + i * 2 * eoStartFS.getHeight());
			nces.addEventArc(new EventArc(t1, eoStartFS));
			
			Place p3 = new Place("s_" + number + "_start", false);
			p3.setXY(x, lastY);
			nces.addPlace(p3);
			nces.addFlowArc(new FlowArc(t1, p3));
			
			Transition t3 = new Transition(tID + tNumber++);
			t3.setXY(x, lastY + p3.getHeight() + conflictOffset / 2 - (t3.getHeight() / 2));
			nces.addTransition(t3);
			nces.addFlowArc(new FlowArc(p3, t3));

			// The input is created as s_i_running and relabelled end_s_i for the join variant. In
			// both cases branch i's transition, named t(i+1), waits for it.
			EventInput eiRunning = new EventInput("s_" + number + "_running", 0, nces);
			if (join)
			  eiRunning.setLabel("end_s_" + number);
			eiRunning.setXY(nces.getX() - (eiRunning.getWidth() / 2), runningY + i * 2 * eiRunning.getHeight());
			nces.addEventArc(new EventArc(eiRunning, t3));		
			
			int endY = lastY + transitionOffset; //pi_end position
			// The branch place is s_i_end for split with join and s_i_started for plain split.
			Place pi_end;
			if (join)
			  pi_end = new Place("s_" + number + "_end", false);
			else
			  pi_end = new Place("s_" + number + "_started", false);
			pi_end.setXY(x, endY);
			nces.addPlace(pi_end);
			nces.addFlowArc(new FlowArc(t3, pi_end));
			
			int tvY = endY + pi_end.getHeight() + conflictOffset / 2;

			if (i == 0)
			  tv.setXY(t1.getX(), tvY - tv.getHeight() / 2);
			
			nces.addFlowArc(new FlowArc(pi_end, tv));
			
			x = x + conflictBoxWidth;
			// Move to the next column and reset lastY to the shared start-place row.
			lastY = syncY;
		}
		
		EventOutput eoEnd = new EventOutput(eoEndName, 0, nces);
		int eoEndY = tv.getY() + tv.getHeight() / 2 - eoEnd.getHeight() / 2;
		eoEnd.setXY(nces.getX() + nces.getWidth() - (eoEnd.getWidth() / 2), eoEndY);
		nces.addEventArc(new EventArc(tv, eoEnd));
		
		// Return arc tv -> start place with all five points used: under tv, across to three output
		// widths inside the right border, up to the start place's row, and into it.
		Point p[] = new Point[5];

		p[1] = new Point(tv.getX() + tv.getWidth()/ 2, tv.getY() + 2*tv.getHeight());
		int[] r = tv.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(nces.getX() + nces.getWidth() - 3*eoEnd.getWidth(), p[1].y);
		p[3] = new Point(p[2].x, ps.getY() + ps.getHeight() / 2);
		r = ps.getIntersectionPoint(p[3]);
		p[4] = new Point(r[0], r[1]);

		FlowArc stateBack = new FlowArc(tv, ps);
		stateBack.setPoints(p, p.length);

		nces.addFlowArc(stateBack);
		
		nces.setRearrange(false);
		return nces;
	}

	/**
	 * Plain split: branch places are named s_i_started, branch inputs s_i_running, and the type
	 * prefix is split_.
	 */
	public NCES createSplit(int numOfBranches) {
		return createSplit(numOfBranches, false);
	}
	
	/**
	 * Split with join: inputs are relabelled end_s_i, places are named s_i_end, and the type
	 * prefix is split_join_.
	 */
	public NCES createSplitJoin(int numOfBranches) {
		return createSplit(numOfBranches, true);		
	}
	
	/**
	 * Builds a choice: pStartChoice -> t1 -> pConflict, then per branch a transition from
	 * pConflict gated by s_i_available that emits start_s_i, a start place, and an end transition
	 * driven by end_s_i. That end transition returns flow directly to pStartChoice and emits
	 * endChoice, so there is no joining transition and each branch closes the loop on its own.
	 */
	public NCES createChoice(int numOfBranches) {
		//initioal NCES dimensions
		int transitionOffset = 100;
		int conflictBoxWidth = 80;
		
		// For three branches: xOffset = 2*80 + 20 = 180, width = 5*80 = 400, z = 80 + 90 = 170,
		// and first column x = 170 - 80 = 90, giving columns 90, 170 and 250.
		int xOffset = (numOfBranches-1)*conflictBoxWidth + 20;
		int width = (numOfBranches + 2)*conflictBoxWidth;
		int height = 4*transitionOffset;
		int distance = transitionOffset - 20;
			
		NCES nces = new NCES(0, 0, width, height);
		nces.setType(CHOICE + numOfBranches);
		nces.setName("Choice");
		
		String tID = "t";
		int tNumber = 1;

		int z = conflictBoxWidth + xOffset/2; //x
		int y = transitionOffset/2; //place start y
		
		Place ps = new Place("pStartChoice", true);
		ps.setXY(z, y);
		nces.addPlace(ps);

		int t1Y = y + ps.getHeight() + distance / 2;
		Transition t1 = new Transition(tID + tNumber++);
		t1.setXY(z, t1Y - (t1.getHeight() / 2));
		nces.addTransition(t1);
		nces.addFlowArc(new FlowArc(ps, t1));
		
		EventInput ei = new EventInput("startChoice", 0, nces);
		// startChoice is level with the start place's top. The s_i_available inputs start 20
		// pixels below it, two heights apart.
		ei.setXY(nces.getX() - (ei.getWidth() / 2), ps.getY());
		nces.addEventArc(new EventArc(ei, t1));

		//draw conflict place
		int ys = ei.getY() + 20;
		int placeY = y + transitionOffset;

		Place p2 = new Place("pConflict", false);
		p2.setXY(z, placeY);
		nces.addPlace(p2);
		nces.addFlowArc(new FlowArc(t1, p2));

		int x = z - (xOffset - 20)/2;

		Point p[] = new Point[5];
		// endChoice is created once before the loop and positioned on the first round. Every
		// branch end transition is linked to it.
		EventOutput eoEnd = new EventOutput("endChoice", 0, nces);
		for (int i = 0; i < numOfBranches; ++i) {
			int number = i+1;

			int tY = placeY + p2.getHeight() + distance / 2;
			Transition tVi = new Transition(tID + tNumber++);
			tVi.setXY(x, tY - tVi.getHeight() / 2);
			nces.addTransition(tVi);
			nces.addFlowArc(new FlowArc(p2, tVi));
			
			ConditionInput ci = new ConditionInput("s_" + number + "_available", 0);
			ci.setXY(nces.getX() - (ci.getWidth() / 2), ys + i * 2 * ci.getHeight());
			nces.addConditionInput(ci);
			nces.addConditionArc(new ConditionArc(ci, tVi));
			
			EventOutput eo = new EventOutput("start_s_" + number, 0, nces);
			eo.setXY(nces.getX() + nces.getWidth() - (eo.getWidth() / 2), ps.getY() + 2 * i * eo.getHeight());
			nces.addEventArc(new EventArc(tVi, eo));			
			
			int startY = placeY + transitionOffset; //pi_start position
			Place p3 = new Place("s_" + number + "_start", false);
			p3.setXY(x, startY);
			nces.addPlace(p3);
			nces.addFlowArc(new FlowArc(tVi, p3));
			
			int t3Y = startY + p3.getHeight() + distance / 2;
			Transition t3 = new Transition(tID + tNumber++);
			t3.setXY(x, t3Y - (t3.getHeight() / 2));
			nces.addTransition(t3);
			nces.addFlowArc(new FlowArc(p3, t3));
			
			EventInput eiEnd = new EventInput("end_s_" + number, 0, nces);
			// end_s_i inputs are stacked upward from the bottom border with the last branch
			// lowest: branch i sits (n - i) * 2 input heights above the bottom.
			eiEnd.setXY(nces.getX() - (eiEnd.getWidth() / 2), nces.getY() + nces.getHeight() - ((numOfBranches - i) * 2 * eiEnd.getHeight()));
			nces.addEventArc(new EventArc(eiEnd, t3));		
            
			FlowArc fa = new FlowArc(t3, ps);

			p[1] = new Point(t3.getX() + t3.getWidth()/2, t3.getY() + 3*t3.getHeight()/2);
			int[] r = t3.getIntersectionPoint(p[1]);
			p[0] = new Point(r[0], r[1]);
			// Return arcs of the left-half branches detour left of their transition and the rest
			// detour right. With 4 branches, i = 0 and 1 go left.
			p[2] = new Point(i < numOfBranches / 2 ? t3.getX() - t3.getWidth() : t3.getX() + 2*t3.getWidth(), p[1].y);
			p[3] = new Point(p[2].x, ps.getY() + ps.getHeight() + transitionOffset/2);
			r = ps.getIntersectionPoint(p[3]);
			p[4] = new Point(r[0], r[1]);

			fa.setPoints(p, 5);
			nces.addFlowArc(fa);
            
			if (i == 0)
				eoEnd.setXY(nces.getX() + nces.getWidth() - (eoEnd.getWidth() / 2), t3.getY() + transitionOffset/2);
    	    
			nces.addEventArc(new EventArc(t3, eoEnd));		
    		
			x += conflictBoxWidth;
			// placeY is set to pConflict's row so the next column's nodes line up with this one.
			placeY = p2.getY();
		}
    	
		nces.setRearrange(false);
		return nces;
	}
	
	/**
	 * Builds an if-then-else: pStartIfThenElse -> t1 -> pConflict, then the then branch (t2 gated
	 * by condition, start_Then, t3 driven by end_Then) and the else branch (t4 gated by
	 * not_condition, start_Else, t5 driven by end_Else). Each branch end returns flow to the start
	 * place and emits both endIfThenElse and endChk.
	 */
	public NCES createIfThenElse() {
		//initioal NCES dimensions
		int conflictBoxWidth = 100;
		int transitionOffset = 100;
		int conflictOffset = transitionOffset - 20;
		// width 300 and z = 150, so the then column is at xThen = 100 and the else column at 200.
		int width = 3*conflictBoxWidth;
		int height = 4*transitionOffset;
		int z = width / 2; //x
		int y = transitionOffset/2; //place start y
			
		NCES nces = new NCES(0, 0, width, height);
		nces.setType(IF_THEN_ELSE);
		nces.setName("If Then Else");
		
		int tNumber = 1;
		
		Place ps = new Place("pStartIfThenElse", true);
		ps.setXY(z, y);
		nces.addPlace(ps);

		int t1Y = y + ps.getHeight() + conflictOffset / 2; //ti position - 1st level
		Transition t1 = new Transition(transitionPrefix + tNumber++);
		t1.setXY(z, t1Y - (t1.getHeight() / 2));
		nces.addTransition(t1);
		nces.addFlowArc(new FlowArc(ps, t1));

		//draw conflict place
		int conflictY = y + transitionOffset;
		Place p2 = new Place("pConflict", false);
		p2.setXY(z, conflictY);
		nces.addPlace(p2);
		nces.addFlowArc(new FlowArc(t1, p2));

		//draw then branch
		int xThen = z - conflictBoxWidth / 2;
		int tv1Y = conflictY + p2.getHeight() + conflictOffset / 2;
		Transition tv1 = new Transition(transitionPrefix + tNumber++);
		tv1.setXY(xThen, tv1Y - (tv1.getHeight() / 2));
		nces.addTransition(tv1);
		nces.addFlowArc(new FlowArc(p2, tv1));
		
		ConditionInput ci = new ConditionInput("condition", 0);
		nces.addConditionInput(ci);
		// condition is vertically centred on the then transition on the left border.
		ci.setXY(nces.getX() - (ci.getWidth() / 2), tv1.getY() + tv1.getHeight() / 2 - ci.getHeight() / 2);
		nces.addConditionArc(new ConditionArc(ci, tv1));
		
		int thenY = conflictY + transitionOffset;
		Place p3 = new Place("start_Then", false);
		p3.setXY(xThen, thenY);
		nces.addPlace(p3);
		nces.addFlowArc(new FlowArc(tv1, p3));
		
		int tvxY = thenY + p3.getHeight() + conflictOffset / 2;
		Transition tvx = new Transition(transitionPrefix + tNumber++);
		tvx.setXY(xThen, tvxY - (tvx.getHeight() / 2));
		nces.addTransition(tvx);
		nces.addFlowArc(new FlowArc(p3, tvx));

		FlowArc fa = new FlowArc(tvx, ps);
		nces.addFlowArc(fa);

		Point p[] = new Point[5];
		// Then-branch return arc: down from t3, left by one transition width, up to the start
		// place's row, and into it. The else branch mirrors this on the right, two widths out.
		p[1] = new Point(tvx.getX() + tvx.getWidth()/2, tvx.getY() + 4*tvx.getHeight()/3);
		int[] r = tvx.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(tvx.getX() - tvx.getWidth(), p[1].y);
		p[3] = new Point(p[2].x, ps.getY() + ps.getHeight()/2);
		r = ps.getIntersectionPoint(p[3]);
		p[4] = new Point(r[0], r[1]);

		fa.setPoints(p,5);
	    	
		//draw Then End transition
		EventInput eiEnd = new EventInput("end_Then", 0, nces);
		eiEnd.setXY(nces.getX() - (eiEnd.getWidth() / 2), tvx.getY() + (tvx.getHeight() - eiEnd.getHeight())/2);
		nces.addEventArc(new EventArc(eiEnd, tvx));
		EventOutput eoEnd = new EventOutput("endIfThenElse", 0, nces);
		eoEnd.setXY(nces.getX() + nces.getWidth() - (eoEnd.getWidth() / 2), tvx.getY() + (tvx.getHeight() - eoEnd.getHeight())/2);
		EventArc ea1 = new EventArc(tvx, eoEnd);
		p[1] = new Point(tvx.getX() + tvx.getWidth()*2, tvx.getY() + tvx.getHeight()*2);
		r = tvx.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(eoEnd.getX()-2*eoEnd.getWidth(), p[1].y);
		r = eoEnd.getIntersectionPoint(p[1]);
		p[3] = new Point(r[0], r[1]);
		ea1.setPoints(p,4);
		nces.addEventArc(ea1);
			
		// endChk sits on the right border just below start_Then. Both it and endIfThenElse get
		// events from each branch end transition.
		EventOutput eoChk = new EventOutput("endChk", 0, nces);
		eoChk.setXY(nces.getX() + nces.getWidth() - (eoChk.getWidth() / 2), p3.getY() + 3*p3.getHeight()/2);
		EventArc ea = new EventArc(tvx, eoChk);
		p[1] = new Point(tvx.getX() + tvx.getWidth()*4, eoChk.getY() + eoChk.getHeight()/2);
		r = tvx.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = eoChk.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		ea.setPoints(p,3);
		nces.addEventArc(ea);			
    	
		//draw else branch
		int x1 = xThen + conflictBoxWidth; 
		int y1 = p2.getY();
		int tveY = y1 + p2.getHeight() + conflictOffset / 2;

		Transition tve = new Transition(transitionPrefix + tNumber++);
		tve.setXY(x1, tveY - (tve.getHeight() / 2));
		nces.addTransition(tve);
		nces.addFlowArc(new FlowArc(p2, tve));

		ConditionInput ice = new ConditionInput("not_condition", 0);
		ice.setXY(nces.getX() - (ice.getWidth() / 2), tve.getY() + 3*tve.getHeight()/2);
		nces.addConditionInput(ice);
		ConditionArc ca = new ConditionArc(ice, tve);
		// not_condition sits below the else transition, so its arc is routed through a point one
		// transition width left of it.
		p[1] = new Point(tve.getX() - tve.getWidth(), ice.getY() + ice.getHeight()/2);
		r = ice.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = tve.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		ca.setPoints(p,3);
		nces.addConditionArc(ca);
			
		int elseY = y1 + transitionOffset; 
		Place eps = new Place("start_Else", false);
		eps.setXY(x1, elseY);
		nces.addPlace(eps);
		nces.addFlowArc(new FlowArc(tve, eps));
			
		int texY = elseY + eps.getHeight() + conflictOffset / 2;
		Transition tex = new Transition(transitionPrefix + tNumber++);
		tex.setXY(x1, texY - tex.getHeight() / 2);
		nces.addTransition(tex);
		nces.addFlowArc(new FlowArc(eps, tex));
			
		fa = new FlowArc(tex, ps);
		p[1] = new Point(tex.getX() + tex.getWidth()/2, tex.getY() + 3*tex.getHeight()/2);
		r = tex.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(tex.getX() + 2*tex.getWidth(), p[1].y);
		p[3] = new Point(p[2].x, ps.getY() + ps.getHeight()/2);
		r = ps.getIntersectionPoint(p[3]);
		p[4] = new Point(r[0], r[1]);
		fa.setPoints(p,5);
		nces.addFlowArc(fa);

		// The else end transition reuses the then branch's output ports rather than creating new
		// ones.
		nces.addEventArc(new EventArc(tex, eoEnd));
		nces.addEventArc(new EventArc(tex, eoChk));
    		
		EventInput ei = new EventInput("end_Else", 0, nces);
		ei.setXY(nces.getX() - (ei.getWidth() / 2), tex.getY() + 3*tex.getHeight()/2);
		ea = new EventArc(ei, tex);
		p[1] = new Point(tex.getX() - 2*tex.getWidth(), ei.getY() + ei.getHeight()/2);
		r = ei.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = tex.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		ea.setPoints(p,3);
		nces.addEventArc(ea);
		
		nces.setRearrange(false);
		return nces;		
	}

	/**
	 * Builds a repeat-while loop. startRepeatWhile, a condition input, gates t1 from pStartRW to
	 * pStart_S, and t1 emits startChk. From pStart_S, t2 (gated by condition) starts the body into
	 * pIter, and t4, driven by end_s, returns to pStart_S and emits startChk again. t5 (gated by
	 * not_condition) leaves pStart_S for pStartRW and emits endRepeatWhile.
	 */
	public NCES createRepeatWhile() {
		//initioal NCES dimensions
		int transitionOffset = 100;
		int width = 60;
			
		// The net is 240 wide (4 * 60) and 400 high. The main column is at x = 120 and the exit
		// transition one step left at 60.
		NCES nces = new NCES(0, 0, 4*width, 4*transitionOffset);
		nces.setType(REPEAT_WHILE);
		nces.setName("Repeat While");
		
		int tNumber = 1;

		int x = 2*width;
		int y = transitionOffset/2; //place start y
		int conflictOffset = transitionOffset - 20;

		Place ps = new Place("pStartRW", true);
		ps.setXY(x, y);
		nces.addPlace(ps);
		
		int t1Y = y + ps.getHeight() + conflictOffset / 2;
		Transition t1 = new Transition(transitionPrefix + tNumber++);
		t1.setXY(x, t1Y - (t1.getHeight() / 2));
		nces.addTransition(t1);
		nces.addFlowArc(new FlowArc(ps, t1));

		ConditionInput ci = new ConditionInput("startRepeatWhile", 0);
		ci.setXY(nces.getX() - (ci.getWidth() / 2), t1Y - (ci.getHeight() / 2));
		nces.addConditionInput(ci);
		nces.addConditionArc(new ConditionArc(ci, t1));
		
		EventOutput eoStartChk = new EventOutput("startChk", 0, nces);
		eoStartChk.setXY(nces.getX() + nces.getWidth() - (eoStartChk.getWidth() / 2), t1Y - (eoStartChk.getHeight() / 2));
		nces.addEventArc(new EventArc(t1, eoStartChk));
		
		int p2Y = y + transitionOffset;
		Place p2 = new Place("pStart_S", false);
		p2.setXY(x, p2Y);
		nces.addPlace(p2);
		nces.addFlowArc(new FlowArc(t1, p2));
		
		int t2Y = p2Y + p2.getHeight() + conflictOffset / 2;
		Transition t2 = new Transition(transitionPrefix + tNumber++);
		t2.setXY(x, t2Y - (t2.getHeight() / 2));
		nces.addTransition(t2);
		nces.addFlowArc(new FlowArc(p2, t2));
		
		ci = new ConditionInput("condition", 0);
		ci.setXY(nces.getX() - (ci.getWidth() / 2), t2Y - (ci.getHeight() / 2));
		nces.addConditionInput(ci);
		nces.addConditionArc(new ConditionArc(ci, t2));
		
		EventOutput eoStartS = new EventOutput("start_s", 0, nces);
		// The right border is taken as getWidth() alone, which equals getX() + getWidth() because
		// the net was created at (0, 0).
		eoStartS.setXY(nces.getWidth() - (eoStartS.getWidth() / 2), t2Y - (eoStartS.getHeight() / 2));
		nces.addEventArc(new EventArc(t2, eoStartS));
		
		int p3Y = p2Y + transitionOffset;
		Place p3 = new Place("pIter", false);
		p3.setXY(x, p3Y);
		nces.addPlace(p3);
		nces.addFlowArc(new FlowArc(t2, p3));
		
		EventOutput eoEndChk = new EventOutput("endChk", 0, nces);
		// endChk sits 3*20/2 = 30 pixels below pIter's top.
		eoEndChk.setXY(nces.getWidth() - (eoEndChk.getWidth() / 2), p3Y + 3*20/2);
		nces.addEventArc(new EventArc(t2, eoEndChk));

		int t4Y = p3Y + p3.getHeight() + conflictOffset / 2;
		Transition t4 = new Transition(transitionPrefix + tNumber++);
		t4.setXY(x, t4Y - (t4.getHeight() / 2));
		nces.addTransition(t4);
		nces.addFlowArc(new FlowArc(p3, t4));
		
		// t4 also feeds startChk, with the arc bent through a point 40 pixels inside the right
		// border, so each loop pass raises a new check.
		EventArc ea = new EventArc(t4, eoStartChk);
		Point p[] = new Point[5];
		p[1] = new Point(nces.getWidth()-40, t4Y);
		int[] r = t4.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = eoStartChk.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		ea.setPoints(p, 3);
		nces.addEventArc(ea);
		
		EventInput eb = new EventInput("end_s", 0, nces);
		// -width/2 is the left border for a net at x = 0.
		eb.setXY(-eb.getWidth() / 2, t4Y - (eb.getHeight() / 2));
		nces.addEventArc(new EventArc(eb, t4));
			
		// Loop-back arc t4 -> pStart_S, routed down, left to x = 20, and up into the place.
		FlowArc fa = new FlowArc(t4, p2);
		p[1] = new Point(t4.getX() + t4.getWidth() / 2, t4.getY() + 3*t4.getHeight()/2);
		r = t4.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(20, p[1].y);
		p[3] = new Point(p[2].x, p2.getY() + p2.getHeight()/2);
		r = p2.getIntersectionPoint(p[3]);
		p[4] = new Point(r[0], r[1]);
		fa.setPoints(p, 5);
		nces.addFlowArc(fa);
			
		//draw exit transition
		Transition tex = new Transition(transitionPrefix + tNumber++);
		// tex sits one column left, one place height above pIter's top, between pStart_S and
		// pIter.
		tex.setXY(x - width, p3Y - p3.getHeight());
		nces.addTransition(tex);
		nces.addFlowArc(new FlowArc(p2, tex));
	        
		fa = new FlowArc(tex, ps);
		p[1] = new Point(tex.getX() + tex.getWidth()/2, ps.getY() + ps.getHeight()/2);
		r = tex.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = ps.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		fa.setPoints(p, 3);
		nces.addFlowArc(fa);
	    	
		// t2 and tex both feed endChk, so the check ends whichever way the condition goes.
		ea = new EventArc(tex, eoEndChk);
		p[1] = new Point(tex.getX() + tex.getWidth()/2, eoEndChk.getY() + eoEndChk.getHeight()/2);
		r = tex.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = eoEndChk.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		ea.setPoints(p, 3);
		nces.addEventArc(ea);

		int texY = tex.getY() + tex.getHeight() / 2;
		ci = new ConditionInput("not_condition", 0);
		ci.setXY(-ci.getWidth() / 2, texY - ci.getHeight() / 2);
		nces.addConditionInput(ci);
		nces.addConditionArc(new ConditionArc(ci, tex));

		EventOutput eoEND = new EventOutput("endRepeatWhile", 0, nces);
		eoEND.setXY(nces.getWidth() - (eoEND.getWidth() / 2), texY - eoEND.getHeight() / 2);
		nces.addEventArc(new EventArc(tex, eoEND));
		
		nces.setRearrange(false);
		return nces;		
	}
	
	/**
	 * Builds repeat-until. The body runs first, and after end_s the result is checked in pEnd_S.
	 * condition (t5) returns the token to pIter for another pass. not_condition (tvx) returns
	 * it to pStartRU and fires endRepeatUntil. Both fire endChk.
	 */
	public NCES createRepeatUntil() {
		//initioal NCES dimensions
		int width = 40;
		// The net is 200 by 500 (5*40 by 5*100). The main column is at x = 80, t5 at 40 and tvx at
		// 120.
		int transitionOffset = 100;
		int conflictOffset = transitionOffset - 20;
			
		NCES nces = new NCES(0, 0, 5*width, 5*transitionOffset);
		nces.setType(REPEAT_UNTIL);
		nces.setName("Repeat Until");
		
		int x = 2*width; 
		int y = transitionOffset/2;

		int tNumber = 1;
		Place ps = new Place("pStartRU", true);
		ps.setXY(x, y);
		nces.addPlace(ps);
		
		int iuY = y + ps.getHeight() + conflictOffset / 2;
		Transition i_u = new Transition(transitionPrefix + tNumber++);
		i_u.setXY(x, iuY - (i_u.getHeight() / 2));
		nces.addTransition(i_u);
		nces.addFlowArc(new FlowArc(ps, i_u));
		
		EventInput ei = new EventInput("startRepeatUntil", 0, nces);
		ei.setXY(-ei.getWidth() / 2, iuY - (ei.getHeight() / 2));
		nces.addEventArc(new EventArc(ei, i_u));
		
		int p2Y = y + transitionOffset; 
		Place p2 = new Place("pIter", false);
		p2.setXY(x, p2Y);
		nces.addPlace(p2);
		nces.addFlowArc(new FlowArc(i_u, p2));

		int t2Y = p2Y + p2.getHeight() + conflictOffset / 2;
		Transition t2 = new Transition(transitionPrefix + tNumber++);
		t2.setXY(x, t2Y - (t2.getHeight() / 2));
		nces.addTransition(t2);
		nces.addFlowArc(new FlowArc(p2, t2));

		EventOutput eoStartS = new EventOutput("start_s", 0, nces);
		eoStartS.setXY(nces.getWidth() - (eoStartS.getWidth() / 2), t2Y - (eoStartS.getHeight() / 2));
		nces.addEventArc(new EventArc(t2, eoStartS));
		
		int p3Y = p2Y + transitionOffset;
		Place p3 = new Place("pStart_S", false);
		p3.setXY(x, p3Y);
		nces.addPlace(p3);
		nces.addFlowArc(new FlowArc(t2, p3));
		
		int t4Y = p3Y + p3.getHeight() + conflictOffset / 2;
		Transition t4 = new Transition(transitionPrefix + tNumber++);
		t4.setXY(x, t4Y - (t4.getHeight() / 2));
		nces.addTransition(t4);
		nces.addFlowArc(new FlowArc(p3, t4));

		EventInput ei1 = new EventInput("end_s", 0, nces);
		ei1.setXY(-ei1.getWidth() / 2, t4Y - (ei1.getHeight() / 2));
		nces.addEventArc(new EventArc(ei1, t4));
		
		// startChk here is a condition output fed from transition t4, unlike the event output of
		// the same name in createRepeatWhile.
		ConditionOutput co = new ConditionOutput("startChk", 0);
		co.setXY(nces.getWidth() - (co.getWidth() / 2), t4Y - (co.getHeight() / 2));
		nces.addConditionOutput(co);
		nces.addConditionArc(new ConditionArc(t4, co));
		
		int p5Y = p3Y + transitionOffset; 
		Place p5 = new Place("pEnd_S", false);
		p5.setXY(x, p5Y);
		nces.addPlace(p5);
		nces.addFlowArc(new FlowArc(t4, p5));
		
		Transition t5 = new Transition(transitionPrefix + tNumber++);
		t5.setXY(x - width, p5Y);
		nces.addTransition(t5);
		nces.addFlowArc(new FlowArc(p5, t5));
		
		// t5 returns to pIter along a three-point arc with its bend level with pIter's centre.
		FlowArc fa = new FlowArc(t5, p2);
		Point p[] = new Point[4];
		p[1] = new Point(t5.getX() + t5.getWidth()/2, p2.getY() + p2.getHeight()/2);
		int[] r = t5.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = p2.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		fa.setPoints(p, 3);
		nces.addFlowArc(fa);

		EventOutput eou = new EventOutput("endChk", 0, nces);
		// endChk sits one transition height above t5's top and gets events from both t5 and tvx.
		eou.setXY(nces.getWidth() - (eou.getWidth() / 2), t5.getY() - t5.getHeight());
		EventArc ea1 = new EventArc(t5, eou);
		p[1] = new Point(p5.getX(), eou.getY() + eou.getHeight()/2);
		r = t5.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = eou.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		ea1.setPoints(p,3);
		nces.addEventArc(ea1);

		ConditionInput ci1 = new ConditionInput("condition", 0);
		ci1.setXY(-ci1.getWidth() / 2, t5.getY() + (t5.getHeight() - ci1.getHeight()) / 2);
		nces.addConditionInput(ci1);
		nces.addConditionArc(new ConditionArc(ci1, t5));
		
		int x1 = x + width;
		int tvxY = p5Y + p5.getHeight() + conflictOffset / 2;
		Transition tvx = new Transition(transitionPrefix + tNumber++);
		tvx.setXY(x1, tvxY - (tvx.getHeight() / 2));
		nces.addTransition(tvx);
		nces.addFlowArc(new FlowArc(p5, tvx));

		// tvx -> pStartRU goes right by one width and then straight up to the start place's row,
		// using all four slots of p.
		fa = new FlowArc(tvx, ps);
		p[1] = new Point(x1 + width, tvx.getY());
		r = tvx.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(p[1].x, ps.getY() + ps.getHeight()/2);
		r = ps.getIntersectionPoint(p[2]);
		p[3] = new Point(r[0], r[1]);
		fa.setPoints(p, 4);
		nces.addFlowArc(fa);
		
		ConditionInput ci = new ConditionInput("not_condition", 0);
		ci.setXY(-ci.getWidth() / 2, tvxY - (ci.getHeight() / 2));
		nces.addConditionInput(ci);
		nces.addConditionArc(new ConditionArc(ci, tvx));
			
		nces.addEventArc(new EventArc(tvx, eou));

		EventOutput eoEND = new EventOutput("endRepeatUntil", 0, nces);
		eoEND.setXY(nces.getWidth() - (eoEND.getWidth() / 2), tvxY - eoEND.getHeight()/2);
		nces.addEventArc(new EventArc(tvx, eoEND));
		
		nces.setRearrange(false);
		return nces;
	}
	
	/**
	 * Builds an AND check. startChk drives t1 from p1 to p2 and emits startSubmodules. From p2,
	 * either t2, gated by every c_i input, leads to p3 (cond_True), or the timed arc p2 -> t4
	 * leads to p4 (cond_False). resetChk then drives t3 or t5 back to p1, each emitting
	 * resetSubmodules.
	 */
	public NCES createAnd(int numOfInputs) {
		int offset = 80;
		int transitionOffset = 100;
		
		// width = 7*80/2 = 280, the main column is x = 120, the true column 80 and the false
		// column 160.
		int width = 7 * offset / 2;
		NCES nces = new NCES(0, 0, width, 5 * offset);
		nces.setType(AND + numOfInputs);
		nces.setName("AND");
		int x = 3 * offset / 2;
		int y = transitionOffset / 2;
		
		int tPostfix = 1;
		int pPostfix = 1;
		int conflictOffset = transitionOffset - 20;
		
		// p1;
		Place p1 = new Place(placePrefix + pPostfix++, true);
		p1.setXY(x, y);
		nces.addPlace(p1);
		int t1Y = y + p1.getHeight() + conflictOffset / 2;

		// t1;
		Transition t1 = new Transition(transitionPrefix + tPostfix++);
		t1.setXY(x, t1Y - t1.getHeight() / 2);
		nces.addTransition(t1);
		nces.addFlowArc(new FlowArc(p1, t1));
		
		EventInput ei = new EventInput("startChk", 0, nces);
		ei.setXY(-ei.getHeight() / 2, t1Y - ei.getHeight() / 2);
		nces.addEventArc(new EventArc(ei, t1));
		EventOutput eo = new EventOutput("startSubmodules", 0, nces);
		eo.setXY(nces.getWidth() - (eo.getWidth() / 2), t1Y - eo.getHeight() / 2);
		nces.addEventArc(new EventArc(t1, eo));
		
		// p2
		int p2Y = y + transitionOffset;
		Place p2 = new Place(placePrefix + pPostfix++, false);
		p2.setXY(x, p2Y);
		nces.addPlace(p2);
		nces.addFlowArc(new FlowArc(t1, p2));

		int xTrue = x - offset / 2;

		// t2
		int t2Y = p2Y + p2.getHeight() + conflictOffset / 2;
		Transition t2 = new Transition(transitionPrefix + tPostfix++);
		t2.setXY(xTrue, t2Y - t2.getHeight() / 2);
		nces.addTransition(t2);
		nces.addFlowArc(new FlowArc(p2, t2));
		
		// Every c_i input gates t2, so the true path needs all inputs. For numOfInputs = 3, c_1 to
		// c_3 are stacked down from pConflict's row, two input heights apart.
		for (int i = 0; i < numOfInputs; ++i) {
			ConditionInput ci = new ConditionInput("c_" + (i + 1), 0);
			ci.setXY(-ci.getWidth() / 2, p2.getY() + i * 2 * ci.getHeight());
			nces.addConditionInput(ci);
			nces.addConditionArc(new ConditionArc(ci, t2));
		}
		
		// p4
		int p4Y = p2Y + transitionOffset;
		Place p4 = new Place(placePrefix + pPostfix++, false);
		p4.setXY(xTrue, p4Y);
		nces.addPlace(p4);
		nces.addFlowArc(new FlowArc(t2, p4));
		
		// add TRUE output
		ConditionOutput co = new ConditionOutput("cond_True", 0);
		// cond_True sits on the right border half a place height below p3. Its arc bends at a
		// point two place widths right of the true column.
		co.setXY(nces.getWidth() - co.getWidth() / 2, p4Y + 3*p4.getHeight()/2);
		nces.addConditionOutput(co);

		ConditionArc fa = new ConditionArc(p4, co);

		Point p[] = new Point[5];
		p[1] = new Point(xTrue + 2*p4.getWidth(), co.getY() + co.getHeight() / 2);
        
		int[] r = p4.getIntersectionPoint(p[1]);
		int[] r1 = co.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(r1[0], r1[1]);
		fa.setPoints(p,3);
		nces.addConditionArc(fa);
		
		// t5;
		int t5Y = p4Y + p4.getHeight() + conflictOffset / 2;
		Transition t5 = new Transition(transitionPrefix + tPostfix++);
		t5.setXY(xTrue, t5Y - t5.getHeight() / 2);
		nces.addTransition(t5);
		nces.addFlowArc(new FlowArc(p4, t5));

		EventInput eir = new EventInput("resetChk", 0, nces);
		eir.setXY(-eir.getWidth() / 2, t5Y - eir.getHeight() / 2);
		nces.addEventArc(new EventArc(eir, t5));
		EventOutput eor = new EventOutput("resetSubmodules", 0, nces);
		eor.setXY(nces.getWidth() - (eor.getWidth() / 2), t5Y - eor.getHeight() / 2);
		EventArc ea = new EventArc(t5, eor);
		p[1] = new Point(t5.getX()+t5.getWidth()*2, t5.getY() + t5.getHeight()*2);
		p[2] = new Point(eor.getX()-20, p[1].y);
		r = t5.getIntersectionPoint(p[1]);
		r1 = eor.getIntersectionPoint(p[2]);
		p[0] = new Point(r[0], r[1]);
		p[3] = new Point(r1[0], r1[1]);
		ea.setPoints(p,4);
		nces.addEventArc(ea);

		FlowArc fb = new FlowArc(t5, p1);
		p[1] = new Point(t5.getX()+t5.getWidth()/2, t5.getY() + 3*t5.getHeight()/2);
		p[2] = new Point(t5.getX()-t5.getWidth(), p[1].y);
		p[3] = new Point(p[2].x, p1.getY() + p1.getHeight()/2);
		r = t5.getIntersectionPoint(p[1]);
		r1 = p1.getIntersectionPoint(p[3]);
		p[0] = new Point(r[0], r[1]);
		p[4] = new Point(r1[0], r1[1]);
		fb.setPoints(p,5);
		nces.addFlowArc(fb);

		// FALSE branch with timed arc
		int xFalse = xTrue + offset;
		int y2 = p2.getY();
		int toY = y2 + p2.getHeight() + conflictOffset / 2;
		Transition to = new Transition(transitionPrefix + tPostfix++);
		to.setXY(xFalse, toY - to.getHeight()/2);			
		nces.addTransition(to);
		FlowArc timeout = new FlowArc(p2, to);
		// The timeout interval is fixed at [5, 10] rather than taken from a parameter; createOr
		// uses the same values.
		timeout.getTimeInterval().setTimeInterval(5, 10);
		nces.addFlowArc(timeout);

		int ps2Y = y2 + transitionOffset;
		Place ps2 = new Place(placePrefix + pPostfix++, false);
		ps2.setXY(xFalse, ps2Y);
		nces.addPlace(ps2);
		nces.addFlowArc(new FlowArc(to, ps2));
			
		ConditionOutput cor = new ConditionOutput("cond_False", 0);
		// cond_False is vertically centred on p4 on the right border.
		cor.setXY(nces.getWidth() - (cor.getWidth() / 2), ps2Y + (ps2.getHeight() - cor.getHeight()) / 2);
		nces.addConditionOutput(cor);
		nces.addConditionArc(new ConditionArc(ps2, cor));
			
		int tfY = ps2Y + ps2.getHeight() + conflictOffset / 2;
		Transition tf = new Transition(transitionPrefix + tPostfix++);
		tf.setXY(xFalse, tfY - tf.getHeight()/2);			
		nces.addTransition(tf);
		nces.addFlowArc(new FlowArc(ps2, tf));
		nces.addEventArc(new EventArc(tf, eor));
				
		// resetChk drives both t3 and t5. This arc is bent under the true column to reach t5.
		EventArc ea2 = new EventArc(eir, tf);
		p[1] = new Point(20, tf.getY() + 2*tf.getHeight());
		p[2] = new Point(xFalse - offset + 20, p[1].y);
		r = eir.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = tf.getIntersectionPoint(p[2]);
		p[3] = new Point(r[0], r[1]);
		ea2.setPoints(p,4);
		nces.addEventArc(ea2);
			
		FlowArc fc = new FlowArc(tf, p1);
		p[1] = new Point(xFalse + tf.getWidth()/2, tfY + tf.getHeight());
		p[2] = new Point(xFalse + offset, p[1].y);
		p[3] = new Point(p[2].x, p1.getY() + p1.getHeight() / 2);
		r = tf.getIntersectionPoint(p[1]);
		r1 = p1.getIntersectionPoint(p[3]);
		p[0] = new Point(r[0], r[1]);
		p[4] = new Point(r1[0], r1[1]);
		fc.setPoints(p,5);
		nces.addFlowArc(fc);
		
		nces.setRearrange(false);
		return nces;
	}
	
	/**
	 * Builds an OR check. startChk drives t1 from pStartCheck to p2 and emits startSubmodules. For
	 * each input, a transition that needs ci_i, p2 and that input's own guard place puts flow into
	 * TRUE, and a matching transition driven by resetChk takes from TRUE and returns flow to the
	 * guard place and to pStartCheck. The timed t_timeout leads p2 to FALSE, and another resetChk
	 * transition leaves FALSE.
	 */
	public NCES createOr(int numOfInputs) {
		int offset = 60;
		int transitionOffset = 100;
		
		// Width grows with the inputs as (n + 4) * 60, e.g. 420 for three, with the main column at
		// x = 180.
		NCES nces = new NCES(0, 0, (numOfInputs+4)*offset, 5*transitionOffset);
		nces.setType(OR + numOfInputs);
		nces.setName("OR");
		
		int x = numOfInputs*offset;
		int y = transitionOffset/2;

		Place p1 = new Place("pStartCheck", true);
		p1.setXY(x,y);
		nces.addPlace(p1);

		int conflictOffset = transitionOffset - 20;
		int t1Y = y + p1.getHeight() + conflictOffset/2;
		// Nodes here are created unnamed and labelled only after addTransition or addPlace, from
		// getNumber() read after the add.
		Transition t1 = new Transition();
		t1.setXY(x, t1Y - t1.getHeight()/2);
		nces.addTransition(t1);
		nces.addFlowArc(new FlowArc(p1, t1));
		
		t1.setLabel(transitionPrefix + t1.getNumber());
		    
		EventInput ei = new EventInput("startChk", 0, nces);
		ei.setXY(-ei.getWidth() / 2, t1Y - ei.getHeight() / 2);
		nces.addEventArc(new EventArc(ei, t1));
		
		EventOutput eo = new EventOutput("startSubmodules", 0, nces);
		eo.setXY(nces.getWidth() - eo.getWidth() / 2, t1Y - eo.getHeight() / 2);
		nces.addEventArc(new EventArc(t1, eo));

		int p2Y = y + transitionOffset; //p2 position
		Place p2 = new Place();
		p2.setXY(x, p2Y);
		nces.addPlace(p2);
		
		p2.setLabel(placePrefix + p2.getNumber());

		nces.addFlowArc(new FlowArc(t1, p2));
		Point p[] = new Point[5];
			
		int py = p2Y + transitionOffset/2;
		int px = x - numOfInputs*offset;
		
		Place pe = new Place("TRUE", false);
		// TRUE is centred among the input columns at px + (n + 1) * 60 / 2, e.g. 0 + 120 = 120 for
		// three inputs, one transitionOffset below the guard-place row.
		pe.setXY(px + (numOfInputs+1)*offset/2, py + transitionOffset);
		nces.addPlace(pe);

		ConditionOutput co = new ConditionOutput("cond_True", 0);
		co.setXY(nces.getWidth() - co.getWidth() / 2, pe.getY() + (pe.getHeight() - co.getHeight())/2);
		nces.addConditionOutput(co);
		nces.addConditionArc(new ConditionArc(pe, co));
		
		EventInput eiEnd = new EventInput("resetChk", 0, nces);
		// resetChk and resetSubmodules sit 150 pixels below TRUE, at the same height on the left
		// and right borders. resetChk drives every reset transition, including the one after
		// FALSE.
		eiEnd.setXY(-eiEnd.getWidth() / 2, pe.getY() + 3*transitionOffset/2);
		
		EventOutput eoEnd = new EventOutput("resetSubmodules", 0, nces);
		eoEnd.setXY(nces.getWidth() - eoEnd.getWidth() / 2, eiEnd.getY());
		
		// For three inputs px steps to 60, 120 and 180. left holds for i <= 1 and places the guard
		// place 20 pixels left of the transition, otherwise 20 pixels right.
		for (int i = 0; i < numOfInputs; ++i) {
			boolean left = i <= numOfInputs/2;
			px += offset;
			int placeY = p2.getY() + transitionOffset/2;
			
			int plX = left ? px-20 : px+20;
			// The guard place has the true flag and is an input of te together with p2. Only th
			// gives it back, so each input path can be taken once before a reset.
			Place pi = new Place("", true);
			pi.setXY(plX, placeY);
			nces.addPlace(pi);
			pi.setLabel(placePrefix + pi.getNumber());
	    		
			Transition te = new Transition();
			te.setXY(px, placeY + pi.getHeight() + (conflictOffset-te.getHeight())/2);
			nces.addTransition(te);
			te.setLabel(transitionPrefix + te.getNumber());
			nces.addFlowArc(new FlowArc(pi, te));
			nces.addFlowArc(new FlowArc(p2, te));
			
			int teY = te.getY();
						
			ConditionInput ci = new ConditionInput("ci_" + (i + 1), 0);
			ci.setXY(-ci.getWidth() / 2, p2.getY() + i*2*ci.getHeight());
			nces.addConditionInput(ci);
			nces.addConditionArc(new ConditionArc(ci, te));

			nces.addFlowArc(new FlowArc(te, pe));
			
			// th sits one transitionOffset below te. It takes from TRUE, returns flow to this
			// input's guard place and to pStartCheck, is driven by resetChk and emits
			// resetSubmodules.
			Transition th = new Transition();
			th.setXY(px, teY + transitionOffset);
			nces.addTransition(th);
			th.setLabel(transitionPrefix + th.getNumber());

			nces.addFlowArc(new FlowArc(pe, th));

			FlowArc fa = new FlowArc(th, pi);
			p[1] = new Point(pi.getX()+pi.getWidth()/2, th.getY() + th.getHeight()/2);
			int[] r = th.getIntersectionPoint(p[1]);
			p[0] = new Point(r[0], r[1]);
			r = pi.getIntersectionPoint(p[1]);
			p[2] = new Point(r[0], r[1]);
			fa.setPoints(p,3);
			nces.addFlowArc(fa);
			
			FlowArc fb = new FlowArc(th, p1);
			p[1] = new Point(px + th.getWidth()/2, th.getY() + 3*th.getHeight()/2);
			r = th.getIntersectionPoint(p[1]);
			p[0] = new Point(r[0], r[1]);
			p[2] = new Point(20, p[1].y);
			p[3] = new Point(p[2].x, p1.getY() + p1.getHeight()/2);
			r = p1.getIntersectionPoint(p[3]);
			p[4] = new Point(r[0], r[1]);
			fb.setPoints(p,5);
			nces.addFlowArc(fb);
			
			nces.addEventArc(new EventArc(eiEnd, th));
			nces.addEventArc(new EventArc(th, eoEnd));
		}

		// FALSE branch with timed arc
		int xt = px + 2*offset;
		// The timeout column xt is two offsets right of the last input column, e.g. 300 for three
		// inputs. yt is 20 below p2's top; t_timeout is centred 20 + 40 below yt, and FALSE sits
		// one transitionOffset below yt.
		int yt = p2.getY() + 20;
		Transition tt = new Transition("t_timeout");
		tt.setXY(xt, yt + 20 + conflictOffset/2 - tt.getHeight()/2);
		nces.addTransition(tt);
		FlowArc fa = new FlowArc(p2, tt);
		fa.getTimeInterval().setTimeInterval(5, 10);
		nces.addFlowArc(fa);

		int pfY = yt + transitionOffset;
		Place pf = new Place("FALSE", false);
		pf.setXY(xt, pfY);
		nces.addPlace(pf);
		nces.addFlowArc(new FlowArc(tt, pf));

		ConditionOutput cor = new ConditionOutput("cond_False", 0);
		cor.setXY(nces.getWidth() - cor.getWidth() / 2, pfY + (pf.getHeight() - cor.getHeight())/2);
		nces.addConditionOutput(cor);
		nces.addConditionArc(new ConditionArc(pf, cor));

		Transition tr = new Transition();
		tr.setXY(xt, pfY + 20 + conflictOffset/2);
		nces.addTransition(tr);
		tr.setLabel(transitionPrefix + tr.getNumber());
		nces.addFlowArc(new FlowArc(pf, tr));
		nces.addEventArc(new EventArc(tr, eoEnd));

		EventArc ea1 = new EventArc(eiEnd, tr);
		p[1] = new Point(p2.getX(), eiEnd.getY() + eiEnd.getHeight()/2);
		int[] r = eiEnd.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = tr.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		ea1.setPoints(p,3);
		nces.addEventArc(ea1);
		
		nces.setRearrange(false);
		return nces;
	}
	
	/**
	 * Builds a NOT check with the same layout as createAnd (width 280, main column 120, side
	 * columns 80 and 160) but for one input. The branch gated by condition leads to cond_False and
	 * the branch gated by not_condition leads to cond_True, and neither branch has a timed arc.
	 */
	public NCES createNot() {
		int offset = 80;
		int transitionOffset = 100;
		
		int width = 7 * offset / 2;
		NCES nces = new NCES(0, 0, width, 5 * offset);
		nces.setType(NOT);
		nces.setName(NOT.toUpperCase());
		int x = 3 * offset / 2;
		int y = transitionOffset / 2;
		
		int tPostfix = 1;
		int pPostfix = 1;
		int conflictOffset = transitionOffset - 20;
		
		// p1;
		Place p1 = new Place(placePrefix + pPostfix++, true);
		p1.setXY(x, y);
		nces.addPlace(p1);
		int t1Y = y + p1.getHeight() + conflictOffset / 2;

		// t1;
		Transition t1 = new Transition(transitionPrefix + tPostfix++);
		t1.setXY(x, t1Y - t1.getHeight() / 2);
		nces.addTransition(t1);
		nces.addFlowArc(new FlowArc(p1, t1));
		
		EventInput ei = new EventInput("startChk", 0, nces);
		ei.setXY(-ei.getHeight() / 2, t1Y - ei.getHeight() / 2);
		nces.addEventArc(new EventArc(ei, t1));
		EventOutput eo = new EventOutput("startSubmodules", 0, nces);
		eo.setXY(nces.getWidth() - (eo.getWidth() / 2), t1Y - eo.getHeight() / 2);
		nces.addEventArc(new EventArc(t1, eo));
		
		// p2
		int p2Y = y + transitionOffset;
		Place p2 = new Place(placePrefix + pPostfix++, false);
		p2.setXY(x, p2Y);
		nces.addPlace(p2);
		nces.addFlowArc(new FlowArc(t1, p2));

		int xFalse = x - offset / 2;

		// t2
		int t2Y = p2Y + p2.getHeight() + conflictOffset / 2;
		Transition t2 = new Transition(transitionPrefix + tPostfix++);
		t2.setXY(xFalse, t2Y - t2.getHeight() / 2);
		nces.addTransition(t2);
		nces.addFlowArc(new FlowArc(p2, t2));
		
		ConditionInput ci = new ConditionInput("condition", 0);
		ci.setXY(-ci.getWidth() / 2, t2Y - ci.getHeight() / 2);
		nces.addConditionInput(ci);
		nces.addConditionArc(new ConditionArc(ci, t2));
		
		// p4
		int p4Y = p2Y + transitionOffset;
		Place p4 = new Place(placePrefix + pPostfix++, false);
		p4.setXY(xFalse, p4Y);
		nces.addPlace(p4);
		nces.addFlowArc(new FlowArc(t2, p4));
		
		// add FALSE output
		ConditionOutput co = new ConditionOutput("cond_False", 0);
		co.setXY(nces.getWidth() - co.getWidth() / 2, p4Y + 3*p4.getHeight()/2);
		nces.addConditionOutput(co);

		ConditionArc fa = new ConditionArc(p4, co);

		Point p[] = new Point[5];
		p[1] = new Point(xFalse + 2*p4.getWidth(), co.getY() + co.getHeight() / 2);
        
		int[] r = p4.getIntersectionPoint(p[1]);
		int[] r1 = co.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(r1[0], r1[1]);
		fa.setPoints(p,3);
		nces.addConditionArc(fa);
		
		// t5;
		int t5Y = p4Y + p4.getHeight() + conflictOffset / 2;
		Transition t5 = new Transition(transitionPrefix + tPostfix++);
		t5.setXY(xFalse, t5Y - t5.getHeight() / 2);
		nces.addTransition(t5);
		nces.addFlowArc(new FlowArc(p4, t5));

		EventInput eir = new EventInput("resetChk", 0, nces);
		eir.setXY(-eir.getWidth() / 2, t5Y - eir.getHeight() / 2);
		nces.addEventArc(new EventArc(eir, t5));
		EventOutput eor = new EventOutput("resetSubmodules", 0, nces);
		eor.setXY(nces.getWidth() - (eor.getWidth() / 2), t5Y - eor.getHeight() / 2);
		EventArc ea = new EventArc(t5, eor);
		p[1] = new Point(t5.getX()+t5.getWidth()*2, t5.getY() + t5.getHeight()*2);
		p[2] = new Point(eor.getX()-20, p[1].y);
		r = t5.getIntersectionPoint(p[1]);
		r1 = eor.getIntersectionPoint(p[2]);
		p[0] = new Point(r[0], r[1]);
		p[3] = new Point(r1[0], r1[1]);
		ea.setPoints(p,4);
		nces.addEventArc(ea);

		FlowArc fb = new FlowArc(t5, p1);
		p[1] = new Point(t5.getX() + t5.getWidth()/2, t5.getY() + 3*t5.getHeight()/2);
		p[2] = new Point(t5.getX() - t5.getWidth(), p[1].y);
		p[3] = new Point(p[2].x, p1.getY() + p1.getHeight()/2);
		r = t5.getIntersectionPoint(p[1]);
		r1 = p1.getIntersectionPoint(p[3]);
		p[0] = new Point(r[0], r[1]);
		p[4] = new Point(r1[0], r1[1]);
		fb.setPoints(p,5);
		nces.addFlowArc(fb);

		// TRUE branch
		int xTrue = xFalse + offset;
		int y2 = p2.getY();
		int t3Y = y2 + p2.getHeight() + conflictOffset / 2;
		Transition t3 = new Transition(transitionPrefix + tPostfix++);
		t3.setXY(xTrue, t3Y - t3.getHeight()/2);			
		nces.addTransition(t3);
		nces.addFlowArc(new FlowArc(p2, t3));
				
		ConditionInput cir = new ConditionInput("not_condition", 0);
		// not_condition is stacked two input heights below condition. Its arc bends at pConflict's
		// centre column on its way to the true-side transition.
		cir.setXY(-cir.getWidth() / 2, ci.getY() + 2 * ci.getHeight());
		nces.addConditionInput(cir);
		ConditionArc ca = new ConditionArc(cir, t3);
		p[1] = new Point(p2.getX() + p2.getWidth() / 2, cir.getY() + cir.getHeight() / 2);
		r = cir.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = t3.getIntersectionPoint(p[1]);
		p[2] = new Point(r[0], r[1]);
		ca.setPoints(p,3);
		nces.addConditionArc(ca);

		int ps2Y = y2 + transitionOffset;
		Place ps2 = new Place(placePrefix + pPostfix++, false);
		ps2.setXY(xTrue, ps2Y);
		nces.addPlace(ps2);
		nces.addFlowArc(new FlowArc(t3, ps2));
			
		ConditionOutput cor = new ConditionOutput("cond_True", 0);
		cor.setXY(nces.getWidth() - (cor.getWidth() / 2), ps2Y + (ps2.getHeight() - cor.getHeight()) / 2);
		nces.addConditionOutput(cor);
		nces.addConditionArc(new ConditionArc(ps2, cor));
			
		int toY = ps2Y + ps2.getHeight() + conflictOffset / 2;
		Transition to = new Transition(transitionPrefix + tPostfix++);
		to.setXY(xTrue, toY - to.getHeight()/2);			
		nces.addTransition(to);
		nces.addFlowArc(new FlowArc(ps2, to));
		nces.addEventArc(new EventArc(to, eor));
			
		FlowArc fc = new FlowArc(to, p1);
		p[1] = new Point(xTrue + to.getWidth()/2, toY + to.getHeight());
		p[2] = new Point(xTrue + offset, p[1].y);
		p[3] = new Point(p[2].x, p1.getY() + p1.getHeight() / 2);
		r = to.getIntersectionPoint(p[1]);
		r1 = p1.getIntersectionPoint(p[3]);
		p[0] = new Point(r[0], r[1]);
		p[4] = new Point(r1[0], r1[1]);
		fc.setPoints(p,5);
		nces.addFlowArc(fc);

		EventArc ea2 = new EventArc(eir, to);
		p[1] = new Point(20, to.getY() + 2*to.getHeight());
		p[2] = new Point(xTrue - offset + 20, p[1].y);
		r = eir.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		r = to.getIntersectionPoint(p[2]);
		p[3] = new Point(r[0], r[1]);
		ea2.setPoints(p,4);
		nces.addEventArc(ea2);
		
		nces.setRearrange(false);
		return nces;
	}
	
	/**
	 * Types of atomic service workflows, each with a display name and a type identifier.
	 */
   public enum AtomicServiceType {
	   /**
	    * Each constant's first string is what toString returns, for display, and the second is
	    * passed to setType by the matching builder.
	    */
	   BASIC ("Type 1 (Simple)",     "atomic_service_v1"),
	   TWO_MODE_1 ("Type 2 (Collab. 1)", "atomic_service_v2"),
	   TWO_MODE_2 ("Type 3 (Collab. 2)", "atomic_service_v3");
	   
	   private String string;
	   private String typeIdentifier;

      AtomicServiceType(String string, String typeIdentifier) {
   	   this.string = string;
   	   this.typeIdentifier = typeIdentifier;
      }
      
      public String toString() {
   	   return this.string;
      }
      
      public String getTypeIdentifier() {
   	   return typeIdentifier;
      }
   }
	
   /**
    * Dispatches on the enum: BASIC builds the single-cycle net, TWO_MODE_1 and TWO_MODE_2 build
    * the two-mode net with version1 true or false. The default branch leaves null, and a null
    * argument makes the switch throw NullPointerException.
    */
   public NCES createAtomicService(AtomicServiceType atomicServiceType) {
   	NCES atomicServiceNCES = null;
   	switch (atomicServiceType) {
   	case BASIC:
   		 atomicServiceNCES = createAtomicServiceBasic();
   		 break;
   	case TWO_MODE_1:
   		 atomicServiceNCES = createAtomicService2Mode(true);
   		 break;
   	case TWO_MODE_2:
   		 atomicServiceNCES = createAtomicService2Mode(false);
   		 break;
   	default:
   		 break;
   	}
   	
   	return atomicServiceNCES;
   }
   
	/**
	 * A single cycle p1 -> t1 -> p2 -> t2 -> p1. start drives t1, which emits s_running; t2 has no
	 * event input and emits end. s_available reports p1 and s_not_available reports p2.
	 */
	private NCES createAtomicServiceBasic() {
		//initioal NCES dimensions
		int transitionOffset = 100;

		int width = 160;
		// height = 5*100/2 = 250, width 160, and the column is at x = 80.
		int height = 5*transitionOffset/2;
			
		NCES nces = new NCES(0, 0, width, height);
		nces.setType(AtomicServiceType.BASIC.getTypeIdentifier());
		nces.setName("Atomic Service");
		
		int x = width/2;
		int y = transitionOffset / 2;
		
		int pNumber = 1;
		int tNumber = 1;
		int distance = transitionOffset - 20;
		
		Place ps = new Place(placePrefix + pNumber++, true);
		
		ps.setXY(x, y);
		nces.addPlace(ps);
		
		ConditionOutput codSAvailable = new ConditionOutput("s_available", 0);
		// s_available is vertically centred on p1 on the right border; s_not_available is placed
		// the same way on p2.
		codSAvailable.setXY(nces.getWidth() - codSAvailable.getWidth()/2, y+(ps.getHeight()-codSAvailable.getHeight())/2);
		nces.addConditionOutput(codSAvailable);
		nces.addConditionArc(new ConditionArc(ps, codSAvailable));
		
		int t0Y = y + ps.getHeight() + distance / 2;
		Transition t0 = new Transition(transitionPrefix + tNumber++);
		t0.setXY(x, t0Y - t0.getHeight() / 2);
		nces.addTransition(t0);
		nces.addFlowArc(new FlowArc(ps, t0));

		EventInput eip0 = new EventInput("start", 0, nces);
		eip0.setXY(-eip0.getWidth()/2, t0Y - eip0.getHeight() / 2);
		nces.addEventArc(new EventArc(eip0, t0));

		EventOutput eopFS1 = new EventOutput("s_running", 0, nces);
		eopFS1.setXY(nces.getWidth() - eopFS1.getWidth()/2, t0Y - eopFS1.getHeight() / 2);
		nces.addEventArc(new EventArc(t0, eopFS1));

		int ps1Y = y + transitionOffset;
		
		Place ps1 = new Place(placePrefix + pNumber++, false);
		ps1.setXY(x, ps1Y);
		nces.addPlace(ps1);
		nces.addFlowArc(new FlowArc(t0, ps1));
		
		ConditionOutput codSNotAvailable = new ConditionOutput("s_not_available", 0);
		codSNotAvailable.setXY(nces.getWidth() - codSNotAvailable.getWidth()/2, ps1Y+(ps1.getHeight()-codSNotAvailable.getHeight())/2);
		nces.addConditionOutput(codSNotAvailable);
		nces.addConditionArc(new ConditionArc(ps1, codSNotAvailable));

		int tnY = ps1Y + ps1.getHeight() + distance / 2;
		Transition tn = new Transition(transitionPrefix + tNumber++);
		tn.setXY(x, tnY - (tn.getHeight() / 2));
		nces.addTransition(tn);
		nces.addFlowArc(new FlowArc(ps1, tn));
		
		EventOutput eopFFRB = new EventOutput("end", 0, nces);
		eopFFRB.setXY(nces.getWidth() - eopFFRB.getWidth()/2, tnY - eopFFRB.getHeight() / 2);
		nces.addEventArc(new EventArc(tn, eopFFRB));

		// Return arc t2 -> p1 bends at x = 20 on the left, first at t2's row and then at p1's row.
		FlowArc fa = new FlowArc(tn, ps);
		Point p[] = new Point[4];

		p[1] = new Point(20, tnY);
		p[2] = new Point(p[1].x, ps.getY()+ps.getHeight()/2);
		int[] r = tn.getIntersectionPoint(p[1]);
		int[] r1 = ps.getIntersectionPoint(p[2]);
		p[0] = new Point(r[0], r[1]);
		p[3] = new Point(r1[0], r1[1]);
		fa.setPoints(p,4);
		nces.addFlowArc(fa);
		
		nces.setRearrange(false);
		return nces;
	}
	
	/**
	 * Builds the two-mode atomic service. start moves idle -> p1, then either tn1 leads to IND or
	 * t3 leads to COMMON. t3e moves IND to COMMON and t13 moves COMMON back to IND. t11 (from IND)
	 * or t14 (from COMMON) returns to idle and emits end. version1 decides which transitions ci1
	 * gates.
	 */
	private NCES createAtomicService2Mode(boolean version1) {
		//initial NCES dimensions
		int offset = 60;
		int transitionOffset = 100;

		int width = 4*offset;
			
		NCES nces = new NCES(0, 0, width, 4*transitionOffset);
		if (version1)
			nces.setType(AtomicServiceType.TWO_MODE_1.getTypeIdentifier());
		else
			nces.setType(AtomicServiceType.TWO_MODE_2.getTypeIdentifier());
		nces.setName("Atomic Service");
    	
		// width 240 gives column x = 110. The IND column is at 80 and the COMMON column at 140,
		// with t11 at 20 and t14 at 200.
		int x = (width-20)/2;
		int y = transitionOffset / 2;
		int conflictOffset = transitionOffset - 20;
		int tnY = y + 20 + conflictOffset/2;
		
		Point p[] = new Point[3];

		Place ps0 = new Place("idle", true);
		ps0.setXY(x, y);
		nces.addPlace(ps0);
		
		ConditionOutput cod = new ConditionOutput("available", 0);
		// available sits on the right border under idle, with its arc bent two place widths to the
		// right.
		cod.setXY(nces.getWidth() - cod.getWidth()/2, ps0.getY()+ps0.getHeight());
		nces.addConditionOutput(cod);
		ConditionArc ca = new ConditionArc(ps0, cod);
		nces.addConditionArc(ca);
		
		p[1] = new Point(ps0.getX()+ps0.getWidth()*2, cod.getY() + cod.getHeight()/2);
		int[] r = ps0.getIntersectionPoint(p[1]);
		int[] r1 = cod.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(r1[0], r1[1]);
		ca.setPoints(p,3);

		// Transitions here use the (x, y) constructor and are labelled from getNumber() after
		// being added, as in createOr.
		Transition tn = new Transition(x, tnY - 10);
		nces.addTransition(tn);
		tn.setLabel(transitionPrefix + tn.getNumber());
		nces.addFlowArc(new FlowArc(ps0, tn));

		EventInput ei = new EventInput("start", 0, nces);
		ei.setXY(-ei.getWidth()/2, tnY - ei.getHeight()/2);
		nces.addEventArc(new EventArc(ei, tn));

		int p1Y = y + transitionOffset;
			
		Place p1 = new Place();
		p1.setXY(x, p1Y);
		nces.addPlace(p1);
		p1.setLabel(placePrefix + p1.getNumber());
		nces.addFlowArc(new FlowArc(tn, p1));
		
		int x1 = x - offset/2;
		int tn1Y = p1Y + p1.getHeight() + conflictOffset / 2;
			
		Transition tn1 = new Transition(x1, tn1Y - tn.getHeight() / 2);
		nces.addTransition(tn1);
		tn1.setLabel(transitionPrefix + tn1.getNumber());
		nces.addFlowArc(new FlowArc(p1, tn1));

		int p8Y = p1Y + transitionOffset;
		
		Place p8 = new Place("IND", false);
		p8.setXY(x1, p8Y);
		nces.addPlace(p8);
		nces.addFlowArc(new FlowArc(tn1, p8));

		int t3eY = p8Y + p8.getHeight() + conflictOffset / 2;

		Transition t3e = new Transition(x1, t3eY - tn1.getHeight() / 2);
		nces.addTransition(t3e);
		t3e.setLabel(transitionPrefix + t3e.getNumber());
		nces.addFlowArc(new FlowArc(p8, t3e));
			
		Transition t11 = new Transition(x1 - offset, t3eY - tn1.getHeight() / 2);
		nces.addTransition(t11);
		t11.setLabel(transitionPrefix + t11.getNumber());
		nces.addFlowArc(new FlowArc(p8, t11));
			
		FlowArc fa = new FlowArc(t11, ps0);
		p[1] = new Point(t11.getX() + t11.getWidth()/2, ps0.getY() + ps0.getHeight()/2);
		r = t11.getIntersectionPoint(p[1]);
		r1 = ps0.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(r1[0], r1[1]);
		fa.setPoints(p,3);
		nces.addFlowArc(fa);

		EventOutput eo = new EventOutput("end", 0, nces);
		eo.setXY(nces.getWidth() - eo.getWidth()/2, t11.getY()+2*t11.getHeight());
		EventArc ea = new EventArc(t11, eo);
		p[1] = new Point(t11.getX() + t11.getWidth()/2, eo.getY() + eo.getHeight()/2);
		r = t11.getIntersectionPoint(p[1]);
		r1 = eo.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(r1[0], r1[1]);
		ea.setPoints(p,3);
		nces.addEventArc(ea);	

		ConditionInput ci = new ConditionInput("ci1", 0);
		// ci1 sits on the left border at the bottom edge of IND.
		ci.setXY(-ci.getWidth()/2, p8.getY() + p8.getHeight());
		nces.addConditionInput(ci);

		// With version1 false, ci1 gates t3e and t3, the transitions into COMMON. With version1
		// true, it gates t13 and t14, the transitions out of COMMON.
		if (!version1) {
			nces.addConditionArc(new ConditionArc(ci, t3e));
		}

		int y2 = p1.getY();
		int x2 = x1 + offset; 
		int t3Y = y2 + p1.getHeight() + conflictOffset / 2;

		Transition t3 = new Transition(x2, t3Y - t11.getHeight() / 2);
		nces.addTransition(t3);
		t3.setLabel(transitionPrefix + t3.getNumber());
		nces.addFlowArc(new FlowArc(p1, t3));
        
		if (!version1) {
			nces.addConditionArc(new ConditionArc(ci, t3));
		}

		int p15Y = y2 + transitionOffset;
		Place p15 = new Place("COMMON", false);
		p15.setXY(x2, p15Y);
		nces.addPlace(p15);
		nces.addFlowArc(new FlowArc(t3, p15));
		nces.addFlowArc(new FlowArc(t3e, p15));

		ConditionOutput cop = new ConditionOutput("common", 0);
		cop.setXY(nces.getWidth()-cop.getWidth()/2, p15Y + (p15.getHeight()-cop.getHeight())/2);
		nces.addConditionOutput(cop);
		nces.addConditionArc(new ConditionArc(p15, cop));

		int t13Y = p15Y + p15.getHeight() + conflictOffset / 2;
			
		Transition t13 = new Transition(x2, t13Y - t3.getHeight() / 2);
		nces.addTransition(t13);
		t13.setLabel(transitionPrefix + t13.getNumber());
		nces.addFlowArc(new FlowArc(p15, t13));
		nces.addFlowArc(new FlowArc(t13, p8));
		nces.addFlowArc(new FlowArc(t3e, p15));
				
		Transition t14 = new Transition(x2 + offset, t13Y - t3.getHeight() / 2);
		nces.addTransition(t14);
		t14.setLabel(transitionPrefix + t14.getNumber());
		nces.addFlowArc(new FlowArc(p15, t14));

		if (version1) {
			nces.addConditionArc(new ConditionArc(ci, t13));
			nces.addConditionArc(new ConditionArc(ci, t14));
		}

		FlowArc fa1 = new FlowArc(t14, ps0);
		p[1] = new Point(t14.getX() + t14.getWidth()/2, ps0.getY() + ps0.getHeight()/2);
		r = t14.getIntersectionPoint(p[1]);
		r1 = ps0.getIntersectionPoint(p[1]);
		p[0] = new Point(r[0], r[1]);
		p[2] = new Point(r1[0], r1[1]);
		fa1.setPoints(p,3);
		nces.addFlowArc(fa1);

		nces.addEventArc(new EventArc(t14, eo));
	    	
		nces.setRearrange(false);
		return nces;
	}

	public void loadConfig() {
	}

	/**
	 * Retrives singleton instance of NCESFactory class. When method is called the first time,
	 * <code>ncesFactory</code> instance is not initialized. If the call is a success,
	 * then the same instance is returned for the later method calls.
	 * @return Instance to <code>NCESFactory</code> class. 
	 */
	public static NCESFactory getInstance() {
		if(ncesFactory == null) {
			ncesFactory = new NCESFactory();
		}
		return ncesFactory;
	}
	
	/**
	 * Uploads NCES from file. Opens up a file chooser for user to search the file to be uploaded.
	 * @return Returns uploaded NCES. If upload failed then <b>null</b> is returned. 
	 * @see javax.swing.JFileChooser
	 */
	public NCES uploadModule() {
		// Shows a modal Load dialog with no parent window, filtered to .xml files. Cancelling the
		// dialog falls through and returns null.
		JFileChooser chooser = new JFileChooser();
		FileFilter filter = new FileFilter();
		filter.addExtension("xml");
		chooser.setFileFilter(filter);
		if(chooser.showDialog(null, "Load") == JFileChooser.APPROVE_OPTION) {
			File selectedFile = chooser.getSelectedFile();
			// The directory is passed with a trailing separator appended, so the loader receives
			// it as a separate path prefix.
			NCES mu = new NCESLoaderDOM().load(selectedFile.getName(), 
			                                   selectedFile.getParentFile().getAbsolutePath() + File.separator);
		    // A null from the loader is reported on standard output and null is returned.
		    if (mu != null) {
		    	// The rearrange flags of the loaded net and of each internal module are read
		    	// before and written back after rearrangeView(null), so the values stored in the
		    	// file remain.
		    	boolean rearrange = mu.getRearrange();
		    	
		    	// Coordinates are reset and the net is moved to (0, 0). Then each internal module,
		    	// and finally the net itself, gets its interface drawn and its view rearranged.
		    	mu.setCoordinatesFlag(false);
		    	mu.moveXY(0, 0);
		    	for (NCES element : mu.getInternalModules()) {
		    		boolean rearr = element.getRearrange();
		    		element.setDrawInterface(true);
		    		element.rearrangeView(null);
		    		element.setRearrange(rearr);
		    	}
		    	mu.setDrawInterface(true);
		    	mu.rearrangeView(null);
		    	
		    	mu.setRearrange(rearrange);
		    	return mu;
		    }
		    else {
		    	System.out.println("Error loading NCES");
		    	return null;
		    }
		}
		return null;
	}

	/**
	 * Returns a blank NCES, or the uploaded one when fromFile is true, with the same null cases as
	 * uploadModule.
	 */
	public NCES createEmptyModule(boolean fromFile) {
		if(fromFile) return uploadModule();
		return new NCES(false, null);
	}
	
	/**
	 * Copies each port of a child module onto the enclosing net and links each pair with a modules
	 * arc: inputs run outer -> inner, outputs inner -> outer. New ports are named <module
	 * name>_<label> and numbered one past the current count, e.g. module "m1" with condition input
	 * "set", on a net that already holds 2 condition inputs, yields "m1_set" numbered 3. Event
	 * outputs labelled change are skipped.
	 */
	public void riseIOs(NCES nces, NCES module) {
		// rise condition ports
		for (ConditionInput a : module.getConditionInputs()) {
			ConditionInput b = new ConditionInput(module.getName()+"_"+a.getLabel(), nces.getNumberOfCI()+1);
			nces.addConditionInput(b);
			
			nces.addModulesConditionArc(new ConditionArc(b, a));
		}

		for (ConditionOutput a : module.getConditionOutputs()) {
			ConditionOutput b = new ConditionOutput(module.getName()+"_"+a.getLabel(), nces.getNumberOfCO()+1);
			nces.addConditionOutput(b);
			
			nces.addModulesConditionArc(new ConditionArc(a, b));
		}

		// rise event ports
		for (EventInput a : module.getEventInputs()) {
			EventInput b = new EventInput(module.getName()+"_"+a.getLabel(), nces.getNumberOfEI()+1);
			nces.addEventInput(b);
			
			nces.addModulesEventArc(new EventArc(b, a));
		}
		
		for (EventOutput a : module.getEventOutputs()) {
			if (a.getLabel().equals("change"))
				continue;
				
			EventOutput b = new EventOutput(module.getName()+"_"+a.getLabel(), nces.getNumberOfEO()+1);
			nces.addEventOutput(b);
			
			nces.addModulesEventArc(new EventArc(a, b));
		}
	}
	
	/**
	 * Gates transition t with out. It finds or creates a condition input named outEvent on t's
	 * net, adds an arc from that input to t, and then links out to the input through
	 * interconnect(ConditionOutput, ConditionInput), whose result it returns.
	 */
	public static boolean interconnect(ConditionOutput out, Transition t, String outEvent) {
		NCES nc1 = (NCES)out.getOwner();
		NCES nc2 = (NCES)t.getOwner();
		
		ConditionInput in2 = null;
		
		in2 = nc2.getConditionInput(outEvent);
		if (in2 == null) {
			in2 = new ConditionInput(outEvent, nc2.getNumberOfCI() + 1);
			nc2.addConditionInput(in2);
		}
			
		nc2.addConditionArc(new ConditionArc(in2, t));
		
		return interconnect(out, in2);
	}

	/**
	 * Event counterpart: finds or creates an event output named outEvent on t's net, connects t to
	 * it, then routes it to in through interconnect(EventOutput, EventInput). A newly created
	 * output comes from the no-argument constructor and is only labelled.
	 */
	public static boolean interconnect(Transition t, EventInput in, String outEvent) {
		NCES nc1 = (NCES) t.getOwner();
		NCES nc2 = (NCES) in.getOwner();
		
		EventOutput out2 = null;
		
		out2 = nc1.getEventOutput(outEvent);
		if (out2 == null) {
			out2 = new EventOutput();
			out2.setLabel(outEvent);
			nc1.addEventOutput(out2);
		}
		
		nc1.addEventArc(new EventArc(t, out2));		
		
		return interconnect(out2, in);
	}
	
	/**
	 * Links a condition output to a condition input across nesting. If both are in the same net,
	 * the arc goes into that net. If their nets share a parent, the arc goes into the parent.
	 * Otherwise the deeper side is lifted first, then both sides are lifted together until their
	 * nets are siblings, and the arc is placed in the shared parent.
	 */
	public static boolean interconnect(ConditionOutput out, ConditionInput in) {
		boolean interconnected = false;
		
		NCES nc1 = (NCES)out.getOwner();
		NCES nc2 = (NCES)in.getOwner();
		
		if (nc1.equals(nc2)) {
			//create link
			ConditionArc car = new ConditionArc(out, in);
			((NCES)out.getOwner()).addModulesConditionArc(car);
			interconnected = true;
		} else if (nc1 != null && (nc1.getOwner().equals(nc2.getOwner()))) {
			//create link
			ConditionArc car = new ConditionArc(out, in);
			((NCES)nc1.getOwner()).addModulesConditionArc(car);
			interconnected = true;
		} else {
			//non same owner case
			int lvl = nc1.getNestingLevel() - nc2.getNestingLevel();
			// lvl compares nesting levels. A negative value means in is deeper and is lifted -lvl
			// times; a positive value means out is deeper. For example, out at level 3 and in at
			// level 1 gives lvl = 2, so out is lifted twice.
			if (lvl < 0) {
				//rise input
				for (int i = 0; i < -lvl; ++i)
					in = riseCI(in);
			} else if (lvl > 0) {
				//rise output
				for (int i = 0; i < lvl; ++i)
					out = riseCO(out);
			} 
			
			nc1 = (NCES)in.getOwner();
			nc2 = (NCES)out.getOwner();
				
			// After the levels match, each pass checks whether the two nets share a parent and, if
			// so, adds the arc there and stops. Otherwise both ports move out one level. The loop
			// also ends when both ports land in the same net, and in that case false is returned.
			do {
				if ((!interconnected) &&
					(nc2.getOwner().equals(nc1.getOwner()))) {
					//create link
					ConditionArc car = new ConditionArc(out, in);
					((NCES)nc2.getOwner()).addModulesConditionArc(car);
					interconnected = true;
					
					break;
				}
				
				out = riseCO(out);
				in = riseCI(in);
				nc1 = (NCES)in.getOwner();
				nc2 = (NCES)out.getOwner();
			} while (!in.getOwner().equals(out.getOwner()));
		}

		return interconnected;
	}
	
	/**
	 * Event counterpart of the previous method, with the same three cases; lifting is done by
	 * riseEO and riseEI.
	 */
	public static boolean interconnect(EventOutput out, EventInput in) {
		boolean interconnected = false;

		NCES nc1 = (NCES)out.getOwner();
		NCES nc2 = (NCES)in.getOwner();
		
		if (nc1.equals(nc2)) {
			//create link
			EventArc ea = new EventArc(out, in);
			((NCES)out.getOwner()).addModulesEventArc(ea);
			interconnected = true;
		} else if (nc1.getOwner().equals(nc2.getOwner())) {
			//create link
			EventArc ea = new EventArc(out, in);
			((NCES)nc1.getOwner()).addModulesEventArc(ea);
			interconnected = true;
		} else {
			//non same owner case
			int lvl = nc1.getNestingLevel() - nc2.getNestingLevel();
			if (lvl < 0) {
				//rise input
				for (int i = 0; i < -lvl; ++i)
					in = riseEI(in);
			} else if (lvl > 0) {
				//rise output
				for (int i = 0; i < lvl; ++i)
					out = riseEO(out);
			}

			nc1 = (NCES) in.getOwner();
			nc2 = (NCES) out.getOwner();
			do {
				if ((!interconnected)
						&& (nc2.getOwner().equals(nc1.getOwner()))) {
					// create link
					EventArc ea = new EventArc(out, in);
					((NCES) nc2.getOwner()).addModulesEventArc(ea);
					interconnected = true;
					
					break;
				}

				out = riseEO(out);
				in = riseEI(in);
				nc1 = (NCES) in.getOwner();
				nc2 = (NCES) out.getOwner();
			} while (!in.getOwner().equals(out.getOwner()));
		}

		return interconnected;
	}
	
	/**
	 * Links two condition inputs; passing the same input twice returns false at once. A direct arc
	 * in1 -> in2 is placed in in1's net when exactly one of the two nets has no owner, or when
	 * both have the same owner. Otherwise both inputs are lifted with riseCI, as in the
	 * output-to-input case.
	 */
	public static boolean interconnect(ConditionInput in1, ConditionInput in2) {
		boolean interconnected = false;
		
		if (in1 == in2)
			return false;
		
		NCES nc1 = (NCES)in1.getOwner();
		NCES nc2 = (NCES)in2.getOwner();
		
		if ((nc1 != null && nc2 != null) && 
			((nc1.getOwner() == null ^ nc2.getOwner() == null) || (nc1.getOwner().equals(nc2.getOwner())))) {
			//create link
			ConditionArc car = new ConditionArc(in1, in2);
			((NCES)in1.getOwner()).addModulesConditionArc(car);
			interconnected = true;
		} else {
			//non same owner case
			int lvl = nc1.getNestingLevel() - nc2.getNestingLevel();
			if (lvl < 0) {
				//rise input2
				for (int i = 0; i < -lvl; ++i)
					in2 = riseCI(in2);
			} else if (lvl > 0) {
				//rise input1
				for (int i = 0; i < lvl; ++i)
					in1 = riseCI(in1);
			} 
			
			nc1 = (NCES)in1.getOwner();
			nc2 = (NCES)in2.getOwner();
				
			do {
				if ((!interconnected) &&
					(nc1.getOwner().equals(nc2.getOwner()))) {
					//create link
					ConditionArc car = new ConditionArc(in1, in2);
					((NCES)nc1.getOwner()).addModulesConditionArc(car);
					interconnected = true;
					
					break;
				}
				
				in1 = riseCI(in1);
				in2 = riseCI(in2);
				nc1 = (NCES)in1.getOwner();
				nc2 = (NCES)in2.getOwner();
			} while (!in1.getOwner().equals(in2.getOwner()));
		}

		return interconnected;
	}
	
	/**
	 * Links two condition outputs. Levels are read first. In the direct case the arc out1 -> out2
	 * goes into out1's net when that net is shallower and into out2's net otherwise, e.g. levels 1
	 * and 2 put it in out1's net. In other cases both outputs are lifted with riseCO until their
	 * nets are siblings.
	 */
	public static boolean interconnect(ConditionOutput out1, ConditionOutput out2) {
		boolean interconnected = false;
		
		if (out1 == out2)
			return false;
		
		NCES nc1 = (NCES)out1.getOwner();
		NCES nc2 = (NCES)out2.getOwner();
		
		int lvl1 = nc1.getNestingLevel();
		int lvl2 = nc2.getNestingLevel();
		
		int lvl = lvl1 - lvl2;
		
		if ((nc1 != null && nc2 != null) && 
			((nc1.getOwner() == null ^ nc2.getOwner() == null) || (nc1.getOwner().equals(nc2.getOwner())))) {
			//create link
			ConditionArc car = new ConditionArc(out1, out2);
			if (lvl1 < lvl2)
				((NCES)out1.getOwner()).addModulesConditionArc(car);
			else
				((NCES)out2.getOwner()).addModulesConditionArc(car);
			
			interconnected = true;
		} else {
			if (lvl < 0) {
				//rise output2
				for (int i = 0; i < -lvl; ++i)
					out2 = riseCO(out2);
			} else if (lvl > 0) {
				//rise output1
				for (int i = 0; i < lvl; ++i)
					out1 = riseCO(out1);
			} 
			
			nc1 = (NCES)out1.getOwner();
			nc2 = (NCES)out2.getOwner();
				
			do {
				if ((!interconnected) &&
					(nc1.getOwner().equals(nc2.getOwner()))) {
					//create link
					ConditionArc car = new ConditionArc(out1, out2);
					((NCES)nc1.getOwner()).addModulesConditionArc(car);
					interconnected = true;
					
					break;
				}
				
				out1 = riseCO(out1);
				out2 = riseCO(out2);
				nc1 = (NCES)out1.getOwner();
				nc2 = (NCES)out2.getOwner();
			} while (!out1.getOwner().equals(out2.getOwner()));
		}
		
		return interconnected;
	}
	
	/**
	 * Lifts a condition input one level. On the parent of in's net it finds or creates an input
	 * named <parent name>_<label> and links it to in with a modules arc in that parent. For
	 * example, input "go" in a module inside net "top" lifts to "top_go". If that name already
	 * exists, it is returned and no arc is added.
	 */
	public static ConditionInput riseCI(ConditionInput in) {
		NCES nc = ((NCES)in.getOwner().getOwner());
		String name = nc.getName() + "_" + in.getLabel();
		ConditionInput in1 = nc.getConditionInput(name);
		if (in1 == null) {
			in1 = new ConditionInput(name, nc.getNumberOfCI() + 1);
			nc.addConditionInput(in1);
	
			nc.addModulesConditionArc(new ConditionArc(in1, in));
						
			return in1;
		} else {
			return in1;
		}
	}
	
	/**
	 * Output counterpart of riseCI: the parent output is fed from out by an inner -> outer arc and
	 * is numbered one past the parent's current output count.
	 */
	public static ConditionOutput riseCO(ConditionOutput out) {
		NCES nc = ((NCES)out.getOwner().getOwner());
		String name = nc.getName() + "_" + out.getLabel();
		ConditionOutput out1 = nc.getConditionOutput(name);
		if (out1 == null) {
			out1 = new ConditionOutput(name, nc.getNumberOfCO() + 1);
			nc.addConditionOutput(out1);
	
			nc.addModulesConditionArc(new ConditionArc(out, out1));
				
			return out1;
		} else {
			return out1;
		}
	}
	
	/**
	 * Event-input counterpart of riseCI. The new port comes from the no-argument constructor and
	 * is only labelled, so no explicit number is passed.
	 */
	public static EventInput riseEI(EventInput ei) {
		NCES nc = ((NCES)ei.getOwner().getOwner());
		String name = nc.getName() + "_" + ei.getLabel();
		EventInput ei1 = nc.getEventInput(name);
		if (ei1 == null) {
			ei1 = new EventInput();
			ei1.setLabel(name);
			nc.addEventInput(ei1);
			nc.addModulesEventArc(new EventArc(ei1, ei));
				
			return ei1;			
		} else {
			return ei1;
		}
	}
	
	/**
	 * Event-output counterpart of riseCO: the arc runs from eo out to the new or reused parent
	 * output.
	 */
	public static EventOutput riseEO(EventOutput eo) {
		NCES nc = (NCES)eo.getOwner().getOwner();
		String name = nc.getName() + "_" + eo.getLabel();
		EventOutput eo1 = nc.getEventOutput(name);
		if (eo1 == null) {
			eo1 = new EventOutput();
			eo1.setLabel(name);
			nc.addEventOutput(eo1);
			nc.addModulesEventArc(new EventArc(eo, eo1));
		
			return eo1;
		} else {
			return eo1;
		}
	}
}
