/*
 * Collects the XML Schema vocabulary as shared constants so schema-reading code can compare names
 * without repeating literals. Element names are QName values in the XML Schema namespace,
 * attribute names are bare local-name strings, and the last group holds fixed attribute values as
 * strings. All members are static final, and QName is immutable, so nothing here changes after
 * class initialization and no call order is needed.
 */
package fi.dalviria.pe.fast.orchestrationtools.xsd.parser;

import javax.xml.namespace.QName;

/**
 * Declared abstract with no abstract members, so it cannot be created with new itself; its members
 * are reached through the class name.
 */
public abstract class XMLSchema {

    

    /**
     * Namespace URI for XML Schema ("http://www.w3.org/2001/XMLSchema").
     */
    public static final String NS_URI = "http://www.w3.org/2001/XMLSchema";
    
    /*
     * Element names.
     */

    public static final QName ALL_ELEM = new QName(NS_URI, "all");
    /**
     * QName.equals compares only namespace URI and local part, not prefix, so an element written
     * as xs:annotation or xsd:annotation matches this constant alike.
     */
    public static final QName ANNOTATION_ELEM = new QName(NS_URI, "annotation");
    public static final QName ANY_ELEM = new QName(NS_URI, "any");
    public static final QName ANY_ATTRIBUTE_ELEM = new QName(NS_URI, "anyAttribute");
    /**
     * The local part is all lower case; QName comparison is case-sensitive, so a differently cased
     * name such as appInfo does not match.
     */
    public static final QName APPINFO_ELEM = new QName(NS_URI, "appinfo");
    public static final QName ATTRIBUTE_ELEM = new QName(NS_URI, "attribute");
    public static final QName ATTRIBUTE_GROUP_ELEM = new QName(NS_URI, "attributeGroup");
    public static final QName CHOICE_ELEM = new QName(NS_URI, "choice");
    public static final QName COMPLEX_CONTENT_ELEM = new QName(NS_URI, "complexContent");
    public static final QName COMPLEX_TYPE_ELEM = new QName(NS_URI, "complexType");
    public static final QName DOCUMENTATION_ELEM = new QName(NS_URI, "documentation");
    public static final QName ELEMENT_ELEM = new QName(NS_URI, "element");
    public static final QName ENUMERATION_ELEM = new QName(NS_URI, "enumeration");
    public static final QName EXTENSION_ELEM = new QName(NS_URI, "extension");
    public static final QName FIELD_ELEM = new QName(NS_URI, "field");
    public static final QName FRACTION_DIGITS_ELEM = new QName(NS_URI, "fractionDigits");
    public static final QName GROUP_ELEM = new QName(NS_URI, "group");
    public static final QName IMPORT_ELEM = new QName(NS_URI, "import");
    public static final QName INCLUDE_ELEM = new QName(NS_URI, "include");
    public static final QName KEY_ELEM = new QName(NS_URI, "key");
    public static final QName KEYREF_ELEM = new QName(NS_URI, "keyref");
    public static final QName LENGTH_ELEM = new QName(NS_URI, "length");
    public static final QName LIST_ELEM = new QName(NS_URI, "list");
    /**
     * The facet names that follow keep the same casing, so for example maxExclusive and
     * maxexclusive are different names to any equals check against these QNames.
     */
    public static final QName MAX_EXCLUSIVE_ELEM = new QName(NS_URI, "maxExclusive");
    public static final QName MAX_INCLUSIVE_ELEM = new QName(NS_URI, "maxInclusive");
    public static final QName MAX_LENGTH_ELEM = new QName(NS_URI, "maxLength");
    public static final QName MIN_EXCLUSIVE_ELEM = new QName(NS_URI, "minExclusive");
    public static final QName MIN_INCLUSIVE_ELEM = new QName(NS_URI, "minInclusive");
    public static final QName MIN_LENGTH_ELEM = new QName(NS_URI, "minLength");
    public static final QName NOTATION_ELEM = new QName(NS_URI, "notation");
    public static final QName PATTERN_ELEM = new QName(NS_URI, "pattern");
    public static final QName REDEFINE_ELEM = new QName(NS_URI, "redefine");
    public static final QName RESTRICTION_ELEM = new QName(NS_URI, "restriction");
    public static final QName SCHEMA_ELEM = new QName(NS_URI, "schema");
    public static final QName SELECTOR_ELEM = new QName(NS_URI, "selector");
    public static final QName SEQUENCE_ELEM = new QName(NS_URI, "sequence");
    public static final QName SIMPLE_CONTENT_ELEM = new QName(NS_URI, "simpleContent");
    public static final QName SIMPLE_TYPE_ELEM = new QName(NS_URI, "simpleType");
    public static final QName TOTAL_DIGITS_ELEM = new QName(NS_URI, "totalDigits");
    public static final QName UNION_ELEM = new QName(NS_URI, "union");
    public static final QName UNIQUE_ELEM = new QName(NS_URI, "unique");
    /**
     * This ends the element names; every one shares NS_URI, so an element from another namespace
     * with the same local part never equals one of them.
     */
    public static final QName WHITE_SPACE_ELEM = new QName(NS_URI, "whiteSpace");

    /*
     * Attribute names.
     */
    public static final String ABSTRACT_ATTR = "abstract";
    /**
     * Attribute names are plain Strings with no namespace, meant for comparing with an attribute's
     * local name rather than with a QName.
     */
    public static final String ATTRIBUTE_FORM_DEFAULT_ATTR = "attributeFormDefault";
    public static final String BASE_ATTR = "base";
    public static final String BLOCK_ATTR = "block";
    public static final String BLOCK_DEFAULT_ATTR = "blockDefault";
    public static final String DEFAULT_ATTR = "default";
    public static final String ELEMENT_FORM_DEFAULT_ATTR = "elementFormDefault";
    public static final String FINAL_ATTR = "final";
    public static final String FINAL_DEFAULT_ATTR = "finalDefault";
    public static final String FIXED_ATTR = "fixed";
    public static final String FORM_ATTR = "form";
    public static final String ID_ATTR = "id";
    public static final String ITEM_TYPE_ATTR = "itemType";
    /**
     * Holds only the local part lang; any namespace qualification has to be checked separately by
     * the caller.
     */
    public static final String LANG_ATTR = "lang";
    public static final String MAX_OCCURS_ATTR = "maxOccurs";
    public static final String MEMBER_TYPES_ATTR = "memberTypes";
    public static final String MIN_OCCURS_ATTR = "minOccurs";
    public static final String MIXED_ATTR = "mixed";
    public static final String NAME_ATTR = "name";
    public static final String NAMESPACE_ATTR = "namespace";
    public static final String NILLABLE_ATTR = "nillable";
    public static final String PROCESS_CONTENTS_ATTR = "processContents";
    public static final String PUBLIC_ATTR = "public";
    public static final String REF_ATTR = "ref";
    public static final String REFER_ATTR = "refer";
    public static final String SCHEMA_LOCATION_ATTR = "schemaLocation";
    public static final String SOURCE_ATTR = "source";
    public static final String SUBSTITUTION_GROUP_ATTR = "substitutionGroup";
    public static final String SYSTEM_ATTR = "system";
    public static final String TARGET_NAMESPACE_ATTR = "targetNamespace";
    public static final String TYPE_ATTR = "type";
    public static final String USE_ATTR = "use";
    public static final String VALUE_ATTR = "value";
    public static final String VERSION_ATTR = "version";
    /**
     * Ends the attribute names; each constant is a single token with no prefix or colon.
     */
    public static final String XPATH_ATTR = "xpath";

    /*
     * Attribute values.
     */
    public static final String VALUE_COLLAPSE_STRING = "collapse";
    /**
     * The values below are compared as Strings. VALUE_EXTENSION_STRING holds the same text as
     * EXTENSION_ELEM's local part, but as a String it never equals that QName.
     */
    public static final String VALUE_EXTENSION_STRING = "extension";
    public static final String VALUE_LAX_STRING = "lax";
    /**
     * Same text as the local part of LIST_ELEM; the two constants are of different types and must
     * not be mixed in one comparison.
     */
    public static final String VALUE_LIST_STRING = "list";
    public static final String VALUE_OPTIONAL_STRING = "optional";
    public static final String VALUE_PRESERVE_STRING = "preserve";
    public static final String VALUE_PROHIBITED_STRING = "prohibited";
    public static final String VALUE_QUALIFIED_STRING = "qualified";
    public static final String VALUE_REPLACE_STRING = "replace";
    /**
     * For example, an attribute's use value equal to required is matched by this constant with
     * String.equals, which is case-sensitive.
     */
    public static final String VALUE_REQUIRED_STRING = "required";
    public static final String VALUE_RESTRICTION_STRING = "restriction";
    public static final String VALUE_SKIP_STRING = "skip";
    public static final String VALUE_STRICT_STRING = "strict";
    public static final String VALUE_SUBSTITUTION_STRING = "substitution";
    /**
     * Like the list value, this shares its text with an element constant, UNION_ELEM, while
     * staying a plain String.
     */
    public static final String VALUE_UNION_STRING = "union";
    public static final String VALUE_UNQUALIFIED_STRING = "unqualified";

}
