/*
 * Leaf numerical expression. A symbol of digits with an optional decimal part is parsed as a
 * float, and anything else, including a signed number, is read from the table, which yields 0 for
 * unknown names.
 */
package fi.dalviria.pe.movida.analysis.guha;

import java.util.regex.Pattern;

public class Identifier extends NumericalExpression {

	private static final Pattern FLOAT_FORMAT = Pattern.compile("\\d+(\\.\\d+)?");

	private String symbol;


	public Identifier() {
		/* Nothing to do here */
	}


	public Identifier(String symbol) {
		setSymbol(symbol);
	}


	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}


	@Override
	public float evaluate(FourFoldTable table) {
		float result = 0;

		if (FLOAT_FORMAT.matcher(symbol).matches())
			result = Float.parseFloat(symbol);
		else
			result = table.getValueOf(symbol);

		return result;
	}


	@Override
	public String toString() {
		return this.symbol;
	}


	/**
	 * Evaluates the literal 0.5 against an empty table and prints 0.5.
	 */
	public static void main(String[] args) {

		Identifier identifier = new Identifier("0.5");
		FourFoldTable table = new FourFoldTable();

		float result = identifier.evaluate(table);
		System.out.println(result);
	}
}
