package no.dravivio.mgt;

import java.util.Collection;

import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationBroadcaster;
import no.dravivio.mgt.notification.NotificationListener;

/**
 * Interface for the ManagementServer subclasses. Specifies the methods needed for the layer one management server.
 */
public interface MBeanContainer extends NotificationBroadcaster, NotificationListener, ManagementOperations {

    /**
     * Initializes the MBeanContainer subclass from the passed Mo.
     *
     * @param mo The containing mo.
     */
    void initialize(Mo mo);

    /**
     * Deinitializes the MBeanContainer subclass.
     *
     * @param mo The object to detach from.
     */
    Notification deinitialize(Mo mo);

    // ResourceRepository operations

    /**
     * Inserts a MResource into the internal data structure of the ResourceRepository.
     *
     * @param mResource Represents the Resource object that is used to access the MBean in the ResourceProvider.
     * @exception DBErrorException The operation on the database failed.
     */
    void insertMResource(ManagedResource mResource) throws DBErrorException;

    /**
     * Deletes a MResource from the internal data structure.
     *
     * @param rid The identifier of the MResource in the internal structure that the method will delete.
     * @exception InstanceNotFoundException The MResource is not inside the repository.
     * @exception DBErrorException          The operation on the database failed.
     */
    void deleteMResource(RID rid) throws InstanceNotFoundException, DBErrorException;

    /**
     * Retrieves a ManagedResource by a RID from the repository.
     *
     * @param rid The identifier of the resource.
     * @exception InstanceNotFoundException Is thrown if the MResource is not inside the repository.
     */
    ManagedResource getMResource(RID rid) throws InstanceNotFoundException;

    /**
     * Creates a list of all MResources in the repository.
     *
     * @return An collection of all the MResources inside the repository.
     */
    Collection<ManagedResource> getMResources();

    /**
     * Retrieves the MBean meta data for a MOID.
     *
     * @param name The name of the MBean that's metadata you want to access.
     * @return The metadata for the MBean.
     */
    MBeanInfo getMBeanInfo(MOID name);

    /**
     * Retrieves the container's MBeanRepository.
     *
     * @return The MBeanRepository of this container.
     */
    MBeanRepository getMBeanRepository();

    /**
     * Retrieves the features of an object.
     *
     * @param getAdmin <code>true</code> to obtain current value of the admin flag; <code>false</code> to obtain current value of the operative
     *                 flag.
     * @return The featurelist of the instance.
     */
    FeatureList getFeatures(MOID moid, boolean getAdmin);

    /**
     * Check whether a certain feature is switched on or off for a certain instance.
     *
     * @param name        The name of the object to check the <code>feature</code>on.
     * @param featureName The name of the feature to check.
     */
    boolean isEnabled(MOID name, String featureName);

    /**
     * Turns a particular feature on or off on an object.
     *
     * @param name    The name of the object to set the <code>feature</code>on.
     * @param feature The name of the feature to be set enabled/disabled.
     */
    void setFeatureEnabled(MOID name, String feature, boolean forceUndef);

    /**
     * Obtain the complete feature.
     *
     * @param moid The name of the object to get the <code>feature</code>for.
     */
    Feature getFeature(MOID moid, String feature);

    /**
     * Check if an object is transient, i.e non-existent in the moid space of the container.
     *
     * @param moid The name of the object to check.
     * @return true if the resource doesn't exist in the mo of this container.
     */
    boolean isTransientMBean(MOID moid);

    /**
     * Resets the cache of view-only features.
     */
    public void resetViewOnlyFeatureCache();
}
