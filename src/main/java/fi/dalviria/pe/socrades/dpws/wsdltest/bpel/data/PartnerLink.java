package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;

import javax.xml.namespace.QName;

/**
 * A partner link of a BPEL process: the port type the process offers
 * (my role), the port type of the partner (partner role) and, once known,
 * the partner itself, either a service endpoint or another BPEL process.
 */
public class PartnerLink {

    /** Name of the link. */
    private String name;

    /** The port type this process offers over the link, or null. */
    private PortType myRole;

    /** The port type of the partner, or null. */
    private PortType partnerRole;

    /** initializePartnerRole="yes" was given. */
    private boolean mustInitialize;

    /** The initializePartnerRole attribute was not given. */
    private boolean initializeAttrAbsent;

    /** The partner is a BPEL process instead of a service. */
    private boolean useBPEL;

    /** The partner process, when useBPEL is set. */
    private BPEL bpel;

    /** The partner service, when useBPEL is not set. */
    private EndpointReference service;

    /** The partner link type the roles were declared with, or null. */
    private QName partnerLinkType;

    /** The role names of myRole and partnerRole in the partner link type, or null. */
    private String myRoleName, partnerRoleName;

    /**
     * Creates a new partner link with no partner yet.
     * 
     * @param name the name of the link.
     * @param myRole the port type this process offers, or null.
     * @param partnerRole the port type of the partner, or null.
     * @param mustInitialize true when the process must initialise the partner role.
     * @param initializeAttrAbsent true when initializePartnerRole was not given.
     */
    public PartnerLink(String name, PortType myRole, PortType partnerRole,
            boolean mustInitialize, boolean initializeAttrAbsent) {
        this.name = name;
        this.myRole = myRole;
        this.partnerRole = partnerRole;
        this.mustInitialize = mustInitialize;
        this.initializeAttrAbsent = initializeAttrAbsent;
    }

    public String getName() {
        return this.name;
    }

    public PortType getMyRole() {
        return this.myRole;
    }

    /**
     * Records the partner link type and the role names the link was declared with, so the link
     * can be written back.
     */
    public void setPartnerLinkType(QName partnerLinkType, String myRoleName,
            String partnerRoleName) {
        this.partnerLinkType = partnerLinkType;
        this.myRoleName = myRoleName;
        this.partnerRoleName = partnerRoleName;
    }

    public QName getPartnerLinkType() {
        return this.partnerLinkType;
    }

    public String getMyRoleName() {
        return this.myRoleName;
    }

    public String getPartnerRoleName() {
        return this.partnerRoleName;
    }

    public boolean isMustInitialize() {
        return this.mustInitialize;
    }

    public boolean isInitializeAttrAbsent() {
        return this.initializeAttrAbsent;
    }

    public PortType getPartnerRole() {
        return this.partnerRole;
    }

    public void setPartnerRole(PortType partnerRole) {
        this.partnerRole = partnerRole;
    }

    /**
     * The partner role may be initialised by the process when the attribute
     * says so or is absent.
     */
    public boolean isCanInitializePartner() {
        // Both flags are false only when initializePartnerRole="no" was given.
        return this.mustInitialize || this.initializeAttrAbsent;
    }

    /**
     * A link is initialised once it has a partner of the kind it uses.
     */
    public boolean isInitialized() {
        // The result follows the current useBPEL flag, so switching the flag can turn an
        // initialised link into an uninitialised one without touching either partner.
        if (this.useBPEL) {
            return this.bpel != null;
        }
        return this.service != null;
    }

    public boolean getUseBPEL() {
        return this.useBPEL;
    }

    public void setUseBPEL(boolean useBPEL) {
        // Switching the kind clears neither the partner process nor the partner service.
        this.useBPEL = useBPEL;
    }

    public BPEL getBPEL() {
        return this.bpel;
    }

    public void setBPEL(BPEL bpel) {
        this.bpel = bpel;
    }

    public EndpointReference getService() {
        return this.service;
    }

    public void setService(EndpointReference service) {
        this.service = service;
    }

    /**
     * The address of the partner service, or null when there is none.
     */
    public String getEndpointURL() {
        // This ignores useBPEL: a service address is returned even while the partner is a BPEL
        // process.
        if (this.service == null) {
            return null;
        }
        return this.service.getAddress();
    }

    /**
     * Creates a copy for one execution context; the partner service is
     * copied, the partner process is shared.
     */
    public PartnerLink createCopy() {
        // Port types, the partner link type and role names are shared references with the
        // original.
        PartnerLink copy = new PartnerLink(this.name, this.myRole, this.partnerRole,
                this.mustInitialize, this.initializeAttrAbsent);
        copy.setPartnerLinkType(this.partnerLinkType, this.myRoleName, this.partnerRoleName);
        copy.useBPEL = this.useBPEL;
        copy.bpel = this.bpel;
        // A link with no service gives a copy with no service.
        if (this.service != null) {
            copy.service = this.service.createCopy();
        }
        return copy;
    }

    /**
     * Links are equal when their names are, so a copy made for an execution
     * context equals the link of the parsed process.
     */
    @Override
    public boolean equals(Object obj) {
        // Only the name is compared, so links from different processes with the same name are
        // equal. The name must be non-null for equals and hashCode.
        if (!(obj instanceof PartnerLink)) {
            return false;
        }
        return this.name.equals(((PartnerLink) obj).name);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only the name.
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
