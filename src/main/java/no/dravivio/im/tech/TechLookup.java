/*
 * Looks up managed objects on the management server and wraps them in typed proxies. Instance
 * queries select objects of one class tied to a resource id, while child queries walk one step
 * down from a parent MOID. The proxy variants then load the class name plus MBean as the proxy
 * interface and build proxies through MBeanProxy. The slot and port lookups build on these by
 * scanning the returned proxies for a matching number. A lazily created singleton also keeps a map
 * from RID to IShelfModel, filled by the register and unregister calls and read by getShelfUtil.
 */
package no.dravivio.im.tech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.im.IMLookup;
import no.dravivio.im.tech.shelf.EquipmentRootMBean;
import no.dravivio.im.tech.shelf.IShelfModel;
import no.dravivio.im.tech.shelf.PortMBean;
import no.dravivio.im.tech.shelf.SlotMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

public class TechLookup implements IMC
{
    /**
     * Logger
     */
    private static Logger log = Logger.getLogger();

    /**
     * Lookup of IShelfModels for Devices.
     */
    private Map<RID, IShelfModel> shelfModels = new HashMap<RID, IShelfModel>();

    /**
     * Singleton instance.
     */
    private static TechLookup INSTANCE;

    /**
     * Singleton implementation.
     */
    public static synchronized TechLookup getInstance()
    {
        // The synchronized modifier makes concurrent first callers share one instance instead of
        // each creating its own.
        if (INSTANCE == null)
        {
            INSTANCE = new TechLookup();
        }
        return INSTANCE;
    }


    /**
     * A second registration for an equal RID replaces the first model.
     */
    public void registerShelfModel(IShelfModel shelfModel, RID rid)
    {
        shelfModels.put(rid, shelfModel);
    }


    /**
     * Removing a RID that was never registered has no effect.
     */
    public void unregisterShelfModel(RID rid)
    {
        shelfModels.remove(rid);
    }


    /**
     * Returns null, after logging a warning, when no model is registered for the RID.
     */
    public static IShelfModel getShelfUtil(RID rid)
    {
        IShelfModel shelfModel = TechLookup.getInstance().shelfModels.get(rid);
        if (shelfModel == null)
        {
            log.warn("No IShelfModel registered for " + rid);
        }
        return shelfModel;
    }


    public static EquipmentRootMBean[] getEquipmentRoots()
    {
        // The array cast relies on MBeanProxy.createInstances returning an array typed by the
        // interface it is given.
        return (EquipmentRootMBean[]) proxyInstanceQuery(CN_EQROOT, null);
    }


    public static SlotMBean[] getSlots(MOID neRoot)
    {
        return (SlotMBean[]) proxyInstanceQuery(CN_SLOT, neRoot.getResourceId());
    }


    /**
     * Scans every slot of the resource and returns the first whose number equals slotNumber, or
     * null if none matches; a null slot number would throw NullPointerException on unboxing.
     */
    public static SlotMBean getSlot(int slotNumber, RID rid)
    {
        SlotMBean[] mos = (SlotMBean[]) proxyInstanceQuery(CN_SLOT, rid);
        SlotMBean slotBean = null;
        for (int i = 0; i < mos.length; i++)
        {
            SlotMBean bean = mos[i];
            if (slotNumber == bean.getSlotNumber().intValue())
            {
                slotBean = bean;
                break;
            }
        }
        return slotBean;
    }


    public static PortMBean getPort(int slotNumber, int portNumber, RID rid)
    {
        PortMBean portBean = null;
        // Returns null when the slot or the port is absent. The loop condition stops at the first
        // match, so ports numbered 1, 2, 2 with portNumber 2 yield the second entry.
        SlotMBean slot = getSlot(slotNumber, rid);
        if (slot != null)
        {
            MOID slotMoid = slot.getId();
            PortMBean[] ports = getPorts(slotMoid);
            for (int i = 0; i < ports.length && portBean == null; i++)
            {
                PortMBean bean = ports[i];
                if (portNumber == bean.getPortNumber().intValue())
                {
                    portBean = bean;
                }
            }
        }
        return portBean;
    }


    public static PortMBean[] getPorts(MOID slotMoid)
    {
        // Direct children of the slot take precedence, so a slot with any direct port never
        // reports ports held in its port groups.
        PortMBean[] mos = (PortMBean[]) childrenProxyQuery(slotMoid, CN_PORT);

        // no ports under slot, lets look if there is any portgroups...
        if (mos.length == 0)
        {
            // Collects the ports of each port group, in query order, into one array; with no
            // groups, the result stays empty.
            MOIDList portGroups = childrenQuery(slotMoid, CN_PORTGROUP);
            List<PortMBean> portMbeans = new ArrayList<PortMBean>();
            for (MOID portGroupMoid : portGroups)
            {
                PortMBean[] tmp = (PortMBean[]) childrenProxyQuery(portGroupMoid, CN_PORT);
                portMbeans.addAll(Arrays.asList(tmp));
            }
            mos = portMbeans.toArray(new PortMBean[portMbeans.size()]);
        }

        return mos;
    }


    public static Mo[] proxyInstanceQuery(String classname, RID rid)
    {
        ManagementServer ms = getMS();

        MOIDList list = instanceQuery(classname, rid);

        // The proxy interface is found by naming convention, for example CN_SLOT becomes
        // no.dravivio.im.tech.shelf.SlotMBean; a missing interface is rethrown as
        // EnvironmentException.
        String intfClassname = classname + "MBean";
        Class<?> intfClass = Mo.class;
        try
        {
            intfClass = Class.forName(intfClassname);
        } catch (ClassNotFoundException cnfe)
        {
            throw new EnvironmentException(cnfe.getMessage(), cnfe);
        }

        // Builds one proxy per MOID returned by the instance query, all bound to the interface
        // loaded above.
        Mo[] mos = MBeanProxy.createInstances(list, ms, intfClass);

        return mos;
    }


    public static MOIDList instanceQuery(String classname, RID rid)
    {
        ManagementServer ms = getMS();

        // A one-element path matches on a filter MOID built from only the class name and the given
        // resource id.
        MOID filter = new MOID(classname, null, rid);
        QueryPathElement elt1 = new QueryPathElement(null, null, null, filter, null, true);
        QueryPath queryPath = new QueryPath(new QueryPathElement[] { elt1 });
        MOIDList result = ms.queryMBeans(queryPath);

        return result;
    }


    public static MOIDList childrenQuery(MOID parent, String childrenClassname)
    {
        ManagementServer ms = getMS();

        // The first element anchors the path at the parent, and the second filters the next step
        // by class name alone; no relation name is given, unlike in childrenProxyQuery.
        QueryPathElement elt1 = new QueryPathElement(null, null, null, parent, null);

        MOID childrenFilter = new MOID(childrenClassname, null, null);
        QueryPathElement elt2 = new QueryPathElement(null, null, null, childrenFilter, null, true);

        QueryPath queryPath = new QueryPath(new QueryPathElement[] { elt1, elt2 });
        MOIDList result = ms.queryMBeans(queryPath);

        return result;
    }


    public static Mo[] childrenProxyQuery(MOID parent, String childrenClassname)
    {
        ManagementServer ms = getMS();

        // The path follows AXXRelation from the parent role to the child role and then filters the
        // children by class.
        QueryPathElement elt1 = new QueryPathElement("AXXRelation", "parent", "child", parent, null);

        MOID childrenFilter = new MOID(childrenClassname, null, null);
        QueryPathElement elt2 = new QueryPathElement("AXXRelation", null, null, childrenFilter, null, true);

        QueryPath queryPath = new QueryPath(new QueryPathElement[] { elt1, elt2 });
        MOIDList list = ms.queryMBeans(queryPath);

        Class<?> intfClass = Mo.class;
        // With a null class name the proxies use the plain Mo interface instead of a
        // class-specific one.
        if (childrenClassname != null)
        {
            String intfClassname = childrenClassname + "MBean";
            try
            {
                intfClass = Class.forName(intfClassname);
            } catch (ClassNotFoundException cnfe)
            {
                throw new EnvironmentException(cnfe.getMessage(), cnfe);
            }
        }

        Mo[] mos = MBeanProxy.createInstances(list, ms, intfClass);

        return mos;
    }


    /**
     * Each query fetches the server again from IMLookup; no reference is kept here.
     */
    private static ManagementServer getMS()
    {
        return IMLookup.getMS();
    }
}
