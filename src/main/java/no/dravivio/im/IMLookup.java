package no.dravivio.im;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.StringUtil;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.discovery.EquipmentLocatorMBean;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.ODNotification;
import no.dravivio.mgt.notification.filter.TypeFilter;
import no.dravivio.mgt.relation.RelationService;

/**
 * Helper class for easy retrieval of various IM objects.
 *
 */
public class IMLookup
{

   /**
    * <code>Logger</code> instance for this class.
    */
   protected static Logger log = Logger.getLogger( "im.IMLookup" );

   // *************************************************************************
   // Protected variables
   // *************************************************************************

   /**
    * Reference to the MS
    */
   protected static ManagementServer serv;

   /**
    * Reference to the RS
    */
   protected static RelationService rs;

   // *************************************************************************
   // Private variables
   // *************************************************************************

   /**
    * A cache map between MOIDs and their proxied objects.
    */
   private static Map<MOID, Mo> moCache = new HashMap<MOID, Mo>();

   /**
    * Static initialization
    */
   static
   {
      // The listener is registered once at class load, so every later lookup benefits from cache
      // eviction without any caller setting it up.
      TypeFilter filter = new TypeFilter( NotificationType.NT_OBJECT_DELETION );
      getClientSideNotificationHandler().addNotificationListener(
            new NotificationListener()
            {
               /**
                * @see no.dravivio.mgt.notification.NotificationListener#handleNotification(no.dravivio.mgt.notification.Notification,
                *      java.lang.Object)
                */
               public void handleNotification( Notification notification, Object hback )
               {
                  // Only ODNotification instances evict; anything else that passes the filter is
                  // ignored.
                  if ( notification instanceof ODNotification )
                  {
                     ODNotification not = (ODNotification) notification;
                     synchronized ( moCache )
                     {
                        if ( log.isDebugEnabled() )
                        {
                           log.debug( "REMOVE: " + not.getMeMoid() );
                        }
                        // Evicts by the ME MOID carried in the notification, dropping the entry
                        // keyed by that MOID and any entry whose cached proxy has that MOID.
                        moCache.remove( not.getMeMoid() );
                        Iterator<Mo> cachedIter = moCache.values().iterator();
                        while ( cachedIter.hasNext() )
                        {
                           Mo cached = cachedIter.next();
                           if ( ( cached != null )
                                 && cached.getId().equals( not.getMeMoid() ) )
                           {
                              cachedIter.remove();
                           }
                        }
                     }

                  }
               }


               /**
                * @see no.dravivio.mgt.notification.NotificationListener#handleNotifications(java.util.List,
                *      java.lang.Object)
                */
               public void handleNotifications( List<Notification> notifications, Object handback )
               {
                  // Delegates each element to the single-notification handler so batch and single
                  // delivery evict the same way; an empty list does nothing.
                  Iterator<Notification> iter = notifications.iterator();
                  while ( iter.hasNext() )
                  {
                     handleNotification( iter.next(), handback );
                  }
               }

            }, filter, "IMLookup" );
   }

   /**
    * Retrieves the value for a given query from the moCache.
    *
    * @param q The query to look for
    * @return the value associated with the query, or <code>null</code>
    */
   private static Mo lookupCache( MOID q )
   {
      Mo rc = null;
      // Reads under the same lock as insert and eviction because the cache is a plain HashMap
      // shared by all threads.
      synchronized ( moCache )
      {
         rc = moCache.get( q );
      }
      if ( log.isDebugEnabled() )
      {
         // A cached null is reported the same as a miss, since get() cannot tell them apart.
         log.debug( "LOOKUP: " + q + " -> " + ( ( null == rc ) ? "null"
               : rc.getId().toString() ) );
      }
      return rc;
   }

   /**
    * Inserts the given query/value pair into the moCache
    *
    * @param k The query to insert
    * @param v The value to associate with the query
    */
   private static void insertCache( MOID k, Mo v )
   {
      // Logging happens inside the lock so the logged pair matches what is actually stored at that
      // moment.
      synchronized ( moCache )
      {
         if ( log.isDebugEnabled() )
         {
            log.debug( "INSERT: " + k + " -> "
                  + ( ( null == v ) ? "null"
                  : v.getId().toString() ) );
         }
         // A null value may be stored; lookupCache then returns null and the caller queries the MS
         // again.
         moCache.put( k, v );
      }
   }

   // *************************************************************************
   // Constructors.
   // *************************************************************************

   /**
    * Protected constructor to avoid direct instantiation of this class.
    */
   protected IMLookup()
   {}

   /**
    * Retrieves a Management Object by class.
    *
    * @param clazz The (sub)class name to look for
    * @return the primary MO of the given class
    */
   public static Mo getMo( String clazz )
   {
      // Null name and resource act as wildcards, so the first match of any resource wins; order is
      // whatever queryMBeans returns.
      MOID query = new MOID( clazz, null, null ); // fileclass, name, resource
      MOID match = queryOne( query );
      if ( match != null )
      {
         return createProxy( match );
      }
      else
      {
         return null; // none of these exist in the MS
      }
   }

   /**
    * Retrieves a Management Object by class and resource. Equipment specific
    * lookups are somewhat better of using {@link #getMBeanByAlias(String, RID)}.
    *
    * @param clazz The (sub)class name to look for
    * @param rid   The resource id to search for.
    * @return the primary MO of the given class belonging to the given resource
    */
   public static Mo getMo( String clazz, RID rid )
   {
      // Same as the class-only lookup but narrowed to one resource; still takes only the first
      // match.
      MOID query = new MOID( clazz, null, rid ); // fileclass, name, resource
      MOID match = queryOne( query );
      if ( match != null )
      {
         return createProxy( match );
      }
      else
      {
         return null; // none of these exist in the MS
      }
   }

   /**
    * Perform a lookup in the moCache, before resorting to the MS.
    *
    * @param q The query to search for
    * @param wait Set to true to keep retrying every 500 ms until the MOID is
    *        found (should only used when certain there is an MBean behind the
    *        MOID)
    * @return the object found, if not in cache, creates the proxy and inserts
    *         it into the cache. If neither cache or MS can produce a result,
    *         null is returned.
    */
   protected static Mo lookupAndCreate( MOID q, boolean wait )
   {
      // The cache is keyed by the query MOID itself, not by the matched MOID, so two different
      // queries for the same bean cache separately.
      Mo bean = lookupCache( q );
      int attemptCount = 0;
      // With wait false the loop runs at most once (attemptCount 0 then 1); with wait true it
      // repeats until a proxy is found and never gives up.
      while ( ( null == bean )
            && ( wait || ( 1 > attemptCount ) ) )
      {
         MOID match = queryOne( q );
         // createProxy returns null when queryOne finds nothing, so a miss stores null in the
         // cache.
         bean = createProxy( match );
         insertCache( q, bean );
         attemptCount++;
         if ( null == bean )
         {
            try
            {
               // Sleeps 500 ms between attempts; after a successful proxy no sleep happens. An
               // interrupt just ends the current sleep early and the loop continues.
               Thread.sleep( 500 );
            }
            catch ( InterruptedException ie )
            {}
         }
      }
      return bean;
   }

   /**
    * Get the LinkManager in the Management Server
    *
    * @return the LinkManager
    * @deprecated Use Mo getMo(Link.class.getName()) instead
    */
   @Deprecated
   public static Mo getLinkManager()
   {
      MOID query = new MOID( null, "LinkManager", null ); // fileclass, name,
                                                          // resource
      return lookupAndCreate( query, false );
   }

   /**
    * Get the FTPServer in the Management Server
    *
    * @return the FTPServer
    * @deprecated Use Mo getMo( FTPServer.class.getName()) instead
    */
   @Deprecated
   public static Mo getFTPServer()
   {
      MOID query = new MOID( null, "no.dravivio.ftp.FTP", null ); // fileclass, name,
      // resource
      return lookupAndCreate( query, true );
   }

   /**
    * Get the old XcFabric in the Management Server
    *
    * @param neMoid The MOID of the NE in question
    * @return the old XcFabric next to this NE
    * @deprecated Use MBeanAlians
    */
   @Deprecated
   public static Mo getOldXcFabric( MOID neMoid )
   {

      // Returns null for a null NE MOID and also when no matching bean exists; this lookup
      // bypasses the cache.
      Mo result = null;
      if ( neMoid != null )
      {
         RID rid = neMoid.getResourceId();
         MOID query = new MOID( null, "xcFabric", rid );
         MOID match = queryOne( query );
         result = createProxy( match );
      }

      return result;
   }

   /**
    * Get the XcFabric in the Management Server.
    *
    * @param neMoid The MOID of the NE in question
    * @return the XcFabric next to this NE
    * @deprecated Use MBeanAlians
    */
   @Deprecated
   public static Mo getXcFabric( MOID neMoid )
   {
      Mo result = null;
      if ( neMoid != null )
      {
         RID rid = neMoid.getResourceId();
         MOID query = new MOID( null, "newXcFabric", rid );
         // Cached lookup without waiting, unlike getOldXcFabric which queries the MS every time.
         result = lookupAndCreate( query, false );
      }

      return result;
   }

   /**
    * Get the Device in the Management Server.
    *
    * @param neMoid The MOID of the NE in question
    * @return the Device next to this NE
    * @deprecated Use MBeanAlians
    */
   @Deprecated
   public static Mo getDevice( MOID neMoid )
   {
      Mo result = null;
      if ( neMoid != null )
      {
         RID rid = neMoid.getResourceId();
         MOID query = new MOID( "no.dravivio.im.tech.device.Device",
               null, rid );
         MOID match = queryOne( query );
         // Falls back to the name-based query when no bean of the Device class exists for this
         // resource.
         if ( match == null ) // Old device
         {
            query = new MOID( null, "device", rid );
            match = queryOne( query );
         }

         result = createProxy( match );
      }

      return result;
   }

   /**
    * Get the Shelf in the Management Server.
    *
    * @param neMoid The MOID of the NE in question
    * @return the Shelf next to this NE
    */
   public static Mo getShelf( MOID neMoid )
   {
      Mo result = null;
      if ( neMoid != null )
      {
         RID rid = neMoid.getResourceId();
         MOID query = new MOID( "no.dravivio.im.tech.shelf.Shelf",
               null, rid );
         MOID match = queryOne( query );
         result = createProxy( match );
      }

      return result;
   }

   /**
    * Get the SdhStructureManager in the Management Server.
    *
    * @param neMoid The MOID of the NE in question
    * @return the SdhStructureManager next to this NE
    * @deprecated Use MBeanAlians
    */
   @Deprecated
   public static Mo getSdhStructureManager( MOID neMoid )
   {
      Mo result = null;
      if ( neMoid != null )
      {
         RID rid = neMoid.getResourceId();
         MOID query = new MOID( null, "sdhStructureManager", rid );
         result = lookupAndCreate( query, false );
      }

      return result;
   }

   /**
    * Get the PM-data collector in the Management Server
    *
    * @param neMoid The MOID of the NE in question
    * @return the PM-data collector associated to this NE
    * @deprecated Use MBeanAlians
    */
   @Deprecated
   public static Mo getPmDataCollector( MOID neMoid )
   {
      Mo result = null;
      if ( neMoid != null )
      {
         RID rid = neMoid.getResourceId();
         result = getPmDataCollector( rid );
      }

      return result;
   }

   /**
    * Get the PM-data collector in the Management Server
    *
    * @param rid The RID of the NE in question
    * @return the PM-data collector associated to this NE
    * @deprecated Use Mo getMo(PmDataCollector.class.getName(), rid);
    */
   @Deprecated
   public static Mo getPmDataCollector( RID rid )
   {
      Mo result = null;
      if ( rid != null )
      {
         MOID query = new MOID( null, "pmDataCollector", rid );
         MOID match = queryOne( query );
         result = createProxy( match );
      }

      return result;
   }

   /**
    * Get the SW Download Mbean
    *
    * @param neMoid The MOID of the NE in question
    * @return the SwDownload associated to this NE
    * @deprecated Use MBeanAlians
    */
   @Deprecated
   public static MOID getSwDownload( MOID neMoid )
   {
      MOID result = null;
      if ( neMoid != null )
      {
         RID rid = neMoid.getResourceId();
         // Looks up the device by name only; if no such bean exists deviceMoid is null and is
         // passed straight to getAttribute.
         MOID small = new MOID( null, "device", rid );
         MOID deviceMoid = queryOne( small );

         String swDownloadAtt = "SwDownload";

         ManagementServer ms = getMS();
         try
         {
            // The attribute is expected to hold an AttRef; the MOID it points to is returned, not
            // a proxy.
            AttRef swDownload = (AttRef) ms.getAttribute( deviceMoid,
                  swDownloadAtt );
            result = swDownload.getMoid();
         }
         catch ( OperationException e )
         {
            // Errors are only logged; the method then returns null.
            log.error( e );
         }
         catch ( MBeanException e )
         {
            log.error( e );
         }
      }

      return result;
   }

   /**
    * Get the Bridge in the Management Server
    *
    * @param neMoid The MOID of the NE in question
    * @return the Bridge associated to this NE
    * @deprecated Use MBeanAlians
    */
   @Deprecated
   public static Mo getBridge( MOID neMoid )
   {
      Mo result = null;
      if ( neMoid != null )
      {
         RID rid = neMoid.getResourceId();
         MOID query = new MOID( null, "bridge", rid );
         MOID match = queryOne( query );

         // Tries the name first and the class second, the reverse order of getDevice.
         if ( match == null )
         {
            query = new MOID( "no.dravivio.im.tech.bridge.Bridge",
                  null, rid );
            match = queryOne( query );
         }
         result = createProxy( match );
      }

      return result;
   }

   /**
    * Get all equipment MOIDs.
    *
    * @return all equipment MOIDs
    */
   @Deprecated
   public static MOIDList getNeRoots()
   {
      // Null class and resource return every eqroot bean in the MS.
      MOID query = new MOID( null, "eqroot", null ); // fileclass, name,
                                                     // resource
      return query( query );
   }

   /**
    * Retrieves the NE MOID given some resource id.
    *
    * @param rid the resource id to look for
    * @return the equipment MOID
    */
   @Deprecated
   public static MOID getNeMoid( RID rid )
   {
      MOID query = new MOID( null, "eqroot", rid );
      return queryOne( query );
   }

   /**
    * @param moid
    * @return the EqRootMOID corresponding to the given moid param
    */
   @Deprecated
   public static MOID getNeMoid( MOID moid )
   {
      // A null input is returned unchanged as null; otherwise the result is the eqroot sharing the
      // input's resource id, or null if none.
      MOID result = moid;
      if ( result != null )
      {
         MOID query = new MOID( null, "eqroot", moid.getResourceId() );
         result = queryOne( query );
      }
      return result;
   }

   /**
    * @param moid Given a MOID resource ID, checks if the resource has an
    *        associated eqroot.
    * @return true if an associated eqroot can be found
    */
   public static boolean isManaged( MOID moid )
   {
      // Managed means an eqroot bean exists for the same resource id; a null MOID gives false.
      MOID eqRoot = getNeMoid( moid );
      return ( eqRoot != null );
   }

   /**
    * Retrieves the NotificationHandler
    *
    * @return the notification handler
    */
   public static NotificationHandler getClientSideNotificationHandler()
   {
      ServiceLocator locator = ServiceLocator.getInstance();
      return (NotificationHandler) locator.lookup(
            "ClientNotificationHandler", true );
   }

   /**
    * Retrieves the Management Server
    *
    * @return the Management Server
    */
   public static ManagementServer getMS()
   {
      // Lazy lookup without synchronisation; concurrent first calls may each look the service up,
      // and the last assignment wins.
      if ( serv == null )
      {
         ServiceLocator sl = ServiceLocator.getInstance();
         serv = (ManagementServer) sl.lookup( "ManagementServer", true );
      }
      return serv;
   }

   /**
    * Retrieves the Relation Service
    *
    * @return the Relation Service
    */
   public static RelationService getRS()
   {
      // Same lazy, unsynchronised lookup as getMS.
      if ( rs == null )
      {
         ServiceLocator sl = ServiceLocator.getInstance();
         rs = (RelationService) sl.lookup( "RelationService", true );
      }
      return rs;
   }

   /**
    * Retrieves the NE label for some resource.
    *
    * @param moid Input moid for which to get the label
    * @return the NE label
    */
   public static String getNeLabel( MOID moid )
   {
      MOID neMoid = getNeMoid( moid );
      String label;
      if ( neMoid != null )
      {
         try
         {
            // Falls back to the resource id text when the Label attribute cannot be read.
            label = (String) getMS().getAttribute( neMoid, "Label" );
         }
         catch ( OperationException e )
         {
            label = neMoid.getResourceId().getId();
         }
         catch ( MBeanException e )
         {
            label = neMoid.getResourceId().getId();
         }
      }
      else
      {
         // No eqroot was found; a null moid reaches here too and fails on getResourceId.
         label = moid.getResourceId().getId();
      }
      return label;
   }

   /**
    * Convenience method for queryOne line by line.
    *
    * @param query The query
    * @return The MOID that matches the query better
    */
   public static MOID queryOne( MOID query )
   {
      ManagementServer mgtService = getMS();
      MOIDList list = mgtService.queryMBeans( query );
      MOID result = null;
      // Takes element 0 and ignores any further matches; a null or empty list yields null.
      if ( ( list != null ) && !( list.isEmpty() ) )
      {
         result = list.get( 0 );
      }

      return result;
   }

   /**
    * Convenience method for queryOne line by line.
    *
    * @param classname The class name
    * @param rid The resource id
    * @return The MOID that matches the query better
    */
   public static MOID queryOne( String classname, RID rid )
   {
      MOID query = new MOID( classname, null, rid );
      return queryOne( query );
   }

   /**
    * Convenience method for query line by line.
    *
    * @param query The query
    * @return The MOIDList that matches the query
    */
   public static MOIDList query( MOID query )
   {
      ManagementServer mgtService = getMS();
      return mgtService.queryMBeans( query );
   }

   /**
    * Convenience method for proxy creation line by line.
    *
    * @param moid The MOID we want the proxy to represent.
    * @return the created proxy
    */
   public static Mo createProxy( MOID moid )
   {
      Mo proxy = null;
      // A null MOID gives a null proxy, so callers can pass queryOne results straight in.
      if ( moid != null )
      {
         ManagementServer mgtService = getMS();
         try
         {
            proxy = MBeanProxy.createInstance( moid, mgtService );
         }
         catch ( ClassNotFoundException e )
         {
            throw new ApplicationException( "No proxy class for " + moid, e );
         }
      }
      return proxy;
   }

   /**
    * Convenience method to perform simple slot extraction. Assumes the MOID OID
    * is of the form [num1,num2,slot,num3,num4,1] or similar.
    *
    * @param moid The MOID to extract the slot from.
    * @return the extracted slot number
    */
   public static int getSlot( MOID moid )
   {
      // Any failure, including a null MOID or an unparsable field, leaves the result at -1.
      int slot = -1;
      try
      {
         String oid = moid.getObjectId().getId();
         // Takes the OID text after the first ':' and then the field before the first '.' of that,
         // e.g. "x:3.7.1" gives slot 3.
         String idx = StringUtil.substringFrom( oid, ':', 1 );
         String slotStr = StringUtil.substring( idx, '.', 1 );
         slot = Integer.parseInt( slotStr );
      }
      catch ( NumberFormatException nfe )
      {
         // leave slot as is.
      }
      catch ( Exception e )
      {
         // leave slot as is.
      }
      return slot;
   }

   /**
    * Convenience method to perform simple port extraction. Assumes the MOID OID
    * is of the form [num1,num2,slot,port,num3,num4,1] or similar.
    *
    * @param moid The MOID to extract the port from.
    * @return the extracted port number
    * @deprecated this is not multishelf friendly
    */
   @Deprecated
   public static int getPort( MOID moid )
   {
      int port = -1;
      try
      {
         String oid = moid.getObjectId().getId();
         String idx = StringUtil.substringFrom( oid, ':', 1 );
         // Keeps the first two dot-separated fields and then takes the part after their '.', e.g.
         // "x:3.7.1" gives "3.7" and port 7.
         String slotPortStr = StringUtil.substring( idx, '.', 2 );
         String portStr = StringUtil.substringFrom( slotPortStr, '.', 1 );
         port = Integer.parseInt( portStr );
      }
      catch ( NumberFormatException nfe )
      {
         // leave port as is.
      }
      catch ( Exception e )
      {
         // leave port as is.
      }
      return port;
   }

   /**
    * Returns the Discovery Table of this client.
    *
    * @return Discovery Table
    */
   public static AxxMBTableMBean getDiscoveryTable()
   {
      AxxMBTableMBean entries = null;
      try
      {
         // Fixed MOID of the Discovery bean on the DBResource resource; its Entries attribute
         // references the table bean.
         MOID moid = MOID.createMOID(
               "MOID[no.dravivio.im.discovery.Discovery," +
               "Discovery,DBResource]" );
         ManagementServer server = getMS();
         TableRef ref = (TableRef) server.getAttribute( moid, "Entries" );
         entries = (AxxMBTableMBean) MBeanProxy.createInstance(
               ref.getMoid(), server );
      }
      catch ( Exception e )
      {
         log.error( "Could not retrieve discovery table", e );
      }

      return entries;
   }

   /**
    * Fast access to SQLGW reference.
    *
    * @return SQLGW reference
    * @deprecated Use Mo getMo(SQLGateway.class.getName());
    */
   @Deprecated
   public static Mo getSqlGateway()
   {
      return createProxy( queryOne( new MOID( null, "SQLGW", null ) ) );
   }

   /**
    * Fast access to Notification Gateway reference.
    *
    * @return Notification Gateway reference
    * @deprecated Use Mo
    *             getMo(NotificationGateway.class.getName());
    */
   @Deprecated
   public static Mo getNotificationGateway()
   {
      return createProxy( queryOne( new MOID( null,
            "NotificationGateway", null ) ) );
   }

   /**
    * Fast access to DynamicMoLabel reference.
    *
    * @return DynamicLabelMO reference
    * @deprecated Use Mo getMo(DynamicLabel.class.getName(), rid);
    */
   @Deprecated
   public static Mo getDynamicMoLabelMBean( MOID m )
   {
      return createProxy( queryOne( new MOID( null, "dynamicMoLabel", m
            .getResourceId() ) ) );
   }

   /**
    * Retrieves the FunctionFactoryMBean.
    *
    * @return The factory
    */
   public static Mo getFunctionFactoryMBean()
   {
      MOID query = new MOID( null, "FunctionFactory", new RID(
            "DBResource" ) );
      return lookupAndCreate( query, false );
   }

   /**
    * Retrives mbean based on equipment type and provided alias.
    *
    * @param alias The mbean alias given in the equipments xml file.
    * @param rid   The resource id to find the constraint for.
    * @return The Mo
    * @deprecated Use {@link #getMBeanByAlias(String,RID,FunctionFactoryMBean)}
    */
   @Deprecated
   public static MOID getMBeanByAlias(
                                      String alias, RID rid )
   {
      return getMBeanByAlias( alias, rid, (FunctionFactoryMBean) getFunctionFactoryMBean() );
   }

   /**
    * Retrives mbean based on equipment type and provided alias.
    *
    * @param alias       The mbean alias given in the equipments xml file.
    * @param rid         The resource id to find the constraint for.
    * @param funcFactory the factory to use, usually this is provided as a Function
    *                    object scope in all element managers
    * @return The Mo
    * @deprecated Use Function object scope variable
    */
   @Deprecated
   public static MOID getMBeanByAlias(
                                      String alias, RID rid,
                                      FunctionFactoryMBean funcFactory )
   {
      MOID moid = null;
      try
      {
         ManagementServer server = getMS();
         String eqType = server.getEquipmentType( rid );
         String mBeanClass = (String) funcFactory.getValue( alias,
               eqType );
         // An empty or missing alias is only warned about; a MOID is still built with that class
         // value and returned.
         if ( null == mBeanClass || 0 == mBeanClass.length() )
         {
            log.warn( "MBeanAlias '" + alias + "' for resource "
                  + rid.toString() + " resolves to " + mBeanClass );
         }
         // The MOID is built locally and not checked against the MS, so a returned MOID may name
         // no existing bean.
         moid = new MOID( mBeanClass, null, rid );
      }
      catch ( Exception e )
      {
         log.error( "Could not resolve MBeanAlias: " + alias, e );
      }
      return moid;
   }

   /**
    * Tries to delete a managed resource
    *
    * @param moid The managed resource moid to be deleted
    */
   public static void deleteMO( MOID moid )
   {
      ManagementServer server = getMS();
      server.delete( moid );
   }

   /**
    * Gets the EquipmentLocator
    *
    * @return Returns the EquipmentLocatorMBean MO.
    */
   @Deprecated
   public static EquipmentLocatorMBean getEquipmentLocator()
   {
      Mo bean = createProxy( queryOne( new MOID(
            null, "EquipmentLocator", new RID( "DBResource" ) ) ) );
      return (EquipmentLocatorMBean) bean;
   }

   /**
    * Finds all equipment having the specified property value pair
    *
    * @param property The property to look for
    * @param value    The value to match
    * @return an EquipmentListMBean MOIDList of all equipment satisfying the
    *         above specification
    */
   public static MOIDList getEquipmentsWithProperty( String property, Object value )
   {
      // No null check; if no EquipmentLocator bean exists this call fails with a
      // NullPointerException.
      EquipmentLocatorMBean bean = getEquipmentLocator();
      return bean.getEquipments( property, value );
   }
}
