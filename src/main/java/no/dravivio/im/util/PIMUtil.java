package no.dravivio.im.util;

/**
 * Makes <code>no.dravivio.mgt.util.PIMUtil</code> available in this package.
 *
 * @see no.dravivio.mgt.util.PIMUtil
 */
public class PIMUtil extends no.dravivio.mgt.util.PIMUtil {}
