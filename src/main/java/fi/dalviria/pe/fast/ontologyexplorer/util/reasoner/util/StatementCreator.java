package fi.dalviria.pe.fast.ontologyexplorer.util.reasoner.util;

/**
 * Interface used to create arbitrary (typed) statements.
 * 
 * @param <O>
 *            The type of the performed operation's result.
 * @param <N>
 *            The type of the nodes handled by the model.
 */
public interface StatementCreator<O, N> {

	/**
	 * Builds one result from an already resolved subject, predicate and object node.
	 */
	O createStatement(N subject, N predicate, N object);

}
