package fi.dalviria.pe.fast.ws.soap;

import fi.dalviria.pe.fast.ws.constants.WSAddressingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSAddressingSubmission;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;

import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Messaging context. Takes care of building an envelope base for all messages.
 * 
 * @param <T>
 *            the produced message class
 */
public abstract class AbstractSOAPMessageBuilder<T> implements SOAPMessageBuilder<T> {
    /** Message ID template. */
    public static final String SOAP_MSG_ID_TEMPLATE = "urn:uuid:%s";

    /** Used anonymous URI. */
    private String anonymousUri;

    /** SOAP Header (SourceAddress) extension URI. */
    public static final String CUSTOM_EXTENSIONS_URI = "http://pe.dalviria.fi/fast/extensions";
    /**
     * Custom SOAP Header XML tag for signaling the source address of server that sent the SOAP message.
     */
    public static final String SOURCE_ADDRESS_TAG = "ServiceAddress";
    /** WS Addressing prefix. */
    protected static final String WSA_PREFIX = "wsa";
    /** WS Eventing prefix. */
    protected static final String WSE_PREFIX = "wse";

    /** WS Addressing <code>Action</code> element local name. */
    private String wsaAction;
    /** WS Addressing <code>MessageID</code> element local name. */
    private String wsaMessageId;

    /** WSAddressing namespace. */
    private String wsAddressingNs;

    /** WS-A RelatesTo name. */
    private QName relatesToName;
    /** WS-A ReplyTo name. */
    private QName replyToName;
    /** WS-A To name. */
    private QName toName;

    /**
     * Use the given version of WS-Addressing.
     * 
     * @param wsaVersion
     *            the version of WS-Addressing
     */
    public AbstractSOAPMessageBuilder(final WSAddressingVersion wsaVersion) {
        // Called from the constructor, so an overriding subclass runs before its own fields are
        // initialised.
        setWSAddressingVersion(wsaVersion);
    }

    @Override
    public void setWSAddressingVersion(final WSAddressingVersion wsaVersion) {
        // Every WS-Addressing name and URI used by subclasses is set here together, so switching
        // version never mixes names from two namespaces.
        switch (wsaVersion) {
            case WSA_RECOMMENDATION:
                wsAddressingNs = "http://www.w3.org/2005/08/addressing";
                wsaAction = WSAddressingRecommendation.ACTION_ELEM.getLocalPart();
                wsaMessageId = WSAddressingRecommendation.MESSAGEID_ELEM.getLocalPart();
                anonymousUri = "http://www.w3.org/2005/08/addressing/anonymous";
                relatesToName = WSAddressingRecommendation.RELATESTO_ELEM;
                replyToName = WSAddressingRecommendation.REPLYTO_ELEM;
                toName = WSAddressingRecommendation.TO_ELEM;
                break;
            case WSA_SUBMISSION:
                wsAddressingNs = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
                wsaAction = WSAddressingSubmission.ACTION_ELEM.getLocalPart();
                wsaMessageId = WSAddressingSubmission.MESSAGEID_ELEM.getLocalPart();
                anonymousUri = "http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous";
                relatesToName = WSAddressingSubmission.RELATESTO_ELEM;
                replyToName = WSAddressingSubmission.REPLYTO_ELEM;
                toName = WSAddressingSubmission.TO_ELEM;
                break;
            default:
                // An unknown version fails fast instead of leaving the fields null or holding
                // names from the previous version.
                throw new IllegalArgumentException("Unsupported WS-Addressing version " + wsaVersion + "!");
        }
    }

    /**
     * Gets the WS Addressing Action element local name.
     * 
     * @return the Action
     */
    protected synchronized String getWsaAction() {
        return wsaAction;
    }

    /**
     * Gets the WS Addressing namespace.
     * 
     * @return the namespace
     */
    protected synchronized String getWsAddressingNs() {
        return wsAddressingNs;
    }

    /**
     * Gets the WS Addressing MessageID element local name.
     * 
     * @return the MessageID element name
     */
    protected String getWsaMessageId() {
        return wsaMessageId;
    }

    /**
     * Gets the RelatesTo element QName.
     * 
     * @return the name
     */
    protected QName getRelatesToName() {
        return relatesToName;
    }

    /**
     * Gets the ReplyTo element QName.
     * 
     * @return the name
     */
    protected QName getReplyToName() {
        return replyToName;
    }

    /**
     * Gets the To element QName.
     * 
     * @return the name
     */
    protected QName getToName() {
        return toName;
    }

    /**
     * Gets the WS-A anonymous URI.
     * 
     * @return the anonymous URI
     */
    protected String getAnonymousUri() {
        return anonymousUri;
    }

    /**
     * Create a message ID to use.
     * 
     * @return the message ID
     */
    protected static String createMessageID() {
        // A random UUID gives a fresh ID per call, e.g. "urn:uuid:" followed by the 36-character
        // UUID text.
        final UUID uuid = UUID.randomUUID();
        return String.format(SOAP_MSG_ID_TEMPLATE, uuid.toString());
    }

    @Override
    public T createOperationSOAPEnvelopeWithContent(final BindingOperation operation, final List<? extends Element> parameters) {
        // Unpacks the operation and its binding's protocol and delegates to the overload that
        // takes them separately.
        return createOperationSOAPEnvelopeWithContent(operation.getOperation(), operation.getBinding().getBindingProtocol(), parameters);
    }
}
