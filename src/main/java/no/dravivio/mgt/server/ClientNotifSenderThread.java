package no.dravivio.mgt.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationSenderThread;

/**
 * This class extends {@link NotificationSenderThread} for use with client notifications.
 * Added support for listening for notification drops.
 * 
 * @see NotificationSenderThread
 */
public class ClientNotifSenderThread extends NotificationSenderThread {

	private Object source;
	/**
	 * The default of -1 disables dropping; any threshold of 1 or less also disables it.
	 */
	private int sizeThreshold = -1;
	private Collection listeners = new ArrayList();
	private boolean isActive = true;
	
	/** Constructs a new instance */
	public ClientNotifSenderThread(Object source, String name) {
		super(name);
		setSource(source);
	}

	/**
	 * Set the source for notification drop events.
	 * @param source
	 */
	public void setSource(Object source) {
		this.source = source;
	}

	/**
	 * Add a listener for notification drop events.
	 * @param listener
	 */
	public void addDropListener(CommStatusListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Remove a listener for notification drop events.
	 * @param listener
	 */
	public void removeDropListener(CommStatusListener listener) {
		listeners.remove(listener);
	}

	protected void fireDropEvent(int count) {
		NotificationDropEvent evt = new NotificationDropEvent(source, count);
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			CommStatusListener listener = (CommStatusListener) iter.next();
			listener.notificationDropped(evt);
		}
	}
	

	/**
	 * @see NotificationSenderThread#add(no.dravivio.mgt.notification.Notification, no.dravivio.mgt.notification.NotificationListener, java.lang.Object)
	 */
	public void add(Notification notif, NotificationListener listener, Object handback) {		
		// Don't allow new notifications for inactive sessions
		if (isActive) {
			// Notifications for an inactive session are discarded silently without a drop event.
			super.add(notif, listener, handback);
			
			int size = size();
			
			// When the queue reaches the threshold the whole queue is dropped, not just the
			// overflow; for a threshold of 100, the 100th queued notification clears all 100 and
			// reports 100 dropped.
			if (sizeThreshold > 1 && size >= sizeThreshold) {
				synchronized (this) {
					// Size is read again under the lock because the sender thread may have emptied
					// the queue meanwhile.
					size = size();
					if (size > 0) {
						queue.clear();
						fireDropEvent(size);
					}
				}
			}
		}
	}
	public void setThreshold(int sizeThreshold) {
		this.sizeThreshold = sizeThreshold;
	}
	
	public void setSessionActive(boolean active) {
		isActive = active;
		// Once inactive, send errors are suppressed, since failures to a session being ended are
		// expected.
		setErrorSuppression(!active);
	}
	
	/**
	 * @see NotificationSenderThread#dispose()
	 */
	public synchronized void dispose() {
		// The session is marked inactive first so no new notifications get queued while the thread
		// is disposed.
		setSessionActive(false);
		super.dispose();
	}

}
