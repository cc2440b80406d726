/*
 * Base for expressions built from an ordered list of operand expressions joined by one connective,
 * as union and intersection are.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

import java.util.ArrayList;
import java.util.List;

public abstract class CompoundClassExpression implements ClassExpression {
    private List<ClassExpression> componentExpressions = new ArrayList<ClassExpression>();

    public CompoundClassExpression() {
        super();
    }

    /**
     * Returns the live list, not a copy, so callers' changes alter this expression.
     */
    public List<ClassExpression> getComponentExpressions() {
        return componentExpressions;
    }

    public void setComponentExpressions(List<ClassExpression> componentExpressions) {
        this.componentExpressions = componentExpressions;
    }

    public void addComponentExpression(ClassExpression component) {
        componentExpressions.add(component);
    }
}
