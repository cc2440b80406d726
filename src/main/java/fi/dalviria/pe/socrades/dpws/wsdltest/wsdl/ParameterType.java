package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

/**
 * Types of parameter a message in WSDL can be.
 */
public enum ParameterType {

	/**
	 * toString returns the lower-case text form.
	 */
	INPUT("input"),
	OUTPUT("output"),
	FAULT("fault");

	private String string;

	private ParameterType(String string) {

		this.string = string;
	}

	@Override
	public String toString() {

		return string;
	}
}
