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
   * Only the given maps are stored; the areas argument is not used, so the inherited lists stay
   * empty.
   */
  public Union(List<VennArea> areas, Vector<PropMap> intersections) {
    this.propMaps.addAll(intersections);
  }
}
