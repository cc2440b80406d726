/*
 * Holds a device's firmware version, serial number and map of friendly names, all set once in the
 * constructor with no setters. The map is stored as passed, not copied, and handed out as a
 * read-only view.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.metadata;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class DeviceInfo implements Serializable {

    private String firmwareVersion;
    private String serialNumber;
    private Map<String, String> friendlyNames;

    public DeviceInfo(String firmwareVersion, String serialNumber, Map<String, String> friendlyNames) {
        this.firmwareVersion = firmwareVersion;
        this.serialNumber = serialNumber;
        this.friendlyNames = friendlyNames;

    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Map<String, String> getFriendlyNames() {
        return Collections.unmodifiableMap(friendlyNames);
    }
}
