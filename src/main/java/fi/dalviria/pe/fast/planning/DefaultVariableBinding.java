package fi.dalviria.pe.fast.planning;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/** VariableBinding implementation based on a TreeMap. */
public class DefaultVariableBinding<K, V> implements VariableBinding<K, V>
{
	/**
	 * Counts every instance created in this JVM by any constructor, across threads. It is never
	 * decremented.
	 */
	private static AtomicInteger instanceCount = new AtomicInteger();

	private Map<K, V> bindings;

	public DefaultVariableBinding()
	{
		bindings = new TreeMap<K, V>();
		instanceCount.incrementAndGet();
	}

	/**
	 * Copies the map so later changes to either binding do not affect the other.
	 */
	public DefaultVariableBinding( DefaultVariableBinding<K, V> originalBinding )
	{
		bindings = new TreeMap<K, V>( originalBinding.bindings );
		instanceCount.incrementAndGet();
	}

	/**
	 * A null source gives an empty binding.
	 */
	public DefaultVariableBinding( VariableBinding<K, V> variableBinding )
	{
		bindings = new TreeMap<K, V>();

		if ( variableBinding != null )
		{
			for ( K variable : variableBinding.getVariables() )
			{
				bindings.put( variable, variableBinding.getValue( variable ) );
			}
		}

		instanceCount.incrementAndGet();
	}

	@Override
	public V getValue( Object variable )
	{
		return bindings.get( variable );
	}

	@Override
	public V setValue( K variable, V value )
	{
		V oldValue = null;

		// A null value removes the variable, so null is never stored through this method. The
		// previous value is returned either way.
		if ( value == null )
		{
			oldValue = bindings.remove( variable );
		}
		else
		{
			oldValue = bindings.put( variable, value );
		}

		return oldValue;
	}

	public void clear()
	{
		bindings.clear();
	}

	@Override
	public Iterator<Map.Entry<K, V>> iterator()
	{
		return bindings.entrySet().iterator();
	}

	@Override
	public int hashCode()
	{
		return bindings.hashCode();
	}

	@Override
	public boolean equals( Object obj )
	{
		// Accepts any VariableBinding implementation, but other implementations may not apply the
		// same rule back. The sizes must match before the per-key check, so that an extra key on
		// the other side also counts as a difference.
		if ( !( obj instanceof VariableBinding ) )
		{
			return false;
		}

		VariableBinding<?, ?> other = (VariableBinding<?, ?>) obj;

		if ( this.size() != other.size() )
		{
			return false;
		}

		for ( Map.Entry<K, V> entry : this )
		{
			Object otherValue = other.getValue( entry.getKey() );

			if ( !ObjectUtility.equal( entry.getValue(), otherValue ) )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Merges solutions within the context. If conflicting solutions are found, no changes
	 * are made to this context, and false is returned to indicate the merge failure.
	 * If no conflicts are found, all solutions are added to this context (merged) and
	 * true is returned.
	 * @param formulaSolution The solution to merge with this context.
	 * @return true if merged successfully, false if there are conflicting solutions.
	 */
	public synchronized boolean merge( VariableBinding<K, V> formulaSolution )
	{
		/*
		 * First ensure there are no conflicting solutions before
		 * modifying the current context.
		 */
		if ( formulaSolution == null )
		{
			return true;
		}

		for ( K variable : formulaSolution.getVariables() )
		{
			V oldValue = getValue( variable );

			if ( oldValue != null && !oldValue.equals( formulaSolution.getValue( variable ) ) )
			{
				return false;
			}
		}

		for ( K variable : formulaSolution.getVariables() )
		{
			// Unlike setValue, this stores whatever the source returns, null included.
			bindings.put( variable, formulaSolution.getValue( variable ) );
		}

		return true;
	}

	@Override
	public String toString()
	{
		return bindings.toString();
	}

	@Override
	public boolean isEmpty()
	{
		return bindings.isEmpty();
	}

	@Override
	public int size()
	{
		return bindings.size();
	}

	@Override
	public Set<K> getVariables()
	{
		// A read-only live view: it reflects later changes to the bindings.
		return Collections.unmodifiableSet( bindings.keySet() );
	}

	@Override
	public void setContents( VariableBinding<K, V> source )
	{
		// Clears first, so a null source leaves the binding empty.
		bindings.clear();

		if ( source != null )
		{
			for ( Map.Entry<K, V> entry : source )
			{
				bindings.put( entry.getKey(), entry.getValue() );
			}
		}
	}

	public static int getInstanceCount()
	{
		return instanceCount.intValue();
	}
}
