package fi.dalviria.pe.movida.analysis.hybrid.formula;

import fi.dalviria.pe.movida.analysis.hybrid.IBState;
import fi.dalviria.pe.movida.nces.NCES;

import java.util.Vector;

/**
 * Formula in disjunctive normal form: the outer vector is ORed and each inner vector is ANDed.
 */
public class CompoundFormula extends Formula
{
	private Vector<Vector<Formula>> formulas;

	// each element of 'formulas' is a vector of Formulas that are ANDed together
	public CompoundFormula( Vector<Vector<Formula>> formulas )
	{
		this.formulas = formulas;
	}

	@Override
	public String toString()
	{
		String string = "";

		for ( int i = 0; i < formulas.size(); i++ )
		{
			final Vector<Formula> andFormulas = formulas.get( i );
			
			for ( int j = 0; j < andFormulas.size(); j++ )
			{
				final Formula formula = andFormulas.get( j );
				
				string += formula;
				
				// if there is more than one formula, put "AND" between each
				if ( j < andFormulas.size()-1 )
					string += " " + Formula.LogicalOperator.AND + " ";
			}
			
			// if there is more than one "and" group, put an "OR" in between them
			if ( i < formulas.size()-1 )
				string += " " + Formula.LogicalOperator.OR + " ";
		}
		
		return string;
	}

	@Override
	public boolean isConsistentWith( NCES nces )
	{
		// verify that every formula in every 'and' group is consistent
		for ( Vector<Formula> group : formulas )
		{
			for ( Formula formula : group )
			{
				if ( !formula.isConsistentWith( nces ) )
				{
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * An empty outer vector evaluates to false; an empty AND group evaluates to true.
	 */
	@Override
	public boolean evaluate( IBState state )
	{
		// start with 'false'
		boolean totalTruth = false;
		
		// foreach 'and' group
		for ( Vector<Formula> group : formulas )
		{
			// start with 'true'
			boolean groupTruth = true;
			
			// foreach formula in each 'and' group
			for ( Formula formula : group )
			{
				// 'and' the truth value of this formula with the group's truth value 
				groupTruth = groupTruth && formula.evaluate( state );
				
				if ( !groupTruth ) break;	// short-circuit in case we find a 'false' formula
			}
			
			// if the group was 'true'
			if ( groupTruth )
			{
				// set the total truth value 'true'
				totalTruth = true;
				break;	// short-circuit
			}
		}
		
		return totalTruth;
	}

}
