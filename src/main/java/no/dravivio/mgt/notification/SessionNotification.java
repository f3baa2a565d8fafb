/*
 * Session created or deleted event, with the SessionId as source; DELETED (0) and CREATED (1) are
 * defined for action, but the constructor stores any int unchecked.
 */
package no.dravivio.mgt.notification;

import no.dravivio.common.as.SessionId;

public class SessionNotification extends Notification {
  public static final int DELETED = 0;
  public static final int CREATED = 1;

  private int action;
  private SessionId id;
  private String clientHost;


  public SessionNotification(int action, SessionId id, String clientHost, long seq) {
    super(NotificationType.NT_SESSION, id, seq);
    this.action = action;
    this.id = id;
    this.clientHost = clientHost;
  }

  public int getAction() {
    return action;
  }

  public SessionId getId() {
    return id;
  }

  public String getClientHost() {
    return clientHost;
  }


}
