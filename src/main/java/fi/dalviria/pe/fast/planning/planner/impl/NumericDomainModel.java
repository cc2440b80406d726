/*
 * Turns an ontology world model into an integer-indexed planning problem. Individuals and literals
 * become object indices, and named classes and datatypes become type indices. Properties, types
 * and an equality predicate become predicate indices, and each candidate fact becomes a statement
 * row: a predicate index followed by object indices. The full initialize builds objects and types,
 * then predicates, then propositions and the initial state, then concrete rules, goals, relevance
 * and erasability, in that order because each stage reads indices built by the one before.
 * Concrete rules and goals are bit sets of statement indices, and preprocess later replaces
 * negative preconditions with positive ones on added complement predicates. Scratch bit sets,
 * argument arrays and one string builder are shared across methods and cleared after each use,
 * some under the object lock.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.planning.VariableBinding;
import fi.dalviria.pe.fast.planning.planner.ConcreteRule;
import fi.dalviria.pe.fast.planning.planner.DomainModel;
import fi.dalviria.pe.fast.planning.planner.Goal;
import fi.dalviria.pe.fast.planning.planner.OperatorAtom;
import fi.dalviria.pe.fast.planning.planner.PlanningOperator;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.Variable;
import fi.dalviria.pe.fast.planning.planner.util.OperatorVariableSolverPlanning;
import fi.dalviria.pe.fast.planning.planner.util.VariableSolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class NumericDomainModel implements DomainModel<OwlModel> {
	/**
	 * Initial row count of the statement table and size hint of the initial state; the table
	 * doubles in resolveStatement when it fills.
	 */
	protected static final int EXPECTED_PROPOSITION_COUNT = 10000;
	
	private static final boolean DEBUG = false;

	/**
	 * isIgnoredResource drops any resource whose URI starts with one of these prefixes, so
	 * vocabulary terms never become objects, types or property predicates.
	 */
	private static final String[] IGNORED_URIS = new String[] {
		"http://www.daml.org",
		"http://www.w3.org"
	};
	/**
	 * Key under which a literal is stored in objectIndices: its value in quotes, then ^^, then its
	 * datatype URI in angle brackets. Both literal passes of initializeObjectsAndTypes build keys
	 * with this template, so the second pass finds the indices given in the first.
	 */
	private static final String LITERAL_URI_TEMPLATE = "\"%s\"^^<%s>";
	/**
	 * preprocess inserts this after the last '#' of a predicate name to name its complement
	 * predicate.
	 */
	private static final String NEGATED_PREDICATE_PREFIX = "not-";
	private static final Logger LOGGER = Logger.getLogger(NumericDomainModel.class.getPackage().getName());
	/**
	 * First capacity of the arrays that createType, addObject and addPredicate allocate when
	 * nothing exists yet; each doubles when full.
	 */
	private static final int DEFAULT_INIT_SIZE = 100;
	/**
	 * The complete state description in numeric format.
	 * The state is represented as an array of statements.
	 * Each statement is represented as array of integers, which are indices in the object name array.
	 */
	private int numberOfStatements;
	/**
	 * Only the first numberOfStatements rows are live. A row ends at its first -1 or at the end of
	 * the array, so every spare slot must hold -1: resolveStatement measures arity that way and
	 * getStatementString stops there. A one-argument statement therefore looks like [p, a, -1] in
	 * a three-slot row.
	 */
	private int[][] statements;
	/**
	 * A map of all types.
	 */
	private Map<String, Integer> typeIndices;
	
	/**
	 * A map of all objects.
	 */
	private Map<String, Integer> objectIndices;
	/**
	 * Type index to URI, the inverse of typeIndices.
	 */
	private String[] typeNames;
	/**
	 * Object index to name, the inverse of objectIndices; literal objects appear here in the
	 * LITERAL_URI_TEMPLATE form.
	 */
	private String[] objectNames;
	/**
	 * Graph node for each object index, filled in index order while objects are indexed and read
	 * when property statements are checked against the model. initialize clears it in its finally
	 * block.
	 */
	private List<RDFNode> objects;

	/**
	 * Predicate URI to index. After initializePredicates, properties hold the lowest indices, then
	 * one predicate per type under the type's URI, then equality at the last index; preprocess
	 * appends complement predicates after these.
	 */
	private Map<String, Integer> predicateIndices;
	
	/**
	 * The inverse functional predicates.
	 */
	private BitSet inverseFunctionalPredicates;

	/**
	 * For each type index, the bit set of object indices that are its instances.
	 */
	private BitSet[] typeObjects;
	/**
	 * For each type, the types it sits under. The set is reflexive, and after
	 * initializeObjectsAndTypes every type also has the OWL Thing index among its super classes.
	 */
	private BitSet[] superClasses;
	/**
	 * Inverse of superClasses: for each type, the types below it, itself included; the OWL Thing
	 * entry covers every type.
	 */
	private BitSet[] subClasses;
	/**
	 * Indexed by predicate, then by argument position, giving the type indices whose instances may
	 * fill that position; position 0 is a property's domain and position 1 its range.
	 */
	private BitSet[][] domainClasses;
	/**
	 * Statement indices that hold before any rule is applied.
	 */
	private BitSet initialState;
	/**
	 * The amount of dynamic statements in the problem.
	 */
	private int dynamicStatementCount;
	/**
	 * The purely static predicates in the problem.
	 */
	private BitSet staticPredicates = new BitSet();
	/**
	 * The statements that some rule can falsify.
	 */
	private BitSet erasableStatements = new BitSet();
	
	/**
	 * The functional predicates.
	 */
	private BitSet functionalPredicates;
	/**
	 * Predicate index to name. It can be longer than the number of predicates in use, since its
	 * length comes from predicateCount.
	 */
	private String[] predicateNames;
	/**
	 * Once true, isStaticPredicate reads staticPredicates instead of scanning the rule schemas;
	 * initializePredicates sets it after the static bits are final.
	 */
	private boolean predicatesInitialized;
	/**
	 * The domain rules (schemas), which are instantiated to get all different rules.
	 */
	private Collection<PlanningOperator<OperatorAtom>> ruleDefinitions;
	/**
	 * The goals in a numeric format.
	 */
	private List<ConcreteRule> goals = new ArrayList<ConcreteRule>();
	/**
	 * Concrete instances of the restriction goal; empty when no restriction is given.
	 */
	private List<ConcreteRule> restrictions = new ArrayList<ConcreteRule>();
	/**
	 * Concrete rule name to the identifier of the schema it was made from.
	 */
	private Map<String, String> ruleMapping = new HashMap<String, String>();
	/**
	 * Concrete rule name to the variable binding that produced it; renameRule keeps this map and
	 * ruleMapping in step.
	 */
	private Map<String, VariableBinding<Variable, Integer>> variableBindingMapping = new HashMap<String, VariableBinding<Variable, Integer>>();
	/**
	 * The rules (rule instances) in a numeric format.
	 */
	private List<ConcreteRule> rules;
	private List<VariableBinding<Variable, String>> variableBindings; 
	/**
	 * Scratch sets filled by intantiateRuleTemplate while one binding is instantiated and cleared
	 * in its finally block, so their content is only valid during that call.
	 */
	private BitSet positiveAntecedents;
	private BitSet negativeAntecedents;
	private BitSet positiveConsequents;
	private BitSet negativeConsequents;
	/**
	 * Scratch set of subject indices, used by areIndependent under the object lock.
	 */
	private BitSet subjectValues;
	private BitSet objectValues;
	/**
	 * Scratch set of matching statement or object indices, used under the object lock by
	 * instantiateAtom and restrictValuesByPredicate and cleared after each use.
	 */
	private BitSet temporaryValues;
	/**
	 * Object indices of the current atom's arguments, with -1 for an unbound variable; grows when
	 * an atom has more arguments than fit.
	 */
	private int[] resolvedArguments;
	/**
	 * Target of List.toArray. When the list is shorter than the array, the slot after its last
	 * element is set to null, and that is where resolveStatements stops reading.
	 */
	private Term[] argumentArray;
	
	/**
	 * Finds the variable bindings of a schema, goal or restriction; the constructor builds it
	 * around this model.
	 */
	private VariableSolver<Variable, Integer, PlanningOperator<OperatorAtom>> solver;
	/**
	 * Each user resets its length first; the string methods that write to it are synchronized.
	 */
	private StringBuilder stringBuilder;
	/**
	 * Local name of the main ontology up to its first dot; null when that ontology is missing or
	 * anonymous.
	 */
	private String domainName;
	/**
	 * Number of predicate slots: properties plus types plus one for equality after
	 * initializePredicates; preprocess raises it by the number of complement predicates.
	 */
	private int predicateCount;
	/**
	 * Indices into rules of the rules that findRelevantRules judged relevant.
	 */
	private BitSet relevantRules;
	/**
	 * For each statement index, the indices into rules of the rules that make it true; a slot
	 * stays null while no rule does.
	 */
	private BitSet[] resolvers;

	/**
	 * Pairs a statement with its complement statement in both directions, with -1 where there is
	 * none; built lazily by markAsComplements.
	 */
	private int[] complements;

	/**
	 * The amount of statements in the problem state model.
	 */
	private int originalStatementCount;

	/**
	 * The goal definition of the problem.
	 */
	private Goal goal;

	/**
	 * Replaces the list's content with one concrete instance per binding the solver finds;
	 * bindings whose atoms cannot be resolved give no instance. The label compares by identity
	 * with this.goal and only feeds the log message, which is why initialize assigns this.goal
	 * first.
	 */
	private void initializeGoal(PlanningOperator<OperatorAtom> goal, List<ConcreteRule> goals) {
		goals.clear();
		String string = goal == this.goal ? "goal" : "restriction";
		if (goal == null) {
			LOGGER.severe("Skipping goal initialization (no " + string + " specified)!");
		} else {
			LOGGER.info("Initializing goals...");
			List<VariableBinding<Variable, Integer>> solutions = solver.findVariableBindings(goal);
			for (VariableBinding<Variable, Integer> binding : solutions) {
				instantiateGoal(goal, binding, goals);
			}
		}
	}
	
	/**
	 * Writes one line per positive antecedent of a concrete goal, then one line per negative
	 * antecedent wrapped as not(...).
	 */
	private void buildStatements(ConcreteRule goalRule, StringBuilder builder) {
		for (int i = goalRule.getPositiveAntecedents().nextSetBit(0); i >= 0; i = goalRule.getPositiveAntecedents().nextSetBit(i + 1)) {
			buildStatement(i, builder);
			builder.append(StringUtility.NEW_LINE);
		}
		for (int i = goalRule.getNegativeAntecedents().nextSetBit(0); i >= 0; i = goalRule.getNegativeAntecedents().nextSetBit(i + 1)) {
			builder.append("not(");
			buildStatement(i, builder);
			builder.append(")");
			builder.append(StringUtility.NEW_LINE);
		}
	}

	/**
	 * Writes predicate(arg1 arg2 ...) from the names of the row's indices; a statement p over
	 * objects a and b gives p(a b).
	 */
	private void buildStatement(int index, StringBuilder builder) {
		int[] statement = getStatements()[index];
		builder.append(getPredicateNames()[statement[0]]);
		builder.append("(");
		for (int j = 1; j < statement.length; j++) {
			builder.append(getObjectNames()[statement[j]]);
			if (j < statement.length - 1) {
				builder.append(" ");
			}
		}
		builder.append(")");
	}

	/**
	 * Expands each schema into concrete rules, one attempt per binding the solver finds. The
	 * bindings list is shared across schemas and cleared in the finally block, so each schema
	 * starts from an empty list even when instantiation throws.
	 */
	private void instantiateRules() {
		if (ruleDefinitions != null && !ruleDefinitions.isEmpty()) {
			LOGGER.info("Instantiating " + ruleDefinitions.size() + " rule schemas...");
			long start = System.currentTimeMillis();
			List<VariableBinding<Variable, Integer>> bindings = new ArrayList<VariableBinding<Variable, Integer>>();
			for (PlanningOperator<OperatorAtom> ruleTemplate : ruleDefinitions) {
				try {
					solver.findVariableBindings(ruleTemplate, bindings);
					for (VariableBinding<Variable, Integer> binding : bindings) {
						instantiateRule(ruleTemplate, binding);
					}
				} finally {
					bindings.clear();
				}
			}
			long end = System.currentTimeMillis();
			LOGGER.info(String.format("Instantiated %d rule schemas to %d instances in %d milliseconds.", 
					ruleDefinitions.size(), rules.size(), end - start));
		} else {
			LOGGER.warning("No rules available!");
		}
	}
	
	/**
	 * Name made from the schema identifier plus, for each bound variable, '-', the variable's
	 * string form, '<=' and the bound object's name; schema move with ?x bound to object a gives
	 * move-?x<=a when the variable prints as ?x.
	 */
	private String generateRuleName(PlanningOperator<OperatorAtom> ruleTemplate, VariableBinding<Variable, Integer> binding) {
		stringBuilder.setLength(0);
		stringBuilder.append(ruleTemplate.getIdentifier());
		for (Term variable : binding.getVariables()) {
			stringBuilder.append("-");
			stringBuilder.append(variable);
			stringBuilder.append("<=");
			stringBuilder.append(objectNames[binding.getValue(variable)]);
		}
		return stringBuilder.toString();
	}

	/**
	 * Adds the concrete rule unless the template failed to match or an equal rule is already in
	 * rules, so duplicates from different bindings are kept once. The new rule's index,
	 * rules.size() - 1 after the add, is recorded as a resolver of each statement it makes true.
	 */
	private void instantiateRule(PlanningOperator<OperatorAtom> ruleTemplate, VariableBinding<Variable, Integer> binding) {
		try {
			ConcreteRule rule = intantiateRuleTemplate(ruleTemplate, binding);
			if (rule != null && !rules.contains(rule)) {
				rules.add(rule);
				ruleMapping.put(rule.getName(), ruleTemplate.getIdentifier());
				variableBindingMapping.put(rule.getName(), binding);
				for (int effect = rule.getPositiveConsequents().nextSetBit(0); 
							effect >= 0; 
							effect = rule.getPositiveConsequents().nextSetBit(effect + 1)) {
					// Effects only name statements that already exist, since instantiateAtom never
					// creates any; in the full initialize their indices fall below
					// originalStatementCount, the length initializePropositions gives resolvers.
					if (resolvers[effect] == null) {
						resolvers[effect] = new BitSet();
					}
					resolvers[effect].set(rules.size() - 1);
				}
			}
		} finally {
			positiveAntecedents.clear();
			negativeAntecedents.clear();
			positiveConsequents.clear();
			negativeConsequents.clear();
		}
	}

	/**
	 * Like instantiateRule, but adds into the given goal list and records neither mappings nor
	 * resolvers.
	 */
	private void instantiateGoal(PlanningOperator<OperatorAtom> ruleTemplate,
			VariableBinding<Variable, Integer> binding, List<ConcreteRule> goals) {
		try {
			ConcreteRule rule = intantiateRuleTemplate(ruleTemplate, binding);
			if (rule != null && !goals.contains(rule)) {
				goals.add(rule);
			}
		} finally {
			positiveAntecedents.clear();
			negativeAntecedents.clear();
			positiveConsequents.clear();
			negativeConsequents.clear();
		}
	}

	/**
	 * Fills the scratch sets atom by atom and returns null as soon as one atom fails: a positive
	 * condition or any effect that matches no statement. For example =(a, b) with a different from
	 * b fails, because only reflexive equality statements exist. A negative condition with no
	 * match is accepted. The name is built first because it uses the shared string builder.
	 */
	private ConcreteRule intantiateRuleTemplate(PlanningOperator<OperatorAtom> ruleTemplate,
			VariableBinding<Variable, Integer> binding) {
		String ruleName = generateRuleName(ruleTemplate, binding);
		try {
			for (OperatorAtom positiveCondition : ruleTemplate.getPositiveConditions()) {
				if (!instantiateAtom(positiveCondition, true, false, binding, 
						positiveAntecedents, ruleTemplate)) {
					return null;
				}
			}
			for (OperatorAtom negativeCondition : ruleTemplate.getNegativeConditions()) {
				if (!instantiateAtom(negativeCondition, true, true, binding, 
						negativeAntecedents, ruleTemplate)) {
					return null;
				}
			}
			for (OperatorAtom positiveEffect : ruleTemplate.getPositiveEffects()) {
				if (!instantiateAtom(positiveEffect, false, false, binding, 
						positiveConsequents, ruleTemplate)) {
					return null;
				}
			}
			for (OperatorAtom negativeEffect : ruleTemplate.getNegativeEffects()) {
				if (!instantiateAtom(negativeEffect, false, true, binding, 
						negativeConsequents, ruleTemplate)) {
					return null;
				}
			}
			return new ConcreteRule(ruleName, 
					positiveAntecedents, negativeAntecedents, 
					positiveConsequents, negativeConsequents);
		} finally {
			positiveAntecedents.clear();
			negativeAntecedents.clear();
			positiveConsequents.clear();
			negativeConsequents.clear();
		}
	}

	/**
	 * Resolves the atom's arguments under the binding and collects every matching statement. An
	 * unbound variable matches any object in its position, so p(?x, b) with ?x free collects every
	 * p statement whose second argument is b. Returns false only for a plain atom with no match.
	 * Statements of static predicates are checked but never added to the result set, so concrete
	 * rules carry only dynamic statements.
	 */
	private boolean instantiateAtom(OperatorAtom atom, boolean inCondition,
			boolean isNegated, VariableBinding<Variable, Integer> binding, 
			BitSet resultSet, PlanningOperator<OperatorAtom> ruleTemplate) {
		String predicate = atom.getPredicate();
		boolean isStatic = isStaticPredicate(predicate);
		// Reassigned because toArray returns a new array when the arguments do not fit.
		argumentArray = atom.getArguments().toArray(argumentArray);
		synchronized (this) {
			try {
				resolveStatements(temporaryValues, binding, predicate, argumentArray);
				if (temporaryValues.isEmpty()) {
					if (isNegated) {
						return true;
					} else {
						return false;
					}
				} else {
					if (!isStatic) {
						resultSet.or(temporaryValues);
					}
				}
			} finally {
				temporaryValues.clear();
			}
			return true;
		}
	}

	/**
	 * Narrows allowedValues in place to the instances of the class.
	 */
	public void restrictValuesByClass(Integer classIndex, BitSet allowedValues) {
		allowedValues.and(getTypeObjects()[classIndex]);
	}

	/**
	 * Narrows allowedValues in place to objects that are instances of at least one class allowed
	 * at that argument position; with classes 1 and 4 allowed, the result is allowedValues AND
	 * (instances of 1 OR instances of 4).
	 */
	public void restrictValuesByPredicate(int argumentIndex, int predicateIndex, BitSet allowedValues) {
		BitSet restrictionClasses = null;
		restrictionClasses = getDomainClasses()[predicateIndex][argumentIndex];
		synchronized (this) {
			try {
				temporaryValues.clear();
				for (int k = restrictionClasses.nextSetBit(0); 
						k >= 0; 
						k = restrictionClasses.nextSetBit(k + 1)) {
					temporaryValues.or(getTypeObjects()[k]);
				}
				allowedValues.and(temporaryValues);
			} finally {
				temporaryValues.clear();
			}
		}
	}

	/**
	 * Row position 0 holds the predicate index.
	 */
	private int getPredicate(int index) {
		int[] statement = statements[index];
		return statement[0];
	}

	/**
	 * Looks the statement up and, if it is absent and createNew is set, appends it at
	 * numberOfStatements. A preallocated row is reused when it is long enough. When the statement
	 * array is full, it doubles and the new rows are filled with -1 as in the constructor.
	 */
	protected int resolveStatement(boolean createNew, int predicate,
			int ... arguments) {
		// The lookup comes first, so an existing statement is returned as is and never duplicated.
		int index = resolveStatement(predicate, arguments);
		if (index < 0 && createNew) {
			// Negative values are refused so that a live row never holds -1 in a used slot,
			// keeping -1 a reliable row terminator.
			if (predicate < 0) {
				throw new IllegalArgumentException();
			}
			index = numberOfStatements;
			// Example: with 10000 rows and index 10000, the table grows to 20000, and rows 10000
			// to 19999 get fresh [-1, -1, -1] arrays.
			if (index >= statements.length) {
				statements = Arrays.copyOf(statements, 2 * statements.length);
				for (int i = index; i < statements.length; i++) {
					statements[i] = new int[3];
					Arrays.fill(statements[i], -1);
				}
			}
			int[] newStatement = statements[index];
			// A row shorter than the statement is replaced by one of exactly that length; a longer
			// row keeps its -1 tail, which ends the statement.
			if (newStatement == null || newStatement.length < arguments.length + 1) {
				newStatement = new int[arguments.length + 1];
				statements[index] = newStatement;
			}
			newStatement[0] = predicate;
			for (int i = 0; i < arguments.length; i++) {
				int argument = arguments[i];
				if (argument < 0) {
					throw new IllegalArgumentException();
				}
				newStatement[i + 1] = argument;
			}
			numberOfStatements++;
		}
		return index;
	}

	/**
	 * Exact lookup: the index of the statement with this predicate and these arguments, or -1.
	 */
	public int resolveStatement(int predicate, int ... arguments) {
		return resolveStatement(predicate, arguments, arguments.length);
	}

	/**
	 * Linear scan over the live rows, so each lookup costs time in proportion to
	 * numberOfStatements. Rows whose length up to the first -1 differs from argumentCount + 1 are
	 * skipped. With storage null, every argument must match and the first matching index is
	 * returned. With storage given, a negative argument is a wildcard, every match is set in
	 * storage and -1 is returned.
	 */
	private int resolveStatement(int predicate, int[] arguments, int argumentCount, BitSet storage) {
		int statementLength = argumentCount + 1;
		l1: for (int i = 0; i < numberOfStatements; i++) {
			int[] statement = statements[i];
			int length = 0;
			int j = 0;
			// Counting stops once the length passes statementLength, which is already enough to
			// reject the row.
			while (j < statement.length && length <= statementLength && statement[j] >= 0) {
				length++;
				j++;
			}
			if (length != statementLength) {
				continue l1;
			}
			if (statement[0] != predicate) {
				continue l1;
			} else {
				int k = 0;
				while (k < argumentCount) {
					if ((arguments[k] >= 0 || storage == null)
							&& arguments[k] != statement[k + 1]) {
						continue l1;
					}
					k++;
				}
				if (storage != null) {
					storage.set(i);
				} else {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Fills temporaryValues with the statements matching the predicate and arguments. An unknown
	 * predicate, or a grounded argument that names no object, leaves it empty, so the atom counts
	 * as unmatched. An unbound variable resolves to -1 and acts as a wildcard.
	 */
	private void resolveStatements(BitSet temporaryValues, VariableBinding<Variable, Integer> binding, 
			String predicateString, Term[] arguments) {
		int argumentCount = 0;
		Integer predicateIndex = predicateIndices.get(predicateString);
		if (predicateIndex == null) {
			LOGGER.severe("Unknown predicate '" + predicateString + "'!");
			return;
		}
		int predicate = predicateIndex;
		for (int i = 0; i < arguments.length; i++) {
			Term argument = arguments[i];
			if (argument == null) {
				break;
			}
			argumentCount++;
			// Example: with three slots and eight arguments, the array grows to eight, max(6, 8),
			// when the fourth argument arrives.
			if (resolvedArguments.length < argumentCount) {
				int newLength = Math.max(2 * resolvedArguments.length, arguments.length);
				resolvedArguments = Arrays.copyOf(resolvedArguments, newLength);
			}
			resolvedArguments[i] = resolveObject(argument, binding);
			if (argument.isGrounded() && resolvedArguments[i] < 0) {
				return;
			}
		}
		resolveStatement(predicate, resolvedArguments, argumentCount, temporaryValues);
	}

	/**
	 * Exact lookup under the binding: any argument that does not resolve, whether an unbound
	 * variable or an unknown object, makes the result -1 rather than a wildcard. Synchronized
	 * because it writes the shared resolvedArguments array.
	 */
	public synchronized int resolveStatement(VariableBinding<Variable, Integer> binding, String predicateString,
			Term ... arguments) {
		int argumentCount = 0;
		Integer predicateIndex = predicateIndices.get(predicateString);
		if (predicateIndex == null) {
			LOGGER.severe("Unknown predicate '" + predicateString + "'!");
			return -1;
		}
		int predicate = predicateIndex;
		for (int i = 0; i < arguments.length; i++) {
			Term argument = arguments[i];
			if (argument == null) {
				break;
			}
			argumentCount++;
			if (resolvedArguments.length < argumentCount) {
				int newLength = Math.max(2 * resolvedArguments.length, arguments.length);
				resolvedArguments = Arrays.copyOf(resolvedArguments, newLength);
			}
			resolvedArguments[i] = resolveObject(argument, binding);
			if (resolvedArguments[i] < 0) {
				return -1;
			}
		}
		return resolveStatement(predicate, resolvedArguments, argumentCount);
	}

	private int resolveStatement(int predicate, int[] resolvedArguments, int argumentCount) {
		return resolveStatement(predicate, resolvedArguments, argumentCount, null);
	}

	@Override
	public BitSet getInitialState() {
		return initialState;
	}

	public Map<String, Integer> getObjectIndices() {
		return objectIndices;
	}

	@Override
	public String[] getObjectNames() {
		return objectNames;
	}

	public Map<String, Integer> getPredicateIndices() {
		return predicateIndices;
	}

	public BitSet[][] getDomainClasses() {
		return domainClasses;
	}

	public Map<String, Integer> getTypeIndices() {
		return typeIndices;
	}

	
	public String[] getTypeNames() {
		return typeNames;
	}

	/**
	 * Registers a type at the next index, taken from the map size, so each call is expected to
	 * bring a URI not yet present. The parallel arrays are created at DEFAULT_INIT_SIZE and
	 * doubled together when full. Every type after index 0 is placed under type 0, which acts as
	 * the root for types built this way.
	 */
	public synchronized int createType(String uri) {
		int index = typeIndices.size();
		typeIndices.put(uri, index);
		if (typeNames == null) {
			typeNames = new String[DEFAULT_INIT_SIZE];
			superClasses = new BitSet[DEFAULT_INIT_SIZE];
			subClasses = new BitSet[DEFAULT_INIT_SIZE];
			typeObjects = new BitSet[DEFAULT_INIT_SIZE];
		}
		if (typeNames.length <= index) {
			typeNames = Arrays.copyOf(typeNames, 2 * typeNames.length);
			superClasses = Arrays.copyOf(superClasses, 2 * superClasses.length);
			subClasses = Arrays.copyOf(subClasses, 2 * subClasses.length);
			typeObjects = Arrays.copyOf(typeObjects, 2 * typeObjects.length);
		}
		typeNames[index] = uri;
		if (superClasses[index] == null) {
			superClasses[index] = new BitSet();
		}
		if (subClasses[index] == null) {
			subClasses[index] = new BitSet();
		}
		if (typeObjects[index] == null) {
			typeObjects[index] = new BitSet();
		}
		if (index > 0) { 
			addSuperType(index, 0);
		}
		return index;
	}

	public BitSet[] getSubClasses() {
		return subClasses;
	}

	public BitSet[] getTypeObjects() {
		return typeObjects;
	}

	/**
	 * Maps a term to an object index: grounded terms by their string form through objectIndices,
	 * variables through the binding. Returns -1 for an unknown object, a missing binding or an
	 * unbound variable; only the unknown object is logged.
	 */
	public int resolveObject(Term term, VariableBinding<Variable, Integer> binding) {
		if (term.isGrounded()) {
			Integer integer = objectIndices.get(term.toString());
			if (integer == null) {
				LOGGER.severe("Cannot resolve object " + term + "!");
				return -1;
			}
			return integer;
		} else if (binding != null) {
			Integer value = binding.getValue(term);
			if (value != null) {
				return value;
			}
		}
		return -1;
	}

	@Override
	public Map<String, VariableBinding<Variable, Integer>> getVariableBindingMapping() {
		return variableBindingMapping;
	}
	
	@Override
	public int getDynamicStatementCount() {
		return dynamicStatementCount;
	}

	@Override
	public int[][] getStatements() {
		return statements;
	}

	public BitSet getStaticPredicates() {
		return staticPredicates;
	}

	/**
	 * Full initialization without a restriction; the null restriction leaves restrictions empty
	 * and is logged as severe.
	 */
	@Override
	public void initialize(OwlModel initialState, Goal goal, Collection<PlanningOperator<OperatorAtom>> ruleDefinitions) {
		initialize(initialState, goal, null, ruleDefinitions);
	}

	/**
	 * Rebuilds the whole model from the world model. Predicates need type indices for their
	 * domains, propositions need the static bits and domains, rules only match existing
	 * statements, and relevance and erasability read the concrete rules and goals, hence the
	 * order. Goal and restriction must be PlanningOperator instances, since both are cast to that
	 * type.
	 */
	@Override
	public void initialize(OwlModel worldModel, Goal goal, Goal restriction, Collection<PlanningOperator<OperatorAtom>> ruleDefinitions) {
		try {
			long initStart = System.currentTimeMillis();
			reset();
			OntModel initialState = worldModel.getUnionModel();
			Resource mainOntology = OWLUtility.getMainOntology(worldModel);
			if (mainOntology != null && !mainOntology.isAnon()) {
				// Example: a main ontology whose local name is logistics.owl gives the domain name
				// logistics.
				domainName = OWLUtility.getLocalName(mainOntology.getURI());
				int dotIndex = domainName.indexOf(".");
				if (dotIndex > 0) {
					domainName = domainName.substring(0, dotIndex);
				}
			}
			// The schemas are copied before predicates are set up, because isStaticPredicate scans
			// them until predicatesInitialized becomes true.
			this.ruleDefinitions.clear();
			if (ruleDefinitions != null) {
				this.ruleDefinitions.addAll(ruleDefinitions);
			}
			initializeObjectsAndTypes(worldModel);
			long objectsInitialized = System.currentTimeMillis();
			{
				String message = String.format("Objects (%d) and types (%d) initialized in %d milliseconds.", 
						objectNames.length, typeIndices.size(), objectsInitialized - initStart);
				LOGGER.info(message);
			}
			initializePredicates(worldModel);
			LOGGER.info("Initializing propositions...");
			initializePropositions(initialState);
			instantiateRules();
			// Assigned before initializeGoal so that its identity check labels this call as the
			// goal.
			this.goal = goal;
			initializeGoal((PlanningOperator<OperatorAtom>) goal, goals);
			initializeGoal((PlanningOperator<OperatorAtom>) restriction, restrictions);
			findRelevantRules();
			determineErasableStatements();
			printDynamicPredicates();
			long initDelay = System.currentTimeMillis() - initStart;
			LOGGER.info("Numeric problem model initialized in " + initDelay + " milliseconds.");
		} finally {
			// The graph nodes are only needed while statements are checked against the model, so
			// they are dropped on every exit, failures included.
			objects.clear();
		}
	}

	/**
	 * Runs only the rule and goal stages over state already in place, such as a model assembled
	 * through createType, addObject, addPredicate, resolveStatement and the setters. It does no
	 * reset, leaves restrictions alone and uses the goal given to setGoal. instantiateRule writes
	 * into resolvers, so that array must already hold a slot for each statement.
	 */
	@Override
	public void initialize() {
		try {
			long initStart = System.currentTimeMillis();
			instantiateRules();
			initializeGoal((PlanningOperator<OperatorAtom>) goal, goals);
			findRelevantRules();
			determineErasableStatements();
			printDynamicPredicates();
			long initDelay = System.currentTimeMillis() - initStart;
			LOGGER.info("Numeric problem model initialized in " + initDelay + " milliseconds.");
		} finally {
			objects.clear();
		}
	}
	
	/**
	 * A statement is erasable when at least one concrete rule lists it among its negative
	 * consequents; all others count as permanent. The scan covers every row of the table and stops
	 * at the first rule that deletes the statement.
	 */
	private void determineErasableStatements() {
		long start = System.currentTimeMillis();
		for (int i = 0; i < statements.length; i++) {
			for (ConcreteRule rule : rules) {
				if (rule.getNegativeConsequents().get(i)) {
					erasableStatements.set(i);
					break;
				}
			}
		}
		long end = System.currentTimeMillis();
		LOGGER.info(String.format("Determined %d/%d permanent statements in %d milliseconds.", 
				numberOfStatements - erasableStatements.cardinality(), numberOfStatements, end - start));
	}

	private void printDynamicPredicates() {
	}

	/**
	 * Each non-ignored property gets an index first, with its functional flags, domain and range.
	 * Each type follows as a one-argument predicate under its URI, with any class allowed, and the
	 * static equality predicate = comes last. Example: five properties of which one is ignored,
	 * plus three types, give predicateCount 9 and use indices 0 to 3 for properties, 4 to 6 for
	 * types and 7 for =.
	 */
	private void initializePredicates(OwlModel initialState) {
		List<OntProperty> owlProperties = initialState.getUnionModel().listAllOntProperties().toList();
		int numProperties = owlProperties.size();
		int numTypes = typeIndices.size();
		// Consider type predicates as well.
		predicateCount = numProperties + numTypes + 1;
		// BitSet lengths
		int classCount = typeIndices.size();
		// Arrays are reallocated only when too short; otherwise the existing domain and range sets
		// are cleared and reused below.
		if (predicateNames == null || predicateNames.length < predicateCount) {
			domainClasses = new BitSet[predicateCount][2];
			predicateNames = new String[predicateCount];
		}
		int predicateIndex = 0;
		for (int i = 0; i < numProperties; i++) {
			OntProperty property = owlProperties.get(i);
			String uri = property.getURI();
			if (!isIgnoredResource(property)) {
				boolean isInverseFunctional = property.isInverseFunctionalProperty();
				// An inverse functional property is also flagged functional, so contradicts
				// applies the same-subject rule to it as well.
				boolean isFunctional = isInverseFunctional || property.isFunctionalProperty();
				functionalPredicates.set(predicateIndex, isFunctional);
				inverseFunctionalPredicates.set(predicateIndex, isInverseFunctional);
				BitSet domainBits = domainClasses[predicateIndex][0];
				BitSet rangeBits = domainClasses[predicateIndex][1];
				if (domainBits == null) {
					domainBits = new BitSet(classCount);
					rangeBits = new BitSet(classCount);
					domainClasses[predicateIndex][0] = domainBits;
					domainClasses[predicateIndex][1] = rangeBits;
				} else {
					domainBits.clear();
					rangeBits.clear();
				}
				List<Resource> namedDomainClasses = OWLUtility.getNamedDomainClasses(property, initialState);
				List<OntClass> namedRangeClasses = OWLUtility.getNamedRangeClasses(property);
				for (Resource domainClass : namedDomainClasses) {
					int classIndex = getIndexOfClass(domainClass);
					// A domain class without a type index stops initialization with an exception.
					if (classIndex < 0) {
						throw new IllegalStateException("The predicate '" + uri
								+ "' has an unknown domain class '" + domainClass + "'!");
					}
					domainBits.set(classIndex);
				}
				for (OntClass rangeClass : namedRangeClasses) {
					int classIndex = getIndexOfClass(rangeClass);
					// A range class that is not known gives -1 here and is skipped.
					if (classIndex >= 0) {
						rangeBits.set(classIndex);
					}
				}
				// Decided by scanning the rule schemas, because predicatesInitialized is still
				// false here.
				if (isStaticPredicate(uri)) {
					staticPredicates.set(predicateIndex);
				}
				predicateNames[predicateIndex] = uri;
				predicateIndices.put(uri, predicateIndex);
				predicateIndex++;
			}
		}
		for (int i = 0; i < numTypes; i++) {
			String uri = typeNames[i];
			predicateNames[predicateIndex] = uri;
			predicateIndices.put(uri, predicateIndex);
			if (isStaticPredicate(uri)) {
				staticPredicates.set(predicateIndex);
			}
			// A type predicate takes one argument, which may be an instance of any class.
			BitSet argumentDomain = new BitSet(classCount);
			argumentDomain.set(0, classCount);
			domainClasses[predicateIndex][0] = argumentDomain;
			predicateIndex++;
		}
		// Equality gets the last index, predicateIndices.size() - 1, which
		// createPropositionsForPredicate uses to recognise it.
		String predicateName = "=";
		predicateIndices.put(predicateName, predicateIndex);
		predicateNames[predicateIndex] = predicateName;
		staticPredicates.set(predicateIndex);
		BitSet argument1Domain = new BitSet(classCount);
		BitSet argument2Domain = new BitSet(classCount);
		argument1Domain.set(0, classCount);
		argument2Domain.set(0, classCount);
		domainClasses[predicateIndex][0] = argument1Domain;
		domainClasses[predicateIndex][1] = argument2Domain;
		predicatesInitialized = true;
		LOGGER.info(String.format("Initialized %d predicates, of which %d are static.", 
				predicateIndices.size(), staticPredicates.cardinality()));
	}

	/**
	 * A statement is static when its predicate is; predicates added by preprocess have no static
	 * bit, so their statements count as dynamic.
	 */
	@Override
	public boolean isStaticStatement(int statementIndex) {
		int predicateIndex = getPredicate(statementIndex);
		return staticPredicates.get(predicateIndex);
	}

	/**
	 * Before predicates are initialized, a predicate is static unless some schema names it in a
	 * positive or negative effect, and everything is static when there are no schemas. Afterwards
	 * the answer comes from staticPredicates, and an unknown URI throws IllegalStateException.
	 */
	public boolean isStaticPredicate(String uri) {
		if (predicatesInitialized) {
			Integer predicateIndex = predicateIndices.get(uri);
			if (predicateIndex == null) {
				throw new IllegalStateException("Unknown predicate '" + uri + "'!");
			}
			return staticPredicates.get(predicateIndex);
		} else if (ruleDefinitions == null) {
			return true;
		} else {
			for (PlanningOperator<OperatorAtom> rule : ruleDefinitions) {
				for (OperatorAtom consequent : rule.getPositiveEffects()) {
					if (consequent.getPredicate().equals(uri)) {
						return false;
					}
				}
				for (OperatorAtom consequent : rule.getNegativeEffects()) {
					if (consequent.getPredicate().equals(uri)) {
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Anonymous resources have no URI and are ignored as well.
	 */
	private boolean isIgnoredResource(Resource individual) {
		String uri = individual.getURI();
		if (uri == null) {
			return true;
		}
		for (String ignoredUri : IGNORED_URIS) {
			if (uri.startsWith(ignoredUri)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Individuals come first, skipping ignored ones and instances of the SWRL variable and
	 * implication classes. Then come named classes, OWL Thing at classCount - 1, and one type per
	 * literal datatype; each literal with a datatype also becomes an object. Example: if A gets 0,
	 * its sub class B 1, Thing 2 and a datatype 3, then B's super classes are {0, 1, 2}, A's sub
	 * classes {0, 1}, Thing's sub classes {0, 1, 2, 3} and the datatype's super classes {2, 3}.
	 */
	@SuppressWarnings("unchecked")
	private void initializeObjectsAndTypes(OwlModel worldModel) {
		OntModel ontModel = worldModel.getUnionModel();
		List<Individual> individuals = ontModel.listIndividuals().toList();
		List<RDFNode> statementObjects = ontModel.listObjects().toList();
		List<OntClass> classes = ontModel.listNamedClasses().toList();
		List<OntClass> consideredClasses = new ArrayList<OntClass>();
		int objectCount = 0;
		int classCount = 0;
		for (Individual individual : individuals) {
			String uri = individual.getURI();
			if (!isIgnoredResource(individual)
					&& !OWLUtility.isInstanceOf(Arrays.asList(Swrl.VARIABLE_CLASS, Swrl.IMP_CLASS), 
							individual, worldModel.getUnionModel(), false)) {
				objectIndices.put(uri, objectCount);
				objectCount++;
				objects.add(individual);
			}
		}
		int typeIndex = 0;
		int numLiteralTypes = 0;
		for (OntClass aClass : classes) {
			if (!isIgnoredResource(aClass)) {
				String uri = aClass.getURI();
				typeIndices.put(uri, typeIndex);
				typeIndex++;
				consideredClasses.add(aClass);
				classCount++;
			}
		}
		// Thing is indexed after the named classes and before any datatype, which the later loops
		// rely on when they treat classCount - 1 as Thing.
		typeIndices.put(OWL.Thing.getURI(), typeIndex);
		typeIndex++;
		classCount++;
		for (int i = 0; i < statementObjects.size(); i++) {
			RDFNode object = statementObjects.get(i);
			if (object.isLiteral()) {
				Literal literal = object.asLiteral();
				Object value = literal.getValue();
				String datatypeURI = literal.getDatatypeURI();
				if (datatypeURI != null) {
					String identifier = String.format(LITERAL_URI_TEMPLATE, value, datatypeURI);
					objectIndices.put(identifier, objectCount);
					objectCount++;
					objects.add(object);
					// A datatype becomes a type the first time one of its literals is seen.
					if (!typeIndices.containsKey(datatypeURI)) {
						typeIndices.put(datatypeURI, typeIndex);
						typeIndex++;
						numLiteralTypes++;
					}
				}
			}
		}
		// Name arrays are filled from the maps, so each name lands at its own index.
		typeNames = new String[typeIndices.size()];
		for (Map.Entry<String, Integer> typeEntry : typeIndices.entrySet()) {
			typeNames[typeEntry.getValue()] = typeEntry.getKey();
		}
		objectNames = new String[objectIndices.size()];
		for (Map.Entry<String, Integer> entry : objectIndices.entrySet()) {
			objectNames[entry.getValue()] = entry.getKey();
		}
		int numTypes = classCount + numLiteralTypes;
		superClasses = new BitSet[numTypes];
		subClasses = new BitSet[numTypes];
		typeObjects = new BitSet[numTypes];
		typeIndex = 0;
		for (int i = 0; i < classCount; i++) {
			Iterator<? extends OntResource> instances = null;
			// Thing's instances are all individuals; those without an object index are skipped
			// below.
			if (i == classCount - 1) {
				instances = individuals.iterator();
			} else {
				OntClass aClass = consideredClasses.get(i);
				instances = OWLUtility.listAllIndividuals(aClass, worldModel).iterator();
			}
			superClasses[typeIndex] = new BitSet(classCount);
			subClasses[typeIndex] = new BitSet(classCount);
			// This local BitSet shadows the objects field, which holds graph nodes.
			BitSet objects = new BitSet(objectCount);
			typeObjects[typeIndex] = objects;
			while (instances.hasNext()) {
				Resource instance = instances.next();
				int objectIndex = getIndexOfIndividual(instance);
				if (objectIndex >= 0) {
					objects.set(objectIndex);
				}
			}
			typeIndex++;
		}
		// Datatype types start with empty sets; the next pass adds their literals.
		for (int i = classCount; i < numTypes; i++) {
			typeObjects[i] = new BitSet(numTypes);
			superClasses[i] = new BitSet(numTypes);
			subClasses[i] = new BitSet(numTypes);
		}
		for (int i = 0; i < statementObjects.size(); i++) {
			RDFNode object = statementObjects.get(i);
			if (object.isLiteral()) {
				Literal literal = object.asLiteral();
				Object value = literal.getValue();
				String datatypeURI = literal.getDatatypeURI();
				if (datatypeURI != null) {
					// The key is rebuilt with the same template as in the first pass, so the
					// lookup finds the index given there.
					int datatypeIndex = typeIndices.get(datatypeURI);
					String identifier = String.format(LITERAL_URI_TEMPLATE, value, datatypeURI);
					int objectIndex = objectIndices.get(identifier);
					typeObjects[datatypeIndex].set(objectIndex);
				}
			}
		}
		for (int i = 0; i < numTypes; i++) {
			// Only named classes read sub classes from the model; listSubClasses(false) also
			// returns indirect ones, so their hierarchy sets include whole chains.
			if (i < classCount - 1) {
				OntClass aClass = consideredClasses.get(i);
				ExtendedIterator<OntClass> childClasses = aClass.listSubClasses(false);
				while (childClasses.hasNext()) { 
					OntClass childClass = childClasses.next();
					int childIndex = getIndexOfClass(childClass);
					if (childIndex < 0) {
						continue;
					}
					superClasses[childIndex].set(i);
					subClasses[i].set(childIndex);
				}
			} else if (i == classCount - 1) {
				// Thing gets every type, datatypes included, as a sub class.
				subClasses[i].set(0, typeNames.length);
			}
			// Every type lists itself in both directions and has Thing as a super class.
			superClasses[i].set(i);
			subClasses[i].set(i);
			superClasses[i].set(classCount - 1);
		}
	}

	/**
	 * Type index of the class URI, or -1 when the class was not indexed, for example because it is
	 * ignored.
	 */
	private int getIndexOfClass(Resource domainClass) {
		Integer index = typeIndices.get(domainClass.getURI());
		if (index == null) {
			return -1;
		} else {
			return index;
		}
	}

	/**
	 * Object index of the resource, or -1 when it has none, as for an ignored individual.
	 */
	private int getIndexOfIndividual(Resource individual) {
		Integer index = objectIndices.get(individual.getURI());
		if (index == null) {
			return -1;
		} else {
			return index;
		}
	}

	/**
	 * Creates the statements of every predicate and marks those initially true. Predicates are
	 * visited in map iteration order, so statement numbering does not follow predicate indices.
	 * The count at the end is kept as originalStatementCount, before preprocess appends
	 * complements, and resolvers gets one slot per statement.
	 */
	private void initializePropositions(OntModel initialState) {
		long start = System.currentTimeMillis();
		for (Map.Entry<String, Integer> predicateEntry : predicateIndices.entrySet()) {
			int predicateIndex = predicateEntry.getValue();
			createPropositionsForPredicate(predicateIndex, initialState);
		}
		originalStatementCount = numberOfStatements;
		if (resolvers == null) {
			resolvers = new BitSet[originalStatementCount];
		} else if (resolvers.length < originalStatementCount) {
			resolvers = Arrays.copyOf(resolvers, originalStatementCount);
		}
		LOGGER.info(String.format("Initialized %d dynamic and %d static propositions in %d milliseconds.", 
				dynamicStatementCount, getNumberOfStatements() - dynamicStatementCount, System.currentTimeMillis() - start));
	}

	/**
	 * A static type gets a statement only for each of its instances, so all of them start true.
	 * Properties are handled separately. Equality, at the last index, gets one true statement =(i,
	 * i) per object i and nothing else.
	 */
	private void createPropositionsForPredicate(int predicateIndex, OntModel ontModel) {
		String predicate = predicateNames[predicateIndex];
		Integer typeIndex = typeIndices.get(predicate);
		if (typeIndex != null) {
			BitSet objects = typeObjects[typeIndex];
			boolean isStatic = staticPredicates.get(predicateIndex);
			// A class that rules change gets a statement for every individual, true or not, as a
			// dynamic property does for its candidates.
			BitSet candidates = isStatic ? objects : typeObjects[typeIndices.get(OWL.Thing.getURI())];
			for (int i = candidates.nextSetBit(0); i >= 0; i = candidates.nextSetBit(i + 1)) {
				// The index is read before resolveStatement appends, because the new statement
				// lands at numberOfStatements. Only the current members are initially true.
				int statementIndex = numberOfStatements;
				if (objects.get(i)) {
					initialState.set(statementIndex);
				}
				if (!isStatic) {
					dynamicStatementCount++;
				}
				resolveStatement(true, predicateIndex, i);
			}
		} else {
			if (predicateIndex < predicateIndices.size() - 1) {
				createPropositionsForPropertyPredicate(predicateIndex, ontModel);
			} else {
				for (int i = 0; i < objectIndices.size(); i++) {
					int statementIndex = numberOfStatements;
					initialState.set(statementIndex);
					resolveStatement(true, predicateIndex, i, i);
				}
			}
		}
	}

	/**
	 * Pairs every subject from a domain class with every object from a range class. A dynamic pair
	 * always gets a statement, true when the model holds the triple; a static pair gets one only
	 * when the triple holds. A pair reached again through another domain or range class finds its
	 * existing statement, which is why the index is looked up first and the dynamic count grows
	 * only for new statements.
	 */
	private void createPropositionsForPropertyPredicate(int predicateIndex, OntModel ontModel) {
		String predicate = predicateNames[predicateIndex];
		Property property = ontModel.getProperty(predicate);
		boolean isStatic = staticPredicates.get(predicateIndex);
		BitSet domain = domainClasses[predicateIndex][0];
		BitSet range = domainClasses[predicateIndex][1];
		for (int i = domain.nextSetBit(0); i >= 0; i = domain.nextSetBit(i + 1)) {
			BitSet domainInstances = typeObjects[i];
			for (int subjectIndex = domainInstances.nextSetBit(0);
					subjectIndex >= 0;
					subjectIndex = domainInstances.nextSetBit(subjectIndex + 1)) {
				Resource subjectInstance = objects.get(subjectIndex).asResource();
				for (int j = range.nextSetBit(0); j >= 0; j = range.nextSetBit(j + 1)) {
					BitSet rangeInstances = typeObjects[j];
					for (int objectIndex = rangeInstances.nextSetBit(0);
							objectIndex >= 0;
							objectIndex = rangeInstances.nextSetBit(objectIndex + 1)) {
						int statementIndex = resolveStatement(predicateIndex, subjectIndex, objectIndex);
						boolean isNew = statementIndex < 0;
						if (isNew) {
							// A new statement is appended at numberOfStatements by the creating
							// call below, so this is its index.
							statementIndex = numberOfStatements;
						}
						String objectName = objectNames[objectIndex];
						RDFNode objectInstance = objects.get(objectIndex);
						// Without a graph node for the object, its name is matched against the
						// model as a plain string value.
						if ((objectInstance != null && ontModel.contains(subjectInstance, property, objectInstance))
								|| (objectInstance == null && ontModel.contains(subjectInstance, property, objectName))) {
							initialState.set(statementIndex);
						} else if (isStatic) {
							// Static statements are only created when they hold initially.
							continue;
						}
						if (!isStatic && isNew) {
							dynamicStatementCount++;
						}
						resolveStatement(true, predicateIndex, subjectIndex, objectIndex);
					}
				}
			}
		}
	}

	@Override
	public String[] getPredicateNames() {
		return predicateNames;
	}

	/**
	 * Statement rows, bit sets and arrays are cleared rather than thrown away, so their memory is
	 * reused. Null resolver slots are skipped.
	 */
	@Override
	public void reset() {
		// Rows are refilled with -1 before numberOfStatements is zeroed, because that count bounds
		// the loop; rows past it are already -1. The goal and originalStatementCount keep their
		// values, and the table keeps its size.
		variableBindings.clear();
		for (int i = 0; i < numberOfStatements; i++) {
			Arrays.fill(statements[i], -1);
		}
		numberOfStatements = 0;
		dynamicStatementCount = 0;
		predicateCount = 0;
		initialState.clear();
		ruleDefinitions.clear();
		rules.clear();
		ruleMapping.clear();
		objectIndices.clear();
		typeIndices.clear();
		variableBindingMapping.clear();
		predicateIndices.clear();
		predicateNames = null;
		objectNames = null;
		typeNames = null;
		functionalPredicates.clear();
		inverseFunctionalPredicates.clear();
		staticPredicates.clear();
		erasableStatements.clear();
		predicatesInitialized = false;
		goals.clear();
		restrictions.clear();
		relevantRules.clear();
		complements = null;
		if (domainClasses != null) {
			for (int i = 0; i < domainClasses.length; i++) {
				for (int j = 0; domainClasses[i] != null && j < domainClasses[i].length; j++) {
					if (domainClasses[i][j] != null) {
						domainClasses[i][j].clear();
					}
				}
			}
		}
		if (subClasses != null) {
			for (int i = 0; i < subClasses.length; i++) {
				if (subClasses[i] != null) {
					subClasses[i].clear();
				}
			}
		}
		if (superClasses != null) {
			for (int i = 0; i < superClasses.length; i++) {
				if (superClasses[i] != null) {
					superClasses[i].clear();
				}
			}
		}
		if (typeObjects != null) {
			for (int i = 0; i < typeObjects.length; i++) {
				if (typeObjects[i] != null) {
					typeObjects[i].clear();
				}
			}
		}
		if (resolvers != null) {
			for (int i = 0; i < resolvers.length; i++) {
				if (resolvers[i] != null) {
					resolvers[i].clear();
				}
			}
		}
		domainName = null;
		stringBuilder.setLength(0);
	}

	@Override
	public List<ConcreteRule> getGoals() {
		return goals;
	}

	@Override
	public List<ConcreteRule> getRestrictions() {
		return restrictions;
	}

	@Override
	public List<ConcreteRule> getRules() {
		return rules;
	}
	
	public Collection<PlanningOperator<OperatorAtom>> getRuleDefinitions() {
		return ruleDefinitions;
	}

	@Override
	public Map<String, String> getRuleMapping() {
		return ruleMapping;
	}

	/**
	 * Every pair of positive goal statements whose first member has a functional predicate is
	 * tested; any contradicting pair makes the state contradictory. The cost grows with the square
	 * of the number of set bits.
	 */
	protected boolean isContradictingState(BitSet satisfiedPositiveGoals, BitSet satisfiedNegativeGoals) {
		for (int i = satisfiedPositiveGoals.nextSetBit(0);
				i >= 0;
				i = satisfiedPositiveGoals.nextSetBit(i + 1)) {
			int[] statement = statements[i];
			int predicate = statement[0];
			if (functionalPredicates.get(predicate)) {
				for (int j = satisfiedPositiveGoals.nextSetBit(i + 1);
						j >= 0;
						j = satisfiedPositiveGoals.nextSetBit(j + 1)) {
					if (contradicts(i, j)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Two statements contradict only when they share the predicate. For a functional predicate
	 * that means the same subject with different objects, such as at(a, x) and at(a, y); an
	 * inverse functional one also counts the same object with different subjects, such as at(a, x)
	 * and at(b, x).
	 */
	public boolean contradicts(int statement1, int statement2) {
		int predicate = statements[statement1][0];
		int subject = statements[statement1][1];
		int object = statements[statement1][2];
		boolean isFunctional = functionalPredicates.get(predicate);
		boolean isInverseFunctional = inverseFunctionalPredicates.get(predicate);
		if (predicate == statements[statement2][0]) {
			int subject2 = statements[statement2][1];
			int object2 = statements[statement2][2];
			if (isInverseFunctional && ((object == object2 && subject != subject2) 
					|| (subject == subject2 && object != object2))) {
				return true;
			} else if (isFunctional && subject == subject2 && object != object2) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Formats a triple for display; a null subject or object is left out, and the predicate must
	 * not be null.
	 */
	public String formulateStatementString(RDFNode subject, RDFNode predicate,
			RDFNode object) {
		String subjectString = null;
		String objectString = null;
		if (subject != null) {
			subjectString = subject.toString();
		}
		if (object != null) {
			objectString = object.toString();
		}
		return getStatement(subjectString, predicate.toString(), objectString);
	}

	
	/**
	 * rdf:type triples are written class first, so p1 of type Person gives "Person p1"; other
	 * triples are written as subject, predicate and object separated by spaces.
	 */
	private synchronized String getStatement(String subject, String predicate, String object) {
		stringBuilder.setLength(0);
		if (predicate.equals(RDF.type.getURI())) {
			stringBuilder.append(object);
			stringBuilder.append(" ");
			stringBuilder.append(subject);
		} else {
			if (subject != null) {
				stringBuilder.append(subject);
				stringBuilder.append(" ");
			}
			stringBuilder.append(predicate);
			if (object != null) {
				stringBuilder.append(" ");
				stringBuilder.append(object);
			}
		}
		return stringBuilder.toString();
	}

	@Override
	public String getStatementString(int i) {
		int[] statement = getStatements()[i];
		return getStatementString(statement);
	}

	/**
	 * Writes the predicate name and argument names separated by spaces, stopping at the first -1,
	 * so the row [p, a, -1] gives "p a".
	 */
	private synchronized String getStatementString(int[] statement) {
		stringBuilder.setLength(0);
		String predicateString = getPredicateNames()[statement[0]];
		stringBuilder.append(predicateString);
		for (int i = 1; i < statement.length; i++) {
			int index = statement[i];
			if (index < 0) {
				break;
			}
			stringBuilder.append(" ");
			stringBuilder.append(getObjectNames()[index]);
		}
		return stringBuilder.toString();
	}
	
	/**
	 * Every predicate used in a negative antecedent gets a complement predicate, and each concrete
	 * rule is rewritten so complement statements change opposite to their originals. Adding an
	 * original deletes its complement, deleting an original adds the complement, and each negative
	 * antecedent becomes a positive antecedent on the complement. Original statements that start
	 * false and have a complement get that complement set in the initial state. Complement
	 * statements are appended after the originals.
	 */
	@Override
	public void preprocess() {
		long preprocessStart = System.currentTimeMillis();
		final int originalStatementCount = getNumberOfStatements();
		final int originalPredicateCount = predicateCount;
		final BitSet requireDuplicates = new BitSet();
		final Map<Integer, Integer> complementPredicates = new HashMap<Integer, Integer>();
		for (ConcreteRule rule : rules) {
			BitSet negativeAntecedents = rule.getNegativeAntecedents();
			for (int i = negativeAntecedents.nextSetBit(0); i >= 0; i = negativeAntecedents.nextSetBit(i + 1)) {
				int predicate = getPredicate(i);
				requireDuplicates.set(predicate);
			}
		}
		int newPredicateCount = requireDuplicates.cardinality();
		int newPredicateTotal = originalPredicateCount + newPredicateCount;
		int newPredicateIndex = originalPredicateCount;
		predicateCount = newPredicateTotal;
		predicateNames = Arrays.copyOf(predicateNames, newPredicateTotal);
		domainClasses = Arrays.copyOf(domainClasses, newPredicateTotal);
		for (int i = requireDuplicates.nextSetBit(0); i >= 0; i = requireDuplicates.nextSetBit(i + 1)) {
			String oldName = predicateNames[i];
			// Example: .../domain#at becomes .../domain#not-at; a name without '#' gets the prefix
			// at its start, since lastIndexOf gives -1 and localStart 0.
			int localStart = oldName.lastIndexOf("#") + 1;
			String newName = oldName.substring(0, localStart) + NEGATED_PREDICATE_PREFIX + oldName.substring(localStart);
			predicateNames[newPredicateIndex] = newName;
			// The complement takes copies of the original's argument domains, so later changes to
			// one set do not reach the other.
			domainClasses[newPredicateIndex] = new BitSet[domainClasses[i].length];
			for (int j = 0; j < domainClasses[newPredicateIndex].length; j++) {
				domainClasses[newPredicateIndex][j] = domainClasses[i][j] == null ? null : (BitSet) domainClasses[i][j].clone();
			}
			predicateIndices.put(newName, newPredicateIndex);
			complementPredicates.put(i, newPredicateIndex);
			newPredicateIndex++;
		}
		for (int ruleId = 0; ruleId < rules.size(); ruleId++) {
			ConcreteRule rule = rules.get(ruleId);
			BitSet positiveConsequents = rule.getPositiveConsequents();
			BitSet negativeConsequents = rule.getNegativeConsequents();
			BitSet negativeAntecedents = rule.getNegativeAntecedents();
			BitSet positiveAntecedents = rule.getPositiveAntecedents();
			for (int i = positiveConsequents.nextSetBit(0); i >= 0; i = positiveConsequents.nextSetBit(i + 1)) {
				int[] statement = getStatements()[i];
				int predicate = statement[0];
				int subject = statement[1];
				int object = statement[2];
				if (requireDuplicates.get(predicate)) {
					int complementPredicate = complementPredicates.get(predicate);
					// Each hit clones the current set before setting one bit, so the rule's own
					// sets change only through the setters at the end of this loop.
					negativeConsequents = (BitSet) negativeConsequents.clone();
					int newStatement = resolveComplement(complementPredicate, subject, object);
					negativeConsequents.set(newStatement);
				}
			}
			// This walks the updated set, including complements just added, but those carry new
			// predicate indices outside requireDuplicates and are skipped.
			for (int i = negativeConsequents.nextSetBit(0); i >= 0; i = negativeConsequents.nextSetBit(i + 1)) {
				int[] statement = getStatements()[i];
				Integer predicate = statement[0];
				Integer subject = statement[1];
				Integer object = statement[2];
				if (requireDuplicates.get(predicate)) {
					int complementPredicate = complementPredicates.get(predicate);
					positiveConsequents = (BitSet) positiveConsequents.clone();
					int complementIndex = resolveComplement(complementPredicate, subject, object);
					positiveConsequents.set(complementIndex);
					markAsComplements(i, complementIndex);
					// Example: with 100 slots and complement index 100, resolvers grows to 200.
					if (resolvers.length < complementIndex + 1) {
						resolvers = Arrays.copyOf(resolvers, complementIndex * 2);
					}
					if (resolvers[complementIndex] == null) {
						resolvers[complementIndex] = new BitSet();
					}
					BitSet statementResolvers = resolvers[complementIndex];
					statementResolvers.set(ruleId);
				}
			}
			for (int i = negativeAntecedents.nextSetBit(0); i >= 0; i = negativeAntecedents.nextSetBit(i + 1)) {
				int[] statement = getStatements()[i];
				Integer predicate = statement[0];
				Integer subject = statement[1];
				Integer object = statement[2];
				// Never null: every predicate of a negative antecedent was put into
				// requireDuplicates above.
				int complementPredicate = complementPredicates.get(predicate);
				positiveAntecedents = (BitSet) positiveAntecedents.clone();
				int newStatement = resolveComplement(complementPredicate, subject, object);
				positiveAntecedents.set(newStatement);
			}
			rule.setNegativeAntecedents(new BitSet(0));
			rule.setPositiveAntecedents(positiveAntecedents);
			rule.setNegativeConsequents(negativeConsequents);
			rule.setPositiveConsequents(positiveConsequents);
		}
		// Only statements that existed when the method started are visited; the bound is the local
		// count taken at the start, which shadows the field of the same name. Example: if at(a, x)
		// starts false, not-at(a, x) is set true.
		for (int i = initialState.nextClearBit(0);
				i >= 0 && i < originalStatementCount;
				i = initialState.nextClearBit(i + 1)) {
			int[] statement = getStatements()[i];
			Integer predicate = statement[0];
			Integer subject = statement[1];
			Integer object = statement[2];
			Integer complementPredicate = complementPredicates.get(predicate);
			if (complementPredicate != null) {
				int complementStatement = resolveComplement(complementPredicate, subject, object);
				initialState.set(complementStatement);
			}
		}
		long preprocessEnd = System.currentTimeMillis();
		LOGGER.info("Preprocessing finished in " 
				+ (preprocessEnd - preprocessStart) + " milliseconds.");
	}

	/**
	 * A negative object marks a one-argument statement, so the twin takes only the subject.
	 */
	private int resolveComplement(int complementPredicate, int subject, int object) {
		// Creation mode returns an existing complement statement, so every rule touching the same
		// pair shares one index.
		if (object < 0) {
			return resolveStatement(true, complementPredicate, subject);
		}
		return resolveStatement(true, complementPredicate, subject, object);
	}

	/**
	 * Records the pair in both directions. The array is created at twice the complement index and
	 * doubled from there, with new slots set to -1; a first call with complement index 500 gives
	 * 1000 slots. The original index i comes before its appended complement, so it fits as well.
	 */
	private void markAsComplements(int i, int complementIndex) {
		if (complements == null) {
			complements = new int[complementIndex * 2];
			Arrays.fill(complements, -1);
		}
		int oldLength = complements.length;
		if (oldLength <= complementIndex) {
			complements = Arrays.copyOf(complements, complementIndex * 2);
			Arrays.fill(complements, oldLength, complements.length, -1);
		}
		complements[i] = complementIndex;
		complements[complementIndex] = i;
	}

	public String getDomainName() {
		return domainName;
	}

	/**
	 * Picks, among the super classes other than the class itself, the one with the fewest sub
	 * classes, keeping the first on ties, and returns -1 when there is none. Example: with B under
	 * A under Thing, A has sub classes {A, B} and Thing at least three, so B gets A. A count of 1
	 * ends the search at once.
	 */
	public int getDirectSuperClass(int subClass) {
		int direct = -1;
		BitSet parents = superClasses[subClass];
		int minChildren = 0;
		for (int i = parents.nextSetBit(0);
				i >= 0;
				i = parents.nextSetBit(i + 1)) {
			if (i != subClass) {
				BitSet child = subClasses[i];
				int numChildren = child.cardinality();
				if (direct < 0 || numChildren < minChildren) {
					direct = i;
					minChildren = numChildren;
				}
				if (minChildren == 1) {
					return direct;
				}
			}
		}
		return direct;
	}

	/**
	 * Picks, among the types that contain the object, the one with the fewest instances; a type
	 * that is a sub class of the current choice also replaces it. Example: an object in A with 3
	 * instances and in Thing with 10 gets A. A type with a single instance ends the search.
	 */
	public int getDirectType(int objectIndex) {
		int directType = -1;
		int minInstanceCount = 0;
		for (int typeIndex = 0; typeIndex < getTypeIndices().size(); typeIndex++) {
			BitSet typeObjects = getTypeObjects()[typeIndex];
			if (typeObjects.get(objectIndex)) {
				int instanceCount = typeObjects.cardinality();
				if (directType < 0 
					|| instanceCount < minInstanceCount 
					|| (directType >= 0 && subClasses[directType].get(typeIndex))) {
					directType = typeIndex;
					minInstanceCount = instanceCount;
				}
				if (instanceCount == 1) {
					return directType;
				}
			}
		}
		return directType;
	}

	/**
	 * Moves both mapping entries from the old name to the new one, so lookups by the new name keep
	 * working.
	 */
	public void renameRule(ConcreteRule rule, String newName) {
		String oldName = rule.getName();
		rule.setName(newName);
		ruleMapping.put(newName, ruleMapping.remove(oldName));
		variableBindingMapping.put(newName, variableBindingMapping.remove(oldName));
	}

	/**
	 * Arguments are indices into rules. The rules are independent when neither one's effects touch
	 * the other's preconditions and no effect of the second has a subject that an effect of the
	 * first also has. Example: a rule adding at(a, x) and one deleting at(a, y) share subject a,
	 * so they are dependent even when their preconditions do not overlap.
	 */
	@Override
	public boolean areIndependent(int linkData, int parentLinkData) {
		ConcreteRule rule1 = rules.get(linkData);
		ConcreteRule rule2 = rules.get(parentLinkData);
		boolean result = !rule1.getPositiveConsequents().intersects(rule2.getPositiveAntecedents())
			&& !rule1.getPositiveConsequents().intersects(rule2.getNegativeAntecedents())
			&& !rule1.getNegativeConsequents().intersects(rule2.getPositiveAntecedents())
			&& !rule1.getNegativeConsequents().intersects(rule2.getNegativeAntecedents())
			&& !rule2.getPositiveConsequents().intersects(rule1.getPositiveAntecedents())
			&& !rule2.getPositiveConsequents().intersects(rule1.getNegativeAntecedents())
			&& !rule2.getNegativeConsequents().intersects(rule1.getPositiveAntecedents())
			&& !rule2.getNegativeConsequents().intersects(rule1.getNegativeAntecedents());
		if (result) {
			synchronized (this) {
				try {
					for (int i = rule1.getPositiveConsequents().nextSetBit(0); i >= 0; i = rule1.getPositiveConsequents().nextSetBit(i + 1)) {
						// Subjects sit at row position 1.
						subjectValues.set(statements[i][1]);
					}
					for (int i = rule1.getNegativeConsequents().nextSetBit(0); i >= 0; i = rule1.getNegativeConsequents().nextSetBit(i + 1)) {
						subjectValues.set(statements[i][1]);
					}
					for (int i = rule2.getPositiveConsequents().nextSetBit(0); i >= 0; i = rule2.getPositiveConsequents().nextSetBit(i + 1)) {
						if (subjectValues.get(statements[i][1])) {
							return false;
						}
					}
					for (int i = rule2.getNegativeConsequents().nextSetBit(0); i >= 0; i = rule2.getNegativeConsequents().nextSetBit(i + 1)) {
						if (subjectValues.get(statements[i][1])) {
							return false;
						}
					}
				} finally {
					subjectValues.clear();
				}
			}
		}
		return result;
	}
	
	private void findRelevantRules() {
		for (int ruleId = 0; ruleId < getRules().size(); ruleId++) {
			if (isRelevant(ruleId)) {
				relevantRules.set(ruleId);
			}
		}
		LOGGER.info(relevantRules.cardinality() + "/" + getRules().size() + " relevant rules detected.");
	}

	/**
	 * A rule is relevant when it adds a positive goal antecedent or deletes a negative one, or
	 * when it adds a positive precondition or deletes a negative precondition of some other rule.
	 * Only one step is checked, so a rule feeding an otherwise unused rule still counts;
	 * restrictions are not considered.
	 */
	private boolean isRelevant(int ruleId) {
		ConcreteRule rule = getRules().get(ruleId);
		boolean intersectsGoal = false;
		List<ConcreteRule> goals = getGoals();
		BitSet positiveConsequents = rule.getPositiveConsequents();
		BitSet negativeConsequents = rule.getNegativeConsequents();
		for (int i = 0;
				i < goals.size() && !intersectsGoal;
				i++) {
			intersectsGoal = positiveConsequents.intersects(goals.get(i).getPositiveAntecedents())
				|| negativeConsequents.intersects(goals.get(i).getNegativeAntecedents());
		}
		if (intersectsGoal) {
			return true;
		}
		for (int j = 0; j < getRules().size(); j++) {
			if (j != ruleId) {
				ConcreteRule aRule = getRules().get(j);
				if (positiveConsequents.intersects(aRule.getPositiveAntecedents())
					|| negativeConsequents.intersects(aRule.getNegativeAntecedents())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public BitSet getRelevantRules() {
		return relevantRules;
	}
	
	@Override
	public boolean isFunctionalPredicate(int predicateIndex) {
		return functionalPredicates.get(predicateIndex);
	}

	/**
	 * Meaningful after determineErasableStatements: true when no concrete rule deletes the
	 * statement.
	 */
	@Override
	public boolean isPermanentStatement(int statementIndex) {
		return !erasableStatements.get(statementIndex);
	}
	
	/**
	 * Null when no rule makes the statement true.
	 */
	@Override
	public BitSet getResolvers(int subGoal) {
		return resolvers[subGoal];
	}

	/**
	 * -1 before preprocess has paired anything, beyond the array's end, and for statements without
	 * a complement.
	 */
	@Override
	public int getComplement(int statement) {
		if (complements == null || complements.length <= statement) {
			return -1;
		} else {
			return complements[statement];
		}
	}

	public int getOriginalStatementCount() {
		return originalStatementCount;
	}

	public Goal getGoalDefinition() {
		return goal;
	}

	/**
	 * Empty after initialize, which clears this list once statements are built.
	 */
	public List<RDFNode> getRdfObjects() {
		return objects;
	}

	public void setRdfObjects(List<RDFNode> rdfObjects) {
		this.objects = rdfObjects;
	}

	public BitSet getInverseFunctionalPredicates() {
		return inverseFunctionalPredicates;
	}

	public void setInverseFunctionalPredicates(BitSet inverseFunctionalPredicates) {
		this.inverseFunctionalPredicates = inverseFunctionalPredicates;
	}

	public BitSet[] getSuperClasses() {
		return superClasses;
	}

	public void setSuperClasses(BitSet[] superClasses) {
		this.superClasses = superClasses;
	}

	public BitSet getErasableStatements() {
		return erasableStatements;
	}

	public void setErasableStatements(BitSet erasableStatements) {
		this.erasableStatements = erasableStatements;
	}

	public BitSet getFunctionalPredicates() {
		return functionalPredicates;
	}

	public void setFunctionalPredicates(BitSet functionalPredicates) {
		this.functionalPredicates = functionalPredicates;
	}

	public boolean isPredicatesInitialized() {
		return predicatesInitialized;
	}

	/**
	 * Setting true makes isStaticPredicate read staticPredicates instead of scanning the schemas.
	 */
	public void setPredicatesInitialized(boolean predicatesInitialized) {
		this.predicatesInitialized = predicatesInitialized;
	}

	public List<VariableBinding<Variable, String>> getVariableBindings() {
		return variableBindings;
	}

	public void setVariableBindings(List<VariableBinding<Variable, String>> variableBindings) {
		this.variableBindings = variableBindings;
	}

	public BitSet getPositiveAntecedents() {
		return positiveAntecedents;
	}

	public void setPositiveAntecedents(BitSet positiveAntecedents) {
		this.positiveAntecedents = positiveAntecedents;
	}

	public BitSet getNegativeAntecedents() {
		return negativeAntecedents;
	}

	public void setNegativeAntecedents(BitSet negativeAntecedents) {
		this.negativeAntecedents = negativeAntecedents;
	}

	public BitSet getPositiveConsequents() {
		return positiveConsequents;
	}

	public void setPositiveConsequents(BitSet positiveConsequents) {
		this.positiveConsequents = positiveConsequents;
	}

	public BitSet getNegativeConsequents() {
		return negativeConsequents;
	}

	public void setNegativeConsequents(BitSet negativeConsequents) {
		this.negativeConsequents = negativeConsequents;
	}

	public BitSet getSubjectValues() {
		return subjectValues;
	}

	public void setSubjectValues(BitSet subjectValues) {
		this.subjectValues = subjectValues;
	}

	public BitSet getObjectValues() {
		return objectValues;
	}

	public void setObjectValues(BitSet objectValues) {
		this.objectValues = objectValues;
	}

	public StringBuilder getStringBuilder() {
		return stringBuilder;
	}

	public void setStringBuilder(StringBuilder stringBuilder) {
		this.stringBuilder = stringBuilder;
	}

	public int getPredicateCount() {
		return predicateCount;
	}

	public void setPredicateCount(int predicateCount) {
		this.predicateCount = predicateCount;
	}

	public BitSet[] getResolvers() {
		return resolvers;
	}

	public void setResolvers(BitSet[] resolvers) {
		this.resolvers = resolvers;
	}

	public int[] getComplements() {
		return complements;
	}

	public void setComplements(int[] complements) {
		this.complements = complements;
	}

	/**
	 * Throws ClassCastException when the goal is not a PlanningOperator.
	 */
	public PlanningOperator<OperatorAtom> getGoal() {
		return (PlanningOperator<OperatorAtom>) goal;
	}

	public void setGoal(Goal goal) {
		this.goal = goal;
	}

	public void setTypeIndices(Map<String, Integer> typeIndices) {
		this.typeIndices = typeIndices;
	}

	public void setObjectIndices(Map<String, Integer> objectIndices) {
		this.objectIndices = objectIndices;
	}

	public void setTypeNames(String[] typeNames) {
		this.typeNames = typeNames;
	}

	public void setObjectNames(String[] objectNames) {
		this.objectNames = objectNames;
	}

	public void setPredicateIndices(Map<String, Integer> predicateIndices) {
		this.predicateIndices = predicateIndices;
	}

	public void setTypeObjects(BitSet[] typeObjects) {
		this.typeObjects = typeObjects;
	}

	public void setSubClasses(BitSet[] subClasses) {
		this.subClasses = subClasses;
	}

	public void setInitialState(BitSet initialState) {
		this.initialState = initialState;
	}

	public void setDynamicStatementCount(int dynamicStatementCount) {
		this.dynamicStatementCount = dynamicStatementCount;
	}

	public void setStaticPredicates(BitSet staticPredicates) {
		this.staticPredicates = staticPredicates;
	}

	public void setPredicateNames(String[] predicateNames) {
		this.predicateNames = predicateNames;
	}

	public void setGoals(List<ConcreteRule> goals) {
		this.goals = goals;
	}

	public void setRestrictions(List<ConcreteRule> restrictions) {
		this.restrictions = restrictions;
	}

	public void setRuleMapping(Map<String, String> ruleMapping) {
		this.ruleMapping = ruleMapping;
	}

	public void setRules(List<ConcreteRule> rules) {
		this.rules = rules;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public void setRelevantRules(BitSet relevantRules) {
		this.relevantRules = relevantRules;
	}

	public void setOriginalStatementCount(int originalStatementCount) {
		this.originalStatementCount = originalStatementCount;
	}

	/**
	 * Preallocates EXPECTED_PROPOSITION_COUNT statement rows of three slots, all -1, since
	 * resolveStatement reads -1 as the end of a row. The argument scratch arrays start with three
	 * slots and grow when needed.
	 */
	@SuppressWarnings("unchecked")
	public NumericDomainModel() {
		statements = new int[EXPECTED_PROPOSITION_COUNT][3];
		for (int i = 0; i < statements.length; i++) {
			Arrays.fill(statements[i], -1);
		}
		typeIndices = new HashMap<String, Integer>();
		objectIndices = new HashMap<String, Integer>();
		predicateIndices = new HashMap<String, Integer>();
		objects = new ArrayList<RDFNode>();
		functionalPredicates = new BitSet();
		inverseFunctionalPredicates = new BitSet();
		initialState = new BitSet(EXPECTED_PROPOSITION_COUNT);
		ruleDefinitions = new ArrayList<PlanningOperator<OperatorAtom>>();
		rules = new ArrayList<ConcreteRule>();
		variableBindings = new ArrayList<VariableBinding<Variable, String>>();
		positiveAntecedents = new BitSet();
		negativeAntecedents = new BitSet();
		positiveConsequents = new BitSet();
		negativeConsequents = new BitSet();
		subjectValues = new BitSet();
		objectValues = new BitSet();
		temporaryValues = new BitSet();
		resolvedArguments = new int[3];
		argumentArray = new Term[3];
		solver = (VariableSolver) new OperatorVariableSolverPlanning(this);
		relevantRules = new BitSet();
		stringBuilder = new StringBuilder();
	}

	/**
	 * Appends an object name at the next index, taken from the map size, creating or doubling the
	 * name array as needed; the object joins no type's instance set here.
	 */
	public synchronized Integer addObject(String name) {
		int index = objectIndices.size();
		objectIndices.put(name, index);
		if (objectNames == null) {
			objectNames = new String[DEFAULT_INIT_SIZE];
		}
		if (objectNames.length <= index) {
			objectNames = Arrays.copyOf(objectNames, 2 * objectNames.length);
		}
		objectNames[index] = name;
		return index;
	}

	/**
	 * Records the relation in both directions.
	 */
	public void addSuperType(Integer type, Integer superType) {
		superClasses[type].set(superType);
		subClasses[superType].set(type);
	}

	/**
	 * Appends a predicate at the next index with one argument-type set per list entry; no static
	 * or functional bit is set.
	 */
	public int addPredicate(String name, List<BitSet> argumentTypes) {
		int index = predicateIndices.size();
		predicateIndices.put(name, index);
		if (predicateNames == null) {
			predicateNames = new String[DEFAULT_INIT_SIZE];
			domainClasses = new BitSet[DEFAULT_INIT_SIZE][];
		} else if (index >= predicateNames.length) {
			predicateNames = Arrays.copyOf(predicateNames, 2 * predicateNames.length);
			domainClasses = Arrays.copyOf(domainClasses, 2 * domainClasses.length);
		}
		predicateNames[index] = name;
		domainClasses[index] = argumentTypes.toArray(new BitSet[0]);
		return index;
	}

	/**
	 * Number of live rows in the statement table, complements included.
	 */
	@Override
	public int getNumberOfStatements() {
		return numberOfStatements;
	}
}
