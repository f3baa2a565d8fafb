/*
 * Provides one shared helper, created lazily. It holds the management server, relation service and
 * service locator found when it is built, and makes sure a ResourceService exists with a
 * TemplateResource registered under "RepositoryObject". Most lookups and attribute calls pass
 * straight to IMUtil. getAttributes reads MBean metadata from the management server, narrows the
 * attribute names with a BSFilter, fetches the values and reorders them so Id comes first.
 * getIPAddresses and getIPAddressesString read an element's interface addresses through
 * getAttribute and getMBeanProxy, and getBusinessRule combines rule definitions into one
 * composite.
 */
package no.dravivio.bs.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.resource.TemplateResource;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.rule.BusinessRuleDefinition;
import no.dravivio.mgt.rule.DefaultCompositeRule;
import no.dravivio.mgt.rule.inf.IBusinessRule;

public class BSUtil {

    /**
     * The private constructor sets this itself, so getInstance reads it back after calling new
     * instead of keeping the new object.
     */
    private static BSUtil instance = null;
    private static final Logger log = Logger.getLogger(BSUtil.class);
    private static final String ID = "Id";

    public static String resRoot = "../res/";
    /**
     * This is computed once from resRoot when the class is initialised, so a later change to
     * resRoot does not change it.
     */
    public static String configRoot = resRoot + "config/";

    private ManagementServer mgtService = null;
    private RelationService relService = null;
    private ServiceLocator sLocator = null;

    private BSUtil() {
        instance = this;

        connect();

        // Creates and registers the ResourceService only when none exists yet; an existing one is
        // left as it is, with its resources.
        if (!ResourceService.isCreated()) {
            ResourceService.create();
            ResourceService.getInstance().addResource("RepositoryObject", new TemplateResource());
        }
    }

    public static BSUtil getInstance() {
        if (instance == null) {
            new BSUtil();
        }

        return instance;
    }

    /**
     * Does nothing once mgtService is set. Otherwise it reads the service names from Env, falling
     * back to "ManagementServer" and "RelationService", and looks both up through the locator.
     */
    private void connect() {
        if (mgtService == null) {
            String mgt = Env.getInstance().getString("resources.ManagementServer", "ManagementServer");
            String rel = Env.getInstance().getString("resources.RelationService", "RelationService");

            sLocator = ServiceLocator.getInstance();
            mgtService = (ManagementServer) sLocator.lookup(mgt, true);
            relService = (RelationService) sLocator.lookup(rel, true);
        }
    }

    public ManagementServer getMgtService() {
        return mgtService;
    }

    public ServiceLocator getServiceLocator() {
        return sLocator;
    }

    public RelationService getRelationService() {
        return relService;
    }

    public MOID getMOID(String classname) throws ClassNotFoundException {
        return getMBeanProxy(classname).getId();
    }

    public Mo getMBeanProxy(String classname) throws ClassNotFoundException {
        return IMUtil.getInstance().getMBeanProxy(classname);
    }

    public Mo getMBeanProxy(MOID moid) throws ClassNotFoundException {
        return IMUtil.getInstance().getMBeanProxy(moid);
    }

    public MOID getMOID(MOID parent, String display) throws Exception {
        return IMUtil.getInstance().getMOID(parent, display);
    }

    public MOID[] getChildren(MOID parent, String type) throws Exception {
        return IMUtil.getInstance().getChildren(parent, type);
    }

    public MOID[] getChildren(MOID parent) throws Exception {
        return getChildren(parent, "*");
    }

    public Object getAttribute(MOID moid, String name) {
        return IMUtil.getInstance().getAttribute(moid, name);
    }

    /**
     * Returns the attributes of moid as names mapped to values. Id is moved to the front when
     * present, and if sort is set the other names follow it in ascending order.
     */
    public Map getAttributes(MOID moid, BSFilter filter, boolean sort) throws Exception {
        if (mgtService == null) {
            connect();
        }

        // Stays null when the management server has no MBean info for moid.
        OrderedMap result = null;
        MBeanInfo info = mgtService.getMBeanInfo(moid);

        if (info != null) {
            result = new OrderedMap();

            MBeanAttributeInfo mbai[] = info.getAttributes();
            boolean valid = true;

            if (mbai != null) {
                String names[] = null;

                // Applies the same include/exclude rule as BSFilter.isValid to each name the MBean
                // declares. Example: for declared Id, Name and Speed, an EXCLUDE filter holding
                // Speed gives Id and Name, and an INCLUDE filter holding Name gives only Name.
                if (filter != null && filter.getType() != filter.NO_FILTER) {
                    String name;
                    int type = filter.getType();
                    ArrayList data = new ArrayList();

                    for (int i = 0; i < mbai.length; i++) {
                        name = mbai[i].getName();
                        valid = filter.containsKey(name);

                        if (type == filter.EXCLUDE) {
                            valid = !valid;
                        }

                        if (valid) {
                            data.add(name);
                        }
                    }

                    names = new String[data.size()];

                    for (int i = 0; i < names.length; i++) {
                        names[i] = (String) data.get(i);
                    }
                } else {
                    // With no filter, or a NO_FILTER one, every declared attribute name is
                    // requested.
                    names = new String[mbai.length];

                    for (int i = 0; i < names.length; i++) {
                        names[i] = mbai[i].getName();
                    }
                }

                // A failure here is logged and swallowed, so the caller gets whatever entries were
                // added before it, possibly an empty map.
                try {
                    AttributeList list = mgtService.getAttributes(moid, names);
                    Attribute a;

                    for (int i = 0; i < list.size(); i++) {
                        a = list.getAttribute(i);
                        result.put(a.getName(), a.getValue());
                    }

                    Object o;

                    // Rebuilds the map with Id inserted first and the remaining entries added
                    // after it, so Id leads the result.
                    if ((o = result.remove(ID)) != null) {
                        OrderedMap m = new OrderedMap();

                        m.put(ID, o);
                        m.putAll(result);
                        result = m;
                    }
                } catch (Exception e) {
                    log.error("Unable to get attributes for MOID " + moid, e);
                }
            }
        }

        // Sorts the names in natural String order, then moves Id to the head. Example: Name, Id,
        // Alarm sorts to Alarm, Id, Name and ends as Id, Alarm, Name.
        if (sort) {
            ArrayList sortable = new ArrayList(result.keySet());
            Collections.sort(sortable);

            if (sortable.remove(ID)) {
                sortable.add(0, ID);
            }

            OrderedMap map = new OrderedMap();
            Iterator i = sortable.iterator();
            String id;

            while (i.hasNext()) {
                map.put(id = (String) i.next(), result.get(id));
            }

            result = map;
        }

        return result;
    }

    public Map getAttributes(MOID moid, BSFilter filter) throws Exception {
        return getAttributes(moid, filter, false);
    }

    public Map getAttributes(MOID moid) throws Exception {
        return getAttributes(moid, null, false);
    }

    /**
     * Wraps each definition's rule in one DefaultCompositeRule, passing rule parameters through
     * handleAttributesHook only when they are present; an empty array gives an empty composite.
     * Any Throwable while building is logged inside an EnvironmentException, and null is returned
     * instead of a partial rule.
     */
    public static IBusinessRule getBusinessRule(BusinessRuleDefinition[] brds) {
        Throwable t;
        String msg;

        try {
            DefaultCompositeRule compRule = new DefaultCompositeRule ();

            for (int i = 0; i < brds.length; i++) {
                IBusinessRule rule = brds[i].createBusinessRule ();

                if (brds[i].getRuleParams() != null) {
                    rule.handleAttributesHook (brds[i].getRuleParams());
                }

                compRule.addSimpleRule (rule);
            }

            return compRule;
        } catch (Throwable t2) {
            t = t2;
        }

        msg = "Unable to create business rule";
        log.error(msg, new EnvironmentException(msg, t));

        return null;
    }

    public void setAttributes(MOID moid, Map<String, Object> data) throws Exception {
        AttributeList list = mapToAttributeList(data);

        mgtService.setAttributes(moid, list);
    }

    public AttributeList mapToAttributeList(Map<String, Object> map) {
        return IMUtil.getInstance().mapToAttributeList(map);
    }

    public void setAttribute(MOID moid, String name, Object value) throws Exception {
        IMUtil.getInstance().setAttribute(moid, name, value);
    }

    /**
     * Returns one string per interface row. For the one class name checked here, or when the IP
     * instance is not found, it returns the resource id alone. It returns null when the table
     * reference or its rows are missing, or when a lookup fails first.
     */
    public String[] getIPAddresses(MOID moid) {
        String[] res = null;

        if ("no.dravivio.im.AXX155_R2.AXX155_R2".equals(moid.getClassname())) {
            return new String[] { moid.getResourceId().toString() };
        } else {
            try {
                // The IP object is addressed by its class name, the name "ip" and the same
                // resource id as the element.
                MOID ipMOID = new MOID("no.dravivio.im.AXXEDGE.ip.IP",
                        "ip", moid.getResourceId());
                TableRef t = null;

                try {
                    // InstanceNotFoundException is taken to mean the element has no IP table, so
                    // the resource id is returned as its only address.
                    t = (TableRef) getAttribute(ipMOID, "IpInterface");
                } catch (InstanceNotFoundException infe) {
                    // we asume that the IP table isn't present so
                    // we use the resource Id to refrence the NE
                    return new String[] { moid.getResourceId().toString() };
                }

                if (t != null) {
                    AxxMBTableMBean table = (AxxMBTableMBean) getMBeanProxy(t.getMoid());
                    MOID[] moids = table.getRows();

                    if (moids != null) {
                        // The array has one slot per row; a row whose InterfaceIpAddress is null
                        // leaves its slot null, and getIPAddressesString skips such slots.
                        res = new String[moids.length];
                        for (int i = 0; i < moids.length; i++) {
                            Object address = getAttribute(moids[i], "InterfaceIpAddress");

                            if (address != null) {
                                res[i] = address.toString();
                            }
                        }
                    }
                }
            } catch (OperationException e) {
                // All three handlers log the same message and fall through to return res, which
                // may still be null or only partly filled.
                log.error("Unable to locate IP Adresses!", e);
            } catch (ClassNotFoundException e) {
                log.error("Unable to locate IP Adresses!", e);
            } catch (Exception e) {
                log.error("Unable to locate IP Adresses!", e);
            }
        }

        return res;
    }

    /**
     * Builds a comma seperated list of IP adresses
     * @param moid MOID of element
     * @return comma seperated list of IP adresses, null none found
     */
    public String getIPAddressesString(MOID moid) {
        String str = null;
        String[] addresses = getIPAddresses(moid);

        if (addresses != null) {
            // Null entries are skipped and commas go only between present ones, so a, null, b
            // gives "a,b". An array holding only nulls gives an empty string, not null.
            StringBuffer buf = new StringBuffer();

            for (int k = 0; k < addresses.length; k++) {
                if (addresses[k] != null) {
                    if (buf.length() > 0) {
                        buf.append(",");
                    }
                    buf.append(addresses[k]);
                }
            }
            str = buf.toString();
        }

        return str;
    }

    public boolean isFeatureEnabled(MOID moid, String id) {
        return mgtService.isEnabled(moid, id);
    }

    public String getNeType(MOID moid) {
        return mgtService.getEquipmentType(moid.getResourceId());
    }

    public MOID getNe(MOID moid) {
        return IMUtil.getInstance().getNe(moid);
    }

    public String getLabel(MOID moid) {
        return IMUtil.getInstance().getLabel(moid);
    }

}
