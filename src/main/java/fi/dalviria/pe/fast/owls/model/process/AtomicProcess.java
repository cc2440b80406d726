/*
 * Process with no inner structure: accept visits only this node, unlike a composite process, which
 * walks its control construct first.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLVisitor;

public class AtomicProcess<O> extends Process<O> {

	public AtomicProcess(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}
	
}
