package no.dravivio.im.common.xc;

import no.dravivio.mgt.AttributeList;

/**
 * A ring to ring (double add and drop) cross connect, as a row of its attributes.
 */
public class RingToRingXc extends AttributeList {

    private static final long serialVersionUID = 1L;

    /**
     * Built from the given list; adds no attributes of its own.
     */
    public RingToRingXc(AttributeList atts) {
        super(atts);
    }
}
