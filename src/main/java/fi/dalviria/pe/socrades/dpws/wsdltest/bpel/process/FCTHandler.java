package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Abstract super class for the fault, compensation and termination handlers.
 * 
 */
public abstract class FCTHandler implements ContextConstruct {

    /** The activity contained by the handler. */
    private Activity activity;

    /** Enclosing context construct of this FCT Handler. */
    private ContextConstruct construct;

    /** Context path of this FCT handler element. */
    private String contextPathString;

    /**
     * Create a new FCT Handler with the specified activity.
     * 
     * @param activity
     *            The activity of the FCTHandler.
     * @summary Create a new FCT Handler.
     */
    protected FCTHandler(Activity activity) {
        // The activity is checked here so that every handler always has an activity, and
        // getActivity and getActivities never return null.
        if (activity == null) {
            throw new IllegalArgumentException(
                    "The inner activity cannot be null.");
        }
        this.activity = activity;
        // The activity resolves its context through this handler, so the link is made during
        // construction.
        activity.setEnclosingConstruct(this);
    }

    /**
     * Get the activity defined as the FCT Handler.
     * 
     * @return Activity defined as the FCT handler.
     * @summary Get the activity defined as the FCT Handler.
     */
    public Activity getActivity() {
        return activity;
    }

    @Override
    public List<Activity> getActivities() {
        return Arrays.asList(activity);
    }

    @Override
    public ContextConstruct getVariableContext(String name) {
        // Unlike getVariable, this has no null check on the enclosing construct, so it throws
        // NullPointerException if no enclosing construct was set.
        if (getVariables().get(name) != null) {
            // This context has a variable with the specified name.
            return this;
        }
        // Try to find the variable from the construct enclosing this one.
        return construct.getVariableContext(name);
    }

    @Override
    public PartnerLink getPartnerLink(String name) {
        // FCT handlers define no partner links.
        return null;
    }

    @Override
    public Map<String, PartnerLink> getPartnerLinks() {
        return Collections.<String, PartnerLink> emptyMap();
    }

    @Override
    public void setEnclosingConstruct(ContextConstruct contextConstruct) {
        construct = contextConstruct;
    }

    @Override
    public Variable getVariable(String name) {
        Variable variable = getVariables().get(name);
        // A handler without an enclosing construct only sees its own variables.
        if (variable == null && getEnclosingConstruct() != null) {
            variable = getEnclosingConstruct().getVariable(name);
        }
        return variable;
    }

    /**
     * Get the variable initialisers of this scope. The fault, compensation and
     * termination handlers do not have variable initialisers so an empty list
     * is returned.
     * 
     * @return Empty list.
     * @summary Get the variable initialisers of this scope.
     */
    @Override
    public List<Activity> getVariableInitialisers() {
        return Collections.emptyList();
    }

    @Override
    public ContextConstruct getEnclosingConstruct() {
        return construct;
    }

    @Override
    public String getContextPathString() {
        // The path is computed once and cached. Changing the enclosing construct afterwards does
        // not update it.
        if (contextPathString == null) {
            StringBuilder builder = new StringBuilder();
            builder.append('#');
            builder.append(this.toString());

            // The enclosing path is put in front, so a fault handler directly under a process gets
            // "#Fault Handler" because the process path is "".
            builder.insert(0, getEnclosingConstruct().getContextPathString());

            this.contextPathString = builder.toString();
        }
        return this.contextPathString;
    }

}
