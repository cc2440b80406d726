/*
 * Adds an outline colour and a separate fill colour to a paintable.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.graphics;

import java.awt.Color;

public interface Colorable<A> extends Paintable<A> {

    Color getColor();

    void setColor(Color color);

    Color getFillColor();

    void setFillColor(Color fillColor);
}
