/*
 * Object-deletion notification whose source must be a MOID; both constructors fix the type to
 * NT_OBJECT_DELETION, and the two-argument one passes 0 for neSeq.
 */
package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

/**
 * ODNotification represents an EMS TMN Object Deletion Event.
 *
 */
public class ODNotification extends TMNNotification {
  static final long serialVersionUID = -2499624729531803659L;

  public ODNotification(MOID source, long seq) {
    super(NotificationType.NT_OBJECT_DELETION, source, seq, 0);
  }
  
  public ODNotification(MOID source, long seq, int neSeq) {
    super(NotificationType.NT_OBJECT_DELETION, source, seq, neSeq);
  } 

}
