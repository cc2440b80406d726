/*
 * Mutable data for a result graph edge: the name of the applied rule as a string, and the binding
 * of its variables to values. Both stay null until their setters are called.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.planning.VariableBinding;
import fi.dalviria.pe.fast.planning.planner.Value;
import fi.dalviria.pe.fast.planning.planner.Variable;

public class ResultEdgeData implements EdgeData
{

    private String rule;
    private VariableBinding<Variable, Value> variableBinding;

    public String getRule()
    {
        return rule;
    }

    public void setRule(String rule)
    {
        this.rule = rule;
    }

    public VariableBinding<Variable, Value> getVariableBinding()
    {
        return variableBinding;
    }

    public void setVariableBinding(VariableBinding<Variable, Value> variableBinding)
    {
        this.variableBinding = variableBinding;
    }

}
