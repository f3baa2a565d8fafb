/*
 * Wraps an MPLS label as a Long, maps a null label to -1, and orders labels in reverse numeric
 * order.
 */
package no.dravivio.im.common;

public class MPLSLabel extends ContainerId {

    private static final long serialVersionUID = 7544541767036866760L;
    private final Long label;

    public MPLSLabel(long l) {
        label = new Long(l);
    }

    public MPLSLabel(Long l) {
        if (l == null) l = new Long(-1);
        label = l;
    }

    public byte[] byteValue() {
        // Only the low byte of the label is kept, so label 300 gives byte 44.
        byte[] bytes = new byte[1];
        bytes[0] = label.byteValue();
        return bytes;
    }

    public int compareTo(Object o) {
        MPLSLabel other = (MPLSLabel) o;
        // Compares other against this, so label 9 sorts before label 5.
        return other.getValue().compareTo(getValue());
    }

    public Long getValue() {
        return label;
    }

    public String toString() {
        return label.toString();
    }
}
