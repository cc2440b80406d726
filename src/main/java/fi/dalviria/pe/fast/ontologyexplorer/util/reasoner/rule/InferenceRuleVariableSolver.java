/*
 * Finds every assignment of a rule's variables to data-store node indices that satisfies all
 * positive conditions and none of the negative ones. Variables are collected by visiting the
 * positive condition terms. Partial solutions, int arrays with -1 for unsolved, are then expanded
 * breadth first: the first unsolved variable takes each node that every positive condition
 * mentioning it can match under the values fixed so far. Complete arrays that pass the negative
 * conditions become bindings. Conditions are ordered predicate, subject, object, and
 * createStatement builds store results in that same order.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.reasoner.rule;

import fi.dalviria.pe.fast.ontologyexplorer.util.reasoner.util.InferenceDataStore;
import fi.dalviria.pe.fast.ontologyexplorer.util.reasoner.util.StatementCreator;
import fi.dalviria.pe.fast.orchestrationtools.utilities.IntArrayPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.collections.Triple;
import fi.dalviria.pe.fast.planning.DefaultVariableBinding;
import fi.dalviria.pe.fast.planning.VariableBinding;
import fi.dalviria.pe.fast.planning.planner.PlanningOperator;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.TermVisitor;
import fi.dalviria.pe.fast.planning.planner.Value;
import fi.dalviria.pe.fast.planning.planner.Variable;
import fi.dalviria.pe.fast.planning.planner.util.VariableSolver;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InferenceRuleVariableSolver<N> implements
        VariableSolver<Variable, Integer, PlanningOperator<Triple<Term, Term, Term>>>, TermVisitor, StatementCreator<Triple<N, N, N>, N> {

    private InferenceDataStore<N> data;
    private PlanningOperator<Triple<Term, Term, Term>> rule;
    /**
     * Scratch set of node indices matched by one condition; it is cleared after each condition.
     */
    private BitSet temporary = new BitSet();
    /**
     * List of the rule's variables, the index of the variable represents the
     * index of the variable solution in each partial solution.
     */
    private List<Variable> variables = new ArrayList<Variable>();
    /**
     * The map that is used to speed up the resolution of the index of any
     * specific variable.
     */
    private Map<Variable, Integer> ruleVariables = new HashMap<Variable, Integer>();
    /**
     * Deque containing the incomplete solutions of the search process.
     */
    private Deque<int[]> incompleteSolutions = new LinkedList<int[]>();
    /**
     * Arrays with one entry per rule variable, filled with -1, meaning unsolved; the index of each
     * entry matches the position in variables.
     */
    private ObjectPool<int[]> arrayPool = new IntArrayPool(3, -1);
    /**
     * Candidate node indices for the variable being solved; it starts as every index and each
     * condition narrows it.
     */
    private BitSet foundValues = new BitSet();
    /**
     * A single reusable instance returned by every createStatement call.
     */
    private Triple<N, N, N> triple = new Triple<N, N, N>(null, null, null);

    public InferenceRuleVariableSolver(InferenceDataStore<N> data) {
        this.data = data;
    }

    @Override
    public List<VariableBinding<Variable, Integer>> findVariableBindings(
            PlanningOperator<Triple<Term, Term, Term>> antecedents) {
        List<VariableBinding<Variable, Integer>> container =
                new ArrayList<VariableBinding<Variable, Integer>>();
        findVariableBindings(antecedents, container);

        return container;
    }

    private void initialize(PlanningOperator<Triple<Term, Term, Term>> expression) {
        rule = expression;

        //Find the set of rule's variables
        for (Triple<Term, Term, Term> atom : expression.getPositiveConditions()) {
            // Visiting all three positions registers variables in order of first appearance, which
            // fixes each variable's array index and its solving order.
            atom.getFirst().accept(this);
            atom.getSecond().accept(this);
            atom.getThird().accept(this);
        }
    }

    /**
     * Synchronized because all search state lives in fields; the finally block clears them so the
     * next call starts with an empty variable list.
     */
    @Override
    public synchronized void findVariableBindings(
            PlanningOperator<Triple<Term, Term, Term>> antecedents,
            List<VariableBinding<Variable, Integer>> bindingContainer) {
        try {
            initialize(antecedents);
            // A new pool is made per call because the array length must equal this rule's variable
            // count. With no variables, the first array is already complete, so only the negative
            // conditions decide whether one empty binding is produced.
            arrayPool = new IntArrayPool(variables.size(), -1);

            int[] node = arrayPool.reserve();
            incompleteSolutions.addLast(node);

            while (!incompleteSolutions.isEmpty()) {
                int[] currentValues = null;
                try {
                    // Taken from the front and added at the back, so partial solutions are
                    // expanded breadth first.
                    currentValues = incompleteSolutions.removeFirst();
                    // If no entry is -1, the index stays at variables.size(), which marks the
                    // solution complete; e.g. [4, 7, -1] gives 2.
                    int unsolvedIndex = variables.size();
                    for (int i = 0; i < currentValues.length; i++) {
                        if (currentValues[i] < 0) {
                            unsolvedIndex = i;
                            break;
                        }
                    }

                    if (unsolvedIndex >= variables.size()) {
                        //Check negative conditions, if they are not there then 
                        //create new binding
                        if (checkNegativeConditions(currentValues)) {
                            createBinding(currentValues, bindingContainer);
                        }
                    } else {
                        //Expand the partial solution with the candidate
                        //values of the first unsolved variable
                        findForward(currentValues, unsolvedIndex);
                    }
                } finally {
                    //Release the array back to the pool
                    arrayPool.release(currentValues);
                }
            }
        } finally {
            //Reset the rule's variables
            variables.clear();
            ruleVariables.clear();
            incompleteSolutions.clear();
        }
    }

    private void findForward(int[] first, int unsolvedIndex) {
        Variable variable = variables.get(unsolvedIndex);
        try {
            // Every node index starts as a candidate. E.g. with 5 nodes the set is {0..4}; a
            // condition matching values at 1 and 3 narrows it to {1, 3}, and a next one matching 3
            // and 4 leaves {3}.
            foundValues.set(0, data.getNodeCount());

            //Find the set of triple patterns that contain the unsolved variable
            for (Triple<Term, Term, Term> condition : rule.getPositiveConditions()) {
                Iterator<?> patterEnumerator = condition.iterator();
                // Position of the variable in this condition (0 predicate, 1 subject, 2 object);
                // only its first occurrence is used.
                int argumentIndex = -1;
                int index = 0;
                while (patterEnumerator.hasNext()) {
                    if (patterEnumerator.next().equals(variable)) {
                        argumentIndex = index;
                        break;
                    }
                    index++;
                }

                // A condition without the variable places no limit on its values.
                if (argumentIndex < 0) {
                    //Skip if we didn't find the variable
                    continue;
                }

                //Resolve the pattern nodes from the current partial solution
                N predicate = resolveNode(condition.getFirst(), first);
                // As with the predicate, solved variables and grounded terms resolve to nodes,
                // while unsolved ones, including the variable being solved, resolve to null.
                N subject = resolveNode(condition.getSecond(), first);
                N object = resolveNode(condition.getThird(), first);

                // Collect the values of the variable from the matching statements
                Iterator<Triple<N, N, N>> find = data.find(subject, predicate,
                        object, this);
                try {
                    while (find.hasNext() && !foundValues.isEmpty()) {
                        Triple<N, N, N> next = find.next();

                        N value;
                        switch (argumentIndex) {
                            case 0:
                                value = next.getFirst();
                                break;
                            case 1:
                                value = next.getSecond();
                                break;
                            case 2:
                                value = next.getThird();
                                break;
                            default:
                                throw new IllegalStateException();
                        }

                        // Values are recorded by node index so that candidates from different
                        // conditions can be intersected as bit sets.
                        int objectIndex = data.getNodeIndex(value);
                        temporary.set(objectIndex);
                    }

                    //Remove all non-matching values from the foundValues
                    foundValues.and(temporary);
                } finally {
                    temporary.clear();
                }

                // An empty candidate set means this partial solution has no extension, so it is
                // dropped without queuing new entries.
                if (foundValues.isEmpty()) {
                    //This rule cannot be resolved with any value
                    break;
                }

            }

            //Create new partial solutions
            for (int i = foundValues.nextSetBit(0); i >= 0; i =
                    foundValues.nextSetBit(i + 1)) {
                int[] newValues = arrayPool.reserve();
                // Only the solved prefix is copied from the parent; one new partial solution is
                // queued per candidate index.
                System.arraycopy(first, 0, newValues, 0, unsolvedIndex);
                newValues[unsolvedIndex] = i;
                incompleteSolutions.addLast(newValues);
            }
        } finally {
            foundValues.clear();
        }
    }

    private N resolveNode(Term term, int[] first) {
        // Grounded terms are looked up by identifier; a variable resolves to its node from the
        // partial solution, or to null while its entry is still -1.
        if (term.isGrounded()) {
            return data.getNode(term.getIdentifier());
        } else {
            //Map the variable to an index
            Integer index = ruleVariables.get(term);
            //Find rule's variable value
            int valueIndex = first[index];

            if (valueIndex < 0) {
                return null;
            }

            //Get the value
            return data.getNode(valueIndex);
        }
    }

    private boolean checkNegativeConditions(int[] first) {
        for (Triple<Term, Term, Term> antecedent : rule.getNegativeConditions()) {
            N predicate = null, subject = null, object = null;

            Term predicateTerm = antecedent.getFirst();
            Term subjectTerm = antecedent.getSecond();
            Term objectTerm = antecedent.getThird();

            // Terms that are neither grounded nor rule variables, such as variables found only in
            // negative conditions, stay null in the contains call; e.g. for (p, ?x, ?y) with ?y
            // only here, contains gets the node of ?x, p and null.
            if (predicateTerm.isGrounded() || ruleVariables.containsKey(
                    predicateTerm)) {
                predicate = resolveNode(predicateTerm, first);
                // A term that resolves to null skips the whole condition instead of testing it.
                if (predicate == null) {
                    continue;
                }
            }

            if (subjectTerm.isGrounded() || ruleVariables.containsKey(
                    subjectTerm)) {
                subject = resolveNode(subjectTerm, first);
                if (subject == null) {
                    continue;
                }
            }

            if (objectTerm.isGrounded() || ruleVariables.containsKey(
                    objectTerm)) {
                object = resolveNode(objectTerm, first);
                if (object == null) {
                    continue;
                }
            }

            // Any negative condition found in the data rejects the binding; it passes only when
            // none is found.
            if (data.contains(subject, predicate, object)) {
                return false;
            }
        }

        return true;
    }

    private void createBinding(
            int[] first,
            List<VariableBinding<Variable, Integer>> bindingContainer) {
        DefaultVariableBinding binding = new DefaultVariableBinding();
        // One value is bound for each of the rule's variables.
        for (int i = 0; i < (variables.size()); i++) {
            Variable variable = variables.get(i);
            // Bound values are node indices into the data store, not nodes.
            Integer value = new Integer(first[i]);
            binding.setValue(variable, value);
        }

        //Add the binding to the container
        bindingContainer.add(binding);
    }

    /**
     * Grounded values need no solving, so they are not registered.
     */
    @Override
    public void visit(Value value) {
    }

    @Override
    public void visit(Variable variable) {
        synchronized (this) {
            // Registers each variable once and gives it the next array index; repeats are ignored.
            if (!ruleVariables.containsKey(variable)) {
                ruleVariables.put(variable, new Integer(variables.size()));
                variables.add(variable);
            }
        }
    }

    @Override
    public Triple<N, N, N> createStatement(N subject, N predicate, N object) {
        // The predicate is stored first, matching the predicate, subject, object layout of rule
        // conditions, so argumentIndex picks the right field. The same instance is overwritten by
        // each call, so a returned triple must be read before the next one is created.
        triple.setFirst(predicate);
        triple.setSecond(subject);
        triple.setThird(object);

        return triple;
    }
}
