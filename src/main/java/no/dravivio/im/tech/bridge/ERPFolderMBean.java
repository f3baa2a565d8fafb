/*
 * Management interface that creates ERP objects, returning each new MOID, and deletes them by
 * MOID.
 */
package no.dravivio.im.tech.bridge;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

public interface ERPFolderMBean extends Mo
{
    public MOID createERP();


    public void deleteERP(MOID erpMoid);
}
