package fi.dalviria.pe.fast.planning.planner.util;

import fi.dalviria.pe.fast.planning.VariableBinding;
import fi.dalviria.pe.fast.planning.planner.DomainModel;
import fi.dalviria.pe.fast.planning.planner.OperatorAtom;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.Arrays;
import java.util.BitSet;
import java.util.logging.Logger;

public class OperatorVariableSolverPlanning extends OperatorVariableSolver {

    private static final Logger LOGGER = Logger.getLogger(OperatorVariableSolverPlanning.class.getPackage().getName());

    private DomainModel<?> domain;

    private Term[] argumentArray = new Term[0];

    private BitSet foundValues = new BitSet();

    public OperatorVariableSolverPlanning(DomainModel<?> numericDomainModel) {
        super();
        domain = numericDomainModel;
    }

    @Override
    protected boolean isIgnoredAtom(OperatorAtom atom, boolean inCondition, boolean negated) {
        // Only negated dynamic atoms are ignored. Negated static atoms still contribute variables.
        return !domain.isStaticPredicate(atom.getPredicate()) && negated;
    }

    @Override
    protected int getObjectCount() {
        return domain.getObjectNames().length;
    }

    @Override
    protected void restrictValuesByAtom(OperatorAtom atom, BitSet allowedValues, int argumentIndex, boolean isNegated,
        VariableBinding<Variable, Integer> binding) {
        String predicate = atom.getPredicate();
        Integer predicateIndex = domain.getPredicateIndices().get(predicate);

        // An unknown predicate clears the allowed values, so this branch of the search gives no
        // results.
        if (predicateIndex == null) {
            LOGGER.severe("Unknown predicate '" + predicate + "'!");
            allowedValues.clear();
        } else if (domain.isStaticPredicate(predicate)) {
            // Static condition -> find the values from the initial state

            restrictValuesByInitialState(argumentIndex, atom, allowedValues, predicateIndex, isNegated, binding);
        } else {
            domain.restrictValuesByPredicate(argumentIndex, predicateIndex, allowedValues);
        }
    }

    /**
     * Goes through the whole initial state array and checks which values match to the current condition
     * (which results in narrowing down the possible values).
     * 
     * @param argumentIndex
     *            The index of the argument for which the possible values are searched.
     * @param atom
     *            The condition that is used for narrowing down.
     * @param allowedValues
     *            A bit set that stores the allowed object indices.
     * @param predicateIndex
     *            The used predicate index.
     * @param negated
     *            True, if the condition is negated; false otherwise.
     * @param binding
     *            The variable binding that contains the values found for the previous variables.
     */
    private void restrictValuesByInitialState(int argumentIndex, OperatorAtom atom, BitSet allowedValues, int predicateIndex,
        boolean negated, VariableBinding<Variable, Integer> binding) {
        try {
            BitSet initialState = domain.getInitialState();

            // Statement rows are [predicate, arg0, arg1, ...], so an argument j sits at column j +
            // 1.
            initialLoop: for (int i = initialState.nextSetBit(0); i >= 0; i = initialState.nextSetBit(i + 1)) {
                int[] statement = domain.getStatements()[i];

                if (statement[0] != predicateIndex) {
                    // Predicate does not match
                    continue;
                }

                for (int j = 0; j < atom.getArguments().size(); j++) {
                    if (j == argumentIndex) {
                        // Do not check the predicates that correspond to the variable (as it can have different
                        // instantiations)
                        continue;
                    }

                    Term term = atom.getArguments().get(j);
                    int value = domain.resolveObject(term, binding);

                    // A negated condition with an unbound argument cannot exclude any values
                    // safely, so allowedValues is left unchanged.
                    if (negated && value < 0) {
                        // The condition is negated and the term could not be resolved - an earlier check could
                        // have missed a contradiction
                        return;
                    } else if (value >= 0 && value != statement[j + 1]) {
                        // There is a contradiction in an argument that is not interesting
                        continue initialLoop;
                    }
                }

                // Mark the found value
                foundValues.set(statement[argumentIndex + 1]);
            }

            // Negated: values found in the initial state are removed. Positive: only those values
            // are kept.
            if (negated) {
                allowedValues.andNot(foundValues);
            } else {
                allowedValues.and(foundValues);
            }
        } finally {
            // Cleared even on an exception, so the next call starts from an empty found set.
            foundValues.clear();
        }
    }

    @Override
    protected boolean evaluateStatically(VariableBinding<Variable, Integer> binding) {
        // Only static predicates are checked here. Dynamic conditions are left to the caller.
        for (OperatorAtom atom : getOperator().getPositiveConditions()) {
            if (!domain.isStaticPredicate(atom.getPredicate())) {
                continue;
            }

            if (!evaluateStatically(atom, binding)) {
                return false;
            }
        }

        for (OperatorAtom atom : getOperator().getNegativeConditions()) {
            if (!domain.isStaticPredicate(atom.getPredicate())) {
                continue;
            }

            if (evaluateStatically(atom, binding)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Evaluates the given atom as a static condition against the initial values.
     * 
     * @param atom
     *            The atom to examine.
     * @param binding
     *            The binding to use.
     * @return true, if the condition was evaluated to true; false otherwise.
     */
    private boolean evaluateStatically(OperatorAtom atom, VariableBinding<Variable, Integer> binding) {
        String predicate = atom.getPredicate();

        try {
            // The array is reused and grows as needed. Filling it with null afterwards drops
            // references, and any extra slots stay null.
            argumentArray = atom.getArguments().toArray(argumentArray);
            return domain.resolveStatement(binding, predicate, argumentArray) >= 0;
        } finally {
            Arrays.fill(argumentArray, null);
        }
    }
}
