package no.dravivio.bs.fm;

import java.util.Iterator;
import java.util.List;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.fm.apc.APC;
import no.dravivio.bs.fm.apc.APF;
import no.dravivio.bs.fm.apc.wm.ManagementMBean;
import no.dravivio.bs.fm.apc.wm.WorkingMemoryMBean;
import no.dravivio.bs.log.AbstractEventStorage;
import no.dravivio.bs.log.HistoryIterator;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.notification.MgtInfo;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.ODNotification;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.notification.filter.RIDFilter;
import no.dravivio.mgt.notification.filter.TypeFilter;

/** 
 * Facade implementation of the Fault Manager Service.
 */

public class FaultManager extends DefaultMo implements FaultManagerMBean
{
  private static Logger log = Logger.getLogger();
  
  private static final String APPTYPE_LCT = "LCT";
  
  /**
   * The name of the circuit this Fault manager's is processing 
   * alarms for.
   */
  private String circuitName = null;
  
  /**
   * The APC which contains the APFs used for processing alarms for
   * this FaultManager bean.
   */
  private APC apc = null;
  
  /**
   * Creates a Fault Manager bean for the given circuit.
   * 
   * @param circuitName the name of the circuit in the resource
   * dir which configures this Fault Manager bean's APC.
   */
  public FaultManager(String circuitName)
  {
    this.circuitName = circuitName;
    // Comparing with equals on circuitName throws a NullPointerException if the circuit name is
    // null.
    if (circuitName.equals("AXXCraft"))
    {
      // Mode 0 makes onCreate register the equipment-deleted listener; this is a static setting
      // shared by every user of MgtInfo.
      MgtInfo.setManagementMode(MgtInfo.MGTMODE_CRAFT);
    }
  }
  
  /**
   * Creates a Fault Manager bean for the given circuit and application type.
   * 
   * @param circuitName the name of the circuit in the resource
   * dir which configures this Fault Manager bean's APC.
   * 
   * @param applicationType The application type. If the value is "LCT"
   * 						the management mode is set to 0.
   */
  public FaultManager(String circuitName, String applicationType)
  {
	this.circuitName = circuitName;
	// Constant-first equals, so a null application type simply leaves the management mode
	// unchanged.
	if (APPTYPE_LCT.equals(applicationType))
	  MgtInfo.setManagementMode(MgtInfo.MGTMODE_CRAFT);
  }
  
  /**
   * Invoke this method. It will remove all active failures (alarms) 
   * from the working memory when an "Equipment deleted" notification is received.
   */
  public void handleNotification(Notification notification, Object handback)
  {
    // get first the Wm Apf to remove all alarms associated with the deleted equipment.
    MOID me = (MOID)notification.getSource();
    // Throws OperationException if the circuit has no AlarmRepository function, so a circuit
    // without it cannot clean up deleted equipment.
    WorkingMemoryMBean wm = ((WorkingMemoryMBean) getLocalAlarmProcessingFunction(APF_ALARMREPOSITORY));
    // get all notifications for this me
    List l = wm.queryManagedElement(me);
    Iterator i = l.iterator();
    
    // Removes by sequence number one at a time; the list returned by the query is only read here
    // and is not modified directly.
    while (i.hasNext())
    {
      Notification n = (Notification)i.next();
      long id = n.getSequenceNumber();
      wm.remove(id);
    }
  }
  
  /**
   * Matches notifications of type 1 whose source object id is "eqroot".
   */
  private static class NEDeleteFilter extends TypeFilter
  {
    /**
     * Only notifications of type 1 whose source object id equals "eqroot" count as equipment
     * deletions.
     */
    private OID oid = new OID("eqroot");
    
    public NEDeleteFilter()
    {
      super(1);
    }
    
    @Override
    public boolean match(Notification notification)
    {
      boolean match = super.match(notification);
      if(match)
      {
        // The casts assume every type-1 notification is an ODNotification with a MOID source; any
        // other kind would throw ClassCastException.
        ODNotification odn = (ODNotification)notification;
        MOID source = (MOID)odn.getSource();
        OID oid = source.getObjectId();
        match = oid.equals(this.oid);
      }
      return match;
    }
  }
  
  public void onCreate()
  { 
    try
    {
      // The listener is only added when management mode is 0, which either constructor may have
      // set just before.
      if ( MgtInfo.getManagementMode() == MgtInfo.MGTMODE_CRAFT)
      {
        context.getNotificationHandler().addNotificationListener(this,new NEDeleteFilter(),null);
      }
      
      // circuitName names the Alarm Processing Circuit (APC) to create
      Object[] params = {circuitName};
      Class[] clazz = {String.class};
      // The APC is created in the container with its circuit name as the constructor argument,
      // which triggers its own onCreate and loads every APF.
      apc = (APC)resource.getContainerDB().create(new MOID(APC_CLASS, circuitName, RID), params, clazz);
      log.debug("FM Service with Alarm Processing Circuit '" + circuitName + "' started");   
    }
    catch (Exception e)
    {
      String message = "FM Service NOT started successfully. Alarm Processing Circuit '" + circuitName + 
        "' may not process alarms properly. Further use of the system is not recommended."; 
      log.fatal(message,e);
      // Any failure while starting is logged as fatal and rethrown, so the service never runs
      // half-started without notice.
      throw new OperationException(message, getId());
    }
  }

  
  public AxxIterator getActiveAlarms(NotExprFilter filter) throws MBeanException
  {
    WorkingMemoryMBean repository = (WorkingMemoryMBean)getLocalAlarmProcessingFunction(APF_ALARMREPOSITORY);
    AxxIterator it = repository.iterator(filter);
    // Wraps the repository iterator with the event storage permission before handing it to
    // callers.
    return new AxxIteratorWrapper(it, AbstractEventStorage.PERMISSION);
  }

  public MOID getAlarmProcessingFunctionMoid(String apfName)
    throws MBeanException
  {
    APF apfLocal = getLocalAlarmProcessingFunction(apfName);
    String apfClassName = apfLocal.getExecutionManager().getApfClassName();
    // APF object ids take the form "circuit:apf", for example "AXXCraft:Management", the same form
    // APC uses when it creates them.
    String apfOid = circuitName + ":" + apfName;
    return new MOID(apfClassName, apfOid, RID);
  }
  
  public Mo getAlarmProcessingFunction(String apfName)
    throws MBeanException
  {
    MOID apfMoid = getAlarmProcessingFunctionMoid(apfName);
    // Callers get a proxy built from the MOID rather than the local APF instance.
    return BSLookup.createProxy(apfMoid);
  }
  
  public AckResp ack(long[] seqIds) throws MBeanException
  {
    ManagementMBean mgt = (ManagementMBean)getLocalAlarmProcessingFunction(APF_MANAGEMENT);
    return mgt.ack(seqIds);
  }
  
  public CommentResp comment(long[] seqIds, String comment) throws MBeanException
  {
    ManagementMBean mgt = (ManagementMBean)getLocalAlarmProcessingFunction(APF_MANAGEMENT);
    return mgt.comment(seqIds, comment);
  }
  
  public MgtOpResp remove(long[] seqIds) throws MBeanException
  {
    ManagementMBean mgt = (ManagementMBean)getLocalAlarmProcessingFunction(APF_MANAGEMENT);
    return mgt.remove(seqIds);
  }
  
  public SeverityInfo getSeverityInfo(MOID me)
  {
    // A null ME is rejected here before the repository is consulted.
    if (me == null)
      throw new IllegalArgumentException("Me MOID can not be null");
    WorkingMemoryMBean repository = (WorkingMemoryMBean)getLocalAlarmProcessingFunction(APF_ALARMREPOSITORY);
    return repository.getSeverityInfo(me);
  }
  
  public Severity getMostSevereAlarm(NotExprFilter filter)
  {
    WorkingMemoryMBean repository = (WorkingMemoryMBean)getLocalAlarmProcessingFunction(APF_ALARMREPOSITORY);
    return repository.getMostSevereAlarm(filter);
  }
  
  public AxxIterator getNeAlarms(RIDFilter filter, int nType)
  {
    // Reads alarm history through a new HistoryIterator; the APC is not involved.
    return new HistoryIterator(filter, nType);
  }
  
  private APF getLocalAlarmProcessingFunction(String apfName)
  {
    // APC.getLocalAlarmProcessingFunction already throws when the name is unknown, so the null
    // check below only matters if an APF itself is null.
    APF apfLocal = apc.getLocalAlarmProcessingFunction(apfName);        
    if (apfLocal == null)
    {
      String msg = "Manadatory function '" + apfName + "' does not exists in circuit";
      log.fatal(msg);
      throw new OperationException(msg);
    }
    return apfLocal;
  }
  
}
