/*
 * Models an arc between two State objects and draws it as a polyline with a filled triangular
 * arrowhead at its last point. The two-state constructor registers the arc in both states'
 * outgoing and incoming lists and takes the source's StateSpace, and remove undoes those links.
 * Each arc carries an int array of transition numbers, which getTransitionLabel shows as a brace
 * list. equals uses that array together with the two states' numbers. setPoints must supply at
 * least two points before draw, since the arrowhead reads the last two.
 */
package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RGTransition implements Drawable{

	private static final Logger logger = Logger.getLogger("RGTransition");

	static{
		// Logging is switched off here, so the info calls in remove print nothing unless the level
		// is changed elsewhere.
		logger.setLevel(Level.OFF);
	}
	
	// ***************************************************************** //					
	// *	Private members												   	 * //
	// ***************************************************************** //				

		private Point points[] = new Point[2];
		/**
		 * Top-left corner of the box that moveXY sets and hasXY tests; draw(g, posX, posY) shifts
		 * relative to this position.
		 */
		private int x, y;
		private int width;
		private int height;
		private int number;
		private int globalNo;
		private String label;
		/**
		 * Transition numbers carried by this arc. May be null, which getTransitionLabel turns into
		 * an empty string and compareTo matches only against another null.
		 */
		private int[] rgTransitionSet;
		private State fromState, toState; 
		/**
		 * Starts true. setValidForMarkingSearch only turns it off, and nothing here turns it back
		 * on.
		 */
		private boolean validForMarkingSearch = true;
		private StateSpace stateSpace;	

	// ***************************************************************** //					
	// *	Constructors and initialisation							   	 * //
	// ***************************************************************** //				

   		public RGTransition(){
		};

		public RGTransition(String label, int number){
			this();
			this.label = label;
			this.number = number;
		}

		/**
		 * Links both ends at once: the source gains this arc and the target as outgoing, and the
		 * target gains this arc and the source as incoming. Both states must be non-null.
		 */
		public RGTransition(State stateFrom, State stateTo){
			this.setFromState(stateFrom);
			this.setToState(stateTo);
			stateFrom.addOutgoingRGTransitions(this);
			stateFrom.addOutgoingState(stateTo);
			stateTo.addIncomingRGTransitions(this);
			stateTo.addIncomingState(stateFrom);
			this.setStateSpace(stateFrom.getStateSpace());
		}


	// ***************************************************************** //					
	// *	Getters and setters											   * //
	// ***************************************************************** //				

		public int getNumber(){
			return number;
		}

		public String getLabel(){
			return label;
		}


		public void setGlobalNo(int globalNo){
			this.globalNo = globalNo;
		}

		public int getGlobalNo(){
			return globalNo;
		}

		public void setNumber(int number){
			this.number = number;
		}

		public void setRGTransitionSet(int[] transitionSet){
			// Copies element by element, so later edits to the caller's array leave this arc
			// unchanged. storeRGTransitionSet instead keeps the caller's array itself.
			this.rgTransitionSet = new int[transitionSet.length];
			for(int i=0; i<transitionSet.length; i++){
				this.rgTransitionSet[i] = transitionSet[i];
			}
		}

		public void storeRGTransitionSet(int[] transitionSet){
			this.rgTransitionSet = transitionSet;
		}

		public int[] getRGTransitionsSet(){
			return rgTransitionSet;
		}

		/**
		 * Builds a comma-separated list in braces, e.g. {3,5,7} for the array [3,5,7] and {} for
		 * an empty array.
		 */
		public String getTransitionLabel(){
			String label;
			if(rgTransitionSet==null)
				return "";
			label = "{";
			for(int i=0; i<rgTransitionSet.length; i++){
				label = label+rgTransitionSet[i];
				if(i<rgTransitionSet.length-1)
					label = label+",";
			}
			label = label+"}";
			return label;
		}

		public void setValidForMarkingSearch(){
			validForMarkingSearch = false;		
		}

		public boolean getValidForMarkingSearch(){
			return validForMarkingSearch;
		}

	// ***************************************************************** //					
	// *	Draw and move											   		 * //
	// ***************************************************************** //				

		public void draw(Graphics g){
			if(points==null){
				System.out.println("Flow arc error: no points to draw the arc ["+fromState.getStateNo()+","+toState.getStateNo()+"]");
				return;
			}
			
			// Draws one segment per neighbouring pair of points, so three points give two
			// segments. The arrowhead is then drawn at the final point.
			for (int i=0; i<(points.length-1); i++){
				g.drawLine((int)points[i].getX(), (int)points[i].getY(),(int)points[i+1].getX(), (int)points[i+1].getY());
			}
			drawArrowHead(g);
		}


		public void draw(Graphics g, int posX, int posY){
			// Shifts the Graphics origin by the difference between the requested and stored
			// positions before drawing. The translation stays on g after the call.
			g.translate(posX-x, posY-y);
			draw(g);
		}


	    public void moveXY(int posX, int posY){
       		this.x = posX;
			this.y = posY;
 		}
		
 		public Dimension getDimension(){
 			return new Dimension(width,height);
 		}

		public int getWidth(){
			return width;
		}

		public int getHeight(){
			return height;
		}


		public void setWidth(int width){
			this.width = width;
		}

		public void setHeight(int height){
			this.height = height;
		}

		/**
		 * Inclusive test on the box from (x, y) to (x+width, y+height). For example, x=10 and
		 * width=5 accept mouseX from 10 to 15.
		 */
		public boolean hasXY(int mouseX, int mouseY){
	        if(mouseX>=x){
	            if(mouseX<=(x+width)){
	                if(mouseY>=y){
	                    if(mouseY<=(y+height))
	                        return true;
	                }
	            }
	        }
			return false;
	    }

		public int getX(){
			return x;
		}
	
		public int getY(){
			return y;
		}

	// ***************************************************************** //					
	// *	Private methods												   * //
	// ***************************************************************** //				

		private void drawArrowHead(Graphics g){

			// arrowHeight - height of the arrowhead, arrowHalfWidth - half of its width
			int arrowHeight = 7, arrowHalfWidth = 3;
			// Distance from the tip to each base corner is sqrt(7*7+3*3), about 7.62. legLength of
			// 6 is the full base width.
			double arrowLength = Math.sqrt(Math.pow(arrowHeight,2)+Math.pow((double)arrowHalfWidth,2));
			double legLength = arrowHalfWidth*2;
			Point arrowHead[] = {new Point(0,0), new Point(0,0), new Point(0,0)};
			int length = points.length;
			double x1, x2, y1, y2;
			double angle1, angle2;
			double verticalAngle = Math.PI/2;
			double hipLegAngle;
			double hipStartPointToX, hipStartPointToY, rightLegToX, rightLegToY;

			// define points length-1 and length-2
			x1 = points[length-1].getX();
			y1 = points[length-1].getY();

			x2 = points[length-2].getX();
			y2 = points[length-2].getY();

			// A vertical last segment would divide by zero in the slope, so it is handled
			// directly: the base sits 7 pixels back toward the previous point and 3 pixels to each
			// side. For example, tip (50,100) after (50,80) gives corners (47,93) and (53,93).
			if(x1==x2){
				arrowHead[0] = points[length-1];
				if(y1>y2){
					arrowHead[1] = new Point((int)(points[length-1].getX()-arrowHalfWidth),(int)(points[length-1].getY()-arrowHeight));
					arrowHead[2] = new Point((int)(points[length-1].getX()+arrowHalfWidth),(int)(points[length-1].getY()-arrowHeight));
				}
				else{
					arrowHead[1] = new Point((int)(points[length-1].getX()-arrowHalfWidth),(int)(points[length-1].getY()+arrowHeight));
					arrowHead[2] = new Point((int)(points[length-1].getX()+arrowHalfWidth),(int)(points[length-1].getY()+arrowHeight));
				}

			} else{
				
				arrowHead[0] = points[length-1];	// tip of the arrowhead
				// atan gives an angle between -pi/2 and pi/2 and loses the direction. The sign of
				// angle1 and whether x1 lies left or right of x2 therefore pick one of four cases,
				// and since x1 != x2 here, exactly one applies. angle2 is atan(3/7), about 0.405
				// radians.
				angle1 = Math.atan((y1-y2)/(x1-x2));	// angle between horizontal line and actual part of the arc
				angle2 = Math.atan((double)arrowHalfWidth/(double)arrowHeight); // angle between upper part of the arrowhead and hypotenuse
			
				// four cases are considered, depending on the sign of the arctan value
				// and on the direction of the last arc segment:
					// arctan value < 0 (pointing left)
					// arctan value >= 0 (pointing left)
					// arctan value < 0 (pointing right)
					// arctan value >= 0 (pointing right)
					
				// first case
				if(angle1<0 && x1<x2){
					angle1 = angle1*(-1);
					// The inner test keeps hipLegAngle non-negative. arrowHead[1] is placed
					// arrowLength from the tip at that angle, and arrowHead[2] is placed legLength
					// across from arrowHead[1].
					if(angle2<angle1){
						hipLegAngle = angle1-angle2;
						hipStartPointToX = arrowLength*Math.cos(hipLegAngle);
						hipStartPointToY = arrowLength*Math.sin(hipLegAngle);
						rightLegToX = legLength*Math.cos(angle1);
						rightLegToY = legLength*Math.sin(angle1);

						arrowHead[1].x = (int)(points[length-1].getX()+hipStartPointToX);
						arrowHead[1].y = (int)(points[length-1].getY()-hipStartPointToY);
						arrowHead[2].x = (int)(arrowHead[1].getX()-rightLegToY);
						arrowHead[2].y = (int)(arrowHead[1].getY()-rightLegToX);
			
					} else {
						hipLegAngle = angle2-angle1;
						hipStartPointToX = arrowLength*Math.cos(hipLegAngle);
						hipStartPointToY = arrowLength*Math.sin(hipLegAngle);
						rightLegToX = legLength*Math.cos(angle1);
						rightLegToY = legLength*Math.sin(angle1);

						arrowHead[1].x = (int)(points[length-1].getX()+hipStartPointToX);
						arrowHead[1].y = (int)(points[length-1].getY()+hipStartPointToY);
						arrowHead[2].x = (int)(arrowHead[1].getX()-rightLegToY);
						arrowHead[2].y = (int)(arrowHead[1].getY()-rightLegToX);
					}
				}

				// second case
				else if(angle1>=0 && x1<x2){
					// This case measures against the vertical, so verticalAngle-angle1 is compared
					// with angle2.
					if(angle2<(verticalAngle-angle1)){
						hipLegAngle = verticalAngle-angle1-angle2;
						hipStartPointToX = arrowLength*Math.cos(hipLegAngle);
						hipStartPointToY = arrowLength*Math.sin(hipLegAngle);
						rightLegToX = legLength*Math.cos(angle2+hipLegAngle);
						rightLegToY = legLength*Math.sin(angle2+hipLegAngle);

						arrowHead[1].x = (int)(points[length-1].getX()+hipStartPointToY);
						arrowHead[1].y = (int)(points[length-1].getY()+hipStartPointToX);
						arrowHead[2].x = (int)(arrowHead[1].getX()+rightLegToX);
						arrowHead[2].y = (int)(arrowHead[1].getY()-rightLegToY);
			
					} else {
						hipLegAngle = angle2-(verticalAngle-angle1);
						hipStartPointToX = arrowLength*Math.cos(hipLegAngle);
						hipStartPointToY = arrowLength*Math.sin(hipLegAngle);
						rightLegToX = legLength*Math.cos(verticalAngle-angle1);
						rightLegToY = legLength*Math.sin(verticalAngle-angle1);

						arrowHead[1].x = (int)(points[length-1].getX()-hipStartPointToY);
						arrowHead[1].y = (int)(points[length-1].getY()+hipStartPointToX);
						arrowHead[2].x = (int)(arrowHead[1].getX()+rightLegToX);
						arrowHead[2].y = (int)(arrowHead[1].getY()-rightLegToY);
					}
				}
				// third case
				else if(angle1<0 && x1>x2){
					angle1 = angle1*(-1);
					if(angle2<angle1){
						hipLegAngle = angle1-angle2;
						hipStartPointToX = arrowLength*Math.cos(hipLegAngle);
						hipStartPointToY = arrowLength*Math.sin(hipLegAngle);
						rightLegToX = legLength*Math.cos(angle1);
						rightLegToY = legLength*Math.sin(angle1);

						// The last two cases round to the nearest pixel, while the first two
						// truncate with a cast.
						arrowHead[1].x = (int)Math.round(points[length-1].getX()-hipStartPointToX);
						arrowHead[1].y = (int)Math.round(points[length-1].getY()+hipStartPointToY);
						arrowHead[2].x = (int)Math.round(arrowHead[1].getX()+rightLegToY);
						arrowHead[2].y = (int)Math.round(arrowHead[1].getY()+rightLegToX);
			
					} else {
						hipLegAngle = angle2-angle1;
						hipStartPointToX = arrowLength*Math.cos(hipLegAngle);
						hipStartPointToY = arrowLength*Math.sin(hipLegAngle);
						rightLegToX = legLength*Math.cos(angle1);
						rightLegToY = legLength*Math.sin(angle1);

						arrowHead[1].x = (int)Math.round(points[length-1].getX()-hipStartPointToX);
						arrowHead[1].y = (int)Math.round(points[length-1].getY()-hipStartPointToY);
						arrowHead[2].x = (int)Math.round(arrowHead[1].getX()+rightLegToY);
						arrowHead[2].y = (int)Math.round(arrowHead[1].getY()+rightLegToX);
					}
				}

				// fourth case
				else if(angle1>=0 && x1>x2){
					// For example, with a segment from (0,0) to (20,0), angle1 is 0, so the else
					// branch runs with hipLegAngle about 0.405. That gives arrowHead[1] = (20-7,
					// 0+3) = (13,3) and arrowHead[2] = (13, 3-6) = (13,-3), a base 7 pixels behind
					// the tip and 6 wide.
					if(angle2<angle1){
						hipLegAngle = angle1-angle2;
						hipStartPointToX = arrowLength*Math.cos(hipLegAngle);
						hipStartPointToY = arrowLength*Math.sin(hipLegAngle);
						rightLegToX = legLength*Math.cos(angle1);
						rightLegToY = legLength*Math.sin(angle1);

						arrowHead[1].x = (int)Math.round(points[length-1].getX()-hipStartPointToX);
						arrowHead[1].y = (int)Math.round(points[length-1].getY()-hipStartPointToY);
						arrowHead[2].x = (int)Math.round(arrowHead[1].getX()+rightLegToY);
						arrowHead[2].y = (int)Math.round(arrowHead[1].getY()-rightLegToX);
			
					} else {
						hipLegAngle = angle2-angle1;
						hipStartPointToX = arrowLength*Math.cos(hipLegAngle);
						hipStartPointToY = arrowLength*Math.sin(hipLegAngle);
						rightLegToX = legLength*Math.cos(angle1);
						rightLegToY = legLength*Math.sin(angle1);

						arrowHead[1].x = (int)Math.round(points[length-1].getX()-hipStartPointToX);
						arrowHead[1].y = (int)Math.round(points[length-1].getY()+hipStartPointToY);
						arrowHead[2].x = (int)Math.round(arrowHead[1].getX()+rightLegToY);
						arrowHead[2].y = (int)Math.round(arrowHead[1].getY()-rightLegToX);
					}
				}
			}
			Polygon p = new Polygon();
			p.addPoint(arrowHead[0].x, arrowHead[0].y);
			p.addPoint(arrowHead[1].x, arrowHead[1].y);
			p.addPoint(arrowHead[2].x, arrowHead[2].y);
			g.fillPolygon(p);
		}

	// ***************************************************************** //					
	// *	Points														   * //
	// ***************************************************************** //				

		public void setPoints(Point[] points){
			// The points are copied into a new array of the same length.
			this.points = new Point[points.length];
			// Each Point is also copied, so moving the caller's points later does not reshape this
			// arc.
			for(int i=0; i<points.length; i++){
				this.points[i] = new Point(points[i]);
			}
		}
		
	// ***************************************************************** //					
	// *	States and state space										   * //
	// ***************************************************************** //				

		public State getFromState(){
			return fromState;
		}

		public State getToState(){
			return toState;
		}	

		public void setToState(State toState){
			this.toState = toState;
		}
		
		public void setFromState(State fromState){
			this.fromState = fromState;
		}

		public void setStateSpace(StateSpace stateSpace){
			this.stateSpace = stateSpace;
		}

		/**
		 * Undoes the links made by the two-state constructor and needs both states set.
		 * Collection.remove drops one matching entry, so a state held twice in a neighbour list
		 * keeps one entry. operationSucceded is only logged.
		 */
		public void remove(){
			boolean operationSucceded;
			if(stateSpace!=null)
				stateSpace.getRGTransitions().remove(this);
			logger.info(fromState+" has "+fromState.getOutgoingStates().size()+" outgoing states");
			fromState.getOutgoingRGTransitions().remove(this);
			operationSucceded = fromState.getOutgoingStates().remove(this.toState);
			toState.getIncomingRGTransitions().remove(this);
			operationSucceded = operationSucceded&&toState.getIncomingStates().remove(this.fromState);
			logger.info("Removing transition from "+fromState+" and "+toState+": "+operationSucceded);
			logger.info(fromState+" has "+fromState.getOutgoingStates().size()+" outgoing states, its class: "+fromState.getClass());
		}

	// ***************************************************************** //					
	// *	VERIFICATION												   * //
	// ***************************************************************** //				

		public boolean compareTo(RGTransition objectToCompare){
			// Returns true when both sets are null, or when both have the same length and every
			// number of this set occurs somewhere in the other. Order is ignored, so {1,2} matches
			// {2,1}. Only membership is checked, so {1,1} matches {1,2}.
			boolean areEqual = true;
			if(this.rgTransitionSet==null)
				areEqual = areEqual && (objectToCompare.rgTransitionSet==null);
			else{
				areEqual = areEqual && (objectToCompare.rgTransitionSet!=null && this.rgTransitionSet.length==objectToCompare.rgTransitionSet.length);
				for(int i=0; i<this.rgTransitionSet.length && areEqual; i++){
					for(int j=0; j<this.rgTransitionSet.length; j++){
						areEqual = this.rgTransitionSet[i]==objectToCompare.rgTransitionSet[j];
						if(areEqual)
							break;
					}
				}
			}
			return areEqual;
		}

		public boolean equals(Object obj){
			boolean areEqual = false;
			if(this==obj)
				return true;
			if(obj==null)
				return false;
			if(obj instanceof RGTransition){
				RGTransition state = (RGTransition)obj;
				// Two arcs are equal when they join states with the same numbers in the same
				// direction and carry matching transition sets. Both arcs need non-null states.
				areEqual = this.toState.getStateNo()==state.toState.getStateNo();
				areEqual = areEqual && this.fromState.getStateNo()== state.fromState.getStateNo();
				areEqual = areEqual && (this.compareTo(state));
			}
			return areEqual;
		}
	
}
