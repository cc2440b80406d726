/*
 * Models a drawable shape that can contain other shapes as parts, and is edited through indexed,
 * string-valued properties. Drawing, moving, selection, copying, name lookup and XML output all
 * recurse into the parts list, while the parse method rebuilds the same structure from a DOM
 * element. Position is the centre point, with width and height spread evenly around it, and the
 * X/Y setters push the same delta down to every part. Shapes also serve as Swing tree nodes, but
 * their child list is a snapshot that exists only after setParent has built it.
 */
package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.Layered;
import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.PropTreeNode;
import fi.dalviria.pe.movida.XMLRepresentation;
import fi.dalviria.pe.movida.Zoomable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreeNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Being a TreeNode, a shape shows up in a tree both as a parent of its parts and of one editable
 * node per property.
 */
public class Shape implements Drawable, PropEditable, Layered, XMLRepresentation, Zoomable, TreeNode {

  private static Logger logger = Logger.getLogger("Shape");

  static {
    //set logging level
    logger.setLevel(Level.OFF);
  }

  /**
   * Pixel tolerance used by isResizeZone: a point within 2 pixels of an edge counts as being on
   * that edge.
   */
  public static final int MOUSE_MARGIN = 2;

  /**
   * Parts of this shape, each a Shape. addShape is the only method here that appends to it, and it
   * skips duplicates.
   */
  private Vector shapes = new Vector();

  protected String name = "Shape";

  private int width;
  private int height;
  private int ratio = 1;
  protected int layer = 0;
  private int x;
  private int y;
  protected int rotation;
  boolean selected = false;
  public SimulationModel simulationModel;
  protected boolean filled;

  /**
   * True means X and Y values given to setProperty are absolute coordinates; false means they are
   * offsets added to the current position.
   */
  protected boolean modifType = true;

  protected Color backgroundColor = Color.white;
  protected Color foregroundColor = Color.black;
  /**
   * Tree children built by setParent: the parts first, then the 11 property nodes in the order
   * name, x, y, width, height, rotation, layer, filled, foreground, background and modification
   * type.
   */
  private Vector children = new Vector();
  private TreeNode parent;

  /**
   * Rebuilds the child list from scratch and recurses into every part, so one call on the root
   * refreshes the whole subtree. Property values are copied as strings at call time, so later
   * edits appear in the tree only after another call.
   */
  public void setParent( TreeNode parent ) {
    this.parent = parent;
    // Clearing first keeps repeated calls from piling up duplicate children.
    children.removeAllElements();
    for( int i = 0; i < shapes.size(); ++i ) {
      Shape item = (Shape) shapes.elementAt( i );
      item.setParent( this );
      children.addElement( item );
    }
    children.addElement( new PropTreeNode( this, "name",
        getProperty( NAME_PROP ).toString(), NAME_PROP ) );
    children.addElement( new PropTreeNode( this, "x", getProperty( X_PROP ).toString(), X_PROP ) );
    children.addElement( new PropTreeNode( this, "y", getProperty( Y_PROP ).toString(), Y_PROP ) );
    children.addElement( new PropTreeNode( this, "width", getProperty( WIDTH_PROP ).toString(),
        WIDTH_PROP ) );
    children.addElement( new PropTreeNode( this, "height", getProperty( HEIGHT_PROP ).toString(),
        HEIGHT_PROP ) );
    children.addElement( new PropTreeNode( this, "rotation", getProperty( ROT_PROP ).toString(),
        ROT_PROP ) );
    children.addElement( new PropTreeNode( this, "layer", getProperty( LAYER_PROP ).toString(),
        LAYER_PROP ) );
    children.addElement( new PropTreeNode( this, "filled", getProperty( FILLED_PROP ).toString(),
        FILLED_PROP ) );
    // Colours are written as "r,g,b", the same format setProperty parses back.
    children.addElement( new PropTreeNode( this, "foreground", new String( String
        .valueOf( foregroundColor.getRed() )
        + "," + String.valueOf( foregroundColor.getGreen() ) + ","
        + String.valueOf( foregroundColor.getBlue() ) ), FOREGROUND_PROP ) );
    children.addElement( new PropTreeNode( this, "background", new String( String
        .valueOf( backgroundColor.getRed() )
        + "," + String.valueOf( backgroundColor.getGreen() ) + ","
        + String.valueOf( backgroundColor.getBlue() ) ), BACKGROUND_PROP ) );
    children.addElement( new PropTreeNode( this, "modification type (abs)", getProperty(
        MODIFICATION_TYPE_PROP ).toString(), MODIFICATION_TYPE_PROP ) );
  }

  public void save() {
  // nothing to do
  }

  public void setRatio( int ratio ) {
    this.ratio = ratio;
  }

  /**
   * Builds one Shape element with every attribute but the modification type, so a parsed shape
   * always gets the default absolute mode. Only the name is escaped; the rest are numbers and
   * booleans. Parts are nested before the closing tag, e.g. a white-filled part gives
   * background="255,255,255".
   */
  public String getXMLRepresentation() {
    String s = "\n\t<Shape name=\"" + Text.escapeXml( name ) + "\" type=\"" + getType() + "\" x=" + "\"" + x + "\""
        + " y=" + "\"" + y + "\"" + " width=" + "\"" + width + "\"" + " height=" + "\"" + height
        + "\"" + " rotation=" + "\"" + rotation + "\"" + " layer=" + "\"" + layer + "\""
        + " filled=" + "\"" + filled + "\"" + " foreground=" + "\"" + foregroundColor.getRed()
        + "," + foregroundColor.getGreen() + "," + foregroundColor.getBlue() + "\""
        + " background=" + "\"" + backgroundColor.getRed() + "," + backgroundColor.getGreen() + ","
        + backgroundColor.getBlue() + "\"" + " >\n";
    if( !shapes.isEmpty() ) {
      for( int i = 0; i < shapes.size(); ++i ) {
        String ss = ( (Shape) shapes.elementAt( i ) ).getXMLRepresentation();
        s = s + ss;
      }
    }
    s = s + "\t</Shape>\n";
    return s;
  }

  /** creates a shape from the dom node */
  public static Shape parse( Node node ) {
    Shape s = new Shape();
    Node item;
    NamedNodeMap map = node.getAttributes();
    item = map.getNamedItem( "type" );
    if( item == null )
      return null;
    String type = item.getNodeValue();

    //delegate parsing to correct class based on element type
    if( Line.getType().equals( type ) ) {
      return Line.parse( node );
    } else if( Rectangle.getType().equals( type ) ) {
      return Rectangle.parse( node );
    } else if( Oval.getType().equals( type ) ) {
      return Oval.parse( node );
    } else if( Text.getType().equals( type ) ) {
      return Text.parse( node );
    }

    //else handle parsing here
    item = map.getNamedItem( "x" );
    if( item == null )
      return null;
    // The new shape has no model, no parts and absolute mode, so this just stores the value, with
    // no change marking and no propagation.
    s.setProperty( X_PROP, item.getNodeValue() );
    item = map.getNamedItem( "y" );
    if( item == null )
      return null;
    s.setProperty( Y_PROP, item.getNodeValue() );
    item = map.getNamedItem( "width" );
    if( item == null )
      return null;
    s.setProperty( WIDTH_PROP, item.getNodeValue() );
    item = map.getNamedItem( "height" );
    if( item == null )
      return null;
    s.setProperty( HEIGHT_PROP, item.getNodeValue() );
    item = map.getNamedItem( "name" );
    if( item == null )
      return null;
    s.setProperty( NAME_PROP, item.getNodeValue() );
    item = map.getNamedItem( "rotation" );
    if( item == null )
      return null;
    s.setProperty( ROT_PROP, item.getNodeValue() );
    item = map.getNamedItem( "layer" );
    if( item == null )
      return null;
    s.setProperty( LAYER_PROP, item.getNodeValue() );
    item = map.getNamedItem( "filled" );
    if( item == null )
      return null;
    s.setProperty( FILLED_PROP, item.getNodeValue() );
    item = map.getNamedItem( "foreground" );
    if( item == null )
      return null;
    try {
      s.setProperty( FOREGROUND_PROP, item.getNodeValue() );
    } catch( Exception e ) {
      return null;
    }
    item = map.getNamedItem( "background" );
    if( item == null )
      return null;
    try {
      s.setProperty( BACKGROUND_PROP, item.getNodeValue() );
    } catch( Exception e ) {
      return null;
    }
    // Only child elements named Shape become parts. Text nodes are skipped by the name check, and
    // a child that fails to parse is dropped while its parent is kept.
    NodeList list = node.getChildNodes();
    for( int i = 0; i < list.getLength(); i++ ) {
      Node child = list.item( i );
      if( "Shape".equals( child.getNodeName() ) ) {
        Shape child_shape = Shape.parse( child );
        if( child_shape != null )
          s.addShape( child_shape );
      }
    }
    return s;
  }

  public int getLayer() {
    return layer;
  }

  public void setLayer( int newLayer ) {
    layer = newLayer;
  }

  public void sendBack() {
    layer = 0;
  }

  public void sendFront() {
    layer = 0;
  }

  /**
   * Property indices shared by getProperties, getProperty, setProperty and setParent. They are
   * also array rows, so PROP_COUNT must stay one above the highest index.
   */
  public final static int NAME_PROP = 0;

  public final static int X_PROP = 1;

  public final static int Y_PROP = 2;

  public final static int WIDTH_PROP = 3;

  public final static int HEIGHT_PROP = 4;

  public final static int ROT_PROP = 5;

  public final static int LAYER_PROP = 6;

  public final static int FILLED_PROP = 7;

  public final static int FOREGROUND_PROP = 8;

  public final static int BACKGROUND_PROP = 9;

  public final static int MODIFICATION_TYPE_PROP = 10;

  public final static int PROP_COUNT = 11;

  /**
   * Returns label/value pairs indexed by the property constants. Unlike getProperty, colours come
   * back as "r,g,b" strings, e.g. black gives "0,0,0".
   */
  public Object[][] getProperties() {

    Object[][] props = new Object[PROP_COUNT][2];

    props[NAME_PROP][0] = "Name";
    props[NAME_PROP][1] = name;
    props[X_PROP][0] = "x";
    props[X_PROP][1] = new Integer( x );
    props[Y_PROP][0] = "y";
    props[Y_PROP][1] = new Integer( y );
    props[WIDTH_PROP][0] = "width";
    props[WIDTH_PROP][1] = new Integer( width );
    props[HEIGHT_PROP][0] = "height";
    props[HEIGHT_PROP][1] = new Integer( height );
    props[ROT_PROP][0] = "rotation";
    props[ROT_PROP][1] = new Integer( rotation );
    props[LAYER_PROP][0] = "layer";
    props[LAYER_PROP][1] = new Integer( layer );
    props[FILLED_PROP][0] = "filled";
    props[FILLED_PROP][1] = new Boolean( filled );
    props[FOREGROUND_PROP][0] = "Foreg. color";
    props[FOREGROUND_PROP][1] = new String( String.valueOf( foregroundColor.getRed() ) + ","
        + String.valueOf( foregroundColor.getGreen() ) + ","
        + String.valueOf( foregroundColor.getBlue() ) );
    props[BACKGROUND_PROP][0] = "Backg. color";
    props[BACKGROUND_PROP][1] = new String( String.valueOf( backgroundColor.getRed() ) + ","
        + String.valueOf( backgroundColor.getGreen() ) + ","
        + String.valueOf( backgroundColor.getBlue() ) );
    props[MODIFICATION_TYPE_PROP][0] = "modification type (abs)";
    props[MODIFICATION_TYPE_PROP][1] = new Boolean( modifType );
    return props;
  }

  /**
   * Numbers and flags are returned boxed, colours as Color objects, and any unknown index as null.
   */
  public Object getProperty( int index ) {
    Object o;
    switch( index ) {
    case NAME_PROP:
      o = name;
      break;
    case X_PROP:
      o = new Integer( x );
      break;
    case Y_PROP:
      o = new Integer( y );
      break;
    case WIDTH_PROP:
      o = new Integer( width );
      break;
    case HEIGHT_PROP:
      o = new Integer( height );
      break;
    case ROT_PROP:
      o = new Integer( rotation );
      break;
    case LAYER_PROP:
      o = new Integer( layer );
      break;
    case FILLED_PROP:
      o = new Boolean( filled );
      break;
    case FOREGROUND_PROP:
      o = foregroundColor;
      break;
    case BACKGROUND_PROP:
      o = backgroundColor;
      break;
    case MODIFICATION_TYPE_PROP:
      o = new Boolean( modifType );
      break;
    default:
      o = null;
    }
    return o;
  }

  /**
   * Every value except the name is parsed from a String. A non-String is caught as a
   * ClassCastException and rethrown as IllegalArgumentException, but for the name the cast is
   * outside any try. The model is marked changed first, even when parsing later fails or the index
   * is unknown, which is silently ignored.
   */
  public void setProperty( int index, Object value ) throws IllegalArgumentException {
    //mark changed
    if( this.simulationModel != null ) {
      this.simulationModel.setChanged( true );
    }

    switch( index ) {
    case NAME_PROP:
      name = (String) value;
      break;
    // getting & setting of the properties 
    case X_PROP:
      // Parts move by the same delta as this shape. In absolute mode at x=100, setting "150" gives
      // oldX=100 and moves an absolute part at 110 to 110+150-100=160. In relative mode, "5" gives
      // oldX=0, so this shape goes to 105 and that part to 115. A relative-mode part receives just
      // the delta, 5, which it adds in turn.
      try {
        int oldX;
        int xValue = Integer.parseInt( (String) value );
        if( modifType )
          oldX = x;
        else
          oldX = 0;
        if( modifType )
          x = xValue;
        else
          x = x + xValue;
        Shape tempS;
        // If a part rejects its value, this shape's x and any earlier parts have already changed
        // before the exception is rewrapped.
        for( int i = 0; i < shapes.size(); ++i ) {
          tempS = (Shape) shapes.elementAt( i );
          tempS.setProperty( X_PROP, ( "" + ( ( tempS.modifType ? tempS.getX() : 0 ) + xValue - oldX ) ) );
        }

      } catch( Exception e ) {
        throw new IllegalArgumentException( "Exception defining X coordinate" );
      }
      break;
    // Same absolute/relative handling and part propagation as X_PROP, applied to y.
    case Y_PROP:
      try {
        int oldY;
        int yValue = Integer.parseInt( (String) value );
        if( modifType )
          oldY = y;
        else
          oldY = 0;
        if( modifType )
          y = yValue;
        else
          y = y + yValue;
        Shape tempS;
        for( int i = 0; i < shapes.size(); ++i ) {
          tempS = (Shape) shapes.elementAt( i );
          tempS.setProperty( Y_PROP, ( "" + ( ( tempS.modifType ? tempS.getY() : 0 ) + yValue - oldY ) ) );
        }
      } catch( Exception e ) {
        throw new IllegalArgumentException( "Exception defining Y coordinate" );
      }
      break;
    // Size, rotation and layer are stored on this shape only, with no effect on parts.
    case WIDTH_PROP:
      try {
        width = Integer.parseInt( (String) value );
      } catch( Exception e ) {
        throw new IllegalArgumentException( "Exception defining Width" );
      }
      break;
    case HEIGHT_PROP:
      try {
        height = Integer.parseInt( (String) value );
      } catch( Exception e ) {
        throw new IllegalArgumentException( "Exception defining Height" );
      }
      break;
    case ROT_PROP:
      try {
        rotation = Integer.parseInt( (String) value );
      } catch( Exception e ) {
        throw new IllegalArgumentException( "Exception defining Rotation" );
      }
      break;
    case LAYER_PROP:
      try {
        layer = Integer.parseInt( (String) value );
      } catch( Exception e ) {
        throw new IllegalArgumentException( "Exception defining Layer property" );
      }
      break;
    case FILLED_PROP:
      try {
        // Boolean.valueOf gives true only for "true" in any case, so any other text, or null,
        // yields false instead of an error.
        filled = Boolean.valueOf( (String) value ).booleanValue();
      } catch( Exception ex ) {
        throw new IllegalArgumentException( "Exception defining Filled property" );
      }
      break;
    // Splits at the first two commas and strips spaces, so " 12, 34 ,56" gives 12,34,56. With
    // fewer than two commas, indexOf returns -1 and substring throws. A third comma makes parseInt
    // fail, and out-of-range components make the Color constructor throw; all of these become
    // IllegalArgumentException.
    case FOREGROUND_PROP:
      try {
        String r, g, b;
        int cr, cg, cb;
        int f, s;
        r = ( (String) value ).substring( 0, f = ( (String) value ).indexOf( "," ) ).replaceAll(
            " ", "" );
        g = ( (String) value )
            .substring( f + 1, s = ( (String) value ).indexOf( ",", f + 1 ) ).replaceAll( " ", "" );
        b = ( (String) value ).substring( s + 1 ).replaceAll( " ", "" );
        cr = Integer.parseInt( r );
        cg = Integer.parseInt( g );
        cb = Integer.parseInt( b );
        foregroundColor = new Color( cr, cg, cb );
      } catch( Exception e ) {
        throw new IllegalArgumentException( "Exception defining Foreground" );
      }
      break;
    // Same "r,g,b" parsing as the foreground case.
    case BACKGROUND_PROP:
      try {
        String r, g, b;
        int cr, cg, cb;
        int f, s;
        r = ( (String) value ).substring( 0, f = ( (String) value ).indexOf( "," ) ).replaceAll(
            " ", "" );
        g = ( (String) value )
            .substring( f + 1, s = ( (String) value ).indexOf( ",", f + 1 ) ).replaceAll( " ", "" );
        b = ( (String) value ).substring( s + 1 ).replaceAll( " ", "" );
        cr = Integer.parseInt( r );
        cg = Integer.parseInt( g );
        cb = Integer.parseInt( b );
        backgroundColor = new Color( cr, cg, cb );
      } catch( Exception e ) {
        throw new IllegalArgumentException( "Exception defining Background" );
      }
      break;
    case MODIFICATION_TYPE_PROP:
      try {
        modifType = Boolean.valueOf( (String) value ).booleanValue();
      } catch( Exception ex ) {
        throw new IllegalArgumentException( "Exception defining Filled property" );
      }
      break;
    }
  }

  /**
   * Needs a model set beforehand, otherwise this throws NullPointerException.
   */
  public void remove() {
    simulationModel.removeShape( this );
  }

  public void drawSelected( Graphics g ) {
    g.setColor( PropEditable.SELECTION_COLOR );
    // The box is centred with integer division, e.g. width 7 at x=50 starts at 47 and spans 7
    // pixels.
    g.drawRect( x - width / 2, y - height / 2, width, height );
    g.setColor( Color.black );
  }

  /**
   * Selection is passed to every part, so selecting a composite selects its whole subtree.
   */
  public void setSelected( boolean sel ) {
    selected = sel;
    for( int i = 0; i < shapes.size(); i++ ) {
      ( (Shape) shapes.elementAt( i ) ).setSelected( sel );
    }
  }

  /**
   * True when the centred bounding box lies fully within the area starting at (x0, y0). The third
   * argument bounds the horizontal extent and the fourth the vertical one, e.g. a 10-wide shape at
   * x=20 fits from x0=15 with h=10.
   */
  public boolean isInside( int x0, int y0, int h, int w ) {
    return ( ( x - width / 2 >= x0 ) && ( x + width / 2 <= x0 + h ) && ( y - height / 2 >= y0 ) && ( y
        + height / 2 <= y0 + w ) );
  }

  /**
   * A plain shape paints nothing itself; only its parts are drawn.
   */
  public void draw( Graphics g ) {
    for( int i = 0; i < shapes.size(); ++i ) {
      ( (Shape) shapes.elementAt( i ) ).draw( g );
    }
  }

  /**
   *
   * draws the shape translated to the given position
   */
  public void draw( Graphics g, int new_x, int new_y ) {
    // draw copy to screen using translation
    g.translate( new_x - x, new_y - y );
    draw( g );
  }

  /**
   * The offset must be computed from the old position before x and y are overwritten. Each part is
   * moved by the same offset, recursively.
   */
  public void moveXY( int new_x, int new_y ) {
    if( !shapes.isEmpty() ) {
      int xOffset, yOffset;
      xOffset = new_x - x;
      yOffset = new_y - y;
      for( int i = 0, j = shapes.size(); i < j; ++i ) {
        ( (Shape) shapes.elementAt( i ) ).moveXY( ( (Shape) shapes.elementAt( i ) ).getX()
            + xOffset, ( (Shape) shapes.elementAt( i ) ).getY() + yOffset );
      }
    }
    x = new_x;
    y = new_y;
  }

  public Dimension getDimension() {
    return new Dimension( width, height );
  }

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  /**
   * If the shape has parts, asks them. otherwise calculates the hit from the coordinates
   */
  public boolean hasXY( int xCoord, int yCoord ) {
    if( !shapes.isEmpty() ) {
      // try if the shape has parts and if one of them qualifies
      for( int i = 0, j = shapes.size(); i < j; ++i ) {
        if( ( (Shape) shapes.elementAt( i ) ).hasXY( xCoord, yCoord ) )
          return true;
      }
      return false;
    } else {
      return ( ( xCoord >= x - width / 2 ) && ( xCoord <= x + width / 2 )
          && ( yCoord <= y + height ) && ( yCoord >= y - height ) );
    }
  }

  public int getX() {
    return this.x;
  }

  public int getY() {
    return this.y;
  }

  public void setWidth( int newWidth ) {
    this.width = newWidth;
  }

  public void setHeight( int newHeight ) {
    this.height = newHeight;
  }

  public SimulationModel getSimulationModel() {
    return simulationModel;
  }

  /**
   * Only this shape's reference changes. Parts get the model copied in addShape, so parts added
   * earlier keep whatever model they had.
   */
  public void setSimulationModel( SimulationModel simulationModel ) {
    if( this.simulationModel != simulationModel ) {
      this.simulationModel = simulationModel;
    }
  }

  public String toString() {
    return name;
  }

  public void setBackground( Color cB ) {
    this.backgroundColor = cB;
  }

  public void setBackground( int cBR, int cBG, int cBB ) {
    this.backgroundColor = new Color( cBR, cBG, cBB );

  }

  public void setForeground( Color cB ) {
    this.foregroundColor = cB;
  }

  public void setForeground( int cBR, int cBG, int cBB ) {
    this.foregroundColor = new Color( cBR, cBG, cBB );

  }

  protected static String getType() {
    return "Shape";
  }

  protected Vector getShapes() {
    return shapes;
  }

  /**
   * contains uses equals, so re-adding the same part does nothing. A part still named "Shape" is
   * renamed from the current count, so a third part becomes "Shape3". The rename runs through
   * setProperty before the part's model is replaced.
   */
  public void addShape( Shape shape ) {

    if( shapes.contains( shape ) )
      return;

    // if the parts are not yet named, gives to them some kind of names
    if( "Shape".equals( shape.toString() ) ) {
      shape.setProperty( Shape.NAME_PROP, "Shape"
          + (Integer.valueOf( "" + ( shapes.size() + 1 ) ) ).intValue() );
    }
    shape.setSimulationModel( simulationModel );
    shapes.addElement( shape );
  }

  /**
   * Always builds a plain Shape, taking geometry, colours, name, layer, filled and rotation. The
   * modification type, model and selection state are left at their defaults. Parts are copied
   * recursively, keeping their offset from the centre: a part at (110,120) of a shape at
   * (100,100), copied to (0,0), lands at (10,20).
   */
  public Shape copy( int newX, int newY ) {
    Shape result = new Shape();
    // result has no parts yet, so moveXY only sets its coordinates.
    result.moveXY( newX, newY );
    result.setHeight( height );
    result.setWidth( width );
    result.filled = filled;
    result.layer = layer;
    result.name = name;
    result.rotation = rotation;
    result.setBackground( backgroundColor );
    result.setForeground( foregroundColor );

    Shape s0, s1;
    for( int i = 0, j = shapes.size(); i < j; ++i ) {
      // get the "i":th part of the original
      s0 = (Shape) shapes.elementAt( i );
      // insert a copy of it in the same position in relation to the position of the very shape
      s1 = s0.copy( ( s0.getX() - getX() ) + newX, ( s0.getY() - getY() ) + newY );
      result.addShape( s1 );
    }
    return result;
  }

  /**
   * Copies at the current position.
   */
  public Shape copy() {
    return copy( x, y );
  }

  /**
   * Determines whether the coordinates belong to the resizable area of the shape
   */
  public boolean isResizeZone( int newX, int newY ) {
    int upperY, lowerY;
    int upperX, lowerX;
    upperY = y - ( height / 2 );
    lowerY = y + ( height / 2 );
    upperX = x - ( width / 2 );
    lowerX = x + ( width / 2 );
    return ( ( ( Math.abs( upperY - newY ) <= MOUSE_MARGIN ) || ( Math.abs( lowerY - newY ) <= MOUSE_MARGIN ) ) && ( newX >= upperX ) && ( newX <= lowerX ) )
        || ( ( ( Math.abs( upperX - newX ) <= MOUSE_MARGIN ) || ( Math.abs( lowerX - newX ) <= MOUSE_MARGIN ) )
            && ( newY <= lowerY ) && ( newY >= upperY ) );
  }

  /**
   * Cursor for the resizable area of the shape; none for a plain shape
   */
  public Cursor getResizeCursor( int newX, int newY ) {
    return null;
  }

  /**
   * 
   * Just a placeholder function!
   */
  public void adjustShapeSize( int diffX, int diffY, int cursorType ) {

  }

  /**
   * This and the TreeNode accessors below read the snapshot from setParent, which is empty until
   * setParent has run at least once.
   */
  public Enumeration children() {
    return children.elements();
  }

  public boolean getAllowsChildren() {
    return true;
  }

  public TreeNode getChildAt( int index ) {
    // An index outside the snapshot throws ArrayIndexOutOfBoundsException.
    return (TreeNode) children.elementAt( index );
  }

  public int getChildCount() {
    return children.size();
  }

  /**
   * Compares with node.equals, so a null node throws NullPointerException. Returns -1 when no
   * child matches.
   */
  public int getIndex( TreeNode node ) {
    for( int i = 0; i < children.size(); ++i ) {
      if( node.equals( children.elementAt( i ) ) ) {
        return i;
      }
    }
    return -1;
  }

  public TreeNode getParent() {
    return parent;
  }

  /**
   * Reports a branch even when the child list is empty.
   */
  public boolean isLeaf() {
    return false;
  }

  public boolean isSelected() {
    return selected;
  }

  /**
   * Depth-first search that checks this shape before its parts and returns the first shape whose
   * name matches. A matching subtree is searched a second time to return the result.
   */
  public Shape getShape( String name ) {
    if( this.name.equals( name ) )
      return this;
    for( int i = 0; i < shapes.size(); ++i ) {
      Shape s = (Shape) shapes.elementAt( i );
      if( s.getShape( name ) != null )
        return s.getShape( name );
    }
    return null;
  }
}
