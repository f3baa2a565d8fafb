package no.dravivio.bs.dyndata;

import java.io.Serializable;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.im.FilterFactory;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.poll.PollListener;
import no.dravivio.mgt.poll.PollResultReport;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.Transformer;

/**
 * A DataSource subscription let's the MIB specify what data the object is interested in of Dynamic Data described by no.dravivio
 * MBeans and Relations. A subscription consists of
 * one or more instances of DataSource.
 *
 * MIB/GUI should use the addXXXSource() methods to create various data sources or use add() to add a
 * fully specified DataSource.
 *
 */
public class DataSubscription implements no.dravivio.mgt.poll.PollListener, Serializable
{
  static final long serialVersionUID = -6573050148151198778L;
  
  private static no.dravivio.common.Logger log = no.dravivio.common.Logger.getLogger();

  private String id;

  /**
   * Sources are keyed by their MOID, so several sources on one managed object share a key; size()
   * and values() count every source, not every MOID.
   */
  private MultiMap sources = new MultiHashMap();

  /**
   * Holds every source id in this subscription so add() can reject duplicates; changeId() keeps it
   * in step when a source renames itself.
   */
  private Set idSet = new HashSet();
  
  /**
   * Non-empty means at least one aggregation source carries its own filter, which makes
   * matchesMoid() accept every MOID.
   */
  private Collection customAlarmFilters = new ArrayList();
    
  private transient DynamicDataServiceImpl service;

  private transient DynamicDataListener listener;

  /**
   * Captured in setId(); transient, so a deserialized copy has no context until setId() runs
   * again.
   */
  private transient AccessControlContext accessContext = null;
  
  /**
   * Counter for generated source ids; the first is "src_1".
   */
  private int seqid = 0;
  
  /**
   * A failed id lookup is only logged, leaving id null; DynamicDataServiceImpl.addSubscription()
   * then assigns one.
   */
  public DataSubscription()
  {
    
    try
    {
      DynamicDataService dynData = (DynamicDataService) ServiceLocator.getInstance().lookup( "DynamicDataService", true);
      setId( dynData.getUniqueSubscriptionId());
    }
    catch( Exception e)
    {
      log.error( "Could not assign id to DataSubscription", e);
    }
  }

  /**
   * Number of DataSources subscribed to.
   *
   * @return Number of DataSources
   */
  public int size()
  {
    return sources.size();
  }

  /**
   * Adds a DataSource to the subscription.
   * If the source has a null id, it will be assigned an id. If it has
   * a non-null id that already exists within the subscription, an
   * IllegalArgumentException will be thrown.
   *
   * @param source DataSource to add
   *
   * @return DataSource added (same as 'source' argument)
   * @throws IllegalArgumentException
   */
  public DataSource add(DataSource source)
  {
    String id = source.getId();

    if (id != null)
    {
      if (idSet.contains(id))
      {
        String msg = "Subscription already contains source with id " + id;

        throw new IllegalArgumentException(msg);
      }
    }
    else
    {
      // Generated ids are not checked against idSet, so an explicit id such as "src_1" added
      // earlier can collide with a later generated one.
      id = "src_" + ++seqid;
      source.setId(id);
    }

    MOID moid = source.getMoid();

    sources.put(moid, source);
    idSet.add(id);
    
    // Links the source back to this subscription, which it uses to fire change reports and to
    // report id changes through changeId().
    source.setSubscription(this);
    return source;
  }

  /**
   * Adds an AttributeValueSource to the subscription.
   * If srcId is null, an id will be assigned by the subscription.
   *
   * @param moid MOID of source
   * @param attName Attribute name
   * @param srcId Specify source id (can be null)
   *
   * @return AttributeValueSource created
   */
  public AttributeValueSource addAttributeSource(MOID moid, String attName,
      String srcId)
  {
    return addAttributeSource(moid, attName, srcId, null);
  }
  
  /**
   * Adds an AttributeValueSource to the subscription.
   * If srcId is null, an id will be assigned by the subscription.
   *
   * @param moid MOID of source
   * @param attName Attribute name
   * @param srcId Specify source id (can be null)
   * @param trans Transformer applied to the retrieved attribute value
   * 
   * @return AttributeValueSource created
   */
  public AttributeValueSource addAttributeSource(MOID moid, String attName,
      String srcId, Transformer trans)
  {
    AttributeValueSource source = new AttributeValueSource(moid, attName,
                                                           srcId, trans);
    add(source);
    return source;
  }

  public AlarmNotificationSource addAlarmSource(MOID moid, String almId, String id)
  {
    AlarmNotificationSource source = new AlarmNotificationSource(moid, almId, id);
    add(source);
    return source;
  }

  /**
   * Adds an alarm source to a management element aggregation of alarms.
   * 
   * @param meRoot The ManagementElementRoot to aggregate alarms for
   * @param srcId Id of the AlarmNotificationSource
   * 
   * @return The AlarmNotificationSource added to this subscription. 
   */
  public AlarmNotificationSource addMeAggregation( MOID meRoot, String srcId)
  {
    NotExprFilter meRootFilter = FilterFactory.createMeRootFilter(meRoot);
    return addAlarmAggregation(meRoot, meRootFilter, srcId);
  }
  
  /**
   * Adds an alarm source to an defined object aggregation of alarms.
   * 
   * @param definedMoid The Defined object to aggregate alarms for
   * @param srcId Id of the AlarmNotificationSource
   * 
   * @return The AlarmNotificationSource added to this subscription. 
   */
  public AlarmNotificationSource addDefinedAggregation( MOID definedMoid, String srcId)
  {
    NotExprFilter definedMoFilter = FilterFactory.createDefinedMoFilter(definedMoid);
    return addAlarmAggregation(definedMoid, definedMoFilter, srcId);
  }
  
  /**
   * Adds an alarm source to a link aggregation of alarms.
   * 
   * @param linkMoid The link to aggregate alarms for
   * @param srcId Id of the AlarmNotificationSource
   * 
   * @return The AlarmNotificationSource added to this subscription. 
   */
  public AlarmNotificationSource addTopologyLinkAggregation( MOID linkMoid, String srcId)
  {
    NotExprFilter topologyLinkMoFilter = FilterFactory.createLinkFilter(linkMoid);
    return addAlarmAggregation(linkMoid, topologyLinkMoFilter, srcId);
  }
  
  /**
   * Adds an alarm source to a trunk aggregation of alarms.
   * 
   * @param trunkMoid The trunk to aggregate alarms for
   * @param srcId Id of the AlarmNotificationSource
   * 
   * @return The AlarmNotificationSource added to this subscription. 
   */
  public AlarmNotificationSource addTopologyTrunkAggregation( MOID trunkMoid, String srcId)
  {
    NotExprFilter topologyTrunkMoFilter = FilterFactory.createTrunkFilter(trunkMoid);
    return addAlarmAggregation(trunkMoid, topologyTrunkMoFilter, srcId);
  }
  
  /**
   * The source is added first, so a duplicate srcId throws before its filter is recorded in
   * customAlarmFilters.
   */
  public AlarmNotificationSource addAlarmAggregation( MOID moid, NotExprFilter filter, String srcId)
  {
    AlarmNotificationSource source = new AlarmNotificationSource( moid, filter, srcId);
    add(source);
    if ( source.hasCustomFilter()) {
        customAlarmFilters.add( source.getFilter());
    }
    return source;
  }
  
  /**
   * Handles a poll result.
   *
   * @param result Poll result report to treat
   */
  public void handlePollResult(PollResultReport result)
  {
    if (log.isDebugEnabled())
    {
      log.debug(result);
    }

    // A report is passed only to sources registered under the report's MOID whose id equals its
    // source id; reports with a null source id are dropped.
    String resultSourceId = result.getSourceId();
    MOID moid = result.getMoid();
    Collection filteredSources = (Collection) sources.get(moid);

    if (filteredSources != null && resultSourceId != null)
    {
      Iterator iter = filteredSources.iterator();

      while (iter.hasNext())
      {
        DataSource source = (DataSource) iter.next();

        if (source.getId().equals(resultSourceId))
        {

          // Only sources that implement PollListener take poll results; others with a matching id
          // ignore them.
          if (source instanceof PollListener)
          {
            ((PollListener) source).handlePollResult(result);
          }
        }
      }
    }
  }

  /**
   * Iterates over all sources.
   *
   * @return Iterator of DataSource
   */
  public Iterator sources()
  {
    return sources.values().iterator();
  }

  /**
   * Gets id. Mostly used by the service.
   *
   * @return DataSubcription id
   */
  public String getId()
  {
    return id;
  }

  /**
   * Checks if this subscription has requested the given MOID.
   *
   * @param moid MOID to check
   * @return true or false
   */
  boolean matchesMoid(MOID moid)
  {
    boolean matches;
    
    // With no custom filters the check is a plain MOID key lookup; a single custom filter makes
    // every notification reach handleNotification(), where each alarm source applies its own
    // match.
    if ( customAlarmFilters.isEmpty()) {
        matches = sources.containsKey(moid);
    } else {
        matches = true; // always match, only use filter for hint to the algorithm
    }

    return matches;
  }

  /**
   * Broadcast the notification to all underlying sources. The sources must have been initialized.
   * 
   * @param notif The notification that has occured.
   */
  void handleNotification(Notification notif)
  {
    // The cast assumes only alarm notifications arrive; the service registers for them with a type
    // filter.
    AlarmNotification alm = (AlarmNotification) notif;
    Collection filteredSources = sources.values();
    if (filteredSources != null)
    {
      Iterator srcIter = filteredSources.iterator();
      // Selects sources whose class is exactly AlarmNotificationSource; subclasses are not
      // included.
      Iterator filteredIter = IteratorUtils.filteredIterator( srcIter, DynamicDataServiceImpl.almSourcePred);
      
      while (filteredIter.hasNext())
      {
        AlarmNotificationSource src = (AlarmNotificationSource) filteredIter.next();
        if ( src.matches( alm))
        {
            src.handleAlarm(alm);
        }
      }
    }
  }

  // Package protected methods:

  /**
   * Sets id. Mostly used by the service.
   *
   * @param id  DataSubscription id
   */
  void setId(String id)
  {
    this.id = id;
    // The caller's security context is captured with the id, so the context comes from whichever
    // caller last set the id.
    accessContext = AccessController.getContext();
  }

  /**
   * AccessControlContext of creator.
   *
   * @return AccessControlContext
   */
  AccessControlContext getAccessContext()
  {
    return accessContext;
  }

  /**
   * Gets listener for this subscription. Mostly used by the service.
   *
   * @return Listener
   */
  DynamicDataListener getListener()
  {
    return listener;
  }

  /**
   * Gets subscription service. Mostly used by the service.
   *
   * @return Subscription service
   */
  DynamicDataServiceImpl getService()
  {
    return service;
  }

  /**
   * Sets listener. Mostly used by the service.
   *
   * @param listener DynamicDataListener
   */
  void setListener(DynamicDataListener listener)
  {
    this.listener = listener;
  }

  /**
   * Sets subscription service. Mostly used by the service.
   *
   * @param impl Service impl
   */
  void setService(DynamicDataServiceImpl impl)
  {
    // The alarm repository is passed to the alarm sources already added; alarm sources added after
    // this call do not get it here.
    this.service = impl;
    FaultManagerMBean almRep = impl.getAlarmRepository();
    Iterator almSources = IteratorUtils.filteredIterator(sources(), DynamicDataServiceImpl.almSourcePred);
    while (almSources.hasNext())
    {
        AlarmNotificationSource source = (AlarmNotificationSource) almSources.next();
        source.setAlarmRepository(almRep);
    }
  }

  /**
   * Fires a change report.
   *
   * @param newReport DataChangeReport to send
   */
  void fireChangeReport(DataChangeReport newReport)
  {
    if (log.isDebugEnabled())
    {
      log.debug("Sending DataChange [subscr.id=" + id + "] " + newReport);
    }

    // Fails if no listener has been set; addSubscription() sets one before sources are started.
    listener.handleDataChange(newReport);
  }

  /**
   * Used by DataSource impls in order to update the id on
   * the subscription after it has been changed on the source.
   *
   * @param source DataSource changed
   * @param oldId Original id
   */
  void changeId(DataSource source, String oldId)
  {

    // Requires that the source was added and that idSet still holds its old id; otherwise nothing
    // changes and the call throws.
    if (sources.containsValue(source) && idSet.contains(oldId))
    {
      idSet.remove(oldId);

      String id = source.getId();
      idSet.add(id);
    }
    else
    {
      throw new IllegalArgumentException("Cannot change id on non-added source: " +
                                         oldId);
    }
  }
  
  public void addAvailabilitySource(MOID moid, String objId)
  {
    AvailabilitySource source = new AvailabilitySource(moid,objId);
    add(source);
  }

  public void addProtectionSource(MOID moid, String objId)
  {
    ProtectionSource source = new ProtectionSource(moid,objId);
    add(source);
  }

  public String toString()
  {
    return  "DataSubscription[#Source=" + sources.size() +" "
      +"AlarmSources="+getNumSource( AlarmNotificationSource.class )+" "
      +"AttributeSources="+getNumSource( AttributeValueSource.class ) +" "
      +"AvailabilitySources="+getNumSource( AvailabilitySource.class ) +" "
      +"ProtectionSources="+getNumSource( ProtectionSource.class ) +"]";
   }
  

  private int getNumSource(Class cls)
  {
    int i=0;
    for(Iterator iter = sources.values().iterator();iter.hasNext();){
      DataSource src = (DataSource) iter.next();
      // Exact class match, so subclasses of a counted type are not counted.
      if(src.getClass().equals(cls)){
        i++;
      }
    }
    
    return i;
  }
  
}
