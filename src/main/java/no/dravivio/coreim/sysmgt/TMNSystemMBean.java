/*
 * Management interface of the system object: the data source table reference, host and memory
 * readings, release data, uptime and a shutdown operation.
 */
package no.dravivio.coreim.sysmgt;

import no.dravivio.mgt.Mo;
import no.dravivio.mgt.TableRef;

/**
 * System MO interface.
 */
public interface TMNSystemMBean extends Mo
{
   TableRef getDataSources();

   String getServerHostName();

   String getServerHostAddress();

   /**
    * TMNSystem reports the three memory values in megabytes.
    */
   Double getTotalMemory();

   Double getUsedMemory();

   Double getFreeMemory();

   void shutdown();

   String getRelease();

   String getIcs();

   String getUptime();
}
