/*
 * Forwards notifications to a handler only when the stored subject may see them. Each notification
 * is examined inside Subject.doAsPrivileged with the stored subject and access context, so the
 * check runs as that subject. The notification's type picks a permission, which
 * AxxAccessController decides; security notifications instead get a direct user comparison. Lists
 * are filtered one notification at a time.
 */
package no.dravivio.mgt.security;

import java.security.AccessControlContext;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.log.LoggingNotification;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;

/**
 * Controls whether the given notification is passed on to the target
 */
public class NotificationAccessFilter implements NotificationListener {
    private NotificationHandler target;
    private Subject sub;
    /**
     * Passed to doAsPrivileged, so the check runs under this context combined with the subject.
     */
    private AccessControlContext accessContext;

    public NotificationAccessFilter(NotificationHandler target,
            Subject sub,
            AccessControlContext accessContext) {
        this.target = target;
        this.sub = sub;
        this.accessContext = accessContext;
    }

    public void handleNotification(final Notification notif, final Object handback) {
        PrivilegedAction action = new PrivilegedAction() {
            public Object run() {
                // Stays true when no permission is built, for example a default notification whose
                // source is not a MOID, so such notifications pass.
                boolean allow = true;
                Permission perm = null;
                switch (notif.getTypeId()) {
                case NotificationType.NT_NE_MGT: // NE management notification; checked against its parent if it has one
                    NeMgtNotification neNotif = (NeMgtNotification) notif;
                    MOID parent = neNotif.getParent();
                    if (parent != null && !parent.isNull()) {
                        perm = new MBeanPermission(parent, "read");
                        break;
                    }
                // Reached both for unlisted types and by fall-through from an NE notification
                // without a usable parent, whose own source is then checked.
                default:
                    Object source = notif.getSource();
                    if (source instanceof MOID) {
                        MOID moid = (MOID) source;
                        perm = new MBeanPermission(moid, "read");
                    }
                    break;
                case NotificationType.NT_LOGGING: // logging notification
                    LoggingNotification logNotif = (LoggingNotification) notif;
                    String username = logNotif.getUser();
                    // An empty or missing user is checked under the name <unknown>.
                    if (username == null || "".equals(username)) {
                        username = "<unknown>";
                    }
                    perm = new LoggingPermission(username, logNotif);
                    break;
                // The user named by the source MOID's object id must equal the subject's
                // UserPrincipal name; no permission is built, so the access controller is not
                // asked.
                case NotificationType.NT_SECURITY: // only delivered to the user named by the source MOID
                    MOID sourceMoid = (MOID) notif.getSource();
                    String notifUser = sourceMoid.getObjectId().getId();
                    UserPrincipal up = 
                        SubjectUtil.getPrincipal(sub, UserPrincipal.class);
                    String userId = up.getName();
                    allow = notifUser.equals(userId);
                    break;
                }
                if (perm != null) {
                    allow = AxxAccessController.getAccessController().isAllowed(perm);
                }
                if (allow) {
                    target.handleNotification(notif, handback);
                }
                return null;
            }
        };
        Subject.doAsPrivileged(sub, action, accessContext);
    }


    /**
     * Each element must be a Notification; each is filtered and delivered separately with the same
     * handback.
     */
    public void handleNotifications(List notifications, Object handback) {
        Iterator iter = notifications.iterator();
        while (iter.hasNext()) {
            handleNotification((Notification)iter.next(), handback);
        }
    }


}
