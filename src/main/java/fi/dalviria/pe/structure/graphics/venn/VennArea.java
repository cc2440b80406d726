package fi.dalviria.pe.structure.graphics.venn;

import fi.dalviria.pe.structure.graphics.Drawable;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides utilities for defining a visual area in a VennDiagram.
 *
 */
public class VennArea implements Drawable {

  private static final Logger logger = Logger.getLogger("VennArea");


  private static final String EMPTY_SET = "Ø";


  private Property property;
  private Vector<Node> nodes = new Vector<Node>();
  private Shape shape;
  private Shape internalPerimeter;
  private Shape externalPerimeter;
  private Color areaColor;
  private VennDiagram vennDiagram;

  static {
    logger.setLevel(Level.OFF);
  }

  /**
   * Creates a VennArea for nodes that do not fit any property but which
   * are members in venn diagram. Its shape is the diagram's bounds minus
   * the shapes of the diagram's areas.
   */
  public VennArea(VennDiagram vd, Vector<Node> nodes) {
    vennDiagram = vd;
    this.nodes.addAll(nodes);

    // With no property, draw skips this area and white only matters to callers of getColor.
    areaColor = Color.white;
    // The shape is the diagram's bounding rectangle minus every existing area, so this must be
    // built after the property areas are added to the diagram.
    Area a = new Area(new Rectangle2D.Double(vd.getX(), vd.getY(), vd.getWidth(), vd.getHeight()));
    for (VennArea vaa : vd.getAreas()) {
      Area aa = new Area(vaa.getShape());
      a.subtract(aa);
    }
    shape = a;
  }

  /**
   * Creates a VennArea for the given property, containing the property's nodes.
   */
  public VennArea(Shape shape, Shape internalPerimeter, Shape externalPerimeter, Color c, Property p, VennDiagram vd) {
    this.shape = shape;
    this.internalPerimeter = internalPerimeter;
    this.externalPerimeter = externalPerimeter;
    this.areaColor = c;
    this.property = p;
    // The property's nodes are copied at construction, so later changes to the property are not
    // seen.
    nodes.addAll(p.getNodes());
    vennDiagram = vd;

    logger.info("Created Venn area " + p + " with " + nodes.size() + " nodes");
  }




  public void draw(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    if (getProperty() != null) {
      g2.setColor(Color.black);
      g2.draw(shape);
      g2.setColor(areaColor);
      g2.fill(shape);
    }
  }

  public void setWidth(int w) {

  }

  public void setHeight(int h) {

  }

  /**
   * Coordinates and sizes come from the shape's bounds; the setters below do nothing, so the area
   * cannot be moved or resized through them.
   */
  public int getX() {

    return shape.getBounds().x;
  }

  public int getY() {
    return shape.getBounds().y;
  }

  public int getWidth() {
    return shape.getBounds().width;
  }

  public int getHeight() {
    return shape.getBounds().height;
  }

  public void setXY(int x, int y) {

  }

  /**
   * A null shape stands for space outside all properties: the point belongs here only if no other
   * area contains it.
   */
  public boolean hasXY(int x, int y) {
    if (shape == null) {

      // the special case of null which must be regarded as space not
      // contained within any properties
      for (VennArea a : vennDiagram.getAreas()) {
        // Skipping itself avoids infinite recursion, since this area also has a null shape.
        if (a == this) continue;
        if (a.hasXY(x,y)) return false;
      }

      return true;
    } else return shape.contains(x, y);
  }

  public Color getColor() {
    return areaColor;
  }

  public Property getProperty() {
    return property;
  }

  /**
   * @return nodes inside of this venn area - operation is time consuming
   * because it recreates the list of nodes each time.
   */
  public Vector<Node> getNodes() {
    return getNodes(true);
  }

  /**
   * @param createNodes whether to create node list again.
   * @return nodes inside of this venn area
   */
  public Vector<Node> getNodes(boolean createNodes) {
    // Passing false returns the internal list itself, so changes to it alter this area.
    if (createNodes) return new Vector<Node>(nodes);
    else return nodes;
  }

  /**
   * Tells whether the given X,Y coordinate is on the external perimeter
   * of the VennArea
   *
   * @return boolean is x,y on perimeter or not
   */
  public boolean isOnExternalPerimeter(int x, int y) {
    if (externalPerimeter == null) return false;
    else return externalPerimeter.contains(x, y) && !shape.contains(x, y);
  }

  /**
   * Tells whether the given X,Y coordinate is on the internal perimeter
   * of the VennArea
   *
   * @return boolean is x,y on perimeter or not
   */
  public boolean isOnInternalPerimeter(int x, int y) {
    if (internalPerimeter == null) return false;
    else return shape.contains(x, y) && !internalPerimeter.contains(x, y);
  }


  public String toString() {
    String ret = EMPTY_SET;
    if (property != null) ret = property.toString();
    return ret;
  }

  public Point getCenterPoint() {
    // Bounds are integer-truncated, e.g. x=10, width=25 gives centre x=22.
    if (shape == null) return null;
    else {
      Rectangle r = shape.getBounds();
      int x = (int) (r.getX() + r.getWidth() / 2);
      int y = (int) (r.getY() + r.getHeight() / 2);
      return new Point(x, y);
    }
  }

  public Shape getShape() {
    return shape;
  }

  public VennDiagram getDiagram() {
    return vennDiagram;
  }



}
