/*
 * Store of current alarms with lookup by sequence number, by alarm point (object and alarm ID), by
 * managed element and by source, plus per-severity and total counts. Most methods declare
 * SQLException because an implementation may reach a database; commit writes pending changes
 * there.
 */
package no.dravivio.bs.fm.apc.current;

import java.sql.SQLException;
import java.util.List;

import no.dravivio.bs.fm.SeverityInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;

public interface CurrentAlarmCache
{
  boolean add(AlarmNotification alarm) throws SQLException;
  void    clear() throws SQLException;
  boolean contains(long seqNum);
  Integer getSeverityCount(Severity severity);
  Severity getMostSevereAlarm(NotExprFilter filter) throws SQLException;
  void commit() throws SQLException;
  SeverityInfo getSeverityInfo(MOID moid) throws SQLException;
  Integer getTotalAlarms();
  AlarmNotification query(long seqNum) throws SQLException;
  java.util.List<AlarmNotification> queryAlarmPoint(MOID moid, String alarmId) throws SQLException;
  java.util.List<AlarmNotification> queryManagedElement(MOID meMoid) throws SQLException;
  java.util.List<AlarmNotification> querySource(MOID moid) throws SQLException;
  boolean remove(long seqNum) throws SQLException;
  int size() throws SQLException;
  void update(String[] ids, AlarmNotification alarm) throws SQLException;
}
