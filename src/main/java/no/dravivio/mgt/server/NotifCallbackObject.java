package no.dravivio.mgt.server;

import javax.security.auth.Subject;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.mgt.cb.CallbackNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;

/**
 * Callback object to handle async notification from either the server or clients.
 */
public class NotifCallbackObject implements CallbackObject {

    /** Class Logger */
	private static Logger log = Logger.getLogger();
    
	private NotificationListener notifHandler;

    /** The NotificationHandler name */
    private static String notifHandlerName = "NotificationHandler";
    
    /** The Subject that was associated with this session */
    private Subject subject;
    
    /**
     * Constructs a new instance.
     *  
     * @param subject      the Subject that will be associated with received notifications
     * @param notifHandler the NotificationListener for this session.
     */
    public NotifCallbackObject(Subject subject, NotificationListener notifHandler) {
        this.subject = subject;
        this.notifHandler = notifHandler;
    }
    
    public void msg(Msg msg) {
    	// The Subject is the one stored at construction, not the one from the calling context.
    	Subject subject = this.subject;
        CallbackNotification notif = new CallbackNotification(subject, msg);
        handleNotification(notif);
    }

    public void callback(Object object) {
    	Subject subject = this.subject;
        CallbackNotification notif = new CallbackNotification(subject, object);
        handleNotification(notif);
    }
    
    
    // ------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------
    
    /**
     * Handle an incoming notification
     * @param notif
     */
    private void handleNotification(Notification notif) {
        // Perform lookup
    	if (notifHandler == null) {
            ServiceLocator sl = ServiceLocator.getInstance();
            notifHandler = (NotificationHandler) sl.lookup(notifHandlerName, false);
    	}
    	
    	// Handle notification (or log on failure)
    	if (notifHandler != null) {
    	        notifHandler.handleNotification(notif, null);
    	} else {
    		log.warn("Unable to post notification, NotificationHandler not found\n"
					+ notif);
    	}
    }
}
