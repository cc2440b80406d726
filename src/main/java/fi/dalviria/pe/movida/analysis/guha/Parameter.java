package fi.dalviria.pe.movida.analysis.guha;

/**
 * A parameter i.e. a value that can be adjusted. Parameter used in quantifier
 * definitions are considered as mutable values.
 * 
 */
public class Parameter extends Identifier {
	/**
	 * A new parameter evaluates to 0 until a value is set.
	 */
	private float value = 0;

	public Parameter(String name) {
		super(name);
	}

	/**
	 * Copies the name and the current value into a separate Parameter.
	 */
	public Parameter(Parameter copy) {
		super(copy.getName());
		this.value = copy.value;
	}

	public void setValue(float newValue) {
		this.value = newValue;
		System.out.println("Now " + getName() + " has value " + this.value);
	}

	@Override
	public float evaluate(FourFoldTable table) {
		return getValue();
	}

	public float getValue() {
		return this.value;
	}

	public String getName() {
		return toString();
	}
}
