package no.dravivio.bs.fm;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.notification.filter.RIDFilter;

/**
 * Management interface for all clients wanting to 
 * access the Bluesys Fault Manager Service.
 * This MBean is implemented by FaultManager in connection with the onCreate method.
 * 
 * onCreate will create an Alarm Processing Circuit (APC), 
 * which loads its Alarm Processing Functions (APFs).
 */
public interface FaultManagerMBean 
{
  /** 
   * Resource id for the APC and all its APFs.
   */
  RID RID = new RID("DBResource");
  
  /** 
   * APC class name.
   */
  String APC_CLASS = "no.dravivio.bs.fm.apc.APC";
  
  /**
   * The name of the APF allowing
   * for querying of alarms in working memory.
   */
  public static final String APF_ALARMREPOSITORY = "AlarmRepository";
  
  /**
   * The name of the APF offering management operations such as
   * ack, comment and remove.
   */
  public static final String APF_MANAGEMENT = "Management";
  /**
   * Returns some very basic severity information on the ME denoted by
   * the ManagedObject ID.
   * @param me the ME to get the severity info for
   * @return the severity info
   */
  public SeverityInfo getSeverityInfo(MOID me);
  
  /**
   * Returns the severity of the most severe alarm in working memory 
   * filtered by the specified filter object.
   * @param filter the filter specifying which alarms to 
   * include.
   * @return the most severe alarm severity
   */
  public Severity getMostSevereAlarm(NotExprFilter filter);
  
  /**
   * Returns an iterator over all active alarm objects filtered by
   * some filter object.
   * @return an iterator over all active alarm objects
   * @throws MBeanException
   */
  public AxxIterator getActiveAlarms(NotExprFilter filter)
    throws MBeanException;
    
  /**
   * Acknowledges one or more alarms in working memory.
   * @param seqIds An array of sequence ids to be acknowledged
   * @return an instance of AckResp containing info on the acknowledge operation.
   * @throws MBeanException
   */
  public AckResp ack(long[] seqIds)
    throws MBeanException;
    
  /**
   * Removes one or more alarms from working memory.
   * @param seqIds An array of sequence ids to be removed
   * @return an instance of MgtOpResp containing info on the remove operation.
   * @throws MBeanException
   */
  public MgtOpResp remove(long[] seqIds)
    throws MBeanException;
  
  /**
   * Adds a comment to a selection of alarms stored in WM.
   * @param seqIds An array of sequence ids identifying
   * the alarms to add a comment for.
   * @param comment The comment to add for the alarms.
   * @return an instance of CommentResp 
   * @throws MBeanException
   */
  public CommentResp comment(long[] seqIds, String comment)
    throws MBeanException;
    
  /**
   * Obtains the MOID of the alarm processing function
   * with the specified name.
   * 
   * @param apfName the name of the APF to get MOID for
   * @return the APF's MOID if found
   * @throws MBeanException
   */
  public MOID getAlarmProcessingFunctionMoid(String apfName)
    throws MBeanException;
   
  /**
   * Returns a proxy to the alarm processing function with the specified 
   * name so that its services can be accessed.
   * @param apfName the name of the APF to get a proxy for
   * @return the APF if found
   * @throws MBeanException
   */
  public Mo getAlarmProcessingFunction(String apfName)
    throws MBeanException;
  
    /**
     * Returns an iterator which holds alarm records for past and present 
     * alarms which match the RIDFilter supplied.
     * @param filter a filter to limit the returned records
     * @param nType the type of records to return
     * @return an iterator on past and present alarm record events
     */
    public AxxIterator getNeAlarms(RIDFilter filter, int nType);
  
}
