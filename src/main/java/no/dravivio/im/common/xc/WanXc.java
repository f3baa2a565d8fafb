package no.dravivio.im.common.xc;

import no.dravivio.mgt.AttributeList;

/**
 * A WAN cross connect between a WAN port and its channels, as a row of its attributes.
 */
public class WanXc extends AttributeList {

    private static final long serialVersionUID = 1L;

    /**
     * Built from the given list; adds no attributes of its own.
     */
    public WanXc(AttributeList atts) {
        super(atts);
    }
}
