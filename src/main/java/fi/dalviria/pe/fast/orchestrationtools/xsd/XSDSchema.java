package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Skipped tags/attributes are:
 * _namespace
 * _attributeFormDefault
 * _blockDefault
 * _finalDefault
 * _id
 * _version
 * _xml:lang (new versions don't implement this)
 * 
 * Note: referenced global attributes or attribute groups are not implemented.
 * 
 * Note2: should be changed to represent schema not only complex and simple types.
 * 
 */
public class XSDSchema {
	
	/**
	 * Defaults to false when the no-argument constructor is used.
	 */
	private boolean elementFormQualified;
	
	
	/*
	 * Indicates that the schema being defined is assigned to a namespace and
	 * specifies the URI reference of that namespace (section 4.3.3).
	 */
	private String targetNamespace;
	
	/**
	 * Complex types mapped with types name as key.
	 */
	private Map<QName, XSDComplexType> complexTypes;
	
	/**
	 * Simple types mapped with types name as key.
	 */
	private Map<QName, XSDSimpleType> simpleTypes;
	
	
	private Map<QName, XSDElement> elements;
	
	private Map<QName, XSDAttribute> attributes;
	/**
	 * Unlike the other maps, this stays null until setImportedSchemas is called.
	 */
	private Map<String, XSDSchema> importedSchemas;
	
	/**
	 * All type, element and attribute maps start empty, so getters return non-null maps unless a
	 * setter replaces them with null.
	 */
	public XSDSchema(){
		this.simpleTypes = new HashMap<QName, XSDSimpleType>();
		this.complexTypes = new HashMap<QName, XSDComplexType>();
		this.elements = new HashMap<QName, XSDElement>();
		this.attributes = new HashMap<QName, XSDAttribute>();
	}
	
	/**
	 * Chains to the no-argument constructor first so the maps exist before the fields are set.
	 */
	public XSDSchema(String targetNamespace, boolean elementFormQualified){
		this();
		this.targetNamespace = targetNamespace;
		this.elementFormQualified = elementFormQualified;
	}
	
	public boolean isElementFormQualified() {
		return elementFormQualified;
	}

	public void setElementFormQualified(boolean elementFormQualified) {
		this.elementFormQualified = elementFormQualified;
	}

	/**
	 * @return the targetNamespace
	 */
	public String getTargetNamespace(){
		return targetNamespace;
	}
	
	/**
	 * @param targetNamespace the targetNamespace to set
	 */
	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}
	
	/**
	 * @return the simpleTypes
	 */
	public Map<QName, XSDSimpleType> getSimpleTypes() {
		return simpleTypes;
	}
	
	/**
	 * @return the complexTypes
	 */
	public Map<QName, XSDComplexType> getComplexTypes(){
		return complexTypes;
	}
	
	/**
	 * @return the attributes
	 */
	public Map<QName, XSDAttribute> getAttributes(){
		return attributes;
	}

	/**
	 * @return the elements
	 */
	public Map<QName, XSDElement> getElements() {
		return elements;
	}
	
	
	/**
	 * @return the importedSchemas
	 */
	public Map<String, XSDSchema> getImportedSchemas() {
		// May return null if no imported schemas were set.
		return importedSchemas;
	}
	
	/**
	 * @param importedSchemas the importedSchemas to set
	 */
	public void setImportedSchemas(Map<String, XSDSchema> importedSchemas) {
		this.importedSchemas = importedSchemas;
	}
	
	/**
	 * @param simpleTypes the simpleTypes to set
	 */
	public void setSimpleTypes(Map<QName, XSDSimpleType> simpleTypes) {
		this.simpleTypes = simpleTypes;
	}
	

	/**
	 * @param complexTypes the complexTypes to set
	 */
	public void setComplexTypes(Map<QName, XSDComplexType> complexTypes) {
		this.complexTypes = complexTypes;
	}

	/**
	 * @param elements the elements to set
	 */
	public void setElements(Map<QName, XSDElement> elements) {
		this.elements = elements;
	}

}
