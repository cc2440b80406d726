package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Connectable;
import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.util.Numbered;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An input or output of an NCES module. It keeps two coordinate sets, one for the module figure
 * and one for the interface view, and getX/getY/moveXY always use the set selected by
 * useInterfaceCoordinates.
 */
public abstract class IO extends NCESElement
  implements Drawable, PropEditable, Connectable, Numbered
{
  /** Property identifiers */
  public static final int  LABEL_PROP = 0;
  public static final int  X_PROP = 1;
  public static final int  Y_PROP = 2;
  public static final int  WIDTH_PROP = 3;
  public static final int  HEIGHT_PROP = 4;
  public static final int CONTINUOUS_PROP = 5;
  /** Debugging and testing */
  private static final Logger logger 
    = Logger.getLogger("IO");
  /**
   * Selected drawing mode
   */
  private boolean selectedMode = false;

  /**
   * The object's data
   */
  private int x, y, height = 10, width = 10;
  private String label = "";
  private int number;
  private List<Numbered> collection;
  /**
   * Interface coordinates: these are kept separate from the real
   * figure so that interface mapping does not change the real figure.
   */
  private int interfaceX = 0, interfaceY = 0;
  /**
   * Indicates which coordinates are used: this is false when the
   * module figure is being drawn, and true when the interface is shown.
   */
  boolean useInterfaceCoordinates = false;
  /**
   * Owning module and connected arcs
   */
  private NCES module;
  private Vector<Arc> outgoingArcs = new Vector<Arc>(),
    incomingArcs = new Vector<Arc>();

  static {
    // Logging is switched off for every instance.
    logger.setLevel(Level.OFF);
  }

  /**
   * All IOs can have labels.
   *
   */
  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getLabel()
  {
    return label;
  }

  /**
   * Returns the "main" module of this IO, that is, the module for
   * which this IO is an input or an output.
   *
   * @return a reference to the NCES module that contains 'this' IO.
   */
  public NCES getModule()
  {
    return module;
  }

  /**
   * Primarily sets the "main" module, that is, the module from which
   * this place is either an input or an output.
   */
  public void setModule(NCES module)
  {
    this.module = module;
    // The module is also registered as this element's owner.
    setOwner(module);
  }
  /**
   * Add outgoing arc.
   * @see fi.dalviria.pe.movida.Connectable#addOutgoingArc(Drawable)
   */
  public void addOutgoingArc(fi.dalviria.pe.movida.Drawable o)
  {
    Arc a = (Arc)o;
    // Adding the same arc twice has no effect.
    if (!outgoingArcs.contains(a))
      outgoingArcs.addElement(a);
  }
  /**
   * Add incoming arc.
   * @see fi.dalviria.pe.movida.Connectable#addIncomingArc(Drawable)
   */
  public void addIncomingArc(fi.dalviria.pe.movida.Drawable o)
  {
    Arc a = (Arc)o;
    if (!incomingArcs.contains(a))
      incomingArcs.addElement(a);
  }
  /**
   * Get outgoing arcs.
   * @see fi.dalviria.pe.movida.Connectable#getOutgoingArcs()
   */
  public Vector<Arc> getOutgoingArcs()
  {
    // This returns the live vector, so changes made by callers affect this IO directly.
    return outgoingArcs;
  }
  /**
   * Get incoming arcs.
   * @see fi.dalviria.pe.movida.Connectable#getIncomingArcs()
   */
  public Vector<Arc> getIncomingArcs()
  {
    return this.incomingArcs;
  }
  /**
   * The object is copied by reference on assignment. What copy
   * constructors do is just to copy the same data again: this method
   * does that. Be careful if you modify the data structures of this
   * class, they need to be reflected in the copy methods.
   *
   * @param p The IO whose data is desired.
   *
   */
  public void copyData(IO p)
  {
    // Only geometry, label and number are copied. Module, arcs, collection and selection state
    // stay with this object.
    x = p.x; y = p.y; width = p.width; height = p.height;
    interfaceX = p.interfaceX; interfaceY = p.interfaceY;
    useInterfaceCoordinates = p.useInterfaceCoordinates;
    label = p.label; number = p.number;
  }
  public boolean compare(Object o)
  {
    if (!(o instanceof IO))
      return false;
    else
    {
      IO other = (IO)o;
      // Equal only when label, number and exact runtime class all match.
      return
        this.label.equals(other.label) &&
        this.number == other.number &&
        this.getClass() == other.getClass()
        ;
    }
  }
  public void draw(Graphics g, int x, int y)
  {
    // The graphics context is translated so that drawing at getX/getY lands at (x,y). The
    // translation is not undone afterwards.
    g.translate(x-getX(), y-getY());
    this.draw(g);
  }
  public void moveXY(int x, int y)
  {
    if (useInterfaceCoordinates)
    {
      interfaceX = x; interfaceY = y;
    }
    else
    {
      this.x = x; this.y = y;
    }
    // Attached arcs are refitted after every move so their ends follow the figure.
    recalculateConnections();
  }
  public Dimension getDimension()
  {
    return new Dimension(width, height);
  }
  public void setXY(int x, int y)
  {
    moveXY(x, y);
  }
  public int getX()
  {
    if (useInterfaceCoordinates)
      return interfaceX;
    else
      return x;
  }
  public int getY()
  {
    if (useInterfaceCoordinates)
      return interfaceY;
    else
      return y;
  }
  public int getHeight()
  {
    return height;
  }
  public int getWidth()
  {
    return width;
  }
  public void setWidth(int width)
  {
    this.width = width;
  }
  public void setHeight(int height)
  {
    this.height = height;
  }
  /**
   * Connects this IO to the given remote IO.
   *
   */
  public abstract Arc connectToIO(IO p);

  public Object[][] getProperties()
  {
    // The rows cover only label, x, y, width and height. x and y are the module coordinates even
    // when interface mode is on.
    Object[][] row = new Object[5][2];
    row[0][0] = "Label"; row[0][1] = label;
    row[1][0] = "x"; row[1][1] = new Integer(x);
    row[2][0] = "y"; row[2][1] = new Integer(y);
    row[3][0] = "width"; row[3][1] = new Integer(width);
    row[4][0] = "height"; row[4][1] = new Integer(height);
    return row;
  }
  public void setProperty(int prop, Object val) throws IllegalArgumentException
  {
    switch(prop)
    {
    case LABEL_PROP:
      String newLabel = (String)val;
      // Labels must be unique among the other members of the collection. A null collection skips
      // the check.
      if (collection != null)
        for (int i = 0; i < collection.size(); i++)
      {
        IO target = (IO)collection.get(i);
        if (target != this)
        {
          if (target.getLabel().equals(newLabel))
            throw new IllegalArgumentException("The proposed label is " +
                                               "already in use");
        }
      }
      label = newLabel;
      break;
    case X_PROP:
      try{
        // A parse failure leaves the old value unchanged. Because the arc refit sits inside the
        // same try, a failure there is also reported as a coordinate error.
        x = Integer.parseInt((String)val);
        recalculateConnections();
      } catch (Exception ex) {
        throw new IllegalArgumentException("Exception defining X " +
                                           "coordinate");
      }
      break;
    case Y_PROP:
      try{
        y = Integer.parseInt((String)val);
        recalculateConnections();
      } catch (Exception ex) {
        throw new IllegalArgumentException("Exception defining Y " +
                                           "coordinate");
      }
      break;
    case WIDTH_PROP:
      try{
        width = Integer.parseInt((String)val);
        recalculateConnections();
      } catch (Exception ex) {
        throw new IllegalArgumentException("Exception defining Width");
      }
      break;
    case HEIGHT_PROP:
      try{
        height = Integer.parseInt((String)val);
        recalculateConnections();
      } catch (Exception ex) {
        throw new IllegalArgumentException("Exception defining Height");
      }
      break;
    }
  }
  public Object getProperty(int prop)
  {
    switch(prop)
    {
    case LABEL_PROP:
      return label;
    case X_PROP:
      return new Integer(x);
    case Y_PROP:
      return new Integer(y);
    case WIDTH_PROP:
      return new Integer(width);
    case HEIGHT_PROP:
      return new Integer(height);
    }
    return null;
  }
  /**
   * Removes all the connected arcs and the reference to the
   * third-party parent
   *
   */
  public void remove()
  {
    // Remove reference from parent
    getModule().removeChildElement(this);

    // Remove all connected arcs
    while (!incomingArcs.isEmpty())
    {
      // This loop ends only because Arc.remove() takes the arc out of this vector via
      // removeConnection(). Without that it would never terminate.
      Arc pa = incomingArcs.firstElement();
      pa.remove();
    }
    while (!outgoingArcs.isEmpty())
    {
      Arc pa = outgoingArcs.firstElement();
      pa.remove();
    }
  }
  /**
   * Sets the selected drawing mode.
   *
   */
  public void setSelected(boolean status)
  {
    selectedMode = status;
  }
  protected boolean getSelectedMode()
  {
    return selectedMode;
  }
  /**
   * @see Connectable#recalculateConnections()
   */
  public void recalculateConnections()
  {
    Iterator<Arc> arcs = incomingArcs.iterator();
    while(arcs.hasNext())
    {
      Arc arc = arcs.next();
      arc.recalculateEndPoints();
    }
    arcs = outgoingArcs.iterator();
    while(arcs.hasNext())
    {
      Arc arc = arcs.next();
      arc.recalculateEndPoints();
    }
  }
  /**
   * @see
   * fi.dalviria.pe.movida.Connectable#removeConnection(java.lang.Object)
   */
  public void removeConnection(Object con)
  {
    incomingArcs.remove(con);
    outgoingArcs.remove(con);
  }
  /**
   * Most relevant method: the intersection point with the given point
   *
   * @param x point x coordinate.
   * @param y point y coordinate.
   * @return an integer array with the intersection point.
   */
  public int[] getIntersectionPoint(int x, int y)
  {
    int rectX = getX(), rectY = getY(), rectHeight = getHeight(),
      rectWidth = getWidth();
    // The centre uses integer division of width and height. slope becomes infinite when x equals
    // the centre, which sends the point to the top or bottom branch.
    double rectCenterX = rectX+rectWidth/2,
      rectCenterY = rectY+rectHeight/2;
    double slope = (y-rectCenterY)/(x-rectCenterX);
    // Add'l point on the left side of the rectangle
    if (rectX >= x && slope >= -1 && slope <= 1)
    {
      // For a 10x10 rectangle at (0,0) and the point (-10,5), the slope is 0 and the result is
      // (0,5) on the left side.
      double intersectionX = rectX, intersectionY = slope*(intersectionX-x)+y;
      return new int[]{(int)intersectionX, (int)intersectionY};
    } // Add'l point on the right side of the rectangle
    else if (rectX+rectWidth < x && slope >= -1 && slope <= 1)
    {
      double intersectionX = rectX+rectWidth,
        intersectionY = slope*(intersectionX-x)+y;
      return new int[]{(int)intersectionX, (int)intersectionY};
    } // Add'l point on the upper side of the rectangle
    else if (rectY > y && Math.abs(slope) >= 1)
    {
      double intersectionY = rectY, intersectionX = (intersectionY-y)/slope+x;
      return new int[]{(int)intersectionX, (int)intersectionY};
    } // Add'l point on the lower side of the rectangle
    else if (rectY+rectHeight < y && Math.abs(slope) >= 1)
    {
      double intersectionY = rectY+rectHeight,
        intersectionX = (intersectionY-y)/slope+x;
      return new int[]{(int)intersectionX, (int)intersectionY};
    } // Add'l point inside the rectangle
    else
    {
      // null is returned when the point lies inside the rectangle's span and no side matched.
      return null;
    }
  }
  /**
   * Returns the center point of the rectangle.
   *
   */
  public Point getMaxCoordinates()
  {
    // Both min and max return the centre of the active coordinate set.
    return new Point(getX()+getWidth()/2, getY()+getHeight()/2);
  }
  /**
   * Returns the same point as getMaxCoordinates().
   *
   */
  public Point getMinCoordinates()
  {
    return getMaxCoordinates();
  }
  /**
   * Interface mode: uses a different set of screen coordinates
   *
   */
  public void setInterfaceMode(boolean mode)
  {
    useInterfaceCoordinates = mode;
    // Arcs are refitted so they follow the coordinate set that has just been switched to.
    recalculateConnections();
  }
  public abstract void setDefaultLabelAndNumber();
  public abstract String getDefaultLabelStart();
  /**
   * What is the default side? This may be inverted in subclasses.
   *
   */
  public boolean getDefaultSide()
  {
    return true;
  }
  public void setNumber(int number)
  {
    this.number = number;
  }
  public int getNumber()
  {
    return number;
  }
  public void setCollection(List col)
  {
    collection = col;
  }
  public List<Numbered> getCollection()
  {
    return collection;
  }
}
