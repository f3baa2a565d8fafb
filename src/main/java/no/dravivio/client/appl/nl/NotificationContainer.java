/*
 * Collects notifications into an unfiltered table model and a filtered table model, either
 * directly or through a background batching thread. handleNotification is the entry point: it
 * strips the Link and AdjacentNe entries from alarms when the topology feature is off, and passes
 * each notification to the echo listener. It then either calls processNotification at once or
 * queues the notification for BufferThread, which drains the queue every bufferDelay ms.
 * processNotification applies the mode, and rows added to the unfiltered model are copied into the
 * filtered model later through the invoke-later processor when they pass the filter. Listeners
 * receive ALARMSTATUS, MAX and NORMAL property events, and a getting-active phase followed by
 * normal mode holds back buffered updates and removals until the active fetch ends.
 */
package no.dravivio.client.appl.nl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableModel;

import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.util.GUIMOIDContainer;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.TimerDebug;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;

public class NotificationContainer implements NotificationListener, ICleanUp {
	/**
	 * Mode values for setMode: trace and history add every notification, normal applies new,
	 * updated and removed notifications, and getting-active also holds back buffered updates and
	 * removals.
	 */
	public static int MODE_NORMAL = 0;
	public static int MODE_GETTING_ACTIVE = 1;
	public static int MODE_TRACE = 2;
	public static int MODE_HISTORY = 3;

	/**
	 * A maxAlarms of -1 disables trimming in addNotification and makes maxReached always false.
	 */
	public static final int UNLIMITED = -1;

	private Logger log;

	/**
	 * model holds every accepted notification, while filterModel holds the subset matching the
	 * filter and is what getModel returns.
	 */
	private AxxNotificationTableModel model;
	private AxxTableModel filterModel;
	private NotificationFilter filter;
	private int maxAlarms;
	private int mode;
	private boolean useBuffer;
	/**
	 * Created only when buffering is first enabled, so it stays null until then, which setMode
	 * checks.
	 */
	private Object bufferLock;
	private Object bufferSleep;
	/**
	 * Holds updates and removals that arrive while in getting-active mode; setMode moves them into
	 * buffer when the mode returns to normal.
	 */
	private List holdBuffer;
	private List buffer;
	private int bufferDelay;
	private BufferThread bufferThread;
	private NotificationListener echoListener;
	/**
	 * Defaults to true, so if the feature lookup throws, alarms keep their link entries.
	 */
	private boolean isOmni;

	protected PropertyChangeSupport changeSupport;

	public NotificationContainer(String name) {
		model = new AxxNotificationTableModel();
		filterModel = new AxxTableModel();
		bufferSleep = new Object();
		holdBuffer = new ArrayList();
		maxAlarms = 1000;
		mode = MODE_TRACE;
		isOmni = true;
		useBuffer = false;
		log = Logger.getLogger("client.appl.ald.AlarmContainer-" + name);
		model.setMonitorAdd(false);
		filterModel.setMonitorAdd(false);
		try {
			isOmni = MgtUtil.getInstance().isFeatureEnabled("topology");
		} catch (Exception ex) {
			log.error("Unable to resolve user info.", ex);
		}
	}

	/**
	 * Acts only on a change of state, so calling it again with the same flag does nothing and
	 * cannot change the delay. Disabling blocks the caller, polling every 100 ms until the thread
	 * has finished its current batch and exited.
	 */
	public void setUseBuffer(boolean useBuffer, int delay) {
		if (this.useBuffer == false && useBuffer == true) {
			log.debug("Enabling alarm buffering: " + delay + " ms between updates");
			bufferLock = new Object();
			buffer = new ArrayList(100);
			bufferDelay = delay;
			bufferThread = new BufferThread();
			// The flag is set before start so that the run loop's while (useBuffer) test does not
			// exit at once.
			this.useBuffer = useBuffer;
			bufferThread.start();
		} else if (this.useBuffer == true && useBuffer == false) {
			log.debug("Disabling alarm buffering");
			this.useBuffer = useBuffer;
			// The thread may be waiting on either monitor, so both are notified; it then sees
			// useBuffer false and leaves its loop.
			synchronized (bufferSleep) {
				bufferSleep.notify();
			}
			synchronized (bufferLock) {
				bufferLock.notify();
			}
			while (bufferThread.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
				}
			}
			bufferThread = null;
		}
	}

	public TableModel getModel() {
		return filterModel;
	}

	public TableModel getUnfilteredModel() {
		return model;
	}

	public void handleNotification(Notification notification, Object handback) {
		// The stripped notification is what the echo listener, the buffer and the models all
		// receive.
		if (!isOmni) {
			if (notification.getTypeId() == NotificationType.NT_ALARM) {
				notification.remove("Link");
				notification.remove("AdjacentNe");
			}
		}

		if (echoListener != null) {
			echoListener.handleNotification(notification, handback);
		}

		if (log.isDebugEnabled()) {
			log.debug("Notification: " + notification);
		}

		// The notify wakes the buffer thread if it is waiting because the buffer was empty.
		if (useBuffer) {
			synchronized (bufferLock) {
				int scm = notification.getSCM();
				// updates and removals are held back while active alarms are being fetched
				if ((scm == Notification.REMOVED || scm == Notification.UPDATED) && mode == MODE_GETTING_ACTIVE) {
					holdBuffer.add(notification);
				} else {
					buffer.add(notification);
				}
				bufferLock.notify();
			}
		} else {
			processNotification(notification);
		}
	}

	/**
	 * In normal and getting-active modes, SCM values other than NEW, UPDATED and REMOVED are
	 * dropped. Runs on the caller's thread, or on the buffer thread when buffering is on.
	 */
	public void processNotification(Notification notification) {
		int scm = notification.getSCM();
		if (mode == MODE_HISTORY) {
			addNotification(notification);
		} else if (mode == MODE_TRACE) {
			addNotification(notification);
		} else {
			switch (scm) {
				case Notification.NEW:
					addNotification(notification);
					break;
				case Notification.UPDATED:
					updateNotification(notification);
					break;
				case Notification.REMOVED:
					removeNotification(notification);
					break;
			}
		}
	}

	public void handleNotifications(List notifications, Object handback) {
		Iterator i = notifications.iterator();
		while (i.hasNext()) {
			Notification n = (Notification) i.next();
			handleNotification(n, handback);
		}
	}

	/**
	 * Skips a notification whose sequence number is already in the filtered model. After an add,
	 * the oldest rows are trimmed: with maxAlarms 1000, the 1001st row makes findLowestValue("Id")
	 * pick the smallest Id, which is removed and MAX is fired, repeating until 1000 rows remain.
	 */
	private synchronized void addNotification(Notification notification) {
		int idx = filterModel.getRowIndex("Id", "" + notification.getSequenceNumber());

		if (idx == -1) {
			GUIMOIDContainer.getInstance().convert(notification);

			// In trace mode, a notification whose instance id is already in the unfiltered model
			// is dropped.
			if (mode == MODE_TRACE && model.containsUniqueId(notification)) {
				return;
			}
			model.add(notification);

			// ALARMSTATUS carries the notification when it passed the filter, and null otherwise.
			if (filterAlarm(notification)) {
				firePropertyChange("ALARMSTATUS", null, notification);
			} else {
				firePropertyChange("ALARMSTATUS", null, null);
			}

			if (maxAlarms > -1) {
				while (model.getRowCount() > maxAlarms) {
					long id = findLowestValue("Id");
					if (id > -1) {
						removeNotification(id, false);
						firePropertyChange("MAX", null, new Long(maxAlarms));
					}
				}
			}

		}
	}

	/**
	 * Removes the row with the alarm's previous sequence number, not its own. Non-alarm
	 * notifications remove nothing and return false.
	 */
	private boolean removeNotification(Notification notification) {
		boolean res = false;

		if (notification instanceof AlarmNotification) {
			AlarmNotification an = (AlarmNotification) notification;
			long previd = an.getPreviousSequence();
			res = removeNotification(previd, false);
		}

		return res;
	}

	/**
	 * Removes the Id from both models, but the result only reports the unfiltered model. NORMAL
	 * fires only when checkCount is set and the row count before removal was at or above
	 * maxAlarms.
	 */
	private synchronized boolean removeNotification(long id, boolean checkCount) {
		boolean res = false;
		int count = model.getRowCount();
		int idx = model.getRowIndex("Id", "" + id);
		if (idx > -1) {
			model.removeRow(idx);
			res = true;
		}
		idx = filterModel.getRowIndex("Id", "" + id);
		if (idx > -1) {
			filterModel.removeRow(idx);
		}
		firePropertyChange("ALARMSTATUS", null, null);
		if (checkCount) {
			if (count >= maxAlarms) {
				firePropertyChange("NORMAL", null, new Integer(count));
			}
		}
		return res;
	}

	/**
	 * An update replaces the row with the previous sequence number by a new row, and the add
	 * happens whether or not that row was found.
	 */
	private void updateNotification(Notification notification) {
		if (notification instanceof AlarmNotification) {
			AlarmNotification an = (AlarmNotification) notification;
			long previd = an.getPreviousSequence();
			if (!removeNotification(previd, false)) {
			}
		}
		addNotification(notification);
	}

	/**
	 * Entering getting-active discards anything held from earlier. Entering normal appends the
	 * held notifications after those already queued and wakes the thread, but only once buffering
	 * has been enabled at least once.
	 */
	public void setMode(int mode) {
		if (mode == MODE_GETTING_ACTIVE) {
			holdBuffer.clear();
		} else if (mode == MODE_NORMAL && bufferLock != null) {
			synchronized (bufferLock) {
				buffer.addAll(holdBuffer);
				holdBuffer.clear();
				bufferLock.notify();
			}
		}
		this.mode = mode;
	}

	/**
	 * With buffering on, it holds bufferLock so nothing new is queued, discards queued
	 * notifications, and stops the batch in progress through clear(). It then empties both models
	 * under the container lock, taking bufferLock before this.
	 */
	public void removeAllAlarms() {
		if (useBuffer) {
			synchronized (bufferLock) {
				holdBuffer.clear();
				buffer.clear();
				bufferThread.clear();
				synchronized (this) {
					model.removeAll();
					filterModel.removeAll();
				}
			}
		} else {
			synchronized (this) {
				model.removeAll();
				filterModel.removeAll();
			}
		}
		firePropertyChange("ALARMSTATUS", null, null);
	}

	public int getTotalCount() {
		return model.getRowCount();
	}

	/**
	 * Counts rows whose Acked column holds Boolean true, and returns 0 when the column does not
	 * exist.
	 */
	synchronized public int getAckedCount() {
		int ackCnt = 0;
		int col = model.getColumnIndex("Acked");

		if (col != -1) {
			Object o;
			int cnt = model.getRowCount();

			for (int i = 0; i < cnt; i++) {
				o = model.getValueAt(i, col);
				if (o instanceof Boolean && ((Boolean) o).booleanValue()) {
					ackCnt++;
				}
			}
		}

		return ackCnt;
	}

	public int getFilterCount() {
		return filterModel.getRowCount();
	}

	/**
	 * Does nothing until a listener has been added, and exceptions from listeners are printed so
	 * that the model update carrying on is not interrupted.
	 */
	protected void firePropertyChange(String propertyName,
		Object oldValue,
		Object newValue) {
		if (changeSupport == null) {
			return;
		}

		try {
			changeSupport.firePropertyChange(propertyName, oldValue, newValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}

		changeSupport.addPropertyChangeListener(listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null) {
			return;
		}

		changeSupport.removePropertyChangeListener(listener);
	}


	/**
	 * A null filter accepts everything. The return value is known at once, but the row reaches
	 * filterModel later on the invoke-later processor, so filterModel can lag behind model.
	 */
	private boolean filterAlarm(Notification notification) {

		boolean addIt = true;
		if (filter != null) {
			if (!filter.match(notification)) {
				addIt = false;
			}
		}
		if (addIt) {
			final Notification fNotification = notification;
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
				public void run() {
					filterModel.add(fNotification);
				}
			});
		}
		return addIt;
	}

	/**
	 * Clears the filtered model at once and queues every unfiltered row for re-adding, so those
	 * rows appear only after the queued tasks run.
	 */
	synchronized public void filterModel() {
		TimerDebug.start("AlarmFilter");
		filterModel.removeAll();
		int cnt = model.getRowCount();
		for (int i = 0; i < cnt; i++) {
			Notification notification = (Notification) model.getRow(i);
			filterAlarm(notification);
		}
		TimerDebug.stop("AlarmFilter");

		firePropertyChange("ALARMSTATUS", null, null);
	}

	public void setFilter(NotificationFilter filter) {
		this.filter = filter;
		filterModel();
	}

	/**
	 * Reads the key as a Long, Integer or numeric String, and any other or missing value counts as
	 * -1. It returns -1 for an empty model, and for Ids 5, 3 and 9 it returns 3.
	 */
	synchronized public long findLowestValue(String id) {
		long min = -1;
		long v;
		Map alarmData;
		int cnt = model.getRowCount();
		Object o;

		for (int i = 0; i < cnt; i++) {
			alarmData = model.getRow(i);
			o = alarmData.get(id);
			v = -1;

			if (o instanceof Long) {
				v = ((Long) o).longValue();
			} else if (o instanceof Integer) {
				v = ((Integer) o).longValue();
			} else if (o instanceof String) {
				v = Long.parseLong((String) o);
			}

			if (min == -1 || v < min) {
				min = v;
			}
		}

		return min;
	}

	/**
	 * Returns the row with the largest Id other than ignore, or null if there is none. For Ids 4,
	 * 7 and 9 with ignore 9, the row with Id 7 is returned.
	 */
	synchronized public Map findWithHighestId(long ignore) {
		long max = -1;
		long v;
		Map alarmData;
		Object o;
		Map minMap = null;
		int cnt = model.getRowCount();

		for (int i = 0; i < cnt; i++) {
			alarmData = model.getRow(i);
			o = alarmData.get("Id");
			v = -1;

			if (o instanceof Long) {
				v = ((Long) o).longValue();
			} else if (o instanceof Integer) {
				v = ((Integer) o).longValue();
			} else if (o instanceof String) {
				v = Long.parseLong((String) o);
			}

			if ((max == -1 || v > max) && v != ignore) {
				max = v;
				minMap = alarmData;
			}
		}

		return minMap;
	}

	public void setMaxAlarms(int max) {
		maxAlarms = max;
	}

	public boolean maxReached() {
		return maxAlarms != -1 && model.getRowCount() >= maxAlarms;
	}

	public NotificationListener getEchoListener() {
		return echoListener;
	}

	/**
	 * The echo listener is called on the caller's thread for every notification, before buffering.
	 */
	public void setEchoListener(NotificationListener listener) {
		this.echoListener = listener;
	}

	/**
	 * Tracks the instance ids of alarm rows so that trace mode can reject repeats. Ids are added
	 * by add, dropped by removeRow and cleared by removeAll, and because a set is used, removing
	 * one of two rows sharing an id forgets that id.
	 */
	private static class AxxNotificationTableModel extends AxxTableModel {
		private Set uniqueIds = new HashSet();

		public int add(Map row) {
			if (row instanceof AlarmNotification) {
				Object uid = ((AlarmNotification) row).getNotificationInstanceId();
				uniqueIds.add(uid);
			}
			return super.add(row);
		}

		public void removeRow(int row) {
			if (row != -1) {
				Map rowData = super.getRow(row);
				if (rowData instanceof AlarmNotification) {
					Object uid = ((AlarmNotification) rowData).getNotificationInstanceId();
					uniqueIds.remove(uid);
				}
			}
			super.removeRow(row);
		}

		public void removeAll() {
			uniqueIds.clear();
			super.removeAll();
		}

		/**
		 * Non-alarm notifications and null ids never count as present.
		 */
		public boolean containsUniqueId(Notification notification) {
			if (notification instanceof AlarmNotification) {
				Object uid = notification.getNotificationInstanceId();
				return uid != null && uniqueIds.contains(uid);
			}
			return false;
		}
	}

	private class BufferThread extends Thread {
		private volatile boolean clearing = false;
		private volatile boolean iterating = false;

		public BufferThread() {
			super("ClientNotificationContainer");
		}

		/**
		 * Sets clearing and spins until the buffer thread leaves its processing loop, so the
		 * caller can empty the models without rows from the current batch landing after the clear.
		 * Both flags are volatile, and the loop holds no lock while it waits.
		 */
		public void clear() {
			clearing = true;
			while (iterating) {
				Thread.yield();
			}
			clearing = false;
		}

		/**
		 * Waits bufferDelay ms on bufferSleep to space out batches, then waits under bufferLock
		 * until something is queued. It then swaps the queue for an empty list, so
		 * handleNotification keeps filling a fresh list while the batch runs outside the lock;
		 * with a delay of 1000 ms, everything arriving in that second is processed as one batch.
		 */
		public void run() {
			List oldBuffer = null;
			List newBuffer = new ArrayList(100);

			while (useBuffer) {
				try {
					synchronized (bufferSleep) {
						bufferSleep.wait(bufferDelay);
					}
					synchronized (bufferLock) {
						if (useBuffer) {
							if (buffer.size() == 0) {
								bufferLock.wait();
							}
							oldBuffer = buffer;
							buffer = newBuffer;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// If buffering was switched off during the wait, the swapped batch is not
				// processed.
				if (useBuffer) {
					Notification n;
					if (log.isDebugEnabled()) {
						log.debug("Processing alarm buffer with " + oldBuffer.size() + " alarms");
					}
					Iterator iter = oldBuffer.iterator();
					iterating = true;
					// When clear() sets clearing, the loop stops early, and the rest of the batch
					// is lost when the list is cleared below.
					while (iter.hasNext() && !clearing) {
						n = (Notification) iter.next();
						processNotification(n);
					}
					iterating = false;
				}
				// The processed list is emptied and reused as the next swap target, so only two
				// lists alternate.
				newBuffer = oldBuffer;
				newBuffer.clear();
			}
		}
	}

	/**
	 * Stops the buffer thread, blocking until it exits if buffering was on, and drops all property
	 * listeners.
	 */
	public void cleanUp() {
		setUseBuffer(false, 1000);
		changeSupport = null;
	}
}
