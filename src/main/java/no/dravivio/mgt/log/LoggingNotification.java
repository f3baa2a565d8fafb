package no.dravivio.mgt.log;

import javax.security.auth.Subject;

import no.dravivio.common.msg.Msg;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationType;

/**
 * Notification object used to implement logging in the NOM.
 * 
 */
public class LoggingNotification extends Notification {
	static final long serialVersionUID = -9183806225514743143L;
	private Msg msg;
	/**
	 * Transient, so after serialization getSubject() returns null on the receiving side.
	 */
	private transient Subject subject;

	/**
	 * Construct a new LoggingNotification object
	 * @param subject Subject that generated this notification
	 * @param msg The message
	 * @param id The notification ID
	 */
	public LoggingNotification(Subject subject, Msg msg, long id) {
		// Uses a placeholder MOID because a log notification is not tied to a managed object.
		super(NotificationType.NT_LOGGING, 
				new MOID("dummy","dummy",new RID("dummy")), id);
		this.msg = msg;
		this.subject = subject;
	}
	/**
	 * Get the user name from the contained message.
	 * 
	 * @return An object representing the source user
	 */
	public String getUser() {
		// Returns null when no user was known; NotifAppender stores a null "User" when no Subject
		// is present.
		return ((String) msg.getAttributes().get("User"));
	}

	/**
	 * Return the subject
	 * 
	 * @return The subject
	 */
	public Subject getSubject() {
		return this.subject;
	}
	/**
	 * The contained log event
	 * @return The log event
	 */
	public Msg getMsg() {
		return msg;
	}
}
