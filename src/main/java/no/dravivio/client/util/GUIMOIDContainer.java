/*
 * Caches one GUIMOID per MOID string and tells registered listeners when an entry changes.
 * GUIMOID.getInstance looks up and adds entries through get and add, so a MOID is wrapped at most
 * once while that container instance lives. The single instance is created lazily and subscribes
 * to attribute value change notifications. Those notifications invalidate the matching GUIMOID and
 * fire moidUpdate to the listeners. cleanUp drops the instance and unsubscribes, so the next
 * getInstance starts with an empty map.
 */
package no.dravivio.client.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.TypeFilter;

/**
 * This class acts as a container for the GUIMOID objects and controls the
 * lookup and creation.
 * 
 * 
 */
public class GUIMOIDContainer implements NotificationListener, ICleanUp {

    private static Logger log = Logger.getLogger(GUIMOIDContainer.class);

    /**
     * Keyed by MOID.toString(), the same key GUIMOID.getInstance uses; entries are only added,
     * never removed.
     */
    private HashMap map = new HashMap();

    private static GUIMOIDContainer instance = null;

    private ArrayList listeners;

    /**
     * Only attribute value change notifications are requested; without a handler the container
     * still caches but never invalidates.
     */
    private GUIMOIDContainer() {
        NotificationHandler handler = MgtUtil.getInstance()
                .getNotificationHandler();
        if (handler != null) {
            if (log.isDebugEnabled()) {
                log.debug("Subscribing to avc events.");
            }

            TypeFilter scope = new TypeFilter(NotificationType.NT_ATTRIBUTE_VALUE_CHANGE);
            handler.addNotificationListener(this, scope, null);

        } else {
            log.error("Failed subscription to avc events.");
        }
    }

    /**
     * After cleanUp has set instance to null, the next call builds a new container with a new
     * subscription and an empty map.
     */
    public static GUIMOIDContainer getInstance() {
        if (instance == null) {
            instance = new GUIMOIDContainer();
        }
        return instance;
    }

    public GUIMOID get(String id) {
        return (GUIMOID)map.get(id);
    }

    public void add(String id, GUIMOID moid) {
        map.put(id, moid);
    }

    /**
     * Clearing instance first means any later getInstance call creates a fresh container instead
     * of reusing this one.
     */
    public void cleanUp() {
        instance = null;

        NotificationHandler handler = MgtUtil.getInstance()
                .getNotificationHandler();
        if (handler != null) {
            if (log.isDebugEnabled()) {
                log.debug("Unsubscribing to avc events.");
            }

            handler.removeNotificationListener(this);
        }
    }

    /*
     * Converts any MOID object in the referenced map to GUIMOID objects.
     */
    public void convert(Map data) {
        Iterator i = data.keySet().iterator();
        while (i.hasNext()) {
            String key = (String)i.next();
            Object o = data.get(key);
            // Only values of existing keys are replaced. An incomplete MOID, one lacking a class
            // name or resource id, becomes a null value because getInstance returns null for it.
            if (o instanceof MOID) {
                data.put(key, GUIMOID.getInstance((MOID)o));
            }
        }
    }

    /**
     * Listeners run on the caller's thread while this container's lock is held. Callers include
     * GUIMOID's background update thread and the notification handlers.
     */
    public synchronized void fireUpdate(GUIMOID moid) {
        if (listeners != null) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                GUIMOIDListener l = (GUIMOIDListener)i.next();
                l.moidUpdate(moid);
            }
        }
    }

    /**
     * The list is created on the first registration; registering a listener twice makes it receive
     * each update twice.
     */
    public synchronized void addUpdateListener(GUIMOIDListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    public synchronized void removeUpdateListener(GUIMOIDListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Entries are only marked invalid, with no event fired; each GUIMOID recomputes its label and
     * icon when next read.
     */
    public void flush() {
        if (log.isDebugEnabled()) {
            log.debug("CLEARING CACHE!!!!");
        }
        Iterator iter = map.values().iterator();
        while (iter.hasNext()) {
            ((GUIMOID)iter.next()).invalidate();
        }

    }

    /**
     * With an "NE" MOID, a FLUSH attribute schedules a flush of every entry for later, and that
     * NE's own entry is invalidated now. Without "NE", only Label changes on a Source MOID trigger
     * an update. The result is always 0.
     */
    public int handleAlarm(Map alarmData) {
        if (alarmData != null) {
            MOID moid = (MOID)alarmData.get("NE");
            if (moid != null) {
                if (alarmData instanceof AVCNotification) {
                    AttributeList attList = ((AVCNotification)alarmData)
                            .getAttributeList();
                    if (attList != null
                            && attList.getAttribute("FLUSH") != null) {
                        ApplicationRunner.getInvokeLaterProcessor()
                                .invokeLater(new Runnable() {
                                    public void run() {
                                        flush();
                                    }
                                });
                    }
                }

                String moidStr = moid.toString();
                GUIMOID guiMoid = get(moidStr);

                // In the NE case, an entry is invalidated only if it is already cached.
                if (guiMoid != null) {
                    guiMoid.invalidate();
                    fireUpdate(guiMoid);
                }
            } else {
                MOID source = (MOID)alarmData.get("Source");
                // Only label changes on other MOIDs trigger an update
                if (source != null
                        && alarmData instanceof AVCNotification) {
                    // Unlike the NE case, getInstance here creates and caches the source entry if
                    // it is absent.
                    AttributeList attList = ((AVCNotification)alarmData)
                            .getAttributeList();
                    if (attList != null
                            && attList.getAttribute("Label") != null) {
                        // getInstance can return null for an incomplete source MOID.
                        GUIMOID guiMoid = GUIMOID.getInstance(source);
                        if (guiMoid != null) {
                            guiMoid.invalidate();
                            fireUpdate(guiMoid);
                        }
                    }
                }

            }
        }
        return 0;
    }

    public void handleNotification(Notification notification, Object pb) {
        handleAlarm(notification);
    }

    /**
     * The notifications are handled one by one in list order.
     */
    public void handleNotifications(List list, Object pb) {
        Iterator i = list.iterator();
        while (i.hasNext()) {
            Notification n = (Notification)i.next();
            handleNotification(n, pb);
        }
    }
}
