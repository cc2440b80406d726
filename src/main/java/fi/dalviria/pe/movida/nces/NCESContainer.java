package fi.dalviria.pe.movida.nces;

/**
 * A class representing a container of NCES elements.
 *
 */
public abstract class NCESContainer extends NCESElement {
	public NCESContainer() {
	}
	
	/**
	 * Subclasses recompute their size from the elements they contain.
	 */
	public abstract void recalculateDimensions();
}
