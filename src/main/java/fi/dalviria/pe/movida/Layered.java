package fi.dalviria.pe.movida;

/**
 * An item drawn on a layer; items on higher layers are drawn over lower ones.
 */
public interface Layered {
    /**
     * Items with higher numbers are drawn later, on top of lower layers.
     */
    public int getLayer();
}
