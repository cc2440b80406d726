/*
 * Typed literal that wraps a value, its datatype URI and a lower-level object. It has no URI, and
 * its owning model is set only through setOntology, never by the constructor.
 */
package fi.dalviria.pe.fast.owls.model;

public class Literal<O> implements OWLObject<O> {

	private Object value;
	private String typeUri;
	private O lowerLevelObject;
	private OWLSModel<O> model;

	public Literal(Object value, String typeUri, O lowerLevelObject) {
		super();
		this.value = value;
		this.typeUri = typeUri;
		this.lowerLevelObject = lowerLevelObject;
	}

	/**
	 * Literals sort by the string form of their values, so "10" sorts before "9". Any non-literal
	 * argument gives -1, and a null value on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(OWLObject<O> o) {
		if (!(o instanceof Literal)) {
			return -1;
		}
		Literal<O> other = (Literal<O>) o;
		return value.toString().compareTo(other.value.toString());
	}

	/**
	 * Always null, so in OWLIndividual.compareTo a literal ranks before any individual that has a
	 * URI and ties with one that has none.
	 */
	@Override
	public String getURI() {
		return null;
	}

	public Object getValue() {
		return value;
	}

	public String getTypeUri() {
		return typeUri;
	}

	@Override
	public O getLowerLevelObject() {
		return lowerLevelObject;
	}

	@Override
	public void setLowerLevelObject(O object) {
		lowerLevelObject = object;
	}

	
	@Override
	public OWLSModel<O> getOntology() {
		return model;
	}

	@Override
	public void setOntology(OWLSModel<O> ontology) {
		this.model = ontology;
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}
	

}
