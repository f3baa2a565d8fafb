package no.dravivio.mgt;

public interface ResourceLocator {

    /**
     * Looks up a resource by its identifier; the parameter holds a RID, not a string.
     */
    public ManagementOperations getResource(RID ridStr);

    public MOIDList queryMBeans(MOID name, QueryExp query);

    /**
     * Returns a remote resource, which is not local to this daemon, but
     * located on a remote host in the network.
     * @param ridStr   unique name of the resource
     * @return         reference to the resource. Is null if resource does not
     *                 exist. NOTE: The reference is a stub proxy of the
     *                 resource and must be used with care.
     */
    public ManagementOperations getRemoteResource(RID ridStr);

    /**
     * Returns a local resource based on the key submitted. Since the resource
     * is local no garantee is given that the resource is valid anymore.
     * Only those that are using it within their callback method can rely on
     * the reference to be valid.
     *
     * @param ridStr   unique name of the resource
     * @return  reference to the resource or null if it is not registerred.
     */
    public ManagementOperations getLocalResource(RID ridStr);

    /**
     * Adds a local resource to the container. This can only be called when
     * handling a callback registerID.
     * @param ridStr   resource key
     * @param resource resource reference
     * @throws IllegalStateException if the local container was accesses when
     *         when no callback for registerID was running.
     */
    public void addLocalResource(RID ridStr, ManagementOperations resource);

    /**
     * Adds a resource stub to the container.
     * @param ridStr   resource key
     * @param resource resource stub
     */
    public void addRemoteResource(RID ridStr, ManagementOperations resource);

}
