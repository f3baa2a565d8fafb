/*
 * Management interface that creates LAG objects, returning each new MOID, and deletes them by
 * MOID.
 */
package no.dravivio.im.tech.bridge;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

public interface LAGRootMBean extends Mo
{

    public MOID createLAG();


    public void deleteLAG(MOID lagMoid);
}
