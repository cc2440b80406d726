/*
 * Holds the shapes currently picked in the simulator and tracks their joint bounding box, stored
 * as a centre point plus width and height. redefineDimensions recomputes that box from the shapes,
 * and group and getDimension rely on it. moveXY shifts every shape by the distance the centre
 * moves. A selection registers itself with its simulator through setSimulator, and unselect clears
 * both the shapes' selected flags and the list.
 */
package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;
import java.util.Vector;

public class Selection implements Drawable{

  private Vector elements=new Vector();
  public Simulator simulator;
  private int x;
  private int y;
  private int width;
  private int height;

  public Selection(int x, int y, int width, int height) {

    this.x=x;
    this.y=y;
    this.width=width;
    this.height=height;
  }

  public Shape group(){

    // A single shape is returned as it is rather than wrapped in a new group.
    if (elements.size()==1) return (Shape)elements.elementAt(0);

    // Bounds are refreshed first so the group is placed at the current centre of its members.
    redefineDimensions();
    Shape group=new Shape();

    group.moveXY(x, y);
    group.setWidth(width);
    group.setHeight(height);

    for (int i=0; i<elements.size(); i++){

      group.addShape((Shape)elements.elementAt(i));
    }

    return group;
  }

  public void addElement(Shape e){

    elements.addElement(e);
  }

  public Vector getElements(){

    return elements;
  }

  /**
   * Shape coordinates are centres, so edges are x ± width/2 with integer division. Example: shapes
   * at (10,10) sized 4x6 and (30,20) sized 10x2 give edges 8..35 and 7..21, so width 27, height 14
   * and centre (21,14).
   */
  public void redefineDimensions(){

    int size=elements.size();
    int temp_x1=999999, temp_y1=999999, temp_x2=0, temp_y2=0;

    for (int i=0; i<size; i++){

      Shape shape=(Shape) elements.elementAt(i);
      if (shape.getX()-shape.getWidth()/2 < temp_x1){

        temp_x1=shape.getX()-shape.getWidth()/2;
      }
      if (shape.getY()-shape.getHeight()/2 < temp_y1){

        temp_y1=shape.getY()-shape.getHeight()/2;
      }
      if (shape.getX()+shape.getWidth()/2 >temp_x2){

        temp_x2=shape.getX()+shape.getWidth()/2;
      }
      if (shape.getY()+shape.getHeight()/2 > temp_y2){

        temp_y2=shape.getY()+shape.getHeight()/2;
      }
    }

    width=temp_x2-temp_x1;
    height=temp_y2-temp_y1;
    x=temp_x1+width/2;
    y=temp_y1+height/2;


  }

  public void unselect(){

    int size=elements.size();
    for (int i=0; i<size; i++){

      Shape shape=(Shape) elements.elementAt(i);
      shape.setSelected(false);
    }
    elements.removeAllElements();

  }

  public boolean isEmpty(){

    return elements.isEmpty();
  }

  public void removeElement(Shape shape){


  }

  public Simulator getSimulator(){

    return simulator;
  }

  public void setSimulator(Simulator simulator){

    // A repeat call with the same simulator does nothing.
    if (this.simulator!=simulator){

      this.simulator=simulator;

      if (simulator!=null)
        simulator.setSelection(this);
    }
  }

  // Drawable implementation

  public boolean hasXY(int x, int y){

    int size=elements.size();
    for (int i=0; i<size; i++){

      Shape shape=(Shape) elements.elementAt(i);
      if (shape.hasXY(x, y)){

        return true;
      }
    }

    return false;
  }

  public void draw(Graphics g) {


  }

  public void draw(Graphics g, int offset_x, int offset_y) {


  }

  /**
   * Moves by the difference from the stored centre, so the stored x and y must be current, for
   * example after redefineDimensions. Moving from centre (21,14) to (31,14) shifts each shape 10
   * to the right.
   */
  public void moveXY(int x, int y) {

    int dist_x=x-this.x;
    int dist_y=y-this.y;

    int size=elements.size();
    for (int i=0; i<size; i++){

      Shape shape=(Shape) elements.elementAt(i);
      shape.moveXY(shape.getX()+dist_x, shape.getY()+dist_y);
    }

    this.x=x;
    this.y=y;

  }

  public Dimension getDimension() {

    redefineDimensions();
    return new Dimension(width, height);
  }

  public int getWidth() {

    return width;
  }

  public int getHeight() {

    return height;
  }

  public void setWidth(int width){

    this.width=width;
  }

  public void setHeight(int height){

    this.height=height;
  }

  public int getX() {

    return x;
  }

  public int getY() {

    return y;
  }

  public Selection copy(){

    // The copy and each copied shape are offset by 20 in both directions.
    Selection sel=new Selection(x+20, y+20, width, height);

    int size=elements.size();
    for (int i=0; i<size; i++){

      Shape shape=(Shape) elements.elementAt(i);

      sel.addElement(shape.copy(shape.getX()+20, shape.getY()+20));
    }

    return sel;
  }


}
