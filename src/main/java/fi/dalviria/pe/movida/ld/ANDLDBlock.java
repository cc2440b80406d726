package fi.dalviria.pe.movida.ld;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * Two-element AND block. The second element is drawn starting at the first element's end point,
 * and both are joined to a common end point p2g.
 */
public class ANDLDBlock implements Drawable, Block, TR {
	private Object block1;
  private Object block2;
	private Vector outputs;
	private Point[] points;

  private int x;
  private int y;
  private int width;
  private int height;


    /**
     * Constructor
     *
     * @param obj1 First object
     * @param obj2 Second object
     * @param output Output of the block
     */
	public ANDLDBlock(Object obj1, Object obj2, Object output) {
		this.block1 = obj1;
    this.block2 = obj2;
		outputs = new Vector();
		if (output != null) {
			outputs.add(output);
    }
	}


    //Drawing starts here
    public void draw(Graphics g) {
        paintBlock(g, new Point(0,0), new Point(0, 0));
    }

    public void moveXY(int x, int y) {
    }

  public int getX(){
    return x;
  }


  public int getY(){
    return y;
  }

	/**
         * Paint the block
         *
         * @param g GraphicsObject to paint
         * @return Lowest end point in the Block
         */
	public Point[] paintBlock(Graphics g, Point p1, Point h1) {
		Point p2,h2;
		// The edge array is returned and also cached, so later in-place changes to its points
		// affect what getPoints returns.
		Point[] edge = {p1,h1};
		Vector edgePoints=new Vector();

                // A contact here is drawn at the start point p1.
                if(block1 != null && block1 instanceof Contact){
                        Contact c1 = (Contact)block1;
                        //Paint the contact
                        c1.paintBlock(g, p1);
                        //Next point is initially the ending point of the previous contact
                        p2 = new Point((int)p1.getX()+70, (int)p1.getY());
                        h2 = new Point((int)h1.getX(),(int)h1.getY()+50);
                        edgePoints.add(p2);
                        edgePoints.add(h2);
                //else if block is another and-block
                }else if(block1 != null && block1 instanceof ANDLDBlock && ((ANDLDBlock)block1).getOutput()!=null ){
                    ANDLDBlock block = (ANDLDBlock)block1;
                    //Paint the block
                    Point[] lowerEdge = block.paintBlock(g,  p1, h1);
                    p2 = lowerEdge[0];
                    h2 = lowerEdge[1];
                    edgePoints.add(p2);
                    edgePoints.add(h2);
                 //else if block is an ANDBlock
                }else if(block1 != null && block1 instanceof ANDBlock && ((ANDBlock)block1).getOutput()!=null ){
                    ANDBlock block = (ANDBlock)block1;
                    //Paint the block
                    Point[] lowerEdge = block.paintBlock(g,  p1, h1);
                    p2 = lowerEdge[0];
                    h2 = lowerEdge[1];
                    edgePoints.add(p2);
                    edgePoints.add(h2);
                }else{
                        //Paint the first block and get the points
                        Point[] lowerEdge = ((Block)block1).paintBlock(g, p1, h1);
                        p2 = lowerEdge[0];
                        h2 = lowerEdge[1];
                        edgePoints.add(lowerEdge[0]);
                        edgePoints.add(lowerEdge[1]);
                }

                // When block2 is a contact it is drawn at p2, to the right of the first element.
                if(block2 != null && block2 instanceof Contact){
                        Contact c1 = (Contact)block2;
                        //Paint the contact
                        c1.paintBlock(g, p2);
                        //Initially the starting point of the right side is same as the end point of the left side
                        Point p3 = new Point((int)p2.getX()+70, (int)p2.getY());
                        Point h3 = new Point((int)h2.getX(),(int)h2.getY()+50);
                        edgePoints.add(p3);
                        edgePoints.add(h3);
                //If the block is not a contact
                }else{
                        //Paint the second block and get the points
                        Point[] rightEdge = ((Block)block2).paintBlock(g, p2, h2);
                        Point p3 = rightEdge[0];
                        Point h3 = rightEdge[1];
                        edgePoints.add(rightEdge[0]);
                        edgePoints.add(rightEdge[1]);
                }

                // Always exactly four points: the first and second element's end points and lower
                // points, in that order.
                Point[] cornerPoints = {null, null, null, null};
                for (int i = 0; i < 4; i++) {
                            cornerPoints[i] = (Point)edgePoints.get(i);
                }

                Point p2g = null;
                int p2x = 0;
                int h2y = 0;

                // The join point takes the larger x and the smaller y of the two end points; for
                // (140,0) and (70,50) this gives (140,0).
                if (cornerPoints[0].x > cornerPoints[2].x) {
                    p2x = cornerPoints[0].x;
                } else {
                    p2x = cornerPoints[2].x;
                }
                if (cornerPoints[0].y < cornerPoints[2].y) {
                    h2y = cornerPoints[0].y;
                } else {
                    h2y = cornerPoints[2].y;
                }
                p2g = new Point(p2x, h2y);
                
                Point h2g = null;
                if (cornerPoints[1].y > cornerPoints[3].y) {
                    h2g = cornerPoints[1];
                } else {
                    h2g = cornerPoints[3];
                }
                edge[0] = p2g;
                edge[1] = h2g;

                // Draws a line from each element's end point (indexes 0 and 2) to the shared join
                // point.
                for (int i = 0; i < 4; i+=2) {
                    p1 = cornerPoints[i];
                    new LDLine().paintBlock(g, p1, p2g);
                }
                Point p3 = new Point(p2g.x, p2g.y);

                int number = outputs.size();
		for (int i = 0; i < number; i++) {
			Object o = outputs.get(i);
			if (o != null) {
				if (o instanceof Coil) {
					Coil c = (Coil) o;
                                        Point p4 = new Point(420, edge[0].y);
          			Point[] coilEdge = c.paintBlock(g, p4);
          			new LDLine(false).paintBlock(g, p3, p4);

                                        edge[0] = new Point(p3.x, coilEdge[1].y);
                                        if(i == number-1 && coilEdge[1].y>edge[1].y){
                                            edge[1]=coilEdge[1];
                                        }
				} else if (o instanceof Instruction) {

					Instruction inst = (Instruction) o;
                                        if(inst.isDrawn()){
                                            // Same row offset rule as ANDBlock: if the instruction
                                            // has (n) block inputs and this block is at index (k),
                                            // the offset is (n - k) * 50.
                                            int index=((Vector) inst.getBlockInputs()).indexOf(this);
                                            int rivi=(((Vector) inst.getBlockInputs()).size()-index)*50;
                                            Point[] coilEdge=inst.getPoints();
                                            Point p4=coilEdge[0];
                                            Point p5=coilEdge[1];
                                            Point p4g=new Point(p4.x-70, p5.y-rivi);
                                            new LDLine().paintBlock(g, edge[0], p4g);
                                        }else {
                                            Point p4 = new Point(420, (int)edge[0].getY());
                                            Point[] coilEdge=((Instruction) o).paintBlock(g, p4);

                                            new LDLine().paintBlock(g, edge[0], p4);

                                            if(i == number-1){
                                                new LDLine(false).paintBlock(g, p3, p4);
                                                if(edge[1].y<coilEdge[1].y){
                                                    // Changes the Point object in place; this may be a
                                                    // point that a child element also holds.
                                                    edge[1].y=coilEdge[1].y;
                                                }
                                                edge[0]=coilEdge[0];
                                            }else{
                                                new LDLine(false).paintBlock(g, p3, p4);
                                                edge[0].y=coilEdge[1].y;
                                            }
                                        }

				}

			}
		}

                points = edge;
		return points;

	}

	// The block information as String.
	public String toString() {
              String elemString="";
              // A null element prints as "null".
              elemString+="( "+block1+" AND "+block2+" )";
              int size = outputs.size();
              for(int i=0; i < size; i++){
		  Object o = outputs.get(i);
                  if (o != null) {
                      elemString += " -> " + o;
                      }
                  }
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
            return block1;
        }

	public Object getSecondBlock(){
            return block2;
        }


	// Returns the outputs of the block
	public Object getOutput(){
            if(outputs.size()>1){
            //Return vector of outputs
		return outputs;
            }else if(outputs.isEmpty()){
                return null;
            //Return one output
            }else{
              return outputs.get(0);
            }
        }

        // Set the output of the block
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
                g.translate(par1-x, par2-y);
		draw(g);
	}


     public boolean hasXY(int pointX, int pointY){
		if (pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height)
			return true;
		else
			return false;
	 }

     public int getTR(int trNumber) {
       // Always reports not found and never searches its children, unlike ANDBlock.
       return -1;
     }

    /**
     * Both elements must implement TR; a Contact, a Coil, an Instruction or null throws here.
     */
    public void setTRs(int[] trAddresses){
      ((TR)block1).setTRs(trAddresses);
      ((TR)block2).setTRs(trAddresses);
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
