package no.dravivio.im.vines.sdh;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;

/**
 * Over 1+1 protection we have only AUG4 or SDHport in inventory.
 * Here we decide which them based on rate of this port.
 */
public class AUG1InvRelationLoader extends SDHTreeRelationLoader {
    private static final String ATT_SDHRATE = "SdhRate";

    /**
     * Check that case for concret AUG1 is correct.
     * @param fc - from class element.
     * @return true if the port rate matches the target class (AUG4 or SDHPort).
     */
    protected boolean validFromClassState(MOID fc) {
        // The from class index parts 1 to 2 are reused as the tail of the SDHPort index, so the
        // port is addressed as "155:" plus those parts.
        String sp = MOIDUtil.getIndexPart(fc, 1, 2);  // Index parts 1 to 2 of the from class.
        MOID sdh_port = new MOID("no.dravivio.im.vines.sdh.SDHPort", "155:"+sp, getRID());
        // A missing SdhRate yields null here and the unboxing below throws instead of returning
        // false.
        Integer sdh_rate = (Integer)managedResource.getAttribute(sdh_port, ATT_SDHRATE);
        // Rates 3 and 2 map to AUG4 and rate 1 to SDHPort; any other rate, or a mismatched target
        // class, gives false.
        if (sdh_rate.intValue() == 3 && "no.dravivio.im.vines.sdh.AUG4".equals(getToClass())) return true;
        if (sdh_rate.intValue() == 2 && "no.dravivio.im.vines.sdh.AUG4".equals(getToClass())) return true;
        if (sdh_rate.intValue() == 1 && "no.dravivio.im.vines.sdh.SDHPort".equals(getToClass())) return true;
        return false;
    }

    protected MOIDList applyDCBKLMFilter(MOIDList ne_res, MOID fci, int ignore) {
        // Only AUG4 targets go through the DCBKLM filter; SDHPort results pass through unchanged.
        if (!getToClass().equals("no.dravivio.im.vines.sdh.AUG4")) return ne_res;
        return super.applyDCBKLMFilter(ne_res, fci, ignore);
    }
}
