/*
 * Management interface of the persistent property table, adding no members.
 */
package no.dravivio.coreim.sysmgt;

import no.dravivio.mgt.AxxMBTableMBean;

public interface PersistentPropTableMBean extends AxxMBTableMBean
{
}
