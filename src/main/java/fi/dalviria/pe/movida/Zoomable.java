package fi.dalviria.pe.movida;

/**
 * Ratio settings for different methods, files and diagrams.
 */
public interface Zoomable {
    /**
     * Sets the zoom ratio used when drawing.
     */
    void setRatio(int ratio);
}
