package fi.dalviria.pe.movida.analysis;

import java.util.TreeMap;
import java.util.Vector;

/**
 * A marking formula in disjunctive normal form, for example
 * "m(p1)=1.0 AND m(p2)=0.0 OR m(p3)=1.0": conjunctions of {@link Operand}s joined by OR.
 * A formula without operands holds in every marking.
 */
public class Formula {

	/**
	 * The connectives come from Connective, so parsing and writing use the same spelling.
	 */
	private static final String AND = Connective.AND.toString();
	private static final String OR = Connective.OR.toString();

	/** The conjunctions; the last one receives the operands added */
	private Vector<Vector<Operand>> conjunctions = new Vector<Vector<Operand>>();
	private String description = "";

	public Formula() {
	}

	/**
	 * Constructs a copy of another formula
	 * @param other - The formula to be copied
	 */
	public Formula(Formula other) {
		// Each conjunction vector and each operand is made anew, so editing the copy's lists
		// leaves the other formula as it was.
		for (Vector<Operand> conjunction : other.conjunctions) {
			Vector<Operand> copy = new Vector<Operand>();
			for (Operand op : conjunction) {
				copy.add(new Operand(op));
			}
			conjunctions.add(copy);
		}
		description = other.description;
	}

	/**
	 * Parses a formula from its text form.
	 * @param text - Text like "m(p1)=1 AND m(p2)=0 OR m(p3)=1"
	 * @return the formula or null if the text is not a valid formula
	 */
	public static Formula parse(String text) {
		Formula formula = new Formula();
		try {
			formula.parseFromString(text);
		} catch (SyntaxException e) {
			return null;
		}
		return formula;
	}

	/**
	 * Replaces the contents of this formula with the formula in the given text. Operands are
	 * separated by AND and conjunctions by OR, with blanks around them. A connective at the end
	 * is allowed: a trailing OR leaves an empty conjunction for the next operand.
	 * @param text - The text form of the formula
	 * @throws SyntaxException if the text is not a valid formula
	 */
	public void parseFromString(String text) throws SyntaxException {
		if (text == null) {
			throw new SyntaxException("No formula");
		}
		// The result is built apart and assigned only at the end, so a SyntaxException leaves the
		// current conjunctions unchanged.
		Vector<Vector<Operand>> parsed = new Vector<Vector<Operand>>();
		String trimmed = text.trim();
		// Blank text yields no conjunctions, and such a formula holds in every marking.
		if (trimmed.length() > 0) {
			Vector<Operand> conjunction = new Vector<Operand>();
			parsed.add(conjunction);
			boolean expectOperand = true;
			// Tokens must be separated by whitespace; "m(p1)=1AND" is one token and goes to
			// Operand.parse whole.
			for (String token : trimmed.split("\\s+")) {
				if (token.equals(AND)) {
					if (expectOperand) {
						throw new SyntaxException("Misplaced " + AND);
					}
					expectOperand = true;
				} else if (token.equals(OR)) {
					if (expectOperand) {
						throw new SyntaxException("Misplaced " + OR);
					}
					// A trailing OR leaves this new conjunction empty; a trailing AND is accepted
					// as well and adds nothing.
					conjunction = new Vector<Operand>();
					parsed.add(conjunction);
					expectOperand = true;
				} else {
					if (!expectOperand) {
						throw new SyntaxException("Missing connective before " + token);
					}
					conjunction.add(Operand.parse(token));
					expectOperand = false;
				}
			}
		}
		conjunctions = parsed;
	}

	/**
	 * @param m - The marking
	 * @return true if one of the conjunctions holds in the marking, or the formula has no operands
	 */
	public boolean evaluate(Marking m) {
		// Empty conjunctions are skipped, so "A OR" evaluates like "A"; only a formula with no
		// operands at all holds without checking any.
		boolean empty = true;
		for (Vector<Operand> conjunction : conjunctions) {
			if (conjunction.isEmpty()) {
				continue;
			}
			empty = false;
			boolean holds = true;
			for (Operand op : conjunction) {
				if (!op.evaluate(m)) {
					holds = false;
					break;
				}
			}
			if (holds) {
				return true;
			}
		}
		return empty;
	}

	/**
	 * Adds an operand to the last conjunction
	 */
	public void addOperand(Operand op) {
		if (conjunctions.isEmpty()) {
			conjunctions.add(new Vector<Operand>());
		}
		Vector<Operand> last = conjunctions.lastElement();
		// Duplicates are ignored only within the last conjunction, judged by equals; other
		// conjunctions may hold the same operand.
		if (!last.contains(op)) {
			last.add(op);
		}
	}

	/**
	 * Removes the operand from every conjunction
	 */
	public void removeOperand(Operand op) {
		for (Vector<Operand> conjunction : conjunctions) {
			// Vector.remove drops one occurrence per call, so it repeats until none is left.
			// Conjunctions emptied this way stay until removeEmptyConjunctions is called.
			while (conjunction.remove(op)) {
			}
		}
	}

	public boolean hasOperand(Operand op) {
		for (Vector<Operand> conjunction : conjunctions) {
			if (conjunction.contains(op)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces every occurrence of an operand with another one
	 */
	public void replaceOperand(Operand oldOp, Operand newOp) {
		for (Vector<Operand> conjunction : conjunctions) {
			for (int i = 0; i < conjunction.size(); i++) {
				if (conjunction.get(i).equals(oldOp)) {
					// Each replaced entry gets its own copy of newOp, so no two entries share one
					// object.
					conjunction.set(i, new Operand(newOp));
				}
			}
		}
	}

	public void clear() {
		conjunctions.clear();
	}

	/**
	 * Starts a new conjunction; the operands added next go to it
	 */
	public void addEmptyConjunction() {
		conjunctions.add(new Vector<Operand>());
	}

	public void removeEmptyConjunctions() {
		// Walking backwards keeps the indices not yet visited valid after a removal.
		for (int i = conjunctions.size() - 1; i >= 0; i--) {
			if (conjunctions.get(i).isEmpty()) {
				conjunctions.remove(i);
			}
		}
	}

	/**
	 * Sets the place name of every operand from the place number - place name mapping
	 * @throws IllegalArgumentException if an operand refers to a place not in the mapping
	 */
	public void setPlaceNames(TreeMap<Integer, String> placeNames) throws IllegalArgumentException {
		for (Vector<Operand> conjunction : conjunctions) {
			for (Operand op : conjunction) {
				// The check runs operand by operand, so operands before the failing one already
				// have their names set when the exception is thrown.
				if (!placeNames.containsKey(op.getPlaceNo())) {
					throw new IllegalArgumentException("No place number " + op.getPlaceNo());
				}
				op.setPlaceName(placeNames);
			}
		}
	}

	/**
	 * @return the formula written with place names, for example "p1 AND ¬p2"
	 */
	public String getPlaceNameForm() {
		return write(true);
	}

	/**
	 * @return the formula as a Formula element of the GUHA formula file
	 */
	public String toXML() {
		// A null description is written as an empty attribute.
		return "<Formula description=\"" + escape(description) + "\">" + escape(toString()) + "</Formula>";
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return write(false);
	}

	/**
	 * Writes the non-empty conjunctions; a trailing empty conjunction is written as a trailing OR,
	 * so the text parses back to the same formula.
	 */
	private String write(boolean placeNames) {
		StringBuilder sb = new StringBuilder();
		for (Vector<Operand> conjunction : conjunctions) {
			if (conjunction.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(" " + OR + " ");
			}
			for (int i = 0; i < conjunction.size(); i++) {
				if (i > 0) {
					sb.append(" " + AND + " ");
				}
				Operand op = conjunction.get(i);
				sb.append(placeNames ? op.getPlaceNameForm() : op.toString());
			}
		}
		if (sb.length() > 0 && conjunctions.lastElement().isEmpty()) {
			sb.append(" " + OR);
		}
		return sb.toString();
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
