/*
 * Object-creation notification: both constructors pass the NT_OBJECT_CREATION type to the parent,
 * and the two-argument one passes 0 for neSeq.
 */
package no.dravivio.mgt.notification;

/**
 * OCNotification represents an EMS TMN Object Creation Event.
 *
 */
public class OCNotification extends TMNNotification {
  static final long serialVersionUID = -5831687907409042336L;

  public OCNotification(Object source, long seq) {
    super(NotificationType.NT_OBJECT_CREATION, source, seq, 0);
  }
  
  public OCNotification(Object source, long seq, int neSeq) {
    super(NotificationType.NT_OBJECT_CREATION, source, seq, neSeq);
  }  

}
