package no.dravivio.common.val;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Constraint of an enumeration: an ordered list of entries (value, label, description, id),
 * each of which may be marked invalid or as a warning with a problem description.
 */
public abstract class AbstractEnumConstraint extends AxxValueConstraint {

    private static final long serialVersionUID = 1L;

    protected List<Entry> entries = new ArrayList<Entry>();

    protected AbstractEnumConstraint(String constraintId) {
        super(constraintId);
    }

    protected void add(Object value, Object label, String description, String id) {
        // Adding a value that exists updates its label, description and id in place, keeping its
        // position.
        Entry e = find(value);
        if (e == null) {
            e = new Entry();
            e.value = value;
            entries.add(e);
        }
        e.label = label;
        e.description = description;
        e.id = id;
    }

    protected Entry find(Object value) {
        for (Entry e : entries) {
            // Entry values must not be null, because equals is called on them.
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }

    protected Entry findLabel(Object label) {
        for (Entry e : entries) {
            // Matches equal labels or equal text, so label 5 matches "5". Entries without a label
            // never match, and the first match wins.
            if (e.label != null && (e.label.equals(label) || e.label.toString().equals(String.valueOf(label)))) {
                return e;
            }
        }
        return null;
    }

    protected boolean remove(Entry e) {
        // Removes by identity of the entry, since Entry does not override equals.
        return e != null && entries.remove(e);
    }

    /**
     * @return the value of the first entry, or null if there is none
     */
    protected Object firstValue() {
        return entries.isEmpty() ? null : entries.get(0).value;
    }

    /**
     * @return the labels in entry order
     */
    public String[] getLabels() {
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            // A missing label shows as "null".
            labels[i] = String.valueOf(entries.get(i).label);
        }
        return labels;
    }

    public int size() {
        return entries.size();
    }

    public Object clone() {
        AbstractEnumConstraint c = (AbstractEnumConstraint) super.clone();
        // Entries are copied one by one, so changing the clone's entries leaves these untouched.
        // Their value and label objects are still shared.
        c.entries = new ArrayList<Entry>();
        for (Entry e : entries) {
            c.entries.add((Entry) e.clone());
        }
        return c;
    }

    /** One value of the enumeration. */
    protected static class Entry implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        Object value;
        Object label;
        String description;
        String id;
        boolean valid = true;
        boolean warning;
        String problem;

        protected Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
