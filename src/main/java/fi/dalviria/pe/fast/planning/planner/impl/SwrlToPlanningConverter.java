package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Atom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.BuiltinAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.ClassAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.DataValuedPropertyAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.DifferentIndividualsAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.IndividualPropertyAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.PropertyAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.SameIndividualAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.SwrlVisitor;
import fi.dalviria.pe.fast.planning.planner.OperatorAtom;
import fi.dalviria.pe.fast.planning.planner.PlanningOperator;
import fi.dalviria.pe.fast.planning.planner.PlanningOperatorImpl;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SwrlToPlanningConverter {
	
	private static final String SYNTHETIC_VARIABLE_PREFIX = "generated";
	private static final Logger LOGGER = Logger.getLogger(SwrlToPlanningConverter.class.getPackage().getName());

	private RuleVisitor ruleVisitor = new RuleVisitor();
	
	/**
	 * Converts a SWRL model rule definition object into its corresponding 
	 * planning operator model object.
	 * 
	 * @param swrlRule a single SWRL rule object
	 * 
	 * @return an equivalent {@link PlanningOperator} object for the given rule
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public PlanningOperatorImpl<OperatorAtom> convertSwrlRule(Rule swrlRule) {
		try {
			// The visitor is a shared field, so this method is not reentrant; concurrent calls
			// would mix the state of two rules.
			swrlRule.accept(ruleVisitor);
			
			// The visitor's own lists are passed in and then cleared by reset, so the operator
			// keeps its contents only if the constructor copies them.
			return new PlanningOperatorImpl(
			    ruleVisitor.getIdentifier(), ruleVisitor.getPositiveConditions(), 
			    ruleVisitor.getNegativeConditions(), ruleVisitor.getPositiveEffects(), 
			    ruleVisitor.getNegativeEffects()
			    );
			
		}
		finally {
			// Clearing in finally keeps a failed rule from leaking its atoms into the next
			// conversion, even when accept throws.
			ruleVisitor.reset();
		}
	}
	
	/**
	 * Converts a list of SWRL rules to corresponding planning operators.
	 * 
	 * @param ruleDefinitions a collection of SWRL rule definitions
	 * @return a list of planning operators
	 */
	public List<PlanningOperator<OperatorAtom>> convertSwrlRules(
	  Collection<Rule> ruleDefinitions) {
		List<PlanningOperator<OperatorAtom>> operators = new ArrayList<PlanningOperator<OperatorAtom>>(
		    ruleDefinitions.size());
		
		for (Rule swrlRule : ruleDefinitions) {
			PlanningOperatorImpl<OperatorAtom> operator = convertSwrlRule(swrlRule);
		
			// convertSwrlRule never returns null in the code shown; an exception from one rule
			// ends the whole loop instead.
			if (operator == null) {
				LOGGER.severe("Failed to convert SWRL rule '" + swrlRule.getName() + 
				    "' to a planning operator!");
			}
			else {
				operators.add(operator);
			}
		}
		
		return operators;
	}
	
	/**
	 * A visitor for traversing a SWRL rule definition and generating a corresponding
	 * {@link PlanningOperator} object with the appropriate preconditions and effects.
	 * 
	 */
	public class RuleVisitor implements SwrlVisitor {

		private String identifier;
		private List<OperatorAtom> positiveConditions = new ArrayList<OperatorAtom>();
		private List<OperatorAtom> negativeConditions = new ArrayList<OperatorAtom>();
		private List<OperatorAtom> positiveEffects = new ArrayList<OperatorAtom>();
		private List<OperatorAtom> negativeEffects = new ArrayList<OperatorAtom>();
		/**
		 * Antecedent atoms in visiting order; the swrlb#remove builtin in a consequent selects one
		 * by its zero-based index here.
		 */
		private List<OperatorAtom> conditionAtoms = new ArrayList<OperatorAtom>();
		/**
		 * Set once antecedents are done; every atom visited afterwards is an effect rather than a
		 * condition.
		 */
		private boolean inEffect;
		/**
		 * Shares one Term per identifier so repeated variables resolve to the same object. reset
		 * does not clear it, so terms and generated names carry over between rules.
		 */
		private Map<String, Term> terms = new HashMap<String, Term>();
		
		public RuleVisitor() {}

		/**
		 * Returns the identifier of the rule the visitor is using
		 * currently. 
		 * 
		 * @return the rule identifier
		 */
		public String getIdentifier() {
			return identifier;
		}

		public void reset() {
			identifier = null;
			positiveConditions.clear();
			negativeConditions.clear();
			positiveEffects.clear();
			negativeEffects.clear();
			conditionAtoms.clear();
			inEffect = false;
		}

		/**
		 * Returns the positive preconditions for the rule being processed by the 
		 * visitor.
		 *  
		 * @return the list of positive preconditions
		 */
		public List<OperatorAtom> getPositiveConditions() {
			return positiveConditions;
		}

		/**
		 * Returns the negative preconditions for the rule being processed by the 
		 * visitor.
		 *  
		 * @return the list of negative preconditions
		 */
		public List<OperatorAtom> getNegativeConditions() {
			return negativeConditions;
		}

		/**
		 * Returns the positive effects for the rule being processed by the 
		 * visitor.
		 *  
		 * @return the list of positive effects
		 */
		public List<OperatorAtom> getPositiveEffects() {
			return positiveEffects;
		}

		/**
		 * Returns the negative effects for the rule being processed by the 
		 * visitor.
		 *  
		 * @return the list of negative effects
		 */
		public List<OperatorAtom> getNegativeEffects() {
			return negativeEffects;
		}
		
		@Override
    public void visit(Rule rule) {
			this.identifier = rule.getName();
			
			// Variables are registered before any atom is visited so getTerm finds the rule's own
			// clones.
			for (Variable variable : rule.getVariables()) {
				terms.put(variable.getName(), variable.clone());
			}
			
			for (Atom atom : rule.getAntecedents()) {
				atom.accept(this);
			}
			
			inEffect = true;
			
			for (Atom atom : rule.getConsequents()) {
				atom.accept(this);
			}
    }

		@Override
		public void visit(BuiltinAtom atom) {
			String builtinUri = atom.getBuiltinUri();
			Object[] arguments = atom.getArguments();
			
			switch (builtinUri) {
				case "http://www.w3.org/2003/11/swrlb#remove":
					if (!inEffect) {
						LOGGER.severe("Builtin '" + builtinUri + "' cannot occur in " + 
						    "rule antecedents!");
						return;
					}
					
					// Argument 0 must be an Integer within conditionAtoms; an index past the
					// antecedents throws IndexOutOfBoundsException.
					int removeIndex = ((Integer) arguments[0]);
					OperatorAtom removedAtom = conditionAtoms.get(removeIndex);
					negativeEffects.add(removedAtom);
					break;
				case "http://www.w3.org/2003/11/swrlb#noValue":
					Term subject = (Term) atom.getArguments()[0];
					String predicate = (String) arguments[1];
					Term object = (Term) arguments[2];
					
					// Generate a synthetic term if no variable or constant has
					// been provided
					if (object == null) {
						// Picks the first unused name: with generated1 and generated2 taken, the
						// new variable is generated3.
						int number = 1;
						String variableName = SYNTHETIC_VARIABLE_PREFIX + number;
						
						while (terms.containsKey(variableName)) {
							variableName = SYNTHETIC_VARIABLE_PREFIX + (++number);
						}
						
						object = new Variable(variableName);
						terms.put(variableName, object);
					}
					
					OperatorAtom operatorAtom = new OperatorAtom(predicate, 
					    new Term[] { subject, object });
					
					// A noValue atom is a negated triple: a negative effect in consequents, a
					// negative precondition in antecedents.
					if (inEffect) {
						negativeEffects.add(operatorAtom);
					}
					else {
						negativeConditions.add(operatorAtom);
						conditionAtoms.add(operatorAtom);
					}
					break;
				default:
					LOGGER.severe("Skipping rule schema with unsupported builtin '" 
					    + builtinUri + "'!");
					break;
			}
    }

		@Override
    public void visit(ClassAtom atom) {
			String predicate = atom.getType();
			// The object is shared through getTerm, so it is linked with equal variables
			// elsewhere.
			Term object = getTerm(atom.getObject());
			OperatorAtom operatorAtom = new OperatorAtom(predicate, 
			    new Term[] { object });
			
			if (inEffect) {
				positiveEffects.add(operatorAtom);
			}
			else {
				positiveConditions.add(operatorAtom);
				conditionAtoms.add(operatorAtom);
			}
    }

		@Override
    public void visit(DifferentIndividualsAtom atom) {
			// Different individuals becomes a negated equality precondition; it has no meaning as
			// an effect and is dropped there.
			final String predicate = "=";
			Term argument1 = getTerm(atom.getArgument1());
			Term argument2 = getTerm(atom.getArgument2());
			
			OperatorAtom operatorAtom = new OperatorAtom(predicate, 
			    new Term[] { argument1, argument2 });
			
			if (inEffect) {
				LOGGER.severe("Skipping different individuals atom in rule consequents!");
			}
			else {
				negativeConditions.add(operatorAtom);
				conditionAtoms.add(operatorAtom);
			}
    }

		/**
		 * Returns the shared term for this identifier, cloning and registering it on first use.
		 */
		private Term getTerm(Term term) {
			Term result = terms.get(term.getIdentifier());
			
			if (result == null) {
				result = term.clone();
				terms.put(term.getIdentifier(), result);
			}
			
			return result;
		}

		@Override
    public void visit(DataValuedPropertyAtom atom) {
			convertPropertyAtom(atom);
    }

		@Override
    public void visit(IndividualPropertyAtom atom) {
			convertPropertyAtom(atom);
    }

		private void convertPropertyAtom(PropertyAtom atom) {
			Term argument1 = getTerm(atom.getSubject());
			Term argument2 = getTerm(atom.getObject());
			
			OperatorAtom operatorAtom = new OperatorAtom(atom.getPredicate(), 
			    new Term[] { argument1, argument2 });
			
			if (inEffect) {
				positiveEffects.add(operatorAtom);
			}
			else {
				positiveConditions.add(operatorAtom);
				conditionAtoms.add(operatorAtom);
			}			
    }

		@Override
    public void visit(SameIndividualAtom atom) {
			// Same individual becomes a positive equality precondition; consequents cannot assert
			// it.
			final String predicate = "=";
			Term argument1 = getTerm(atom.getArgument1());
			Term argument2 = getTerm(atom.getArgument2());
			
			OperatorAtom operatorAtom = new OperatorAtom(predicate, 
			    new Term[] { argument1, argument2 });
			
			if (inEffect) {
				LOGGER.severe("Skipping same individual atom in rule consequents!");
			}
			else {
				positiveConditions.add(operatorAtom);
				conditionAtoms.add(operatorAtom);
			}
    }
	}
}
