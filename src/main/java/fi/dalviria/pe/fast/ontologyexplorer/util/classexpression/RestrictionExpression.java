/*
 * Base for restrictions on a single property, keeping the property's name as written, for example
 * prefixed as "ex:hasPart", for subclasses to share.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public abstract class RestrictionExpression implements ClassExpression {
    private String propertyString;

    public RestrictionExpression(String propertyString) {
        this.propertyString = propertyString;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public void setPropertyString(String propertyString) {
        this.propertyString = propertyString;
    }

}
