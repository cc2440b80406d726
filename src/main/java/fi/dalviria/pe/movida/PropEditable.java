/*
 * Contract for objects whose indexed properties can be read and set, that draw themselves when
 * selected and can be removed; it also fixes a shared selection colour.
 */
package fi.dalviria.pe.movida;

import java.awt.Color;
import java.awt.Graphics;

public interface PropEditable {
    public final static Color SELECTION_COLOR = Color.green;
    public final static String CONTINUOUS_TYPE_LABEL="Continuous type";

    public Object[][] getProperties();
    public void setProperty(int index, Object property) throws IllegalArgumentException;
    public void drawSelected(Graphics g);
    public void setSelected(boolean selected);
    public void remove();
    public Object getProperty(int index);
}
