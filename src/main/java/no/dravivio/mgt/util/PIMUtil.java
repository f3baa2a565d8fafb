package no.dravivio.mgt.util;

/**
 * Base of <code>no.dravivio.im.util.PIMUtil</code>. No code calls a member of either, so it has
 * none.
 */
public class PIMUtil {
}
