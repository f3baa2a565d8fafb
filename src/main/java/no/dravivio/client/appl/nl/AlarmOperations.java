package no.dravivio.client.appl.nl;

import java.util.ArrayList;

import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;

/**
 * AlarmOperations provides functionality for desktop actions related to interacting with
 * selected alarms.
 */
public class AlarmOperations implements IAlarmOperations, IFilterOperations {
	private static Logger log = Logger.getLogger(AlarmOperations.class);
	
	public NotificationList alarmDisplay;
	
	public AlarmOperations(NotificationList alarmDisplay) {
		this.alarmDisplay = alarmDisplay;
	}

	/**
	 * Returns 1 on success and 0 on failure; the failure is logged, not rethrown. No ids (null)
	 * stand for every active alarm.
	 */
	public int ackAlarms(long[] idList) {
		FaultManagerMBean fm = MgtUtil.getInstance().getFaultManager();
		try {
			fm.ack(idList == null ? allIds(fm) : idList);
			return 1;
		} catch (MBeanException e) {
			log.error("Ack failed", e);
			return 0;
		}
	}
	
	/**
	 * Same 1/0 result convention as ackAlarms.
	 */
	public int removeAlarms(long[] idList) {
		FaultManagerMBean fm = MgtUtil.getInstance().getFaultManager();
		try {
			fm.remove(idList);
			return 1;
		} catch (MBeanException e) {
			log.error("Remove failed", e);
			return 0;
		}
	}
	
	/**
	 * Same 1/0 result convention as ackAlarms.
	 */
	public int commentAlarms(long[] idList, String comment) {
		FaultManagerMBean fm = MgtUtil.getInstance().getFaultManager();
		try {
			fm.comment(idList == null ? allIds(fm) : idList, comment);
			return 1;
		} catch (MBeanException e) {
			log.error("Comment failed", e);
			return 0;
		}
	}

	/**
	 * The ids of every active alarm.
	 */
	private static long[] allIds(FaultManagerMBean fm) throws MBeanException {
		ArrayList<Long> ids = new ArrayList<Long>();
		AxxIterator iter = fm.getActiveAlarms(null);
		while (iter.hasNext()) {
			ids.add(new Long(((Notification) iter.next()).getSequenceNumber()));
		}
		long[] result = new long[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i).longValue();
		}
		return result;
	}

	/**
	 * Set the Network Element scope to show alarms for.
	 * @param moidList The MOIDList identifying the NEs.
	 */
	public void setNeScope(MOIDList moidList) {
		alarmDisplay.setNeScope(moidList);
	}

	/**
	 * Set a new filter for the current alarm tab.
	 * @param filter The new filter to apply.
	 */
	public void setFilter(NotificationFilter filter) {
		// The filter applies only to the tab currently registered in the application context, not
		// to every tab.
		TableTab currentTab = alarmDisplay.getApplicationContext().get(TableTab.class);
		NotificationContainer container = currentTab.getContainer();
		container.setFilter(filter);
	}

}
