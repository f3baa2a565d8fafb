/*
 * Keys a slot/port/MPLS-label triple, which can be built from parts, from another key or from a
 * "slot/port/label" string. Equality, ordering and hashing use only slot and port, so two keys
 * that differ only in label are equal. The text form is built on first use and then cached.
 */
package no.dravivio.im.common;

/**
 * Key-class for Slot/Port Label (slot/port/label).
 */
public class SPLabel extends SPContainerId {
    private static final long    serialVersionUID = 3574417864383557998L;

    /**
     * Transient, so after deserialization it is null and toString rebuilds it on the next call.
     */
    private transient String str;

    private Integer slot, port;
    private MPLSLabel label;
    
    /**
        An empty or null SPLabel, slot = 0, port = 0, label = 0.
     */
    public static final SPLabel  EMPTY = new SPLabel();

    public SPLabel() {
        this(new Integer(0),new Integer(0),new MPLSLabel(new Integer(0).intValue()));
    }
    
    public SPLabel(Integer slot, Integer port, MPLSLabel label) {
        this.slot = slot;
        this.port = port;
        this.label = label;
    }

    public SPLabel(int slot, int port, MPLSLabel label) {
        this(new Integer(slot), new Integer(port), label);
    }

    public SPLabel(SPLabel spLabel) {
        // Takes the other key's field references through its getters, so both keys share the same
        // MPLSLabel instance.
        this.slot = spLabel.getSlot();
        this.port = spLabel.getPort();
        this.label = spLabel.getMPLSLabel();
    }

    /**
     * Creates a new instance from a String, ex: "1/1/342".
     * @param text The string.
     */
    public SPLabel(String text) {
        if (text != null) {
            int slash1 = 1, slash2 = 3;
            try {
                // Each part is parsed in its own try block, so a bad slot still lets the port and
                // label be read, and a failing slot or port falls back to the zero field.
                slash1 = text.indexOf('/');
                this.slot = parseInt(text, 0, slash1);
            }
            catch (Exception e) {
                this.slot = zero;
            }
            try {
                slash2 = text.indexOf('/', slash1 + 1);
                this.port = parseInt(text, slash1 + 1, slash2);
            }
            catch (Exception e) {
                this.port = zero;
            }
            try {
                // With no second slash, indexOf returns -1 and the label is read from the whole
                // text. For "2/5", Long cannot parse that text, so the label becomes MPLSLabel(0).
                String labelStr = text.substring(slash2 + 1);
                this.label = new MPLSLabel(new Long(labelStr));
            }
            catch (Exception e) {
                this.label = new MPLSLabel(0L);
            }
        }
        else {
            this.slot = zero;
            this.port = zero;
            this.label = new MPLSLabel(0L);
        }
    }

    /**
     * @see no.dravivio.im.common.ContainerId#getContainerId()
     */
    public ContainerId getContainerId() {
        // this MUST return null, as ContainerId represents sp
        // and so we must not say that SPLabel includes SP.
        return null; 
    }

    /**
     * @see no.dravivio.im.common.ContainerId#getSlot()
     */
    public Integer getSlot() {
        return this.slot;
    }

    /**
     * @see no.dravivio.im.common.ContainerId#getPort()
     */
    public Integer getPort() {
        return this.port;
    }

    public MPLSLabel getMPLSLabel() {
        return this.label;
    }
    
    public boolean isEmpty(){
        // Compares only slot and port with EMPTY, so a key at slot 0, port 0 counts as empty
        // whatever its label.
        return equals(EMPTY);
    }

    public boolean equals(Object obj) {
        // A null argument throws NullPointerException and a non-SPLabel throws ClassCastException;
        // neither returns false.
        SPLabel spLabel = (SPLabel)obj;
        return spLabel.compareTo(this) == 0;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The hash uses only slot and port, matching equals, which ignores the label.
        return 31 * this.getSlot().intValue() + this.getPort().intValue();
    }

    public int compareTo(Object o) {
        int res = 0;
        SPLabel spLabel = (SPLabel)o;
        // Orders by slot, then port, using < and > rather than subtraction, and ignores the label.
        // A null slot or port, which the Integer constructor accepts, throws NullPointerException
        // here.
        if (this.getSlot().intValue() < spLabel.getSlot().intValue()) {
            res = -1;
        }
        else if (this.getSlot().intValue() > spLabel.getSlot().intValue()) {
            res = 1;
        }
        else {
            if (this.getPort().intValue() < spLabel.getPort().intValue()) {
                res = -1;
            }
            else if (this.getPort().intValue() > spLabel.getPort().intValue()) {
                res = 1;
            }
        }
        
        return res;
    }
    
    public String toString() {
        if (this.str == null) {
            this.str = new StringBuffer(this.getSlot().toString())
                .append("/").append(this.getPort())
                .append("/").append(this.getMPLSLabel()).toString();
        }
        return this.str;
    }

}
