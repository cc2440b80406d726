package fi.dalviria.pe.movida.ld;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;
import java.awt.Point;

// Class for coil. The boolean closedCoil tells whether the coil is negated.
public class Coil implements Drawable, Block{

    /**
     * Coil output symbol drawn in a 70 by 50 cell; when closedCoil is true a diagonal line is
     * drawn through the circle.
     */
    private String memoryAddress;
    private String variableName;
    private boolean closedCoil;
    private int x;
    private int y;
    private String label;
    private Point[] points;

    private int width;
    private int height;

    public Coil(int x, int y, String label, boolean on) {
		this.x = x;
		this.y = y;
		closedCoil = on;
		this.label = label;
    }

    public int getX(){
            return x;
    }


    public int getY(){
            return y;
    }

    //Draw the coil
    public void draw(Graphics g) {
		//Draw a normal coil
		if(!closedCoil){
			g.drawOval(x + 20, y + 10, 30, 30);
    			//Left line
			g.drawLine(x, y + 25, x + 20, y + 25);
    			//Right line
			g.drawLine(x + 50, y + 25, x + 70, y + 25);
			g.drawString(label, x+20, y +8);
		 //Draw a negated coil
		}else{
			g.drawOval(x + 20, y + 10, 30, 30);
   			 //Left line
			g.drawLine(x, y + 25, x + 20, y + 25);
    			//Right line
			g.drawLine(x + 50, y + 25, x + 70, y + 25);
    			//Extra line
			g.drawLine(x + 20, y + 40, x + 50, y + 10);
			g.drawString(label, x+20, y +8);
		}
    }

    public void moveXY(int x, int y) {
		this.x = x;
		this.y = y;
    }

  	 public String toString(){
		if(closedCoil){
                        return "not_"+label;
		}else{
        		return label;
  		}
	}

        /**
         * Does not draw anything; it only returns the last painted points, or null before the
         * first paint.
         */
        public Point[] paintBlock(Graphics g, Point p1, Point h1){
            return points;
        }

    //Draw the coil
    public Point[] paintBlock(Graphics g, Point p1) {
		// Stores the paint position so later calls to draw and hasXY use it.
		x = (int)p1.getX();
		y = (int)p1.getY();
                //If the output was not TR
                if(!(label.indexOf("TR")==0 && label.length()==3))
                    draw(g);
                // A TR coil is not drawn and adds no height: its lower point is (x, y) instead of
                // (x, y + 50), so the output stack does not grow.
                Point[] edge={new Point(x + 70, y), ((label.indexOf("TR")==0 && label.length()==3)?new Point(x, y):new Point(x, y + 50))};
                points=edge;
		return points;


    }

        public Point[] getPoints(){
            return points;
         }

        /* (non-Javadoc)
	 * @see fi.dalviria.pe.movida.Drawable#getDimension() */
        public Dimension getDimension(){
		return new Dimension(width,height);
	}


        /** Get the height of the coil.
	 * @return The height as an int.
	 * @see setHeight(int)
	 */
        public int getHeight(){
                return height;
        }


        /** Get the width of the coil.
	 * @return The width as an int.
	 * @see setWidth(int)
	 */
	public int getWidth(){
		return width;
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


	/** Set the width of the object. Needed to check the clicked coordinates.
	 * @param width The width as int.
	 * @see getWidth()
	 */
	public void setWidth(int width){
		this.width = width;
	}


	/** Set the height of the object. Mainly needed to check the clicked coordinates.
	 * @param height The height as int.
	 * @see getHeight()
	 */
	public void setHeight(int height){
		this.height = height;
	}
}
