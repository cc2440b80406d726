/*
 * Declares the model that planning works on, built from a source model of type M. It is
 * initialized from that model, a Goal and a collection of operator definitions, with an overload
 * that takes a second Goal. It then exposes objects, types, predicates and statements as int
 * indices, BitSet sets and name arrays. Rules, goals and restrictions are returned as lists of
 * ConcreteRule.
 */
package fi.dalviria.pe.fast.planning.planner;

import fi.dalviria.pe.fast.planning.VariableBinding;

import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface for the model used during the planning process.
 *
 * @param <M>  the type of the source model.
 */
public interface DomainModel<M> {

    public static final int NO_VALUE = -1;
    public static final String EQUALITY_OPERATOR = "=";

    public String getDomainName();

    public boolean isFunctionalPredicate(int statement);

    public boolean isStaticPredicate(String predicate);

    public BitSet getInitialState();

    /**
     * Takes a functor and its argument Terms as varargs, together with a binding that gives
     * Integer values to Variables, and returns an int.
     */
    public int resolveStatement(VariableBinding<Variable, Integer> binding, String functor, Term... arguments);

    public String[] getObjectNames();

    public Map<String, Integer> getTypeIndices();

    /**
     * Returns nothing, so any result can only show in the passed BitSet or in the model's own
     * state; the same holds for restrictValuesByPredicate.
     */
    public void restrictValuesByClass(Integer inArgument, BitSet inArgumentValues);

    public int resolveObject(Term term, VariableBinding<Variable, Integer> goalBinding);

    public Map<String, Integer> getPredicateIndices();

    public int[][] getStatements();

    public void restrictValuesByPredicate(int statement, int inArgument, BitSet inArgumentValues);

    public BitSet[] getTypeObjects();

    public BitSet[][] getDomainClasses();

    public BitSet[] getSubClasses();

    public void initialize(M model, Goal definition, Collection<PlanningOperator<OperatorAtom>> ruleDefinitions);

    /**
     * Same as the three-argument form, with one more Goal passed beside the main definition.
     */
    public void initialize(M model, Goal definition, Goal extraDefinition, Collection<PlanningOperator<OperatorAtom>> ruleDefinitions);

    public BitSet getStaticPredicates();

    public String[] getPredicateNames();

    public boolean isStaticStatement(int i);

    public boolean isPermanentStatement(int i);

    public int getDynamicStatementCount();

    public void reset();

    public Map<String, VariableBinding<Variable, Integer>> getVariableBindingMapping();

    public List<ConcreteRule> getRules();

    public Map<String, String> getRuleMapping();

    public boolean contradicts(int rule, int statement);

    public void preprocess();

    public int getComplement(int atom);

    public int getOriginalStatementCount();

    public String getStatementString(int statement);

    public List<ConcreteRule> getGoals();

    public List<ConcreteRule> getRestrictions();

    public String[] getTypeNames();

    public Map<String, Integer> getObjectIndices();

    public Collection<PlanningOperator<OperatorAtom>> getRuleDefinitions();

    public Goal getGoalDefinition();

    public int getDirectSuperClass(int target);

    public int getDirectType(int i);

    public void renameRule(ConcreteRule rule, String name);

    public boolean areIndependent(int rule1, int rule2);

    public BitSet getResolvers(int flattenedStatement);

    public BitSet getRelevantRules();

    public void initialize();

    int getNumberOfStatements();


}
