package no.dravivio.mgt.query_new;

import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.deploy.InstanceDef;
import no.dravivio.mgt.query.QueryPath;

/**
 * Keeps the instances of one MBean class in step with the network element; registered with the
 * SynchLoaderManager from an instanceLoader definition.
 */
public interface InstanceLoader {

    /**
     * SynchLoaderManager creates a loader through its no-argument constructor, then calls this
     * before setInstanceDefinitions.
     */
    void setManagedResource(ManagedResource mres);

    void setInstanceDefinitions(InstanceDef instanceDef);

    /**
     * Returns the instances the query asks for, after bringing the database in step.
     */
    MOIDList queryMBeans(QueryPath qp);
}
