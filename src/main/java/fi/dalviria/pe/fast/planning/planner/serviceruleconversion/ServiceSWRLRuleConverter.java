package fi.dalviria.pe.fast.planning.planner.serviceruleconversion;

import fi.dalviria.pe.fast.planning.conversion.owl.ConversionResultMappings;

/**
 * A common interface to the Fast-Sim descriptive model conversion services, able to convert descriptive models into
 * owl:Process-based SWRL model entities (rules, classes and property definitions, and restrictions).
 *
 * @param <T> The type of the input service description structure.
 */
public interface ServiceSWRLRuleConverter<T> {
    
   /**
    * Converts descriptive model entities (process expression definition, class definitions and individual definitions)
    * into sets of {@linkplain Rule SWRL rules}, OWL class axiom definitions and OWL
    * {@linkplain Property property} definitions.
    * 
    * @param process The description of the target process expression to convert.
    * 
    * @return An instance of {@linkplain ConversionResultMappings conversion result mappings} containing the converted
    * process expression, other definitions as a SWRL rule set, and conversion mapping tables.
    */
    public ConversionResultMappings convertProcessesToRules(T process);
    
    /**
     * Converts descriptive model entities (process expression definition, class definitions and individual definitions)
     * into sets of {@linkplain Rule SWRL rules}, OWL class axiom definitions and OWL
     * {@linkplain Property property} definitions.
     * 
     * @param process     The description of the target process expression to convert.
     * @param domain      The service that is being converted, it provides the basic definitions of the domain.
     * 
     * @return An instance of {@linkplain ConversionResultMappings conversion result mappings} containing the converted
     * process expression, other definitions as a SWRL rule set, and conversion mapping tables.
     */
    public ConversionResultMappings convertProcessesToRules(T process, T domain);
}
