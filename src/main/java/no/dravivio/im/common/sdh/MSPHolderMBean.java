package no.dravivio.im.common.sdh;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

/**
 * Sdh mbean interface.
 */
public interface MSPHolderMBean extends Mo {

    /**
     * Given this moid representing an MSPHolder, find the MSP instance that
     * goes with it.
     * @return The MSP moid.
     */
    MOID fetchMsp();
    
    /**
     * Create the associated MSP in the NE
     */

    void createMsp();
    
    /**
     * Delete the associated MSP in the NE
     */

    void deleteMsp();

    /**
     * Check if this MSPHolder is already in use
     * @return YES/NO
     */
    AxxEnum getMspUsage();

}
