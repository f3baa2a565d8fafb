package no.dravivio.mgt;

import java.util.Set;

/**
 *
 * Interface required for storing the relationships between MBeans.
 *
 */

public interface MBeanRepository
{

    /**
     * Holds the MBeanInfo for each class and the class hierarchy used by MBeanProxy to choose the
     * interfaces a proxy implements.
     */
    public MBeanInfo getMBeanInfo(MOID moid) throws InstanceNotFoundException,
            ReflectionException, IntrospectionException;

    /**
     * Registers the given MBean with the specified <code>classname</code> in the repository.
     * @param classname
     * @throws NotCompliantMBeanException
     * @throws ReflectionException
     * @throws IntrospectionException
     */
    public MBeanInfo registerMBean(String classname) throws NotCompliantMBeanException,
            ReflectionException, IntrospectionException;

    /**
     * Registers the given MBean in the repository.
     * @param info
     * @throws NotCompliantMBeanException
     * @throws ReflectionException
     * @throws IntrospectionException
     */
    public MBeanInfo registerMBean(MBeanInfo info) throws NotCompliantMBeanException,
            ReflectionException, IntrospectionException;

    public void unRegisterMBean(String classname);

    /**
     * The sets returned here are the ones MBeanProxy adds to the interface list when building a
     * proxy.
     */
    public Set<String> getDescendants(String classname);

    public Set<String> getDescendants(MOID moid);

    /**
     * MBeanProxy accepts a null result from getAncestors and then builds the proxy from the class
     * itself and Mo only.
     */
    public Set<String> getAncestors(String classname);

    public Set<String> getAncestors(MOID moid);

    /**Returns whether or not an instance is of a subclass of this class.
     * @param descendant
     * @param ancestor
     */
    public boolean isInstanceOf(MOID descendant, String ancestor);


}
