package no.dravivio.mgt.security;

import java.security.AccessController;
import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;

import javax.security.auth.Subject;

import no.dravivio.common.as.SessionId;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.msg.Msg;
import no.dravivio.mgt.log.LoggingNotification;

/**
 * The permission to manage logging.
 */
public class LoggingPermission extends BasicPermission {
    static final long serialVersionUID = -1743461813329501232L;

    /**
     * This is true if the permission is about the events in the current session.
     */
    private boolean currentSession;

    private LoggingNotification notif;

    private String action;
    /**
     * Permission to control logging.
     *
     * @param name <code>{session}</code> to control logging for events in the current session,
     *             otherwise the user the logging events belong to.
     * @param action a regular expression matched against the module of a logging event.
     *               Only logging from matching modules is allowed.
     */
    public LoggingPermission(String name, String action) {
        super(name, action);
        // The literal name "{session}" makes implies() compare session ids instead of user names.
        // The action is stored in that mode but never consulted.
        currentSession = "{session}".equals(name);
        this.action = action;
    }

    /**
     * This constructor is used when performing a check for the given notification.
     *
     * @param name the user of the notification.
     * @param notif the notification to check.
     */
    public LoggingPermission(String name, LoggingNotification notif) {
        // No actions are given here. This form only carries the notification and is meant to be
        // the argument of implies().
        super(name);
        this.notif = notif;
    }

    /**
     * p must be a LoggingPermission built with a notification. In session mode the result is true
     * only when the calling subject and the notification's subject both carry a SessionId and the
     * two are equal. Any missing piece gives false.
     */
    public boolean implies(Permission p) {
        boolean result = false;
        if (currentSession) {  // if this permission is about the current session
            Subject sub = Subject.getSubject(AccessController.getContext());
            if (sub != null) {
                SessionId sessId = SubjectUtil.getPubCred(sub, SessionId.class);
                if (sessId != null) {
                    LoggingPermission lp = (LoggingPermission) p;
                    Subject notifSubject = lp.getNotif().getSubject();
                    if (notifSubject != null) {
                        SessionId notifSessId = SubjectUtil.getPubCred(notifSubject, SessionId.class);
                        if (notifSessId != null) {
                            result = sessId.equals(notifSessId);
                        }
                    }
                }
            }
        } else {
            result = super.implies(p); // the user is compared
            // A null action lets every module through. String.matches anchors both ends, so the
            // action "db.*" matches the module "dbpool" but not "mydb".
            if (result && action != null) {
                LoggingPermission lp = (LoggingPermission) p;
                Msg msg = lp.getNotif().getMsg();
                String module = (String) msg.getAttributes().get("Module");
                // A notification without a "Module" attribute keeps the result of the user
                // comparison.
                if (module != null) {
                    result = module.matches(action);
                }
            }
        }
        return result;
    }

    /**
     * Returns null.
     */
    public PermissionCollection newPermissionCollection() {
        return null;
    }

    public LoggingNotification getNotif() {
        return notif;
    }
}
