/*
 * Applies alarm management rules to each incoming alarm notification and to operator actions, all
 * against the shared working memory `wm`. `handleNotification` locks `wm` and looks up the stored
 * alarm for the same alarm point. It then picks one handler from two things: whether a stored
 * alarm exists, and the new alarm's SCM (state change mode) and ack state. The handler adds,
 * replaces, removes, suppresses or marks the alarm log-only. The operations `ack`, `comment` and
 * `remove` work on sequence numbers: each builds a clone with a fresh sequence number, linked to
 * the old one through its previous sequence, and forwards it through `exeManager.notifyUpdate`.
 * `wm` is set only in `onCircuitResolved`, so that call must come before any notification or
 * operation.
 */
package no.dravivio.bs.fm.apc.wm;

import java.util.List;

import no.dravivio.bs.fm.AckResp;
import no.dravivio.bs.fm.CommentResp;
import no.dravivio.bs.fm.MgtOpResp;
import no.dravivio.bs.fm.apc.DefaultAPF;
import no.dravivio.common.Logger;
import no.dravivio.common.user.UserContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.MgtInfo;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.TrendIndication;

/**
 * Management policy for the alarms held in a Working Memory.
 *
 * Incoming alarms are matched against the current alarm of the same alarm point:
 * - No current alarm: new alarms are added, removed ones are suppressed,
 *   acknowledged cleared or non-clearable ones are only logged.
 * - Current alarm exists: older alarms are rejected, removed ones remove the current,
 *   otherwise the current alarm is replaced by the new one.
 *
 * Users may acknowledge, comment and manually remove alarms.
 */
public class Management extends DefaultAPF implements ManagementMBean{

	private static final long serialVersionUID = 1331571344438756134L;
	private static Logger log = Logger.getLogger();
	/**
	 * Stays null until `onCircuitResolved`; every other method locks or queries it, so a call made
	 * before then fails with a `NullPointerException`.
	 */
	private WorkingMemoryMBean wm = null;

	/**
	 * Received-alarm counters, bumped once per handled notification after the `wm` lock is
	 * released, whatever the handler decided.
	 */
	private int clearable;
	private int nonClearable;
	private int blocked;
	/**
	 * Stays -1 until the first notification is blocked as a removal with no stored alarm or as
	 * older than the stored one.
	 */
	private long lastBlockedAlarmId = -1;


	public Management() {
	}

	@Override
	public void onCircuitResolved() {
		wm = (WorkingMemoryMBean)exeManager.getDependency(WorkingMemoryMBean.class);
	}

	public void handleNotification(Notification notification, Object handback) {

		AlarmNotification newAlarm = (AlarmNotification)notification;
		synchronized(wm) {
			// Only the first element of this list is used by the update handlers below.
			List<?> currentList = wm.queryAlarmPoint(newAlarm.getMOID(), newAlarm.getAlarmId());

			// Nothing stored for this alarm point, so the alarm can only be added, dropped or
			// logged.
			if (currentList.size() == 0) {
				// SCM 2: removed
				if (newAlarm .getSCM() == Notification.REMOVED ){
					// new removed
					handleNewRemoved(newAlarm);
				}
				else if (newAlarm.getManagementInfo().isAcked()) {
					//New and Acked
					handleNewAcked(newAlarm);
				}
				else{
					// Handle NEW alarm
					handleNew(newAlarm);
				}
			} // end if size==0 (no current alarms exist)
			else {
				// The removal check comes before the ack check, so an acknowledged removal is
				// handled as a removal.
				if (newAlarm.getSCM() == Notification.REMOVED) {
					// Current exists and New is Removed
					handleUpdateRemoved(newAlarm, currentList);
				}
				else if (newAlarm.getManagementInfo().isAcked()) {
					// Current exist and New is acked
					handleUpdateAcked(newAlarm, currentList);
				}
				else {
					// Current exist and New has any SCM mode
					handleUpdate(newAlarm, currentList);
				}
			}
		}
		if (newAlarm.isClearable()) {
			clearable++;
		}
		else {
			nonClearable++;
		}
	}

	private void handleNew(AlarmNotification newAlarm) {
		// SCM is forced to NEW whatever it arrived with, including alarms routed here from
		// `handleNewAcked`.
		newAlarm.setSCM(Notification.NEW);

		// The raised time starts at the NE time stamp; `update` later carries it over to
		// replacements.
		newAlarm.setRaisedTime(newAlarm.getNeTimeStamp());

		wm.add(newAlarm);

		if (log.isDebugEnabled()) {
			log.debug("No ALARM exists,got NEW->Added it: "+newAlarm.getSequenceNumber());
		}
	}

	/**
	 * There is nothing to remove, so the notification is only flagged suppressed and counted as
	 * blocked; working memory is not touched.
	 */
	private void handleNewRemoved(AlarmNotification newAlarm) {
		// ignore, no current existing and it has a remove state
		newAlarm.setSuppressed(true);
		blocked++;
		lastBlockedAlarmId = newAlarm.getSequenceNumber();

		if (log.isDebugEnabled()) {
			log.debug("No ALARM exists,got REMOVED->Supress it: "+newAlarm.getSequenceNumber());
		}
	}

	private void handleNewAcked(AlarmNotification newAlarm) {

		// For example, an acknowledged clearable major alarm is stored as new, while an
		// acknowledged cleared one is flagged log-only and never stored.
		if (newAlarm.getSeverity().equals(Severity.SEVERITY_CLEARED) || !newAlarm.isClearable() ){
			// cleared or non-clearable: log only
			newAlarm.getManagementInfo().setAlarmLogInfo(MgtInfo.LOG_ONLY);

			if (log.isDebugEnabled()) {
				log.debug("No ALARM exists,got ACKED,CLEARED->Log only: "+newAlarm.getSequenceNumber());
			}
		}
		else{
			// Handle NEW alarm
			handleNew(newAlarm);
		}


	}

	/**
	 * Accepts the new alarm unless it is older than the stored one. NE stamps are compared when
	 * both are non-zero; EMS stamps are compared only when an NE stamp is zero. Equal stamps pass,
	 * since the test is strictly "less than", and alarms with no complete stamp pair skip the age
	 * check entirely.
	 */
	private void handleUpdate(AlarmNotification newAlarm, List<?> currentAlarmList) {

		// Synthetic clears made during synchronization carry a flag in the additional text,
		// since their time stamp might not be reliable
		AlarmNotification currentAlarm = (AlarmNotification)currentAlarmList.get(0);


		// checking for alarm cleared during synchronization
		String addText = currentAlarm.getAdditionalText();
		// Matches the exact text `Synchronizer.endSynch` writes on its synthetic clears, whose NE
		// stamp is just the old stamp plus one, so an NE comparison against them is exempted.
		boolean clearedDuringSynch = addText != null ?(addText.equals("Cleared during synchronization. NE time stamp is not reliable.")? true : false):false;

		if (newAlarm.getNeTimeStamp() != 0 && currentAlarm.getNeTimeStamp() != 0) {
			// Example: new NE 1000 and stored NE 2000 gives suppressed; if the stored alarm
			// carries the synchronization text, it is replaced instead.
			if (newAlarm.getNeTimeStamp() < currentAlarm.getNeTimeStamp() && !clearedDuringSynch) {
				// Earlier occurence reject it
				// Suppress the notification
				newAlarm.setSuppressed(true);
				blocked++;
				lastBlockedAlarmId = newAlarm.getSequenceNumber();

				if (log.isDebugEnabled()) {
					log.debug("NE Time is equal for same Alarm Point->Rejects new alarm "+newAlarm.getSequenceNumber());
				}
				// Set Synched Flag true, if the current alarm is not flagged as synced
				if (!currentAlarm.getManagementInfo().isSynchronized()  && newAlarm.getManagementInfo().isSynchronized()) {
					currentAlarm.getManagementInfo().setSynchronized(true);
					wm.update(WorkingMemoryMBean.SYNCH_UPDATE,currentAlarm);
				}
				return;
			} // else if new > old or synch update continue with the management rules
		}
		else if(newAlarm.getEmsTimeStamp() != 0 && currentAlarm.getEmsTimeStamp() != 0) {
			// No synchronization exemption applies to EMS stamps.
			if (newAlarm.getEmsTimeStamp() < currentAlarm.getEmsTimeStamp() ) {

				newAlarm.setSuppressed(true);
				blocked++;
				lastBlockedAlarmId = newAlarm.getSequenceNumber();

				if (log.isDebugEnabled()) {
					log.debug("EMS Time is equal for same Alarm Point->Rejects new alarm "+newAlarm.getSequenceNumber());
				}
				return;
			}
		} // end if for EMS stamps


		// new is not older -> update


		// Current is acked and new is cleared
		// -> SCM=Remove, the ack is carried over to the new notif
		if (currentAlarm.getManagementInfo().isAcked() && newAlarm.getSeverity() == Severity.SEVERITY_CLEARED) {
			// SCM is set before `update` is called, and `update` does not change it.
			newAlarm.setSCM(Notification.REMOVED);
			update(currentAlarm, newAlarm);
			MgtInfo mgtInfo=newAlarm.getManagementInfo();
			mgtInfo.setAcked(true);
			mgtInfo.setAckSign(currentAlarm.getManagementInfo().getAckSign());
			mgtInfo.setAckTime(currentAlarm.getManagementInfo().getAckTime());

			// Remove from WM, forward update alarm
			wm.remove(currentAlarm.getSequenceNumber());
		}
		else {
			// All other situation just update the current with new
			update(currentAlarm, newAlarm);
			// Removing before adding keeps a single stored alarm per alarm point.
			wm.remove(currentAlarm.getSequenceNumber());
			newAlarm.setSCM(Notification.UPDATED);
			wm.add(newAlarm);
			if (log.isDebugEnabled()) {
				log.debug("ALARM exists,got NEW->Updates current :"+currentAlarm.getSequenceNumber()+"replaced with :"+newAlarm.getSequenceNumber()+")");
			}
		}


	}

	/**
	 * The new notification keeps a clone of the stored alarm's management info (ack and comment
	 * included), switched to no-log. This replaces its own info, and the stored alarm is removed
	 * without adding anything back.
	 */
	private void handleUpdateRemoved(AlarmNotification newAlarm, List<?> currentAlarmList) {
		// 2) Current ALARM exists, remove received, remove current
		AlarmNotification currentAlarm = (AlarmNotification)currentAlarmList.get(0);
		wm.remove(currentAlarm.getSequenceNumber());

		// Cloned so that the log setting does not change the management info object of the removed
		// alarm.
		MgtInfo mgtInfoClone = (MgtInfo)currentAlarm.getManagementInfo().clone();
		mgtInfoClone.setAlarmLogInfo(MgtInfo.NO_LOG);

		newAlarm.setManagementInfo(mgtInfoClone);
		newAlarm.setPreviousSequence(currentAlarm.getSequenceNumber());

		if (log.isDebugEnabled()) {
			log.debug("ALARM exists,got REMOVED->Removes current");
		}
	}

	/**
	 * An acknowledged clear, or any acknowledged non-clearable alarm, ends the stored alarm; other
	 * acknowledged alarms go through the normal update rules.
	 */
	private void handleUpdateAcked(AlarmNotification newAlarm, List<?> currentAlarmList) {
		// 1. Current ALARM exists, new ACK, new cleard -> remove current, keep received with ack
		AlarmNotification currentAlarm = (AlarmNotification)currentAlarmList.get(0);

		// Ack cleard,  Remove current
		if (newAlarm.getSeverity() == Severity.SEVERITY_CLEARED  || !newAlarm.isClearable()  ) {
			update(currentAlarm,newAlarm);

			wm.remove(currentAlarm.getSequenceNumber());

			MgtInfo info = newAlarm.getManagementInfo();
			// Unlike an acknowledged clear with no stored alarm, which is log-only, this removal
			// is logged.
			info.setAlarmLogInfo(MgtInfo.LOG);
			newAlarm.setSCM(Notification.REMOVED);

			if (log.isDebugEnabled()) {
				log.debug("Current ALARM is NACK,got NEW,ACK,CLEARED->Removes current: "+newAlarm.getSequenceNumber());
			}
		}
		else {
			handleUpdate(newAlarm, currentAlarmList);
		}
	}

	/**
	 * Carries the history of the stored alarm into its replacement: duration, previous sequence,
	 * previous severity, comment, update count, trend and raised time. Only the new alarm's fields
	 * are written.
	 */
	private void update(AlarmNotification currentAlarm, AlarmNotification newAlarm) {

		MgtInfo currentMgtInfo=currentAlarm.getManagementInfo();
		MgtInfo newMgtInfo=newAlarm.getManagementInfo();

		// calculation of the duration
		// only for clearable alarms
		if (currentAlarm.isClearable()) {
			if (newAlarm.getSeverity() == Severity.SEVERITY_CLEARED) {
				long newtime = newAlarm.getNeTimeStamp();
				long currenttime = currentAlarm.getNeTimeStamp();
				// fall back to EMS time stamps
				if (newtime == 0 || currenttime == 0) {
					newtime = newAlarm.getEmsTimeStamp();
					currenttime = currentAlarm.getEmsTimeStamp();
				}
				long duration = (newtime - currenttime);
				newMgtInfo.setDuration(duration);
			}
		}

		long prevSeqNum = currentAlarm.getSequenceNumber();

		String comment = currentMgtInfo.getComment();
		TrendIndication trend = TrendIndication.compareSeverity(currentAlarm.getSeverity(), newAlarm.getSeverity());
		newAlarm.setPreviousSequence(prevSeqNum);
		if (!trend.equals(TrendIndication.NO_CHANGE)){
			// Previous severity is only recorded when the trend shows a change, so an equal
			// severity leaves whatever the new alarm already had.
			newAlarm.setPrevSeverity(currentAlarm.getSeverity());
		}
		if (currentAlarm.isClearable()) {
			newMgtInfo.setComment(comment);
		}
		// Example: a stored alarm updated 2 times gives a new count of 3.
		newMgtInfo.setNumUpdated(currentMgtInfo.getNumUpdated() + 1);

		newAlarm.setTrendIndication(trend);
		if (newAlarm.isClearable()) {
			// if current is cleared->reverse detect
			if (currentAlarm.getSeverity() == Severity.SEVERITY_CLEARED && newAlarm.getSeverity() != Severity.SEVERITY_CLEARED) {
				newAlarm.setRaisedTime(newAlarm.getNeTimeStamp());
			}
			else {
				newAlarm.setRaisedTime(currentAlarm.getRaisedTime());
			}
		}
		else {
			newAlarm.setRaisedTime(newAlarm.getNeTimeStamp());
		}
	}


	/**
	 * The lock is taken per id, not across the whole array. Unknown ids are skipped silently and
	 * already acknowledged ones are only counted. If the user context has no name, the alarm is
	 * left unchanged and an error is logged.
	 */
	public AckResp ack(long[] seqIds) throws MBeanException {
		AckResp resp = new AckResp();

		try {
			for (int i = 0; i < seqIds.length; i++) {
				synchronized (wm) {
					AlarmNotification alarm = wm.query(seqIds[i]);
					if (alarm != null) {
						MgtInfo mgtInfo = alarm.getManagementInfo();
						if (mgtInfo.isAcked()) {
							resp.incrementAlreadyAcknowledged();
						}
						else {
							UserContext uc = context.getUserContext();
							String sign = uc.getName();
							if (sign != null) {
								AlarmNotification clone = (AlarmNotification)alarm.clone();

								clone.setSequenceNumber(SequenceNumberGenerator.getInstance().getSequnceNumber());
								clone.setPreviousSequence(alarm.getSequenceNumber());
								clone.getManagementInfo().setAcked(true);
								clone.getManagementInfo().setAckSign(sign);
								clone.getManagementInfo().setAckTime(System.currentTimeMillis());
								// The clone is re-added only when it stays active, so an
								// acknowledged clear or any acknowledged non-clearable alarm
								// leaves working memory.
								wm.remove(alarm.getSequenceNumber());
								
								if (clone.isClearable()) {
									if (clone.getSeverity() == Severity.SEVERITY_CLEARED) {
										clone.setSCM(Notification.REMOVED);
									}
									else {
										clone.setSCM(Notification.UPDATED);
										wm.add(clone);
									}
								}
								else {
									// Remove non clearables, e.g events
									clone.setSCM(Notification.REMOVED);
								}
								// Forwarded for every signed acknowledgement, whichever SCM was
								// chosen.
								exeManager.notifyUpdate("", clone, getExecutionManager());
							}
							else {
								log.error("Acknowlegde operation denied since signature is missing for alarm with id : " + alarm.getSequenceNumber());
							}
						}
					}
				}
			}
			// The result is 1 when any id was already acknowledged; otherwise it keeps the
			// `AckResp` default.
			if (resp.getNumAlreadyAcknowledged() > 0) {
				resp.setResult(1);
			}
			return resp;
		}
		catch (Exception e) {
			String msg = "Error occured during acknowledge operation";
			log.error(msg, e);
			throw new MBeanException(e, msg);
		}
	}

	/**
	 * Replaces the stored comment with the text prefixed by the user name, for example "ops" and
	 * "check" give "[ops] check". The returned response is never filled in.
	 */
	public CommentResp comment(long[] seqIds, String comment) throws MBeanException {
		CommentResp resp = new CommentResp();
		try {
            for (int i = 0; i < seqIds.length; i++) {
                synchronized (wm) {
                    AlarmNotification alarm = wm.query(seqIds[i]);
                    if (alarm != null) {
                        String sign = context.getUserContext().getName();
                        if (sign != null) {
                        	// Here the stored alarm is removed before cloning, unlike in `ack`;
                        	// the clone is added back as an update.
                        	wm.remove(alarm.getSequenceNumber());
                            AlarmNotification clone = (AlarmNotification)alarm.clone();
                            clone.setSequenceNumber(SequenceNumberGenerator.getInstance().getSequnceNumber());
                            clone.setPreviousSequence(alarm.getSequenceNumber());
                            clone.getManagementInfo().setComment("[" + sign + "] " + comment);
                            clone.setSCM(Notification.UPDATED);
                            wm.add(clone);
                            exeManager.notifyUpdate("", clone, getExecutionManager());
                        }
                        else {
                            log.error("Comment operation denied since signature is missing for alarm with id : " + alarm.getSequenceNumber());
                        }
                    }
                }
            }
		}
		catch (Exception e) {
			String msg = "Error occured during comment operation";
			log.error(msg, e);
			throw new no.dravivio.mgt.MBeanException(e, msg);
		}
		return resp;
	}


	/**
	 * For each signed id, first forwards an update stamped with the current EMS time and a
	 * manual-removal text, then a removal chained to that update's sequence number. Neither is
	 * added back, so the alarm leaves working memory.
	 */
	public MgtOpResp remove(long[] seqIds) throws MBeanException {
		MgtOpResp resp = new MgtOpResp();
		try {
            for (int i = 0; i < seqIds.length; i++) {
                synchronized (wm) {
                    AlarmNotification alarm = wm.query(seqIds[i]);
                    if (alarm != null) {
                        String sign = context.getUserContext().getName();
                        if (sign != null) {
                        	wm.remove(alarm.getSequenceNumber());
                            AlarmNotification updClone = (AlarmNotification)alarm.clone();
                            updClone.setSequenceNumber(SequenceNumberGenerator.getInstance().getSequnceNumber());
                            updClone.setPreviousSequence(alarm.getSequenceNumber());
                            updClone.setEmsTimeStamp(System.currentTimeMillis());
                            updClone.setAdditionalText("[" + sign + "] Removed manually");
                            updClone.setSCM(Notification.UPDATED);
                            exeManager.notifyUpdate("", updClone, getExecutionManager());
                            
                            AlarmNotification rmvClone = (AlarmNotification)updClone.clone();
                            rmvClone.setSequenceNumber(SequenceNumberGenerator.getInstance().getSequnceNumber());
                            rmvClone.setPreviousSequence(updClone.getSequenceNumber());
                            rmvClone.setSCM(Notification.REMOVED);
                            exeManager.notifyUpdate("", rmvClone, getExecutionManager());
                        }
                        else {
                            log.error("Removed operation denied since signature is missing for alarm with id : " + alarm.getSequenceNumber());
                        }
                    }
                }
            }
		}
		catch (Exception e) {
			String msg = "Error occured during remove operation";
			log.error(msg, e);
			throw new no.dravivio.mgt.MBeanException(e, msg);
		}
		return resp;
	}

	/**
	 * The getters box the plain counters.
	 */
	public Integer getReceivedClearableAlarms() {
		return new Integer(clearable);
	}

	public Integer getReceivedNonClearableAlarms() {
		return new Integer(nonClearable);
	}

	public Integer getBlockedAlarms() {
		return new Integer(blocked);
	}

	public Long getLastBlockedAlarmId() {
		return new Long(lastBlockedAlarmId);
	}

	public String getDescription() {
		return "Management policy for alarms contained in a Working Memory";
	}

}
