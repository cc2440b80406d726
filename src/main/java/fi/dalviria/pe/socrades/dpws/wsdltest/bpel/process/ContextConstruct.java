package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;

import java.util.List;
import java.util.Map;

public interface ContextConstruct {

    /**
     * Get a partner link defined in this context scope.
     * 
     * @param name
     *            Name of the partner link.
     * @return Partner link and null if no partner link with the specified name
     *         was found.
     * @summary Get a partner link defined in this context scope.
     */
    PartnerLink getPartnerLink(String name);

    /**
     * The map returned may be read-only, as the implementations shown wrap or replace it.
     */
    Map<String, PartnerLink> getPartnerLinks();

    /**
     * Only the variables declared directly in this construct; enclosing scopes are not included.
     */
    Map<String, Variable> getVariables();

    /**
     * Get the specified variable.
     * 
     * @param name
     *            Name of the variable to retrieve.
     * @return The requested variable or null if no variable with the specified
     *         name was found.
     * @summary Get the specified variable.
     */
    Variable getVariable(String name);

    /**
     * Get the context construct that a particular variable is declared in.
     * 
     * @param name
     *            Name of the variable.
     * @return The context construct declaring the variable, or null if none.
     * @summary Get the context construct that a particular variable is
     *          declared in.
     */
    ContextConstruct getVariableContext(String name);

    /**
     * Get the context path of this context construct in a string format.
     * 
     * @return The context path as a string.
     * @summary Get the context path as a string.
     */
    String getContextPathString();

    /**
     * Get the context construct within which this context construct is
     * defined.
     * 
     * @return The enclosing context construct.
     * @summary Get the enclosing context construct.
     */
    ContextConstruct getEnclosingConstruct();

    /**
     * Set the enclosing context construct of this context construct.
     * 
     * @param enclosingConstruct
     *            The enclosing context construct.
     * @summary Set the enclosing context construct.
     */
    void setEnclosingConstruct(ContextConstruct enclosingConstruct);

    /**
     * Create a new executable instance of this context construct.
     * 
     * @return The new instance.
     * @summary Create a new instance of this context construct.
     */
    ConstructInstance createInstance();

    /**
     * Get the activities that define the operation of this context construct.
     * 
     * @return The activities that this context construct contains.
     * @summary Get the activities that this context construct contains.
     */
    List<Activity> getActivities();

    /**
     * Get the variable initialisation activities for this scope. This is also
     * part of the context construct instance, not a single activity.
     * 
     * @return The activities that initialise variables in this scope.
     * @summary Get the variable initialisation activities for this scope.
     */
    List<Activity> getVariableInitialisers();

    /**
     * Accept a visitor visiting this context construct.
     * 
     * @param visitor
     *            The visitor that visits this context construct.
     * @summary Accept a visitor visiting this context construct.
     */
    void accept(BPELVisitor visitor);

}
