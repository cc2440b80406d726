/*
 * Pools maps for reuse. releaseMap clears a map and stores it. reserveMap hands back a stored map
 * or, when none is left, a new one from createMap.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;

public abstract class AbstractMapPool<M extends Map<K, V>, K, V> implements
        MapPool<M, K, V> {
    
    private Deque<M> pool = new LinkedList<M>();

    @Override
    public synchronized M reserveMap() {
        // The map released most recently is reused first.
        M map = pool.pollLast();
        if (map == null) {
            map = createMap();
        }
        return map;
    }
    
    protected abstract M createMap();

    @Override
    public synchronized void releaseMap(M map) {
        if (map!=null) {
            map.clear();
            pool.addLast(map);
        }
    }

}
