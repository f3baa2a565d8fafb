/*
 * Management bean for one client session, whose object id is the session id. Each getter resolves
 * the live session afresh through the ClientMgtService found by ServiceLocator, so values come
 * from the session rather than from state kept here. While the bean exists, a listener filtered on
 * the User class name stays registered. That listener ends this session when a notification's
 * source names the session's own user.
 */
package no.dravivio.coreim.usermgt;

import java.util.Date;

import javax.security.auth.Subject;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SessionId;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.SingleNotifListener;
import no.dravivio.mgt.notification.filter.ODFilter;
import no.dravivio.mgt.server.ClientMgtService;
import no.dravivio.mgt.server.rmi.RemoteSessionImpl;

/**
 * Client session MBean class
 *
 */
public class Session extends DefaultDynamicMBean {

	private static Logger log = Logger.getLogger();

	public Session(MBeanInfo info) {
		super(info);
	}

	/**
	 * Returns null when the session is gone. The other getters call methods on getSession()
	 * directly, so they need the session to be present.
	 */
	public String getUser() {
		String userId = null;
		no.dravivio.common.as.Session session = getSession();
		if (session != null) {
			Subject sub = session.getSubject();
			UserPrincipal up = SubjectUtil.getPrincipal(sub,
					UserPrincipal.class);
			userId = up.getName();
		}
		return userId;
	}

	public Integer getNotifSubscriptions() {
		return new Integer(getSession().getNotifSubscriptions());
	}

	public Integer getNotifQueue() {
		return new Integer(getSession().getNotifQueue());
	}

	public Integer getRemoteObjects() {
		// Casts the session to RemoteSessionImpl to read its remote object count, so the session
		// must be of that type.
		RemoteSessionImpl session = (RemoteSessionImpl) getSession();
		return new Integer(session.getRemoteObjects());
	}

	/**
	 * Wraps this bean's object id in a SessionId and asks ClientMgtService for the matching
	 * session. The result may be null, which getUser and endSession check.
	 */
	private no.dravivio.common.as.Session getSession() {
		MOID moid = getId();
		String sessionId = moid.getObjectId().getId();

		ServiceLocator sl = ServiceLocator.getInstance();
		ClientMgtService clientMgt = (ClientMgtService) sl.lookup(
				"ClientMgtService", false);

		return clientMgt
				.getSession(new SessionId(sessionId));
	}

	public Date getLoginTime() {
		return getSession().getLoginTime();
	}

	public String getClientHost() {
		return getSession().getClientName();
	}

	public String getLicenses() {
		return getSession().getLicenses();
	}

	/**
	 * A present session is ended with a fixed reason text. If the session is already gone, only
	 * this bean is deleted from the management server. Any failure is logged and rethrown as
	 * MBeanException.
	 */
	public void endSession() throws MBeanException {
		try {
			no.dravivio.common.as.Session session = getSession();
			if (session != null) {
				session.endSession(true, "Forced shutdown of session");
			} else {
				log.warn("Session was not present, might already be removed");
				context.getManagementServer().delete(getId());
			}
		} catch (Exception e) {
			log.error("Failed ending session", e);
			throw new MBeanException(e);
		}
	}

	public void onCreate() {
		super.onCreate();
		// The listener added here is removed again in onDelete, so a deleted session bean stops
		// receiving these notifications.
		NotificationFilter filter = new ODFilter(User.class.getName());
		context.getNotificationHandler().addNotificationListener(userListener,
				filter,	null);
	}

	public void onDelete() {
		super.onDelete();
		context.getNotificationHandler().removeNotificationListener(
				userListener);
	}

	/**
	 * Listener for user object deletes. Will kill the session if the user is deleted
	 */
	private NotificationListener userListener = new SingleNotifListener() {
		public void handleNotification(Notification notification,
				Object handback) {
			// The notification source is the user's MOID, and its object id is taken as the user
			// id. That id is wrapped in a UserPrincipal and checked against the principals of this
			// session's subject.
			MOID userMoid = (MOID) notification.getSource();
			no.dravivio.common.as.Session session = getSession();
			Subject subject = session.getSubject();
			String userid = userMoid.getObjectId().getId();
			UserPrincipal userPrinc = new UserPrincipal(userid);
			if (subject.getPrincipals().contains(userPrinc)) {
				// The user connected to this session has been deleted, kill
				// the session
				try {
					log.info("Ending session " + session.getId() + "; " +
							"user " + userid + " is deleted");
					endSession();
				} catch (MBeanException e) {
					log.error("Failed ending session for deleted user", e);
				}
			}
		}
	};



}
