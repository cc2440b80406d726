/*
 * Lists the four WSDL operation kinds, each holding the hyphenated lowercase label that toString
 * returns in place of the constant name.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

/**
 * Web service operation types.
 * 
 */
public enum OperationType { 
	
	ONE_WAY("one-way"),
	REQUEST_RESPONSE("request-response"),
	SOLICIT_RESPONSE("solicit-response"), 
	/**
	 * Operation.getActionPath uses the output message's action only for this type, and the input
	 * message's action for every other type.
	 */
	NOTIFICATION("notification");

	private String stringRepresentation;

	private OperationType(String string) {

		this.stringRepresentation = string;
	}

	@Override
	public String toString() {

		return stringRepresentation;
	}
}
