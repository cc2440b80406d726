package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Base class for all XSD type classes who have 'name' attribute.
 */
public abstract class XSDType extends AbstractXSDObject implements NamedXSDObject {

	private QName name;
	
	/**
	 * Default constructor.
	 */
	public XSDType(){
		// A null name gives an unnamed type, as for anonymous types.
		this(null,null);
	}
	
	/**
	 * Creates a type with the given name.
	 * 
	 * @param name of the type
	 */
	public XSDType(QName name){
		this(name,null);
	}
	
	/**
	 * Needed by other types
	 * @param name of the type
	 * @param externalAttributes - 
	 * Present if one of the following attributes is added to this type: <br>
	 * <li> "criticalstate"<br>
	 * <li> "confidentialstate"<br>
	 * <li> "varyingstate"
	 * 
	 */
	public XSDType(QName name, Map<QName, String> externalAttributes){
		// The superclass copies the attribute map or creates an empty one for null.
		super(externalAttributes);
		setName(name);
	}
	
	/**
	 * Returns name of the type.
	 * 
	 * @return name of the type.
	 */
	@Override
	public QName getName(){
		return name;
	}
	
	/**
	 * Sets the name of the type.
	 * 
	 * @param name of the type
	 */
	public void setName(QName name){
		this.name = name;
	}

}
