package no.dravivio.il.xmlrpc.eventsync;

import no.dravivio.common.Logger;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

/**
 * Keeps this host subscribed as a notification receiver (address and UDP port) at the device.
 * Subclasses make, find and remove the device's subscriber objects.
 */
public abstract class NotificationSubscriptionHandler {

    /**
     * Only meaningful while remoteAddress is non-null; a null remoteAddress means no subscription
     * is tracked here.
     */
    protected static Logger log = Logger.getLogger(NotificationSubscriptionHandler.class);

    protected ManagedResource resource;
    /** The device address the subscription was made through. */
    protected String remoteAddress;
    protected int subscribedPort;

    public NotificationSubscriptionHandler(ManagedResource resource) {
        this.resource = resource;
    }

    /**
     * Subscribes the UDP port, in place of an earlier subscription.
     */
    public boolean subscribe(String remaddr, int udpPort) {
        // The earlier subscription is removed first, but the result of that removal is ignored;
        // only the new add decides what is returned.
        if (remoteAddress != null)
            unsubscribe();
        return addSubscription(remaddr, udpPort);
    }

    public boolean unsubscribe() {
        boolean removed = remoteAddress != null && removeSubscription(remoteAddress, subscribedPort);
        // Cleared even when the device removal fails, so the old subscription is then no longer
        // tracked here.
        remoteAddress = null;
        return removed;
    }

    public boolean isSubscribed() {
        // Asks the device on every call, so a subscription the device has dropped reads as not
        // subscribed.
        return remoteAddress != null && getSubscription(remoteAddress, subscribedPort) != null;
    }

    protected abstract boolean addSubscription(String remaddr, int udpPort);

    protected abstract boolean removeSubscription(String remaddr, int udpPort);

    protected abstract MoAttributeList getSubscription(String remaddr, int udpPort);
}
