package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

/**
 * BPEL faults thrown by activities.
 * 
 */
public class Fault extends Exception {

    /** Name of the fault. */
    private QName name;

    /** Content of the fault. */
    private SOAPMessage faultData;

    /**
     * Create a new BPEL fault.
     * 
     * @param namespaceURI
     *            Namespace URI of the fault specification.
     * @param localName
     *            Local name of the fault specification
     * @summary Create a new BPEL fault.
     */
    public Fault(String namespaceURI, String localName) {
        // The cast picks the Throwable overload over the SOAPMessage one, which would otherwise be
        // ambiguous with a null argument.
        this(namespaceURI, localName, (Throwable) null);
    }

    /**
     * Create a new BPEL fault.
     * 
     * @param namespaceURI
     *            Namespace URI of the fault specification.
     * @param localName
     *            Local name of the fault specification
     * @param cause
     *            Cause of the fault. Null if no causing exception.
     * @summary Create a new BPEL fault.
     */
    public Fault(String namespaceURI, String localName, Throwable cause) {
        super(cause);
        name = new QName(namespaceURI, localName);
    }

    /**
     * Create a new BPEL fault.
     * 
     * @param namespaceURI
     *            Namespace URI of the fault specification.
     * @param localName
     *            Local name of the fault specification
     * @param faultData
     *            Data associated with the fault. Return value of the operation
     *            failing.
     * @summary Create a new BPEL fault.
     */
    public Fault(String namespaceURI, String localName, SOAPMessage faultData) {
        // No cause is set here, so getCause returns null for faults that carry data.
        name = new QName(namespaceURI, localName);
        this.faultData = faultData;
    }

    /**
     * Create a new BPEL fault.
     * 
     * @param name
     *            Name of the fault thrown.
     * @param faultData
     *            Data associated with the fault. Return value of the operation
     *            failing.
     * @summary Create a new BPEL fault.
     */
    public Fault(QName name, SOAPMessage faultData) {
        this.name = name;
        this.faultData = faultData;
    }

    /**
     * Get the namespace URI of the fault specification.
     * 
     * @return Namespace URI of the fault.
     * @summary Get the namespace URI of the fault specification.
     */
    public String getNamespaceURI() {
        return name.getNamespaceURI();
    }

    /**
     * Get the local name of the fault specification.
     * 
     * @return Local name of the fault.
     * @summary Get the local name of the fault specification.
     */
    public String getLocalName() {
        return name.getLocalPart();
    }

    /**
     * Get the name of the BPEL fault.
     * 
     * @return The QName of the fault.
     * @summary Get the name of the BPEL fault.
     */
    public QName getName() {
        return name;
    }

    /**
     * Get the data of this fault.
     * 
     * @return The data or null, if no data.
     * @summary Get the data of this fault.
     */
    public SOAPMessage getFaultData() {
        return faultData;
    }

    /**
     * Set the data of this fault.
     * 
     * @param faultData
     *            Data of this fault.
     * @summary Set the data of this fault.
     */
    public void setFaultData(SOAPMessage faultData) {
        this.faultData = faultData;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof already rejects null, so the null check is redundant but harmless. Equality
        // and hashing depend only on the QName; fault data and cause are ignored.
        if (obj == null || !(obj instanceof Fault)) {
            return false;
        }

        Fault other = (Fault) obj;
        // A null name, which is possible through the QName constructor, would throw
        // NullPointerException here.
        return name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name.toString();
    }

    /**
     * Get one of the provided fault handlers matching this fault. Faults with
     * no data are prioritised to match the fault handlers with no variables,
     * only fault name. Similarly fault with data are prioritised to match the
     * fault handlers with a fault variable.
     * 
     * @param faultHandlers
     *            The fault handlers provided for this fault. The most suitable
     *            fault handler is selected from them.
     * @return One of the fault handlers from the list, null if none of them
     *         match.
     * @summary Get one of the provided fault handlers matching this fault.
     */
    public FaultHandler getMatchingHandler(List<FaultHandler> faultHandlers) {
        FaultHandler bestMatch = null;

        // Without data, a handler with the same name and no variable wins. Otherwise the first
        // catch-all handler, with no name and no variable, is used. A named handler that has a
        // variable is never chosen.
        if (faultData == null) {
            // If no fault data, prioritise the handler without
            // fault variable
            for (FaultHandler handler : faultHandlers) {
                // Because the assignment is unconditional, the last exact match in the list takes
                // precedence over earlier ones and over a catch-all.
                if (getName().equals(handler.getFaultName())
                        && handler.getFaultVariable() == null) {
                    bestMatch = handler;
                }
                if (bestMatch == null && handler.getFaultName() == null
                        && handler.getFaultVariable() == null) {
                    bestMatch = handler;
                }
            }
        } else {
            // If fault data, then handler with fault var is prioritised.
            for (FaultHandler handler : faultHandlers) {
                // With data, the priority is: the last handler that has the same name and a
                // variable, then the first handler with the same name, then the first catch-all.
                if (getName().equals(handler.getFaultName())
                        && handler.getFaultVariable() != null) {
                    bestMatch = handler;
                }
                if (bestMatch == null && getName().equals(handler.getFaultName())) {
                    bestMatch = handler;
                }
                if (bestMatch == null && handler.getFaultName() == null
                        && handler.getFaultVariable() == null) {
                    bestMatch = handler;
                }
            }
        }
        return bestMatch;
    }

    /**
     * Create a new internal BPEL fault wrapping another exception.
     * 
     * @param e
     *            Internal exception that is the cause of the fault.
     * @param operation
     *            Operation executed when the original fault occurred.
     * @return The created fault object.
     * @summary Create a new internal BPEL fault.
     */
    public static Fault createFault(Exception e, Operation operation) {
        // The operation argument is not used; every wrapped exception becomes the same
        // internalFault name.
        Fault fault = new Fault("http://www.pe.dalviria.fi/fast/bpel/",
                "internalFault", e);
        return fault;
    }
}
