/*
 * Gathers the XSLT namespace URI and unprefixed element and attribute local names as string
 * constants. The class is abstract with only static fields, so it is used by name and cannot be
 * instantiated directly. Because the values carry no prefix, a namespace-aware match has to
 * compare NS_URI as well as the local name.
 */
package fi.dalviria.pe.fast.util.constants;

/**
 * Utility class for defining different XSLT element names, attributes etc.
 */
public abstract class Xslt {
	// Namespace
	public static final String NS_URI = "http://www.w3.org/1999/XSL/Transform";

	// Elements
	public static final String APPLY_IMPORTS_ELEM = "apply-imports";
	/**
	 * Element names run in alphabetical order of their values, from APPLY_IMPORTS_ELEM to
	 * WITH_PARAM_ELEM.
	 */
	public static final String APPLY_TEMPLATES_ELEM = "apply-templates";
	/**
	 * ATTRIBUTE_ELEM and ATTRIBUTE_SET_ELEM name elements; the _ELEM and _ATTR suffixes tell
	 * elements from attributes.
	 */
	public static final String ATTRIBUTE_ELEM = "attribute";
	public static final String ATTRIBUTE_SET_ELEM = "attribute-set";
	public static final String CALL_TEMPLATE_ELEM = "call-template";
	public static final String CHOOSE_ELEM = "choose";
	public static final String COMMENT_ELEM = "comment";
	public static final String COPY_ELEM = "copy";
	public static final String COPY_OF_ELEM = "copy-of";
	public static final String DECIMAL_FORMAT_ELEM = "decimal-format";
	public static final String ELEMENT_ELEM = "element";
	public static final String FALLBACK_ELEM = "fallback";
	public static final String FOR_EACH_ELEM = "for-each";
	public static final String IF_ELEM = "if";
	public static final String IMPORT_ELEM = "import";
	public static final String INCLUDE_ELEM = "include";
	public static final String KEY_ELEM = "key";
	public static final String MESSAGE_ELEM = "message";
	public static final String NAMESPACE_ALIAS_ELEM = "namespace-alias";
	public static final String NUMBER_ELEM = "number";
	public static final String OTHERWISE_ELEM = "otherwise";
	public static final String OUTPUT_ELEM = "output";
	public static final String PARAM_ELEM = "param";
	public static final String PRESERVE_SPACE_ELEM = "preserve-space";
	public static final String PROCESSING_INSTRUCTION_ELEM = "processing-instruction";
	public static final String SORT_ELEM = "sort";
	public static final String STRIP_SPACE_ELEM = "strip-space";
	/**
	 * Both stylesheet and transform are XSLT root element names, so a root check needs both
	 * constants.
	 */
	public static final String STYLESHEET_ELEM = "stylesheet";
	public static final String TEMPLATE_ELEM = "template";
	public static final String TEXT_ELEM = "text";
	public static final String TRANSFORM_ELEM = "transform";
	public static final String VALUE_OF_ELEM = "value-of";
	public static final String VARIABLE_ELEM = "variable";
	public static final String WHEN_ELEM = "when";
	public static final String WITH_PARAM_ELEM = "with-param";

	// Attributes
	public static final String NAN_ATTR = "NaN";
	/**
	 * Attributes are ordered by value in character order, which is why NAN_ATTR, starting with an
	 * uppercase letter, comes first; String.equals is case-sensitive, so only the exact value NaN
	 * matches it.
	 */
	public static final String CASE_ORDER_ATTR = "case-order";
	public static final String CDATA_SECTION_ELEMENTS_ATTR = "cdata-section-elements";
	public static final String COUNT_ATTR = "count";
	public static final String DATA_TYPE_ATTR = "data-type";
	public static final String DECIMAL_SEPARATOR_ATTR = "decimal-separator";
	public static final String DIGIT_ATTR = "digit";
	public static final String DISABLE_OUTPUT_ESCAPING_ATTR = "disable-output-escaping";
	public static final String DOCTYPE_PUBLIC_ATTR = "doctype-public";
	public static final String DOCTYPE_SYSTEM_ATTR = "doctype-system";
	/**
	 * ELEMENTS_ATTR is plural and differs from ELEMENT_ELEM, so the two strings never match each
	 * other.
	 */
	public static final String ELEMENTS_ATTR = "elements";
	public static final String ENCODING_ATTR = "encoding";
	public static final String EXCLUDE_RESULT_PREFIXES_ATTR = "exclude-result-prefixes";
	public static final String EXTENSION_ELEMENT_PREFIXES_ATTR = "extension-element-prefixes";
	public static final String FORMAT_ATTR = "format";
	public static final String FROM_ATTR = "from";
	public static final String GROUPING_SEPARATOR_ATTR = "grouping-separator";
	public static final String GROUPING_SIZE_ATTR = "grouping-size";
	public static final String HREF_ATTR = "href";
	/**
	 * Same value as Xml.ID_ATTR; the strings are equal, so only the namespace separates an
	 * unprefixed id from xml:id.
	 */
	public static final String ID_ATTR = "id";
	public static final String INDENT_ATTR = "indent";
	public static final String INFINITY_ATTR = "infinity";
	/**
	 * Same value as Xml.LANG_ATTR; tell them apart by namespace, not by local name.
	 */
	public static final String LANG_ATTR = "lang";
	public static final String LETTER_VALUE_ATTR = "letter-value";
	public static final String LEVEL_ATTR = "level";
	public static final String MATCH_ATTR = "match";
	public static final String MEDIA_TYPE_ATTR = "media-type";
	public static final String METHOD_ATTR = "method";
	public static final String MINUS_SIGN_ATTR = "minus-sign";
	public static final String MODE_ATTR = "mode";
	public static final String NAME_ATTR = "name";
	public static final String NAMESPACE_ATTR = "namespace";
	public static final String OMIT_XML_DECLARATION_ATTR = "omit-xml-declaration";
	public static final String ORDER_ATTR = "order";
	public static final String PATTERN_SEPARATOR_ATTR = "pattern-separator";
	public static final String PER_MILLE_ATTR = "per-mille";
	public static final String PERCENT_ATTR = "percent";
	public static final String PRIORITY_ATTR = "priority";
	/**
	 * RESULT_PREFIX_ATTR and STYLESHEET_PREFIX_ATTR are attributes of the element named by
	 * NAMESPACE_ALIAS_ELEM.
	 */
	public static final String RESULT_PREFIX_ATTR = "result-prefix";
	public static final String SELECT_ATTR = "select";
	public static final String STANDALONE_ATTR = "standalone";
	public static final String STYLESHEET_PREFIX_ATTR = "stylesheet-prefix";
	public static final String TERMINATE_ATTR = "terminate";
	public static final String TEST_ATTR = "test";
	public static final String USE_ATTR = "use";
	public static final String USE_ATTRIBUTE_SETS_ATTR = "use-attribute-sets";
	/**
	 * VALUE_ATTR is an attribute name, distinct from the value-of element in VALUE_OF_ELEM.
	 */
	public static final String VALUE_ATTR = "value";
	public static final String VERSION_ATTR = "version";
	public static final String ZERO_DIGIT_ATTR = "zero-digit";
}
