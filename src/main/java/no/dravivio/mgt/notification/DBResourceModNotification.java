/*
 * Notification of type NT_DB_RES_MOD whose source is a ResourceModificationEvent; getState and
 * getResourceName read straight through to that event.
 */
package no.dravivio.mgt.notification;

import no.dravivio.common.db.ResourceModificationEvent;

public class DBResourceModNotification extends Notification {

    public static final int RESOURCE_CREATED = 0;
    public static final int RESOURCE_MODIFIED = 1;
    public static final int RESOURCE_DELETED = 2;

    public DBResourceModNotification(ResourceModificationEvent resEven, long seq) {
        super(NotificationType.NT_DB_RES_MOD, resEven, seq);
    }

    /**
     * Casts the source back to the event, so it relies on the constructor having stored a
     * ResourceModificationEvent.
     */
    public int getState() {
        ResourceModificationEvent ev = (ResourceModificationEvent) getSource();
        return ev.getState();
    }

    public String getResourceName() {
        ResourceModificationEvent ev = (ResourceModificationEvent) getSource();
        return ev.getResourceName();
    }

}
