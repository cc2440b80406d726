/*
 * Wraps a list of metadata sections; the getter returns the same list object that was passed in.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.metadata;

import java.util.List;

public class Metadata {

    private List<MetadataSection> metadataSections;

    public Metadata(List<MetadataSection> sections) {
        this.metadataSections = sections;
    }

    public List<MetadataSection> getMetadataSections() {
        return metadataSections;
    }
}
