/*
 * An OWL-S object that exposes one atomic process, typed by backing type O.
 */
package fi.dalviria.pe.fast.owls.model.grounding;

import fi.dalviria.pe.fast.owls.model.OWLSObject;
import fi.dalviria.pe.fast.owls.model.process.AtomicProcess;

public interface AtomicGrounding<O> extends OWLSObject<O> {
	AtomicProcess<O> getOwlsProcess();
}
