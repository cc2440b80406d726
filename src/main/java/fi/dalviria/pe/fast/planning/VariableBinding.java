package fi.dalviria.pe.fast.planning;

import java.util.Map;
import java.util.Set;

/**
 * The {@code VariableBinding} interface represents a set of variable bindings
 * with a single value per variable.
 * <p>
 * The interface makes very little assumptions on the collection; for instance,
 * it is not required that you can find out which variables are not bound.
 * <p>
 * When iterating through the bindings with the {@code Iterable} interface, the
 * container objects representing the bindings do not have to be persistent -
 * their contents can change on later iterations. Therefore, for instance,
 * collecting the iteration results is not necessarily possible unless they are
 * copied within the loop first.
 * <p>
 * Implementations can have a read-only status, i.e. the values cannot be set at
 * all. This can practically be ascertained by testing if some variable can be
 * bound with a value by using {@code setValue(variableFragment, valueFragment)} -
 * if the value is set null, the method call is ignored and {@code null} is
 * returned.
 */
public interface VariableBinding<K, V> extends Iterable<Map.Entry<K, V>>
{
	/**
	 * Returns the value of the specified variable, or null if there is no value.
	 */
	V getValue( Object variable );

	/**
	 * Sets the value of the specified variable. If the binding object cannot
	 * accommodate a binding between the two input objects, the value is ignored.
	 * Null is not accepted as a parameter value and it is ignored if input.
	 * 
	 * @return previous value of the variable or null if it was previously not
	 *         bound
	 */
	V setValue( K variableFragment, V valueFragment );

	/** Unbinds all values from the container, or does nothing if read-only. */
	void clear();

	/**
	 * Merges solutions within the context. If conflicting solutions are found, no changes are made
	 * to this context, and false is returned to indicate the merge failure. If no conflicts are found, all
	 * solutions are added to this context (merged) and true is returned.
	 * 
	 * @param formulaSolution The solution to merge with this context.
	 * @return true if merged successfully, false if there are conflicting solutions.
	 */
	public boolean merge( VariableBinding<K, V> formulaSolution );

	/**
	 * Replaces or overlays the contents of the variable binding with the
	 * contents of the source object.
	 * 
	 * @param source source of the new variable bindings
	 */
	public void setContents( VariableBinding<K, V> source );

	/**
	 * Return true if there are no currently bound variables in the collection.
	 */
	public boolean isEmpty();

	/**
	 * Return the number of unique variables currently bound in the collection.
	 * All values of the same variable are conflated.
	 */
	public int size();

	/** Returns the set of variables for which this collection contains bindings. */
	public Set<K> getVariables();
}
