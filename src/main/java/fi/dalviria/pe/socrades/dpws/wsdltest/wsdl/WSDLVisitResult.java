package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

/**
 * This enum represents the value that the visit methods on the WSDLElementVisitor
 * return to allow for finer control of the iteration.
 */
public enum WSDLVisitResult {
    /**
     * Method returned <code>CONTINUE</code> value, meaning that the traversing
     * should continue as normally.
     */
    CONTINUE,
    /**
     * Method returned <code>SKIP_SIBLINGS</code> value, meaning that the
     * traversing should skip all the sibling nodes of this one.
     */
    SKIP_SIBLINGS,
    /**
     * Method returned <code>SKIP_SUB_TREE</code> value, meaning that the
     * traversing should skip the entire sub-tree of this node.
     */
    SKIP_SUB_TREE,
    /**
     * Method returned <code>TERMINATE_VISIT</code> value, meaning that the
     * traversing should terminate and return immediately with no further visit
     * methods called in the visitor.
     */
    TERMINATE_VISIT
}
