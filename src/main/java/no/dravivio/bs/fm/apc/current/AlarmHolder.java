/*
 * Per-alarm-point record of pending state, stored sequence number, commit flag and latest alarm.
 */
package no.dravivio.bs.fm.apc.current;

import no.dravivio.mgt.notification.AlarmNotification;

class AlarmHolder{
  static int ADD = 0;
  static int DELETE = 1;
  static int UPDATE = 2;

  int state = ADD;
  long dbSeqNum = 0;
  boolean commited = false;
  AlarmNotification alarm = null;
}
