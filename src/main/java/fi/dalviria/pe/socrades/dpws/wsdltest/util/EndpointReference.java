package fi.dalviria.pe.socrades.dpws.wsdltest.util;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Port;

import java.io.Serializable;

/**
 * A WS-Addressing endpoint reference: the address of an endpoint and, when known, the WSDL port
 * that describes it.
 */
public class EndpointReference implements Serializable {

    private String address;
    private Port wsdlPort;

    /**
     * @param address the endpoint address (wsa:Address)
     * @param wsdlPort the WSDL port of the endpoint, or null when not known
     */
    public EndpointReference(String address, Port wsdlPort) {
        this.address = address;
        this.wsdlPort = wsdlPort;
    }

    public String getAddress() {
        return address;
    }

    public Port getWsdlPort() {
        return wsdlPort;
    }

    /**
     * The copy shares the WSDL port, which is read-only model data.
     */
    public EndpointReference createCopy() {
        return new EndpointReference(address, wsdlPort);
    }

    @Override
    public String toString() {
        return address;
    }
}
