package fi.dalviria.pe.socrades.dpws.wsdltest.util;

import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;
import fi.dalviria.pe.fast.ws.soap.WSEventingVersion;

/**
 * The DPWS versions, each with the WS-Addressing and WS-Eventing versions it is built on.
 */
public enum DpwsVersion {
    /** DPWS 1.0 (2006/02), with WS-Discovery 2005/04 and the WS-Addressing submission. */
    DPWS_2006(WSAddressingVersion.WSA_SUBMISSION, WSEventingVersion.WSE_SUBMISSION),
    /** DPWS 1.1 (OASIS 2009/01), with WS-Discovery 1.1 and the WS-Addressing 1.0 recommendation. */
    DPWS_2009(WSAddressingVersion.WSA_RECOMMENDATION, WSEventingVersion.WSE_SUBMISSION);

    private final WSAddressingVersion wsaVersion;
    private final WSEventingVersion wseVersion;

    /**
     * The fields are final, so the versions of a constant never change.
     */
    private DpwsVersion(WSAddressingVersion wsaVersion, WSEventingVersion wseVersion) {
        this.wsaVersion = wsaVersion;
        this.wseVersion = wseVersion;
    }

    /**
     * This is the only value that differs between the constants: DPWS_2006 gives the submission
     * and DPWS_2009 the recommendation.
     */
    public WSAddressingVersion getWSAVersion() {
        return wsaVersion;
    }

    /**
     * Both versions use the 2004/08 submission of WS-Eventing.
     */
    public WSEventingVersion getWSEVersion() {
        return wseVersion;
    }
}
