/*
 * Gives managed objects a base implementation. The MOID and last-set timestamp are serialized,
 * while the resource, context and notification listener are transient and are restored through
 * setContext. getContainerId, create, delete and the notification methods all read those fields,
 * so calling them before setContext throws NullPointerException. Lifecycle hooks do nothing, and
 * both local getter and setter checks answer true for any name.
 */
package no.dravivio.mgt;

import java.io.Serializable;
import java.util.List;

import no.dravivio.common.config.ContId;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;

import org.apache.log4j.Category;

public class DefaultMo implements Mo, MBean, Serializable, NotificationListener {

    private static Category cat = Category.getInstance("DefaultMo");

    protected transient ManagedResource resource = null;
    protected transient MBeanContext context;
    protected transient NotificationListener notificationListener;

    protected MOID moid;
    private long lastSetTimeStamp = 0;

    public ContId getContainerId() {
        return new ContId(resource.getConstraintRepository().getId().getId());
    }

    public void setContext(MBeanContext context) {
        this.context = context;
        this.resource = context.getResource();
    }

    public void setId(MOID moid) {
        this.moid = moid;
    }

    public MOID getId() {
        return moid;
    }

    public void onCreate() {
    }

    public void onDelete() {
    }

    public void handleNotification(Notification notification, Object handback) {
        // The handler is read from the context again on each call; if it returns null, the
        // notification is dropped.
        notificationListener = context.getNotificationHandler();
        if (notificationListener != null) {
            notificationListener.handleNotification(notification, handback);
        }
    }

    public void handleNotifications(List<Notification> notifications, Object handback) {
        notificationListener = context.getNotificationHandler();
        if (notificationListener != null) {
            notificationListener.handleNotifications(notifications, handback);
        }
    }

    protected void create(MOID lmoid) {
        try {
            ManagementServer server = context.getManagementServer();
            server.create(lmoid, null, null);
        } catch (Exception ex) {
            cat.error("Failed creating " + lmoid, ex);
        }
    }

    /**
     * Unlike create, a failure here is caught with no log entry.
     */
    protected void delete(MOID lmoid) {
        try {
            ManagementServer server = context.getManagementServer();
            server.delete(lmoid);
        } catch (Exception ex) {
        }
    }

    /**
     * Each MOID is deleted on its own, so one failure does not stop the rest.
     */
    protected void delete(MOID[] moids) {
        for (int i=0; i<moids.length; i++) {
            delete(moids[i]);
        }
    }

    public boolean hasLocalGetter(String attrName) {
    	return true;
    }

    public boolean hasLocalSetter(String attrName) {
    	return true;
    }

	public final long getLastSetTimeStamp() {
		return lastSetTimeStamp;
	}

	public final void setLastSetTimeStamp(long lastSetTimeStamp) {
		this.lastSetTimeStamp = lastSetTimeStamp;
	}

}
