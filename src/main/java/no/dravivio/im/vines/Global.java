/*
 * Release number constants, plus a global software version and resource id that start unset.
 */
package no.dravivio.im.vines;

import no.dravivio.mgt.RID;

/**
 * Holds global release and software version info
 */
public class Global
{
    /**
     * Each release is encoded as major*10000 + minor*100 + patch; for example, 1.3.2 gives 10302.
     */
    public static final int RELEASE_1_3_0 = 10300;
    public static final int RELEASE_1_3_1 = 10301;
    public static final int RELEASE_1_3_2 = 10302;
    public static final int RELEASE_1_4_0 = 10400;


    public static int g_iSoftwareVersion = 0;
	public static RID g_oRID = null;
}
