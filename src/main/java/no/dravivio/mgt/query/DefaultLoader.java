package no.dravivio.mgt.query;

import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;

/**
 * The default MBeanServer query logic is implemented through this interface
 * for use with the LoaderManager.
 * The default implementation of this is used to query the container DB whenever
 * no loader has been registered
 */
public interface DefaultLoader {

    /**
     * Set the resource. This method should be called when the implementation is
     * instantiated
     * @param resource the resource
     */
    public void setManagedResource(ManagedResource resource);

    /**
     * Query the MBeans
     * @param query optional query which can optimize the query or restrict the result somehow
     * @return the MOIDs which matched the pattern
     */
    public MOIDList queryMBeans(QueryPath query);
}
