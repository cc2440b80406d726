package fi.dalviria.pe.demo.jena.ontologyservice;

import javax.xml.namespace.QName;

/**
 * Holds the service-level identifiers. Its scope namespace differs from the WSDL target namespace,
 * so the two QNames never compare equal.
 */
public interface OntologyServiceConstants
{
    
	/** Classpath location of the local copy of the service WSDL.
	 * 
	 */
	public static final String LOCAL_WSDL_PATH = "/WSDL/OntologyService.wsdl";
	
	/** Global scope for the OntologyService resource.
	 * 
	 */
	public static final String SERVICE_SCOPE = "http://www.ontology-lab.example/OntologyService";
 
	 /** Service type.
	  * 
	  */
	 public static final QName SERVICE_TYPE = new QName(SERVICE_SCOPE, "OntologyService");
	
}
