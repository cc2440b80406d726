package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.shared.PrefixMapping;

/**
 * Represents a path expression that only consists of a qualified name.
 */
public class QNamePath extends PathExpressionBase {

    private String qname;

    // Constructors.
    /**
     * Initializes a qualified name path.
     * @param qname
     * @param prefixMapping
     */
    public QNamePath(String qname, PrefixMapping prefixMapping) {
        super(prefixMapping);
        this.qname = qname;
    }

    // Inherited methods.
    @Override
    public String getRegularExpression(boolean isTopLevel) {
        // The qualified name is returned unchanged and isTopLevel is ignored, so the same text is
        // produced at any nesting depth.
        return qname;
    }

    @Override
    public boolean matchesPartially(String path) {
        // A lone name has no shorter leading part, so a partial match is the same as a full match.
        return this.matches(path);
    }
}
