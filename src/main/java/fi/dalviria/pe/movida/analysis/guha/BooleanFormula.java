/*
 * Base type for parsed boolean conditions over a four-fold table. parse strips whitespace and
 * enclosing parentheses. It then sends text holding any connective to CompoundBooleanFormula and
 * everything else to BooleanExpression. An empty string, an unmatched opening parenthesis or a
 * SyntaxException becomes null, so callers must check for null.
 */
package fi.dalviria.pe.movida.analysis.guha;

import fi.dalviria.pe.movida.analysis.Connective;
import fi.dalviria.pe.movida.analysis.SyntaxException;
import fi.dalviria.pe.movida.util.StringUtil;

public abstract class BooleanFormula {

	public static final BooleanFormula parse(String statement, Quantifier quantifier) {
		statement = StringUtil.removeWhiteSpace(statement);

		while (StringUtil.hasParenthesis(statement)) {
			statement = StringUtil.removeParenthesis(statement);
		}

		if (statement.length() == 0
				|| (statement.charAt(0) == '(' && StringUtil.getParenthesisEndIndex(statement, 0) == -1))
			return null;

		try {
			if (isCompound(statement)) {
				return CompoundBooleanFormula.parseFormula(statement, quantifier);

			}else
				return BooleanExpression.parseExpression(statement, quantifier);

		}catch (SyntaxException exception) {
			/* If parsing fails, return nothing */
			return null;
		}
	}


	private static String scanNextConjunction(String formula) {
		String firstPart = formula;
		int index = formula.indexOf(Connective.OR.toString());

		if (index != -1)
			firstPart = formula.substring(0, index);

		return firstPart;
	}


	private static boolean isCompound(String formula) {

		// A connective anywhere in the text, even inside nested parentheses, marks it as compound.
		for (Connective connective : Connective.values()) {
			if (formula.contains(connective.toString()))
				return true;
		}
		return false;
	}

	public abstract boolean evaluate(FourFoldTable table);


	/**
	 * Compound formulas override this to report an OR connective, which makes an enclosing
	 * formula's toString add parentheses.
	 */
	public boolean hasLowerLevelConnectives() {
		return false;
	}

	@Override
	public abstract String toString();
}
