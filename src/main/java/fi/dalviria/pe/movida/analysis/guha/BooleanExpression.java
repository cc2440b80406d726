/*
 * Parses a comparison of two numerical expressions joined by one of five comparison symbols, and
 * evaluates it against a four-fold table. parseExpression picks the operator, splits the text
 * around it and passes each side to NumericalExpression.parse with the same quantifier. evaluate
 * then computes both sides from the table and applies the operator's float comparison.
 */
package fi.dalviria.pe.movida.analysis.guha;

import fi.dalviria.pe.movida.XMLRepresentation;
import fi.dalviria.pe.movida.analysis.SyntaxException;

public class BooleanExpression extends BooleanFormula {

	/**
	 * Each constant carries its symbol, which toString returns and the parser searches for in the
	 * text; LESS_THAN and GREATER_THAN give escaped XML entities, and the others give their symbol
	 * unchanged.
	 */
	enum ComparisonOperator implements XMLRepresentation {

		LESS_THAN ("<") {
			@Override
			public boolean evaluate(float a, float b) {
				return a < b;
			}
			public String getXMLRepresentation() {
				return "&lt;";
			}
		},
		GREATER_THAN (">") {
			@Override
			public boolean evaluate(float a, float b) {
				return a > b;
			}
			public String getXMLRepresentation() {
				return "&gt;";
			}
		},
		EQUAL_TO ("=") {
			@Override
			public boolean evaluate(float a, float b) {
				// Exact float equality, so values that differ only by rounding compare unequal.
				return a == b;
			}
			public String getXMLRepresentation() {
				return toString();
			}
		},
		LESS_OR_EQUAL_TO ("<=") {
			@Override
			public boolean evaluate(float a, float b) {
				return a <= b;
			}
			public String getXMLRepresentation() {
				return toString();
			}
		},
		GREATER_OR_EQUAL_TO (">=") {
			@Override
			public boolean evaluate(float a, float b) {
				return a >= b;
			}
			public String getXMLRepresentation() {
				return toString();
			}
		};

		private ComparisonOperator (String identifier) {
			this.identifier = identifier;
		}

		private String identifier;


		@Override
		public String toString() {
			return identifier;
		}

		public abstract boolean evaluate(float a, float b);

		public abstract String getXMLRepresentation();
	}

	private ComparisonOperator operator;
	private NumericalExpression leftExpression;
	private NumericalExpression rightExpression;

	public static BooleanExpression parseExpression(String expression, Quantifier quantifier) throws SyntaxException {

		BooleanExpression result = new BooleanExpression();
		String leftHand = "";
		String rightHand = "";
		// Only a starting point for the length check; if no symbol occurs, both hands stay empty
		// and a SyntaxException is thrown instead.
		ComparisonOperator usedOperator = ComparisonOperator.EQUAL_TO;

		// Operators are tried in declaration order, and a later match replaces an earlier one when
		// its symbol is at least as long. For "a>=b", ">" matches at 1, then "=" at 2 replaces it
		// with left "a>", then ">=" at 1 replaces that, leaving "a" and "b". Each symbol is
		// located by its first occurrence.
		for (ComparisonOperator operator : ComparisonOperator.values()) {

			String identifier = operator.toString();
			int index = expression.indexOf(identifier);

			/*
			 * Include the longer version of two operators, i.e., include ">="
			 * instead of ">" as the latter is just a subset of the former.
			 */
			if (index != -1
					&& usedOperator.toString().length() <= identifier.length()) {

				usedOperator = operator;
				leftHand = expression.substring(0, index);
				rightHand = expression.substring(index + identifier.length());
			}
		}

		/* A valid numerical expression must have both hands */
		if (leftHand.equals("") || rightHand.equals(""))
			throw new SyntaxException();

		result.operator = usedOperator;
		result.leftExpression = NumericalExpression.parse(leftHand, quantifier);
		result.rightExpression = NumericalExpression.parse(rightHand, quantifier);

		return result;
	}


	@Override
	public boolean evaluate(FourFoldTable table) {

		float leftValue = leftExpression.evaluate(table);
		float rightValue = rightExpression.evaluate(table);

		return operator.evaluate(leftValue, rightValue);
	}


	@Override
	public String toString() {
		return leftExpression.toString() + " " + operator.toString() + " " + rightExpression.toString();
	}
}
