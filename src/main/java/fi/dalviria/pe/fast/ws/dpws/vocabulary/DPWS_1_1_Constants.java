package fi.dalviria.pe.fast.ws.dpws.vocabulary;

import javax.xml.namespace.QName;

/** This class contains some constants defined in the DPWS 1.1 standard.
 * 
 */
public abstract class DPWS_1_1_Constants {
    /** Name of namespace used with DPWS 1.1. */
    public static final String NS_URI = "http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01";

    /** QName of the FirmwareVersion element. */
    public static final QName FIRMWAREVERSION_ELEM = new QName(NS_URI, "FirmwareVersion");
    /** QName of the FriendlyName element. */
    public static final QName FRIENDLYNAME_ELEM = new QName(NS_URI, "FriendlyName");
    /** QName of the Host element. */
    public static final QName HOST_ELEM = new QName(NS_URI, "Host");
    /** QName of the Hosted element. */
    public static final QName HOSTED_ELEM = new QName(NS_URI, "Hosted");
    /** QName of the Manufacturer element. */
    public static final QName MANUFACTURER_ELEM = new QName(NS_URI, "Manufacturer");
    /** QName of the ManufacturerUrl element. */
    public static final QName MANUFACTURERURL_ELEM = new QName(NS_URI, "ManufacturerUrl");
    /** QName of the ModelName element. */
    public static final QName MODELNAME_ELEM = new QName(NS_URI, "ModelName");
    /** QName of the ModelNumber element. */
    public static final QName MODELNUMBER_ELEM = new QName(NS_URI, "ModelNumber");
    /** QName of the ModelUrl element. */
    public static final QName MODELURL_ELEM = new QName(NS_URI, "ModelUrl");
    /** QName of the PresentationUrl element. */
    public static final QName PRESENTATIONURL_ELEM = new QName(NS_URI, "PresentationUrl");
    /** QName of the Profile element. */
    public static final QName PROFILE_ELEM = new QName(NS_URI, "Profile");
    /** QName of the Relationship element. */
    public static final QName RELATIONSHIP_ELEM = new QName(NS_URI, "Relationship");
    /** QName of the SerialNumber element. */
    public static final QName SERIALNUMBER_ELEM = new QName(NS_URI, "SerialNumber");
    /** QName of the ServiceId element. */
    public static final QName SERVICEID_ELEM = new QName(NS_URI, "ServiceId");
    /** QName of the ThisDevice element. */
    public static final QName THISDEVICE_ELEM = new QName(NS_URI, "ThisDevice");
    /** QName of the ThisModel element. */
    public static final QName THISMODEL_ELEM = new QName(NS_URI, "ThisModel");
    /** QName of the Types element. */
    public static final QName TYPES_ELEM = new QName(NS_URI, "Types");

    /** Name of the DiscoveryType attribute. */
    public static final String DISCOVERYTYPE_ATTR = "DiscoveryType";
    
    /** Name of the Type attribute. */
    public static final String TYPE_ATTR = "Type";

    /** Value of the Type attribute. Used in hosting a device. */
    public static final String DEVICE_ENUM = "Device";
    
    /** Enumeration for filter actions. Used in a fault. */
    public static final String FILTERACTIONNOTSUPPORTED_ENUM = "FilterActionNotSupported";
    
    /** Address of the DPWS 1.1 action. */
    public static final String ACTION_URI = NS_URI + "/Action";
    /** Address of the DPWS 1.1 relationship. */
    public static final String RELATIONSHIP_URI = NS_URI + "/Relationship";
    /** Address of the DPWS 1.1 ThisDevice. */
    public static final String THISDEVICE_URI = NS_URI + "/ThisDevice";
    /** Address of the DPWS 1.1 ThisModel. */
    public static final String THISMODEL_URI = NS_URI + "/ThisModel";
    /** Address of the DPWS 1.1 fault. */
    public static final String FAULT_URI = NS_URI + "/fault";
    /** Address of the DPWS 1.1 host. */
    public static final String HOST_URI = NS_URI + "/host";
}
