/*
 * Lets each rule or atom hand itself to a SwrlVisitor.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

public interface SwrlEntity {

	public void accept(SwrlVisitor visitor);

}
