/*
 * Declares a model editor's operations: access to its draw area, storing undo for one, removing
 * the selection, centring on a drawable and repainting.
 */
package fi.dalviria.pe.movida.util;

import fi.dalviria.pe.movida.DrawArea;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Graphics;

/**
 * Interface for model editors
 */
public interface Editor {

	public void storeUNDO(DrawArea drawArea);

	public DrawArea getDrawArea();

	public void removeSelectedElement();

	public void centerViewOn(Drawable source);

	public Graphics getGraphics();

	public void update(Graphics g);

}
