/*
 * Contract for reserving a map and handing it back for reuse.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.Map;

public interface MapPool<M extends Map<K, V>, K, V> {

    public abstract M reserveMap();

    public abstract void releaseMap(M map);

}
