/*
 * Wraps a SWRL rule resource from a Jena ontology model. Its name and URI come from that resource,
 * and its text comes from SWRLExpressionStringSerializer, rendered against the model's union
 * model. Rules sort by local name.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl;

import com.hp.hpl.jena.ontology.OntResource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.SWRLRule;

public class SWRLRuleImpl implements SWRLRule<OntResource> {
	private OntResource ruleIndividual;

	public SWRLRuleImpl(OntResource ruleIndividual) {
		super();
		this.ruleIndividual = ruleIndividual;
	}
	
	@Override
	public String getName() {
		return ruleIndividual.getLocalName();
	}

	@Override
	public String getURI() {
		return ruleIndividual.getURI();
	}

	@Override
	public String toString(OwlModel owlModel) {
		return SWRLExpressionStringSerializer.serializeToString(ruleIndividual, owlModel.getUnionModel());
	}
	
	@Override
	public OntResource getImplementation() {
		return ruleIndividual;
	}

	public void setImplementation(OntResource ruleIndividual) {
		this.ruleIndividual = ruleIndividual;
	}

	@Override
	public int compareTo(SWRLRule<?> o) {
		// Compares by local name only, so rules with the same local name in different namespaces
		// compare as equal.
		return getName().compareTo(o.getName());
	}

	@Override
	public boolean isImported(OwlModel owlModel) {
		return !OWLUtility.isDefinedIn(ruleIndividual, owlModel.getActiveModel());
	}

}
