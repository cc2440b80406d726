/*
 * Common supertype of the input and output message maps; it adds no members.
 */
package fi.dalviria.pe.fast.owls.model.grounding;

import fi.dalviria.pe.fast.owls.model.OWLObject;

public interface WsdlMessageMap<O> extends OWLObject<O> {

}
