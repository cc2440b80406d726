/*
 * Hands out shared XSDSimpleType objects for built-in XML Schema types through the single
 * INSTANCE. getType looks a local name up in a cache, and on a miss createType builds the type in
 * the XML Schema namespace and caches it. Each name therefore maps to one instance for the life of
 * the enum.
 */
package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public enum XSD {
	INSTANCE;
	
	/**
	 * These local names are the ones getType lists case by case, but an unlisted name gets the
	 * same handling.
	 */
	public static final String STRING = "string";
	public static final String BOOLEAN = "boolean";
	public static final String DECIMAL = "decimal";
	public static final String FLOAT = "float";
	public static final String DOUBLE = "double";
	public static final String DURATION = "duration";
	public static final String DATE_TIME = "dateTime";
	public static final String TIME = "time";
	public static final String DATE = "date";
	public static final String G_YEAR_MONTH = "gYearMonth";
	public static final String G_YEAR = "gYear";
	public static final String G_MONTH_DAY = "gMonthDay";
	public static final String G_DAY = "gDay";
	public static final String G_MONTH = "gMonth";
	public static final String HEX_BINARY = "hexBinary";
	public static final String BASE_64_BINARY = "base64Binary";
	public static final String ANY_URI = "anyURI";
	public static final String Q_NAME = "QName";
	public static final String TOKEN = "token";
	public static final String NMTOKEN = "NMTOKEN";
	
	/**
	 * Cache of already created types, keyed by local type name.
	 */
	private Map<String,XSDSimpleType> primitiveTypes = new HashMap<String,XSDSimpleType>();
	
	/**
	 * Synchronized so the cache check and the put in createType act as one step, and two threads
	 * asking for "date" get the same object. A null name misses the cache, and the switch on it
	 * then throws NullPointerException.
	 */
	public synchronized XSDSimpleType getType(String typeName){
		
		XSDSimpleType primitive = primitiveTypes.get(typeName);
		if(primitive != null){
			return primitive;
		}
		
		// Every case and the fallback call createType with the same name, so an unlisted name such
		// as "int" also gets a cached type in the XML Schema namespace.
		switch(typeName){
			case STRING:
				return createType(STRING);
			case BOOLEAN:
				return createType(BOOLEAN);
			case DECIMAL:
				return createType(DECIMAL);
			case FLOAT:
				return createType(FLOAT);
			case DOUBLE:
				return createType(DOUBLE);
			case DURATION:
				return createType(DURATION);
			case DATE_TIME:
				return createType(DATE_TIME);
			case DATE:
				return createType(DATE);
			case G_DAY:
				return createType(G_DAY);
			case G_YEAR_MONTH:
				return createType(G_YEAR_MONTH);
			case G_YEAR:
				return createType(G_YEAR);
			case G_MONTH_DAY:
				return createType(G_MONTH_DAY);
			case G_MONTH:
				return createType(G_MONTH);
			case HEX_BINARY:
				return createType(HEX_BINARY);
			case BASE_64_BINARY:
				return createType(BASE_64_BINARY);
			case ANY_URI:
				return createType(ANY_URI);
			case Q_NAME:
				return createType(Q_NAME);
			case TIME:
				return createType(TIME);
			case NMTOKEN:
				return createType(NMTOKEN);
		}

		return createType(typeName);
	}
	
	private XSDSimpleType createType(String typeName){
		QName typeQName = new QName("http://www.w3.org/2001/XMLSchema",typeName);
		// With null external attributes, the type starts with an empty map from AbstractXSDObject.
		XSDSimpleType type = new XSDSimpleType(typeQName,null);
		primitiveTypes.put(typeName, type);
		return type;
	}
}
