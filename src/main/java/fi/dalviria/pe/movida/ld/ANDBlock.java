package fi.dalviria.pe.movida.ld;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Series (AND) block holding any number of elements, drawn left to right, followed by zero or more
 * outputs drawn in a column at x = 420.
 */
public class ANDBlock implements Drawable, Block, TR {
	private String blockLogic;
	private List elements = new Vector();
	private Vector outputs;
	private Point[] points;
        /**
         * Maps a TR number to the x coordinate where this block's output starts; filled only while
         * painting, so getTR finds nothing here before the first paint.
         */
        private Hashtable trHash;

  private int x;
  private int y;
  private int width;
  private int height;

        /**
         * Constructor for a block that represents logic
         *
         * @param obj1 First element
         * @param obj2 Second element
         * @param output Output of the block
         */
	public ANDBlock(Object obj1, Object obj2, Object output) {
                //Add the elements
		elements.add(obj1);
		// The constructor always adds exactly two elements, and either may be null; paintBlock and
		// toString skip null elements.
		elements.add(obj2);
                //Add the output
		outputs = new Vector();
                //Create hashtable for TRs
                trHash = new Hashtable();
                //If output is not null add it to outputs
		if (output != null) {
			// A null output leaves the block with no outputs, so getOutput returns null until
			// setOutput adds one.
			outputs.add(output);
		}
	}

        /**
         * Paint the block
         *
         * @param g GraphicsObject for paiting
         * @return Points of the outputs starting point and the highest point of the entire block
         */
        public Point[] paintBlock(Graphics g, Point p1, Point h1) {
		//Add the starting point and the highest point in the block
                Point[] edge = {p1, h1};
                // Holds points in pairs: even index is an element's right end point, odd index its
                // lower point; the two loops below depend on this pairing.
                Vector leftListPoints = new Vector();

                //See how many elements are being drawn
		int number = elements.size();
		for (int i = 0; i < number; i++) {
                        Object element = elements.get(i);
                        if (element != null) {
                            //If the element is contact we need to paint the contact
                            if (element instanceof Contact) {
                                    Contact c = (Contact) element;
                                    //Paint the contact
                                    c.paintBlock(g, p1);
                                    //Next point is initially the ending point of the previous point
                                    //Create the new points
                                    p1 = new Point((int)p1.getX()+70, (int)p1.getY());
                                    h1 = new Point((int)p1.getX(),(int)p1.getY()+50);
                                    leftListPoints.add(p1);
                                    leftListPoints.add(h1);
                            }
                            //Otherwise it is a block
                            else{
                                // Any non-contact element must implement Block or this cast throws
                                // ClassCastException.
                                Point[] leftEdge = ((Block)element).paintBlock(g, p1, h1);
                                p1 = leftEdge[0];
                                h1 = leftEdge[1];
                                leftListPoints.add(leftEdge[0]);
                                leftListPoints.add(leftEdge[1]);
                            }
                        }
		}

                // Starting at (0,0) means all-negative coordinates never win, and with no non-null
                // elements the block ends at (0,0) instead of at p1.
                Point rightSideHigh = new Point(0,0);
                Point lowestPoint = new Point(0,0);
                int size = leftListPoints.size();
                for (int i = 0 ; i < size; i+=2) {
                        //Go through the X values one by one
                        Point ritePoint = (Point)leftListPoints.get(i);
                        // Strictly greater keeps the first element on a tie in x.
                        if (ritePoint.x > rightSideHigh.x) {
                            rightSideHigh = ritePoint;
                        }
                }
                for (int i = 1; i < size; i+=2) {
                        //Go through the Y values one by one
                        Point ritePoint = (Point)leftListPoints.get(i);
                        if (ritePoint.y > lowestPoint.y) {
                            lowestPoint = ritePoint;
                        }
                }

               //Get the new ending point for the block
               edge[0] = rightSideHigh;
               edge[1] = lowestPoint;


                // Fixed start of every output line; edge[0] moves down as outputs are drawn, but
                // p2 stays put.
                Point p2 = new Point(edge[0].x,edge[0].y);
                number = outputs.size();
		for (int i = 0; i < number; i++) {
                        Object o = outputs.get(i);
                        if (o != null) {
                            //If the output is a coil
                            if (o instanceof Coil) {
                                    Coil coil = (Coil) o;
                                    //Get ending point
                                    Point p3 = new Point(420, edge[0].y);
                                    //See if the coil is used as TR
                                    if(coil.toString().indexOf("TR")==0 && coil.toString().length()==3){
                                        //Get the number if the TR
                                        int trIndex=Integer.parseInt(coil.toString().substring(2));
                                        //Put it to hashtable with the x coordinate of starting point
                                        trHash.put(new Integer(trIndex),new Integer(p2.x));
                                    }
                                    //Paint the coil
                                    Point[] blocEdge=coil.paintBlock(g, p3);
                                    //Draw a line from Block output to coil
                                    new LDLine(false).paintBlock(g, p2, p3);
                                    //Next coil will be painted one step lower
                                    edge[0] = new Point(p2.x, blocEdge[1].y);
                                    //If it is the last coil and the ending point of the coil is lower than the ending point of the block change the ending poin of the block
                                    if(i == number-1 && blocEdge[1].y>edge[1].y){
                                        // Only the last coil can extend the block's lower edge;
                                        // earlier coils are assumed to sit above it.
                                        edge[1]=blocEdge[1];
                                    }
                            //If the output is instruction
                            }else if (o instanceof Instruction) {
                                    Instruction inst = (Instruction) o;
                                    //If the intruction has been drawn before draw only link to it
                                    if(inst.isDrawn()){
                                        // Row offset into an already drawn instruction: with 3
                                        // block inputs and this block at index 0, rivi = 3 * 50 =
                                        // 150. If this block is not in the list, indexOf is -1 and
                                        // the offset becomes (size + 1) * 50.
                                        int index=((Vector) inst.getBlockInputs()).indexOf(this);
                                        int rivi=(((Vector) inst.getBlockInputs()).size()-index)*50;
                                        Point[] blocEdge=inst.getPoints();
                                        Point p3=blocEdge[0];
                                        Point p4=blocEdge[1];
                                        Point p4g=new Point(p3.x-70, p4.y-rivi);
                                        //Draw a line from block output to the instruction output
                                        new LDLine().paintBlock(g, edge[0], p4g);
                                    //Else first draw the instruction and then the link from block output to instruction
                                    }else{
                                        // An undrawn instruction is placed at the same fixed x =
                                        // 420 as coils, on the current output row.
                                        Point p3 = new Point(420, (int)edge[0].getY());
                                        //Paint the instruction starting point is instruction y coordinate
                                        Point[] blocEdge=((Instruction) o).paintBlock(g, p3);
                                        //Draw the line from block output to intruction output
                                        new LDLine().paintBlock(g, edge[0], p3);
                                        //If this is the last output of the block ..
                                        if(i == number-1){
                                            //Draw line to intruction starting point
                                            new LDLine(false).paintBlock(g, p2, p3);
                                            //If the instruction reaches lower than the block, extend the block
                                            if(edge[1].y<blocEdge[1].y){
                                                // Changes the y of the shared Point object in place,
                                                // which may also be one of the child's returned
                                                // points.
                                                edge[1].y=blocEdge[1].y;
                                            }
                                            //Set the next instruction y coordinate
                                            edge[0]=blocEdge[0];
                                            //If it is not the last output of the block ..
                                       }else{
                                            //Draw the line to instructions end point. Next output will be drawn below this one
                                            new LDLine(false).paintBlock(g, p2, p3);
                                            // Changes edge[0] in place; after the first pass this
                                            // may be the point that the instruction itself
                                            // returned.
                                            edge[0].y=blocEdge[1].y;
                                       }
                                    }
                            }
                        }
		}
                // Cached so getPoints returns the result of the most recent paint, or null before
                // any paint.
                points = edge;
                return edge;
	}

  //Draw the block
  public void draw(Graphics g) {
      // Draws from the origin; the x and y fields are never used as the starting point.
      paintBlock(g, new Point(0,0), new Point(0, 0));
  }

  public void moveXY(int x, int y) {

  }

  /**
   * Searches child elements depth first and returns the first hit before looking at this block's
   * own table; -1 means not found.
   */
  public int getTR(int trNumber) {
    Object element;
    int number = elements.size();
    for (int i = 0; i < number; i++) {
      element = elements.get(i);
      if (element instanceof TR) {
        int ret = ((TR)element).getTR(trNumber);
        if (ret != -1) {
          return ret;
        }
      }
    }
    Enumeration e=trHash.keys();
    while(e.hasMoreElements()){
      Integer key=(Integer)e.nextElement();
      if(key.intValue()==trNumber){
        return ((Integer)trHash.get(key)).intValue(); 
      }
    }
    return -1;
  }

            /**
             * Every non-null, non-Contact element is cast to TR, so any other Block such as Coil
             * or Instruction throws here; null elements are skipped.
             */
            public void setTRs(int[] trAddresses){
            int number = elements.size();
                for (int i = 0; i < number; i++) {
                        if(elements.get(i) != null && !(elements.get(i) instanceof Contact)){
                            ((TR)(elements.get(i))).setTRs(trAddresses);
                        }
                }
            }

	/**
	 * Gives "{a AND b} -> out". Null elements add nothing but still count for the " AND "
	 * separator position, so the result can end in "AND }".
	 */
	public String toString() {
		String elemString = "";
		String outputString = "";

		int number = elements.size();
		for (int i = 0; i < number; i++) {
			if (i == 0) {
				elemString += "{";

			}
			if (i != number - 1) {
                            // The separator is appended only after a non-null element; a null
                            // element adds nothing.
                            elemString = ((elements.get(i)==null)?elemString + "":elemString + elements.get(i).toString() + " AND ");

			} else {
				elemString = ((elements.get(i)==null)?elemString + "":elemString + elements.get(i).toString() + "}");
				int n = outputs.size();
				for (int j = 0; j < n; j++) {
					Object o = outputs.get(j);
					if (o != null) {
						outputString += " -> " + o;
					}

				}

				return elemString + outputString;
			}

		}
		// Reached only when there are no elements; outputs are then not listed.
		return elemString;
	}

        public Point[] getPoints(){
            return points;
        }

        /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#getDimension() */
        public Dimension getDimension(){
		return new Dimension(width,height);
	}


        public Object getFirstBlock(){
            // The cast throws ClassCastException if the first element is a Contact, since Contact
            // does not implement the Block interface used here only through this cast path… and it
            // is null-tolerant.
            return (Block)elements.get(0);
        }

        public Object getSecondBlock(){
            return (Block)elements.get(1);
        }


	/**
	 * The return type depends on the count: the Vector itself for 2 or more outputs, null for
	 * none, and the single output otherwise.
	 */
	public Object getOutput(){
            if(outputs.size()>1){
		return outputs;
            }else if(outputs.isEmpty()){
                return null;
            //One output
            }else {
                return outputs.get(0);
            }
        }

        /** Set the block output
         *
         * @param obj Output to be set
         */
        public void setOutput(Object obj){
            //Add the output only if it is not already among the outputs
            if(obj!=null && outputs.indexOf(obj)==-1){
                    outputs.add(obj);
            }
	}


        /** Get the height of the block.
	 * @return The height as an int.
	 * @see setHeight(int)
	 */
        public int getHeight(){
                return height;
        }


        public int getWidth(){
		return width;
	}


        public void draw(Graphics g, int par1, int par2){
                // Moves the Graphics origin by (par1 - x, par2 - y) and leaves it moved; the
                // caller must translate back if needed.
                g.translate(par1-x, par2-y);
		draw(g);
	}


     /** The hasXY is used for checking whether the mouse pointer if inside the object or not. It checks the mouse x and y against the objects x, y width and height.
	 *
	 * @param pointX The mouse x coordinate.
	 * @param pointY The mouse y coordinate.
	 * @return Boolean whether the mouse point is inside the objects area.
	 */
	 public boolean hasXY(int pointX, int pointY){
		if (pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height)
			return true;
		else
			return false;
	 }


  public int getX(){
    return x;
  }


  public int getY(){
    return y;
  }


    /** Set the width of the block. Needed to check the clicked coordinates.
	 * @param width The width as int.
	 * @see getWidth()
	 */
	public void setWidth(int width){
		this.width = width;
	}


	 /** Set the height of the block. Mainly needed to check the clicked coordinates.
	 * @param height The height as int.
	 * @see getHeight()
	 */
	public void setHeight(int height){
		this.height = height;
	}
}
