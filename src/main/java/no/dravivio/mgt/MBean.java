package no.dravivio.mgt;

/**
 * The MBean interface. The object on which the MBeanServer performs its operations must be an implementation of this interface.
 * <p/>
 * The MBeanServer uses the setId method to set the ManagedObjectId (MOID) of the MBean.
 */
public interface MBean {

    /**
     * Reports the creation of the MBean this interface is exposed on.
     */
    void onCreate();

    /**
     * Reports the deletion of the MBean this interface is exposed on.
     */
    void onDelete();

    /**
     * Passes an MBeanContext to the MBean.
     */
    void setContext(MBeanContext context);

    /**
     * Sets the MOID - the unique identifier and addressing mechanism used by MBeanServers.
     */
    void setId(MOID id);

    /**
     * Reports if this bean and not a container has overridden the local get-methods.
     *
     * @param attributeName The name of the attribute to get-local.
     * @return True if the get-method has been overriden. false if it inherited from the container (defult generated get method)
     */
    boolean hasLocalGetter(String attributeName);

    /**
     * Reports if this bean and not a container has overridden the local set-methods.
     *
     * @param attributeName The name of the attribute to set-local.
     * @return True if the set-method has been overriden. False if the inherit from the container (defult generated set method).
     */
    boolean hasLocalSetter(String attributeName);

}
