package no.dravivio.im.common.pm;

/**
 * * To be mibcloned by products deploying InterfaceStatistics
 *
 *
 */
/* ----------------------------------------------------------------------
Note on implementation
-----------------------------------------------------------------------

This class does not define any readonly settings, however to be mibcloned
this settings class *must* be returned as the settings class of
a given mibbean implementing InterfaceStatistics
-----------------------------------------------------------------------
*/
public class InterfaceStatisticsClassSettings
        extends PMQueryClassSettings
{

    /**
     * Binds these settings to the InterfaceStatistics PM class.
     */
    public InterfaceStatisticsClassSettings() {
        super("no.dravivio.im.AXXCOMMON.pm.InterfaceStatistics");
    }
}
