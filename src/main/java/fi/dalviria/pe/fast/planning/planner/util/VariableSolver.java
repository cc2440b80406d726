package fi.dalviria.pe.fast.planning.planner.util;

import fi.dalviria.pe.fast.planning.VariableBinding;

import java.util.List;

public interface VariableSolver<VarType, ValType, I> {

    /**
     * Finds all variable bindings that are valid in the given context.
     * 
     * @param antecedents
     *            The antecedents for solving the binding.
     * @return A list of all possible variable bindings.
     */
    List<VariableBinding<VarType, ValType>> findVariableBindings(I antecedents);

    /**
     * Finds all variable bindings that are valid in the given context.
     * 
     * @param antecedents
     *            The antecedents for solving the binding.
     * @param bindingCollection
     *            An implementation of list that is used to store the results. Items in the list will be
     *            removed.
     */
    void findVariableBindings(I antecedents, List<VariableBinding<VarType, ValType>> bindingCollection);
}
