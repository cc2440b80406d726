package fi.dalviria.pe.structure.graphics.venn;

import fi.dalviria.pe.movida.util.Observable;
import fi.dalviria.pe.movida.util.Observer;
import fi.dalviria.pe.movida.util.Taskable;
import fi.dalviria.pe.structure.graphics.Drawable;
import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;
import fi.dalviria.pe.structure.util.Subsets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diagram that show the different property groups of nodes in a network.
 *
 * Venn diagram is usually shown with at most three different properties,
 * whereas Venn-Edwards diagram can be shown for more property groups.
 *
 * Nodes are partitioned into areas according to the combinations of properties they have.
 * Some areas contain only one property and these are called {@code VennArea}s.
 *
 * Diagram can conceptually be thought of as a set theoretical intersection
 * of different property sets (and also a difference between nodes NOT having
 * the properties). In graphical sense the different areas intersect each other.
 *
 * One important invariant is that the diagram contains ALL the nodes from the given
 * graph, even such that have no properties.
 */
public class VennDiagram implements Drawable, Taskable, Observer, Observable
{
    /** Logger. */
    private static final Logger logger = Logger.getLogger("VennDiagram");

    static{
        logger.setLevel(Level.INFO);
    }

    /** The width of the outer perimeter added to diagram areas. */
    private static final int PERIMETER_WIDTH = 4;

    /**
     * Static placement fields.
     */
    public static final int DEFAULT_X0 = 300;
    public static final int DEFAULT_Y0 = 200;
    public static final int DEFAULT_RADIUS = 150;

    /**
     * Placement of the diagram and the radius of one circle.
     */
    private int x0 = DEFAULT_X0;
    private int y0 = DEFAULT_Y0;
    private int radius = DEFAULT_RADIUS;

    private int height = 600;
    private int width = 600;

    /**
     * Indicates if Venn-Edwards diagram should be drawn only with curves.
     */
    private boolean onlyCurves = false;

    /**
     * Indicates the sinus or cosinus basis for curve drawing in Venn-Edwards diagram.
     */
    private boolean cosineCurves = true;

    /**
     * The property groups as a list, which we are currently visualising.
     */
    private Vector<Property> selectedProperties = new Vector<Property>();

    /**
     * The network to which this diagram is reflecting.
     */
    private Network network;

    /**
     * The different property groups as drawn areas.
     */
    private Vector<VennArea> vennAreas = new Vector<VennArea>();

    /**
     * The area intersections.
     */
    private Vector<Intersection> intersections = new Vector<Intersection>();

    /**
     * Indicates whether the diagram should highlight node regions,
     * i.e. fill only the intersections that contain nodes.
     */
    private boolean highlightNodeRegions = false;

    /**
     * Indicates whether some area is highlighted and which one.
     *
     * If null, then none are highlighted, otherwise this is the highlighted area.
     */
    private VennArea highlightedArea = null;

    /**
     * An image with the current contents of Venn diagram.
     *
     * When calling {@code draw} with a graphics context, the image is first
     * constructed and then copied to the canvas.
     */
    private BufferedImage image;

    /**
     * The observers which are observing this diagram.
     */
    private Vector<Observer> observers = new Vector<Observer>();

    /*
     * The following variables are used to construct the
     * Taskable interface for this.
     */
    private int taskStatusMax = 0;
    private int taskStatusCurr = 0;
    private boolean taskStop = false;
    private String taskName = "VennDiagram";
    private long waitTime = 0;

    /**
     * The size set after buildDiagram is x0 + 2*radius by y0 + 2*radius. With the defaults that
     * gives 600 by 500.
     */
    public VennDiagram(Collection<Property> properties, Network n,
                       int x0, int y0, int radius, boolean cosines, boolean curves)
    {
        this.x0 = x0;
        this.y0 = y0;
        this.radius = radius;
        this.cosineCurves = cosines;
        this.onlyCurves = curves;

        this.network = n;
        this.selectedProperties.addAll(properties);

        /*
         * For this to be able to build a diagram, the parameters above must be set before.
         */
        buildDiagram();

        /*
         * Set the default size for the image we are going to construct with the draw() function.
         */
        this.setWidth(x0 + 2 * radius);
        this.setHeight(y0 + 2 * radius);
    }

    /** Construct a diagram from current properties. */
    private void buildDiagram()
    {
        // Up to three properties use circles, or four polygons when there are exactly four. More
        // use the Venn-Edwards layout, which also handles zero properties.
        if(selectedProperties.size() <= 3)
            buildVennDiagram();
        else
            buildVennEdvardsDiagram();

        /*
         * Take care of the extra area not included in any venn area.
         */
        Vector<Node> extraNodes = new Vector<Node>();
        // A node joins the extra area only if it has none of the selected properties. This keeps
        // the rule that every network node belongs to some area.
        for(Node n: network.getNodes(false))
        {
            boolean include = true;
            for(Property p: selectedProperties)
            {
                if(n.getProperties().contains(p))
                {
                    include = false;
                    break;
                }
            }
            if(include)
                extraNodes.add(n);
        }
        // The extra area is added last, after the property areas. getAreasAt depends on that order
        // when it falls back to vennAreas.lastElement().
        VennArea extra = new VennArea(this, extraNodes);
        vennAreas.add(extra);

        /*
         * A new diagram was built, notify.
         */
        this.notifyObservers(Event.DIAGRAM_CHANGED);
    }

    /**
     * Build the Venn diagram areas from the current properties.
     * In parallel, build inner and outer perimeters for each shape.
     */
    private void buildVennDiagram()
    {
        Vector<Shape> shapes = new Vector<Shape>();
        Vector<Shape> innerP = new Vector<Shape>();
        Vector<Shape> outerP = new Vector<Shape>();

        // Clearing here discards the areas of a previous build, so a rebuild through update() does
        // not stack old areas. With zero properties no case matches and only the extra area
        // remains.
        vennAreas.clear();

        switch(selectedProperties.size())
        {
            /*
             * One simple circle.
             */
            case 1:
            {
                int x = x0 - radius;
                int y = y0 - radius;
                Ellipse2D first = new Ellipse2D.Double(x,y,2*radius, 2*radius);
                shapes.add(first);
                getPerimeters(first, innerP, outerP);
                break;
            }
            /*
             * Two circles.
             */
            case 2:
            {
                // Radius is an int, so 3*radius/2 uses integer division before widening. With
                // radius 150, x1 = x0 - 225 and the second circle starts at x0 - 75, so the
                // circles overlap by half a diameter.
                double x1 = x0 - 3*radius/2;
                double y1 = y0 - radius;
                Ellipse2D circle1 = new Ellipse2D.Double(x1,y1,2*radius,2*radius);
                shapes.add(circle1);

                double x2 = x0 - radius/2;
                double y2 = y0 - radius;
                Ellipse2D circle2 = new Ellipse2D.Double(x2,y2,2*radius,2*radius);
                shapes.add(circle2);

                getPerimeters(circle1, innerP, outerP);
                getPerimeters(circle2, innerP, outerP);
                break;
            }
            /*
             * Three circles.
             */
            case 3:
            {
                double x1 = x0 - 3*radius/2;
                double y1 = y0 - radius/2;
                Ellipse2D circle1 = new Ellipse2D.Double(x1,y1,2*radius,2*radius);
                shapes.add(circle1);

                double x2 = x0 - radius/2;
                double y2 = y0 - radius/2;
                Ellipse2D circle2 = new Ellipse2D.Double(x2,y2,2*radius,2*radius);
                shapes.add(circle2);

                double x3 = x0 - radius;
                // The third circle sits one radius above the lower two and is centred
                // horizontally. With radius 150, y3 = y0 - 225 while y1 = y0 - 75.
                double y3 = y0 - radius/2 - radius;
                Ellipse2D circle3 = new Ellipse2D.Double(x3,y3,2*radius,2*radius);
                shapes.add(circle3);

                getPerimeters(circle1, innerP, outerP);
                getPerimeters(circle2, innerP, outerP);
                getPerimeters(circle3, innerP, outerP);
                break;
            }
            /*
             * Four areas.
             */
            case 4:
            {
                int numVertices = 4;
                int[] xpoints = new int[numVertices];
                int[] ypoints = new int[numVertices];

                xpoints[0] = x0;
                ypoints[0] = y0 + radius;

                xpoints[1] = x0 + radius/2;
                ypoints[1] = y0 + radius/2;

                xpoints[2] = x0 - radius/2;
                ypoints[2] = y0 - radius/2;

                xpoints[3] = x0 - radius;
                ypoints[3] = y0;

                shapes.add(new Polygon(xpoints, ypoints, numVertices));

                int[] x2points = new int[numVertices];
                int[] y2points = new int[numVertices];
                for(int i=0; i<numVertices; i++)
                {
                    // The second polygon is the first shifted by radius/4 right and up. With
                    // radius 150 that is 37 pixels, since integer division drops the fraction.
                    x2points[i] = xpoints[i] + radius/4;
                    y2points[i] = ypoints[i] - radius/4;
                }
                shapes.add(new Polygon(x2points, y2points, numVertices));

                int[] x3points = new int[numVertices];
                int[] y3points = new int[numVertices];
                int[] x4points = new int[numVertices];
                int[] y4points = new int[numVertices];
                for(int i=0; i<numVertices; i++)
                {
                    // These first values are overwritten just below. The third and fourth polygons
                    // are mirrors about x0 with their vertices reordered 0,3,2,1, so the winding
                    // still matches the four-vertex perimeter routine.
                    x3points[i] = 2*x0 - xpoints[i];
                    x4points[i] = 2*x0 - x2points[i];

                    y3points[i] = ypoints[i];
                    y4points[i] = y2points[i];
                }
                x3points[0] = xpoints[0];
                x3points[1] = 2*x0 - xpoints[3];
                x3points[2] = 2*x0 - xpoints[2];
                x3points[3] = 2*x0 - xpoints[1];

                x4points[0] = 2*x0 - x2points[0];
                x4points[1] = 2*x0 - x2points[3];
                x4points[2] = 2*x0 - x2points[2];
                x4points[3] = 2*x0 - x2points[1];

                y3points[0] = ypoints[0];
                y4points[0] = y2points[0];

                y3points[1] = ypoints[3];
                y4points[1] = y2points[3];

                y3points[2] = ypoints[2];
                y4points[2] = y2points[2];

                y3points[3] = ypoints[1];
                y4points[3] = y2points[1];

                shapes.add(new Polygon(x3points, y3points, numVertices));
                shapes.add(new Polygon(x4points, y4points, numVertices));

                // Perimeters are added in the same order as the shapes. The loop below pairs
                // shapes, innerP and outerP by index, so the three lists must stay the same length
                // and in step.
                getPerimeters(xpoints, ypoints, innerP, outerP);
                getPerimeters(x2points, y2points, innerP, outerP);
                getPerimeters(x3points, y3points, innerP, outerP);
                getPerimeters(x4points, y4points, innerP, outerP);

                break;
            }
        }

        /*
         * Construct the venn areas from all shapes through color association.
         */
        ColorPool cp = new ColorPool(shapes.size());
        // Area i is tied to selectedProperties.get(i). Shapes must therefore be created in
        // property order.
        for(int i=0; i<shapes.size(); i++)
        {
            Color c = cp.nextColor();
            vennAreas.add(new VennArea(shapes.get(i), innerP.get(i), outerP.get(i), c, selectedProperties.get(i), this));
        }
    }

    /**
     * Build the Venn-Edwards diagram areas from the current properties.
     * In parallel, build inner and outer perimeters for each shape.
     *
     * Unless only curves are requested, the first areas are a circle and
     * one or two bands; the remaining areas are filled (co)sinus curves
     * of rising frequency around the center.
     */
    private void buildVennEdvardsDiagram()
    {
        Vector<Shape> shapes = new Vector<Shape>();
        Vector<Shape> innerP = new Vector<Shape>();
        Vector<Shape> outerP = new Vector<Shape>();

        int numParams = selectedProperties.size();

        /*
         * The number of shapes built before the curves.
         */
        int prop = 0;
        vennAreas.clear();

        if(!onlyCurves)
        {
            /*
             * Draw one circle and up to two bands before the curves.
             */

            if(numParams < 1)
                /*
                 * Nothing to draw without properties.
                 */
                return;

            /*
             * A circle.
             */
            Ellipse2D e = new Ellipse2D.Double(x0 - radius, y0 - radius, 2*radius, 2*radius);
            shapes.add(e);
            this.getPerimeters(e, innerP, outerP);
            prop ++;

            if(numParams < 2)
                return;

            /*
             * A horizontal band.
             */
            Rectangle r = new Rectangle(
                    (int)(x0 - 1.5*radius),
                    y0,
                    3*radius,
                    (int)(1.5*radius));
            shapes.add(r);
            getPerimeters(r, innerP, outerP);
            prop ++;

            // The vertical band appears only when there are at least three properties and cosine
            // curves are used. With sine curves the third property gets a curve instead.
            if(numParams <= 2 || !cosineCurves)
                /*
                 * Ignore drawing the vertical band.
                 */
                ;
            else
            {
                /*
                 * A vertical band.
                 */
                Rectangle r2 = new Rectangle(
                        x0,
                        (int)(y0 - 1.5*radius),
                        (int)(1.5*radius),
                        3*radius);
                shapes.add(r2);
                getPerimeters(r2, innerP, outerP);
                prop ++;
            }
        }

        /*
         * The points for cosine and sine curves.
         */
        double t;
        double r;
        double x, y, x2, y2, x3, y3;

        double z=0;
        double PI = Math.PI;

        /*
         * The number of points in a curve, one per degree.
         */
        final int numPoints = 360;

        /*
         * We are building the points of a polygon.
         */
        int[] xpoints, ypoints, x2points, y2points, x3points, y3points;

        /*
         * First Venn-Edwards curve drawn with raising frequency
         */
        xpoints = new int[numPoints];
        ypoints = new int[numPoints];

        /*
         * The inner and outer perimeter points.
         */
        x2points = new int[numPoints];
        y2points = new int[numPoints];
        x3points = new int[numPoints];
        y3points = new int[numPoints];

        // t is not reset between curves, so each curve starts where the previous one ended. Cos
        // and sin are 2π-periodic, so after 360 steps the angle keeps the same trig values apart
        // from rounding drift.
        t=0;
        for(int i=1; i<=selectedProperties.size()-prop; ++i)
        {
            for (int j = 0; j < numPoints; ++j, t+= PI/180.0)
            {
                if(cosineCurves)
                    z = Math.cos(Math.pow(2.0, i)*t);
                else
                    z = Math.sin(Math.pow(2.0, i)*t);
                // Curve i oscillates around the circle with amplitude radius/2^i and frequency
                // 2^i. With radius 150 and i=1, r ranges from 75 to 225.
                r = z*radius/Math.pow(2.0, i) + radius;

                /*
                 * Set the two inside the curve and respectively outside the curve points.
                 */
                x = Math.abs(r)* Math.cos(t);
                y = Math.abs(r)* Math.sin(t);

                xpoints[j] = (int)x + x0;
                ypoints[j] = (int)y + y0;

                x2 = Math.abs(r - PERIMETER_WIDTH)* Math.cos(t);
                y2 = Math.abs(r - PERIMETER_WIDTH)* Math.sin(t);

                x2points[j] = (int) x2 + x0;
                y2points[j] = (int) y2 + y0;

                x3 = Math.abs(r + PERIMETER_WIDTH)* Math.cos(t);
                y3 = Math.abs(r + PERIMETER_WIDTH)* Math.sin(t);

                x3points[j] = (int) x3 + x0;
                y3points[j] = (int) y3 + y0;
            }
            shapes.add(new Polygon(xpoints, ypoints, numPoints));
            innerP.add(new Polygon(x2points, y2points, numPoints));
            outerP.add(new Polygon(x3points, y3points, numPoints));
        }

        ColorPool cp = new ColorPool(shapes.size());
        // Colours and properties are assigned by index over the circle, bands and curves together.
        // That order matches the order in which properties were consumed.
        for(int i=0; i<shapes.size(); i++)
        {
            Color c = cp.nextColor();
            vennAreas.add(new VennArea(shapes.get(i), innerP.get(i), outerP.get(i), c, selectedProperties.get(i), this));
        }
    }

    /**
     * Construct and add the inner and outer perimeter areas of an ellipse.
     *
     * The only difference in these perimeter areas is the difference in radius they use.
     */
    private void getPerimeters(Ellipse2D e, List<Shape> innerP, List<Shape> outerP)
    {
        Rectangle tmp = e.getBounds();

        /*
         * Construct the inner perimeter area.
         */
        Ellipse2D e2 = new Ellipse2D.Double(
                tmp.getX() + PERIMETER_WIDTH, tmp.getY() + PERIMETER_WIDTH,
                tmp.getWidth() - 2* PERIMETER_WIDTH, tmp.getHeight() - 2* PERIMETER_WIDTH);

        /*
         * Construct the outer perimeter area.
         */
        Ellipse2D e3 = new Ellipse2D.Double(
                tmp.getX() - PERIMETER_WIDTH, tmp.getY() - PERIMETER_WIDTH,
                tmp.getWidth() + 2* PERIMETER_WIDTH, tmp.getHeight() + 2* PERIMETER_WIDTH);

        innerP.add(e2); outerP.add(e3);
    }

    /**
     * Adds perimeter areas, both inside and outside, of a four-vertex polygon.
     */
    private void getPerimeters(int[] xpoints, int[] ypoints, List<Shape> innerP, List<Shape> outerP)
    {
        int numVertices = 4;

        /*
         * Inner perimeter and outer perimeter.
         */
        int[] x2points = new int[numVertices];
        int[] y2points = new int[numVertices];
        int[] x3points = new int[numVertices];
        int[] y3points = new int[numVertices];

        /*
         * Same points as the polygon, except each corner moved
         * 2*PERIMETER_WIDTH inwards.
         */
        x2points[0] = xpoints[0];
        y2points[0] = ypoints[0] - 2* PERIMETER_WIDTH;

        x2points[1] = xpoints[1]  - 2* PERIMETER_WIDTH;
        y2points[1] = ypoints[1];

        x2points[2] = xpoints[2];
        y2points[2] = ypoints[2] + 2* PERIMETER_WIDTH;

        x2points[3] = xpoints[3]  + 2* PERIMETER_WIDTH;
        y2points[3] = ypoints[3];

        /*
         * Same points as the polygon, except each corner moved
         * 2*PERIMETER_WIDTH outwards.
         */
        x3points[0] = xpoints[0];
        y3points[0] = ypoints[0] + 2* PERIMETER_WIDTH;

        x3points[1] = xpoints[1] + 2* PERIMETER_WIDTH;
        y3points[1] = ypoints[1];

        x3points[2] = xpoints[2];
        y3points[2] = ypoints[2] - 2* PERIMETER_WIDTH;

        x3points[3] = xpoints[3]  - 2* PERIMETER_WIDTH;
        y3points[3] = ypoints[3];

        /*
         * Insert two polygons, inner and outer perimeters.
         */
        innerP.add(new Polygon(x2points, y2points, numVertices));
        outerP.add(new Polygon(x3points, y3points, numVertices));
    }

    public boolean getHighlightNodeRegions()
    {
        return highlightNodeRegions;
    }

    public void setHighlightNodeRegions(boolean highlightNodeRegions)
    {
        this.highlightNodeRegions = highlightNodeRegions;

        // The stop flag is cleared before a possible long intersection computation. If that
        // computation is stopped, the cached image is left as it is.
        taskStop = false;
        if(this.highlightNodeRegions)
            getAreaIntersections();
        if(isStopped())
            return;
        image = null;
    }

    /**
     * Highlight given {@code area}.
     */
    public void highlightArea(VennArea area)
    {
        if(vennAreas.contains(area))
        {
            highlightedArea = area;
            // Highlighting an area turns off node-region mode, so createImage takes the
            // single-area branch.
            this.setHighlightNodeRegions(false);
            image = null;
            logger.info("area " + area + " highlighted");
        }
    }

    /**
     * Return the highlighted area, or null if none is highlighted.
     */
    public VennArea getHighlightedArea()
    {
        return highlightedArea;
    }

    /**
     * Revert back to original situtation, ie.
     *
     * <ol>
     *   <li>Stop highlighting previously highlighted Venn area.
     *   <li>Don't highlight node regions
     * </ol>
     */
    public void reset()
    {
        highlightedArea = null;
        this.setHighlightNodeRegions(false);
    }

    /**
     * This is used when building the Venn-Edwards diagram for adding the perimeter
     * of a fixed width.
     *
     * @param r                The rectangle for which to construct the perimeter
     * @param innerPerimeters  The list to which the inner perimeters are added.
     * @param outerPerimeters  The list to which the outer perimeters are added.
     */
    public void getPerimeters(Rectangle r, List<Shape> innerPerimeters, List<Shape> outerPerimeters)
    {
        innerPerimeters.add(new Rectangle(
            r.x + PERIMETER_WIDTH,
            r.y + PERIMETER_WIDTH,
            r.width - 2*PERIMETER_WIDTH,
            r.height - 2*PERIMETER_WIDTH));

        outerPerimeters.add(new Rectangle(
            r.x - PERIMETER_WIDTH,
            r.y - PERIMETER_WIDTH,
            r.width + 2*PERIMETER_WIDTH,
            r.height + 2*PERIMETER_WIDTH));
    }

    public Vector<Intersection> getAreaIntersections()
    {
        return getAreaIntersections(false);
    }

    /**
     * Builds the intersections of the areas of this diagram: one for the
     * area without a property, and one for every subset of the property areas
     * as given by {@code Subsets}.
     *
     * @param recursive      If true, the cache is not used
     * @return  The intersections, or an empty vector if the task was stopped.
     */
    public Vector<Intersection> getAreaIntersections(boolean recursive)
    {
        Vector<VennArea> vennWithoutProperty = new Vector<VennArea>();
        Vector<VennArea> vennWithProperty = new Vector<VennArea>();

        // Intersections are cached and reused until update() clears them or a recursive call
        // forces a rebuild. An empty cache also triggers a rebuild.
        if(recursive || intersections.isEmpty())
        {
            logger.info("Starting to compute area intersections.");
            taskStop = false;
            taskStatusCurr = 0;

            vennWithProperty.addAll(vennAreas);

            // Only the first area without a property is separated out. It becomes the first
            // intersection, and the remaining areas feed the subset enumeration.
            for(VennArea area: vennAreas)
            {
                if(area.getProperty() == null)
                {
                    /*
                     * The diagram has a venn area that has no property, remove it.
                     */
                    vennWithoutProperty.add(area);
                    vennWithProperty.remove(area);
                    break;
                }
            }

            Vector<Vector<VennArea>> subsets = new Subsets<VennArea>(vennWithProperty).getSubsets();
            // The capacity is only a hint. The vector ends up holding the subsets plus one.
            Vector<Intersection> setOfIntersections = new Vector<Intersection>(subsets.size()+2);

            setOfIntersections.add(new Intersection(vennWithoutProperty, this));

            /*
             * Task progress counts the processed subsets.
             */
            taskStatusMax = subsets.size();

            /*
             * Compute all intersections - this is an exponential operation.
             */
            for(Vector<VennArea> currAreas: subsets)
            {
                setOfIntersections.add(new Intersection(currAreas, this));

                taskStatusCurr ++;
                if(isStopped())
                    break;
            }

            // A stopped computation leaves the previous cache untouched and returns an empty
            // vector, not partial results.
            if(isStopped())
                return new Vector<Intersection>();

            logger.info("Computed area intersections.");
            intersections = setOfIntersections;
        }

        return intersections;
    }

    /**
     * Return the area of property {@code p}.
     *
     * If no such property exists, return null.
     *
     * @param p     The property to search for
     * @return      The venn area of property {@code p} or null.
     */
    public VennArea getPropertyArea(Property p)
    {
        for(VennArea area: vennAreas)
            if(area.getProperty() == p)
                return area;

        return null;
    }

    /**
     * Pick two places of interest from the {@code Diagram} tool and
     * return these as a data structure.
     *
     * The first one on the list is the "from" place
     * and the second is the "to" place.
     */
    public Vector<Vector<VennArea>> getFromToAreas(int x, int y)
    {
        Vector<VennArea> from, to;
        from = to = null;

        /*
         * The result vector.
         */
        Vector<Vector<VennArea>> result = new Vector<Vector<VennArea>>();

        /*
         * Check if there is an external perimeter under event and where in relation to center.
         */
        for(VennArea area: vennAreas)
        {
            boolean external, internal;
            external = area.isOnExternalPerimeter(x, y);
            internal = false;

            if(!external)
                /*
                 * Only check for the inner perimeter if we are not in the outer perimeter.
                 */
                internal = area.isOnInternalPerimeter(x, y);

            if(!external && !internal)
                continue;


            Point center = area.getCenterPoint();

            /*
             * This tells the direction of ray we add to x and y.
             * If greater than zero we go right or down, otherwise up or left.
             */
            int directionFactor=-1;
            // Outside the border of an area left of its centre, the walk heads right toward the
            // centre. Inside the border, it heads away from the centre.
            if((x < center.x && external) || (x > center.x && internal))
                /*
                 * We use the higher side of linear equation.
                 */
                directionFactor = 1;

            from = getAreasAt(x, y);

            double stepX = 0.0;
            double stepY = 1.0;
            double offsetY = 0.0;

            if(center.x == x)
                if((center.y < y && external) || (center.y >= y && internal))
                    /*
                     * The point is below the center and it's in the external perimeter.
                     * Which means we should draw a line towards north on the graph,
                     * i.e. negative y
                     */
                    directionFactor = -1;
                else
                    directionFactor = 1;
            else
            {
                /*
                 * The stepX and stepY are the x and y points of the unit vector which starts
                 * at (x,y).
                 */
                stepX = 1;
                // Dividing by center.x - x is safe because the equal case is handled above. The
                // step is the unit vector of the line from the point toward the centre.
                double slope = (double)(center.y - y)/(center.x - x);
                stepY = stepX*slope;

                /*
                 * Normalize the vector.
                 */
                double length = Math.sqrt(Math.pow(stepX,2) + Math.pow(stepY, 2));
                stepX = stepX/length;
                stepY = stepY/length;
            }

            /*
             * The line that used to pass through center and current point,
             * is added a bunch of units with the computed direction factor.
             */
            double dx = x;
            double dy = y;
            // The walk moves in one-pixel steps until it enters the area from outside, or leaves
            // it from inside. If the ray never crosses the boundary, the loop does not end.
            do
            {
                dx = dx + stepX*directionFactor;
                dy = dy + stepY*directionFactor;
            }
            while((!area.hasXY((int)dx, (int)dy) && external)
                    || (area.hasXY((int)dx, (int)dy) && internal));
            to = getAreasAt((int) dx, (int) dy);
        }

        result.add(from);
        result.add(to);

        return result;
    }

    public void draw(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;

        if(image == null)
            this.createImage();

        // The image is cached and rebuilt only after something sets it to null.
        g.drawImage(image, 0, 0, null);
    }

    /**
     * Creates an image instance from current diagram.
     */
    private void createImage()
    {
        image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);

        Graphics2D g = image.createGraphics();

        /*
         * Set white background.
         */
        g.setColor(Color.white);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        if(highlightedArea != null)
        {
            /*
             * Some area should be highlighted, draw only it and the
             * others its edges.
             */
            for(VennArea area: vennAreas)
            {
                if(area.getProperty() == null)
                    continue;

                if(highlightedArea == area)
                    area.draw(g);
                else
                {
                    g.setColor(Color.black);
                    g.draw(area.getShape());
                }
            }
        }
        else if(!getHighlightNodeRegions())
        {
            /*
             * Normal mode, draw all areas.
             */
            for(VennArea area: vennAreas)
                area.draw(g);
        }
        else
        {
            /*
             * Node highlight mode, draw only the outlines and the intersections.
             */
            for(VennArea area: vennAreas)
            {
                Shape shape = area.getShape();

                /*
                 * Outline the property areas; the extra area is left out.
                 */
                if(area.getProperty() != null)
                {
                    g.setColor(Color.black);
                    g.draw(shape);
                }
            }

            // Only intersections that hold nodes and at least one property are filled. Each colour
            // fills the same region, so the last colour drawn is the one left visible.
            for(Intersection inter: this.getAreaIntersections())
            {
                /*
                 * Draw only the intersections that have nodes and properties.
                 */
                if(inter.getNumberOfNodes() > 0 && !inter.getProperties().isEmpty())
                {
                    Area area = inter.getArea();

                    /*
                     * Draw all the colors with the nodes.
                     */
                    for(Color c: inter.getColors())
                    {
                        g.setColor(c);
                        g.fill(area);
                    }
                }
            }
        }
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getX()
    {
        return 0;
    }

    public int getY()
    {
        return 0;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setXY(int x, int y)
    {
    }

    public boolean hasXY(int x, int y)
    {
        return this.getX() <= x && this.getX() + this.getWidth() >= x &&
               this.getY() <= y && this.getY() + this.getHeight() >= y;
    }

    /**
     * Return the areas that have coordinate {@code x,y}.
     *
     * A point can be in more than one area, due to perimeters which
     * are in the areas and areas being inside other areas.
     */
    public Vector<VennArea> getAreasAt(int x, int y)
    {
        Vector<VennArea> list = new Vector<VennArea>();

        // The bounds test is centred on x0,y0 using half the width and height, unlike hasXY, which
        // starts at 0,0.
        if(!(x >= x0 - width/2 && x <= x0 + width/2 &&
             y >= y0 - height/2 && y <= y0 + height/2))
            return list;

        for(VennArea a: vennAreas)
            if(a.hasXY(x, y))
                list.add(a);

        /*
         * The point was in the diagram, but no other area than
         * the extra area. As the one under area is always last,
         * return that.
         */
        if(list.isEmpty())
            list.add(vennAreas.lastElement());

        return list;
    }

    public List<VennArea> getAreas()
    {
        // The returned list is a read-only view, but later rebuilds still show through it.
        return Collections.unmodifiableList(vennAreas);
    }

    /*
     * Taskable interface.
     */

    public String getTaskName()
    {
        return taskName;
    }

    public void stopTask()
    {
        taskStop = true;
    }

    public boolean isStopped()
    {
        return taskStop;
    }

    public int getMaxStatus()
    {
        return taskStatusMax;
    }

    public int getCurrentStatus()
    {
        return taskStatusCurr;
    }

    public void pauseFor(long time)
    {
        waitTime = time;
    }

    /*
     * Observer Interface.
     */

    public void update(Observable obs, Object arg)
    {
        /*
         * The observed object changed.
         */
        intersections.clear();
        image = null;

        /*
         * Rebuild a new venn diagram.
         */
        buildDiagram();
    }

    /*
     * Observable interface.
     */
    public void addObserver(Observer o)
    {
        // Duplicate registrations are ignored, so each observer is notified once.
        if(!observers.contains(o))
            observers.add(o);
    }

    public void deleteObserver(Observer o)
    {
        observers.remove(o);
    }

    public void notifyObservers(Object arg)
    {
        for(Observer o: observers)
            o.update(this, arg);
    }

    /**
     * Diagram event types.
     */
    public static enum Event
    {
        /** The diagram was rebuilt. */
        DIAGRAM_CHANGED;
    }

    /**
     * Diagram methods.
     */
    public static enum DiagramType
    {
        VENN,
        VENN_EDWARDS;
    }
}
