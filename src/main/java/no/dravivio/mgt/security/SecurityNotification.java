/*
 * Notification of type NT_SECURITY informing clients of security configuration changes; each
 * instance takes the next number from the shared SequenceNumberGenerator and carries a subtype,
 * generic unless another is given.
 */
package no.dravivio.mgt.security;

import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.SequenceNumberGenerator;

/**
 * This notification is used to inform clients of changes in the security configuration 
 * 
 */
public class SecurityNotification extends Notification {
	private static SequenceNumberGenerator seqGen = SequenceNumberGenerator
			.getInstance();

	public static final int TYPE_GENERIC = 0;
	public static final int TYPE_PERMISSION_CHANGED = 1;

	private int subtype = TYPE_GENERIC;

	public SecurityNotification(Object source) {
		this(source, TYPE_GENERIC);
	}

	public SecurityNotification(Object source, int subtype) {
		super(NotificationType.NT_SECURITY, source, seqGen.getSequnceNumber());
		// Any int is kept as given; it is not checked against the two constants.
		this.subtype = subtype;
	}

	public int getSubtype() {
		return subtype;
	}

}
