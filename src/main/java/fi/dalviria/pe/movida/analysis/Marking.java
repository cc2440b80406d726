package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.sesa.SESAFileWriter;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JViewport;

/**
 * This class creates a marking, in which every place of the NCES is represented by an entry
 *
 */
public class Marking implements Drawable {
	/**
	 * Color in which the Markings selected
	 */
	public static final Color HIGHLIGHT_COLOR = new Color(0,255,0,100);
	/**
	 * Default length of a timed marking
	 */
	public static final int DEFAULT_LENGTH = 50;
	/**
	 * Length of a timed marking with delays
	 */
	public static final int DELAY_LENGTH = 110;
	
	/**
	 * Logger for debugging purposes
	 */
	private static Logger logger = Logger.getLogger("Marking");
	
	static{
		// Logging is switched off for every instance as soon as the class loads.
		logger.setLevel(Level.OFF);
	}
	
	/** The actual marking*/
	private float marking[];
	/** Contains the indices that correspond to marked places */
	private int[] indices;
	/** The delay of all the tokens in this marking */
	private float stateDelay = 0f;
	/** Length at which timed markings will be drawn */
	private int tdDrawLength = DEFAULT_LENGTH;
	
	/** Flag for highlighting all rows in timed markings */
	private boolean highlight = false;
	
	/** X value of viewport's top-left corner */
	private static int x0;
	/** Y value of viewport's top-left corner */
	private static int y0;
	/** Width of the viewport */ 
	private static int W;
	/** Height of the viewport */
	private static int H;
	
	/** The NCES to which this marking belongs to */
	private NCES nces;

	/**
	 * Constructs a new empty marking (usually not needed)
	 */
	public Marking() {
		// The single entry of -1 marks this marking as a placeholder rather than a real token
		// count.
		marking = new float[1];
		marking[0] = -1;
	}
	
	/**
	 * Constructs an empty marking of specified length
	 * @param length - Desired length 
	 */
	public Marking(int length) {
		marking = new float[length];
	}

	/**
	 * Constructs a marking given a marking vector
	 * @param mrk - The marking vector
	 */
	public Marking(float[] mrk) {
		marking = new float[mrk.length];	
		// The array is copied, so later changes to the caller's array do not alter this marking.
		System.arraycopy(mrk, 0, this.marking, 0, mrk.length);
	}
	
	/**
	 * Constructs a marking from another marking
	 * @param mrk - The other marking
	 */
	public Marking(Marking mrk){
		// Only the token vector is copied; the indices, delay, highlight flag and NCES reference
		// start at their defaults.
		this(mrk.marking);
	}
	
	/**
	 * Constructs a marking from an NCES
	 * @param nces - The source NCES
	 */
	public Marking(NCES nces) {
		
		SESAFileWriter sfw = new SESAFileWriter(nces);
		// renumber all places
		sfw.renumberAllPlaces(nces, 1);
		
		// Renumbering must happen before sizing: the writer's start number is one past the last
		// place number, so the array gets exactly one slot per place.
		marking = new float[sfw.getStartPlaceNumber() - 1];
		getAllPlaces(nces);
		setNCES(nces);
	}
	
	/**
	 * Fills marking using an NCES
	 * @param nces - Source NCES
	 */
	public void getAllPlaces(NCES nces) {

		if (nces.hasInternalModules()) {
			Iterator<NCES> it = nces.getNCESModules().iterator();
	
			while (it.hasNext()) {
				NCES module = it.next();
				if (module.getNCESModules().size() > 0) {
					getAllPlaces(module);
				} else if (module.getNCESModules().size() == 0) {
					getPlacesInModule(module);
				}
			}
		} else if (nces.getNCESModules().size() == 0) { //if something inserted directly in the canvas
			// Each place is stored at its flat-file number minus one, which relies on the
			// renumbering done in the constructor.
			getPlacesInModule(nces);
		}

	}
	
	/**
	 * Fills the marking vector using an NCES
	 * @param nces - Source NCES
	 */
	public void getPlacesInModule(NCES nces) {

			List<Place> places = nces.getPlaces();

			for (int i = 0; i < places.size(); i++) {
				Place p = places.get(i);
				marking[(p.getNumberInFlatfile() - 1)] = p.getMarking();
			}
		}

	/**
	 * 
	 * @return the marking
	 */
	public float[] getMarking() {
		return marking;
	}

	public void setMarking(float[] mrk) {
		// The array is stored as given, not copied, so the caller and this marking share it.
		this.marking = mrk;

	}

	/**
	 * Prints the marking to standard output.
	 */
	public void printMarking() {
		System.out.println("LENGTH: " + marking.length);
		for (int i = 0; i < marking.length; i++) {
			System.out.println(marking[i]);
		}
	}

	/**
	 * 
	 * @return True if the marking is highlighted, false otherwise
	 */
	public boolean getHightlight() {
		return highlight;
	}

	/**
	 * Sets the state of the highlight for this marking.
	 * 
	 * @param enable
	 *            Set to true to enable the highlight, false to disable
	 */
	public void setHighlight(boolean enable) {
		this.highlight = enable;
	}

/****************************************************/
/******************* PAINTING ***********************/
/****************************************************/
	/**
	 * Draws the marking
	 * 
	 * @param g - Graphics object
	 */
	public void draw(Graphics g) {
		draw(g, 0, 0);
	}
	
	/**
	 * Draws the marking in an animation step.
	 * 
	 * @param g - Graphics object
	 * @param offsetX - X offset, usually 0
	 * @param offsetY - Used to translate the marking between different steps
	 */
	public void draw(Graphics g, final int offsetX, final int offsetY){
		// This overload needs an NCES to have been set; a marking built without one has a null
		// reference here.
		draw(g, offsetX, offsetY, new Vector<Place>(nces.getAllNCESPlaces()));
	}
		
	/**
	 * Draws the marking in an animation step.
	 * 
	 * @param g - Graphics object
	 * @param offsetX - X offset, usually 0
	 * @param offsetY - Used to translate the marking between different steps
	 * @param placeList - List of the relevant places
	 */
	public void draw(Graphics g, final int offsetX, final int offsetY,
			List<Place> placeList) {

		// Rows are 40 pixels apart and the first row sits 20 pixels below the top of the viewport;
		// y0, H and the other viewport values are static and shared by all markings, set through
		// setViewportCoordinates.
		int y = y0 + 20 + offsetY;
		int x0t = offsetX; //offset, X=0
		int xnt = x0t + tdDrawLength; //Determines the maximum horizontal length of the text marking
		
		if (highlight) {
			g.setColor(HIGHLIGHT_COLOR);
			g.fillRect(x0t, y0, xnt - x0t, H);
			g.setColor(Color.black);
		}
		
		/*
		 * Loop at most from the top of the viewport to the number of places in
		 * the marking
		 */
		int n = y0/40;
		
		//// This is just to cover if placeList contains smaller number of places than n
		while (n < (y0+H)/40 - 1 && n < placeList.size()) {
			// Only places whose rows fall inside the visible viewport are drawn; for example with
			// y0 = 80 and H = 400 the loop covers list positions 2 up to 8.
			int placeIndex = placeList.get(n++).getNumberInFlatfile() - 1;
			
			float tokens = marking[placeIndex];
			int yf = y - 10;
			
			// An empty place is drawn as a flat line; a marked place is drawn as a raised box with
			// its token count written inside.
			if (tokens == 0) {
				g.drawLine(x0t, y, xnt, y); //Draw _____
			} else if (tokens != 0) {

				g.drawLine(x0t, y, x0t, yf); //Draw |
				g.drawString(tokens + "", x0t + 5, y + 2); //Draw token number value
				g.drawLine(x0t, yf, xnt, yf); //Draw ¯
				g.drawLine(xnt, yf, xnt, y); ////Draw | v
			}
			y += 40;
		}
	}
	
	// The following methods are not implemented, since they are
	// not needed for the markings
	public void moveXY(int dx, int dy) {
	}

	public Dimension getDimension() {
		return null;
	}

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}

	public void setWidth(int w) {
	}

	public void setHeight(int h) {
	}

	public boolean hasXY(int x, int y) {
		return false;
	}

	public int getX() {
		return 0;
	}

	public int getY() {
		return 0;
	}

	/**
	 * Sets the draw length of this marking depending on the delay
	 * 
	 * @param delay
	 *            State delay of the tokens in this marking
	 */
	public void setStateDelay(float delay) {
		// Only zero counts as no delay; any nonzero value, even a negative one, switches to the
		// longer draw length.
		boolean delays = (delay != 0.0f);

		if (delays) {
			tdDrawLength = DELAY_LENGTH;
		} else {
			tdDrawLength = DEFAULT_LENGTH;
		}
	}

	/**
	 * Sets the static viewport coordinates for painting the viewport
	 * 
	 * @param vport
	 *            Viewport to get the coordinates from
	 */
	public static void setViewportCoordinates(JViewport vport) {
		java.awt.Dimension size = vport.getSize(); //Get the viewport size
		W = (int) size.getWidth(); // Get the viewport width
		H = (int) size.getHeight(); // Get the viewport heigth
		x0 = (int) vport.getViewPosition().getX(); // get the viewport x
		y0 = (int) vport.getViewPosition().getY(); // get the viewport y
	}

	/**
	 * Sets the NCES to which this marking belongs
	 * 
	 * @param nces
	 *            to set
	 */
	public void setNCES(NCES nces) {
		this.nces = nces;

	}

	/**
	 * @return NCES to which this marking belongs
	 */
	public NCES getNCES() {
		return nces;
	}

	/**
	 * 
	 * Calculates the indices that correspond to marked places
	 */
	public void completeInfo() {
		// The nonzero entries are counted first so that the index array can be sized exactly.
		int length = 0;
		int j = 0;

		for (int i = 0; i < marking.length; i++) {
			if (marking[i] != 0) {
				length++;
			}
		}

		// completeInfo must be called before equals or getIndices, since indices stays null until
		// then.
		indices = new int[length];

		for (int i = 0; i < marking.length && j < length; i++) {
			if (marking[i] != 0) {
				indices[j++] = i;
			}
		}
	}

	/**
	 * Sets the tokens for a specific place
	 * 
	 * @param tokens
	 *            Amount of tokens to set
	 * @param placeIndex
	 *            Index of the place for which tokens are set
	 */
	public void setPlaceTokens(float tokens, int placeIndex){
		// Place indices are one-based here, the same as flat-file numbers; 0 or a value past the
		// length throws.
		marking[placeIndex-1] = tokens;
	}
	
	/**
	 * Obtains the tokens of a specific place
	 * 
	 * @param placeIndex
	 *            Index of the place for which tokens are obtained
	 * @return the amount uf tokens in this place or 0.0f if it is out of range
	 */
	public float getPlaceTokens(int placeIndex){
		float tokens = 0.0f;
		
		// Out of range indices return 0 instead of throwing, so an operand naming a missing place
		// reads as an empty place.
		if(placeIndex > 0  && placeIndex <= this.marking.length){
			tokens = marking[placeIndex - 1];
		}
		return tokens;
	}
	
/*****************************************************************************************/
/****************************** Overrides from Object ************************************/
/*****************************************************************************************/
	@Override
	public boolean equals(Object o) {
		
		if(this == o)
			return true;
		
		boolean result = false;
		
		if(o != null && o instanceof Marking){
			
			Marking other_mrk = (Marking) o;
			
			// Two markings are compared only through their marked places, so both must have run
			// completeInfo first or this throws NullPointerException.
			result = (this.indices.length == other_mrk.indices.length);
			
			for(int i=0; i<this.indices.length && result; i++){
				int placePos = this.indices[i];
				result = (placePos == other_mrk.indices[i]) && (this.marking[placePos] == other_mrk.marking[placePos]);
			}
			
		}
		
		return result;
	}
	
	@Override
	public String toString(){
		String result = "(";
		int length = marking.length;
		
		for(int i = 0; i < length; i++){
			// Token counts are truncated to integers here, so 1.5 tokens are shown as 1.
			result += (int) marking[i];
			if(i < length - 1)
				result += " ";
			else		
				result += ")";
		}
		
		return result;
	}

	public int[] getIndices() {
		return indices;
	}	
}
