/*
 * Represents a class given by listing its individuals, kept as their name strings in the order
 * they were added.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

import java.util.ArrayList;
import java.util.List;

public class EnumerationExpression implements ClassExpression {
    /**
     * Brace strings the parser uses to find the list's start and its matching end.
     */
    public static final String OPENING_STRING = "{";
    public static final String CLOSING_STRING = "}";

    private List<String> individualExpressions = new ArrayList<String>();

    public void addIndividualExpression(String individualExpression) {
        individualExpressions.add(individualExpression);
    }

    public List<String> getIndividualExpressions() {
        return individualExpressions;
    }

    @Override
    public void accept(ClassExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
