/*
 * Picks an EquipmentDiscovery implementation that can talk to a network element and uses it to
 * load that element into the management system. Candidate class names come from the current
 * profile's "Discovery.DiscoveryClasses" property or from a fallback list. Each name is
 * instantiated by reflection and tried in order: connect, validate the user (in load only), then
 * discover, until one reports an equipment type that the application component's "NeTypes" list
 * also allows. The main load turns the outcome into an AxxLoginException with a reason code, or
 * returns the MOID from the chosen discovery's load. The class also publishes NE-type constraints
 * and loads a resource's children.
 */
package no.dravivio.im;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.msg.RemoteException;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.common.val.ConstraintRepositoryImpl;
import no.dravivio.im.common.ComProperties;
import no.dravivio.mgt.EquipmentCommunicationException;
import no.dravivio.mgt.EquipmentDiscovery;
import no.dravivio.mgt.EquipmentLoader;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.deploy.Component;
import no.dravivio.mgt.deploy.ComponentList;
import no.dravivio.mgt.deploy.ComponentListImpl;
import no.dravivio.mgt.deploy.XMLEquipmentLoader;
import no.dravivio.mgt.security.AxxLoginException;

public class NeDiscovery
{
   /**
    * Profile property holding a comma-separated list of discovery class names; when present it
    * replaces the default list entirely rather than extending it.
    */
   private static final String PROPERTY__DISCOVERY_CLASSES = "Discovery.DiscoveryClasses";

   /**
    * <code>Logger</code> instance for this class.
    */
   private static Logger log = Logger.getLogger();

   /**
    * Created lazily by getInstance and shared by all callers afterwards.
    */
   private static NeDiscovery INSTANCE = null;

   private ConstraintRepositoryImpl constraintRep = null;

   /**
    * Default discovery classes. Please note that the order in this list is
    * important, the first one that supports the equipment is used.
    */

   private static List<String> eqDiscovery = new ArrayList<String>();

   /**
    * Fallback candidates, used only when the profile has no discovery property.
    */
   static
   {
      eqDiscovery.add( "no.dravivio.il.xmlrpc.XmlRpcDiscovery" );
      eqDiscovery.add( "no.dravivio.il.uma.UmaDiscovery" );
      eqDiscovery.add( "no.dravivio.il.snmp.discovery.SnmpDiscovery" );
   }

   /**
    * Builds fresh, unconnected instances on every call and keeps the configured order. Names that
    * cannot be loaded or instantiated are skipped, so the result may be empty. A missing class is
    * logged as an error only when the list came from the profile; for the default list it is
    * logged at debug level. Any other failure, including a class that is not an
    * EquipmentDiscovery, is logged as an error.
    */
   private List<EquipmentDiscovery> createDiscoveryList()
   {
      boolean useDefaultList = true;
      List<String> discoveryClasses = new ArrayList<String>();

      // read from profile
      ServiceProfile appProfile = ApplicationRunner.getCurrentProfile();
      if ( appProfile != null )
      {
         String propertyValue = appProfile.getProperty( PROPERTY__DISCOVERY_CLASSES );
         if ( propertyValue != null )
         {
            // Entries are not trimmed, so "a, b" yields " b", which Class.forName cannot find. An
            // empty property value yields a single empty name, which also fails to load.
            String[] listOfClasses = propertyValue.split( "," );

            discoveryClasses.addAll( Arrays.asList( listOfClasses ) );
            useDefaultList = false;
         }
      }

      if ( useDefaultList )
      {
         discoveryClasses.clear();
         discoveryClasses.addAll( eqDiscovery );
      }

      List<EquipmentDiscovery> retvalue = new ArrayList<EquipmentDiscovery>();
      EquipmentDiscovery discovery = null;
      for ( int i = 0; i < discoveryClasses.size(); i++ )
      {
         String clazzName = discoveryClasses.get( i );
         try
         {
            Class c = Class.forName( clazzName );
            discovery = (EquipmentDiscovery) c.newInstance();
            retvalue.add( discovery );
         }
         catch ( ClassNotFoundException cnf )
         {
            if ( !useDefaultList )
            {
               log.error( "Class not found", cnf );
            }
            else
            {
               log.debug( "Class not found", cnf );
            }
         }
         catch ( Exception e )
         {
            log.error( "Could not create: " + clazzName, e );
         }
      }

      return retvalue;
   }

   private NeDiscovery()
   {
      constraintRep = (ConstraintRepositoryImpl) ConstraintRepositoryImpl.getInstance();
   }

   public static NeDiscovery getInstance()
   {
      if ( INSTANCE == null )
      {
         INSTANCE = new NeDiscovery();
      }

      return INSTANCE;
   }

   private String getIp( String host )
   {
      String ip = host;
      // Strings made only of digits, dots and colons are passed through without a DNS lookup; this
      // includes the empty string. Any other string is resolved. On failure the original host
      // string is returned, so connect still receives something.
      if ( !Pattern.matches( "[0-9.:]*", host ) )
      {
         try
         {
            InetAddress ipa = InetAddress.getByName( host );
            ip = ipa.getHostAddress();
         }
         catch ( UnknownHostException e )
         {
            log.warn( "Failed to resolve ip address " + host, e );
            ip = host;
         }
      }
      return ip;
   }

   /**
    * Unlike the main load, this path never calls validateUser; it returns the first candidate that
    * connects, discovers and has an allowed type. Example: if the XML-RPC candidate connects but
    * discover returns false, the UMA candidate is tried next. Returns null if no candidate
    * qualifies.
    */
   public EquipmentDiscovery discover( String ip, String community, String user,
                                       String password )
   {
      EquipmentDiscovery discovery = null;
      boolean isSupported = false;

      List<EquipmentDiscovery> discoveryList = createDiscoveryList();
      ApplicationRunner.getCurrentProfile().getName();
      List<String> supportedNes = getApplicationNeTypes();

      for ( int i = 0; i < discoveryList.size() && !isSupported; i++ )
      {
         discovery = discoveryList.get( i );
         if ( discovery.connect( ip, community, user, password ) )
         {
            isSupported = discovery.discover();

            if ( isSupported && supportedNes != null )
            {
               String eqType = discovery.getEqType();

               isSupported = supportedNes.contains( eqType );
            }
         }
      }

      // After the loop, discovery still holds the last candidate tried even if it was rejected, so
      // the flag decides the result.
      return isSupported ? discovery : null;
   }

   public MOID load( String eqType, ComProperties properties, String user,
                     String password, RID rid, boolean acceptNoConnection )
         throws AxxLoginException
   {
      return load( eqType, properties, user, password, rid, null,
            acceptNoConnection );
   }

   /**
    * With acceptNoConnection false, this delegates to the connect-and-validate load using the IP
    * from the properties. Otherwise only a supplied discovery is used, and without one the result
    * is null.
    */
   public MOID load( String eqType, ComProperties properties, String user,
                     String password, RID rid, EquipmentDiscovery eqDisc,
                     boolean acceptNoConnection )
         throws AxxLoginException
   {
      String ip = properties.getIp();
      if ( !acceptNoConnection )
      {
         return load( ip, password, user, password, rid );
      }

      if ( eqDisc != null )
      {
         return eqDisc.load( eqType, properties, user, password, rid,
               acceptNoConnection );
      }
      else
      {
         return null;
      }
   }

   public MOID load( String host, String community, String user, String password, RID rid )
         throws AxxLoginException
   {
      return load( host, community, user, password, rid, new Properties() );
   }

   /**
    * Connection and authentication failures are reported before an unsupported type is reported. A
    * candidate counts only if connect succeeds, validateUser returns true and its discovered type
    * is allowed. The loop stops at the first candidate where discover succeeds and the type is
    * allowed.
    */
   public MOID load( String host, String community, String user, String password, RID rid,
                     Properties properties )
         throws AxxLoginException
   {
      EquipmentDiscovery discovery = null;
      String ip = getIp( host );
      boolean isConnected = false;
      boolean isSupported = false;
      List<String> supportedNes = getApplicationNeTypes();
      List<EquipmentDiscovery> discoveryList = createDiscoveryList();

      boolean authenticationError = false;
      String authMessage = null;
      for ( int i = 0; i < discoveryList.size() && !isSupported; i++ )
      {
         discovery = discoveryList.get( i );
         if ( discovery.connect( ip, community, user, password, properties ) )
         {
            // Reset for each candidate that connects, so the outcome depends on the last candidate
            // that connected. authenticationError is never reset, so after one authentication
            // failure every later candidate skips discover.
            isConnected = false;

            // isConnected is set when the user is valid; discover() is only called after that
            try
            {
               isConnected = discovery.validateUser();
            }
            catch ( EquipmentCommunicationException ece )
            {
               // Message id 100 marks an authentication failure for which the discovery can supply
               // its own text. That text later becomes part of the exception message with reason
               // 8.
               if ( 100 == ece.getMsgId() )
               {
                  authMessage = discovery.getAuthMessage();
                  authenticationError = true;
               }
            }
            catch ( RemoteException re )
            {
               // Message id 64 marks an authentication failure without extra text, which later
               // gives UNKNOWN_USER_OR_PASSWORD.
               if ( re.getMsgId() == 64 )
               {
                  authenticationError = true;
               }
            }
            catch ( AxxLoginException le )
            {
               // These two cases end the whole search at once, with reason 6 or 7, matched on the
               // exception's text. Any other login exception is dropped and leaves isConnected
               // false.
               if ( le.toString().contains( "Login failed!" ) )
               {
                  throw new AxxLoginException( false, user, 6 );
               }
               else if ( le.toString().contains( "The user does not exist!" ) )
               {
                  throw new AxxLoginException( false, user, 7 );
               }
            }
            catch ( Exception e )
            {
               // Other failures leave authenticationError unset, so discover still runs for this
               // candidate. Because isConnected stays false, a successful discover still ends in
               // an exception below.
               if ( log.isDebugEnabled() )
               {
                  log.debug( "Failed validating user", e );
               }
            }

            if ( !authenticationError )
            {
               try
               {
                  isSupported = discovery.discover();
               }
               catch ( RemoteException re )
               {
                  if ( re.getMsgId() == 64 )
                  {
                     isConnected = false;
                     authenticationError = true;
                  }
               }

            }
            else
            {
               isConnected = false;
            }

            // A null list, meaning no application component, accepts every discovered type.
            if ( isSupported && supportedNes != null )
            {
               String eqType = discovery.getEqType();

               isSupported = supportedNes.contains( eqType );
            }
         }
      }

      // Example: host "h" with an authentication message "m" gives message "h - m" and reason 8.
      // Without a message the reason is UNKNOWN_USER_OR_PASSWORD. If no authentication error
      // occurred, the reason is NO_CONNECTION.
      if ( !isConnected )
      {
         String msg = host;
         int reason;
         if ( authenticationError )
         {
            if ( authMessage != null )
            {
               reason = 8;
               msg += " - " + authMessage;
            }
            else
            {
               reason = AxxLoginException.UNKNOWN_USER_OR_PASSWORD;
            }
         }
         else
         {
            reason = AxxLoginException.NO_CONNECTION;
         }
         throw new AxxLoginException( false, msg, reason );
      }
      if ( !isSupported )
      {
         throw new AxxLoginException( false, host, AxxLoginException.UNSUPPORTED_EQUIPMENT );
      }

      if ( discovery != null )
      {
         return discovery.load( rid );
      }
      else
      {
         throw new AxxLoginException( false, "No EquipmentDiscovery instance!", AxxLoginException.UNKNOWN_REASON );
      }
   }

   /**
    * Selects the discovery through discover, so no user validation happens here. Logs an error and
    * returns null when no candidate supports the equipment.
    */
   public MOID loadRoot( String eqType, ComProperties properties, String user,
                         String password, RID rid )
   {
      String ip = properties.getIp();
      EquipmentDiscovery d = NeDiscovery.getInstance().discover( ip, password, user, password );
      if ( d == null )
      {
         log.error( "Equpment " + eqType + " not supported" );
         return null;
      }
      else
      {
         return d.loadRoot( eqType, properties, user, password, rid );
      }
   }

   /**
    * Runs XMLEquipmentLoader for the resource and NE type, then looks up the managed resource in
    * the MBeanContainer and starts it. The lookup happens only after loading. Any failure is
    * logged and swallowed, so callers receive no error.
    */
   public void loadChildren( RID rid, String neType )
   {
      try
      {
         ServiceLocator sl = ServiceLocator.getInstance();
         MBeanContainer container =
               (MBeanContainer) sl.lookup( "MBeanContainer", true );
         EquipmentLoader loader = new XMLEquipmentLoader();
         loader.load( rid, neType );
         ManagedResource mr = container.getMResource( rid );
         mr.startup();
      }
      catch ( Exception e )
      {
         log.error( "loadChildren:", e );
      }
   }

   /**
    * Both constraints list every NE component that the application allows, labelled with the
    * component's "UserLabel" property. Only NeType starts with the wildcard "*" entry meaning all
    * types. A null application list admits every NE component.
    */
   public void detectValidNeTypes()
   {
      ComponentList list = ComponentListImpl.getInstance();
      Set<String> nes = list.getComponentNames( "NE" );

      AxxStringEnumConstraint allTypes = new AxxStringEnumConstraint();
      allTypes.setConstraintId( "no.dravivio.im.TMN:NeType" );
      allTypes.addValue( "*", "all", "All Types" );

      AxxStringEnumConstraint validTypes = new AxxStringEnumConstraint();
      validTypes.setConstraintId( "no.dravivio.im.TMN:ValidNeType" );

      List<String> supportedNes = getApplicationNeTypes();
      for ( Iterator<String> iter = nes.iterator(); iter.hasNext(); )
      {
         String element = iter.next();
         if ( supportedNes == null || supportedNes.contains( element ) )
         {
            String userLabel = list.getComponent( element ).getProperty( "UserLabel" );
            allTypes.addValue( element, userLabel, null );
            validTypes.addValue( element, userLabel, null );
         }
      }

      constraintRep.add( allTypes.getConstraintId(), allTypes );
      constraintRep.add( validTypes.getConstraintId(), validTypes );
   }

   /**
    * Returns null when no component is named after the current profile; callers treat that as
    * "every type allowed".
    */
   private List<String> getApplicationNeTypes()
   {
      String appName = ApplicationRunner.getCurrentProfile().getName();
      List<String> supportedNes = null;

      Component appCont = ComponentListImpl.getInstance().getComponent( appName );
      if ( appCont != null )
      {
         supportedNes = appCont.getPropertyList( "NeTypes" );
      }

      return supportedNes;
   }
}
