/*
 * Names the character sets used here by the form Java encoding APIs accept, e.g. UTF8 gives
 * "UTF-8".
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.string;

/**
 * Defines different character sets.
 *
 */
public enum CharacterSet {
	UTF8("UTF-8");

	private String name;

	private CharacterSet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
