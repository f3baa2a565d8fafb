package no.dravivio.mgt;

/**
 * Lets a container hand out the MBeanContext that MBeans receive through setContext.
 */
public interface MBeanContextProvider {

    /**
     * Get the MBean context associated with this container.
     * @return The MBean context.
     */
    MBeanContext getMBeanContext();
}
