/*
 * Management interface of the data source table, adding nothing to the generic table interface.
 */
package no.dravivio.coreim.sysmgt;

import no.dravivio.mgt.AxxMBTableMBean;

public interface DataSourceTableMBean
   extends AxxMBTableMBean
{
}
