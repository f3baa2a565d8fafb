/*
 * An ordered list of named Attribute entries, searched linearly by name, where the first entry
 * with a given name wins. set(String, Object) replaces that first entry in place or appends a new
 * one, while add always appends, so the list can hold duplicate names. Typed getters, getMap, the
 * AND-joined getStatement and the padded, recursive toColumnString all read the entries in list
 * order. Two per-instance flags travel with the list, and the read-only subclass throws
 * UnsupportedOperationException from the add, set, remove-by-name and flag-setting methods
 * declared here.
 */
package no.dravivio.mgt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import no.dravivio.common.StringUtil;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;

/**
 * Suppresses warnings from the raw Iterator and ListIterator variables used throughout, which are
 * cast back to Attribute on each step.
 */
@SuppressWarnings("rawtypes")
public class AttributeList extends ArrayList<Attribute> implements IWhere, Comparable<Object> {

    static final long serialVersionUID = 234300530000749373L;

    /**
     * Set only by the caller and never derived from the entries, so it can disagree with the
     * actual attribute values.
     */
    private boolean containsException = false;

    /**
     * Defaults to true; when set, toColumnString appends the value's class name in parentheses
     * after every non-null value and after every nested-list header.
     */
    private boolean addClassNameToColumnString = true;

    public AttributeList() {
        super();
    }

    public AttributeList(int initialCapacity) {
        super(initialCapacity);
    }

    public AttributeList(AttributeList atts) {
        super(atts);
    }

    /**
     * Fills through set, so a repeated name keeps its first position but takes the later value:
     * names {"a","b","a"} with values {1,2,3} give a=3, b=2. On a length mismatch it throws before
     * anything is added.
     */
    public AttributeList(String[] names, Object[] values) {
        super();
        if (names.length == values.length) {
            for (int i = 0; i < names.length; i++) {
                set(names[i], values[i]);
            }
        } else {
            throw new ApplicationException(0, "Arrays differ in length: names=" + names.length + ", values="
                    + values.length);
        }
    }

    public Attribute getAttribute(int index) {
        return get(index);
    }

    /**
     * Scans from index 0, skips null entries and returns the first name match, or null when there
     * is none.
     */
    public Attribute getAttribute(String name) {
        Attribute result = null;
        Attribute att = null;
        for (int ii = 0, s = size(); ii < s; ii++) {
            att = get(ii);
            if (att != null) {
                if (att.getName().equals(name)) {
                    result = att;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns null both for a missing name and for an attribute whose stored value is null; use
     * getAttribute to tell the two apart.
     */
    public Object getValue(String name) {
        Object result = null;
        Attribute att = getAttribute(name);
        if (att != null) {
            result = att.getValue();
        }
        return result;
    }

    /**
     * Returnerer verdi dersom verdien korresponderer med en publisert klasse.
     * Ved negativ match returneres null! Klasse refererer til klassen som er
     * angitt for attributtet i definisjonen.
     * 
     * @param name
     * @param c
     * @return Verdien referert med key, ellers null
     */
    public Object getValueSafe(String name, Class<?> c) {
        Object result = null;
        result = getValue(name);

        // The value is returned only if it is an instance of c. A stored Integer with c =
        // Number.class is returned, but with c = String.class the result is null.
        if ((null != result) && (!c.isAssignableFrom(result.getClass()))) {
            result = null;
        }

        return result;
    }

    /**
     * Henter enum eller Integer-verdi.
     * 
     * @param name
     * @param defaultValue
     * @return Verdien korresponderer til AxxEnum eller Integer, elle
     *         defaultValue.
     */
    public Integer getIntegerValue(String name, Integer defaultValue) {
        // Returns defaultValue when the name is missing, the value is null, the value is of
        // another type, or a String does not parse.
        Integer result = defaultValue;
        Object obj = getValue(name);
        if (obj != null) {
            if (obj instanceof Integer) {
                result = (Integer) obj;
            } else if (obj instanceof AxxEnum) {
                // The cast assumes the enum's value is an Integer; any other type throws
                // ClassCastException here.
                result = (Integer) ((AxxEnum) obj).getValue();
            } else if (obj instanceof String) {
                try {
                    // "12" gives 12, while "abc" or " 12" throw NumberFormatException and leave
                    // defaultValue in place.
                    result = Integer.valueOf((String) obj);
                } catch (NumberFormatException nfe) {
                    // intentionally do nothing!
                }
            }
        }
        return result;
    }

    /**
     * Follows list order and includes duplicate names once per entry.
     */
    public String[] getNames() {
        int size = size();
        String[] names = new String[size];
        for (int ii = 0; ii < size; ii++) {
            Attribute att = get(ii);
            names[ii] = att.getName();
        }
        return names;
    }

    /**
     * Removes only the first entry with this name; later duplicates stay in the list.
     */
    public Attribute removeAttribute(String name) {
        Attribute result = getAttribute(name);
        if (result != null) {
            super.remove(result);
        }
        return result;
    }

    public void removeAllAttributes(String name) {
        // Removes through the iterator so every duplicate can be dropped during a single traversal
        // without a ConcurrentModificationException.
        Iterator iter = this.iterator();
        Attribute att;
        while (iter.hasNext()) {
            att = (Attribute) iter.next();
            if (att.getName().equals(name)) {
                iter.remove();
            }
        }
    }

    public Attribute set(int index, Attribute attr) {
        return super.set(index, attr);
    }

    /**
     * Keeps the position of an existing name. On [a=1, b=2], set("a", 5) gives [a=5, b=2], while
     * set("c", 3) appends to give [a=1, b=2, c=3].
     */
    public void set(String name, Object value) {
        Attribute att = new Attribute(name, value);
        ListIterator iter = this.listIterator();
        Attribute existing;
        boolean replaced = false;
        while (iter.hasNext()) {
            existing = (Attribute) iter.next();
            if (existing.getName().equals(name)) {
                // Replaces the element most recently returned by next, so the new attribute takes
                // the old one's index.
                iter.set(att);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            this.add(att);
        }
    }

    /**
     * Set the flag for containing atributes with exception pointers. This is a
     * lazy implementation where there no check is done for existing attributes
     * with exception.
     * 
     * @param b
     *            the valu of the flag.
     */
    public void setContainsException(boolean b) {
        this.containsException = b;
    }

    /**
     * Returns the flag for containing attributes with exception pointers.
     * 
     * @return the value of the flag.
     */
    public boolean containsException() {
        return this.containsException;
    }

    /**
     * Appends with no name check, unlike set, so duplicate names can build up.
     */
    public boolean add(Attribute attr) {
        return super.add(attr);
    }

    public void add(String attName, Object value) {
        add(new Attribute(attName, value));
    }

    public void add(int index, Attribute attr) {
        try {
            super.add(index, attr);
        } catch (IndexOutOfBoundsException ex) {
            throw ex;
        }
    }

    @SuppressWarnings("unchecked")
    public void addAll(AttributeList list) {
        super.addAll(list);
    }

    public void addAll(int i, AttributeList list) {
        try {
            super.addAll(i, list);
        } catch (IndexOutOfBoundsException ex) {
            throw ex;
        }
    }

    /**
     * Appends each map entry through add, in the order the map iterates its keys, so names already
     * in the list become duplicates.
     */
    public void addAll(Map<String, Object> map) {
        for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            add(key, map.get(key));
        }
    }

    public Map<String, Object> getMap() {
        // When names repeat, later entries overwrite earlier ones, so the map holds the last value
        // for a name while getValue returns the first.
        Map<String, Object> map = new HashMap<String, Object>();
        Attribute element;
        for (Iterator iter = this.iterator(); iter.hasNext();) {
            element = (Attribute) iter.next();
            map.put(element.getName(), element.getValue());
        }
        return map;
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Joins name=value pairs in list order, with values unquoted: [a=1, b=x] gives "a=1 AND b=x",
     * and an empty list gives "".
     */
    public String getStatement() {
        StringBuffer sb = new StringBuffer();
        Iterator iter = this.iterator();
        Attribute att;
        Object val;
        while (iter.hasNext()) {
            att = (Attribute) iter.next();
            val = att.getValue();
            sb.append(att.getName() + "=" + val);
            if (iter.hasNext()) {
                sb.append(" AND ");
            }
        }
        return sb.toString();
    }

    /**
     * Goes through set, so names already present are overwritten in place and new names are
     * appended in the order of atts.
     */
    public void setAll(AttributeList atts) {
        Attribute att;
        for (Iterator iter = atts.iterator(); iter.hasNext();) {
            att = (Attribute) iter.next();
            set(att.getName(), att.getValue());
        }
    }

    public String toColumnString() {
        StringBuffer sb = new StringBuffer();
        // The first pass finds the longest name length, which the second pass uses as the width
        // for names and nested-line prefixes.
        int maxName = 0;
        Iterator iter = this.iterator();
        for (Attribute a; iter.hasNext();) {
            a = (Attribute) iter.next();
            int n = a.getName().length();
            if (n > maxName) {
                maxName = n;
            }
        }
        Attribute a;
        Iterator iter1 = this.iterator();
        for (; iter1.hasNext();) {
            a = (Attribute) iter1.next();
            sb.append(StringUtil.rpad(a.getName(), maxName, ' '));
            sb.append(" : ");
            // A nested AttributeList gets a header line, then its own toColumnString output, with
            // each line prefixed by a " | " marker padded to the name width.
            if (a.getValue() instanceof AttributeList) {
                if ((null != a.getValue()) && addClassNameToColumnString) {
                    sb.append(" (");
                    sb.append(a.getValue().getClass().getName());
                    sb.append(")");
                }
                sb.append("\n");
                String s = ((AttributeList) a.getValue()).toColumnString();
                // StringTokenizer returns no empty tokens, so a nested empty list adds no lines
                // and blank lines inside nested output are dropped.
                StringTokenizer st = new StringTokenizer(s, "\n");
                while (st.hasMoreTokens()) {
                    sb.append(StringUtil.lpad(" | ", maxName, ' '));
                    sb.append(st.nextToken());
                    if (st.hasMoreTokens()) {
                        sb.append("\n");
                    }
                }
            } else {
                // A null value prints as "null" and gets no class-name suffix.
                sb.append(a.getValue());
                if ((null != a.getValue()) && addClassNameToColumnString) {
                    sb.append(" (");
                    sb.append(a.getValue().getClass().getName());
                    sb.append(")");
                }

            }
            // Adds a newline only between entries, so the output has no trailing newline.
            if (iter1.hasNext()) {
                sb.append("\n");
            }

        }
        return sb.toString();
    }

    public void setAddClassNameToColumnString(boolean enable) {
        this.addClassNameToColumnString = enable;
    }

    /**
     * A read-only copy whose listed mutators all throw UnsupportedOperationException.
     */
    static class UnmodifiableAttributeList extends AttributeList {

        private static final long serialVersionUID = -3452207567183881878L;

        /**
         * Constructor for UnmodifiableAttributeList.
         * 
         * @param data
         */
        public UnmodifiableAttributeList(AttributeList data) {
            // The ArrayList copy constructor copies the element references, so the Attribute
            // objects are shared with data, but later adds or removes on data do not show up here.
            super(data);
        }

        /*
         * @see
         * no.dravivio.mgt.AttributeList#add(no.dravivio.mgt.Attribute)
         */
        public boolean add(Attribute attr) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /*
         * @see
         * no.dravivio.mgt.AttributeList#add(int,no.dravivio.mgt.Attribute)
         */
        public void add(int index, Attribute attr) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /**
         * @see no.dravivio.mgt.AttributeList#add(java.lang.String,
         *      java.lang.Object)
         */
        public void add(String attName, Object value) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /**
         * @see no.dravivio.mgt.AttributeList#addAll(no.dravivio.mgt.AttributeList)
         */
        public void addAll(AttributeList list) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /*
         * @see
         * no.dravivio.mgt.AttributeList#addAll(int,no.dravivio.mgt.AttributeList)
         */
        public void addAll(int index, AttributeList attr) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /*
         * @see no.dravivio.mgt.AttributeList#removeAllAttributes(String)
         */
        public void removeAllAttributes(String name) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /*
         * @see no.dravivio.mgt.AttributeList#removeAttribute(String)
         */
        public Attribute removeAttribute(String name) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /**
         * @see no.dravivio.mgt.AttributeList#set(int,
         *      no.dravivio.mgt.Attribute)
         */
        public Attribute set(int index, Attribute attr) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /**
         * @see no.dravivio.mgt.AttributeList#set(java.lang.String,
         *      java.lang.Object)
         */
        public void set(String name, Object value) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /**
         * @see no.dravivio.mgt.AttributeList#setAddClassNameToColumnString(boolean)
         */
        public void setAddClassNameToColumnString(boolean enable) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /**
         * @see no.dravivio.mgt.AttributeList#setAll(no.dravivio.mgt.AttributeList)
         */
        public void setAll(AttributeList atts) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }

        /**
         * @see no.dravivio.mgt.AttributeList#setContainsException(boolean)
         */
        public void setContainsException(boolean b) {
            throw new UnsupportedOperationException("AttributeList is unmodifiable!");
        }
    }

    /**
     * Returns a separate snapshot wrapper rather than a view of data.
     */
    public static AttributeList unmodifiableAttributeList(AttributeList data) {
        return new UnmodifiableAttributeList(data);
    }

    /**
     * Returns Integer.MIN_VALUE when o is not an AttributeList or the sizes differ. Otherwise each
     * attribute here is looked up by name in the other list and compared, and the loop stops at
     * the first nonzero result. For example, [a=1] against [a=1, b=2] returns Integer.MIN_VALUE.
     */
    public int compareTo(Object o) {
        int rc = Integer.MIN_VALUE;
        if (o instanceof AttributeList) {
            AttributeList other = (AttributeList) o;
            if (this.size() == other.size()) {
                rc = 0;
                for (Iterator iter = this.iterator(); iter.hasNext() && rc == 0;) {
                    Attribute myAtt = (Attribute) iter.next();
                    Attribute otherAtt = other.getAttribute(myAtt.getName());
                    if (null == otherAtt) {
                        // An attribute present here but missing by name in the other list yields
                        // 1.
                        rc = 1; // one of them not null
                        break;
                    }
                    rc = myAtt.compareTo(otherAtt);
                }
            }
        }
        return rc;
    }

    /**
     * Takes names in the order of atts and skips missing names and null values. Through set, a
     * name repeated in atts appears only once in the result.
     */
    public AttributeList subset(String[] atts) {
        AttributeList rc = new AttributeList();
        for (int i = 0; i < atts.length; i++) {
            if (null != this.getValue(atts[i])) {
                rc.set(atts[i], this.getValue(atts[i]));
            }
        }
        return rc;
    }
}
