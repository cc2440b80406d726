/*
 * Numerical expression made of operands joined by arithmetic operators, evaluated strictly left to
 * right with no precedence between them. Callers build it with addExpression and addOperator and
 * must keep exactly one more operand than operators, so operator i combines the running result
 * with operand i+1. For 2, 3, 4 joined by - and *, evaluate gives (2-3)*4 = -4.
 */
package fi.dalviria.pe.movida.analysis.guha;

import java.util.Vector;

public class CompoundExpression extends NumericalExpression {

	private Vector<Operator> operators = new Vector<Operator>();
	private Vector<NumericalExpression> subExpressions = new Vector<NumericalExpression>();


	@Override
	public float evaluate(FourFoldTable table) {

		float result = 0;
		result = subExpressions.firstElement().evaluate(table);

		for (int i = 0; i < operators.size(); i++) {
			float tmpResult = subExpressions.get(i + 1).evaluate(table);
			result = operators.get(i).compute(result, tmpResult);
		}

		System.out.println(this + " evaluated to " + result);

		return result;
	}


	@Override
	public boolean hasLowPrecedenceOperators() {
		boolean result = false;
		for (Operator operator : operators) {
			if (operator == Operator.PLUS || operator == Operator.MINUS) {
				result = true;
				break;
			}
		}
		return result;
	}


	public void addOperator(Operator operator) {
		operators.add(operator);
	}


	public void addExpression(NumericalExpression expression) {
		subExpressions.add(expression);
	}


	public String toString() {

		String result = "";

		for (int i = 0; i < subExpressions.size(); i++) {
			NumericalExpression expr = subExpressions.get(i);
			String expressionValue = expr.toString();

			// Operands containing plus or minus are parenthesized, and operators are appended
			// without spaces.
			if (expr.hasLowPrecedenceOperators())
				result += "(" + expressionValue + ")";
			else
				result += expressionValue;

			if (i < subExpressions.size() - 1)
				result += operators.get(i);
		}

		return result;
	}
}
