package fi.dalviria.pe.structure.graphics.venn;

import java.util.List;
import java.util.Vector;

/**
 * A union of VennAreas and intersections.
 *
 */
public class Union extends PropMap {

  private Vector<PropMap> propMaps = new Vector<PropMap>();

  public Union(List<VennArea> areas) {
    this(areas, new Vector<PropMap>());
  }

  /**
   * The areas give the union's nodes, properties, label and shape; the given maps are stored
   * besides.
   */
  public Union(List<VennArea> areas, Vector<PropMap> intersections) {
    super(areas);
    this.propMaps.addAll(intersections);
  }
}
