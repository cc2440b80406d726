/*
 * Process built from a single control construct, which setComposedOf stores and passes to
 * addProperty under the composedOf property. Traversal visits the construct first, when one is
 * set, and this process last.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

public class CompositeProcess<T> extends Process<T> {
	private ControlConstruct<T> composedOf;
	
	public CompositeProcess(String uri, T lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	public CompositeProcess(String uri, OWLSModel<T> ontology) {
		super(ontology, "http://www.daml.org/services/owl-s/1.2/Process.owl#CompositeProcess", uri);
	}
	
	@Override
	public void accept(OWLVisitor<T> visitor) {
		// With no construct set, as after the value-based constructor, the visitor sees only this
		// process.
		if (this.composedOf != null) {
			this.composedOf.accept(visitor);
		}
		visitor.visit(this);
	}
	
	public ControlConstruct<T> getComposedOf() {
		return composedOf;
	}
	
	public void setComposedOf(ControlConstruct<T> construct) {
		composedOf = construct;
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#composedOf", construct);
	}
}
