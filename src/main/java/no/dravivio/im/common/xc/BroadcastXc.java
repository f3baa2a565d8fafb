package no.dravivio.im.common.xc;

import no.dravivio.mgt.AttributeList;

/**
 * A broadcast cross connect with its legs, as a row of its attributes.
 */
public class BroadcastXc extends AttributeList {

    private static final long serialVersionUID = 1L;

    /**
     * Built from the given list; adds no attributes of its own.
     */
    public BroadcastXc(AttributeList atts) {
        super(atts);
    }
}
