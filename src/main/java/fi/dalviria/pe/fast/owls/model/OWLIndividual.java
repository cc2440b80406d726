/*
 * Base for named or anonymous individuals that wrap a lower-level object and may belong to an
 * OWLSModel. When a URI is set it is the identity, and toString, hashCode, equals and compareTo
 * all follow it. Without a URI these fall back to the Object defaults, and compareTo ranks the
 * individual first. Property links are not stored here but handed to the owning model.
 */
package fi.dalviria.pe.fast.owls.model;

public abstract class OWLIndividual<O> implements OWLObject<O> {

	private String uri;
	private O lowerLevelObject;
	private OWLSModel<O> ontology;

	public OWLIndividual(String uri, O lowerLevelObject) {
		this.uri = uri;
		this.lowerLevelObject = lowerLevelObject;
	}

	public OWLIndividual(O lowerLevelObject) {
		this.lowerLevelObject = lowerLevelObject;
	}

	public OWLIndividual(OWLSModel<O> composeOnt, String classUri) {
		this(composeOnt, classUri, null);
	}

	/**
	 * Registers this with the model under the class URI through addObject while subclass fields
	 * are still unset. This constructor itself sets neither lowerLevelObject nor the ontology
	 * field.
	 */
	public OWLIndividual(OWLSModel<O> composeOnt, String classUri, String individualUri) {
		this.uri = individualUri;
		composeOnt.addObject(this, classUri);
	}

	public String getURI() {
		return uri;
	}

	public O getLowerLevelObject() {
		return lowerLevelObject;
	}

	public void setLowerLevelObject(O lowerLevelObject) {
		this.lowerLevelObject = lowerLevelObject;
	}

	@Override
	public OWLSModel<O> getOntology() {
		return ontology;
	}

	@Override
	public void setOntology(OWLSModel<O> ontology) {
		this.ontology = ontology;
	}

	/**
	 * Returns false and links nothing unless this has an ontology and both this and the target
	 * have lower-level objects.
	 */
	public boolean addProperty(String property, OWLObject<O> object) {
		if (ontology == null || lowerLevelObject == null || object.getLowerLevelObject() == null) {
			return false;
		}
		ontology.addPropertyLink(this, property, object);
		return true;
	}
	
	public String toString() {
		if (uri==null) {
			return super.toString();
		}
		return uri;
	}
	public int hashCode() {
		if (uri!=null) {
			return uri.hashCode();
		}
		else {
			return super.hashCode();
		}
	}
	public boolean equals(Object obj) {
		if (uri==null) {
			return super.equals(obj);
		}
		// Any individual with the same URI compares equal, whatever its subclass.
		if (!(obj instanceof OWLIndividual)) {
			return false;
		}
		OWLIndividual<?> other = (OWLIndividual<?>)obj;
		return uri.equals(other.getURI());
	}
	
	/**
	 * URIs compare lexically, so "a#X" sorts before "a#Y". An object without a URI ranks before
	 * one with a URI, and two without URIs tie at 0.
	 */
	public int compareTo(OWLObject<O> o) {
		if (this.getURI()!=null && o.getURI()!=null) {
			return this.getURI().compareTo(o.getURI());
		}
		else {
			if (this.getURI()==null && o.getURI()==null) {
				return 0;
			}
			else {
				if (o.getURI()==null) {
					return 1;
				}
				else {
					return -1;
				}
			}
		}
	}

}
