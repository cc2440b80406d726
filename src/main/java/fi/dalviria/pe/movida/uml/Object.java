package fi.dalviria.pe.movida.uml;

/**
 * A UML object (an instance of a UML class) of a collaboration diagram. Inside this package the
 * name Object means this class; java.lang.Object must be written out in full.
 */
public class Object {
    private String xmiId;
    private String name;
    /**
     * Class here is the UML class of this package, not java.lang.Class, because a class in the
     * same package takes precedence over the java.lang import.
     */
    private Class type;

    public Object() {
    }

    public void setXmiId(String xmiId) {
        this.xmiId = xmiId;
    }

    public String getXmiId() {
        return xmiId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The UML class this object is an instance of. */
    public void setType(Class type) {
        this.type = type;
    }

    public Class getType() {
        return type;
    }

    /**
     * Returns the name only, so an object whose name was never set prints as null.
     */
    public String toString() {
        return name;
    }
}
