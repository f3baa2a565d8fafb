package no.dravivio.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps its entries in the order they were put.
 */
public class OrderedMap<K, V> extends LinkedHashMap<K, V> {

    public OrderedMap() {
    }

    /**
     * Copies the entries in the given map's iteration order.
     */
    public OrderedMap(Map<? extends K, ? extends V> map) {
        super(map);
    }
}
