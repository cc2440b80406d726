/*
 * Control construct that runs one process with a list of input bindings. Bindings are appended by
 * addHasDataFrom and exposed only as a read-only view. The bindings and the process are each
 * passed to addProperty as they are set. Traversal is bracketed by startVisit and endVisit,
 * visiting the bindings in insertion order and then the process.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Perform<O> extends OWLSIndividual<O> implements ControlConstruct<O> {

	private List<InputBinding<O>> hasDataFroms = new ArrayList<>();
	private Process<O> process;
	
	public Perform(String individualUri, OWLSModel<O> ontology) {
		super(ontology, "http://www.daml.org/services/owl-s/1.2/Process.owl#Perform", individualUri);
	}

	public Perform(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	public Perform(OWLSModel<O> composeKB) {
		// Passes null as the individual URI to the model-based constructor.
		this(null, composeKB);
	}
	
	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.startVisit(this);
		for (InputBinding<O> binding : getHasDataFroms()) {
			binding.accept(visitor);
		}
		// Dereferenced without a check, so setProcess must run before accept.
		getProcess().accept(visitor);
		visitor.endVisit(this);
	}

	public Process<O> getProcess() {
		return this.process;
	}

	public List<InputBinding<O>> getHasDataFroms() {
		return Collections.unmodifiableList(this.hasDataFroms);
	}

	public void setProcess(Process<O> process) {
		this.process = process;
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#process", process);
	}

	public void addHasDataFrom(InputBinding<O> hasDataFrom) {
		this.hasDataFroms.add(hasDataFrom);
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#hasDataFrom", hasDataFrom);
		
	}
}
