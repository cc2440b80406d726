/*
 * Holds one metadata section in one of three forms, each with a dialect: a location, inline bytes,
 * or a reference to an endpoint that serves the metadata. Each constructor sets the dialect and
 * one form, so the getters of the other two return null.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.metadata;

import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;

public class MetadataSection {

    private String dialect;
    private String location;
    private byte[] inlineData;
    private EndpointReference metadataReference;

    public MetadataSection(String dialect, String location) {
        this.dialect = dialect;
        this.location = location;
    }

    public MetadataSection(String dialect, byte[] inlineData) {
        this.dialect = dialect;
        this.inlineData = inlineData;
    }

    public MetadataSection(String dialect, EndpointReference metadataReference) {
        this.dialect = dialect;
        this.metadataReference = metadataReference;
    }

    public String getDialect() {
        return dialect;
    }

    public byte[] getInlineData() {
        return inlineData;
    }

    public String getLocation() {
        return location;
    }

    public EndpointReference getMetadataReference() {
        return metadataReference;
    }
}
