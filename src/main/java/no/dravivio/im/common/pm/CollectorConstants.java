/*
 * Constants shared by the PM collectors: keys for a result's info section, the G826 class name
 * used in PM object ids, and its helper class name.
 */
package no.dravivio.im.common.pm;

public interface CollectorConstants
{

    public static final String INFO_G826_ENDTIME = "G826_ENDTIME";
    public static final String INFO_NE_MOID = "NE_MOID";
    public static final String INFO_ERROR = "ERROR";

    public static final String G826_CLASS = "no.dravivio.im.AXXCOMMON.pm.G826";
    public static final String G826_HELPER_CLASS = "no.dravivio.im.AXXCOMMON.pm.G826Commons";
    /**
     * Helper attributes read together to work out an interval's end time.
     */
    public static final String ST_15M = "StartTime15Min";
    public static final String ST_24H = "StartTime24h";
    public static final String ET_15M = "Elapsed15Min";
    public static final String ET_24H = "Elapsed24h";

}
