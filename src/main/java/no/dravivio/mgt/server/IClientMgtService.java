package no.dravivio.mgt.server;

import no.dravivio.common.as.SessionId;
import no.dravivio.common.user.CallbackObject;

/**
 * Interface for RemoteSessionImpl to access services available to all clients.
 */
public interface IClientMgtService {

	/**
	 * Register a CallbackObject to receive periodic &quot;pings&quot; which notifies the server
	 * that the current session is active.
	 * 
	 * @param cb the Callback handler
	 * @param sessionId the ID of the current session
	 */
	public abstract void setPinger(CallbackObject cb, SessionId sessionId);

}
