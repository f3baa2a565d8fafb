/*
 * Keeps current alarms as a write-back cache over an AlarmStorage. add and remove record changes
 * in AlarmHolder entries, indexed both by source and alarm ID and by sequence number, and commit
 * later writes them to storage. Total and per-severity counts are held in memory; they are loaded
 * from storage at construction and adjusted by each add and remove. Whole-set queries such as
 * size, querySource and getSeverityInfo commit first and then ask storage, while query and
 * queryAlarmPoint answer from the holders and fall back to storage.
 */
package no.dravivio.bs.fm.apc.current;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.bs.fm.SeverityInfo;
import no.dravivio.bs.log.AlarmStorage;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;

public class CurrentAlarmCacheImpl implements CurrentAlarmCache{
  private static Logger log = Logger.getLogger();
  private AlarmStorage db = null;

  // Map <MOID,Map<String,AlarmHolder>
  // Map <AlarmId,AlarmHolder>
  private Map<Object, Map<String, AlarmHolder>> alarmPointMap = new HashMap();
  // Map <SequenceNumber, AlarmHolder>
  private Map<Long, AlarmHolder> seqnoMap = new HashMap();

  /**
   * Counts indexed by Severity.value() for the six severities set in init and clarStatistic.
   */
  Integer[] severityStatistic = new Integer[6];
  private int totalAlarms = 0;

  /**
   * Set by add and remove and reset only by clear. Once set, each commit walks every holder, and
   * the commited flag keeps finished holders from being written again.
   */
  boolean dirty = false;

  public CurrentAlarmCacheImpl(AlarmStorage storagePlugin) {
    this.db = storagePlugin;
    init();
  }

  private void clarStatistic(){
    totalAlarms = 0;
    severityStatistic[Severity.SEVERITY_CLEARED.value()] = new Integer(0);
    severityStatistic[Severity.SEVERITY_CRITICAL.value()] = new Integer(0);
    severityStatistic[Severity.SEVERITY_INDETERMINATE.value()] = new Integer(0);
    severityStatistic[Severity.SEVERITY_MAJOR.value()] = new Integer(0);
    severityStatistic[Severity.SEVERITY_MINOR.value()] = new Integer(0);
    severityStatistic[Severity.SEVERITY_WARNING.value()] = new Integer(0);
  }

  /**
   * Starts the counts from storage; if any read fails, every count restarts at zero.
   */
  private void init(){
    try{
      this.totalAlarms = db.size();
      severityStatistic[Severity.SEVERITY_CLEARED.value()] = new Integer(db.getSeverityCount(Severity.SEVERITY_CLEARED));
      severityStatistic[Severity.SEVERITY_CRITICAL.value()] = new Integer(db.getSeverityCount(Severity.SEVERITY_CRITICAL));
      severityStatistic[Severity.SEVERITY_INDETERMINATE.value()] = new Integer(db.getSeverityCount(Severity.SEVERITY_INDETERMINATE));
      severityStatistic[Severity.SEVERITY_MAJOR.value()] = new Integer(db.getSeverityCount(Severity.SEVERITY_MAJOR));
      severityStatistic[Severity.SEVERITY_MINOR.value()] = new Integer(db.getSeverityCount(Severity.SEVERITY_MINOR));
      severityStatistic[Severity.SEVERITY_WARNING.value()] = new Integer(db.getSeverityCount(Severity.SEVERITY_WARNING));
    }catch(SQLException e){
      log.error("init",e);
      clarStatistic();
    }
  }

  /**
   * For each uncommitted holder, the stored row named by dbSeqNum is removed first; then an ADD
   * holder's alarm is stored and its sequence number becomes dbSeqNum. For example, a holder with
   * dbSeqNum 7 now holding alarm 12 removes 7, stores 12 and keeps 12. A DELETE holder only
   * removes its row. Holders stay in both maps after commit.
   */
  public synchronized void commit() throws SQLException{
    if(dirty){
      log.info("commit");
      Iterator iter = seqnoMap.entrySet().iterator();
      while(iter.hasNext()){
        Map.Entry<Long, AlarmHolder> entry = (Map.Entry)iter.next();
        AlarmHolder holder = entry.getValue();
        // Zero means no stored row belongs to this alarm point.
        if(holder.dbSeqNum > 0 && !holder.commited){
          db.remove(holder.dbSeqNum);
        }
        if(holder.state == AlarmHolder.ADD && !holder.commited){
          db.add(holder.alarm);
          holder.dbSeqNum = holder.alarm.getSequenceNumber();
        }
        holder.commited = true;
      }
    }
  }

  /**
   * Forgets pending holders without touching storage or counts.
   */
  public void clearCache(){
    alarmPointMap = new HashMap();
    seqnoMap = new HashMap();
  }

  private AlarmHolder getAlarmHolder(AlarmNotification alarm){

    AlarmHolder holder = null;
    Map<String, AlarmHolder> alarmIdMap = (Map)alarmPointMap.get(alarm.getSource());
    if(alarmIdMap != null){
      holder = alarmIdMap.get(alarm.getAlarmId());
    }
    return holder;
  }

  /**
   * An existing holder takes the new alarm, and its previous alarm is uncounted only if it was
   * still live, since remove already uncounted a DELETE holder. Otherwise storage is asked for the
   * alarm point; a stored alarm found there becomes dbSeqNum, so commit removes it, and it is
   * uncounted. Example: with a stored minor alarm 5, adding major alarm 9 gives minor -1 and major
   * +1, so the total is unchanged.
   */
  public synchronized boolean add(AlarmNotification alarm)  throws SQLException {
    this.dirty = true;
    AlarmHolder holder = getAlarmHolder(alarm);
    AlarmNotification replaced = null;
    if(holder != null){
      if(holder.state == AlarmHolder.ADD){
        replaced = holder.alarm;
      }
      // The old sequence number must stop resolving, or contains and query would still find the
      // holder under it.
      seqnoMap.remove(new Long(holder.alarm.getSequenceNumber()));
      seqnoMap.put(new Long(alarm.getSequenceNumber()), holder);
      holder.alarm = alarm;
      holder.state = AlarmHolder.ADD;
      holder.commited = false;
    }else{
      AlarmHolder newholder = new AlarmHolder();
      newholder.alarm = alarm;

      java.util.List<AlarmNotification> list = db.queryAlarmPoint(alarm.getMOID(), alarm.getAlarmId());

      if(list != null && list.size() > 0){          //Alarm point found
        AlarmNotification prevAlarm = list.get(0);
        newholder.dbSeqNum = prevAlarm.getSequenceNumber();
        replaced = prevAlarm;
      }
      Map<String, AlarmHolder> alarmIdMap = alarmPointMap.get(alarm.getSource());
      if(alarmIdMap == null){
        alarmIdMap = new HashMap();
        alarmPointMap.put(alarm.getSource(), alarmIdMap);
      }
      alarmIdMap.put(alarm.getAlarmId(), newholder);
      seqnoMap.put(new Long(alarm.getSequenceNumber()), newholder);
    }
    // A replaced live alarm of the alarm point is no longer counted, so totals count each alarm
    // point once.
    if(replaced != null){
      count(replaced, -1);
    }
    count(alarm, 1);
    return true;
  }

  /**
   * Adds step to the total and to the count of the alarm's severity.
   */
  private void count(AlarmNotification alarm, int step){
    Integer count = severityStatistic[alarm.getSeverity().value()];
    severityStatistic[alarm.getSeverity().value()] = new Integer(count.intValue() + step);
    totalAlarms += step;
  }

  /**
   * A cached holder is marked DELETE. Otherwise the alarm is loaded from storage, and a DELETE
   * holder with dbSeqNum set to seqNum is cached so that commit deletes the row. An unknown seqNum
   * changes no count, and the result is true in every case.
   */
  public synchronized boolean remove(long seqNum)  throws SQLException {
    this.dirty = true;
    AlarmHolder alarmHolder = seqnoMap.get(new Long(seqNum));
    AlarmNotification alarm = null;
    if(alarmHolder != null){
      alarmHolder.state = AlarmHolder.DELETE;
      alarmHolder.commited = false;
      alarm = alarmHolder.alarm;
    }else{
      alarm = db.query(seqNum);
      if(alarm != null){        //Alarm found
        alarmHolder = new AlarmHolder();
        alarmHolder.alarm = alarm;
        alarmHolder.state = AlarmHolder.DELETE;
        alarmHolder.dbSeqNum = seqNum;

        Map<String, AlarmHolder> alarmIdMap = alarmPointMap.get(alarm.getSource());
        if(alarmIdMap == null){
          alarmIdMap = new HashMap();
          alarmPointMap.put(alarm.getSource(), alarmIdMap);
        }
        alarmIdMap.put(alarm.getAlarmId(), alarmHolder);
        seqnoMap.put(new Long(alarm.getSequenceNumber()), alarmHolder);
      }
    }

    if(alarm != null){
      count(alarm, -1);
    }
    return true;
  }

  /**
   * Drops the holders, zeroes the counts and clears storage; nothing is left pending, so dirty is
   * reset.
   */
  public void clear()  throws SQLException {
    this.dirty = false;
    clearCache();
    clarStatistic();
    db.clear();
  }

  /**
   * Checks cached holders only, DELETE ones included; storage is not consulted.
   */
  public boolean contains(long seqNum) {
    return seqnoMap.containsKey(new Long(seqNum));
  }

  public Integer getSeverityCount(Severity severity) {
    return severityStatistic[severity.value()];
  }

  /**
   * Commits first so that storage reflects pending adds and removes before it is asked.
   */
  public Severity getMostSevereAlarm(NotExprFilter filter)  throws SQLException {

    commit();
    return db.getMostSevereAlarm(filter);

  }

  public SeverityInfo getSeverityInfo(MOID moid)  throws SQLException {
    commit();
    return db.getSeverityInfo(moid);
  }

  public Integer getTotalAlarms() {
    return new Integer(totalAlarms);
  }

  /**
   * A cached holder wins over storage, so a DELETE holder gives null even if its row is still
   * stored.
   */
  public AlarmNotification query(long seqNum)  throws SQLException {

    AlarmNotification alarm = null;
    AlarmHolder holder = seqnoMap.get(new Long(seqNum));
    if(holder == null){
      alarm = db.query(seqNum);
    }else{
      if(holder.state != AlarmHolder.DELETE){
        alarm = holder.alarm;
      }
    }
    return alarm;
  }

  /**
   * A cached DELETE holder gives an empty list and a live one a one-element list; only an uncached
   * alarm point goes to storage.
   */
  public java.util.List<AlarmNotification> queryAlarmPoint(MOID moid, String alarmId)  throws SQLException {
    Map<String, AlarmHolder> alarmIdMap = alarmPointMap.get(moid);
    if(alarmIdMap != null){
      AlarmHolder holder = alarmIdMap.get(alarmId);
      if(holder != null){
        if(holder.state == AlarmHolder.DELETE){
          return new ArrayList<AlarmNotification>(1);
        }
        java.util.List<AlarmNotification> retval = new ArrayList<AlarmNotification>(1);
        retval.add(holder.alarm);
        return retval;
      }
    }
    return db.queryAlarmPoint(moid, alarmId);
  }

  public java.util.List<AlarmNotification> queryManagedElement(MOID meMoid)  throws SQLException {

    commit();
    return db.queryManagedElement(meMoid);
  }

  public java.util.List<AlarmNotification> querySource(MOID moid) throws SQLException {

    commit();
    return db.querySource(moid);
  }

  /**
   * Counts stored rows after commit rather than returning totalAlarms.
   */
  public int size() throws SQLException {
    commit();
    return db.size();
  }

  /**
   * ids must hold at least one element. For "Synch" the alarm goes straight to storage, bypassing
   * the holders and counts. Otherwise remove and then add swap the cached alarm: a cached major
   * alarm 9 updated by a minor alarm 9 at the same alarm point gives major -1 and minor +1.
   */
  public void update(String[] ids, AlarmNotification alarm)  throws SQLException {
    if(ids[0].equals("Synch")){
      db.update(ids, alarm);
    }else{
      remove(alarm.getSequenceNumber());
      add(alarm);
    }
  }

}
