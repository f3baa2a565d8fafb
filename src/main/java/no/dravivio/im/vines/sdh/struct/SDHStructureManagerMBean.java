package no.dravivio.im.vines.sdh.struct;

import no.dravivio.im.common.StructureManagerMBean;
import no.dravivio.mgt.MOID;

/**
 * Management interface for SDH structures on PPXC cross-connect objects.
 */
public interface SDHStructureManagerMBean extends StructureManagerMBean {

    public static final String ATT_STRUCTURE = "Structure";
    public static final String TARGET_XC_CLASS =
    		"no.dravivio.im.AXXMETRO.xc.PPXC";

    /**
     * Check for existing and correct structure on ppxc object.
     * @param xc ppxc to check
     * @param structure to check for
     * @return true if correct structure exists on xc
     */
    boolean checkCorrect(MOID xc, String structure);
}
