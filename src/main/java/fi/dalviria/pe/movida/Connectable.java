package fi.dalviria.pe.movida;

import java.util.Vector;

/**
 * An element that arcs start from or end at.
 */
public interface Connectable {
    public void addOutgoingArc(Drawable arc);

    public void addIncomingArc(Drawable arc);

    /**
     * Arcs come back in a raw Vector, so each element is an Object that callers must cast.
     */
    public Vector getOutgoingArcs();

    public Vector getIncomingArcs();

    /** Moves the ends of the connected arcs after this element has moved or changed. */
    public void recalculateConnections();

    public void removeConnection(Object connection);
}
