package fi.dalviria.pe.movida.ld;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

//Class for instructions. The operands are kept as a list of strings.
public class Instruction implements Drawable, Block{

    /**
     * Instruction box with one operand row per operand, each 50 high under the 50-high name row.
     */
    private String instructionName;
    private List instructionOperands;
    private List instructionInputs;
    private List blockInputs;
    private int x;
    private int y;
    private Point[] points;
    private boolean drawn=false;
  // When true, draw puts the instruction to a fixed x position and draws a line to it
  private boolean directAccess = true;

  private int width;
  private int height;
    Hashtable hiddenParams;


    public Instruction(String name, List operands) {
		if (operands != null) {
			// The operand list is copied, so later changes to the caller's list are not seen here.
			instructionOperands = new Vector(operands);
		} else {
			instructionOperands = new Vector();
		}
		instructionInputs = new Vector();
        blockInputs = new Vector();
		instructionName = name;

		x = 0;
		y = 0;
	}

	public void draw(Graphics g) {
                //Put the instruction to a fixed x position
                if(directAccess){
                    x = 420;
                    g.drawLine(0, y + 25, x, y + 25);
                }

		//Begin the name block
		g.draw3DRect(x + 10, y + 10, 50, 30, true);
		//Write the instruction name
		g.drawString("" + instructionName, x + 15, y + 30);
		//Left line
		g.drawLine(x, y + 25, x + 10, y + 25);
    	//Right line
		g.drawLine(x + 60, y + 25, x + 70, y + 25);

        int length = instructionOperands.size();
		//Draw the connecting line
		if (length != 0) {
			//Left line
			g.drawLine(x + 10, y + 40, x + 10, y + 70);
    		//Right line
			g.drawLine(x + 60, y + 40, x + 60, y + 70);
		}

		//Draw all boxes in a row
		for (int i = 0; i < length; i++) {
			//Begin the adress/operand block
			String adress = (String) instructionOperands.get(i);
			g.draw3DRect(x + 10, y + 50 * (i + 1), 50, 49, true);
            //Write the operand
			g.drawString("" + adress, x + 15, y + 30 + 50 * (i + 1));
			g.drawLine(x, y + 25 + 50 * (i + 1), x + 10, y + 25 + 50 * (i + 1));
		}

                // The lower point grows with the operand count: with 2 operands at y = 0 it is (x,
                // 150).
                Point[] edge = {new Point(x + 70, y), new Point(x, y + 50 * (length + 1)) };
                points = edge;
                // Once set this flag is never cleared, so later paints by other blocks only draw a
                // link to this box.
                drawn=true;
	}

    //moveXY moves the instruction to place given in the parameters. Place is spesified by x and y.
    public void moveXY(int x, int y) {
		this.x = x;
		this.y = y;
    }

	/**
         *Paint the Instruction
         *
         * @param g
         * @param p1
         * @return Endpoint of the Instruction
         */

        public Point[] paintBlock(Graphics g, Point p1) {
                // Turned off so the box is drawn at p1 instead of x = 420, then turned back on.
                directAccess = false;
      		x = (int)p1.getX();
      		y = (int)p1.getY();
      		draw(g);
                directAccess = true;
          return points;
	}

        public Point[] getPoints(){
            return points;
        }


	//toString returns the instruction name.
  	public String toString() {
            return instructionName;
	}

        public Point[] paintBlock(Graphics g, Point p1, Point p2){
                return paintBlock(g, p1);
        }


    /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#getDimension() */
    public Dimension getDimension() {
		return new Dimension(width, height);
    }

    //getInputs gives the list of instruction inputs back.
    public List getInputs() {
		return instructionInputs;
    }


    //addInput adds a new input to the same instruction
    public void addInput(String in) {
		instructionInputs.add(in);
    }


    public List getBlockInputs() {
		return blockInputs;
    }

    public void addInputBlock(Block b) {
                blockInputs.add(b);
    }

    public boolean isDrawn(){
        return drawn;
    }

    //getOperands gives the list of operands back. It's much easier to get the data by one function call
    //than separately from every operand
    public List getOperands() {
		return instructionOperands;
    }

    // getInputNumber return the input's number by object
    public int getInputNumber(Block object) {
        // Returns -1 when the block is not one of the inputs.
        return blockInputs.indexOf(object);
    }

       /** Get the height of the instruction.
	 * @return The height as an int.
	 * @see setHeight(int)
	 */
        public int getHeight(){
                return height;
        }


        public int getWidth(){
		return width;
	}

    public void addHiddenParams(Hashtable params) {
      this.hiddenParams = params;
    }

    public Hashtable getHiddenParams() {
      return hiddenParams;
    }

    public void draw(Graphics g, int par1, int par2){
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
                return x ;
          }


          public int getY(){
                return y;
          }


          /** Set the width of the instruction. Needed to check the clicked coordinates.
	   * @param x The width as int.
	   * @see getWidth()
	   */
          public void setWidth(int x){
                width = x;
          }


	   /** Set the height of the instruction. Mainly needed to check the clicked coordinates.
	  * @param y The height as int.
	  * @see getHeight()
	  */
	  public void setHeight(int y){
                height = y;
	  }
}
