package no.dravivio.mgt.query_new;

import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.deploy.RelationDef;
import no.dravivio.mgt.query.QueryPath;

/**
 * Keeps the relations from instances of one class to instances of another in step with the
 * network element; registered with the SynchLoaderManager from a relationLoader definition.
 */
public interface RelationLoader {

    /**
     * SynchLoaderManager creates a loader through its no-argument constructor, then calls this
     * before setRelationDefinitions.
     */
    void setManagedResource(ManagedResource mres);

    /**
     * The definition's from and to classes decide which queries the manager routes to this loader.
     */
    void setRelationDefinitions(RelationDef relationDef);

    /**
     * Returns the related instances the query asks for, after bringing the relations in step.
     */
    MOIDList queryMBeans(QueryPath qp);

    /**
     * True if a change of the attribute on a from-instance changes the relations.
     */
    boolean isTreeEffectingAttribute(String attribute);
}
