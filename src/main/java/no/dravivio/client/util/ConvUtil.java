package no.dravivio.client.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.mgt.AttributeList;

import org.apache.commons.collections.Predicate;

/**
 * Conversions between the maps of the GUI tables and the attribute lists of the management
 * server.
 */
public class ConvUtil {

    /**
     * @return an attribute for each entry of the map
     */
    public static AttributeList toAttributeList(Map map) {
        AttributeList list = new AttributeList();
        list.addAll(map);
        return list;
    }

    /**
     * @return an attribute for each entry of the map whose value the predicate accepts
     */
    public static AttributeList toAttributeList(Map map, Predicate predicate) {
        AttributeList list = new AttributeList();
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // The predicate is given the entry's value, not the entry or its key.
            if (predicate.evaluate(entry.getValue())) {
                // Keys are cast to String, so a map with keys of any other type fails here with
                // ClassCastException.
                list.add((String) entry.getKey(), entry.getValue());
            }
        }
        return list;
    }

    /**
     * @return the attribute values by name
     */
    public static Map toMap(AttributeList list) {
        return list.getMap();
    }

    public static String[] toStringArray(Collection c) {
        // Any element that is not a String makes toArray throw ArrayStoreException.
        return (String[]) c.toArray(new String[c.size()]);
    }

    /**
     * @return the keys of the map
     */
    public static String[] toStringArray(Map map) {
        return toStringArray(map.keySet());
    }
}
