/*
 * Adds attribute names and a leg-type code to the shared XC constants.
 */
package no.dravivio.im.vines.xc;

public interface XcConstants extends no.dravivio.im.common.xc.XcConstants {

        final String A_VCG_XC_TYPE = "VcgXcType";
        final String CON_SDH_LAYER = "LayerRate";
        final int EV_LEG_TYPE__CONTINUE_PROTECTION = 3;
}
