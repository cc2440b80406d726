/*
 * Parses and evaluates text conditions over analysis states: an atomic formula compares a place
 * marking (mI for the initial marking, mF for the final one) or a transition firing speed (v) with
 * a number. parse splits the text on whitespace and runs a two-state loop that alternates between
 * formulas and AND or OR. AND keeps adding to the current group and OR starts a new one, so the
 * result is a CompoundFormula in disjunctive normal form. Every syntax error makes the parse
 * return null rather than throw. Subclasses check references against a net with isConsistentWith
 * and test a state with evaluate.
 */
package fi.dalviria.pe.movida.analysis.hybrid.formula;

import fi.dalviria.pe.movida.analysis.SyntaxException;
import fi.dalviria.pe.movida.analysis.hybrid.IBState;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.util.StringUtil;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Formula
{
	private static final Logger logger = Logger.getLogger( "Formula" );
	static
	{
		// With the level OFF, the info calls in the parser produce no output.
		logger.setLevel( Level.OFF );
	}
	
	public static enum LogicalOperator
	{
		AND( "AND" ),
		OR( "OR" );

		private String string;
		
		LogicalOperator( String string )
		{
			this.string = string;
		}
		
		@Override
		public String toString()
		{
			return string;
		}
		
		/**
		 * Matching is exact and case-sensitive, so "and" gives null and is treated as a formula
		 * token.
		 */
		public static LogicalOperator getOperator( String string )
		{
			for ( LogicalOperator operator : LogicalOperator.values() )
			{
				if ( operator.toString().equals( string ) )
				{
					return operator;
				}
			}
			
			return null;
		}
	}
	
	public static enum ComparisonOperator
	{
		EQUAL_TO( "=" )
		{
			@Override
			public boolean evaluate( float a, float b )
			{
				// This is an exact float comparison, so it only holds when the parsed value and
				// the state value are identical floats.
				return a == b;
			}
		},
		LESS_THAN( "<" )
		{
			@Override
			public boolean evaluate( float a, float b )
			{
				return a < b;
			}
		},
		GREATER_THAN( ">" )
		{
			@Override
			public boolean evaluate( float a, float b )
			{
				return a > b;
			}
		},
		LESS_THAN_OR_EQUAL_TO( "<=" )
		{
			@Override
			public boolean evaluate( float a, float b )
			{
				return a <= b;
			}
		},
		GREATER_THAN_OR_EQUAL_TO( ">=" )
		{
			@Override
			public boolean evaluate( float a, float b )
			{
				return a >= b;
			}
		},
		;

		private String string;
		
		ComparisonOperator( String string )
		{
			this.string = string;
		}

		/**
		 * Matches the symbol exactly; "=<" and other unknown strings give null.
		 */
		public static ComparisonOperator getOperator( String string )
		{
			for ( ComparisonOperator operator : ComparisonOperator.values() )
			{
				if ( operator.toString().equals( string ) )
				{
					return operator;
				}
			}
			
			return null;
		}
		
		@Override
		public String toString()
		{
			return string;
		}

		public abstract boolean evaluate( float a, float b );
	}
	
	public abstract boolean isConsistentWith( NCES nces );
	
	public abstract boolean evaluate( IBState state );
	
	public static Formula parse( String formula )
	{
		// Splitting on single whitespace characters means doubled spaces produce empty tokens, and
		// those fail as atomic formulas, which makes the parse return null.
		String[] tokens = formula.split( "\\s" );

		Vector<Vector<Formula>> groups = new Vector<Vector<Formula>>();

		// start from the beginning...
		int state = 0;
		// The first group exists before any token is read, so the formulas that come before any OR
		// land in it.
		Vector<Formula> currentOrGroup = new Vector<Formula>();
		groups.add( currentOrGroup );
		
		for ( String token : tokens )
		{
			// check if this is a logical operator
			LogicalOperator logicalOperator = LogicalOperator.getOperator( token );
			
			logger.info( "Parsing token " + token );
			
			// State 0 expects an atomic formula and state 1 expects AND or OR; a token of the
			// wrong kind ends the parse with null.
			if ( state == 0 ) // expects formula...
			{
				if ( logicalOperator != null )
				{
					// invalid formula, stop parsing
					return null;
				}
				
				// expects formula, see if this is one
				Formula parsedFormula = parseAtomicFormula( token );
				if ( parsedFormula != null )
				{
					currentOrGroup.add( parsedFormula );
				}
				else
				{
					// invalid formula, stop parsing
					return null;
				}
			}
			else // expects a logical operator...
			{
				if ( logicalOperator == null )
				{
					// invalid formula, stop parsing
					return null;
				}
				
				// we ignore 'AND' operators
				if ( logicalOperator == LogicalOperator.OR )
				{
					// create a new group
					currentOrGroup = new Vector<Formula>();
					// Only OR opens a new group; AND leaves the next formula in the current group.
					groups.add( currentOrGroup );
				}
			}
			
			// toggle state
			state = state == 0 ? 1 : 0;
		}
		
		// Ending in state 0 means the last token was an operator; for example "v(t1)=1 OR" returns
		// null.
		if ( state == 0 )
		{
			return null;	// invalid formula, missed the last formula
		}
		else
		{
			return new CompoundFormula( groups );
		}
	}
	
	private static Formula parseAtomicFormula( String string )
	{
		// Shorter strings cannot hold the prefix, the parentheses and an id.
		if ( string.length() < 5 ) return null;
		
		switch ( string.charAt( 0 ) )
		{
			case 'm':
				boolean initial = false;
				if ( string.charAt( 1 ) == 'I' ) initial = true;
				else if ( string.charAt( 1 ) != 'F' ) return null;
				if ( string.charAt( 2 ) != '(' ) return null;
				
				// The result is used as the index of the closing parenthesis that matches the one
				// at index 2, with -1 taken as a failure.
				int p = StringUtil.getParenthesisEndIndex( string, 2 );
				if ( p == -1 ) return null;
				int placeNo;
				try
				{
					placeNo = parseIDNumber( string.substring(2+1, p) );
				}
				catch ( SyntaxException e1 )
				{
					return null;
				}
				
				// Ensures that two characters follow the ')', so the two-character substring below
				// cannot run past the end of the string.
				if ( string.length() < p+3 ) return null;
				// try two-character operators first
				ComparisonOperator operator = ComparisonOperator.getOperator( string.substring( p+1, p+3 ) );
				// Two-character operators are tried first so that "<=" and ">=" are not read as
				// "<" or ">".
				if ( operator == null ) operator = ComparisonOperator.getOperator( string.substring( p+1, p+2 ) );
				if ( operator == null ) return null;
				
				// For "mF(p96)=50.0", p is 6 and the operator "=" has length 1, so the value
				// starts at index 8 and reads "50.0".
				String valueString = string.substring( p+operator.toString().length()+1 );
				float value;
				
				try
				{
					value = Float.parseFloat( valueString );
				}
				catch ( NumberFormatException e )
				{
					return null;
				}
				
				return new MarkingFormula( placeNo, value, initial, operator );
			// This case reuses p, operator, valueString and value, because variables declared in
			// the 'm' case stay in scope for the whole switch block; each one is assigned again
			// before it is read.
			case 'v':
				if ( string.charAt( 1 ) != '(' ) return null;
				p = StringUtil.getParenthesisEndIndex( string, 1 );
				if ( p == -1 ) return null;
				int transitionNo;
				try
				{
					transitionNo = parseIDNumber( string.substring( 1+1, p ) );
				}
				catch ( SyntaxException e )
				{
					return null;
				}

				if ( string.length() < p+3 ) return null;
				// try two-character operators first
				operator = ComparisonOperator.getOperator( string.substring( p+1, p+3 ) );
				if ( operator == null ) operator = ComparisonOperator.getOperator( string.substring( p+1, p+2 ) );

				logger.info( "got comparison operator " + operator );
				if ( operator == null ) return null;
				
				valueString = string.substring( p+operator.toString().length()+1 );
				
				try
				{
					value = Float.parseFloat( valueString );
				}
				catch ( NumberFormatException e )
				{
					logger.info( "not a valid float '" + valueString + "'" );
					return null;
				}
				
				return new SpeedFormula( transitionNo, value, operator );
			default:
				return null;
		}
	}
	
	private static int parseIDNumber( String idString ) throws SyntaxException
	{
		logger.info( "Parsing id number from " + idString );
		
		// Either prefix is accepted for both marking and speed ids; the remaining characters must
		// parse as an int, so "p96" gives 96.
		if ( idString.length() < 2 || ( idString.charAt( 0 ) != 'p' && idString.charAt( 0 ) != 't' ) )
		{
			throw new SyntaxException();
		}

		int number;
		
		try
		{
			number = Integer.parseInt( idString.substring( 1 ) );
		}
		catch ( NumberFormatException e )
		{
			throw new SyntaxException();
		}
		
		logger.info( "Parsed id number " + number );
		
		return number;
	}

	public static void main( String[] args )
	{
		// Parses a sample with one AND group and prints its string form.
		String formula = "mF(p96)=50.0 AND v(t1)=0.5";
		Formula f = parse( formula );
		System.out.println( formula + " parsed to " + f );
	}
}
