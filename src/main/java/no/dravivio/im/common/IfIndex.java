/*
 * Holds one network interface identity as a numeric ifIndex, a slot/port pair, or both, together
 * with a LAN or WAN classification. Constructors and setValue fill the fields, and toString
 * renders them back in the "slot/port (ifIndex)" text form. An ifIndex from 65 to 72 marks a link
 * aggregation. That range overrides the LAN and WAN flags in isWan, isLan and isKnownPortType, so
 * getType checks it first.
 */
package no.dravivio.im.common;

import java.io.Serializable;

/**
 * The IfIndex Object.
 */
public class IfIndex implements Serializable {

    static final long serialVersionUID = -2242196259579489998L;

    public static final int NONE = -1;
    private int ifIndex;
    private int port;
    private int slot;
    /**
     * The setters keep isWan and isLan apart: setting one true clears the other, so the two are
     * never both true.
     */
    private boolean isWan = false;
    private boolean isLan = false;
    private int wanPortOffset = 0;

    public static final int LAN = 1;
    public static final int WAN = 2;
    public static final int LINK_AGG = 4;
    public static final int UNKNOWN = 0;

    public IfIndex() {
    }

    public IfIndex(int ifIndex) {
        this(ifIndex, false);
    }

    public IfIndex(int ifIndex, boolean isWan) {
        setWan(isWan);
        setIfIndex(ifIndex);
    }

    public IfIndex(int slot, int port) {
        this(slot, port, false);
    }

    /**
     * The three-argument constructor stores slot and port as non-WAN, and then the ifIndex is
     * stored, so all three fields are filled.
     */
    public IfIndex(int slot, int port, int ifIndex) {
        this(slot, port, false);
        setIfIndex(ifIndex);
    }

    public IfIndex(int slot, int port, boolean isWan) {
        setWan(isWan);
        setSlotPort(slot, port);
    }

    public IfIndex(String val) {
        this(val, false);
    }

    public IfIndex(String val, boolean isWan) {
        setWan(isWan);
        setValue(val);
    }

    /**
     * A link-aggregation index reports false here even when the WAN flag was set.
     */
    public boolean isWan() {
        if (isLinkAggregation()) {
            return false;
        }
        return isWan;
    }

    public boolean isLan() {
        if (isLinkAggregation()) {
            return false;
        }
        return isLan;
    }

    public boolean isKnownPortType() {
        if (isLinkAggregation()) {
            return true;
        }
        return isLan() || isWan();
    }

    public boolean isLinkAggregation() {
        // Example: ifIndex 68 is an aggregation, while 64 and 73 are not.
        return 65 <= ifIndex && ifIndex <= 72;
    }

    public void setWan(boolean wan) {
        isWan = wan;
        if (isWan) {
            isLan = false;
        }
    }

    public void setWanPortOffset(int offset) {
        wanPortOffset = offset;
    }

    public int getWanPortOffset() {
        return wanPortOffset;
    }

    public void setLan(boolean lan) {
        isLan = lan;
        if (isLan) {
            isWan = false;
        }
    }

    /**
     *  Parses either "slot/port" (optionally followed by " (...)") or a plain ifIndex.
     *  Unparsable values are ignored.
     */
    public void setValue(String val) {
        try {
            int ifIndex;
            // Example: "1/3 (5)" gives slot 1 and port 3. Port parsing stops at '(', so the 5 in
            // parentheses is skipped and ifIndex keeps its earlier value.
            int slash = val.indexOf('/');
            if (slash != -1) {
                int port;
                int portEnd = val.indexOf('(', slash + 1);
                if (portEnd == -1) {
                    portEnd = val.length();
                }
                // Both numbers are parsed before setSlotPort, so a bad port leaves the slot
                // unchanged too.
                int slot = Integer.parseInt(val.substring(0, slash).trim());
                port = Integer.parseInt(val.substring(slash + 1, portEnd).trim());
                setSlotPort(slot, port);
            } else {
                // Without a slash the whole string must be an integer. Input such as "abc" or null
                // throws, the exception is swallowed, and the object stays as it was.
                ifIndex = Integer.parseInt(val);
                setIfIndex(ifIndex);
            }
        } catch (Exception e) {
        }
    }

    public int getIfIndex() {
        return ifIndex;
    }

    public int getPort() {
        return port;
    }

    public int getSlot() {
        return slot;
    }

    /**
     *  Get the type of IfIndex, LAN, WAN, LINK_AGG or UNKNOWN.
     */
    public int getType() {
        if (isLinkAggregation()) {
            return LINK_AGG;
        }

        if (isWan()) {
            return WAN;
        }

        if (isLan()) {
            return LAN;
        }

        return UNKNOWN;
    }

    /**
     * setIfIndex and setSlotPort are independent, and setting one does not clear the other.
     */
    public void setIfIndex(int ifIndex) {
        this.ifIndex = ifIndex;
    }

    public void setSlotPort(int slot, int port) {
        this.slot = slot;
        this.port = port;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        int slot = getSlot();
        int port = getPort();
        // Slot/port are shown only when both are nonzero, and ifIndex only when positive. For
        // example, slot 0, port 4, ifIndex 7 prints "7", and a default instance prints an empty
        // string.
        boolean showSlotPort = slot != 0 && port != 0;
        if (showSlotPort) {
            sb.append(slot).append('/').append(port);
        }
        if (ifIndex > 0) {
            if (showSlotPort) {
                sb.append(" (").append(ifIndex).append(')');
            } else {
                sb.append(ifIndex);
            }
        }
        return sb.toString();
    }
}
