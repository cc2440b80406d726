package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

import java.util.List;

/**
 * Control construct whose components run one after another.
 */
public class Sequence<O> extends AbstractControlConstructCollection<O> {

	public Sequence(String uri, O lowerLevelObject, List<ControlConstruct<O>> components) {
		super(uri, lowerLevelObject, components);
	}

	public Sequence(OWLSModel<O> ontology) {
		super(ontology, "http://www.daml.org/services/owl-s/1.2/Process.owl#Sequence",
				"http://www.daml.org/services/owl-s/1.2/Process.owl#ControlConstructList");
	}

	/**
	 * Visits the components in order, then the sequence itself.
	 */
	@Override
	public void accept(OWLVisitor<O> visitor) {
		for (ControlConstruct<O> component : getComponents()) {
			component.accept(visitor);
		}
		visitor.visit(this);
	}

}
