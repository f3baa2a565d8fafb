package no.dravivio.mgt.cb;

import javax.security.auth.Subject;

import no.dravivio.common.msg.Msg;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.SequenceNumberGenerator;

/**
 * Used when returning input from user to a management server.
 */
public class CallbackNotification extends Notification{
	/**
	 * Carries either a message or a callback object from the user back to a management server; the
	 * constructor used decides which one is set and the other stays null.
	 */
	static final long serialVersionUID = -9183806225514743143L;
	
	private Msg msg;
	private Object callback;
	/**
	 * Transient, so a serialized copy of this notification comes back with a null subject.
	 */
	private transient Subject subject;
	private static SequenceNumberGenerator seqGen = SequenceNumberGenerator.getInstance();
	
	/**
	 * Contructor for CallbackNotification that sets the msg of the notification.
	 * @param	Msg		The message of this notification.
	 */
	public CallbackNotification(Subject subject, Msg msg) {
		// Every callback notification uses type 26 and a placeholder MOID; the sequence number
		// comes from the shared generator and is drawn afresh for each instance.
		super(NotificationType.NT_CALLBACK,
			  new MOID("dummy", "dummy", new RID("dummy")),
			  seqGen.getSequnceNumber());
		this.msg = msg;
		this.subject = subject;
	}

	/**
	 * Contructor for CallbackNotification that sets the callback object of the notification.
	 * @param	Object		The callback object of this notification.
	 */
	public CallbackNotification(Subject subject, Object callback) {
		super(NotificationType.NT_CALLBACK,
			  new MOID("dummy", "dummy", new RID("dummy")),
			  seqGen.getSequnceNumber());
		this.callback = callback;
		this.subject = subject;
	}

	/**
	 * Gets the subject of the notification.
	 * @return Returns a Subject
	 */
	public Subject getSubject() {
		return subject;
	}

	/**
	 * Gets the msg of the notification.
	 * @return Returns a Msg
	 */
	public Msg getMsg() {
		return msg;
	}

	/**
	 * Gets the callback object of the notification.
	 * @return Returns a Object
	 */
	public Object getCallback() {
		return callback;
	}

}
