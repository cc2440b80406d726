package fi.dalviria.pe.fast.owls.model.service;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.owls.model.OWLSOntology;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.grounding.Grounding;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;
import fi.dalviria.pe.fast.owls.model.process.Process;
import fi.dalviria.pe.fast.owls.model.profile.Profile;

import java.util.ArrayList;
import java.util.Collection;

/**
 * OWL-S service: the profiles it presents, the process that describes it and the groundings it
 * supports.
 */
public class Service<O> extends OWLSIndividual<O> {

	private Process<O> process;
	private Collection<Profile<O>> presentedProfiles = new ArrayList<>();
	private Collection<Grounding<O>> groundings = new ArrayList<>();

	public Service(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	/**
	 * Creates the service individual in the model of the given ontology.
	 */
	public Service(String uri, OWLSOntology<O> ontology) {
		// The individual is created in the ontology's model with the Service class URI. Process,
		// profiles and groundings start empty.
		super(ontology.getOntology(), "http://www.daml.org/services/owl-s/1.2/Service.owl#Service", uri);
	}

	public Process<O> getProcess() {
		return process;
	}

	public void setProcess(Process<O> process) {
		// Skipping an equal process avoids adding a second describedBy property for the same value.
		if (ObjectUtility.equal(this.process, process)) {
			return;
		}
		addProperty("http://www.daml.org/services/owl-s/1.2/Service.owl#describedBy", process);
		this.process = process;
	}

	/**
	 * Returns the live collection; profiles added here get no model property.
	 */
	public Collection<Profile<O>> getPresentedProfiles() {
		return presentedProfiles;
	}

	/**
	 * Returns the live collection; groundings added here get no model property.
	 */
	public Collection<Grounding<O>> getGroundings() {
		return groundings;
	}

	/**
	 * Visits the service, then its profiles, its process and its groundings.
	 */
	@Override
	public void accept(OWLVisitor<O> visitor) {
		// Pre-order, unlike Sequence and the WSDL grounding: the visitor sees the service before
		// anything it contains.
		visitor.visit(this);
		for (Profile<O> profile : presentedProfiles) {
			profile.accept(visitor);
		}
		// The process is optional. A service without one still visits its profiles and groundings.
		if (process != null) {
			process.accept(visitor);
		}
		for (Grounding<O> grounding : groundings) {
			grounding.accept(visitor);
		}
	}

}
