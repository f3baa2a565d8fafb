package no.dravivio.im.common.xc;

import no.dravivio.mgt.AttributeList;

/**
 * A point to point cross connect (basic XC), as a row of its attributes.
 */
public class BasicXc extends AttributeList {

    private static final long serialVersionUID = 1L;

    /**
     * Built from the given list; adds no attributes of its own.
     */
    public BasicXc(AttributeList atts) {
        super(atts);
    }
}
