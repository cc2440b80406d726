/*
 * Groups a device's model info, device info and the metadata of the services it hosts, all fixed
 * in the constructor. The services list is kept as passed and returned as a read-only view, so
 * changes made through the original list still show.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.metadata;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class DeviceMetadata implements Serializable {

    private ModelInfo modelInfo;
    private DeviceInfo deviceInfo;
    private List<HostedServiceMetadata> hostedServices;

    public DeviceMetadata(ModelInfo mInfo, DeviceInfo dInfo, List<HostedServiceMetadata> hosteds) {
        this.modelInfo = mInfo;
        this.deviceInfo = dInfo;
        this.hostedServices = hosteds;
    }

    public ModelInfo getModelInfo() {
        return modelInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public List<HostedServiceMetadata> getHostedServices() {
        return Collections.unmodifiableList(hostedServices);
    }
}
