/*
 * Logic languages an expression may use, each tied to a reference URI.
 */
package fi.dalviria.pe.fast.owls.model.expression;

public enum LogicLanguage {

	SPARQL("http://www.w3.org/TR/rdf-sparql-query/"), SWRL("http://www.w3.org/2003/11/swrl");
	
	private String refUri;

	LogicLanguage(String refUri) {
		this.refUri = refUri;
	}

	protected String getRefUri() {
		return refUri;
	}
	
	/**
	 * Matches the reference URI by exact string equality. It returns null when nothing matches,
	 * including when the argument is null.
	 */
	public static LogicLanguage getByUri(String refUri) {
		for (LogicLanguage langlan : LogicLanguage.values()) {
			if (langlan.getRefUri().equals(refUri)) {
				return langlan;
			}
		}
		return null;
	}

}
