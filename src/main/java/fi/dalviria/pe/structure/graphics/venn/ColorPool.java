package fi.dalviria.pe.structure.graphics.venn;

import java.awt.Color;
import java.util.Vector;

/**
 * Creates an arbitrary number of colors to be used for Venn Diagram areas
 *
 */
public class ColorPool {

  public static final float DEFAULT_ALPHA = 0.2f;

  private Vector<Color> colors = new Vector<Color>();

  private int nextColor = 0;

  private float opaque = DEFAULT_ALPHA;

  /**
   * @see #createPool(int)
   * @see #nextColor()
   */
  public ColorPool() {
    createPool(2);
  }

  /**
   * Creates as many colors as needed for continuously
   * returning the next one with method nextColor
   *
   */
  public ColorPool(int size) {
    createPool(size);
  }


  /**
   *
   * @param size integer specifying now many colors to create
   * @param opaque float between 0.0 to 1.0 specifying how opaque the colors will be.
   * 0.0 = transparent, 1.0 = opaque
   */
  public ColorPool(int size, float opaque) {
    // Must be set before createPool, which bakes the alpha into each color.
    this.opaque = opaque;
    createPool(size);
  }

  /**
   * @return the next color in pool - if the pool is empty, null is returned
   */
  public Color nextColor() {
    Color c = null;
    if (!colors.isEmpty()) c = colors.get(nextColor);
    nextColor++;
    // Wraps to zero after the last color; with an empty pool the index resets to zero on every
    // call.
    if (nextColor > colors.size() - 1) nextColor = 0;
    return c;
  }


  /**
   * Creates the pool of colors
   *
   * @param size number of colors to create
   */
  public void createPool(int size) {

    int i = 0;
    float r = 0;
    float g = 0;
    float b = 0;

    // colors are created by setting each RGB component (R,G,B) to 0 or 1.
    // meaning black, red, green, blue, cyan, magenta, yellow, or white.
    while (i < size) {
      i++;
      // The counter is incremented before use, so the first color is blue (i=1), then red,
      // magenta, green...; black (i=0) is never produced and after seven colors the pattern
      // repeats.
      b = (i & 1) == 1 ? 1 : 0;
      r = (i & 2) == 2 ? 1 : 0;
      g = (i & 4) == 4 ? 1 : 0;

      colors.add(new Color(r,g,b, opaque));
    }
  }

  public boolean isEmpty() {
    return colors.isEmpty();
  }
}
