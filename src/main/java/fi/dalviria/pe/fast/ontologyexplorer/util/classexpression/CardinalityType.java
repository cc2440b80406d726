/*
 * Lists the three cardinality keywords and maps a keyword back to its constant.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public enum CardinalityType {
    MIN("min"),
    MAX("max"),
    EXACTLY("exactly");
    private String identifier;

    private CardinalityType(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Compares case-sensitively against each identifier in turn; an unknown keyword or a null
     * argument yields null, so callers must check the result.
     */
    public static CardinalityType parseFromString(String string) {
        for (CardinalityType type : values()) {
            if (type.getIdentifier().equals(string)) {
                return type;
            }
        }
        return null;
    }
}
