/*
 * Pairs the operators produced by a conversion with the ConversionResultMappings that link rules
 * to source identifiers. The no-argument constructor starts with an empty ArrayList and empty
 * mappings. clear empties both held objects in place rather than replacing them.
 */
package fi.dalviria.pe.fast.planning.conversion.owl;

import java.util.ArrayList;
import java.util.Collection;

public class OperatorConversionResult<O> {
    private Collection<O> operators;
    private ConversionResultMappings operatorBindings;

    /**
     * Stores the given collection and mappings by reference, without copying them.
     */
    public OperatorConversionResult(Collection<O> operators, ConversionResultMappings operatorBindings) {
        this.operators = operators;
        this.operatorBindings = operatorBindings;
    }

    public OperatorConversionResult() {
        this(new ArrayList<O>(), new ConversionResultMappings());
    }

    public Collection<O> getOperators() {
        return operators;
    }

    public void setOperators(Collection<O> operators) {
        this.operators = operators;
    }

    public ConversionResultMappings getOperatorBindings() {
        return operatorBindings;
    }

    public void setOperatorBindings(ConversionResultMappings operatorBindings) {
        this.operatorBindings = operatorBindings;
    }

    public void clear() {
        operators.clear();
        operatorBindings.clear();
    }
}
