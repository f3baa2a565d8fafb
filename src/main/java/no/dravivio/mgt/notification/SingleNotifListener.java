/*
 * Base for listeners that handle one notification at a time: the list form calls the subclass's
 * handleNotification for each element, in list order.
 */
package no.dravivio.mgt.notification;

import java.util.Iterator;
import java.util.List;

public abstract class SingleNotifListener implements NotificationListener{

  public void handleNotifications(List notifications, Object handback) {
    //Dispatch each notification individually to handleNotification
    Iterator iter = notifications.iterator();
    while(iter.hasNext()){
      Notification notif = (Notification) iter.next();
      handleNotification(notif, handback);
    }
  }
}
