/*
 * System-level managed object that reports host, memory, release and uptime figures, hands out
 * references to the data source and persistent property tables, and shuts the system down. The
 * table getters create their table bean under this resource on first use and treat an existing
 * instance as success. Memory figures come from the JVM runtime as megabytes truncated to two
 * decimals. Uptime counts from construction of this instance. shutdown notifies listeners, blocks
 * the caller for ten seconds, then stops services and exits the JVM on a separate thread.
 */
package no.dravivio.coreim.sysmgt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.build.Release;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.notification.SysMgtNotification;

/**
 * System MO implementation.
 */
public class TMNSystem extends DefaultDynamicMBean
      implements TMNSystemMBean
{
   private static Logger log = Logger.getLogger();
   /**
    * Minutes and seconds without padding, each followed by a literal letter, e.g. "5m 7s".
    */
   private static String formatString = "m'm' s's'";
   private static SimpleDateFormat format = new SimpleDateFormat( formatString );
   /**
    * Start point for getUptime, set when this instance is constructed.
    */
   private long created = System.currentTimeMillis();


   public TMNSystem( MBeanInfo pMbInfo )
   {
      super( pMbInfo );
   }

   public TableRef getDataSources()
   {
      // Fixed instance name, so every call refers to the same table bean.
      MOID moid = new MOID( DataSourceTable.class.getName(), "DataSourceTable", context.getResource().getRID() );
      try
      {
         // Calls after the first raise InstanceAlreadyExistsException, treated as success; other
         // failures are logged, and a reference is still returned.
         context.getManagementServer().create( moid, null, null );
      }
      catch( InstanceAlreadyExistsException e )
      {
         // ok
      }
      catch( OperationException e )
      {
         log.error( "Caught exeption", e );
      }
      catch( MBeanException e )
      {
         log.error( "Caught exeption", e );
      }

      return new TableRef( moid );
   }

   public TableRef getPersistentProperties()
   {
	   MOID moid = new MOID(PersistentPropTable.class.getName(), "PersistentPropTable", context.getResource().getRID() );
       try
       {
           // Same create-or-reuse pattern as getDataSources, with the same fallback of returning
           // the reference after a logged failure.
           context.getManagementServer().create( moid, null, null );
       }
       catch( InstanceAlreadyExistsException e )
       {
           // ok
       }
       catch( OperationException e )
       {
           log.error( "Caught exeption", e );
       }
       catch( MBeanException e )
       {
           log.error( "Caught exeption", e );
       }

       return new TableRef(moid);
   }

   public String getServerHostName()
   {
      InetAddress host = null;
      try
      {
         host = InetAddress.getLocalHost();
      }
      catch( UnknownHostException e )
      {
         log.error( "Could not retrieve server host name", e );
      }
      // "NA" when the local host cannot be resolved.
      return ( host == null ? "NA" : host.getHostName() );
   }

   public String getServerHostAddress()
   {
      InetAddress host = null;
      try
      {
         host = InetAddress.getLocalHost();
      }
      catch( UnknownHostException e )
      {

         log.error( "Could not retrieve server host address", e );
      }
      return ( host == null ? "NA" : host.getHostAddress() );
   }

   public Double getTotalMemory()
   {
      Runtime rt = Runtime.getRuntime();
      return round( rt.totalMemory() );
   }

   public Double getUsedMemory()
   {
      Runtime rt = Runtime.getRuntime();
      return round( rt.totalMemory() - rt.freeMemory() );
   }

   public Double getFreeMemory()
   {
      Runtime rt = Runtime.getRuntime();
      return round( rt.freeMemory() );
   }

   private static Double round( long bytes )
   {
      // Example: 3,000,000 bytes / 1,048,576 = 2.861 MB; times 100 and cast to int gives 286, so
      // 2.86 is returned, truncated rather than rounded.
      double mb = ( double ) bytes / ( 1024 * 1024 );
      double d = ( ( int ) ( mb * 100 ) ) / 100.0d;
      return new Double( d );
   }

   public void shutdown()
   {
      // Seconds, sent as the notification number and used for the sleep below.
      final int delay = 10;

      SysMgtNotification notif = new SysMgtNotification( SysMgtNotification.SYSTEM_SHUTDOWN, "system" );
      notif.setNumber( delay );
      // Listeners learn of the shutdown before the wait starts.
      handleNotification( notif, null );

      log.info( "Shutting down system in " + delay + " seconds" );

      try
      {
         // Blocks the calling thread; an interrupt cuts the wait short and shutdown goes ahead.
         Thread.sleep( delay * 1000 );
      }
      catch( InterruptedException e )
      {
         // ignore
      }

      // Stopping services and exiting run on their own thread so that shutdown() returns to its
      // caller.
      Thread shutdownWait = new Thread( "ServicesStopper" )
      {
         public void run()
         {
            // shutdown system
            ServiceLocator sl = ServiceLocator.getInstance();
            ServiceStarter starter =
                  ( ServiceStarter ) sl.lookup( "ServiceStarter", false );
            // With no ServiceStarter registered, services are not stopped, but the JVM still
            // exits.
            if( starter != null )
            {
               starter.shutdown();
            }

            System.exit( 0 );
         }
      };
      shutdownWait.start();
   }

   public String getRelease()
   {
      return Release.getRelease();
   }


   public String getIcs()
   {
      return Release.getIcs();
   }

   public String getUptime()
   {
      return toString( System.currentTimeMillis() - created );
   }

   private static String toString( long millis )
   {
      // Example: 90,061,000 ms is 1 day with 3,661,000 left, then 1 hour with 61,000 left,
      // formatted as "1m 1s", giving "1d 1h 1m 1s".
      int days = ( int ) ( millis / ( 1000 * 60 * 60 * 24 ) );
      millis = millis % ( 1000 * 60 * 60 * 24 );

      int hrs = ( int ) ( millis / ( 1000 * 60 * 60 ) );
      millis = millis % ( 1000 * 60 * 60 );

      // Only the minute and second fields of the remainder are printed, so it is always under an
      // hour.
      String text = format.format( new Date( millis ) );
      text = "" + hrs + "h " + text;
      if( days > 0 )
      {   text = "" + days + "d " + text;  }

      return text;
   }
}
