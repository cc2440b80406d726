/*
 * Models the region of a Venn diagram that is shared by a given set of areas and lies outside
 * every other area of the diagram. The constructor derives the label, colors and member nodes from
 * those areas and from the whole diagram. The shape is built lazily through the inherited getArea,
 * which calls the overridden computeArea once. Instances sort by how many properties they combine,
 * then by label.
 */
package fi.dalviria.pe.structure.graphics.venn;

import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;

import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for Intersections of Venn Areas
 *
 */
public class Intersection extends PropMap implements Comparable<Intersection> {
  private static final Logger logger = Logger.getLogger("Intersection");

  private static final String EMPTY_SET = "Ø";

  private Vector<PropMap> propMaps = new Vector<PropMap>();


  static {
    logger.setLevel(Level.OFF);
  }

  public Intersection(List<VennArea> vennAreasList, VennDiagram vd) {
    this(vennAreasList, new Vector<PropMap>(), vd);
  }

  /**
   * The label joins the property texts with AND, so areas A and B give "A AND B". An area with no
   * property replaces the label with the empty-set symbol. Colors are collected for every area,
   * whether or not it has a property.
   */
  public Intersection(List<VennArea> vennAreasList, List<PropMap> propMaps, VennDiagram vd) {
    this.propMaps.addAll(propMaps);
    vennAreas.addAll(vennAreasList);

    string = "";
    aliasString = "";
    for (int i = 0; i < vennAreasList.size(); i++) {
      VennArea a = vennAreasList.get(i);
      Property prop = a.getProperty();
      if (prop != null) {
        properties.add(prop);
        string += prop;
        aliasString += prop.getName();
        if (i < vennAreasList.size() - 1) {
          string += " AND ";
          aliasString += " AND ";
        }
      } else {
        string = EMPTY_SET;
        aliasString = string;
      }

      colors.add(a.getColor());
    }


    // a node belongs to the intersection when it has all of the intersection's
    // properties and none of the properties of the other areas in the diagram.

    // create list of disjoint properties
    ArrayList<Property> disjointProps = new ArrayList<Property>();
    // Disjoint properties belong to diagram areas outside this intersection. With diagram areas A,
    // B and C and an intersection of A and B, only C is disjoint.
    for (VennArea va : vd.getAreas()) {
      Property p = va.getProperty();
      if (p != null) {
        if (!properties.contains(p)) disjointProps.add(p);
      }
    }

    // see if we can found nodes that do not have disjoint properties
    for (VennArea va : vennAreasList) {
      List<Node> nodes = va.getNodes();

      for (Node n : nodes) {
        List<Property> props = n.getProperties();

        boolean add = true;

        // A node is kept only if it carries every property here and none of the disjoint ones. In
        // the example above, a node with A and B is added but one with A, B and C is not. The
        // contains check stops a node reached through several areas from being added twice.
        if (props.containsAll(properties)) {
          if (!this.nodes.contains(n)) {

            for (Property p : disjointProps) {
              if (props.contains(p)) {
                add = false;
                break;
              }
            }

            if (add) this.nodes.add(n);
          }
        }
      }
    }
  }

  @Override
  protected void computeArea() {
    // With no areas the result is an empty shape rather than null, which keeps getArea from
    // returning null.
    if (vennAreas.isEmpty()) {
      area = new Area();
      return;
    }
    // The diagram is reached through the first area, so all areas are expected to belong to the
    // same diagram. The shapes are then intersected in list order.
    VennDiagram vd = vennAreas.firstElement().getDiagram();
    area = new Area(vennAreas.firstElement().getShape());
    for (int i = 0; i < vennAreas.size() - 1; i++) {
      Shape nextArea = vennAreas.get(i+1).getShape();
      area.intersect(new Area(nextArea));
    }

    // subtract all other venn areas worked on ...
    for (VennArea a : vd.getAreas()) {
      // Removing every area not in this intersection leaves only the part where exactly these
      // areas overlap.
      if (!vennAreas.contains(a)) {
        area.subtract(new Area(a.getShape()));
      }
    }
  }

  @Override
  public String toString() {
    return toString(false);
  }

  @Override
  public String toString(boolean alias) {
    if (alias) return aliasString;
    else return string;
  }

  @Override
  public int compareTo(Intersection ep) {
    // Fewer properties sort first, then a shorter label, then the label's string order. So "A"
    // precedes "A AND B", and "A AND B" precedes "A AND C".
    if (this.properties.size() < ep.properties.size()) {
      return -1;
    } else if (this.properties.size() > ep.properties.size()) {
      return 1;
    } else if (this.string.length() < ep.string.length()) {
      return -1;
    } else if (this.string.length() > ep.string.length()) {
      return 1;
    } else return this.string.compareTo(ep.string);
  }
}
