package no.dravivio.mgt;

import no.dravivio.common.user.UserContext;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.relation.RelationService;

/**
 * The MBeanContext gives an MBean instance access to its resource, notification handler, management server, relation service and user
 * context.
 */
public interface MBeanContext {

    /**
     * Retrieves the ManagedResource that this MBean is associated with.
     */
    ManagedResource getResource();

    /**
     * Retrieves the NotificationHandler for this container.
     */
    NotificationHandler getNotificationHandler();

    /**
     * Retrieves the ManagementServer which contains the MBean.
     */
    ManagementServer getManagementServer();

    /**
     * Retrieve the relation service attached to this MBean.
     *
     * @return The relation service.
     */
    RelationService getRelationService();

    /**
     * Enables the MBean to get information on the user context it operates as.
     */
    UserContext getUserContext();
}
