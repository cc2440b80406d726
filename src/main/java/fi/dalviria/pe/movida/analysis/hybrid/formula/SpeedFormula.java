/*
 * Atomic formula that compares one transition's firing speed in a state with a constant, and
 * counts as consistent when the net has a transition with that flat-file number.
 */
package fi.dalviria.pe.movida.analysis.hybrid.formula;

import fi.dalviria.pe.movida.analysis.hybrid.IBState;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Transition;

public class SpeedFormula extends Formula
{
	private int transitionNo;
	private float value;
	private ComparisonOperator operator;
	
	public SpeedFormula( int transitionNo, float value, ComparisonOperator operator )
	{
		this.transitionNo = transitionNo;
		this.value = value;
		this.operator = operator;
	}

	@Override
	public boolean isConsistentWith( NCES nces )
	{
		for ( Transition transition : nces.getALLNCESTransitions() )
		{
			if ( transitionNo == transition.getNumberInFlatfile() )
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean evaluate( IBState state )
	{
		// Transition numbers start at 1, so t1 reads index 0 of the speeds array.
		float speed = state.getFiringSpeeds()[ transitionNo-1 ];
		return operator.evaluate( speed, value );
	}

	@Override
	public String toString()
	{
		String string = "v";

		string += "(t" + transitionNo + ")=" + value;
		
		return string;
	}
}
