package fi.dalviria.pe.structure.graphics.venn;

import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

/**
 * The intersection of a list of Venn areas.
 */
public class VennIntersection
{
    private static final String EMPTY_SET = "\u00d8";

    /**
     * The areas that form this intersection.
     */
    private Vector<VennArea> vennAreas;

    /**
     * The properties that this intersection of nodes has.
     */
    private Vector<Property> properties;

    /**
     * The colors associated with the nodes as in the area that is
     * represented by this intersection-element.
     */
    private Vector<Color> propColors;

    /**
     * The number of nodes in this intersection.
     */
    private int numberOfNodes;

    /**
     * The nodes that this element represents.
     */
    private Vector<Node> nodes;

    public VennIntersection(List<VennArea> areas)
    {
        this.vennAreas = new Vector<VennArea>();
        this.properties = new Vector<Property>();
        this.propColors = new Vector<Color>();
        this.nodes = new Vector<Node>();

        vennAreas.addAll(areas);

        for(VennArea area: areas)
        {
            Property prop = area.getProperty();
            if(prop != null)
                properties.add(prop);

            // A colour is recorded for every area, including one without a property. The colour
            // list can therefore be longer than the property list.
            propColors.add(area.getColor());
        }

        /*
         * Compute the nodes this object represents.
         */
        if(!areas.isEmpty())
        {
            nodes.addAll(areas.get(0).getNodes());
            for(VennArea area: areas)
                nodes.retainAll(area.getNodes());
        }
    }

    public Vector<VennArea> getAreas()
    {
        return this.vennAreas;
    }

    public Vector<Node> getNodes()
    {
        return this.nodes;
    }

    public Vector<Color> getColors()
    {
        return this.propColors;
    }

    public String toString()
    {
        String s = "";
        for(Property p: properties)
        {
            s += p.toString();
            // This compares by identity with the last element. If the same property appears twice,
            // the AND placement may differ.
            if(p != properties.lastElement())
                s += " AND ";
        }

        // An intersection with no properties is shown as the empty-set sign.
        if(properties.isEmpty())
            s = EMPTY_SET;

        return s;
    }
}
