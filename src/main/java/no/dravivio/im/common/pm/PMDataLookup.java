/*
 * Looks up a resource's PM data collector by querying a pmDataCollector MOID under its RID and
 * wrapping the match in a proxy.
 */
package no.dravivio.im.common.pm;

import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;

public class PMDataLookup
{
    public static Mo getPmDataCollector(RID rid)
    {
        Mo result = null;
        // A null rid skips the lookup, so the result stays null.
        if (rid != null)
        {
            MOID query = new MOID(null, "pmDataCollector", rid);
            MOID match = IMLookup.queryOne(query);
            result = IMLookup.createProxy(match);
        }
        return result;
    }

}
