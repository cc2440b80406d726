package fi.dalviria.pe.movida.ld;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;
import java.awt.Point;

// Class for contact. The boolean closedContact tells whether the contact is negated.
public class Contact implements Drawable, Block{

    /**
     * Contact symbol drawn in a 70 by 50 cell; when closedContact is true a diagonal line is drawn
     * between the plates.
     */
    private String memoryAddress;
    private String variableName;
    private boolean closedContact;
    private int x;
    private int y;
    private String label;
    private Point[] points;

    private int width;
    private int height;

    public Contact(int x, int y, String label, boolean closed) {
		this.x = x;
		this.y = y;
		closedContact = closed;
		this.label = label;
    }

    //Draw the contact
    public void draw(Graphics g) {
		//Draw a normal contact
		if(!closedContact){
			//Left line
    			g.drawLine(x+30, y+10, x+30, y+40);
			//Right line
    			g.drawLine(x+40, y+10, x+40, y+40);
    			//Left line
    			g.drawLine(x, y + 25, x + 30, y +25);
    			//Right line
			g.drawLine(x + 40, y + 25, x + 70, y + 25);
			g.drawString(label, x+20, y +8);
		 //Draw a negated contact
		}else{
			//Left line
    			g.drawLine(x+30, y+10, x+30, y+40);
			//Right line
    			g.drawLine(x+40, y+10, x+40, y+40);
    			//Left line
    			g.drawLine(x, y + 25, x + 30, y +25);
    			//Right line
			g.drawLine(x + 40, y + 25, x + 70, y + 25);
    			//Extra line
			g.drawLine(x+31, y+40, x+39, y+10);
			g.drawString(label, x+20, y +8);
		}
    }

    public void moveXY(int x, int y) {
		this.x = x;
		this.y = y;
    }

  	 //Return the label of the contact
  	 public String toString(){
		if(closedContact){
                        return "not_"+label;
		}else{
        		return label;
  		}
	}

        /**
         * Returns null, so callers must use the one-point overload; ANDBlock handles contacts by
         * that route.
         */
        public Point[] paintBlock(Graphics g, Point p1, Point p2){
            return null;
        }

        //Draw the contact
    public Point[] paintBlock(Graphics g, Point p1) {
		x = (int)p1.getX();
		y = (int)p1.getY();
                //If the output was not TR
                if(!(label.indexOf("TR")==0 && label.length()==3))
    		draw(g);
                Point[] edge={new Point(x + 70, y), new Point(x, y + 50)};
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


        public String getLabel(){
                return label;
        }

    	public boolean isClosed(){
           return closedContact;
        }

         /** Get the height of the contact.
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

        public void setMemoryAddress(String memoryAddress) {
            this.memoryAddress = memoryAddress;
        }

        public String getMemoryAddress() {
            return memoryAddress;
        }
}
