package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.nces.Place;

import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to represent a single operand string like "m(p12)=1" in a CTL formula.
 */
public class Operand {
	// each operand has the basic form m(px)=y, with px being the place and y being the amount of tokens
	// we extend this with ¬px, where ¬ is treated as the op+tok operation -> ¬p2 -> m(p2)=0 
	private static final Pattern operandPattern = Pattern.compile("m\\(p\\d+\\)=\\d+(\\.\\d+)?"); // fractions possible
	public static final String NOT = "\u00AC"; // Not symbol in Unicode
	
	private int placeNo;
	private String placeName;
	private float tokenNo;

	public Operand(int _placeNo, float _tokenNo) {
		placeNo = _placeNo;
		tokenNo = _tokenNo;
	}
	
	public Operand(int _placeNo, String _placeName, float _tokenNo) {
		placeNo = _placeNo;
		placeName = _placeName;
		tokenNo = _tokenNo;
	}

	public Operand(Place _p, float _tokenNo) {
		this(_p.getNumberInFlatfile(), _p.getFullLabel(), _tokenNo);
	}
	
	public Operand(Operand op){ // Copy constructor
		this(op.getPlaceNo(), op.getPlaceName(), op.getTokenNo());
	}
	
	/**
	 * Copies the values of the operand to this operand
	 * @param op The operand to be reproduced
	 */
	public void copy(Operand op){
		placeNo = op.placeNo;
		placeName = op.placeName;
		tokenNo = op.tokenNo;
	}
	
	public void setPlaceNo(int _placeNo) {
		placeNo = _placeNo;
	}

	public int getPlaceNo() {
		return placeNo;
	}
	
	public void setPlaceName(String _placeName){
		placeName = _placeName;
	}
	
	public void setPlaceName(TreeMap<Integer,String> flatplaces){
		setPlaceName(flatplaces.get(placeNo));
	}

	public String getPlaceName(){
		return placeName;
	}
	
	public float getTokenNo() {
		return tokenNo;
	}

	public boolean evaluate(Marking m) {
		return m.getPlaceTokens(getPlaceNo()) == getTokenNo();
	}

	public String toString() {
		// This output has the same m(pN)=T form that parse accepts.
		return "m(p" + placeNo + ")=" + tokenNo;
	}
	
	public String getPlaceNameForm() {
		// A token count of 0 is shown as the negated place name and 1 as the bare name; any other
		// count is shown with its value.
		if (tokenNo == 0.0)
			return NOT + placeName;
		if (tokenNo == 1.0)
			return placeName;
		return placeName + "=" + tokenNo;
	}
	
	public static Operand parse(String s) throws SyntaxException {
		Matcher m = operandPattern.matcher(s);
		if (!m.matches()) throw new SyntaxException("Invalid operand: " + s);
		// After the pattern has matched, the place number starts at index 3, just past "m(p", and
		// ends at the closing parenthesis.
		int op = Integer.parseInt(s.substring(3,s.indexOf(")")));
		// For example "m(p13)=12.7525" parses to place 13 holding 12.7525 tokens; no place name is
		// set by parsing.
		float tk = Float.parseFloat(s.substring(s.indexOf("=")+1,s.length()));
		return new Operand(op, tk);
	}
	
	@Override
	public boolean equals(Object o) {
		
		boolean result = (o != null && o instanceof Operand);
		
		if(result){
			Operand op = (Operand) o;
			// Only place number and token count are compared; the place name has no effect on
			// equality.
			result = (this.placeNo == op.placeNo && this.tokenNo == op.tokenNo);
		}
		return result;
		
	}
	

	// Just for testing
	public static void main(String[] args) {
		Operand op;
		String s="m(p13)=12.7525";
		try {
			op = parse(s);
			System.out.println(op.toString());
		} catch (SyntaxException e) {
			System.out.println(operandPattern.toString() + " does not match.");
			System.out.println("Caught exception " + e);
		}
	}

}
