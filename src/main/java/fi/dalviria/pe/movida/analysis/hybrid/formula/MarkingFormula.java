/*
 * Atomic formula that compares the token count of one place with a constant. When initial is set
 * it reads the state's initial marking, and otherwise it reads the marking stored before the
 * state's first outgoing transition. A state with no outgoing transitions makes a final-marking
 * formula false.
 */
package fi.dalviria.pe.movida.analysis.hybrid.formula;

import fi.dalviria.pe.movida.analysis.Marking;
import fi.dalviria.pe.movida.analysis.hybrid.IBState;
import fi.dalviria.pe.movida.analysis.hybrid.StateTransition;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Place;

import java.util.List;

public class MarkingFormula extends Formula
{
	private boolean initial;
	private int placeNo;
	private float value;
	private ComparisonOperator operator;
	
	public MarkingFormula( int placeNo, float value, boolean initial, ComparisonOperator operator )
	{
		this.placeNo = placeNo;
		this.value = value;
		this.initial = initial;
		this.operator = operator;
	}

	@Override
	public boolean isConsistentWith( NCES nces )
	{
		// Consistent when some place in the net has this flat-file number.
		for ( Place place : nces.getAllNCESPlaces() )
		{
			if ( placeNo == place.getNumberInFlatfile() )
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean evaluate( IBState state )
	{
		Marking marking;
		
		if ( initial )
		{
			marking = state.getInitialMarking();
		}
		else
		{
			// find the first outgoing transition and fetch the marking from it
			List<StateTransition> outgoingTransitions = state.getOutgoingTransitions();
			if ( outgoingTransitions.isEmpty() )
			{
				return false;
			}
			
			// Only the first outgoing transition is read, so the code assumes every outgoing
			// transition stores the same before-marking.
			StateTransition stateTransition = outgoingTransitions.get( 0 );
			marking = stateTransition.getMarkingBefore();
		}
		
		float tokens = marking.getPlaceTokens( placeNo );
		
		return operator.evaluate( tokens, value );
	}
	
	@Override
	public String toString()
	{
		String string = "m";

		if ( initial )
		{
			string += "I(";
		}
		else
		{
			string += "F(";
		}
		
		string += placeNo + ")=" + value;
		
		return string;
	}	
}
