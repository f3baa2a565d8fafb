/*
 * Holds a slot, a port and a free-text part (cbklm) that together locate an alarm, and converts
 * them to and from text. Missing slot or port values are stored as 0, and the int constructor also
 * turns nonpositive values into 0. A null text is stored as the empty string, so equals, compareTo
 * and toString never meet a null field. hashCode is derived from toString, which keeps it in step
 * with equals because equal fields always print the same text.
 */
package no.dravivio.mgt.notification;

import java.io.Serializable;

public class AlarmLocation implements Serializable, Comparable, Cloneable {
    static final long serialVersionUID = -7889718933190773722L;
    private Integer slot;
    private Integer port;
    private String cbklm;

    /**
     * Holds the last string built by toString; it is transient, so it is not serialized with the
     * location.
     */
    private transient String toStr;

    public AlarmLocation() {
        this.slot = new Integer(0);
        this.port = new Integer(0);
        this.cbklm = "";
    }

    /**
     * Parses slash-separated text whose first segment begins with a one-letter tag. For
     * "S3/P4/abc": idx is 2, the slot text is substring(1,2)="3", the second slash is at 5, the
     * port text is substring(4,5)="4" and cbklm is "abc". Text without any slash becomes cbklm
     * alone. Any exception, including a null argument or a non-numeric number, falls back to (0,
     * 0, location).
     */
    public static AlarmLocation parseAlarmLocation(String location) {
        AlarmLocation loc = null;
        try {
            int idx = location.indexOf('/');
            if (idx == -1) {
                loc = new AlarmLocation(0, 0, location);
            } else {
                int slotIdx = -1;
                int portIdx = -1;
                if (location.indexOf('S') != -1 && location.indexOf('P') != -1) {
                    // both S and P tags
                    slotIdx = idx;
                    portIdx = location.indexOf('/', slotIdx + 1);

                    String slotStr = location.substring(1, slotIdx);
                    String portStr = null;
                    if (portIdx == -1) {
                        // Without a third segment the port runs to the end, so "S3/P4" gives slot
                        // 3, port 4 and an empty cbklm.
                        portStr = location.substring(slotIdx + 2, location.length());
                        int slot = Integer.parseInt(slotStr);
                        int port = Integer.parseInt(portStr);
                        loc = new AlarmLocation(slot, port, null);
                    } else {
                        portStr = location.substring(slotIdx + 2, portIdx);
                        String cbklm = location.substring(portIdx + 1, location.length());
                        int slot = Integer.parseInt(slotStr);
                        int port = Integer.parseInt(portStr);
                        loc = new AlarmLocation(slot, port, cbklm);
                    }
                } else if (location.indexOf('S') != -1) {
                    // S tag only
                    slotIdx = idx;
                    // With only an S present, everything after the first slash is cbklm, so
                    // "S3/abc" gives slot 3, port 0 and cbklm "abc".
                    String slotStr = location.substring(1, slotIdx);
                    String cbklm = location.substring(slotIdx + 1, location.length());
                    int slot = Integer.parseInt(slotStr);
                    loc = new AlarmLocation(slot, 0, cbklm);
                } else {
                    // P tag only
                    portIdx = idx;
                    // Text with a slash but no S or P also lands here. For example, "ab/c" fails
                    // parseInt on "b", and the catch keeps the whole text as cbklm.
                    String portStr = location.substring(1, portIdx);
                    String cbklm = location.substring(portIdx + 1, location.length());
                    int port = Integer.parseInt(portStr);
                    loc = new AlarmLocation(0, port, cbklm);
                }
            }
        } catch (Exception e) {
            // failed to parse, populate with local location
            loc = new AlarmLocation(0, 0, location);
        }

        return loc;
    }

    /**
     * Clamps zero and negative numbers to 0. For example, (-1, 5, null) stores slot 0, port 5 and
     * cbklm "".
     */
    public AlarmLocation(int slot, int port, String cbklm) {
        Integer s = (slot <= 0) ? new Integer(0) : new Integer(slot);
        Integer p = (port <= 0) ? new Integer(0) : new Integer(port);

        this.slot = s;
        this.port = p;
        this.cbklm = cbklm == null ? "" : cbklm;
    }

    /**
     * Unlike the int constructor, this one replaces only null with 0; negative Integers are kept
     * as given.
     */
    public AlarmLocation(Integer slot, Integer port, String cbklm) {
        this.slot = (slot == null) ? new Integer(0) : slot;
        this.port = (port == null) ? new Integer(0) : port;
        this.cbklm = (cbklm == null) ? "" : cbklm;
    }

    public String getCbklm() {
        return cbklm;
    }

    public Integer getPort() {
        return port;
    }

    public Integer getSlot() {
        return slot;
    }

    /**
     * A null argument passes the cast and returns false. A non-AlarmLocation throws
     * ClassCastException in the cast, which is caught and answered with false.
     */
    public boolean equals(Object o) {
        try {
            AlarmLocation other = (AlarmLocation) o;

            if (other == null) {
                return false;
            }

            return slot.equals(other.slot) && port.equals(other.port) && cbklm.equals(other.cbklm);
        } catch (ClassCastException cce) {
            return false;
        }
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * A shallow copy is enough because Integer and String values cannot be changed. Since the
     * class implements Cloneable, the null branch is not reached.
     */
    public Object clone() {
        try {
            return (AlarmLocation) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Orders by slot, then port, then cbklm. A non-AlarmLocation argument throws from the cast,
     * and a null one throws on the field access.
     */
    public int compareTo(Object o) {
        AlarmLocation other = (AlarmLocation) o;
        int result = slot.compareTo(other.slot);
        if (result == 0) {
            result = port.compareTo(other.port);
            if (result == 0) {
                result = cbklm.compareTo(other.cbklm);
            }
        }

        return result;
    }

    /**
     * Appends only a nonzero slot and port and a nonempty cbklm. For example, slot 3, port 4 and
     * cbklm "abc" give "S3/P4/abc". When all three are zero or empty, the result is "--".
     */
    public String toString() {
        toStr = null;
        if (toStr == null) {
            StringBuffer buff = new StringBuffer();
            if (slot != null && slot.intValue() != 0) {
                buff.append("S").append(slot.toString());
                if (port != null && port.intValue() != 0) {
                    buff.append("/");
                }
            }

            if (port != null && port.intValue() != 0) {
                buff.append("P").append(port.toString());
                if (cbklm != null && cbklm.length() > 0) {
                    buff.append("/");
                }
            }

            if (cbklm != null && cbklm.length() > 0) {
                buff.append(cbklm);
            }

            if (buff.length() == 0) {
                buff.append("--");
            }

            toStr = buff.toString();
        }
        
        return toStr;
    }
}
