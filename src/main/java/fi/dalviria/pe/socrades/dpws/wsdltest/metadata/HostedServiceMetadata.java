/*
 * Holds what describes one hosted service: its endpoint references, its type names and its service
 * id, all set in the constructor. getTypes returns a read-only view of the stored list, while
 * getEndpoints returns the stored list itself.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.metadata;

import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

public class HostedServiceMetadata implements Serializable {

    private List<EndpointReference> endpoints;
    private List<QName> types;
    private String serviceId;

    public HostedServiceMetadata(List<EndpointReference> endpoints, List<QName> types, String serviceId) {
        this.endpoints = endpoints;
        this.types = types;
        this.serviceId = serviceId;
    }

    public List<EndpointReference> getEndpoints() {
        return endpoints;
    }

    public List<QName> getTypes() {
        return Collections.unmodifiableList(types);
    }

    public String getServiceId() {
        return serviceId;
    }
}
