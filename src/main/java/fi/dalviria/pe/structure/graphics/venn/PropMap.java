/*
 * Groups one or more Venn areas with their properties, nodes, colors and a text label, and serves
 * as the base of Intersection and Union. The public constructor fills these from the areas. The
 * shape is derived on first request and cached, so subclasses change only computeArea to define
 * their region. countConnectionsTo compares the node sets of two maps.
 */
package fi.dalviria.pe.structure.graphics.venn;

import fi.dalviria.pe.structure.network.Connection;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;

import java.awt.Color;
import java.awt.geom.Area;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for mapping properties to Venn Areas.
 *
 */
public class PropMap {
  private static Logger logger = Logger.getLogger("PropMap");

  protected Vector<VennArea> vennAreas = new Vector<VennArea>();

  protected Vector<Property> properties = new Vector<Property>();
  protected Vector<Node> nodes = new Vector<Node>();

  protected Area area = null;
  protected Vector<Color> colors = new Vector<Color>();

  protected String string, aliasString;

  static {
    logger.setLevel(Level.OFF);
  }


  /**
   * Leaves all lists empty and both labels null, so a subclass using it must set the labels
   * itself, as Intersection does.
   */
  protected PropMap() {

  }

  public PropMap(List<VennArea> vennAreas) {
    string = "";
    aliasString = "";
    // Labels join property texts with commas, for example "A, B". An area without a property adds
    // nothing to the labels but still contributes its color and nodes. Nodes are appended per area
    // without removing repeats, so a node in two areas appears twice here and in getNumberOfNodes.
    for (int i = 0; i < vennAreas.size(); i++) {
      VennArea a = vennAreas.get(i);
      Property prop = a.getProperty();
      this.vennAreas.add(a);
      colors.add(a.getColor());

      if (prop != null) {
        properties.add(prop);
        string += prop;
        aliasString += prop.getName();
        if (i < vennAreas.size() - 1) {
          string += ", ";
          aliasString += ", ";
        }
      }

      nodes.addAll(a.getNodes());
    }
  }

  /**
   * The getters return the internal vectors themselves, so changes made through them alter this
   * map.
   */
  public Vector<VennArea> getAreas() {
    return vennAreas;
  }

  public Vector<Color> getColors() {
    return colors;
  }

  /**
   * @return the area of this PropMap, may be empty. (non-null).
   */
  public Area getArea() {
    // The area is computed only once, so later changes to the areas' shapes are not reflected in
    // the cached result.
    if (area == null) computeArea();
    return area;
  }

  /**
   * Computes all VennAreas contributing to this PropMap. The contributions
   * are OR'd
   */
  protected void computeArea() {

    logger.info("computing area of " + this);

    area = new Area();
    // Areas without a shape are skipped, so the result is the union of the remaining shapes, or an
    // empty area if none remain.
    for (VennArea va : vennAreas) {
      if (va.getShape() == null) continue;
      Area a = new Area(va.getShape());
      logger.info("adding area of " + va + " empty: " + a.isEmpty());
      area.add(a);
    }
  }

  public Vector<Property> getProperties() {
    return properties;
  }

  public Vector<Node> getNodes() {
    return nodes;
  }

  public int getNumberOfNodes() {
    return nodes.size();
  }

  @Override
  public String toString() {
    return toString(false);
  }

  public String toString(boolean alias) {
    String ret = "";
    if (alias) ret = aliasString;
    else ret = string;

    return ret;
  }

  /**
   * Counts the outgoing connections from the nodes of this PM to the nodes of pm
   */
  public int countConnectionsTo(PropMap pm) {
    int ctr = 0;
    // Each outgoing connection whose target is among pm's nodes counts once, so two nodes with one
    // such connection each give 2. Membership is checked by a linear search of pm's node list.
    for (Node n : nodes) {
      List<Connection> conns = n.getOutgoingConnections();
      for (Connection c : conns) {
        Node to = c.getTo();
        if (pm.getNodes().contains(to)) ctr++;
      }
    }
    return ctr;
  }
}
