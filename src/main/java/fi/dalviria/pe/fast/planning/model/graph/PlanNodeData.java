package fi.dalviria.pe.fast.planning.model.graph;

/**
 * Represents vertices of a graph which represents a plan.
 */
public class PlanNodeData {
    /**
     * A node's depth, or generation, is fixed at construction because no setter exists.
     */
    private int depth;

    public PlanNodeData(int depth) {
        this.depth = depth;
    }

    /**
     * Copy constructor; only the depth is carried over.
     */
    public PlanNodeData(PlanNodeData other) {
        this(other.getDepth());
    }

    /**
     * Returns the depth or the generation of this node.
     * @return the depth or the generation as an  integer.
     */
    public int getDepth() {
        return depth;
    }
}
