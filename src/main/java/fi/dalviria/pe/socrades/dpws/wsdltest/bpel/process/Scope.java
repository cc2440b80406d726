/*
 * Models a scope: a primary activity with its own variables, partner links, variable initialisers
 * and fault, compensation and termination handlers. The constructor indexes variables and partner
 * links by name and makes the scope the enclosing construct of the body and of every handler, so a
 * variable lookup that misses here climbs outward through getEnclosingConstruct. At run time
 * ScopeInstance first registers the scope flag, the termination handler and the fault handlers on
 * the current context. It then runs the body in a child context created by the execution engine,
 * registers the compensation handler, and finishes the context.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a Scope Activity.
 * 
 */
public class Scope extends Activity {

    /**
     * Keyed by variable name, so a later variable with the same name replaces an earlier one;
     * partner links are indexed the same way.
     */
    private Map<String, Variable> variables = new HashMap<String, Variable>();

    /**
     * Kept as the caller's list rather than a copy, so later changes to that list show through
     * getVariableInitialisers.
     */
    private List<Activity> variableInitialisers;

    private Map<String, PartnerLink> partnerLinks;

    private List<FaultHandler> faultHandlers;

    private CompensationHandler compensationHandler;

    private TerminationHandler terminationHandler;

    private Activity activity;

    public Scope(Activity primaryActivity,
            Collection<Variable> variables,
            List<Activity> variableInitialisers,
            Collection<PartnerLink> partnerLinks, List<FaultHandler> faultHandlers,
            CompensationHandler compensationHandler,
            TerminationHandler terminationHandler, String identifier) {
        super(identifier);
        this.variableInitialisers = variableInitialisers;
        this.partnerLinks = new HashMap<String, PartnerLink>();
        // Fault handlers are copied, while the null checks below allow the compensation and
        // termination handlers to be absent.
        this.faultHandlers = new ArrayList<FaultHandler>(faultHandlers);
        this.compensationHandler = compensationHandler;
        this.terminationHandler = terminationHandler;
        this.activity = primaryActivity;
        // Linking the body back to this scope is what lets its variable lookups reach this scope's
        // declarations.
        this.activity.setEnclosingConstruct(this);

        for (Variable variable : variables) {
            this.variables.put(variable.getName(), variable);
        }

        for (PartnerLink partnerLink : partnerLinks) {
            this.partnerLinks.put(partnerLink.getName(), partnerLink);
        }

        for (FaultHandler faultHandler : faultHandlers) {
            faultHandler.setEnclosingConstruct(this);
        }
        if (this.compensationHandler != null) {
            this.compensationHandler.setEnclosingConstruct(this);
        }
        if (this.terminationHandler != null) {
            this.terminationHandler.setEnclosingConstruct(this);
        }
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.SCOPE;
    }

    @Override
    public PartnerLink getPartnerLink(String name) {
        return partnerLinks.get(name);
    }

    @Override
    public Map<String, PartnerLink> getPartnerLinks() {
        return Collections.unmodifiableMap(partnerLinks);
    }

    @Override
    public Variable getVariable(String name) {
        // A variable declared here shadows one of the same name in an outer construct; the lookup
        // is delegated outward only on a miss.
        Variable variable = variables.get(name);
        if (variable == null)
            variable = getEnclosingConstruct().getVariable(name);
        return variable;
    }

    @Override
    public ContextConstruct getVariableContext(String name) {
        // Returns the nearest construct, starting with this one, whose own variables contain the
        // name.
        if (variables.get(name) != null)
            return this;
        return getEnclosingConstruct().getVariableContext(name);
    }

    @Override
    public Map<String, Variable> getVariables() {
        return Collections.unmodifiableMap(variables);
    }

    @Override
    public List<Activity> getVariableInitialisers() {
        return Collections.unmodifiableList(variableInitialisers);
    }

    public CompensationHandler getCompensationHandler() {
        return compensationHandler;
    }

    public List<FaultHandler> getFaultHandlers() {
        return Collections.unmodifiableList(faultHandlers);
    }

    public TerminationHandler getTerminationHandler() {
        return terminationHandler;
    }

    @Override
    public List<Activity> getActivities() {
        return Collections.unmodifiableList(Arrays.asList(this.activity));
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);

    }

    @Override
    public ConstructInstance createInstance() {
        return new ScopeInstance();
    }

    /**
     * Per-execution state; subContext holds the body's child context so that stop can terminate
     * it.
     */
    class ScopeInstance implements ConstructInstance {

        private Context subContext;

        @Override
        public void execute(Context context) throws Fault {
            // The handlers are registered on the context before the body starts, so they are
            // already set while it runs.
            context.setScope(true);
            context.setTerminationHandler(getTerminationHandler());
            context.setFaultHandlers(faultHandlers);
            subContext = context.getExecutionEngine().createContextFor(activity,
                    context);
            subContext.start();
            // Reached only if the body returned without a Fault, so a faulted scope never
            // registers its compensation handler.
            context.setCompensationHandler(getCompensationHandler());
            context.finish();

        }

        @Override
        public void stop(boolean terminationHandling) {
            // Null until execute has created the child context, so stopping before that does
            // nothing.
            if (subContext != null)
                subContext.terminate(terminationHandling);

        }

        @Override
        public ContextConstruct getContextConstruct() {
            return Scope.this;
        }

        @Override
        public void halt() {

        }

        @Override
        public void resume() {

        }

    }
}
