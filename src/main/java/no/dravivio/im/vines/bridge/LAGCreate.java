/*
 * Creates link aggregation objects through an MBean. Its setAttributes call passes the supplied
 * attributes, plus an AdminStatus of 2, to the XML-RPC resource's create for the LinkAggregation
 * class. After creation, updateTree builds a query path from the lagFolder object of the same
 * resource to the new object. It then runs queryMBeans on that path in a separate thread, so the
 * caller does not wait for the tree to refresh. getAttributes answers only the first requested
 * name, with an empty string.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.query.QueryPath;

public class LAGCreate extends DefaultDynamicMBean implements IMC
{
    public LAGCreate(MBeanInfo oInfo)
    {
        super(oInfo);
    }

    public AttributeList getAttributes(String[] astrAttributes)
    {
        AttributeList oAttList = new AttributeList();

        // Only index 0 is read, so any further requested names get no entry in the result.
        oAttList.add(astrAttributes[0], "");

        return oAttList;
    }

    public AttributeList setAttributes(AttributeList oAttributes)
            throws OperationException, MBeanException
    {
        // The AdminStatus entry goes into the list passed in by the caller, before that list is
        // handed to create.
        oAttributes.add(new Attribute("AdminStatus", new Integer(2)));
        // The resource must be an XmlRpcResource, or the cast throws ClassCastException.
        MOID createdLag = ((XmlRpcResource) resource).create("no.dravivio.im.vines.bridge.LinkAggregation", null, oAttributes);
        updateTree(createdLag);

        // The created MOID is used only for the tree update; the caller gets null back.
        return null;
    }

    private void updateTree(MOID lag)
    {
        MOID bridgeMoid = new MOID("no.dravivio.im.vines.bridge.LAGFolder", "lagFolder", moid.getResourceId());
        QueryPath queryPath = new QueryPath(bridgeMoid, lag);

        // run discards any exception from the query, so a failed refresh never makes creation
        // fail.
        RelationDBUpdater treeUpdater = new RelationDBUpdater(queryPath, context.getResource());
        Thread updateThread = new Thread(treeUpdater);
        updateThread.start();
    }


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
