package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A class representing an abstract activity in a BPEL
 * tree.
 * 
 */
public abstract class Activity implements ContextConstruct {
    
    private String identifier;
    
    /**
     * The enclosing construct of the activity.
     */
    private ContextConstruct enclosingConstruct;
    
    /**
     * A cached textual representation of the path to the activity from
     * the process.
     */
    private String contextPathString;
    
    /**
     * Constructs a new activity with the given identifier.
     * 
     * @param identifier identifier for the activity.
     */
    public Activity(String identifier) {
        this.identifier = identifier;
    }
    
    /**
     * Gets the type of the activity.
     * 
     * @return the type.
     */
    public abstract ActivityType getActivityType();
    
    public String getName() {
        return this.identifier;
    }
    
    
    public String toString() {
        if (this.identifier == null || this.identifier.isEmpty()) {
            return this.getActivityType().getName();
        }
        return this.identifier;
    }

    @Override
    public ContextConstruct getEnclosingConstruct() {
        return this.enclosingConstruct;
    }

    @Override
    public void setEnclosingConstruct(ContextConstruct enclosingConstruct) {
        this.enclosingConstruct = enclosingConstruct;
    }
    
    /**
     * Gets a textual representation of the path to the activity from the
     * process.
     * 
     * @return the path string.
     */
    public String getContextPathString() {
        if (this.contextPathString == null) {
            StringBuilder builder = new StringBuilder();
            // Each step adds '#' followed by the name, or by the bracketed type name if the
            // activity is unnamed; for example a parent path plus "#[Assign]".
            builder.append('#');
            if (this.getName() == null || this.getName().isEmpty()) {
                builder.append(
                        "[" + this.getActivityType().getName() + "]");
            } else {
                builder.append(this.getName());
            }
            builder.insert(0, this.getEnclosingConstruct()
                    .getContextPathString());
            this.contextPathString = builder.toString();
        }
        return this.contextPathString;
    }

    // Default implementations for methods
    
    @Override
    public PartnerLink getPartnerLink(String linkName) {
        return null;
    }

    @Override
    public Map<String, PartnerLink> getPartnerLinks() {
        return Collections.emptyMap();
    }

    @Override
    public List<Activity> getActivities() {
        return Collections.emptyList();
    }

    @Override
    public Map<String, Variable> getVariables() {
        return Collections.emptyMap();
    }

    @Override
    public List<Activity> getVariableInitialisers() {
        return Collections.emptyList();
    }

    @Override
    public Variable getVariable(String variableName) {
        if (this.enclosingConstruct == null) {
            return null;
        }    
        return this.enclosingConstruct.getVariable(variableName);
    }

    @Override
    public ContextConstruct getVariableContext(String variableName) {
        if (this.enclosingConstruct == null) {
            return null;
        }    
        return this.enclosingConstruct.getVariableContext(variableName);
    }

    /**
     * Two activities are equal when their process paths are equal, so unnamed siblings of the same
     * type at the same level compare equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Activity)) {
            return false;
        }
        Activity objA = (Activity) obj;
        return this.getContextPathString().equals(objA.getContextPathString());
    }

    @Override
    public int hashCode() {
        return this.getContextPathString().hashCode();
    }
    
}
