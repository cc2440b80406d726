/*
 * Read-only view of one statement as subject, predicate and object strings.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl;

public interface Triple {
	String getSubject();
	String getPredicate();
	String getObject();
}
