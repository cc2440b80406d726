/*
 * Control construct that holds other constructs as a collection of components that can be set and
 * read.
 */
package fi.dalviria.pe.fast.owls.model.process;

import java.util.Collection;

public interface ControlConstructCollection<O> extends ControlConstruct<O> {
	public void setComponents(Collection<ControlConstruct<O>> components);
	public Collection<ControlConstruct<O>> getComponents();
}
