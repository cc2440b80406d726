/*
 * Double-dispatch visitor over the model. Each element's accept calls the visit overload that
 * matches the class where accept is written, so a subclass that does not override accept reaches
 * its parent's overload. For example, OWLList inherits Individual.accept and so lands in
 * visit(Individual). Perform gets an opening and a closing callback instead of a single visit.
 */
package fi.dalviria.pe.fast.owls.model;

import fi.dalviria.pe.fast.owls.model.expression.QuotedExpression;
import fi.dalviria.pe.fast.owls.model.expression.UnquotedExpression;
import fi.dalviria.pe.fast.owls.model.grounding.Grounding;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlAtomicGrounding;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlOperationRef;
import fi.dalviria.pe.fast.owls.model.grounding.XsltInputMessageMap;
import fi.dalviria.pe.fast.owls.model.grounding.XsltOutputMessageMap;
import fi.dalviria.pe.fast.owls.model.process.AtomicProcess;
import fi.dalviria.pe.fast.owls.model.process.CompositeProcess;
import fi.dalviria.pe.fast.owls.model.process.Input;
import fi.dalviria.pe.fast.owls.model.process.InputBinding;
import fi.dalviria.pe.fast.owls.model.process.Output;
import fi.dalviria.pe.fast.owls.model.process.OutputBinding;
import fi.dalviria.pe.fast.owls.model.process.Perform;
import fi.dalviria.pe.fast.owls.model.process.Result;
import fi.dalviria.pe.fast.owls.model.process.Sequence;
import fi.dalviria.pe.fast.owls.model.process.SplitJoin;
import fi.dalviria.pe.fast.owls.model.process.ValueOf;
import fi.dalviria.pe.fast.owls.model.profile.Profile;
import fi.dalviria.pe.fast.owls.model.service.Service;

public interface OWLVisitor<T> {

	/**
	 * Overloads are picked at compile time from the argument's declared type, so a caller holding
	 * a general OWLObject must go through accept to reach the right method rather than calling
	 * visit directly.
	 */
	public void visit(OWLSOntology<T> ontology);

	public void visit(Service<T> service);

	public void visit(AtomicProcess<T> process);

	public void visit(CompositeProcess<T> process);

	public void visit(Profile<T> profile);

	public void visit(Input<T> input);

	public void visit(Output<T> output);

	public void visit(WsdlAtomicGrounding<T> atomicGrounding);

	public void visit(QuotedExpression<T> expression);

	public void visit(UnquotedExpression<T> expression);

	public void visit(OWLClass<T> owlClass);

	public void visit(OWLDataType<T> owlDataType);
	
	public void visit(Grounding<T> grounding);
	
	public void visit(Result<T> result);	
	
	public void visit(WsdlOperationRef<T> wsdlop);
	
	public void visit(XsltInputMessageMap<T> transformation);
	
	public void visit(XsltOutputMessageMap<T> transformation);
	
	public void visit(InputBinding<T> binding);
	
	public void visit(OutputBinding<T> binding);
	
	public void visit(Sequence<T> sequence);
	
	public void visit(SplitJoin<T> splitJoin);
	
	/**
	 * Perform is the only type given paired callbacks, so an implementation can keep per-perform
	 * state between startVisit and endVisit.
	 */
	public void startVisit(Perform<T> perform);
	
	public void endVisit(Perform<T> perform);
	
	public void visit(ValueOf<T> valueOf);
	
	/**
	 * Reached from Individual.accept, and so also from OWLList, which does not override accept.
	 */
	public void visit(Individual<T> perform);
	
	public void visit(Literal<T> literal);

}
