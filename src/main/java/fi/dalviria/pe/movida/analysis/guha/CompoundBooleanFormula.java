/*
 * Parses and evaluates boolean formulas built from comparisons joined by connectives, with AND
 * binding tighter than OR. parseFormula cuts the text at top-level OR connectives, and
 * parseConjunction cuts each piece at AND. Each part goes back through BooleanFormula.parse, so
 * parenthesized groups recurse. The two vectors are parallel: connective i joins formula i and
 * formula i+1, and a list holding one formula collapses to that formula.
 */
package fi.dalviria.pe.movida.analysis.guha;

import fi.dalviria.pe.movida.analysis.Connective;
import fi.dalviria.pe.movida.analysis.SyntaxException;
import fi.dalviria.pe.movida.util.StringUtil;

import java.util.Vector;

public class CompoundBooleanFormula extends BooleanFormula {

	private Vector<Connective> connectives = new Vector<Connective>();
	private Vector<BooleanFormula> formulas = new Vector<BooleanFormula>();

	public static BooleanFormula parseFormula(String formula, Quantifier quantifier) throws SyntaxException {

		CompoundBooleanFormula result = new CompoundBooleanFormula();

		while (true) {

			String firstPart = scanNextConjunction(formula);

			BooleanFormula formulaObject = parseConjunction(firstPart, quantifier);
			result.formulas.add(formulaObject);

			String remainingFormula = formula.substring(firstPart.length());

			if (remainingFormula.length() == 0)
				break;

			// After scanNextConjunction, the remainder starts at the connective that ended the
			// piece; anything else is a syntax error.
			Connective connective = scanConnective(remainingFormula);
			if (connective == null)
				throw new SyntaxException();

			result.connectives.add(connective);

			formula = remainingFormula.substring(connective.toString().length());

			// A trailing connective with nothing after it is rejected.
			if (formula.length() == 0)
				throw new SyntaxException();

			if (formula.length() <= 0)
				break;
		}

		if (result.formulas.size() == 1)
			return result.formulas.firstElement();

		return result;
	}


	private static BooleanFormula parseConjunction(String formula, Quantifier quantifier) throws SyntaxException {
		CompoundBooleanFormula result = new CompoundBooleanFormula();

		while (StringUtil.hasParenthesis(formula)) {
			formula = StringUtil.removeParenthesis(formula);
		}

		System.out.println("Parsing a conjunction from " + formula);

		while (true) {
			String firstPart = scanNextConjunctionPart(formula);

			// Recursing through parse strips the part's parentheses, so a parenthesized OR group
			// becomes a nested compound formula; a null result means that part failed.
			BooleanFormula expression = BooleanFormula.parse(firstPart, quantifier);

			if (expression == null)
				throw new SyntaxException();

			String remainingFormula = formula.substring(firstPart.length());
			result.formulas.add(expression);

			if (remainingFormula.length() == 0)
				break;

			Connective connective = scanConnective(remainingFormula);
			// Only AND may join parts here, because OR was already split off by parseFormula.
			if (connective != Connective.AND)
				throw new SyntaxException();

			formula = remainingFormula.substring(connective.toString().length());

			if (formula.length() == 0)
				throw new SyntaxException();

			result.connectives.add(connective);

			if (formula.length() <= 0)
				break;
		}

		if (result.formulas.size() == 1)
			return result.formulas.firstElement();

		return result;
	}


	/**
	 * Returns the leading parenthesized group when the text starts with '(' and that group closes.
	 * Otherwise it returns the text up to the first AND outside parentheses, or the whole text if
	 * there is none.
	 */
	private static String scanNextConjunctionPart(String formula) {
		int index;
		if (formula.charAt(0) == '(') {
			index = StringUtil.getParenthesisEndIndex(formula, 0);
			if (index != -1)
				index += 1;
		}else
			index = StringUtil.indexOutOfParentheses(Connective.AND.toString(), formula);

		if (index == -1)
			return formula;

		return formula.substring(0, index);
	}


	/**
	 * Like scanNextConjunctionPart but cuts at OR. After a leading group the search runs on the
	 * rest and the offset is added back: a group closing at 4 with OR found at 2 in the rest cuts
	 * at 4 + 1 + 2 = 7.
	 */
	private static String scanNextConjunction(String formula) {
		int index;
		if (formula.charAt(0) == '(') {
			index = StringUtil.getParenthesisEndIndex(formula, 0);
			if (index != -1) {
				int next = StringUtil.indexOutOfParentheses(Connective.OR.toString(), formula.substring(index + 1));
				index = next == -1 ? -1 : index + 1 + next;
			}
		}else
			index = StringUtil.indexOutOfParentheses(Connective.OR.toString(), formula);

		if (index == -1)
			return formula;

		return formula.substring(0, index);
	}


	private static Connective scanConnective(String formula) {
		for (Connective connective : Connective.values()) {
			if (formula.startsWith(connective.toString())) {
				return connective;
			}
		}
		return null;
	}


	@Override
	public boolean evaluate(FourFoldTable table) {
		// Folds strictly left to right with no precedence, since the parser has already grouped
		// the ANDs; an empty formulas vector makes firstElement throw.
		boolean result = formulas.firstElement().evaluate(table);

		for (int i = 0; i < connectives.size(); i++) {
			boolean tmpResult = formulas.get(i + 1).evaluate(table);
			result = connectives.get(i).evaluate(result, tmpResult);
		}
		return result;
	}


	@Override
	public boolean hasLowerLevelConnectives() {
		return connectives.contains(Connective.OR);
	}


	public String toString() {

		String result = "";

		for (int i = 0; i < formulas.size(); i++) {
			BooleanFormula expr = formulas.get(i);

			if (expr.hasLowerLevelConnectives())
				result += "(" + expr + ")";
			else
				result += expr;

			if (i < formulas.size() - 1)
				result += " " + connectives.get(i) + " ";
		}

		return result;
	}
}
