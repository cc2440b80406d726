/*
 * Base for logical expressions that records which logic language they are written in. One
 * constructor wraps an existing lower-level object; the other hands the model, class URI and
 * expression URI to the superclass.
 */
package fi.dalviria.pe.fast.owls.model.expression;

import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;

public abstract class Expression<O> extends OWLSIndividual<O> {

	private LogicLanguage logicLanguage;

	public Expression(String uri, O lowerLevelObject, LogicLanguage logicLanguage) {
		super(uri, lowerLevelObject);
		this.logicLanguage = logicLanguage;
	}
	
	public Expression(String uri, LogicLanguage logicLanguage, OWLSModel<O> ontology,String classUri) {
		super(ontology,classUri,uri);
		this.logicLanguage = logicLanguage;
	}

	public LogicLanguage getLogicLanguage() {
		return logicLanguage;
	}

}
