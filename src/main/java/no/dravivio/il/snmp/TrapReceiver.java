/*
 * Holds one process-wide receiver whose UDP listener thread calls processPdu and whose
 * notification listener learns of newly managed devices. Each such device is set up on its own
 * thread by manage, which loads its equipment type's subscription and synchronization classes by
 * name, registers a trap mapper under the device's address and subscribes the device to this port.
 * The shared state is the mappers map, written by manage and shutdown listeners and read for each
 * trap, always under its own lock. getInstance must run before devices are managed, or their
 * management notifications go unseen.
 */
package no.dravivio.il.snmp;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.il.xmlrpc.eventsync.AbstractNotificationSyncImpl;
import no.dravivio.il.xmlrpc.eventsync.NotificationSubscriptionHandler;
import no.dravivio.im.GeneralNE;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.ShutdownListener;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.TypeFilter;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Receives the devices' traps on the UDP port of the setting SNMP.trapPort (default 10162), at
 * the address of SNMP.trapAddress (default every address), and hands them, mapped, to the
 * notification handler. A device that the craft starts to manage (NE management notification 9)
 * is subscribed to send its notifications here and its current alarms are resynchronized; the
 * subscription ends when its resource shuts down. The subscription handler and the notification
 * synchronization of a device are those of its equipment type's package
 * (no.dravivio.im.&lt;type&gt;.notification).
 */
public class TrapReceiver implements CommandResponder, NotificationListener {

    private static Logger log = Logger.getLogger(TrapReceiver.class);

    /**
     * Replaced in getInstance whenever the looked-up handler differs by identity; guarded by the
     * class lock.
     */
    private static TrapReceiver instance;

    /**
     * Sent to each device in subscribe, so it is kept even when binding the transport failed.
     */
    private int port;
    private Snmp snmp;
    private NotificationHandler handler;
    /** The trap mappers of the managed devices, by device address. */
    private Map<String, SnmpTrapMapperDataInterface> mappers = new HashMap<String, SnmpTrapMapperDataInterface>();

    private TrapReceiver(NotificationHandler handler) {
        this.handler = handler;
        String trapPort = ApplicationRunner.getCurrentProfile().getProperty("SNMP.trapPort", "10162");
        String address = ApplicationRunner.getCurrentProfile().getProperty("SNMP.trapAddress", "0.0.0.0");
        port = Integer.parseInt(trapPort);
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(address + "/" + port)));
            snmp.addCommandResponder(this);
            snmp.listen();
            log.info("Receiving traps on " + address + "/" + port);
        } catch (Exception e) {
            log.error("Cannot receive traps on " + address + "/" + port, e);
        }
        // Only NT_NE_MGT notifications pass this filter, which is what lets handleNotification
        // cast to NeMgtNotification.
        handler.addNotificationListener(this, new TypeFilter(NotificationType.NT_NE_MGT), null);
    }

    /**
     * The receiver of the running notification handler, started on the first call (again when
     * the management services were started anew).
     */
    public static synchronized TrapReceiver getInstance() {
        NotificationHandler handler = (NotificationHandler) ServiceLocator.getInstance().lookup("NotificationHandler", true);
        if (instance == null || instance.handler != handler) {
            // The former transport is closed before the new receiver binds, since both use the
            // same configured address and port.
            if (instance != null && instance.snmp != null) {
                try {
                    instance.snmp.close();
                } catch (java.io.IOException e) {
                    log.debug("Closing the former trap receiver", e);
                }
            }
            instance = new TrapReceiver(handler);
        }
        return instance;
    }

    public void processPdu(CommandResponderEvent event) {
        // The key is the sender's textual IP, so a trap finds its mapper only when the device's
        // resource id begins with that same literal address.
        String host = ((IpAddress) event.getPeerAddress()).getInetAddress().getHostAddress();
        SnmpTrapMapperDataInterface mapper;
        // The map is shared with the manage threads and shutdown listeners.
        synchronized (mappers) {
            mapper = mappers.get(host);
        }
        if (mapper == null) {
            log.debug("Trap from " + host + ", which is not managed");
            return;
        }
        // Runtime failures while mapping are logged so that one bad trap does not end the listener
        // thread's processing.
        try {
            Notification n = mapper.mapTrap(event.getPDU());
            if (n != null)
                handler.handleNotification(n, null);
        } catch (RuntimeException e) {
            log.warn("Cannot map trap from " + host + ": " + event.getPDU(), e);
        }
    }

    public void handleNotification(Notification notification, Object handback) {
        // Management notifications of any other kind are ignored.
        if (((NeMgtNotification) notification).getMgtNotifType() == NeMgtNotification.NE_END_INIT) {
            final MOID ne = (MOID) notification.getSource();
            // Reflective loading, the remote subscription and the resync run off the notification
            // delivery thread.
            new Thread("TrapSubscription") {
                public void run() {
                    manage(ne);
                }
            }.start();
        }
    }

    public void handleNotifications(List<Notification> notifications, Object handback) {
        for (Notification n : notifications)
            handleNotification(n, handback);
    }

    private void manage(MOID ne) {
        try {
            MBeanContainer container = (MBeanContainer) ServiceLocator.getInstance().lookup("MBeanContainer", true);
            ManagedResource resource = container.getMResource(ne.getResourceId());
            if (!(resource instanceof XmlRpcResource))
                return;
            // An equipment type "ABC" gives the package prefix "no.dravivio.im.abc.notification.".
            String pkg = "no.dravivio.im." + resource.getEquipmentType().toLowerCase() + ".notification.";
            final NotificationSubscriptionHandler subscription = (NotificationSubscriptionHandler) Class
                    .forName(pkg + "NotificationSubscriptionHandler").getConstructor(ManagedResource.class)
                    .newInstance(resource);
            AbstractNotificationSyncImpl sync = (AbstractNotificationSyncImpl) Class.forName(pkg + "NotificationSyncImpl")
                    .getConstructor(ManagedResource.class, String.class).newInstance(resource, ne.getClassname());
            String rid = ne.getResourceId().toString();
            final String host = rid.indexOf(':') == -1 ? rid : rid.substring(0, rid.indexOf(':'));
            // Registered before subscribing, so traps the device sends right after taking the
            // subscription are already mapped.
            synchronized (mappers) {
                mappers.put(host, new SnmpTrapMapper((XmlRpcResource) resource, sync));
            }
            resource.addShutdownListener(new ShutdownListener() {
                public void shutdown(ManagedResource r) {
                    // Removing the mapper first stops further traps being mapped even when
                    // unsubscribing fails.
                    synchronized (mappers) {
                        mappers.remove(host);
                    }
                    try {
                        subscription.unsubscribe();
                    } catch (RuntimeException e) {
                        log.info("The subscription at " + host + " could not be removed: " + e);
                    }
                }
            });
            // A refused subscription is only logged; the mapper stays registered and the alarm
            // resync still runs.
            if (!subscription.subscribe(host, port))
                log.warn("The device " + host + " did not take the subscription for its notifications");
            final MOID alarms = GeneralNE.getAlarmMoid(ne.getResourceId());
            // softResync runs as the system subject; done after subscribing, it fetches alarms
            // raised before trap delivery began.
            SubjectUtil.doSystemAction(new PrivilegedExceptionAction<Object>() {
                public Object run() throws Exception {
                    ManagementServer server = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true);
                    return server.invoke(alarms, "softResync", null, null);
                }
            });
        } catch (Exception e) {
            // A failure after the mapper was put leaves it registered along with its shutdown
            // listener.
            log.error("Cannot take the notifications of " + ne, e);
        }
    }
}
