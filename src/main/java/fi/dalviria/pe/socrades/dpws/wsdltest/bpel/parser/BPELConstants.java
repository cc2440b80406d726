/*
 * Shared string constants for the BPEL reader and engine: namespace URIs, local element names and
 * fault names. Classes such as Assign implement the interface so they can use these names
 * unqualified.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser;

import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;

/**
 * An interface for storing BPEL strings used by the parser.
 * 
 */
public interface BPELConstants {
    /**
     * Qualifies the doXslTransform extension function in ExtensionFunctionResolver and the
     * standard faults Assign raises, such as subLanguageExecutionFault and
     * uninitializedPartnerRole.
     */
    public static final String BPEL_NS_URI =
        "http://docs.oasis-open.org/wsbpel/2.0/process/executable";
    
    public static final String BPEL_NS_PREFIX = "bpel";
    
    public static final String SERVICE_REF_NS_URI =
        "http://docs.oasis-open.org/wsbpel/2.0/serviceref";
    
    /**
     * Namespace for faults specific to this engine, used by Assign for NoServiceForAddressFault,
     * UnreadWSDLFault and IncompatibleService.
     */
    public static final String FAST_BPEL_NS_URI =
        "http://www.pe.dalviria.fi/fast/bpel/";

    /**
     * WS-Addressing version shared by every implementer; as an interface field it is implicitly
     * public, static and final despite its lower-case name.
     */
    public static final WSAddressingVersion wsaVersion = WSAddressingVersion.WSA_RECOMMENDATION;
    
    public static final String INTERNAL_FAULT = "internalFault";
    
    // Element tag names
    public static final String SEQUENCE_TAG = "sequence";
    /**
     * Local names of BPEL elements without namespace; XML names are case-sensitive, so forms such
     * as repeatUntil and forEach must keep their camel case.
     */
    public static final String INVOKE_TAG = "invoke";
    public static final String RECEIVE_TAG = "receive";
    public static final String REPLY_TAG = "reply";
    public static final String PICK_TAG = "pick";
    public static final String WHILE_TAG = "while";
    public static final String REPEAT_UNTIL_TAG = "repeatUntil";
    public static final String WAIT_TAG = "wait";
    public static final String CONDITION_TAG = "condition";
    public static final String IF_TAG = "if";
    public static final String ELSE_IF_TAG = "elseif";
    public static final String ELSE_TAG = "else";
    public static final String FLOW_TAG = "flow";
    public static final String EMPTY_TAG = "empty";
    public static final String FOR_EACH_TAG = "forEach";
    public static final String SCOPE_TAG = "scope";
    public static final String ASSIGN_TAG = "assign";
    public static final String COPY_TAG = "copy";
    public static final String COPY_SOURCE_TAG = "from";
    public static final String COPY_TARGET_TAG = "to";
    public static final String LITERAL_TAG = "literal";
    public static final String ON_MESSAGE_TAG = "onMessage";
    public static final String ON_ALARM_TAG = "onAlarm";
    public static final String THROW_TAG = "throw";
    public static final String RETHROW_TAG = "rethrow";
    public static final String FAULT_HANDLERS_TAG = "faultHandlers";
    public static final String COMPENSATION_HANDLER_TAG = "compensationHandler";
    public static final String TERMINATION_HANDLER_TAG = "terminationHandler";
    public static final String COMPENSATE_TAG = "compensate";
    public static final String COMPENSATE_SCOPE_TAG = "compensateScope";
    public static final String CATCH_TAG = "catch";
    public static final String CATCH_ALL_TAG = "catchAll";
    public static final String EXIT_TAG = "exit";
    
    /**
     * Local names outside the activity set: the service reference wrapper, the query element that
     * a copy point may carry, and import declarations.
     */
    public static final String SERVICE_REF_TAG = "service-ref";
    public static final String QUERY_TAG = "query";
    public static final String IMPORT_TAG = "import";
    /**
     * Standard BPEL fault name; Assign.Expression raises it in the BPEL namespace when an XPath
     * expression fails to compile or evaluate.
     */
    public static final String SUB_LANGUAGE_EXECUTION_FAULT =
        "subLanguageExecutionFault";
    
    /**
     * Standard BPEL fault name, which the BPEL standard uses when a selection yields no node or
     * more than one.
     */
    public static final String SELECTION_FAILURE = "selectionFailure";
}
