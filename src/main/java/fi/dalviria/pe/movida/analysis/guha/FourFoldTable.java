package fi.dalviria.pe.movida.analysis.guha;

import fi.dalviria.pe.movida.analysis.Formula;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;

import java.util.HashMap;

/**
 * Counts the states by the truth values of two formulas: a both true, b only phi, c only psi, d
 * neither.
 */
public class FourFoldTable {

	private HashMap<String, Integer> symbolValues = new HashMap<String, Integer>();

	private Formula phi;
	private Formula psi;

	private StateSpace stateSpace;


	public FourFoldTable() {
		/* Nothing to initialize here */
	}


	/**
	 * Each call stores its counts under the same keys, replacing those of an earlier call.
	 */
	public void calculateTableValues(Formula phi, Formula psi, StateSpace stateSpace) {

		this.stateSpace = stateSpace;
		this.phi = phi;
		this.psi = psi;

		/*
		 * Values of a, b, c, d, r (held in i), s (held in j), k, l, m
		 * (where r = a + b, s = c + d, k = a + c, l = b + d and
		 * m = a + b + c + d).
		 */
		int a = 0, b = 0, c = 0, d = 0, i, j, k, l, m;

		for (State state : stateSpace.getStates()) {

			/*
			 * Extract the value of the boolean formulas.
			 */
			boolean phiValue = checkFormulaInState(this.phi, state);
			boolean psiValue = checkFormulaInState(this.psi, state);

			// Every state falls into exactly one of the four cells, so a+b+c+d equals the number
			// of states.
			if (phiValue == true && psiValue == true) {
				a++;
				continue;
			}

			if (phiValue == true && psiValue == false) {
				b++;
				continue;
			}

			if (phiValue == false && psiValue == true) {
				c++;
				continue;
			}

			if (phiValue == false && psiValue == false) {
				d++;
				continue;
			}

		}

		// For example a=3, b=1, c=2, d=4 gives r=4, s=6, k=5, l=5, m=10.
		i = a + b;
		j = c + d;
		k = a + c;
		l = b + d;
		m = a + b + c + d;

		symbolValues.put("a", a);
		symbolValues.put("b", b);
		symbolValues.put("c", c);
		symbolValues.put("d", d);
		symbolValues.put("r", i);
		symbolValues.put("s", j);
		symbolValues.put("k", k);
		symbolValues.put("l", l);
		symbolValues.put("m", m);
	}


	private boolean checkFormulaInState(Formula formula, State state) {
		return formula.evaluate(state.getMarking());
	}


	public StateSpace getStateSpace() {
		return this.stateSpace;
	}


	public Formula getPhi() {
		return this.phi;
	}


	public Formula getPsi() {
		return this.psi;
	}


	/**
	 * An unknown symbol, or one read before any calculation, counts as 0.
	 */
	public int getValueOf(String symbol) {

		Integer result = symbolValues.get(symbol);
		if (result == null)
			return 0;

		return result.intValue();
	}


	/**
	 * The map is returned directly, so changes made by the caller show up in this table.
	 */
	public HashMap<String, Integer> getSymbolValues() {
		return symbolValues;
	}


	public String toString() {
		return String.valueOf(this.getValueOf("a")) + " "
				+ String.valueOf(this.getValueOf("b")) + " "
				+ String.valueOf(this.getValueOf("c")) + " "
				+ String.valueOf(this.getValueOf("d"));
	}
}
