/*
 * Holds a set of ids as map keys with null values, marked as an include list, an exclude list or
 * no filter. isValid judges one id and filter prunes a whole map in place by the same type rule,
 * while the array, comparison and copy methods walk keySet in its iteration order.
 */
package no.dravivio.bs.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.OrderedMap;

public class BSFilter extends OrderedMap implements Cloneable {
    public static final int INCLUDE = 0;   // the filter is to be used as a "INCLUDE LIST"
    public static final int EXCLUDE = 1;   // the filter is to be used as a "EXCLUDE LIST"
    public static final int NO_FILTER = -1;   // the filter is to be used as a "NO LIST"

    /**
     * isValid treats any value other than EXCLUDE or NO_FILTER like INCLUDE, while filter leaves
     * the map untouched for such a value.
     */
    private int type = NO_FILTER; // Include/Exclude filter rule

    public BSFilter(int type) {
        this.type = type;
    }

    public BSFilter(int type, String[] ids) {
        this.type = type;

        for (int i = 0; i < ids.length; i++) {
            put(ids[i], null);
        }
    }

    public BSFilter(int type, Object[] ids) {
        this.type = type;

        for (int i = 0; i < ids.length; i++) {
            put(ids[i], null);
        }
    }

    public BSFilter(int type, Iterator i) {
        this.type = type;

        while (i.hasNext()) {
            put(i.next(), null);
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Example: an EXCLUDE filter holding "a" returns false for "a" and true for "b"; with
     * NO_FILTER every id is valid, even one not in the filter.
     */
    public boolean isValid(Object id) {
        if (type == NO_FILTER) {
            return true;
        }

        boolean valid = containsKey(id);

        if (type == EXCLUDE) {
            valid = !valid;
        }

        return valid;
    }

    /**
     * Changes op in place. EXCLUDE removes each filter key from op, and INCLUDE drops every op
     * entry whose key the filter lacks, removing through the key iterator so the walk stays valid.
     */
    public void filter(Map op) {
        Object o;

        if (type == EXCLUDE) {
            Iterator i = keySet().iterator();

            while (i.hasNext()) {
                if (op.containsKey(o = i.next())) {
                    op.remove(o);
                }
            }
        } else if (type == INCLUDE) {
            Iterator i = op.keySet().iterator();

            while (i.hasNext()) {
                if (!containsKey(i.next())) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Every key must be a String, otherwise the cast throws ClassCastException.
     */
    public String[] toStringArray() {
        int i = 0;
        String[] data = new String[size()];
        Iterator iter = keySet().iterator();

        while (iter.hasNext()) {
            data[i++] = (String) iter.next();
        }

        return data;
    }

    public ArrayList toArrayList() {
        ArrayList data = new ArrayList();
        Iterator iter = keySet().iterator();

        while (iter.hasNext()) {
            data.add(iter.next());
        }

        return data;
    }

    /**
     * Compares keys position by position in iteration order, so equal key sets iterated in
     * different orders compare unequal.
     */
    public boolean equals(BSFilter f2) {
        if ((type != f2.getType()) || (size() != f2.size())) {
            return false;
        }

        String[] f1 = toStringArray();
        String[] f2str = f2.toStringArray();

        for (int i = 0; i < f1.length; i++) {
            if (!f1[i].equals(f2str[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the type and every key with its stored value into a new filter.
     */
    public Object clone() {
        BSFilter copy = new BSFilter(getType());
        Iterator i = keySet().iterator();
        Object o;

        while (i.hasNext()) {
            copy.put(o = i.next(), get(o));
        }

        return copy;
    }
}
