/*
 * Keeps a two-way lookup between rule identifiers and source identifiers: a forward map from rule
 * to source, and a reverse map from source to rule that is rebuilt from the forward map when it is
 * first needed. Both maps start unset, and the private getters create them on demand. Only size,
 * removeAll and clear test the fields for null directly, so that they do not create empty maps.
 */
package fi.dalviria.pe.fast.planning.conversion.owl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ConversionResultMappings implements Iterable<Entry<String, String>> {

    private Map<String, String> mapping;
    /**
     * Built lazily from the forward map; when two rules share one source, it keeps whichever rule
     * the forward map iterates last.
     */
    private Map<String, String> reverseMapping;

    public ConversionResultMappings() {
    }

    public ConversionResultMappings(Map<String, String> mapping) {
        // The reverse map stays null here and is derived from this copy on first use.
        this.mapping = new HashMap<>(mapping);
    }

    /**
     * Reading the other instance through its getters creates its maps if they were still unset.
     */
    public ConversionResultMappings(ConversionResultMappings operatorBindings) {
        this.mapping = new HashMap<>(operatorBindings.getMapping());
        reverseMapping = new HashMap<>(operatorBindings.getReverseMapping());
    }

    public String getSourceForRule(String rule) {
        return getMapping().get(rule);
    }

    public String getRuleForSource(String sourceId) {
        return getReverseMapping().get(sourceId);
    }

    public int size() {
        if (mapping == null) {
            return 0;
        }
        return getMapping().size();
    }

    /**
     * Removes the given keys and the reverse entries that point back to them.
     */
    public synchronized void removeAll(Collection<String> keys) {
        if (mapping != null) {
            for (String key : keys) {
                String sourceId = mapping.remove(key);
                // the reverse mapping is built lazily and may not exist yet
                if (reverseMapping != null) {
                    // The two-argument remove drops the reverse entry only if it still points at
                    // this key, so a source that another rule now owns keeps that link; a key
                    // missing from the forward map gives a null source and removes nothing.
                    reverseMapping.remove(sourceId, key);
                }
            }
        }
    }

    @Override
    public Iterator<Entry<String, String>> iterator() {
        return getMapping().entrySet().iterator();
    }

    public String addMapping(String id, String sourceId) {
        // The forward put runs first, so if the reverse map is built on the next line it already
        // holds this pair.
        String oldValue = getMapping().put(id, sourceId);
        getReverseMapping().put(sourceId, id);
        return oldValue;
    }

    public void addMappings(ConversionResultMappings other) {
        getMapping().putAll(other.getMapping());
        getReverseMapping().putAll(other.getReverseMapping());
    }

    private Map<String, String> getMapping() {
        if (mapping == null) {
            mapping = new HashMap<>();
        }
        return mapping;
    }

    private Map<String, String> getReverseMapping() {
        if (reverseMapping == null) {
            reverseMapping = new HashMap<>();
            for (Entry<String, String> entry : getMapping().entrySet()) {
                reverseMapping.put(entry.getValue(), entry.getKey());
            }
        }
        return reverseMapping;
    }

    public void clear() {
        if (mapping != null) {
            mapping.clear();
            // the reverse mapping is built lazily and may not exist yet
            if (reverseMapping != null) {
                reverseMapping.clear();
            }
        }
    }
}
