/*
 * Serves dynamic-data subscriptions. Each added DataSubscription is stored by id. Its attribute,
 * admin-status, availability and protection sources are registered as one poll subscription with
 * the poll service, and an AlarmCalcTask for it is queued on a thread pool. Alarm notifications
 * from the client-side handler are passed to every subscription whose matchesMoid accepts the
 * notification's source MOID. init and startup must both run before addSubscription, because they
 * fill in the poll service, management server, fault manager and thread pool that it uses.
 */
package no.dravivio.bs.dyndata;

import java.security.AccessControlException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.CallbackCleanup;
import no.dravivio.common.as.CleanableCallback;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.db.IResourceModificationListener;
import no.dravivio.common.db.ResourceModificationEvent;
import no.dravivio.common.db.ResourceNotificationHub;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.thread.ThreadPool;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.DBResourceModNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.filter.TypeFilter;
import no.dravivio.mgt.poll.AttributePollService;
import no.dravivio.mgt.poll.PollSubscriptionDetails;
import no.dravivio.mgt.security.AxxAccessController;
import no.dravivio.mgt.security.MBeanPermission;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;

/**
 * Implementation of DynamicDataService.
 * 
 */
public class DynamicDataServiceImpl extends DefaultBaseService implements
                                                              DynamicDataService,
                                                              NotificationListener, 
                                                              CallbackCleanup,
                                                              no.dravivio.common.db.IResourceModificationListener
{
  /**
   * Interface names passed to isInstanceOf to decide whether a source's MOID can supply the status
   * attribute that would be polled for it.
   */
  static final String IF_ADMIN_STATUS_PROVIDER = "no.dravivio.im.common.AdminStatusProvider";
  static final String IF_PROTECTION_PROVIDER   = "no.dravivio.im.common.ProtectionProvider";
  static final String IF_AVAILABILITY_PROVIDER = "no.dravivio.im.common.AvailabilityProvider";

  public static final Logger log = Logger.getLogger();

  /**
   * Each predicate narrows a subscription's mixed source collection to one kind by exact class
   * match, so a subclass of these source types matches none of them.
   */
  static Predicate attSourcePred = new ClassPredicate(AttributeValueSource.class);
  static Predicate almSourcePred = new ClassPredicate(AlarmNotificationSource.class);
  static Predicate availSourcePred = new ClassPredicate(AvailabilitySource.class);
  static Predicate protSourcePred = new ClassPredicate(ProtectionSource.class);

  /**
   * Subscriptions keyed by id. Their monitor also guards subTaskMap, so both maps change together
   * under one lock.
   */
  private java.util.Map <String,DataSubscription> subscriptions =
                      new HashMap <String,DataSubscription> ();

  private AttributePollService pollService;
  private FaultManagerMBean almRep;
  private ManagementServer mgtServer;
  /**
   * Counter behind getUniqueSubscriptionId, guarded by this object's monitor rather than by the
   * subscriptions lock.
   */
  private long seqid;
  private ThreadPool subThreadPool;
  /**
   * One alarm calculation task per subscription id, kept so that removeSubscription can clean it
   * up.
   */
  private final Map<String, AlarmCalcTask> subTaskMap = new HashMap<String, AlarmCalcTask> ();
  private NotificationHandler clientHandler     = null;
  private SequenceNumberGenerator seqGen        = null;
  
  /**
   * A missing poll service or fault manager only logs a warning here; later steps test almRep for
   * null before using it.
   */
  public void init(Properties properties)
  {
    super.init(properties);
    ServiceLocator sl = ServiceLocator.getInstance();    
    pollService = (AttributePollService) sl.lookup( "AttributePollService", true);    
    mgtServer = (ManagementServer) sl.lookup( "ManagementServer", true);
    if ( pollService == null) {
        log.warn("Could not find poll service");
    }
    ServiceLocator.getInstance().lookup("Bootstrap", true);
    almRep = BSLookup.getFaultManager();    
    if ( almRep == null) {
        log.warn("Could not find alarm repository");
    }  
  }

  public void startup()
  {
      // Alarm notifications are registered for only when a fault manager was found; without it no
      // notification reaches any subscription.
      if (almRep != null) {
          NotificationHandler clNH = BSLookup.getClientSideNotificationHandler();
          clNH.addNotificationListener( this, new TypeFilter( NotificationType.NT_ALARM), null);
      }
      
      // The pool size comes from GraphSubscription.threads with a default of 5. For example, "8"
      // gives 8 threads, while "x" logs a warning and keeps 5.
      int numThreads = 5;
      String numThreadsString = ApplicationRunner.getCurrentProfile().getProperty( "GraphSubscription.threads", ""+numThreads);
      try {
          numThreads = Integer.parseInt( numThreadsString);
      } catch (NumberFormatException e) {
          log.warn( "NumberFormatException in property GraphSubscription.threads. Value was set to:"+numThreadsString+". Rollback to default:"+numThreads);
      }
      subThreadPool = new ThreadPool( "GraphSubscription", numThreads, true);
      
      super.startup();
      
      // A failure here is logged and does not stop startup.
      try {
        addResourceModificationProvider();
      } catch (Exception e) {
        log.error("Could not register as ResourceModification listener", e);
      }      
  }
  
  /**
   * Setup the Resource modification listeners
   */
  private void addResourceModificationProvider()
  {
    ResourceNotificationHub hub = ResourceNotificationHub.getInstance();
    hub.addResourceModificationListener(this);
    ServiceLocator locator = ServiceLocator.getInstance();
    clientHandler = (NotificationHandler) locator.lookup(
                        "ClientNotificationHandler", true);
    
    // The hub listener is already registered when this check runs, so the service stays a resource
    // listener even if the exception is thrown.
    if (clientHandler == null) {
      throw new ApplicationException("Could not obtain reference " + 
                                     "to Client Notification Handler");
    }
    seqGen = SequenceNumberGenerator.getInstance();      
  }  
  
  /**
   * Each event becomes a notification stamped with the next number from the shared sequence
   * generator and is forwarded with no handback. It relies on clientHandler and seqGen set in
   * addResourceModificationProvider.
   */
  public void resourceModified( no.dravivio.common.db.ResourceModificationEvent event)
  {
    DBResourceModNotification notif = 
      new DBResourceModNotification(event, seqGen.getSequnceNumber());
    clientHandler.handleNotification(notif, null);
  }  

  /**
   * Removes the alarm listener and withdraws every stored subscription from the poll service;
   * entries in the two maps are left as they are.
   */
  public void shutdown()
  {
    super.shutdown();
    if ( almRep != null) {
        NotificationHandler clNH = BSLookup.getClientSideNotificationHandler();
        clNH.removeNotificationListener( this);
    }
    if ( pollService != null) {
        Iterator<DataSubscription> subs = subscriptions.values().iterator();
        while ( subs.hasNext()) {
            DataSubscription sub = subs.next();
            pollService.removeSubscription( sub);
        }
    }
  }

  /**
   * A subscription whose id is already stored replaces the earlier entry under that id, because
   * put overwrites.
   */
  public String addSubscription(DynamicDataListener listener, DataSubscription sub)
  {
    String id = sub.getId();

    synchronized (subscriptions)
    {
      if (id == null)
      {
        id = getUniqueSubscriptionId();
        sub.setId(id);
      }

      subscriptions.put(id, sub);
    }

    // setId is called again outside the lock because it also records the current
    // AccessControlContext, so a subscription with a preset id still carries the adding thread's
    // context.
    sub.setId(id);
    sub.setListener(listener);
    // setService hands the fault manager to every alarm source before polling and alarm
    // calculation are set up.
    sub.setService(this);

    if (listener instanceof CleanableCallback)
    {
      ( (CleanableCallback) listener).setCleanup(this);
    }

    // Poll registration runs first and initialises the source statuses; only then is the alarm
    // task queued to run asynchronously.
    handlePollSources(sub,id);
    handleAlarmSource(sub,id);
    
    return id;
  }
  

  private void handleAlarmSource( DataSubscription sub, String id) 
  {
    // The task is recorded under the subscriptions lock before it is queued, so removeSubscription
    // can find it and call cleanUp.
    AlarmCalcTask task = new AlarmCalcTask(sub,mgtServer);
    synchronized (subscriptions)
    {
      subTaskMap.put( id, task);
    }
    subThreadPool.invokeLater( task);
  }


  private void handlePollSources(DataSubscription sub, String id )
  {
    // All eligible sources go into one PollSubscriptionDetails under the subscription id. It is
    // registered with the subscription itself as PollListener, which routes each result to the
    // source with the matching id.
    PollSubscriptionDetails poll = new no.dravivio.mgt.poll.PollSubscriptionDetails(id);
    handleAVCSources(sub, poll);
    handleAlarmSourcesWithAdminStatus(sub, poll);
    handleAvailabilitySources(sub, poll);
    handleProtectionSources(sub, poll);
    pollService.addSubscription(poll,sub);
  }

  private void handleProtectionSources(DataSubscription sub,
                                       PollSubscriptionDetails pollSub)
  {
    Iterator<ProtectionSource> attSources = IteratorUtils.filteredIterator(sub.sources(), protSourcePred);
    while (attSources.hasNext())
    {
      ProtectionSource source = attSources.next();
      MOID moid = source.getMoid();
      // Only MOIDs that implement the protection provider interface get a poll entry and an init
      // call; any other source is logged and left uninitialised.
      if (mgtServer.isInstanceOf( moid, IF_PROTECTION_PROVIDER))
      {
        String attName = "ProtectionStatus";
        pollSub.addEntry(moid, attName, source.getId(),true);
        int status = DataSource.OK;
        try
        {
          // The read check is done only when a Subject is attached to the current thread;
          // otherwise the status stays OK. A denied check sets ACCESS_DENIED, but the poll entry
          // added above stays in place.
          if (SubjectUtil.hasSubject())
          {
            Permission perm = new MBeanPermission(source.getMoid(), attName,
                "read");
            AxxAccessController.getAccessController().checkPermission(perm);
          }
        }
        catch (AccessControlException e)
        {
          status = DataSource.ACCESS_DENIED;
        }
        source.init(status);
      }
      else
      {
        log.error("Subscription error."+moid.toString()+" does not implement "+ IF_PROTECTION_PROVIDER);

      }
    }
  }

  private void handleAvailabilitySources(DataSubscription sub,
                                         PollSubscriptionDetails pollSub)
  {
    Iterator<AvailabilitySource> attSources = IteratorUtils.filteredIterator(sub.sources(), availSourcePred);
    while (attSources.hasNext())
    {
      AvailabilitySource source = attSources.next();
      MOID moid = source.getMoid();
      // Same rule as for protection sources: unsupported MOIDs are logged and their sources are
      // neither polled nor initialised.
      if (mgtServer.isInstanceOf(moid, IF_AVAILABILITY_PROVIDER))
      {
        String attName = "AvailabilityStatus";
        pollSub.addEntry(moid, attName, source.getId(),true);
        int status = DataSource.OK;
        try
        {
          if (SubjectUtil.hasSubject())
          {
            Permission perm = new MBeanPermission(source.getMoid(), attName,
                "read");
            AxxAccessController.getAccessController().checkPermission(perm);
          }
        }
        catch (AccessControlException e)
        {
          status = DataSource.ACCESS_DENIED;
        }
        source.init(status);
      }
      else
      {
        log.error("Subscription error."+moid.toString()+" does not implement "+ IF_AVAILABILITY_PROVIDER);

      }
    }

  }

  private void handleAlarmSourcesWithAdminStatus(DataSubscription sub,
                                                 PollSubscriptionDetails pollSub)
  {
    int status;
    Iterator<AlarmNotificationSource> attSources = IteratorUtils.filteredIterator(sub.sources(), almSourcePred);
    while (attSources.hasNext())
    {
      AlarmNotificationSource source = attSources.next();
      MOID moid = source.getMoid();
      status = DataSource.OK;      
      // Alarm sources on MOIDs without administrative status are skipped here. For the others,
      // AdministrativeStatus is polled and the source is flagged as an admin-status source only
      // when read access was not denied.
      if (mgtServer.isInstanceOf(moid, IF_ADMIN_STATUS_PROVIDER))
      {
        String attName = "AdministrativeStatus";
        try
        {
          if (SubjectUtil.hasSubject())
          {
            Permission perm = new MBeanPermission(source.getMoid(), attName, "read");
            AxxAccessController.getAccessController().checkPermission(perm);
          }
        }
        catch (AccessControlException e)
        {
          status= DataSource.ACCESS_DENIED;
        }
        source.init(status);
        if ( status != DataSource.ACCESS_DENIED) 
        {
          source.setIsAdminStatusSource(true);
          pollSub.addEntry( moid, attName, source.getId(),true);
        }
      }
    }
  }

  private void handleAVCSources(DataSubscription sub,
                                PollSubscriptionDetails pollSub)
  {
    Iterator<AttributeValueSource> attSources = IteratorUtils.filteredIterator(sub.sources(), attSourcePred);
    //NOTE: Loops through all and adds entries for all ... maybe filter the
    //      ones that fail the read permission check ?
    while (attSources.hasNext())
    {
      AttributeValueSource source = attSources.next();
      MOID moid = source.getMoid();
      String attName = source.getAttributeName();
      pollSub.addEntry(moid, attName, source.getId(),true);
      int status = DataSource.OK;
      try
      {
        if (SubjectUtil.hasSubject())
        {
          Permission perm = new MBeanPermission(source.getMoid(), attName, "read");
          AxxAccessController.getAccessController().checkPermission(perm);
        }
      }
      catch (AccessControlException e)
      {
        status = DataSource.ACCESS_DENIED;
      }
      source.init(status);
    }
  }

  /**
   * The map entry and the alarm task are removed together under the lock, and the task is cleaned
   * up there. Poll deregistration happens outside the lock, and an unknown id does nothing.
   */
  public void removeSubscription(String subscriptionId)
  {
    DataSubscription sub;

    synchronized (subscriptions)
    {
      sub = subscriptions.remove(subscriptionId);
      ICleanUp task = subTaskMap.remove( subscriptionId);
      if ( task != null) {
          task.cleanUp();
      }
    }

    if (sub != null && pollService != null)
    {
      pollService.removeSubscription(sub);
    }
  }

  /**
   * Handles the notification. Will avoid deadlock issues by preparing the list of sources to notify
   * within a synchronized block and delivering on that list, outside of the sync block.
   */
  public void handleNotification(Notification notification, Object handback)
  {
    // The notification's source is cast to a MOID, so every alarm delivered here must carry a MOID
    // as its source.
    MOID moid = (MOID) notification.getSource();
    
    
    // first prepare the list :
    Stack <DataSubscription> stk = new Stack <DataSubscription> ();
    synchronized (subscriptions)
    {
      Iterator<DataSubscription> subs = subscriptions.values().iterator();      
      while (subs.hasNext())
      {
        DataSubscription sub = subs.next();
        // matchesMoid returns true for any subscription holding custom alarm filters, so such
        // subscriptions receive every alarm and filter per source.
        if (sub.matchesMoid(moid))
        {
          stk.push(sub);
        }
      }
    }
    // now fire off the notifications
    while ( ! stk.isEmpty())
    {
        // Popping from the stack delivers to subscriptions in the reverse of the order in which
        // they were collected.
        DataSubscription sub = stk.pop();
        sub.handleNotification(notification);
    }
  }

  
  
  /**
   * Each notification is handled separately, so the lock is taken once per notification.
   */
  public void handleNotifications(List<Notification> notifications, Object handback) 
  {
    Iterator<Notification> notifs = notifications.iterator();
    while (notifs.hasNext()) 
    {
      handleNotification(notifs.next(), handback);
    }
  }  

  
  
  public void removeCallback(CleanableCallback callback)
  {
     // Iterates over a copy because removeSubscription() changes the map during the loop; the copy
     // is made while holding the lock.
     Collection<java.util.Map.Entry<String, DataSubscription>> entries;
     synchronized (subscriptions)
     {
       entries = new ArrayList<java.util.Map.Entry<String, DataSubscription>>(subscriptions.entrySet());
     }
     Iterator<java.util.Map.Entry<String, DataSubscription>> iter = entries.iterator();
    while (iter.hasNext())
    {
       java.util.Map.Entry<String, DataSubscription> entry = iter.next();
       DataSubscription sub = entry.getValue();
    
      DynamicDataListener listener = sub.getListener();
      // Listeners are compared with equals. A subscription removed meanwhile by another thread
      // yields a null removal in removeSubscription, which then does nothing.
      if (callback.equals(listener))
      {
          removeSubscription(sub.getId());
      }
    }
  }

  /**
   * Read by DataSubscription.setService to give alarm sources the repository.
   */
  FaultManagerMBean getAlarmRepository()
  {
      return almRep;
  }
  
  private static class ClassPredicate implements Predicate
  {

    private final Class <?> clazz;

    public ClassPredicate( Class<?> clazz)
    {
      this.clazz = clazz;
    }

    public boolean evaluate( Object source)
    {
      // Uses equality of runtime classes, not instanceof.
      return source.getClass().equals( clazz);
    }
  }

    public int compareTo(Object o)
    {
        return 0;
    }

    /**
     * Produces ids such as DataSub_1, then DataSub_2. The counter is never reset and does not
     * check ids that callers set themselves.
     */
    public synchronized String getUniqueSubscriptionId() {
        return "DataSub_"+ (++seqid);
    }
}
