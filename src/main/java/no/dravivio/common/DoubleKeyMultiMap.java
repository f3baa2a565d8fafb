package no.dravivio.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map of two keys to a set of values.
 */
public class DoubleKeyMultiMap {

    private Map<Object, Map<Object, Set<Object>>> map = new HashMap<Object, Map<Object, Set<Object>>>();

    public void put(Object key1, Object key2, Object value) {
        Map<Object, Set<Object>> m = map.get(key1);
        if (m == null) {
            m = new HashMap<Object, Set<Object>>();
            map.put(key1, m);
        }
        Set<Object> s = m.get(key2);
        if (s == null) {
            s = new HashSet<Object>();
            m.put(key2, s);
        }
        // Values are held in a set, so adding a value twice keeps one copy.
        s.add(value);
    }

    /** @return the second keys of the first key with their values, or null */
    public Map get(Object key1) {
        // This is the stored map itself, so changes made through it change this map.
        return map.get(key1);
    }

    /** @return the values of the keys, or null */
    public Set get(Object key1, Object key2) {
        Map<Object, Set<Object>> m = map.get(key1);
        return m == null ? null : m.get(key2);
    }

    /** Removes the first key with all it holds. */
    public void remove(Object key1) {
        map.remove(key1);
    }

    /** Removes one value; keys left without values go too. */
    public void remove(Object key1, Object key2, Object value) {
        Map<Object, Set<Object>> m = map.get(key1);
        if (m != null) {
            Set<Object> s = m.get(key2);
            if (s != null) {
                s.remove(value);
                if (s.isEmpty()) {
                    m.remove(key2);
                }
            }
            // Together with the step above, this keeps remove from leaving empty sets or maps
            // behind, so get never returns an empty set.
            if (m.isEmpty()) {
                map.remove(key1);
            }
        }
    }
}
