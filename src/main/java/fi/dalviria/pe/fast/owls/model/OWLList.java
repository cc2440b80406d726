/*
 * Individual that registers with a model under a class URI and adds no members of its own.
 */
package fi.dalviria.pe.fast.owls.model;

public class OWLList<T> extends Individual<T> {

	public OWLList(OWLSModel<T> composeOnt, String classUri, String individualUri) {
		super(composeOnt, classUri, individualUri);
	}

}
