/*
 * Keeps one shared instance that shows each network element's connection state as an overlay icon
 * on its GUI object. create() builds the instance, which first reads the "State" attribute of
 * every NE root and then subscribes to attribute-value-change notifications. Each notification
 * that carries a "State" attribute goes through the same refreshState(MOID, int) path, which sets
 * the icon and fires a container update. cleanUp unsubscribes and clears the instance so that
 * create can build a new one.
 */
package no.dravivio.client.util;

import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import no.dravivio.bs.BSLookup;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.TypeFilter;

/**
 * Listen for state change events on NEs (AXXInventory), and update icon in navigator (COG).
 *
 */
public class ConnectionUtil implements NotificationListener, ICleanUp {
    private Logger log = Logger.getLogger(ConnectionUtil.class);
    private static ConnectionUtil instance;

    /**
     * Icons are loaded once per class. Initialising and alarm-resync share one image, and the OK
     * icon is null, so the OK state sets a null overlay.
     */
    private static ImageIcon CONNECTION_LOST_ICON = ResourceService.getInstance().getImage("overlay/redcross.gif");
    private static ImageIcon ALARMRESYNCH_ICON = ResourceService.getInstance().getImage("overlay/hourglass.gif");
    private static ImageIcon INIT_ICON = ResourceService.getInstance().getImage("overlay/hourglass.gif");
    private static ImageIcon CONNECTION_OK_ICON = null;

    public static final int NE_OK = 0;
    public static final int NE_INITIALISING = 1;
    public static final int NE_INALARMSYNCH = 2;
    public static final int NE_DISCONNECTED = 3;
    /**
     * refreshState has no case for this value, so state 12 leaves the icon unchanged.
     */
    public static final int NE_AUTHENTICATION_ERROR = 12; // Authentication error

     private ConnectionUtil() {
        // The instance is stored before refreshing and subscribing, so getInstance is non-null
        // while those steps run.
        instance = this;

        // Initial states are read before subscribing, so the icons start from the current values.
        refreshAllStates();

        NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
        if (handler != null) {
            if(log.isDebugEnabled()) log.debug("Subscribing to avc events for state changes."); //$NON-NLS-1$
            // Create filter for avc events.
            TypeFilter scope = new TypeFilter(NotificationType.NT_ATTRIBUTE_VALUE_CHANGE);
            // The filter passes only attribute-value-change notifications, and no handback is
            // used.
            handler.addNotificationListener(this, scope, null);
        } else {
            // Without a handler, only the initial states are ever shown.
            log.error("Failed subscription to avc events for state changes."); //$NON-NLS-1$
        }
    }

    public static void create() {
        // Does nothing when an instance already exists; the constructor itself records the new
        // instance.
        if (instance == null) {
            new ConnectionUtil();
        }
    }

    /**
     * Get singleton instance.
     */
    public static ConnectionUtil getInstance() {
        // Null before create and after cleanUp.
        return instance;
    }

    /**
     * Handle incoming avc notification. Get NE (MOID) and state (int), and refresh view.
     */
    public void handleNotification(Notification notification, Object handback) {
        // The type filter is relied on to allow this cast. Notifications with no element id or no
        // "State" attribute are ignored.
        AVCNotification avc = (AVCNotification)notification;
        MOID moid = notification.getMeMoid();
        if (moid != null) {
            AttributeList alist = avc.getAttributeList();
            Attribute a = alist.getAttribute("State");
            if (a != null) {
                int state = a.getIntValue();
                if (log.isDebugEnabled()) log.debug("State change: " + moid + " " + state); //$NON-NLS-1$ //$NON-NLS-2$
                refreshState(moid, state);
            }
        }
    }

    public void refreshState(MOID moid) {
        try {
            // A missing value or a failed read leaves the icon unchanged, and failures are only
            // logged.
            Integer stateInt = (Integer)MgtUtil.getInstance().getAttribute(moid, "State");
            if (stateInt != null) {
                int state = stateInt.intValue();
                if (log.isDebugEnabled()) log.debug("Init state: " + moid + " " + state); //$NON-NLS-1$ //$NON-NLS-2$
                refreshState(moid, state);
            }
        } catch(Exception e) {
            log.error("Unable to refresh state!", e); //$NON-NLS-1$
        }
    }

    public void refreshState(MOID moid, int state) {
        GUIMOID guiMoid = GUIMOID.getInstance(moid);
        // For example, state 3 sets the red-cross icon and fires an update. Any value without a
        // case, such as 12, changes nothing and fires no update.
        switch (state) {
            case NE_OK:
                guiMoid.setOverlayIcon(CONNECTION_OK_ICON);
                GUIMOIDContainer.getInstance().fireUpdate(guiMoid);
                break;

            case NE_INITIALISING:
                guiMoid.setOverlayIcon(INIT_ICON);
                GUIMOIDContainer.getInstance().fireUpdate(guiMoid);
                break;

            case NE_DISCONNECTED:
                guiMoid.setOverlayIcon(CONNECTION_LOST_ICON);
                GUIMOIDContainer.getInstance().fireUpdate(guiMoid);
                break;

            case NE_INALARMSYNCH:
                guiMoid.setOverlayIcon(ALARMRESYNCH_ICON);
                GUIMOIDContainer.getInstance().fireUpdate(guiMoid);
                break;
        }
    }

    public void refreshAllStates() {
        MOIDList neList = BSLookup.getNeRoots();
        // A null root list means nothing is refreshed.
        if (neList != null) {
            Iterator i = neList.iterator();
            while(i.hasNext()) {
                MOID moid = (MOID)i.next();
                refreshState(moid);
            }
        }
    }

    public void handleNotifications(List notifications, Object handback) {
        // Batched notifications are handled one at a time in list order.
        Iterator i = notifications.iterator();
        while (i.hasNext()) {
            Notification n = (Notification)i.next();
            handleNotification(n, handback);
        }
    }

    public void cleanUp() {
        NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
        if (handler != null) {
            handler.removeNotificationListener(this);
        }
        // Clearing the instance lets a later create build a fresh one.
        instance = null;
    }


}
