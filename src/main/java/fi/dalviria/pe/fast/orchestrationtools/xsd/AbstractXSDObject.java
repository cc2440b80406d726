package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Base class for all XSD type classes
 *
 */
public abstract class AbstractXSDObject implements XSDObject {
	/**
	 * Present if one of the following attributes is added to this type: <br>
	 * <li> "criticalstate"<br>
	 * <li> "confidentialstate"<br>
	 * <li> "varyingstate"
	 */
	private Map<QName, String> externalAttributes;
	
	/**
	 * Default constructor
	 */
	public AbstractXSDObject(){
		this(null);
	}
	
	/**
	 * 
	 * @param externalAttributes - 
	 * Present if one of the following attributes is added to this type: <br>
	 * <li> "criticalstate"<br>
	 * <li> "confidentialstate"<br>
	 * <li> "varyingstate"
	 */
	public AbstractXSDObject(Map<QName, String> externalAttributes){
		
		// A null map yields an empty map, so getExternalAttributes never returns null.
		if(externalAttributes == null){
			this.externalAttributes = new HashMap<QName, String>();
		} else {
			// The given map is copied, so later changes to the caller's map do not reach this
			// object.
			this.externalAttributes = new HashMap<QName, String>(externalAttributes);
		}
	}


	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#getExternalAttributes()
	 */
	@Override
	public Map<QName, String> getExternalAttributes() {
		// Returns the live map; changes made through it alter this object.
		return externalAttributes;
	}

}
