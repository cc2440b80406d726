/*
 * Marker type for control constructs that adds nothing beyond OWLSObject; Perform implements it.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLSObject;

public interface ControlConstruct<O> extends OWLSObject<O> {

}
