/*
 * Turns the IgnoreDCBKLM parameter text into a count of trailing index levels to ignore, one for
 * each letter of the named DCBKLM suffix.
 */
package no.dravivio.im.vines.sdh;

/**
 * Constants and resolution of the DCBKLM ignore levels.
 */

public class SDHTreeUtil {
    public static final int IGNORE_DCBKLM   = 6;
    public static final int IGNORE_CBKLM    = 5;
    public static final int IGNORE_BKLM     = 4;
    public static final int IGNORE_KLM      = 3;
    public static final int IGNORE_LM       = 2;
    public static final int IGNORE_M        = 1;
    public static final int IGNORE_NONE     = 0;
    
    /**
     * Only the exact suffixes DCBKLM down to M are recognised, giving 6 down to 1. Null, empty or
     * any other text, such as lowercase "klm", gives IGNORE_NONE.
     */
    public static int resolveIgnoreDCBKLM(String ignoreVal) {
        if (ignoreVal != null) {
            if (ignoreVal.equals("DCBKLM")) return SDHTreeUtil.IGNORE_DCBKLM;
            else if (ignoreVal.equals("CBKLM")) return SDHTreeUtil.IGNORE_CBKLM;
            else if (ignoreVal.equals("BKLM")) return SDHTreeUtil.IGNORE_BKLM;
            else if (ignoreVal.equals("KLM")) return SDHTreeUtil.IGNORE_KLM;
            else if (ignoreVal.equals("LM")) return SDHTreeUtil.IGNORE_LM;
            else if (ignoreVal.equals("M")) return SDHTreeUtil.IGNORE_M;
            else if (ignoreVal.equals("")) return SDHTreeUtil.IGNORE_NONE;
        }
        return SDHTreeUtil.IGNORE_NONE;
    }
}
