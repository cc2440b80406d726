package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A basic bidirectional map backed mainly by {@link HashMap} implementation.
 *
 * @param <K>
 * @param <V>
 *
 */
public class BidirectionalMap<K, V> implements Map<K, V> {

	/**
	 * Keys to values; size, lookups and views all go through this map.
	 */
	private Map<K, V> mapping;
	/**
	 * Values to keys. When two keys share a value, the later put wins, so getKey returns only one
	 * of them.
	 */
	private Map<V, K> reverseMapping;
	
	public BidirectionalMap() {
		mapping = new HashMap<K, V>();
		reverseMapping = new HashMap<V, K>();
	}
	
	@Override
	public synchronized int size() {
		return mapping.size();
	}

	@Override
	public synchronized boolean isEmpty() {
		return mapping.isEmpty();
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return mapping.containsKey(key);
	}

	@Override
	public synchronized boolean containsValue(Object value) {
		return mapping.containsValue(value);
	}

	@Override
	public synchronized V get(Object key) {
		return mapping.get(key);
	}

	@Override
	public synchronized V put(K key, V value) {
		V oldValue = mapping.put(key, value);
		// An old value replaced here loses its reverse entry when that entry points to this key.
		reverseMapping.remove(oldValue, key);
		reverseMapping.put(value, key);
		return oldValue;
	}

	@Override
	public synchronized V remove(Object key) {
		V value = mapping.remove(key);
		// When the key is absent, value is null and the reverse entry for a null value is removed.
		reverseMapping.remove(value);
		return value;
	}

	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> m) {
		// Reverse entries are added in the iteration order of m; duplicate values leave the last
		// key seen.
		for (Map.Entry<? extends K, ? extends V> entry : m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public synchronized void clear() {
		mapping.clear();
		reverseMapping.clear();
	}

	@Override
	public synchronized Set<K> keySet() {
		// The returned views are live. Changing them bypasses reverseMapping and the lock, and the
		// two maps drift apart.
		return mapping.keySet();
	}

	@Override
	public synchronized Collection<V> values() {
		return mapping.values();
	}

	@Override
	public synchronized Set<java.util.Map.Entry<K, V>> entrySet() {
		return mapping.entrySet();
	}
	
	/**
	 * Return the key mapping to the specified map value.
	 * 
	 * @param value
	 * @return
	 */
	public K getKey(V value) {
		// Not synchronized, unlike the other methods.
		return reverseMapping.get(value);
	}
}
