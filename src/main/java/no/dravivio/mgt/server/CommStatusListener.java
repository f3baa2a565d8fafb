package no.dravivio.mgt.server;

import no.dravivio.common.as.SessionId;

/**
 * Listener that gives notification on communication failure and/or dropped notifications.
 */
public interface CommStatusListener {
	
	/**
	 * Called with the number of notifications discarded from a client queue.
	 */
	public void notificationDropped(NotificationDropEvent event);
	
	public void commFailed(Exception ex);

	public SessionId getId();
	
}
