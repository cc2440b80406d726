/*
 * Holds a plan precondition or effect as an unparsed string paired with the language it is written
 * in; both fields are mutable through setters, and nothing here checks that the string matches the
 * language.
 */
package fi.dalviria.pe.fast.planning;

public class Expression
{
	private ExpressionLanguage language;
	private String expressionString;

	public Expression( ExpressionLanguage language, String expressionString )
	{
		this.language = language;
		this.expressionString = expressionString;
	}

	public ExpressionLanguage getLanguage()
	{
		return language;
	}

	public void setLanguage( ExpressionLanguage language )
	{
		this.language = language;
	}

	public String getExpressionString()
	{
		return expressionString;
	}

	public void setExpressionString( String expressionString )
	{
		this.expressionString = expressionString;
	}
}
