/*
 * Declares a Drawable that also offers a no-argument recalculateConnections operation.
 */
package fi.dalviria.pe.movida.analysis.hybrid;

import fi.dalviria.pe.movida.Drawable;

public interface GraphElement extends Drawable {
	public void recalculateConnections();
}
