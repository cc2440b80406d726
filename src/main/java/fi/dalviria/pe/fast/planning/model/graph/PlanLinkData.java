package fi.dalviria.pe.fast.planning.model.graph;

import java.util.Map;

/**
 * Represents edges of a graph which represents a plan.
 */
public class PlanLinkData {
    /**
     * This holds the operator identifier passed to the constructor.
     */
    private String processUri;
    private Map<String, String> variableBindings;

    /**
     * The bindings map is stored by reference, so later changes by the caller show through this
     * link.
     */
    public PlanLinkData(String operatorIdentifier, Map<String, String> variableBindings) {
        this.processUri = operatorIdentifier;
        this.setVariableBindings(variableBindings);
    }

    /**
     * Get the identifier of the process.
     * @return the identifier.
     */
    public String getProcessUri() {
        return processUri;
    }

    public void setProcessUri(String processUri) {
        this.processUri = processUri;
    }

    /**
     * Returns the mapping between variables and their values associated with this plan link.
     * @return a mapping between names of the variables and their values.
     */
    public Map<String, String> getVariableBindings() {
        return variableBindings;
    }

    public void setVariableBindings(Map<String, String> variableBindings) {
        this.variableBindings = variableBindings;
    }

    /**
     * Only the process identifier is printed; the bindings are left out.
     */
    @Override
    public String toString() {
        return processUri;
    }
}
