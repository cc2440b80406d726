/*
 * Tags atom kinds; each concrete atom class returns its own constant.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

public enum AtomType {
	CLASS_ATOM,
	INDIVIDUAL_PROPERTY_ATOM,
	DATA_VALUED_PROPERTY_ATOM,
	SAME_INDIVIDUAL_ATOM,
	DIFFERENT_INDIVIDUALS_ATOM,
	BUILTIN_ATOM
}
