/*
 * Exposes the current alarm list as an APF with a management bean view, delegating each call to a
 * CurrentAlarmCache. SQLExceptions from the cache are logged and turned into fallback results:
 * false, null or -1. The cache and the dataview used by iterator are created in onCircuitResolved,
 * which must run before any call that reaches them. The storage ID comes from the current profile.
 */
package no.dravivio.bs.fm.apc.current;

import java.sql.SQLException;
import java.util.List;

import no.dravivio.bs.fm.SeverityInfo;
import no.dravivio.bs.fm.apc.DefaultAPF;
import no.dravivio.bs.fm.apc.wm.WorkingMemoryMBean;
import no.dravivio.bs.log.AlarmStorage;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.Storage;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;

public class CurrentAlarms extends DefaultAPF implements WorkingMemoryMBean{

    private IDataview dataview = null;
    private AlarmStorage storagePlugin = null;
    private CurrentAlarmCache cache;
    private static Logger log = Logger.getLogger();
    
    /**
     * Cached on first use by getStorageId.
     */
    private String storageId = null;
    
    private static final String DEFAULT_STORAGE_ID="activealarmlog";
    private static final String STORAGE_ID_PROP = "WorkingMemory.alarmstorage";
  
    public CurrentAlarms(){
    }
  
    /**
     * Returns false only when the cache throws SQLException; otherwise it returns the cache's own
     * result.
     */
    public boolean add(AlarmNotification alarm){
      try{
        // The probable cause qualifier may be null; only a non-null qualifier starting with "Test"
        // is logged.
        if(alarm.getProbCauseQual() != null && alarm.getProbCauseQual().startsWith("Test")){
          log.info(alarm.getProbCauseQual());
        }
        return cache.add(alarm);
      }catch(SQLException e){
        log.error("add:"+alarm,e);
        return false;
      }
    }
  
    public void clear(){
      try{
        cache.clear();
      }catch(SQLException e){
        log.error("clear",e);
      }
    }
  
    public boolean contains(long seqNum){
      return cache.contains(seqNum);
    }
  
    /**
     * These counts come from the cache's in-memory statistics, not from storage.
     */
    public Integer getClearedAlarms(){
      return cache.getSeverityCount(Severity.SEVERITY_CLEARED);
    }
  
    public Integer getCriticalAlarms(){
      return cache.getSeverityCount(Severity.SEVERITY_CRITICAL);
    }
  
    public Integer getInderterminateAlarms(){
      return cache.getSeverityCount(Severity.SEVERITY_INDETERMINATE);
    }
  
    public Integer getMajorAlarms(){
      return cache.getSeverityCount(Severity.SEVERITY_MAJOR);
    }
  
    public Integer getWarningAlarms(){
      return cache.getSeverityCount(Severity.SEVERITY_WARNING);
    }
  
    public Integer getMinorAlarms(){
      return cache.getSeverityCount(Severity.SEVERITY_MINOR);
    }
  
    public String getDescription(){
      return "Current Alarm List";
    }
  
    public Severity getMostSevereAlarm(NotExprFilter filter){
      try{
        return cache.getMostSevereAlarm(filter);
      }catch(SQLException e){
        log.error("getMostSevereAlarm:"+filter,e);
        return null;
      }
    }
  
    /**
     * The cache commits before asking storage; the result is null on failure.
     */
    public SeverityInfo getSeverityInfo(MOID me){
      try{
        return cache.getSeverityInfo(me);
      }catch(SQLException e){
        log.error("getSeverityInfo:"+me,e);
        return null;
      }
    }
  
    public Integer getTotalAlarms(){
      return cache.getTotalAlarms();
    }
  
    /**
     * Commits pending cache changes first so the dataview query sees them. A null filter queries
     * with an empty string, and any exception is logged and gives null.
     */
    public AxxIterator iterator(NotExprFilter filter){
      try{
        cache.commit();
        if (filter == null)
          return this.dataview.query("");
        else
          return this.dataview.query(filter.getFilter());
      }catch (Exception e) {
        log.error("Query '" + (filter == null ? "(filter is null)" : filter.getFilter()) + "' could not be executed", e);
      }
      return null;
    }
  
    public AlarmNotification query(long seqNum){
      try{
        return cache.query(seqNum);
      }catch(SQLException e){
        log.error("query:"+seqNum,e);
        return null;
      }
    }
  
    public java.util.List<AlarmNotification> queryAlarmPoint(MOID m, String alarmId){
      try{
        return cache.queryAlarmPoint(m, alarmId);
      }catch(SQLException e){
        log.error("queryAlarmPoint:"+m+":"+alarmId,e);
        return null;
      }
    }
  
    public java.util.List<AlarmNotification> queryManagedElement(MOID meMoid){
      try{
        return cache.queryManagedElement(meMoid);
      }catch(SQLException e){
        log.error("queryManagedElement:"+meMoid,e);
        return null;
      }
    }
  
    public java.util.List<AlarmNotification> querySource(MOID m){
      try{
        return cache.querySource(m);
      }catch(SQLException e){
        log.error("querySource:"+m,e);
        return null;
      }
    }
  
    public boolean remove(long seqNum){
      try{
        return cache.remove(seqNum);
      }catch(SQLException e){
        log.error("remove:"+seqNum,e);
        return false;
      }
    }
  
    /**
     * -1 signals a failed count, distinct from an empty list.
     */
    public int size(){
      try{
        return cache.size();
      }catch(SQLException e){
        log.error("size",e);
        return -1;
      }
    }
  
    /**
     * A failure is only logged; the caller gets no result to check.
     */
    public void update(String[] ids, AlarmNotification alarm){
      try{
        cache.update(ids,alarm);
      }catch(SQLException e){
        log.error("update:"+ids+":"+alarm, e);
      }
    }

    /**
     * The dataview and the alarm storage both come from the same storage ID, and a missing storage
     * throws OperationException. Each call builds a new cache, which reloads the counts from
     * storage and drops any uncommitted changes held by the previous cache.
     */
    public void onCircuitResolved() {
      super.onCircuitResolved();
      try{
        this.dataview = Storage.getInstance().getDataview(getStorageId());
      }catch(Exception e){
        throw new OperationException("Storage not found :" + e.getMessage());
      }
      this.storagePlugin = getAlarmPlugin();
      cache = new CurrentAlarmCacheImpl(this.storagePlugin);
    }

    /**
     * A storage that is not an AlarmStorage fails the cast, which is caught with every other
     * exception and rethrown as OperationException; a null storage throws as well.
     */
    private AlarmStorage getAlarmPlugin(){
      AlarmStorage alarmstorage = null;
      try{
        String storageId = getStorageId();
        alarmstorage = (AlarmStorage)Storage.getInstance().getDataview(storageId);
      }catch(Exception e){
        throw new OperationException("Active Alarm Storage not found :" + e.getMessage(), e);
      }
      if(alarmstorage == null){
        throw new OperationException("Active Alarm Storage not found");
      }
      return alarmstorage;
    }
    
    /**
     * Read from the current profile property on the first call, with activealarmlog as the
     * default, and kept for later calls.
     */
    public String getStorageId() {
      if(storageId ==null){
        storageId = ApplicationRunner.getCurrentProfile().getProperty(STORAGE_ID_PROP, DEFAULT_STORAGE_ID);
      }
      return storageId;
    }

}
