/*
 * Runs one construct instance as a frame in a tree of contexts linked through outer and enclosed
 * references. The constructor registers the frame with its parent, fills local variables and
 * partner links from createCopy of the construct's definitions, and runs the variable initialisers
 * against itself; lookups fall back outward when a name is not local. start runs the instance and,
 * in a scope, sends a fault to a matching handler or compensates enclosed scopes newest first and
 * rethrows. The completed, compensated and encounteredFault flags decide whether compensate and
 * terminate act, while halt and resume travel outward to the root.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Activity;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.CompensationHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.ContextConstruct;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Fault;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.FaultHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.TerminationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

public class ExecutionContext implements Context {
	
	private static final Logger logger = Logger.getLogger(ExecutionContext.class.getPackage().getName());
	private ExecutionEngine executionEngine;
	private Context outerContext;
	private ConstructInstance construct;
	private List<Context> enclosedContexts = new ArrayList<Context>();
	private Map<String, Variable> variables = new HashMap<String, Variable>();
	private Map<String, PartnerLink> partnerLinks = new HashMap<String, PartnerLink>();
	private List<FaultHandler> faultHandlers = new ArrayList<FaultHandler>();
	private CompensationHandler compensationHandler;
	private TerminationHandler terminationHandler;
	/**
	 * Set only by finish; compensate does nothing until it is true.
	 */
	private boolean completed;
	/**
	 * Set as compensation begins; it blocks a second compensation and, in terminate, the
	 * termination handler.
	 */
	private boolean compensated;
	private boolean isScope;
	/**
	 * The fault caught by start; while it is non-null, terminate skips termination handling.
	 */
	private Fault encounteredFault;
	
	public ExecutionContext(ContextConstruct construct, Context outerContext, ExecutionEngine executionEngine) {
		this.construct = construct.createInstance();
		this.executionEngine = executionEngine;
		this.outerContext = outerContext;
		// Registration happens here, so a context is listed among its parent's enclosed contexts
		// even if it is never started, and registration order is the order compensation later
		// reverses.
		if (outerContext != null)
			outerContext.addEnclosedContext(this);
		
		for (Entry<String, Variable> variableEntry : construct.getVariables().entrySet())
			variables.put(variableEntry.getKey(), variableEntry.getValue().createCopy());
		for (Entry<String, PartnerLink> linkEntry : construct.getPartnerLinks().entrySet())
			partnerLinks.put(linkEntry.getKey(), linkEntry.getValue().createCopy());
		
		// A failing initialiser is printed and logged, not rethrown, so construction still
		// completes and later initialisers still run.
		for (Activity initialiser : construct.getVariableInitialisers()) {
			try {
				initialiser.createInstance().execute(this);
			} catch (Fault e) {
				e.printStackTrace();
				logger.severe("Variable initialiser "+initialiser+" failed to run!");
			}
		}
	}

	@Override
	public PartnerLink getPartnerLink(String name) {
		// The local link wins; otherwise the lookup recurses outward, so an inner declaration
		// shadows an outer one, and the result is null if no frame declares the name.
		PartnerLink link = partnerLinks.get(name);
		
		if (link == null && outerContext != null) {
			link = outerContext.getPartnerLink(name);
		}
		
		return link;
	}

	@Override
	public Variable getVariable(String name) {
		// Same outward search as partner links: nearest declaring frame wins, null if none.
		Variable variable = variables.get(name);
		
		if (variable == null && outerContext != null) {
			variable = outerContext.getVariable(name);
		}
		
		return variable;
	}

	@Override
	public Context getOuterContext() {
		return outerContext;
	}

	@Override
	public List<Context> getEnclosedContexts() {
		return enclosedContexts;
	}

	@Override
	public void addEnclosedContext(Context context) {
		enclosedContexts.add(context);
	}

	@Override
	public ExecutionEngine getExecutionEngine() {
		return executionEngine;
	}
	
	@Override
	public void terminate(boolean terminationHandling) {
		// The construct is always stopped; handlers run only when termination handling is
		// requested, the scope was not compensated and start caught no fault.
		construct.stop(terminationHandling);
		
		if (terminationHandling && !compensated && encounteredFault == null) {
			// A termination handler runs as a new context enclosed in this one and its faults are
			// only printed; without one, termination cascades to each enclosed context with the
			// same flag.
			if (terminationHandler != null) {
				try {
					getExecutionEngine().executeConstruct(terminationHandler, this);
				} catch (Fault e) {
					e.printStackTrace();
				}
			} else {
				for (Context enclosedContext : getEnclosedContexts()) {
					enclosedContext.terminate(terminationHandling);
				}
			}
		}
	}

	@Override
	public void compensate() throws Fault {
		// Calling this on a plain context throws, while an incomplete or already compensated scope
		// returns silently.
		if (!isScope())
			throw new IllegalStateException("The execution context for "+construct+" is not a scope!");
		if (!completed || compensated)
			return;
		
		// The flag is set before the handler runs, so a re-entrant call from inside the handler
		// returns at once.
		compensated = true;
		
		if (compensationHandler != null) {
			logger.info("Running compensation handler for "+getConstruct().getContextConstruct());
			getExecutionEngine().executeConstruct(compensationHandler, this);
		} else {
			// Without a handler, enclosed scopes compensate newest first: scopes registered A, B,
			// C compensate C, B, A, and a fault from any of them stops the rest.
			List<Context> enclosedScopes = getEnclosedScopes();
			for (int i = enclosedScopes.size()-1; i >= 0; i--) {
				Context scope = enclosedScopes.get(i);
				scope.compensate();
			}
		}
	}

	@Override
	public ConstructInstance getConstruct() {
		return construct;
	}

	@Override
	public void setCompensationHandler(CompensationHandler ch) {
		compensationHandler = ch;
	}

	@Override
	public void setFaultHandlers(List<FaultHandler> fhs) {
		// Entries are copied into the existing list, so later changes to the caller's list are not
		// seen here.
		faultHandlers.clear();
		faultHandlers.addAll(fhs);
	}
	
	@Override
	public void setTerminationHandler(TerminationHandler terminationHandler) {
		this.terminationHandler = terminationHandler;
	}

	@Override
	public void finish() {
		this.completed = true;
	}

	@Override
	public void start() throws Fault {
		try {
			construct.execute(this);
		} catch (Fault fault) {
			// The fault is recorded and the construct stopped with termination handling before
			// deciding who deals with it.
			encounteredFault = fault;
			construct.stop(true);
			// A plain context passes the fault unchanged to the caller of its start.
			if (!isScope())
				throw fault;
			
			logger.info("Processing fault ("+this+") "+fault);
			
			// A matching handler runs as an enclosed context and the fault then counts as handled;
			// with no match, enclosed scopes are compensated newest first and the fault is
			// rethrown.
			FaultHandler fh = fault.getMatchingHandler(faultHandlers);
			if (fh != null) {
				getExecutionEngine().executeConstruct(fh, this);
			} else {
				List<Context> enclosedScopes = getEnclosedScopes();
				for (int i = enclosedScopes.size()-1; i >= 0; i--) {
					Context scope = enclosedScopes.get(i);
					scope.compensate();
				}
				
				throw fault;
			}
		}
	}
	
	@Override
	public boolean isScope() {
		return isScope;
	}
	
	@Override
	public void setScope(boolean scope) {
		this.isScope = scope;
	}
	
	@Override
	public List<Context> getEnclosedScopes() {
		// A scope child is taken whole, while a plain child contributes its own nearest scopes;
		// for children P(plain, holding S1) then S2 the result is S1, S2.
		List<Context> enclosedScopes = new ArrayList<Context>();
		for (Context context : enclosedContexts) {
			if (context.isScope())
				enclosedScopes.add(context);
			else
				enclosedScopes.addAll(context.getEnclosedScopes());
		}
		
		return enclosedScopes;
	}
	
	@Override
	public Context getOuterScope() {
		// The search starts at the parent, so a scope never returns itself; the result is null
		// when no ancestor is a scope.
		Context outerScope = getOuterContext();
		while (outerScope != null && !outerScope.isScope())
			outerScope = outerScope.getOuterContext();
		
		return outerScope;
	}
	
	@Override
	public Fault getFault() {
		return encounteredFault;
	}
	
	@Override
	public String toString() {
		return "Context ("+construct.getContextConstruct()+")";
	}
	
	@Override
	public void halt() {
		// Halting reaches every ancestor up to the root; resume below follows the same outward
		// path.
		construct.halt();
		if (outerContext != null) {
			outerContext.halt();
		}
	}
	
	@Override
	public void resume() {
		construct.resume();
		if (outerContext != null) {
			outerContext.resume();
		}
	}
}
