/*
 * Names the namespace bound to the xml prefix and the local names of its attributes, written
 * without any prefix.
 */
package fi.dalviria.pe.fast.util.constants;

public abstract class Xml {

	// Namespace.
	public static final String NS_URI = "http://www.w3.org/XML/1998/namespace";

	// Attributes.
	public static final String BASE_ATTR = "base";
	public static final String ID_ATTR = "id";
	public static final String LANG_ATTR = "lang";
	public static final String SPACE_ATTR = "space";
}
