/*
 * Decides whether a from-object may be related to the loader's target class by pairing its SdhRate
 * attribute with an AUG class: rate 3 with AUG16, 2 with AUG4 and 1 with AUG1.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.query_new.GenericRelationLoader;

public class SDHPortRelationLoader extends GenericRelationLoader {
    
    private static final String ATT_SDHRATE = "SdhRate";
    
    /**
     * Any other pairing returns false, for example rate 1 with an AUG4 target.
     */
    protected boolean validFromClassState(MOID fc) {  
        Integer sdh_rate = (Integer) managedResource.getAttribute(fc, ATT_SDHRATE);
        
        if (sdh_rate.intValue() == 3 && "no.dravivio.im.vines.sdh.AUG16".equals(getToClass())) {
            return true;       
        } else if (sdh_rate.intValue() == 2 && "no.dravivio.im.vines.sdh.AUG4".equals(getToClass())) {
            return true;
        } else if (sdh_rate.intValue() == 1 && "no.dravivio.im.vines.sdh.AUG1".equals(getToClass())) {
            return true;
        }
        return false;
    }
}
