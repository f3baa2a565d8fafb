package no.dravivio.im.common.xc;

import no.dravivio.mgt.AttributeList;

/**
 * A where list of cross connect queries, with the "Slot" and "Port" it restricts to.
 */
public class XcWhere extends AttributeList {

    private static final long serialVersionUID = 1L;

    public XcWhere(AttributeList where) {
        super(where);
    }

    /**
     * @return the start of the index of ports within the slot and port of this where list,
     *         "slot.port" or "slot."; null if no slot is given
     */
    public String getSlotPortString() {
        Object slot = getValue("Slot");
        Object port = getValue("Port");
        if (slot == null) {
            return null;
        }
        // For example, Slot 3 and Port 7 give "3.7", and Slot 3 alone gives "3.". A Port without a
        // Slot is ignored.
        return port == null ? slot + "." : slot + "." + port;
    }
}
