package fi.dalviria.pe.movida.analysis.guha;

import fi.dalviria.pe.movida.analysis.SyntaxException;
import fi.dalviria.pe.movida.util.StringUtil;

import java.util.regex.Pattern;

/**
 * A numerical expression is a simple mathematical expression evaluated in a
 * quantifier using a four fold table.
 * 
 */
public abstract class NumericalExpression {
	/**
	 * Only a single cell letter counts as a variable; anything longer that is not a float literal
	 * becomes a parameter.
	 */
	private static final String cellPattern = "[abcdrsklm]";

	private static int NOT_FOUND = -1;

	/**
	 * Get the value of this expression, when evaluating it using the given 4ft.
	 * 
	 * @param table
	 *            the four fold table used in the evaluation.
	 * 
	 * @return the value of the expression in the 4ft.
	 */
	public abstract float evaluate(FourFoldTable table);

	/**
	 * Return this expression in text.
	 * 
	 * @return text representation of this expression.
	 */
	@Override
	public abstract String toString();

	public boolean hasLowPrecedenceOperators() {
		return false;
	}

	/**
	 * Parse an expression from the given string using the given quantifier (if
	 * needed).
	 * 
	 * @param str
	 *            the string representation of the expression.
	 * @param quantifier
	 *            the quantifier which is needed.
	 * 
	 * @return the parsed expression object corresponding to the given string.
	 * @throws SyntaxException
	 *             if the expression could not be parsed.
	 */
	public static NumericalExpression parse(String str,
			Quantifier quantifier) throws SyntaxException {
		NumericalExpression result = null;
		// Whitespace is removed first so that the scanners and the operator lookup only ever see
		// operator characters directly after a term.
		str = StringUtil.removeWhiteSpace(str);

		if (isCompound(str)) {
			result = parseCompoundExpression(str, quantifier);
		} else {
			result = parseIdentifier(str, quantifier);
		}

		return result;
	}

	/**
	 * Parse an identifier.
	 * 
	 * @param str
	 *            the identifier string.
	 * @param quantifier
	 *            the quantifier which is needed.
	 * 
	 * @return the parsed identifier.
	 */
	private static Identifier parseIdentifier(String str, Quantifier quantifier) {
		Identifier result = null;

		// A variable is an exact single-character match, so "ab" or "A" fall through to number or
		// parameter parsing.
		if (Pattern.matches(cellPattern, str)) {
			// it's a variable
			result = new Identifier(str);
		} else {
			Float f;

			try {
				f = Float.parseFloat(str); // throws NumberFormatException
				// A number is stored as an Identifier holding its normalised text, so ".3" is kept
				// as "0.3".
				result = new Identifier(f.toString());
			} catch (NumberFormatException e) {
				// it's probably a parameter; a name used again shares the first one's Parameter
				Parameter p = quantifier.getParameter(str);
				if (p == null) {
					p = new Parameter(str);
					quantifier.addParameter(p);
				}
				result = p;
			}

		}

		return result;
	}

	/**
	 * Parse a compound expression.
	 * 
	 * @param str
	 *            the expression string.
	 * @param quantifier
	 *            the quantifier which is needed.
	 * 
	 * @return the parsed expression.
	 * @throws SyntaxException
	 *             if the expression could not be parsed.
	 */
	private static NumericalExpression parseCompoundExpression(String str,
			Quantifier quantifier) throws SyntaxException {
		// Splits the string into terms at characters outside word characters, '.', '*' and '/', so
		// "a*b+c" gives the terms "a*b" and "c".
		CompoundExpression exp = new CompoundExpression();
		String nextExpression;

		NumericalExpression result = null;
		int nterms = 0;
		do {
			nextExpression = scanNextTerm(str);
			result = parseTerm(nextExpression, quantifier);

			nterms++;
			exp.addExpression(result);
			// A term that spans the whole remaining string means no operator follows it.
			if (nextExpression.length() == str.length()) {
				// no more operators
				break;
			}

			// find the operator
			String remaining = str.substring(nextExpression.length(),
					str.length());
			// the operator is the first character after the term
			String sop = remaining.substring(0, 1);
			Operator op = Operator.valueOfString(sop.toString());
			if (op == null) {
				throw new SyntaxException("Invalid operator: " + sop);
			}
			exp.addOperator(op);
			str = remaining.substring(1);
			// A trailing operator such as "a+" is rejected instead of producing an empty operand.
			if (str.equals(""))
				throw new SyntaxException("More operands required in term.");
		} while (!str.equals(""));

		// A single term is returned on its own, so the wrapping CompoundExpression is discarded.
		return (nterms == 1) ? result : exp;
	}

	/**
	 * Parse a term.
	 * 
	 * @param str
	 *            the term string.
	 * @param quantifier
	 *            the quantifier which is needed.
	 * 
	 * @return the parsed expression.
	 * @throws SyntaxException
	 *             if the expression could not be parsed.
	 */
	private static NumericalExpression parseTerm(String str,
			Quantifier quantifier) throws SyntaxException {

		// A term with no operator characters is a plain identifier and skips factor splitting.
		if (isCompound(str) == false)
			return parseIdentifier(str, quantifier);

		CompoundExpression expression = new CompoundExpression();
		CompoundExpression factor = new CompoundExpression();

		// Outer parentheses are stripped so "(a+b)" is parsed again through parse as "a+b".
		String remaining = StringUtil.removeParenthesis(str);
		if (str.startsWith("(")
				&& StringUtil.getParenthesisEndIndex(str, 0) == str.length() - 1) {
			return parse(remaining, quantifier);
		}

		String facStr;
		do {
			facStr = scanNextFactor(remaining);

			// Each factor goes back through parse, so parenthesised sub-expressions recurse to any
			// depth.
			NumericalExpression exp = parse(facStr, quantifier);

			factor.addExpression(exp);
			if (facStr.length() == remaining.length()) {
				// no more operators
				return factor;
			}

			// find the operator
			remaining = remaining.substring(facStr.length());
			// the operator is the first character after the factor
			String sop = remaining.substring(0, 1);
			Operator op = Operator.valueOfString(sop.toString());
			if (op == null) {
				throw new SyntaxException("Invalid operator: " + sop);
			}
			factor.addOperator(op);
			remaining = remaining.substring(1);
			if (remaining.equals(""))
				throw new SyntaxException("More factors expected in term.");

		} while (!remaining.equals(""));

		expression = factor;
		return expression;
	}

	/**
	 * Scan the next factor from the given string.
	 * 
	 * @param str
	 *            the string from which to find the next factor.
	 * 
	 * @return the next factor.
	 * @throws SyntaxException
	 *             if a parenthesis is not closed.
	 */
	private static String scanNextFactor(String str) throws SyntaxException {
		String factor = "";
		int end = NOT_FOUND;

		// Stops at the first '+', '-', '*' or '/' outside parentheses; a '(' jumps to its matching
		// ')' so operators inside it are not split on.
		for (int i = 0; i < str.length(); i++) {
			String s = str.substring(i, i + 1);
			boolean identifier = Pattern.matches("[^*/\\-+]", s);

			if (s.equals("(")) {
				// need to skip until the closing parenthesis
				int p = StringUtil.getParenthesisEndIndex(str, i);
				if (p == NOT_FOUND) {
					throw new SyntaxException("Parenthesis end not found.");
				}
				// The loop increment then moves past the closing parenthesis.
				i = p;
			} else if (!identifier) {
				end = i;
				break;
			}
		}

		// With no operator found, the whole string is one factor.
		if (end == NOT_FOUND) {
			end = str.length();
		}

		factor = str.substring(0, end);

		return factor;
	}

	/**
	 * Scan the next term from the given string.
	 * 
	 * @param str
	 *            the string from which to find the next token.
	 * 
	 * @return the next term.
	 * @throws SyntaxException
	 *             if the string could not be parsed.
	 */
	private static String scanNextTerm(String str) throws SyntaxException {
		String expression = "";
		int end = NOT_FOUND;

		for (int i = 0; i < str.length(); i++) {
			String s = str.substring(i, i + 1);
			// '*' and '/' count as part of a term, so only '+', '-' and other characters end it;
			// this makes '*' and '/' bind tighter than '+' and '-'.
			boolean exp = Pattern.matches("[\\w.*/]", s);

			if (s.equals("(")) {
				// need to skip until the closing parenthesis
				int p = StringUtil.getParenthesisEndIndex(str, i);
				if (p == NOT_FOUND) {
					throw new SyntaxException("Parenthesis end not found.");
				}
				i = p;
			} else if (!exp) {
				end = i;
				break;
			}
		}

		if (end == NOT_FOUND) {
			end = str.length();
		}

		expression = str.substring(0, end);

		return expression;
	}

	/**
	 * Is this a compound expression?
	 * 
	 * @param str
	 *            the expression string.
	 * 
	 * @return <code>true</code> if the given string is a compound expression
	 *         string, <code>false</code> otherwise.
	 */
	private static boolean isCompound(String str) {
		boolean result = false;

		// FIXME this cannot be done with simple string matching only
		for (Operator op : Operator.values()) {
			// Any operator symbol anywhere in the string counts, so a negative literal such as
			// "-1" is treated as compound.
			if (str.contains(op.toString())) {
				result = true;
				break;
			}
		}

		return result;
	}

	public static void main(String[] args) throws SyntaxException {
		String str = ".3 * .6";
		NumericalExpression exp = parse(str, new Quantifier());
		FourFoldTable table = new FourFoldTable();
		System.out.println("Parsed expression: '" + exp + "' evaluates to "
				+ exp.evaluate(table));

	}

	/**
	 * The known arithmetic operators.
	 * 
	 * 
	 */
	enum Operator {
		PLUS("+") {
			@Override
			public float compute(float n1, float n2) {
				return n1 + n2;
			}
		},
		MINUS("-") {
			@Override
			public float compute(float n1, float n2) {
				return n1 - n2;
			}
		},
		TIMES("*") {
			@Override
			public float compute(float n1, float n2) {
				return n1 * n2;
			}
		},
		DIVIDE("/") {
			@Override
			public float compute(float n1, float n2) {
				// check for divide by zero error
				if (n2 == 0f) {
					throw new ArithmeticException("Divide by zero");
				}

				return n1 / n2;
			}
		};

		private String symbol;

		Operator(String symbol) {
			this.symbol = symbol;
		}

		@Override
		public String toString() {
			return symbol;
		}

		/**
		 * Returns null for an unknown symbol; callers turn that into a SyntaxException.
		 */
		public static Operator valueOfString(String str) {
			for (Operator op : Operator.values()) {
				if (op.toString().equals(str)) {
					return op;
				}
			}

			return null;
		}

		public abstract float compute(float n1, float n2);
	}
}
