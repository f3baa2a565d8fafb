package no.dravivio.im.common.pm;

import no.dravivio.mgt.MOID;

/**
 * An object that performance data is collected for: the MOID the PM MOID is made from, and the
 * MOID the result is reported under (the same object).
 */
public class PMMOID {

    private final MOID moid;

    public PMMOID(MOID moid) {
        this.moid = moid;
    }

    public MOID getPmMoid() {
        return moid;
    }

    public MOID getReportMoid() {
        // Both getters return the MOID given at construction.
        return moid;
    }
}
