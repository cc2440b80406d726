/*
 * Two kinds of unconnectedness, each shown by a one-letter symbol. convertString matches that
 * symbol, so "C" gives CONDITION_UNCONNECTED, while "EVENT_UNCONNECTED" or any unknown string
 * gives null.
 */
package fi.dalviria.pe.movida.analysis.modelchecking;

/**
* Unconnectedness types are either EVENT_UNCONNECTED
* or CONDITION_UNCONNECTED.
*/
public enum UnconnectednessType 
{
	EVENT_UNCONNECTED("E"),
	CONDITION_UNCONNECTED("C");
	
	private String symbol;
	
	UnconnectednessType(String symbol)
	{
		this.symbol = symbol;
	}
	
	public static UnconnectednessType convertString(String typeString) {
		UnconnectednessType type;
		
		type = null;
		for(UnconnectednessType t : UnconnectednessType.values()) {
			if(t.toString().equals(typeString)) {
				type = t;
				break;
			}
		}
		
		return type;
	}
	
	@Override
	public String toString()
	{
		return symbol;
	}
}
