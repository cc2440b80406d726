package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

import java.net.URI;
import java.util.List;

/**
 * This interface defines methods for elements that carry model references,
 * so that the elements may be associated with concepts of a domain model.
 */
public interface ModelReferenceExtensible {

    /**
     * Returns the first model reference defined for this element.
     * 
     * @return the first model reference defined for this element, or null if none
     */
    public URI getModelReference();
    
    /**
     * Returns the model references defined for this element.
     * 
     * @return the model references defined for this element
     */
    public List<URI> getModelReferences();

    /**
     * Sets the model reference, overriding any previous value.
     * 
     * @param newReference	new reference to set
     */
    public void setModelReference(URI newReference);
    
    /**
     * Sets the model references, overriding any previous value.
     * 
     * @param newReferences	new references to set
     */
    public void setModelReferences(List<URI> newReferences);
    
}
