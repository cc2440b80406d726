package fi.dalviria.pe.movida;

import java.util.List;

import fi.dalviria.pe.movida.nces.NCESElement;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;

/**
 * A group of drawn NCES elements that an NCES can be made from and that owns its elements.
 */
public interface DrawableCollection {
    /**
     * Places and transitions come in their own lists. getDrawables holds the other drawn elements,
     * such as arcs.
     */
    public List<Place> getPlaces();

    public List<Transition> getTransitions();

    /** The other drawn elements, such as the arcs between the places and transitions. */
    public List<Drawable> getDrawables();

    public void removeChildElement(NCESElement element);
}
