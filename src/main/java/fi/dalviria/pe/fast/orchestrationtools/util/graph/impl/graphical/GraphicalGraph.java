/*
 * Keeps a directed graph of positioned nodes and links that can paint itself, answer hit tests and
 * lay itself out. Nodes and links live in two lists. addLink wires a new link into both endpoint
 * nodes and the link list, and the copy constructor rebuilds another graph through it. paint and
 * getPaintableAt walk nodes first and links second. organizeGraph places the nodes connected to a
 * start node in breadth-first rows and then sizes the graph to fit. The node and link lists are
 * handed out directly, so deleteNode and callers change the same lists that painting and layout
 * read.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.GraphVisitor;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.utilities.graphics.AbstractPaintable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GraphicalGraph<V, E> extends AbstractPaintable<GraphicalGraphElement<V, E>>
        implements Graph<V, E>, GraphicalGraphElement<V, E> {

    /**
     * Node order matters: it is the iteration, paint and hit-test order, and the copy constructor
     * relies on it matching the source graph's iteration order.
     */
    private List<GraphicalNode<V, E>> nodes = new ArrayList<>();
    /**
     * Holds every link added through addLink; deleteNode removes the links touching a deleted
     * node.
     */
    private List<GraphicalLink<V, E>> links = new ArrayList<>();

    /**
     * Set on the Graphics before anything is painted; GraphicalLink.paint replaces it with the
     * link's own color on a copied context.
     */
    private Color color = Color.BLACK;
    private Color fillColor = Color.WHITE;

    /**
     * Scratch point reused by organizeGraph to receive each link's center without allocating one
     * per link.
     */
    private Point temporaryPoint = new Point();

    public GraphicalGraph() {
        // Do nothing.
    }

    /**
     * Each original node becomes a new GraphicalNode holding the same object, and links are
     * recreated between the copies by position. originalNodes and nodes grow in step, so index i
     * in one matches index i in the other.
     */
    public GraphicalGraph(Graph<V, E> graph) {
        List<Node<V, E>> originalNodes = new ArrayList<>(graph.getNodeCount());

        // Clone all of the nodes.
        for (Node<V, E> originalNode : graph) {

            originalNodes.add(originalNode);

            nodes.add(new GraphicalNode<>(originalNode.getObject()));
        }

        for (Link<V, E> originalLink : graph.getLinks()) {
            Node<V, E> originalSource = originalLink.getSource();
            Node<V, E> originalDestination = originalLink.getDestination();

            // indexOf compares with equals and returns the first match; an endpoint that the
            // iteration never yielded gives -1, and nodes.get then throws
            // IndexOutOfBoundsException.
            int sourceIndex = originalNodes.indexOf(originalSource);
            int destinationIndex = originalNodes.indexOf(originalDestination);

            Node<V, E> newSource = nodes.get(sourceIndex);
            Node<V, E> newDestination = nodes.get(destinationIndex);

            // addLink is used so the copied endpoint nodes also get the link in their incoming and
            // outgoing lists, not only this graph's list.
            addLink(newSource, newDestination, originalLink.getObject());
        }
    }

    @Override
    public List<GraphicalLink<V, E>> getLinks() {
        return links;
    }

    @Override
    public GraphicalNode<V, E> addNode(V nodeObject) {
        GraphicalNode<V, E> graphicalNode = new GraphicalNode<>(nodeObject);
        nodes.add(graphicalNode);

        return graphicalNode;
    }

    @Override
    public int getNodeCount() {
        return nodes.size();
    }

    @Override
    public GraphicalLink<V, E> addLink(Node<V, E> source, Node<V, E> destination, E object) {
        GraphicalLink<V, E> link = new GraphicalLink<>(source, destination, object);
        source.addOutgoingLink(link);
        destination.addIncomingLink(link);

        links.add(link);

        return link;
    }

    @Override
    public void clear() {
        links.clear();
        nodes.clear();
    }

    @Override
    public Iterator<Node<V, E>> iterator() {
        // Walks the live node list by index and rereads its size on each hasNext, so nodes
        // appended during iteration are visited; remove is not supported.
        return new Iterator<Node<V, E>>() {

            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < nodes.size();
            }

            @Override
            public Node<V, E> next() {
                return nodes.get(index++);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public List<GraphicalNode<V, E>> getNodes() {
        return nodes;
    }

    /**
     * Draws nodes first and links second, so links appear over nodes. The caller's color is saved
     * before the visibility check and put back in finally, even if an element's paint throws.
     */
    public void paint(Graphics g, int x, int y) {
        Color originalColor = g.getColor();

        if (!isVisible()) {
            return;
        }

        try {
            g.setColor(color);

            for (Node<V, E> node : this) {
                GraphicalNode<V, E> graphicalNode = (GraphicalNode<V, E>) node;
                graphicalNode.paint(g, x, y);
            }

            for (Link<V, E> link : getLinks()) {
                GraphicalLink<V, E> graphicalLink = (GraphicalLink<V, E>) link;
                graphicalLink.paint(g, x, y);
            }
        } finally {
            g.setColor(originalColor);
        }
    }

    @Override
    public GraphicalGraphElement<V, E> getPaintableAt(int x, int y) {
        if (x < getX() || y < getY() || x > getX() + getWidth() || y > getY() + getHeight()) {
            return null;
        }

        GraphicalGraphElement<V, E> element;
        for (GraphicalNode<V, E> node : nodes) {
            element = node.getPaintableAt(x, y);

            if (element != null) {
                return element;
            }
        }

        for (GraphicalLink<V, E> link : links) {
            element = link.getPaintableAt(x, y);

            if (element != null) {
                return element;
            }
        }

        return this;
    }

    /**
     * This method breadth first lays out the given graph.
     * This method does not guarantee that the drawn graph
     * does not overlap itself in any way.
     *
     * Note that if the horizontal or vertical gap is negative,
     * it is assumed to mean that the spacing is dependent on the
     * size of the nodes.
     *
     * @param startNode      The node that you want to be at the root of the graph.
     * @param horizontalGap  The horizontal spacing between the nodes.
     * @param verticalGap    The vertical spacing between the nodes.
     * @param setDepthTags   If true, the method will tag the nodes with the
     *                       depth they had in the graph.
     */
    public void organizeGraph(
            GraphicalNode<V, E> startNode,
            int horizontalGap,
            int verticalGap,
            boolean setDepthTags) {

        // Runs two breadth-first passes that follow links in both directions. The first counts
        // levels, finds the widest level and the largest node size, and tags depths. The second
        // places nodes row by row. Nodes not connected to startNode are never queued and keep
        // their coordinates, apart from the final horizontal shift.
        Deque<GraphicalNode<?, ?>> currentLevel = new LinkedList<>();
        Deque<GraphicalNode<?, ?>> nextLevel = new LinkedList<>();
        // A node enters this set as soon as it is queued, not only when it is processed, so a node
        // reachable along several links is queued once.
        Set<GraphicalNode<?, ?>> positionedNodes = new HashSet<>();

        nextLevel.add(startNode);

        int maxLevelThickness = 0;
        int levelCount = 0;
        // Keeps the height of the last node visited, not the largest; it sets the row step in both
        // passes.
        int nodeHeight = 0;
        int maxNodeWidth = 0;
        int maxNodeHeight = 0;

        // The two deques are swapped and the old one cleared instead of allocating a new deque per
        // level.
        while (!nextLevel.isEmpty()) {
            Deque<GraphicalNode<?, ?>> temp = currentLevel;
            currentLevel = nextLevel;
            nextLevel = temp;
            nextLevel.clear();

            int levelThickness = currentLevel.size();
            ++levelCount;

            maxLevelThickness = Math.max(maxLevelThickness, levelThickness);

            for (GraphicalNode<?, ?> node : currentLevel) {
                nodeHeight = node.getHeight();
                maxNodeWidth = Math.max(maxNodeWidth, node.getWidth());
                maxNodeHeight = Math.max(maxNodeHeight, node.getHeight());

                positionedNodes.add(node);

                for (Link<?, ?> link : node.getOutgoingLinks()) {
                    Node<?, ?> destination = link.getDestination();

                    if (nextLevel.contains(destination) ||
                            currentLevel.contains(destination) ||
                            positionedNodes.contains(destination)) {
                        continue;
                    }

                    nextLevel.add((GraphicalNode<?, ?>) destination);

                    positionedNodes.add((GraphicalNode<?, ?>) destination);
                }

                // Incoming links are followed as well as outgoing ones, so a node's sources are
                // placed one row further down, just like its destinations.
                for (Link<?, ?> link : node.getIncomingLinks()) {
                    Node<?, ?> source = link.getSource();

                    if (nextLevel.contains(source) ||
                            currentLevel.contains(source) ||
                            positionedNodes.contains(source)) {
                        continue;
                    }

                    nextLevel.add((GraphicalNode<?, ?>) source);

                    positionedNodes.add((GraphicalNode<?, ?>) source);
                }

                if (setDepthTags) {
                    // levelCount was already incremented for this level, so the start node is
                    // tagged "0", its neighbours "1", and so on.
                    node.setTag(Integer.toString(levelCount - 1));
                }
            }
        }

        // A negative gap falls back to the largest node width or height found in the first pass.
        if (horizontalGap < 0) {
            horizontalGap = maxNodeWidth;
        }

        if (verticalGap < 0) {
            verticalGap = maxNodeHeight;
        }

        // Leaves room for two extra columns and rows. Example: widest level 3, horizontalGap 20
        // and maxNodeWidth 40 give a width of (3 + 2) * 60 = 300.
        setWidth((maxLevelThickness + 2) * (horizontalGap + maxNodeWidth));
        setHeight((levelCount + 2) * (verticalGap + nodeHeight));

        currentLevel.clear();
        nextLevel.clear();
        positionedNodes.clear();

        nextLevel.add(startNode);

        int nodeY = 0;

        while (!nextLevel.isEmpty()) {
            Deque<GraphicalNode<?, ?>> temp = currentLevel;
            currentLevel = nextLevel;
            nextLevel = temp;
            nextLevel.clear();

            int levelThickness = currentLevel.size();
            int nodeIndex = 0;

            // Each level sits one row step lower, so the first level is already at verticalGap +
            // nodeHeight rather than at 0.
            nodeY += verticalGap + nodeHeight;

            // Nodes are removed as they are processed, so the currentLevel.contains checks below
            // only see nodes of this level not yet handled.
            while (!currentLevel.isEmpty()) {
                GraphicalNode<?, ?> node = currentLevel.remove();

                positionedNodes.add(node);

                for (Link<?, ?> link : node.getOutgoingLinks()) {
                    Node<?, ?> destination = link.getDestination();

                    if (nextLevel.contains(destination) ||
                            currentLevel.contains(destination) ||
                            positionedNodes.contains(destination)) {
                        continue;
                    }

                    nextLevel.add((GraphicalNode<?, ?>) destination);

                    positionedNodes.add((GraphicalNode<?, ?>) destination);
                }

                for (Link<?, ?> link : node.getIncomingLinks()) {
                    Node<?, ?> source = link.getSource();

                    if (nextLevel.contains(source) ||
                            currentLevel.contains(source) ||
                            positionedNodes.contains(source)) {
                        continue;
                    }

                    nextLevel.add((GraphicalNode<?, ?>) source);

                    positionedNodes.add((GraphicalNode<?, ?>) source);
                }

                // Lays the level's nodes out in order around x = 0 in steps of horizontalGap +
                // maxNodeWidth, then centres each node on its slot. With 3 nodes, step 60 and node
                // width 40, the slots are -60, 0 and 60 and the left edges -80, -20 and 40. With 2
                // nodes the slots are -60 and 0.
                int nodeX = -1 * ((levelThickness / 2) - nodeIndex) * (horizontalGap + maxNodeWidth);
                nodeX -= node.getWidth() / 2;

                node.setX(nodeX);
                node.setY(nodeY);

                // Grows the height when a node, plus one gap, reaches below the estimate from the
                // first pass.
                setHeight(Math.max(getHeight(), node.getY() + node.getHeight() + verticalGap));

                ++nodeIndex;
            }
        }

        // Moves the x = 0 axis to the middle of the graph's width; with width 300 the left edges
        // above become 70, 130 and 190. This loop shifts every node in the list, whether it was
        // positioned or not.
        for (GraphicalNode<?, ?> node : getNodes()) {
            node.setX(node.getX() + getWidth() / 2);
        }

        // Widens and heightens the graph so that each link's midpoint or curve control point, plus
        // one gap, lies inside it.
        for (GraphicalLink<V, E> link : getLinks()) {
            link.getCenterPoint(temporaryPoint);

            setWidth(Math.max(getWidth(), temporaryPoint.x + horizontalGap));
            setHeight(Math.max(getHeight(), temporaryPoint.y + verticalGap));
        }
    }

    @Override
    public void deleteNode(Node<V, E> node) {
        for (Link<V, E> link : node.getIncomingLinks()) {
            link.getSource().removeOutgoingLink(link);

            getLinks().remove(link);
        }

        for (Link<V, E> link : node.getOutgoingLinks()) {
            link.getDestination().removeIncomingLink(link);

            getLinks().remove(link);
        }

        getNodes().remove(node);
    }

    @Override
    public void accept(GraphVisitor<V, E> visitor) {
        for (GraphicalNode<V, E> node : nodes) {
            node.accept(visitor);
        }

        for (GraphicalLink<V, E> link : links) {
            link.accept(visitor);
        }

        visitor.visit(this);
    }

    @Override
    public void accept(GraphicalGraphVisitor<V, E> visitor) {
        for (GraphicalNode<V, E> node : nodes) {
            node.accept(visitor);
        }

        for (GraphicalLink<V, E> link : links) {
            link.accept(visitor);
        }

        visitor.visit(this);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color color) {
        this.fillColor = color;
    }

    @Override
    public void getPaintablesIn(
            int x,
            int y,
            int width,
            int height,
            Set<GraphicalGraphElement<V, E>> set) {

        // Collects only from nodes; GraphicalLink.getPaintablesIn adds nothing, and the graph does
        // not add itself.
        for (GraphicalGraphElement<V, E> node : getNodes()) {
            node.getPaintablesIn(x, y, width, height, set);
        }
    }
}
