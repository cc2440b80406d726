package fi.dalviria.pe.fast.planning.planner.util;

import fi.dalviria.pe.fast.planning.VariableBinding;

/**
 * A generic node class for search space.
 * 
 * 
 * @param <VarType>
 *            The type of variable in the binding.
 * @param <ValType>
 *            The type of value in the binding.
 * 
 */
public class SearchSpaceNode<VarType, ValType> {
    /**
     * Equality and hash are taken from the binding, so a null binding throws from both.
     */
    private VariableBinding<VarType, ValType> binding;

    public SearchSpaceNode(VariableBinding<VarType, ValType> binding) {
        this.binding = binding;
    }

    /**
     * <p>
     * Accessor for binding.
     * </p>
     * 
     * @return the binding
     */
    public VariableBinding<VarType, ValType> getBinding() {
        return binding;
    }

    /*
     * Set the node contents equal to the given binding. This does not create a new object.
     * 
     * @param binding the binding to set.
     */
    public void setBinding(VariableBinding<VarType, ValType> binding) {
        this.binding = binding;
    }

    @Override
    public int hashCode() {
        return getBinding().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchSpaceNode<?, ?>)) {
            return false;
        }

        SearchSpaceNode<?, ?> other = (SearchSpaceNode<?, ?>) obj;

        return getBinding().equals(other.getBinding());
    }
}
