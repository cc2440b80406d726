package fi.dalviria.pe.fast.planning.planner.util;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectPool;
import fi.dalviria.pe.fast.planning.DefaultVariableBinding;
import fi.dalviria.pe.fast.planning.VariableBinding;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements a general purpose variable resolution algorithm that is applicable for different types
 * of variables and values. Cannot be used for recursive logic (e.g. support for functions) because
 * of the use of value pooling.
 * 
 * 
 * @param <I>
 *            Type the of input that is resolved.
 * 
 */
public abstract class AbstractVariableSolver<VarType, ValType, I> implements ObjectPool<VariableBinding<VarType, ValType>>,
    VariableSolver<VarType, ValType, I> {

    // TODO Staattinen ehtojen tarkastus voisi hoitaa ainakin jossain määrin alustusvaiheessa

    /** The maximum node count. */
    protected static final int MAX_NODE_COUNT = 100000; // TODO Konfiguraatiomuuttuja

    /** The binding pool. */
    private Deque<VariableBinding<VarType, ValType>> bindingPool = new LinkedList<VariableBinding<VarType, ValType>>();

    /**
     * Used as a stack (addLast/removeLast), which makes the search depth-first.
     */
    private Deque<VariableBinding<VarType, ValType>> unprocessedNodes = new LinkedList<VariableBinding<VarType, ValType>>();

    @Override
    public List<VariableBinding<VarType, ValType>> findVariableBindings(I antecedents) {
        List<VariableBinding<VarType, ValType>> resultList = new ArrayList<VariableBinding<VarType, ValType>>();

        findVariableBindings(antecedents, resultList);

        return resultList;
    }

    /**
     * Passing null gives a pooled binding set from null, which is how the empty root binding is
     * made.
     */
    protected VariableBinding<VarType, ValType> getVariableBinding(VariableBinding<VarType, ValType> base) {
        VariableBinding<VarType, ValType> binding = reserve();
        binding.setContents(base);

        return binding;
    }

    /**
     * Pooled bindings are reused, so any result kept after the search must be copied before the
     * binding is released.
     */
    @Override
    public synchronized VariableBinding<VarType, ValType> reserve() {
        if (bindingPool.isEmpty()) {
            return new DefaultVariableBinding<VarType, ValType>();
        }

        // Bindings are handed out in last-in, first-out order. Only reserve is synchronized, while
        // release and the node stack are not.
        return bindingPool.removeLast();
    }

    @Override
    public void release(VariableBinding<VarType, ValType> object) {
        object.clear();
        bindingPool.addLast(object);
    }

    public void clearPool() {
        bindingPool.clear();
    }

    @Override
    public void findVariableBindings(I antecedents, List<VariableBinding<VarType, ValType>> bindingContainer) {
        try {
            bindingContainer.clear();

            initialize(antecedents);

            VariableBinding<VarType, ValType> emptyBinding = getVariableBinding(null);

            addNode(emptyBinding);

            // The search also stops when the thread is interrupted, and the results found so far
            // stay in the container.
            while (!unprocessedNodes.isEmpty() && !Thread.currentThread().isInterrupted()) {
                // Depth-first: the most recently added child is expanded first, which keeps the
                // stack shallow.
                VariableBinding<VarType, ValType> next = unprocessedNodes.removeLast();

                if (searchForwardsFrom(next)) {
                    // This was an acceptable result -> store a copy of the binding
                    VariableBinding<VarType, ValType> copy = new DefaultVariableBinding<VarType, ValType>(next);
                    // The copy is needed because the next line returns the original binding to the
                    // pool, where it is cleared.
                    bindingContainer.add(copy);
                }

                // Release the node to the object pool
                release(next);
            }
        } finally {
            // Runs even after an exception or an interrupt, so leftover nodes go back to the pool
            // and subclass state is cleared.
            reset();
        }
    }

    /**
     * Searches for possible results based on the given variable binding. Searching may be finished
     * at this point or continued further.
     * 
     * @param node
     *            The node to process.
     * @return true, if the binding produced an acceptable result; false if search was not finished
     *         or was failed.
     */
    protected abstract boolean searchForwardsFrom(VariableBinding<VarType, ValType> node);

    /**
     * Resets temporary items. This default implementation releases all unprocessed nodes to the
     * pool.
     */
    protected void reset() {
        // Nodes left over after an interrupt or an exception are returned to the pool, not
        // discarded.
        for (VariableBinding<VarType, ValType> node : unprocessedNodes) {
            release(node);
        }
        unprocessedNodes.clear();
    }

    protected abstract void initialize(I antecedents);

    public void addNode(final VariableBinding<VarType, ValType> newValue) {

        unprocessedNodes.addLast(newValue);
    }
}
