/*
 * Expression whose content is a lower-level object of type O rather than a string, sent to its own
 * visitor overload.
 */
package fi.dalviria.pe.fast.owls.model.expression;

import fi.dalviria.pe.fast.owls.model.OWLVisitor;

public class UnquotedExpression<O> extends Expression<O> {
	
	private O expressionObject;

	public UnquotedExpression(String uri, O lowerLevelObject, LogicLanguage logicLanguage, O expressionObject) {
		super(uri, lowerLevelObject, logicLanguage);
		this.expressionObject = expressionObject;
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}

	public O getExpressionObject() {
		return expressionObject;
	}

}
