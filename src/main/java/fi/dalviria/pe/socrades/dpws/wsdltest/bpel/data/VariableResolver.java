package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

/**
 * Looks up BPEL variables by name.
 */
public interface VariableResolver {

    /**
     * Gets the variable with the given name.
     * 
     * @param name the name of the variable.
     * @return the variable or null if none is visible under that name.
     */
    Variable getVariable(String name);
}
