/*
 * Expands one search node per call by taking the first unbound variable in getVariables order and
 * queuing a child binding for each integer in its allowed-value bit set. A fully bound node counts
 * as a result only if evaluateStatically accepts it. Subclasses supply the variables, allowed
 * values and final check.
 */
package fi.dalviria.pe.fast.planning.planner.util;

import fi.dalviria.pe.fast.planning.VariableBinding;

import java.util.BitSet;

public abstract class AbstractVariableIntegerSolver<VarType, I> extends AbstractVariableSolver<VarType, Integer, I> {

    @Override
    protected boolean searchForwardsFrom(VariableBinding<VarType, Integer> node) {
        VarType nextVariable = null;
        for (VarType variable : getVariables()) {
            if (node.getValue(variable) == null) {
                nextVariable = variable;
                break;
            }
        }

        if (nextVariable == null) {
            // The search is finished
            if (evaluateStatically(node)) {
                // The binding was accepted -> add to results
                return true;
            }
            return false;
        }

        BitSet allowedValues = getAllowedValues(nextVariable, node);

        // Each child is a pooled copy of node with one more value bound; an empty bit set queues
        // nothing, which prunes this branch.
        for (int i = allowedValues.nextSetBit(0); i >= 0; i = allowedValues.nextSetBit(i + 1)) {
            VariableBinding<VarType, Integer> newBinding = getVariableBinding(node);
            newBinding.setValue(nextVariable, i);
            addNode(newBinding);
        }
        return false;
    }

    protected abstract Iterable<VarType> getVariables();

    protected abstract BitSet getAllowedValues(VarType variable, VariableBinding<VarType, Integer> binding);

    protected abstract boolean evaluateStatically(VariableBinding<VarType, Integer> binding);

}
