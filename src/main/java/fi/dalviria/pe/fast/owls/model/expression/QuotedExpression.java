/*
 * Expression whose content is a text string, sent to its own visitor overload.
 */
package fi.dalviria.pe.fast.owls.model.expression;

import fi.dalviria.pe.fast.owls.model.Literal;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

public class QuotedExpression<O> extends Expression<O> {

	private String expressionData;

	/**
	 * Wraps an existing lower-level object; no literal or property link is created.
	 */
	public QuotedExpression(String uri, O lowerLevelObject, LogicLanguage logicLanguage, String expressionData) {
		super(uri, lowerLevelObject, logicLanguage);
		this.expressionData = expressionData;
	}

	/**
	 * Registers through the superclass under the QuotedExpression class URI, then records the text
	 * in the model as a literal.
	 */
	public QuotedExpression(String uri, LogicLanguage logicLanguage, String expressionData, OWLSModel<O> ontology) {
		super(uri, logicLanguage, ontology,"http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#QuotedExpression");
		this.expressionData = expressionData;
		// Without a model on this object, the literal and the property link are skipped and the
		// text is kept only in expressionData.
		if (getOntology()!=null) {
			Literal<O> literal = getOntology().createLiteral(expressionData, "http://www.w3.org/2001/XMLSchema#string");
			getOntology().addPropertyLink(this, "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#expressionData", literal);
		}
	}

	public String getExpressionData() {
		return expressionData;
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}

}
