/*
 * Concrete individual: every constructor passes straight to OWLIndividual, and accept sends
 * visitors to the Individual overload of visit, which OWLList inherits because it does not
 * override accept.
 */
package fi.dalviria.pe.fast.owls.model;

public class Individual<O> extends OWLIndividual<O> {

	public Individual(O lowerLevelObject) {
		super(lowerLevelObject);
	}

	public Individual(OWLSModel<O> composeOnt, String classUri, String individualUri) {
		super(composeOnt, classUri, individualUri);
	}
	
	public Individual(OWLSModel<O> ontology,String classUri) {
		super(ontology,classUri);
	}

	public Individual(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}
	
	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}


}
