/*
 * Process result holding conditions, effects and output bindings. Effects and output bindings are
 * appended through addEffect and addWithOutput, which also pass them to addProperty. Conditions
 * have no add method, and like the others they are reachable only through the list their getter
 * returns. accept visits only the result itself, not its effects or bindings.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.expression.Expression;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;

import java.util.ArrayList;
import java.util.Collection;

public class Result<O> extends OWLSIndividual<O> {

	private Collection<Expression<O>> conditions = new ArrayList<>();
	private Collection<Expression<O>> effects = new ArrayList<>();
	private Collection<OutputBinding<O>> withOutputs = new ArrayList<>();
	
	public Result(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	public Result(String uri, OWLSModel<O> ontology) {
		super(ontology, "http://www.daml.org/services/owl-s/1.2/Process.owl#Result", uri);
	}

	public Collection<Expression<O>> getConditions() {
		// The field itself is returned, so anything added to it bypasses addProperty.
		return conditions;
	}

	public Collection<Expression<O>> getEffects() {
		return effects;
	}

	public Collection<OutputBinding<O>> getWithOutputs() {
		return withOutputs;
	}
	
	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}

	public void addEffect(Expression<O> effect) {
		effects.add(effect);
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#hasEffect", effect);
	}

	public void addWithOutput(OutputBinding<O> output) {
		withOutputs.add(output);
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#withOutput", output);
	}

}
