/*
 * Pools HashMaps; AbstractMapPool calls createMap only when no released map waits for reuse.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.HashMap;

public class HashMapPool<K, V> extends AbstractMapPool<HashMap<K, V>, K, V> {

    @Override
    protected HashMap<K, V> createMap() {
        return new HashMap<K, V>();
    }
}
