package no.dravivio.client.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.OrderedMap;

/**
 * <p>Title: Filter</p>
 *
 * <p>Description: The <code>Filter</code> class extends OrderedMap and
 *                 allows items to be included or excluded based on a given type.
 *
 */
public class Filter extends OrderedMap implements Cloneable {

    /**
     * Keys alone decide membership; the mapped values matter only to clone and the Map
     * constructor.
     */
    public static final int INCLUDE  = 0;
    public static final int EXCLUDE  = 1;
    public static final int NO_FILTER = -1;

    private int type;

    // =====================================================================================
    // constructor
    // =====================================================================================
    /**
     * Construct a <code>Filter</code> Object with the given type.
     *
     * @param type - the type of filter
     */
    public Filter(int type) {
        this.type = type;
    }
    /**
     * Construct a <code>Filter</code> Object with the given type.
     * Each item i the specified list will be put into the map.
     *
     * @param type - the type of filter
     * @param items - the items to put into the map
     */
    public Filter(int type, String [] items) {
        this.type = type;
        // Duplicate items collapse into a single key.
        for (int i=0; i < items.length; i++)
            put(items[i], null);
    }
    /**
     * Construct a <code>Filter</code> Object with the given type.
     * Each item i the specified list will be put into the map.
     *
     * @param type - the type of filter
     * @param items - the items to put into the map
     */
    public Filter(int type, Object [] items) {
        this.type = type;
        for (int i=0; i < items.length; i++)
            put(items[i], null);
    }
    /**
     * Construct a <code>Filter</code> Object with the given type.
     * Each item i the specified list will be put into the map.
     *
     * @param type - the type of filter
     * @param iter - An iterator to iterate through the values of the dictionary.
     */
    public Filter(int type, Iterator iter) {
        this.type = type;
        while (iter.hasNext())
            put(iter.next(), null);
    }
    /**
     * Construct a <code>Filter</code> Object with the given type.
     * Values from the specified map will be add or appended to this map.
     *
     * @param type - the type of filter
     * @param map - a <code>Map</code> object containing initial values
     */
    public Filter(int type, Map map) {
        this.type = type;
        if (map != null) {
            Iterator iter = map.keySet().iterator();
            Object key;
            while (iter.hasNext()) {
                key = iter.next();
                put(key, map.get(key));
            }
        }
    }

    /**
     * Return the type of this filter
     *
     * @return the type of this filter
     */
    public int getType() {
        return type;
    }
    /**
     * Check if a key can be considered a valid entry in this filter
     *
     * @return <code>true</code> if the key can be considered valid,
     *         <code>false</code> otherwise.
     */
    public boolean isValid(Object key) {
        // A NO_FILTER filter accepts every key whatever it contains; any type other than EXCLUDE
        // or NO_FILTER acts as INCLUDE.
        if (type == NO_FILTER)
            return true;
        boolean found = containsKey(key);
        return (type == EXCLUDE ? !found : found);
    }
    /**
     * Check if keys from this <code>Filter</code> object is included
     * within the specified <code>Map</code> object, if not remove
     * that entry from this map.
     *
     * @param filter - the <code>Map</code> used for comparison.
     */
    public void retainAll(Map filter) {
        if (filter != null) {
            // Keys to drop are gathered first and removed afterwards, so the key set is not
            // changed while it is being iterated.
            ArrayList list = new ArrayList ();
            Iterator iter = keySet().iterator();
            Object value;
            while (iter.hasNext()) {
                // Only keys of the argument count; with a null argument nothing is removed.
                if (!filter.containsKey(value = iter.next()))
                    list.add(value);
            }
            // remove all none existing keys
            for (int i=0; i < list.size(); i++)
                remove(list.get(i));
        }
    }
    /**
     * Return all keys in this <code>Filter</code> object as a String array.
     *
     * return a String array
     */
    public String [] toStringArray() {
        // Every key must be a String or the cast throws ClassCastException.
        String [] array = new String [size()];
        int i=0;
        Iterator iter = keySet().iterator();
        while (iter.hasNext())
            array[i++] = (String)iter.next();
        return array;
    }
    /**
     * Return all keys in this <code>Filter</code> object in an ArrayList.
     *
     * return an ArrayList
     */
    public ArrayList toArrayList() {
        ArrayList list = new ArrayList();
        Iterator iter = keySet().iterator();
        while (iter.hasNext())
            list.add(iter.next());
        return list;
    }
    /**
     * Compare this <code>Filter</code> Object with the specified <code>Filter</code> object.
     *
     * @param filter - the <code>Filter</code> object to compare with
     *
     * @return <code>true</code> if both filter objects equals eachother, <code>false</code> otherwise.
     */
    public boolean equals(Filter filter) {
        // Comparison depends on order: the same keys in a different insertion order are unequal.
        if (type != filter.getType() || size() != filter.size())
            return false;
        String [] f1 = toStringArray();
        String [] f2 = filter.toStringArray();
        for (int i=0; i < f1.length; i++) {
            if (!f1[i].equals(f2[i]))
                return false;
        }
        return true;
    }
    /**
     * Returns a clone of this <code>Map</code> object.
     * @return a clone of this <code>Map</code> object.
     */
    @Override
    public Object clone() {
        // The type and every key and value are copied into a new map; the keys and values
        // themselves are shared.
        Filter filter = new Filter(getType());
        Iterator iter = keySet().iterator();
        Object value;
        while (iter.hasNext()) {
            value = iter.next();
            filter.put(value, get(value));
        }
        return filter;
    }

    @Override
    public String toString() {
        // Any type other than INCLUDE, NO_FILTER included, is shown as EXCLUDE.
        StringBuffer buf = new StringBuffer("Filter[" + (type == INCLUDE ? "INCLUDE: " : "EXCLUDE: "));
        Iterator iter = keySet().iterator();
        while (iter.hasNext()) {
            buf.append(iter.next());
            if (iter.hasNext())
                buf.append(' ');
        }
        buf.append("]");
        return buf.toString();
    }
}
