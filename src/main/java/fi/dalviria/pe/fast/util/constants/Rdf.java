package fi.dalviria.pe.fast.util.constants;

/**
 * RDF Document and Element Constants
 */
public abstract class Rdf {
    /**
     * RDF namespace URI ("{@value}")
     */
    public static final String NS_URI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    /**
     * RDF li element ("{@value}")
     */
    public static final String LI_ELEM = "li";

    /**
     * RDF alt element ("{@value}")
     */
    public static final String ALT_ELEM = "Alt";

    /**
     * RDF bag element ("{@value}")
     */
    public static final String BAG_ELEM = "Bag";

    /**
     * RDF description element ("{@value}")
     */
    public static final String DESCRIPTION_ELEM = "Description";

    /**
     * RDF property element ("{@value}")
     */
    public static final String PROPERTY_ELEM = "Property";

    /**
     * RDF rdf element ("{@value}")
     */
    public static final String RDF_ELEM = "RDF";

    /**
     * RDF seq element ("{@value}")
     */
    public static final String SEQ_ELEM = "Seq";

    /**
     * RDF statement element ("{@value}")
     */
    public static final String STATEMENT_ELEM = "Statement";

    /**
     * RDF object element ("{@value}")
     */
    public static final String OBJECT_ELEM = "object";

    /**
     * RDF predicate element ("{@value}")
     */
    public static final String PREDICATE_ELEM = "predicate";

    /**
     * RDF propertyElt element ("{@value}")
     */
    public static final String PROPERTYELT_ELEM = "propertyElt";

    /**
     * RDF subject element ("{@value}")
     */
    public static final String SUBJECT_ELEM = "subject";

    /**
     * RDF type element ("{@value}")
     */
    public static final String TYPE_ELEM = "type";

    /**
     * RDF typedNode element ("{@value}")
     */
    public static final String TYPEDNODE_ELEM = "typedNode";

    /**
     * RDF value element ("{@value}")
     */
    public static final String VALUE_ELEM = "value";

    /**
     * RDF ID attribute ("{@value}")
     */
    public static final String ID_ATTR = "ID";

    /**
     * RDF about attribute ("{@value}")
     */
    public static final String ABOUT_ATTR = "about";

    /**
     * RDF parseType attribute ("{@value}")
     */
    public static final String PARSETYPE_ATTR = "parseType";

    /**
     * RDF resource attribute ("{@value}")
     */
    public static final String RESOURCE_ATTR = "resource";

    /**
     * RDF datatype attribute ("{@value}")
     */
    public static final String DATATYPE_ATTR = "datatype";
}
