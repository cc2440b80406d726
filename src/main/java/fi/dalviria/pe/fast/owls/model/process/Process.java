/*
 * Base for OWL-S processes, holding the described service and growing collections of inputs,
 * outputs, preconditions and results. Each add method appends to its collection and passes the
 * element to addProperty under the matching property URI. The getters return read-only views, so
 * all additions must go through the add methods. Nothing is ever removed, and an element added
 * twice is stored twice.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.expression.Expression;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;
import fi.dalviria.pe.fast.owls.model.service.Service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public abstract class Process<O> extends OWLSIndividual<O> {

	private Service<O> service;
	private Collection<Result<O>> results = new ArrayList<>();
	private Collection<Input<O>> inputs = new ArrayList<>();
	private Collection<Output<O>> outputs = new ArrayList<>();
	private Collection<Expression<O>> preconditions = new ArrayList<>();
	
	public Process(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	public Process(OWLSModel<O> composeOnt, String classUri, String individualUri) {
		super(composeOnt, classUri, individualUri);
	}

	public Service<O> getService() {
		return service;
	}
	
	public void setService(Service<O> service) {
		// Returns early when ObjectUtility.equal reports the service unchanged, so addProperty is
		// not called for a repeated value. Otherwise the property is added before the field is
		// updated.
		if (ObjectUtility.equal(this.service, service)) {
			return;
		}
		addProperty("http://www.daml.org/services/owl-s/1.2/Service.owl#describes", service);
		this.service = service;
	}

	public Collection<Expression<O>> getPreconditions() {
		return Collections.unmodifiableCollection(preconditions);
	}
	
	public Collection<Result<O>> getResults() {
		return Collections.unmodifiableCollection(results);
	}

	public Collection<Input<O>> getInputs() {
		return Collections.unmodifiableCollection(inputs);
	}
	
	public Input<O> getInput(String uri) {
		// Searches the inputs with a parallel stream. When several inputs share the URI, findAny
		// may return any one of them, and the result is null when none matches.
		Optional<Input<O>> any = inputs.parallelStream()
			.filter(input -> ObjectUtility.equal(uri, input.getURI()))
			.findAny();
		return any.orElse(null);
	}
	
	public Collection<Output<O>> getOutputs() {
		return Collections.unmodifiableCollection(outputs);
	}
	
	public void addInput(Input<O> input) {
		inputs.add(input);
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#hasInput", input);
	}
	
	public void addOutput(Output<O> output) {
		outputs.add(output);
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#hasOutput", output);
	}
	
	public void addPrecondition(Expression<O> precondition) {
		preconditions.add(precondition);
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#hasPrecondition", precondition);
	}

	public void addResult(Result<O> result) {
		results.add(result);
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#hasResult", result);
	}

}
