package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

import java.util.List;

/**
 * Control construct whose components run concurrently and are joined at the end.
 */
public class SplitJoin<O> extends AbstractControlConstructCollection<O> {

	public SplitJoin(String uri, O lowerLevelObject, List<ControlConstruct<O>> components) {
		super(uri, lowerLevelObject, components);
	}

	public SplitJoin(OWLSModel<O> ontology) {
		// Components are written as an unordered ControlConstructBag. Visiting still walks them
		// one at a time, in stored order.
		super(ontology, "http://www.daml.org/services/owl-s/1.2/Process.owl#Split-Join",
				"http://www.daml.org/services/owl-s/1.2/Process.owl#ControlConstructBag");
	}

	/**
	 * Visits the components, then the split-join itself.
	 */
	@Override
	public void accept(OWLVisitor<O> visitor) {
		// Nothing here runs the components concurrently. They are visited sequentially, before the
		// split-join itself.
		for (ControlConstruct<O> component : getComponents()) {
			component.accept(visitor);
		}
		visitor.visit(this);
	}

}
