/*
 * Holds the names that tie code to the OntologyService WSDL. These are the target namespace, the
 * port type QName, and each operation's local name with its WSA In and Out action URIs. The nested
 * Schema1 interface adds the QNames of schema elements and the literal strings of value-sets.
 * Every action URI is built by appending a fixed path to TARGET_NAMESPACE, so that one value feeds
 * all the other strings. The String fields are compile-time constants that the compiler copies
 * into classes that read them, so a change here needs those classes recompiled; the QName fields
 * are objects created when the interface is first initialized.
 */
package fi.dalviria.pe.demo.jena.ontologyservice;

import javax.xml.namespace.QName;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers below change
 * nothing. The port type QName here and SERVICE_TYPE in OntologyServiceConstants share the local
 * part "OntologyService" but use different namespace URIs, so QName.equals tells them apart.
 */
public interface OntologyServiceWsdlConstants
{
    
    /** WSDL Target Namespace.
     * 
     * {@value}
     */
    public static final String TARGET_NAMESPACE = "http://www.example.org/OntologyService"; 

    /** QName of the WSDL PortType {@value}.
     * 
     */
    public static final QName ONTOLOGY_SERVICE_PORT_TYPE = new QName (TARGET_NAMESPACE, "OntologyService");

    /** WSDL 1.1 PortType Operation Names, each with its WSA In and Out Action URIs.
     * 
     */
    public static final String EXECUTE_ADD_CONSTRUCT = "ExecuteAddConstruct";
    public static final String EXECUTE_ADD_CONSTRUCT_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteAddConstructRequest";
    /**
     * The Out action follows the same pattern with "Response", so it differs from the In action
     * only in its last word; telling a request from a reply by action takes a comparison of the
     * whole string.
     */
    public static final String EXECUTE_ADD_CONSTRUCT_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteAddConstructResponse";


    /**
     * ExecuteAddConstructs differs from ExecuteAddConstruct only by the trailing s, so its action
     * URIs begin with the same characters as the singular ones; a startsWith test on
     * "…ExecuteAddConstruct" would match both, while equals matches only one.
     */
    public static final String EXECUTE_ADD_CONSTRUCTS = "ExecuteAddConstructs";
    public static final String EXECUTE_ADD_CONSTRUCTS_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteAddConstructsRequest";
    public static final String EXECUTE_ADD_CONSTRUCTS_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteAddConstructsResponse";

    public static final String EXECUTE_ASK = "ExecuteAsk";
    public static final String EXECUTE_ASK_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteAskRequest";
    public static final String EXECUTE_ASK_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteAskResponse";

    /**
     * The WithMapping operations repeat the base operation's name as a prefix, so
     * ExecuteAskWithMapping and ExecuteAsk are distinct operations with distinct action URIs, not
     * variants of one.
     */
    public static final String EXECUTE_ASK_WITH_MAPPING = "ExecuteAskWithMapping";
    public static final String EXECUTE_ASK_WITH_MAPPING_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteAskWithMappingRequest";
    public static final String EXECUTE_ASK_WITH_MAPPING_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteAskWithMappingResponse";

    public static final String EXECUTE_QUERY = "ExecuteQuery";
    public static final String EXECUTE_QUERY_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteQueryRequest";
    public static final String EXECUTE_QUERY_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteQueryResponse";

    public static final String EXECUTE_REPLACE_CONSTRUCT = "ExecuteReplaceConstruct";
    public static final String EXECUTE_REPLACE_CONSTRUCT_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteReplaceConstructRequest";
    public static final String EXECUTE_REPLACE_CONSTRUCT_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteReplaceConstructResponse";

    public static final String EXECUTE_REPLACE_CONSTRUCTS = "ExecuteReplaceConstructs";
    public static final String EXECUTE_REPLACE_CONSTRUCTS_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteReplaceConstructsRequest";
    public static final String EXECUTE_REPLACE_CONSTRUCTS_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteReplaceConstructsResponse";

    public static final String EXECUTE_SELECT_AND_PICK = "ExecuteSelectAndPick";
    public static final String EXECUTE_SELECT_AND_PICK_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteSelectAndPickRequest";
    public static final String EXECUTE_SELECT_AND_PICK_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteSelectAndPickResponse";

    /**
     * ExecuteSelectAndPickAll likewise extends ExecuteSelectAndPick, giving
     * ".../ExecuteSelectAndPickAllRequest" against ".../ExecuteSelectAndPickRequest".
     */
    public static final String EXECUTE_SELECT_AND_PICK_ALL = "ExecuteSelectAndPickAll";
    public static final String EXECUTE_SELECT_AND_PICK_ALL_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteSelectAndPickAllRequest";
    public static final String EXECUTE_SELECT_AND_PICK_ALL_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteSelectAndPickAllResponse";

    public static final String EXECUTE_SELECT_WITH_MAPPING = "ExecuteSelectWithMapping";
    public static final String EXECUTE_SELECT_WITH_MAPPING_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteSelectWithMappingRequest";
    public static final String EXECUTE_SELECT_WITH_MAPPING_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteSelectWithMappingResponse";

    public static final String EXECUTE_UPDATE = "ExecuteUpdate";
    public static final String EXECUTE_UPDATE_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteUpdateRequest";
    public static final String EXECUTE_UPDATE_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteUpdateResponse";

    public static final String EXECUTE_UPDATE_WITH_MAPPING = "ExecuteUpdateWithMapping";
    public static final String EXECUTE_UPDATE_WITH_MAPPING_IN = TARGET_NAMESPACE + "/OntologyService/ExecuteUpdateWithMappingRequest";
    public static final String EXECUTE_UPDATE_WITH_MAPPING_OUT = TARGET_NAMESPACE + "/OntologyService/ExecuteUpdateWithMappingResponse";

    public static final String FIND_SHORTEST_PATH = "FindShortestPath";
    public static final String FIND_SHORTEST_PATH_IN = TARGET_NAMESPACE + "/OntologyService/FindShortestPathRequest";
    public static final String FIND_SHORTEST_PATH_OUT = TARGET_NAMESPACE + "/OntologyService/FindShortestPathResponse";

    /**
     * Each operation keeps the same three-field layout: name, then In, then Out. A new operation
     * needs all three, with the names spelled exactly as in the WSDL, because the strings are
     * fixed here rather than read from the WSDL file.
     */
    public static final String GET_BASE_ONTOLOGY_URI = "GetBaseOntologyURI";
    public static final String GET_BASE_ONTOLOGY_URI_IN = TARGET_NAMESPACE + "/OntologyService/GetBaseOntologyURIRequest";
    public static final String GET_BASE_ONTOLOGY_URI_OUT = TARGET_NAMESPACE + "/OntologyService/GetBaseOntologyURIResponse";

    public static final String GET_DATABASE_URL = "GetDatabaseURL";
    public static final String GET_DATABASE_URL_IN = TARGET_NAMESPACE + "/OntologyService/GetDatabaseURLRequest";
    public static final String GET_DATABASE_URL_OUT = TARGET_NAMESPACE + "/OntologyService/GetDatabaseURLResponse";

    public static final String GET_DATA_IP = "GetDataIP";
    public static final String GET_DATA_IP_IN = TARGET_NAMESPACE + "/OntologyService/GetDataIPRequest";
    public static final String GET_DATA_IP_OUT = TARGET_NAMESPACE + "/OntologyService/GetDataIPResponse";

    /**
     * The operation is GetNewerOntologyModel, while the schema element further down is
     * GetNewOntologyModel; the two local names are separate strings, and one cannot be built from
     * the other.
     */
    public static final String GET_NEWER_ONTOLOGY_MODEL = "GetNewerOntologyModel";
    public static final String GET_NEWER_ONTOLOGY_MODEL_IN = TARGET_NAMESPACE + "/OntologyService/GetNewerOntologyModelRequest";
    public static final String GET_NEWER_ONTOLOGY_MODEL_OUT = TARGET_NAMESPACE + "/OntologyService/GetNewerOntologyModelResponse";

    public static final String GET_ONTOLOGY_MODEL = "GetOntologyModel";
    public static final String GET_ONTOLOGY_MODEL_IN = TARGET_NAMESPACE + "/OntologyService/GetOntologyModelRequest";
    public static final String GET_ONTOLOGY_MODEL_OUT = TARGET_NAMESPACE + "/OntologyService/GetOntologyModelResponse";

    public static final String GET_REASONER = "GetReasoner";
    public static final String GET_REASONER_IN = TARGET_NAMESPACE + "/OntologyService/GetReasonerRequest";
    public static final String GET_REASONER_OUT = TARGET_NAMESPACE + "/OntologyService/GetReasonerResponse";

    public static final String IMPORT_ONTOLOGY = "ImportOntology";
    public static final String IMPORT_ONTOLOGY_IN = TARGET_NAMESPACE + "/OntologyService/ImportOntologyRequest";
    public static final String IMPORT_ONTOLOGY_OUT = TARGET_NAMESPACE + "/OntologyService/ImportOntologyResponse";

    public static final String LIST_ONTOLOGIES = "ListOntologies";
    public static final String LIST_ONTOLOGIES_IN = TARGET_NAMESPACE + "/OntologyService/ListOntologiesRequest";
    public static final String LIST_ONTOLOGIES_OUT = TARGET_NAMESPACE + "/OntologyService/ListOntologiesResponse";

    public static final String REMOVE_ONTOLOGY = "RemoveOntology";
    public static final String REMOVE_ONTOLOGY_IN = TARGET_NAMESPACE + "/OntologyService/RemoveOntologyRequest";
    public static final String REMOVE_ONTOLOGY_OUT = TARGET_NAMESPACE + "/OntologyService/RemoveOntologyResponse";

    public static final String SET_BASE_ONTOLOGY = "SetBaseOntology";
    public static final String SET_BASE_ONTOLOGY_IN = TARGET_NAMESPACE + "/OntologyService/SetBaseOntologyRequest";
    public static final String SET_BASE_ONTOLOGY_OUT = TARGET_NAMESPACE + "/OntologyService/SetBaseOntologyResponse";

    public static final String SET_DATABASE_URL = "SetDatabaseURL";
    public static final String SET_DATABASE_URL_IN = TARGET_NAMESPACE + "/OntologyService/SetDatabaseURLRequest";
    public static final String SET_DATABASE_URL_OUT = TARGET_NAMESPACE + "/OntologyService/SetDatabaseURLResponse";

    public static final String SET_ONTOLOGY_MODEL = "SetOntologyModel";
    public static final String SET_ONTOLOGY_MODEL_IN = TARGET_NAMESPACE + "/OntologyService/SetOntologyModelRequest";
    public static final String SET_ONTOLOGY_MODEL_OUT = TARGET_NAMESPACE + "/OntologyService/SetOntologyModelResponse";

    public static final String SET_REASONER = "SetReasoner";
    public static final String SET_REASONER_IN = TARGET_NAMESPACE + "/OntologyService/SetReasonerRequest";
    public static final String SET_REASONER_OUT = TARGET_NAMESPACE + "/OntologyService/SetReasonerResponse";

    /** Notification operation; it has only an Out Action.
     * 
     */
    public static final String ONTOLOGY_UPDATED = "OntologyUpdated";
    public static final String ONTOLOGY_UPDATED_OUT = TARGET_NAMESPACE + "/OntologyService/OntologyUpdated";

    /** WSDL Schema Elements and Element Types with their Values.
     * 
     */
    public interface Schema1
    {
        
        /** Global, well-known Schema related Constants.
         * 
         */
        public static final String NS_URI = TARGET_NAMESPACE;

        /** WSDL Schema Element Names.
         * 
         */
        public static final QName ASK_RESULT_ELEMENT_ELEM = new QName(Schema1.NS_URI, "AskResultElement");
        /**
         * Every element QName uses NS_URI, which equals TARGET_NAMESPACE, so element names, the
         * port type and the action URIs share one namespace. QName.equals compares only namespace
         * URI and local part and ignores any prefix, so an element parsed under any prefix bound
         * to that namespace still equals these constants.
         */
        public static final QName BINDING_ELEMENT_ELEM = new QName(Schema1.NS_URI, "BindingElement");
        public static final QName BINDINGS_ELEMENT_ELEM = new QName(Schema1.NS_URI, "BindingsElement");
        public static final QName CONDITION_ELEM = new QName(Schema1.NS_URI, "Condition");
        public static final QName CONDITIONAL_EXPRESSION_ELEM = new QName(Schema1.NS_URI, "ConditionalExpression");
        public static final QName DATA_IPELEMENT_ELEM = new QName(Schema1.NS_URI, "DataIPElement");
        public static final QName END_NODE_ELEM = new QName(Schema1.NS_URI, "EndNode");
        public static final QName EXPRESSION_ELEM = new QName(Schema1.NS_URI, "Expression");
        public static final QName EXPRESSION_ELEMENT_ELEM = new QName(Schema1.NS_URI, "ExpressionElement");
        public static final QName EXPRESSIONS_ELEM = new QName(Schema1.NS_URI, "Expressions");
        public static final QName FIND_SHORTEST_PATH_IN_ELEM = new QName(Schema1.NS_URI, "FindShortestPathIn");
        public static final QName GET_NEW_ONTOLOGY_MODEL_ELEM = new QName(Schema1.NS_URI, "GetNewOntologyModel");
        /**
         * The entries run in case-sensitive order of local name. That is why IPResultElement comes
         * before Index (the letter P sorts before n) and URIListElement comes before
         * UpdateElement.
         */
        public static final QName IPRESULT_ELEMENT_ELEM = new QName(Schema1.NS_URI, "IPResultElement");
        public static final QName INDEX_ELEM = new QName(Schema1.NS_URI, "Index");
        public static final QName LEXICAL_VALUE_ELEM = new QName(Schema1.NS_URI, "LexicalValue");
        public static final QName MODEL_ELEMENT_ELEM = new QName(Schema1.NS_URI, "ModelElement");
        public static final QName MODEL_IPELEMENT_ELEM = new QName(Schema1.NS_URI, "ModelIPElement");
        public static final QName NEW_ONTOLOGY_MODEL_ELEM = new QName(Schema1.NS_URI, "NewOntologyModel");
        public static final QName ONTOLOGY_LIST_ELEM = new QName(Schema1.NS_URI, "OntologyList");
        public static final QName PROPERTY_ELEM = new QName(Schema1.NS_URI, "Property");
        public static final QName QUERY_ELEM = new QName(Schema1.NS_URI, "Query");
        public static final QName QUERY_ELEMENT_ELEM = new QName(Schema1.NS_URI, "QueryElement");
        public static final QName RDF_DATA_ELEM = new QName(Schema1.NS_URI, "RdfData");
        public static final QName REASONER_ELEMENT_ELEM = new QName(Schema1.NS_URI, "ReasonerElement");
        public static final QName RESPONSE_ELEMENT_ELEM = new QName(Schema1.NS_URI, "ResponseElement");
        public static final QName SELECT_PICK_ALL_IN_ELEMENT_ELEM = new QName(Schema1.NS_URI, "SelectPickAllInElement");
        public static final QName SELECT_PICK_IN_ELEM = new QName(Schema1.NS_URI, "SelectPickIn");
        public static final QName START_NODE_ELEM = new QName(Schema1.NS_URI, "StartNode");
        public static final QName STRING_ELEMENT_ELEM = new QName(Schema1.NS_URI, "StringElement");
        public static final QName STRING_LIST_ELEMENT_ELEM = new QName(Schema1.NS_URI, "StringListElement");
        public static final QName SUCCESS_ELEMENT_ELEM = new QName(Schema1.NS_URI, "SuccessElement");
        public static final QName SUCCESS_LIST_ELEMENT_ELEM = new QName(Schema1.NS_URI, "SuccessListElement");
        /**
         * TimeStamp and TimestampElement differ in case as well as suffix, and QName local parts
         * are compared case-sensitively, so neither constant matches an element of the other's
         * name.
         */
        public static final QName TIME_STAMP_ELEM = new QName(Schema1.NS_URI, "TimeStamp");
        public static final QName TIMESTAMP_ELEMENT_ELEM = new QName(Schema1.NS_URI, "TimestampElement");
        public static final QName TYPE_URI_ELEM = new QName(Schema1.NS_URI, "TypeURI");
        public static final QName URIELEMENT_ELEM = new QName(Schema1.NS_URI, "URIElement");
        public static final QName URILIST_ELEMENT_ELEM = new QName(Schema1.NS_URI, "URIListElement");
        public static final QName UPDATE_ELEMENT_ELEM = new QName(Schema1.NS_URI, "UpdateElement");
        public static final QName VARIABLE_ELEM = new QName(Schema1.NS_URI, "Variable");
        public static final QName VARIABLE_BINDINGS_ELEM = new QName(Schema1.NS_URI, "VariableBindings");
        /**
         * Variable, VariableBindings and VariableName share a prefix, so only an exact match of
         * the whole local part picks out one of them.
         */
        public static final QName VARIABLE_NAME_ELEM = new QName(Schema1.NS_URI, "VariableName");

        /** WSDL Schema Element/Attribute Values of value-sets.
         * 
         */
        public static final String VALUE_BUSY_STRING = "BUSY";
        /**
         * BUSY, FAILURE, NONE and SUCCESS are upper case, so an incoming "success" is not equal to
         * VALUE_SUCCESS_STRING under String.equals; only equalsIgnoreCase would treat the two
         * alike.
         */
        public static final String VALUE_FAILURE_STRING = "FAILURE";
        public static final String VALUE_NONE_STRING = "NONE";
        public static final String VALUE_OLINGVO_STRING = "OLINGVO";
        public static final String VALUE_PELLET_STRING = "PELLET";
        public static final String VALUE_SUCCESS_STRING = "SUCCESS";
        /**
         * The lower-case no and yes come last because the values keep the same case-sensitive
         * order as the element names, where every upper-case letter sorts before any lower-case
         * one. Unlike the other values, these two match only in lower case.
         */
        public static final String VALUE_NO_STRING = "no";
        public static final String VALUE_YES_STRING = "yes";
    }

}
