/*
 * Root MBean that creates and deletes LinkAggregation objects directly on its resource. After each
 * change, updateTree starts a background thread that queries the path from the lagFolder object to
 * the changed object, so the relation tree is refreshed without blocking the caller.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.im.tech.bridge.LAGRootMBean;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.query.QueryPath;

public class LAGRoot extends DefaultDynamicMBean implements LAGRootMBean
{
    public LAGRoot(MBeanInfo info)
    {
        super(info);
    }

    public MOID createLAG()
    {
        AttributeList attList = new AttributeList();
        // New aggregations start with AdminStatus 2, the same value LAGCreate adds.
        attList.add(new Attribute("AdminStatus", new Integer(2)));
        MOID createdLag = resource.create("no.dravivio.im.vines.bridge.LinkAggregation", null, attList);
        updateTree(createdLag);

        return createdLag;
    }

    public void deleteLAG(MOID lagToDelete)
    {
        resource.delete(lagToDelete);
        // The refresh runs after a delete as well, with the path ending at the removed object.
        updateTree(lagToDelete);
    }

    private void updateTree(MOID lag)
    {
        // The folder MOID reuses this MBean's resource id, so the path stays inside one resource.
        MOID bridgeMoid = new MOID("no.dravivio.im.vines.bridge.LAGFolder", "lagFolder", moid.getResourceId());
        QueryPath queryPath = new QueryPath(bridgeMoid, lag);

        RelationDBUpdater treeUpdater = new RelationDBUpdater(queryPath, context.getResource());
        Thread updateThread = new Thread(treeUpdater);
        updateThread.start();
    }

    /**
     * Holds the path and resource for the background thread; exceptions from queryMBeans are
     * caught and ignored, so a failed refresh leaves no trace.
     */
    private static class RelationDBUpdater implements Runnable
    {
        QueryPath queryPath;
        ManagedResource managedResource;

        public RelationDBUpdater(QueryPath queryPath, ManagedResource managedResource)
        {
            this.queryPath = queryPath;
            this.managedResource = managedResource;
        }

        public void run()
        {
            try
            {
                managedResource.queryMBeans(queryPath);
            }
            catch (Exception e)
            {
            }
        }
    }
}
