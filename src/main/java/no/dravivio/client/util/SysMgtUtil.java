/*
 * Turns system-management notifications into Swing dialogs: a server shutdown countdown, a
 * session-terminated notice, a dropped-notifications warning and a connection-lost prompt. The
 * private constructor, reached through create(), records the single instance and subscribes it,
 * with an NT_SYS_MGT type filter, both to the management notification handler and to the
 * broadcaster looked up as "ConnectorFactory". cleanUp removes both subscriptions and clears the
 * instance so that create() can build a new one. The countdown state (shutDownTime, shutdownText,
 * whatIsShuttingDown) is shared between displayShutdownDialog, the one-second timer and the dialog
 * callback.
 */
package no.dravivio.client.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.MessageDialog;
import no.dravivio.common.ICallback;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationBroadcaster;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.SysMgtNotification;
import no.dravivio.mgt.notification.filter.TypeFilter;

public class SysMgtUtil implements NotificationListener, ICleanUp {
  private Logger log = Logger.getLogger(SysMgtUtil.class);

  private static SysMgtUtil instance;
  private MessageDialog shutdownDialog;
  private MessageDialog sessionNotifDroppedDialog;
  private MessageDialog connectionLostDialog;
  private String whatIsShuttingDown;
  private String shutdownText;

  private SysMgtUtil() {
    // The instance is recorded before subscribing, so getInstance returns this object even when
    // the handler is missing and only an error is logged.
    instance = this;

    NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
    if (handler != null) {
      log.debug("Subscribing to System Management notifications.");
      TypeFilter scope = new TypeFilter(NotificationType.NT_SYS_MGT);
      handler.addNotificationListener(this, scope, null);
    } else {
      log.error("Failed subscription to System Management notifications.");
    }

    // Register for connection handling
    NotificationBroadcaster nb = (NotificationBroadcaster)ServiceLocator.getInstance().lookup("ConnectorFactory", false);
    if (nb != null) {
      TypeFilter scope = new TypeFilter(NotificationType.NT_SYS_MGT);
      nb.addNotificationListener(this, scope, null);
    }
  }

  /**
   * Does nothing while an instance exists; after cleanUp has cleared it, the next call builds and
   * subscribes a fresh one.
   */
  public static void create() {
    if (instance == null) {
      new SysMgtUtil();
    }
  }

  public static SysMgtUtil getInstance() {
    return instance;
  }

  public void handleNotification(Notification notification, Object handback) {
    log.debug("SysMgt notification: " + notification);

    // The cast relies on the NT_SYS_MGT type filter used at subscription; type codes not listed in
    // the switch are ignored.
    SysMgtNotification sysMgt = (SysMgtNotification)notification;

    int type = sysMgt.getMgtNotifType();
    switch (type) {
      case SysMgtNotification.SYSTEM_SHUTDOWN:
        shutDown(sysMgt);
        break;
      case SysMgtNotification.SESSION_SHUTDOWN:
        sessionShutdown(sysMgt);
        break;
      case SysMgtNotification.NOTIFICATIONS_DROPPED:
        sessionNotifDropped(sysMgt);
        break;
      case SysMgtNotification.CONNECTION_LOST:
        connectionLost(sysMgt);
        break;
    }
  }

  /**
   * Seconds left in the countdown. It is set from the notification and decremented once per timer
   * tick.
   */
  private int shutDownTime = 0;
  /**
   * Fires every 1000 ms, and each tick is posted to the event thread with invokeLater before it
   * touches the dialog. Example: a notification number of 30 shows 30, and the ticks then show 29
   * down to 1. The 30th tick reaches 0, shows the shut-down text and stops the timer. A number of
   * 0 or less goes straight to that final text on the first tick.
   */
  private Timer shutdownTimer = new Timer(1000, new ActionListener(){
    public void actionPerformed(ActionEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          shutDownTime--;
          if (shutDownTime > 0) {
            String msg = shutdownText;
            msg += ".\nPress Logout to save your settings and log out.";
            msg += "\n > " + whatIsShuttingDown + " stops in " + shutDownTime + " seconds!";
            shutdownDialog.setText(msg);
          } else {
            String msg = shutdownText;
            msg += ".\n\n > " + whatIsShuttingDown + " has now shut down!";
            shutdownDialog.setText(msg);
            shutdownTimer.stop();
          }

          shutdownDialog.repaint();
        }
      });
    }
  });

  private void shutDown(SysMgtNotification notif) {
    // Bring up window with choices
    if (shutdownDialog == null || !shutdownTimer.isRunning()) {
      displayShutdownDialog(notif, "Server");
    }
  }

  private void displayShutdownDialog(SysMgtNotification notif, String whatIsShuttingDown) {
    this.whatIsShuttingDown = whatIsShuttingDown;
    // Each new dialog restarts the countdown from the notification's number and rebuilds the text
    // from its toString.
    shutDownTime = notif.getNumber();
    shutdownText = notif.toString();
    String msg = shutdownText;
    msg += ".\nPress Logout to save your settings and log out.";
    msg += "\n > " + whatIsShuttingDown + " stops in " + shutDownTime + " seconds!";
    // The buttons are "Logout" and "Ignore", and shutdownCallback tests its argument against
    // "Logout".
    shutdownDialog = new MessageDialog("Server Shutdown", 2,
                        msg, shutdownCallback, new String[] {"Logout", "Ignore"}, Desktop.getInstance());

    shutdownDialog.setVisible(true);

    shutdownTimer.setRepeats(true);
    shutdownTimer.start();
  }

  /**
   * Either answer stops the countdown; only "Logout" also shuts the desktop down.
   */
  private ICallback shutdownCallback = new ICallback() {
    public void call(Object data) {
      if ("Logout".equals(data)) {
        Desktop.getInstance().shutdown();
      }

      shutdownTimer.stop();
    }
  };

  private void sessionShutdown(SysMgtNotification notif) {
    // Bring up message: shutting down
    String msg = "Your session has been terminated!";
    // A new dialog is opened for every session-shutdown notification, without the one-at-a-time
    // check used by the other warnings.
    MessageDialog sessionShutdownDialog = new MessageDialog(
        "Session terminated", 2, msg, null,
        MessageDialog.OK_OPTION, Desktop.getInstance());
    sessionShutdownDialog.setVisible(true);
  }

  private void sessionNotifDropped(SysMgtNotification notif) {
    // Bring up warning: notifications dropped
    // only display one at the time
    if (sessionNotifDroppedDialog == null) {
      // Only the first notification of this kind opens a dialog, because the field is set here and
      // nothing in this class clears it.
      String msg = notif.toString();
      msg += ".\nUser interface might be showing wrong state.\nRefresh applications to show correct state.";
      sessionNotifDroppedDialog = new MessageDialog("Notifications dropped",
                                                              2, msg, null,
                                                              MessageDialog.OK_OPTION, Desktop.getInstance());
      sessionNotifDroppedDialog.setVisible(true);
    }
  }

  private void connectionLost(SysMgtNotification notif) {
    // Bring up warning: connection lost
    // only display one at the time
    if (connectionLostDialog == null) {
      // Pressing OK schedules the desktop shutdown on the event thread rather than running it
      // inside the callback.
      ICallback cb = new ICallback() {
        public void call(Object data) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              Desktop.getInstance().shutdown();
            }
          });
        }
      };

      String msg = "Server connection has been lost!\nPress OK to shut down client.";
      connectionLostDialog = new MessageDialog("Connection Lost", 2, msg, cb, MessageDialog.OK_OPTION, Desktop.getInstance());
      connectionLostDialog.setVisible(true);
    }
  }

  /**
   * Batch delivery forwards each element, in list order, to handleNotification with the same
   * handback; every element must be a SysMgtNotification.
   */
  public void handleNotifications(List notifications, Object handback) {
    Iterator i = notifications.iterator();
    while(i.hasNext()) {
      Notification n = (Notification)i.next();
      handleNotification(n, handback);
    }
  }

  public void cleanUp() {
    // Remove as listener
    NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
    if (handler != null) {
      handler.removeNotificationListener(this);
    }

    // Unregister from connection handling
    NotificationBroadcaster nb = (NotificationBroadcaster)ServiceLocator.getInstance().lookup("ConnectorFactory", false);
    if (nb != null) {
      nb.removeNotificationListener(this);
    }

    instance = null;
  }
}
