/*
 * Holds a MAC address from the range starting at PREFIX as an Integer last octet, printed by
 * appending that octet in hex to PREFIX. Equality, hash code and ordering depend only on that
 * Integer, so two instances with the same octet are equal and sort together.
 */
package no.dravivio.im.tech.es;

import java.io.Serializable;

/**
 * MAC address in the L2CP range, stored as its last octet.
 */
public class L2CPRangeMacAddress implements Serializable, Comparable {

    private static final long serialVersionUID = -1506184164064887688L;
    /** last octet of the address */
    private Integer last_octet;

    public static final String PREFIX = "01:80:c2:00:00:";

    public L2CPRangeMacAddress() {
        super();
        last_octet = new Integer(0); // initial value
    }

    public L2CPRangeMacAddress(Integer value) {
        super();
        last_octet = value;
    }

    public L2CPRangeMacAddress(String value) {
        super();
        this.last_octet = new Integer(value);
    }

    public Integer getValue() {
        return this.last_octet;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Example: 14 gives "e", padded to "0e", producing "01:80:c2:00:00:0e"; values above 255
        // print three or more hex digits without truncation, and a null value throws
        // NullPointerException.
        String hex = Integer.toHexString(getValue().intValue());
        if (hex.length() == 1) {
            hex = "0" + hex;        // normalize
        }
        return PREFIX + hex;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (o instanceof L2CPRangeMacAddress) {
            L2CPRangeMacAddress tc = (L2CPRangeMacAddress) o;
            return getValue().equals(tc.getValue());
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Null maps to 0, whereas equals and compareTo throw NullPointerException when this
        // instance's value is null.
        return getValue() == null ? 0 : getValue().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // An argument of any other type throws ClassCastException.
        L2CPRangeMacAddress tc = (L2CPRangeMacAddress) o;
        return getValue().compareTo(tc.getValue());
    }

}
