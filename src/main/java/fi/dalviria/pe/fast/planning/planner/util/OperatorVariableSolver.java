package fi.dalviria.pe.fast.planning.planner.util;

import fi.dalviria.pe.fast.planning.VariableBinding;
import fi.dalviria.pe.fast.planning.planner.OperatorAtom;
import fi.dalviria.pe.fast.planning.planner.PlanningOperator;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.TermVisitor;
import fi.dalviria.pe.fast.planning.planner.Value;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Binds the variables of a planning operator to object indices from 0 to getObjectCount() - 1.
 */
public abstract class OperatorVariableSolver extends AbstractVariableIntegerSolver<Variable, PlanningOperator<OperatorAtom>> implements
    TermVisitor {

    private static final Logger LOGGER = Logger.getLogger(OperatorVariableSolver.class.getPackage().getName());

    private Set<Variable> variables = new HashSet<Variable>();

    private PlanningOperator<OperatorAtom> operator;

    private BitSet allowedValues = new BitSet();

    @Override
    protected void initialize(PlanningOperator<OperatorAtom> expression) {
        operator = expression;

        for (OperatorAtom atom : expression.getPositiveConditions()) {
            if (isIgnoredAtom(atom, true, false)) {
                continue;
            }

            extractVariables(atom);
        }

        for (OperatorAtom atom : expression.getNegativeConditions()) {
            if (isIgnoredAtom(atom, true, true)) {
                continue;
            }

            extractVariables(atom);
        }

        for (OperatorAtom atom : expression.getPositiveEffects()) {
            if (isIgnoredAtom(atom, false, false)) {
                continue;
            }

            extractVariables(atom);
        }

        for (OperatorAtom atom : expression.getNegativeEffects()) {
            if (isIgnoredAtom(atom, false, true)) {
                continue;
            }

            extractVariables(atom);
        }
    }

    /**
     * Subclasses decide which atoms do not contribute variables, based on whether the atom is a
     * condition and whether it is negated.
     */
    protected abstract boolean isIgnoredAtom(OperatorAtom atom, boolean inCondition, boolean negated);

    protected abstract int getObjectCount();

    private void extractVariables(OperatorAtom atom) {
        for (Term argument : atom.getArguments()) {
            argument.accept(this);
        }
    }

    @Override
    protected Iterable<Variable> getVariables() {
        return variables;
    }

    @Override
    protected BitSet getAllowedValues(Variable nextVariable, VariableBinding<Variable, Integer> binding) {
        // Shared bit set: earlier bits are only reset here for indices below getObjectCount, and
        // the returned set is reused by the next call.
        allowedValues.set(0, getObjectCount());

        for (OperatorAtom atom : getOperator().getPositiveConditions()) {
            restrictValuesByAtom(nextVariable, atom, true, false, binding);
            // Once no values are left, the remaining atoms in the list cannot add any back, so
            // they are skipped.
            if (allowedValues.isEmpty()) {
                break;
            }
        }

        for (OperatorAtom atom : getOperator().getNegativeConditions()) {
            restrictValuesByAtom(nextVariable, atom, true, true, binding);
            if (allowedValues.isEmpty()) {
                break;
            }
        }

        // Negative effects are never passed here, so the warning in restrictValuesByAtom is not
        // reached from this method.
        for (OperatorAtom atom : getOperator().getPositiveEffects()) {
            restrictValuesByAtom(nextVariable, atom, false, false, binding);
            if (allowedValues.isEmpty()) {
                break;
            }
        }

        return allowedValues;
    }

    private void restrictValuesByAtom(Variable nextVariable, OperatorAtom atom, boolean isCondition, boolean isNegated,
        VariableBinding<Variable, Integer> binding) {
        if (!isCondition && isNegated) {
            LOGGER.warning("Negative effects do not restrict the possible values!");
            return;
        }

        // Find the argument index corresponding to the variable
        int argumentIndex = -1;

        // Only the first position of the variable in the atom is used for the restriction.
        for (int i = 0; i < atom.getArguments().size(); i++) {
            Term term = atom.getArguments().get(i);

            if (term.equals(nextVariable)) {
                argumentIndex = i;
                break;
            }
        }

        // Atoms that do not mention the variable leave the allowed values unchanged.
        if (argumentIndex < 0) {
            return;
        }

        restrictValuesByAtom(atom, allowedValues, argumentIndex, isNegated, binding);
    }

    /**
     * Restricts the allowed values of the given variable. If there are no possible values (and the atom
     * should be used as a restriction) allowedValues should be cleared (i.e. allowedValues.clear()).
     * 
     * @param atom
     *            The atom which is currently in examination.
     * @param allowedValues
     *            The current set of allowed values. Modify this in order to add/change restrictions.
     * @param argumentIndex
     *            The index of the argument that contains the variable that is examined.
     * @param isNegated
     *            True, if a negated atom is examined; false otherwise.
     * @param binding
     *            The variable binding that contains the values found for the previous variables.
     */
    protected abstract void restrictValuesByAtom(OperatorAtom atom, BitSet allowedValues, int argumentIndex, boolean isNegated,
        VariableBinding<Variable, Integer> binding);

    @Override
    protected void reset() {
        super.reset();
        // Variables are cleared so that the next operator starts with an empty variable set.
        variables.clear();
    }

    @Override
    public void visit(Value value) {
        // Do nothing
    }

    @Override
    public void visit(Variable variable) {
        variables.add(variable);
    }

    protected PlanningOperator<OperatorAtom> getOperator() {
        return operator;
    }
}
