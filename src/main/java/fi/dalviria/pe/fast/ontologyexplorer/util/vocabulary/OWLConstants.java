/*
 * Holds OWL vocabulary URI strings as constants: the OWL namespace, the ontology URI, owl:Thing
 * and the owl:imports property.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.vocabulary;

public class OWLConstants {

    public static final String OWL_NS = "http://www.w3.org/2002/07/owl#";
    public static final String OWL_ONTOLOGY_URI = "http://www.w3.org/2002/07/owl";
    public static final String THING_URI = "http://www.w3.org/2002/07/owl#Thing";
    public static final String IMPORTS_PROPERTY_URI =  "http://www.w3.org/2002/07/owl#imports";
}
