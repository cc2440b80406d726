package fi.dalviria.pe.fast.ontologyexplorer.gui.list;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.list.ComputableListModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The direct individuals of one ontology class, sorted by name.
 */
public class IndividualListModel extends ComputableListModel<Resource> {

	/** The order of the listed resources. */
	public static final Comparator<Resource> COMPARATOR = OWLUtility.RESOURCE_COMPARATOR;

	private Resource ontologyClass;

	private OwlModel model;

	/**
	 * Lists the direct individuals of the given class; a null class empties the list.
	 * 
	 * @param ontologyClass The class whose individuals are listed.
	 * @param model The model the individuals are read from.
	 */
	public void setOntologyClass(Resource ontologyClass, OwlModel model) {
		this.ontologyClass = ontologyClass;
		this.model = model;
		// Both fields are assigned before recomputing, because computeElements reads them.
		contentsWereChanged();
	}

	@Override
	protected void computeElements(List<Resource> elements) {
		// Without a class or a model nothing is added, so no individuals are listed.
		if (ontologyClass == null || model == null)
			return;
		OWLUtility.listDirectIndividuals(ontologyClass, model.getUnionModel(), elements);
		// Sorting with the public COMPARATOR lets other code order resources the same way as this
		// list.
		Collections.sort(elements, COMPARATOR);
	}
}
