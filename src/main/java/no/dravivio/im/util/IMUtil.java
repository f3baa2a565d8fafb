package no.dravivio.im.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import no.dravivio.common.ContextManager;
import no.dravivio.common.Env;
import no.dravivio.common.IncExFilter;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.resource.TemplateResource;
import no.dravivio.im.IMLookup;
import no.dravivio.im.util.builders.ConfigurationReader;
import no.dravivio.im.util.builders.MocBuilder;
import no.dravivio.im.util.builders.TemplateBuilder;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;

/**
 * Simple utility class to simplify access to management server.
 */
public class IMUtil {
    private static IMUtil instance = null;
    private static final Logger log = Logger.getLogger(IMUtil.class);
    private static final String ID = "Id";
    private static final String DELIMITER = ".";

    public static String resRoot = "../res/";
    public static String configRoot = resRoot + "config/";

    private ManagementServer mgtService = null;
    private RelationService relService = null;
    private ServiceLocator sLocator = null;

    private IMUtil() {
        // The field is set before connect() and the resource loading run, so a getInstance() call
        // made during that work returns this object instead of building a second one.
        instance = this;
        connect();

        // initialize and load the resource service
        if (!ResourceService.isCreated()) {
            ResourceService.create();
            ResourceService.getInstance().addResource("RepositoryObject", new TemplateResource());
            ConfigurationReader cfgReader = new ConfigurationReader(new TemplateBuilder());
            cfgReader.parseAll(configRoot, ".moc.templates.xml", true);
            cfgReader = new ConfigurationReader(new MocBuilder());
            cfgReader.parseAll(configRoot, ".moc.xml", true);
        }
    }

    /**
     * Get instance of IMUtil singleton instance.
     *
     * @return IMUtil singleton
     */
    public static IMUtil getInstance() {
        // This check is not synchronized, so two threads calling getInstance() for the first time
        // can each construct an instance and each run connect().
        if (instance == null) {
            new IMUtil();
        }

        return instance;
    }

    private void connect() {
        // connect() is a no-op once mgtService is set, so relService and sLocator are looked up
        // together only on the first call.
        if (mgtService == null) {
            // The lookup names come from Env, with "ManagementServer" and "RelationService" as the
            // defaults when the keys are absent.
            String mgt = Env.getInstance().getString("resources.ManagementServer", "ManagementServer");
            String rel = Env.getInstance().getString("resources.RelationService",
                    "RelationService");

            sLocator = ServiceLocator.getInstance();

            mgtService = (ManagementServer) sLocator.lookup(mgt, true);
            relService = (RelationService) sLocator.lookup(rel, true);
        }
    }

    /**
     * Get the associated <code>no.dravivio.mgt.ManagementServer</code> instance.
     *
     * @return <code>no.dravivio.mgt.ManagementServer</code> instance.
     */
    public ManagementServer getMgtService() {
        return mgtService;
    }

    /**
     * Get the associated <code>no.dravivio.common.as.ServiceLocator</code> instance.
     *
     * @return <code>no.dravivio.common.as.ServiceLocator</code> instance.
     */
    public ServiceLocator getServiceLocator() {
        return sLocator;
    }

    /**
     * Get the associated <code>no.dravivio.mgt.relation.RelationService</code> instance.
     *
     * @return <code>no.dravivio.mgt.relation.RelationService</code> instance.
     */
    public RelationService getRelationService() {
        return relService;
    }

    /**
     * Get the associated <code>no.dravivio.mgt.MOID</code> for a given class name.
     *
     * @param className the class name to get MOID for.
     * @return <code>no.dravivio.mgt.MOID</code> instance.
     */
    public MOID getMOID(String className) throws ClassNotFoundException {
        return getMBeanProxy(className).getId();
    }

    /**
     * Get the associated <code>no.dravivio.mgt.Mo</code> for a given class name.
     *
     * @param className the class name to get <code>no.dravivio.mgt.Mo</code> instance for.
     * @return <code>no.dravivio.mgt.Mo</code> instance.
     */
    public Mo getMBeanProxy(String className) throws ClassNotFoundException {
        if (mgtService == null) {
            connect();
        }

        // A MOID with only the class name set works as a query pattern, and the first match wins
        // when several instances exist.
        MOID moid = new MOID(className, null, (RID) null);
        MOIDList list = mgtService.queryMBeans(moid);
        if (list != null && list.size() > 0) {
            return MBeanProxy.createInstance(list.get(0), mgtService);
        }

        throw new ClassNotFoundException("No instance found!");
    }

    /**
     * Get the associated <code>no.dravivio.mgt.Mo</code> for a given <code>no.dravivio.mgt.MOID</code>.
     *
     * @param moid the <code>no.dravivio.mgt.MOID</code> to get <code>no.dravivio.mgt.Mo</code> instance for.
     * @return <code>no.dravivio.mgt.Mo</code> instance.
     */
    public Mo getMBeanProxy(MOID moid) throws ClassNotFoundException {
        if (mgtService == null) {
            connect();
        }

        // check if properly set
        if (moid.getClassname() == null || moid.getObjectId() == null
                || moid.getResourceId() == null) {
            MOIDList list = mgtService.queryMBeans(moid);
            moid = (list != null && list.size() > 0) ? list.get(0) : null;
        }
        if (moid != null) {
            return MBeanProxy.createInstance(moid, mgtService);
        }
        return null;
    }


    /**
     * If an class attribute is of type AttRef then getContext() will return MOID...<br>
     * This utilites takes 'A.B.C' and will return C's MOID by looking up/dereference all
     * each AttRef along the way.
     *
     * @param moid a MOID to start from
     * @param name name of attribute
     * @return MOID of described attribute, example attribute A.B.C will return the MOID associated for C, null if neither.
     */
    public MOID getMOID(MOID moid, String name) {
        // Each dot-separated token is read on the current MOID, and when its value is an AttRef
        // the walk moves on to the referenced MOID. For "A.B.C", A and B are dereferenced and C is
        // read on B's target.
        StringTokenizer tokenizer = new StringTokenizer(name, DELIMITER);
        try {
            while (tokenizer.hasMoreTokens()) {
                name = tokenizer.nextToken();

                Object value = mgtService.getAttribute(moid, name);
                if (value == null) {
                    return null;
                }

                // A token whose value is not an AttRef leaves moid unchanged, so the walk keeps
                // reading the following tokens on the same MO.
                if (value instanceof AttRef) {
                    moid = ((AttRef) value).getMoid();
                }
            }
        } catch (MBeanException e) {
            // Here name holds the token that failed, not the full dotted path.
            throw new ApplicationException(
                    "Faild getting attribute " + name + " on MO "
                            + moid.toString(), e);
        }

        return moid;
    }

    /**
     * Get batch of children MOID's associated matching of given <code>no.dravivio.mgt.MOID</code>
     * matching a predefined type.<br>
     *
     * @param moid relation mo
     * @param type type of children, "*" for any
     * @return children MOID's, or null if none
     */
    public MOID[] getChildren(MOID moid, String type) {
        try {
            // Table MBeans list their rows directly, while other MOs get their children from
            // "parent"-to-"child" relations.
            if (isTable(moid)) {
                AxxMBTableMBean tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(moid, mgtService);
                return tableBean != null ? tableBean.getRows() : null;
            } else {
                RelationResult res[] =
                        relService.getReferencedMBeans("*",
                                "parent", moid,
                                "child", type);
                if (res == null) {
                    return null;
                }

                MOID rows[] = new MOID[res.length];
                for (int i = 0; i < res.length; i++) {
                    rows[i] = res[i].getMOID();
                }
                return rows;
            }
        } catch (RelationNotFoundException e) {
            throw new ApplicationException("Relations for for MO "
                    + moid.toString()
                    + " could not be found:"
                    + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new ApplicationException("No proxy class for table " + moid, e);
        }
    }

    /**
     * Get all children MOID's associated matching of given <code>no.dravivio.mgt.MOID</code>
     *
     * @param moid relation mo
     * @return children MOID's, or null if none
     */
    public MOID[] getChildren(MOID moid) {
        return getChildren(moid, "*");
    }

    /**
     * Get all parent MOID's associated matching of given <code>no.dravivio.mgt.MOID</code>
     *
     * @param moid relation mo
     * @param type type of parent, "*" for any
     * @return array of parent MOID's
     */
    public MOID[] getParents(MOID moid, String type) throws Exception {
        RelationResult res[] =
                relService.getReferencedMBeans("*",
                        "child", moid,
                        "parent", type);
        if (res != null) {
            MOID rows[] = new MOID[res.length];
            for (int i = 0; i < res.length; i++) {
                rows[i] = res[i].getMOID();
            }
            return rows;
        }
        return null;
    }

    /**
     * Get associated array of <code>no.dravivio.mgt.MOID</code>'s for a given  <code>no.dravivio.mgt.MOID</code>.
     *
     * @param moid the <code>no.dravivio.mgt.MOID</code> to get parents for.
     * @return array of <code>no.dravivio.mgt.MOID</code>.
     */
    public MOID[] getParents(MOID moid) throws Exception {
        return getParents(moid, "*");
    }

    /**
     * This is a conveinence method, attributes can be deep or shallow.<br>
     * If `attr` of type AttRef, then getContext() will return MOID...<br>
     * This utilites allow you to access fields beneth AttRef classes using
     * a dot deliminated string: 'A.B.C.D.E...'
     *
     * @param moid relation mo
     * @param name name of attribute
     * @return value of field, null if not found
     */
    public Object getAttribute(MOID moid, String name) {
        // For "A.B.C" this resolves the MO reached through A and B and then reads C on it; a null
        // from that walk makes the method return null.
        if (name.indexOf(DELIMITER) != -1) {
            moid = getMOID(moid, name.substring(0, name.lastIndexOf(DELIMITER)));
            name = name.substring(name.lastIndexOf(DELIMITER) + 1);
        }

        try {
            if (moid == null) {
                return null;
            }
            return mgtService.getAttribute(moid, name);
        } catch (MBeanException e) {
            throw new ApplicationException("Failed getting " +
                    "attribute " + name +
                    " on MO " + moid.toString(), e);
        }
    }

    /**
     * Get batch of attribute value objects associated for a <code>no.dravivio.mgt.MOID</code>
     * matching a set of given attributes described in a no.dravivio.common.IncExFilter.<br>
     *
     * @param filter include/exclude filter, null to include all.
     * @param moid   interesting MOID.
     * @return <code>java.util.Map</code> of (key, value) attributes, or null if none
     */
    public Map getAttributes(MOID moid, IncExFilter filter, boolean sorted) {
        //make sure it's connected...
        if (mgtService == null) {
            connect();
        }

        OrderedMap ret = null;
        MBeanInfo info = null;
        try {
            info = mgtService.getMBeanInfo(moid);
        } catch (ReflectionException e) {
            throw new ApplicationException("Could not retrieve MBean info for" +
                    " MO " + moid.toString(), e);
        }
        if (info != null) {
            ret = new OrderedMap();
            MBeanAttributeInfo attr[] = info.getAttributes();
            boolean valid = true;
            if (attr != null) {
                String n[] = null;
                // A filter type of NONE means no filtering, and EXCLUDE inverts containsKey into an
                // exclude list, so any other type acts as an include list.
                if (filter != null && filter.getType() != IncExFilter.NONE) {
                    ArrayList<String> tmp = new ArrayList<String>();
                    String name;
                    int type = filter.getType();
                    for (int i = 0; i < attr.length; i++) {
                        name = attr[i].getName();
                        valid = filter.containsKey(name);
                        //invert for exclude...
                        if (type == IncExFilter.EXCLUDE) {
                            valid = !valid;
                        }
                        //include... 
                        if (valid) {
                            tmp.add(name);
                        }
                    }
                    n = new String[tmp.size()];
                    for (int i = 0; i < n.length; i++) {
                        n[i] = tmp.get(i);
                    }
                } else {
                    n = new String[attr.length];
                    for (int i = 0; i < n.length; i++) {
                        n[i] = attr[i].getName();
                    }
                }

                try {
                    // Fetching all selected names in one call saves a round trip per attribute,
                    // but a failure leaves ret empty (or partly filled) and is only logged.
                    AttributeList list = mgtService.getAttributes(moid, n);
                    Attribute a;
                    for (int i = 0; i < list.size(); i++) {
                        a = list.getAttribute(i);
                        ret.put(a.getName(), a.getValue());
                    }
                    // We make sure id is first attribute if exists...
                    Object value;
                    // The map is rebuilt so that "Id" comes first while the remaining attributes
                    // keep the server's order.
                    if ((value = ret.remove(ID)) != null) {
                        OrderedMap tmp = new OrderedMap();
                        tmp.put(ID, value);
                        tmp.putAll(ret);
                        ret = tmp;
                    }
                } catch (Exception e) {
                    // Skip attributes that we cant get values for
                    log.error("Unable to get attributes for MOID " + moid, e);
                }
            }
        }

        // Check if we need to order
        if (sorted && ret != null) {
            // Get a list of all keys
            ArrayList<String> list = new ArrayList<String>(ret.keySet());
            // Order
            Collections.sort(list);
            // Make sure "Id" is first, if it exists
            if (list.remove(ID)) {
                list.add(0, ID);
            }
            // Create a new OrderedMap with keys in the correct order
            OrderedMap newMap = new OrderedMap();
            Iterator<String> i = list.iterator();
            while (i.hasNext()) {
                String id = i.next();
                newMap.put(id, ret.get(id));
            }

            // Set new map to return value
            ret = newMap;
        }
        return ret;
    }

    public Map getAttributes(MOID moid, IncExFilter filter) {
        return getAttributes(moid, filter, false);
    }

    /**
     * Get batch of attribute value objects associated for a <code>no.dravivio.mgt.MOID</code>.<br>
     *
     * @param moid interesting MOID.
     * @return <code>java.util.Map</code> of (key, value) attributes, or null if none
     */
    public Map getAttributes(MOID moid) {
        return getAttributes(moid, (IncExFilter) null);
    }

    /**
     * This help method help decide if we are dealing with a
     * AxxMBTableMBean or AxxMBTable.
     *
     * @param moid the associated MOID to look for
     * @return true : if MBean is of type table, false = otherwise
     */
    public boolean isTable(MOID moid) {
        boolean ret = false;
        if (moid != null) {
            try {
                // A class name that cannot be loaded in this JVM counts as not a table, even when
                // the server-side MBean is one.
                Class clazz = Class.forName(moid.getClassname());
                if (AxxMBTableMBean.class.isAssignableFrom(clazz)) {
                    ret = true;
                }
            } catch (ClassNotFoundException e) {
                // unknown class is not a table
            }
        }

        return ret;
    }

    /**
     * Method takes a map of name value field pairs converts it to AttributeList
     * and calls MBean.setAttributes() can be used to reduce the number of
     * roundtrips between client & server.
     *
     * @param moid       interesting MOID.
     * @param attributes name value pairs
     */
    public void setAttributes(MOID moid, Map<String,Object> attributes)
            throws Exception {
        AttributeList list = mapToAttributeList(attributes);
        mgtService.setAttributes(moid, list);
    }

    /**
     * Utility method map to an AttributeList
     *
     * @param map a map to be converted
     * @return AttributeList representation of Map
     */
    public AttributeList mapToAttributeList(Map<String,Object> map) {
        AttributeList list = new AttributeList();
        String key;
        Object value;
        // The attribute order follows the map's own iteration order.
        for (Iterator<String> i = map.keySet().iterator(); i.hasNext();) {
            key = i.next();
            value = map.get(key);
            list.add(new Attribute(key, value));
        }

        return list;
    }

    private static String REMOTE_MODULE_CLASS = "no.dravivio.im.RemoteModule";

    /**
     * Retrieves all remote modules associated with a network element
     *
     * @param ne Network element
     * @return <code>no.dravivio.mgt.MOIDList</code> of available remote modules.
     */
    public MOIDList getRemoteModules(MOID ne) {
        return getRemoteModules(ne.getResourceId());
    }

    /**
     * Retrieves all remote modules associated with a network element
     *
     * @param rid Network element resource id
     * @return <code>no.dravivio.mgt.MOIDList</code> of available remote modules.
     */
    public MOIDList getRemoteModules(RID rid) {
        return mgtService.queryMBeans(new MOID(REMOTE_MODULE_CLASS, null, rid));
    }

    /**
     * This is a conveinence method, attributes can be deep or shallow.<br>
     * If `attr` of type AttRef, then getContext() will return MOID...<br>
     * This utilites allow you to access fields beneth AttRef classes using
     * a dot deliminated string: 'A.B.C.D.E...'
     *
     * @param moid  MOID to retrive attribute from
     * @param name  name of attribute
     * @param value new value of attribute
     */
    public void setAttribute(MOID moid, String name, Object value)
            throws Exception {
        // Dotted names are resolved the same way as in getAttribute, so the value is written on
        // the MO at the end of the AttRef chain.
        if (name.indexOf(DELIMITER) != -1) {
            moid = getMOID(moid, name.substring(0, name.lastIndexOf(DELIMITER)));
            name = name.substring(name.lastIndexOf(DELIMITER) + 1);
        }

        mgtService.setAttribute(moid, new Attribute(name, value));
    }

    public boolean isFeatureEnabled(MOID eq, String id) {
        return mgtService.isEnabled(eq, id);
    }

    public String getNeType(MOID moid) {
        return mgtService.getEquipmentType(moid.getResourceId());
    }

    /**
     * This method will help you retrieve the networkelement moid associated with
     * a given child moid<br>   
     *
     * @param moid MOID of an interesting child object of a NetworkElement
     * @return MOID of the NetworkElement
     */
    public MOID getNe(MOID moid) {
        MOIDList list = IMLookup.getNeRoots();
        if (list != null) {
            RID rid = moid.getResourceId();
            int num = list.size();
            for (int i = 0; i < num; i++) {
                MOID item = list.get(i);
                RID irid = item.getResourceId();
                // A network element root matches when its resource id compares equal to the
                // child's, and the first such root is returned.
                if (irid != null && irid.compareTo(rid) == 0) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Translates MOID object to human readable label.
     *
     * @param moid the MOID to label
     * @return the resolved label, or null if moid is null
     */
    public String getLabel(MOID moid) {
        String label = null;
        if (moid != null) {
            String labelCode, className = moid.getClassname();
            // The return value is discarded, so this call has no effect on the label.
            getMgtService().getEquipmentType(moid.getResourceId());

            // load defeultConfiguration
            Env defaults = (Env) ResourceService.getInstance().getResource("RepositoryObject", "default");
            if (className != null) {
                // The class-specific template is tried first, then the variant fetched with a null
                // third argument, then the "default" template.
                Env e = (Env) ResourceService.getInstance().getResource("RepositoryObject", className);
                labelCode = e.getString("label");
                if (labelCode == null) {
                    e = (Env) ResourceService.getInstance().getResource("RepositoryObject", className, null);
                    labelCode = e.getString("label");
                    if (labelCode == null) {
                        labelCode = defaults.getString("label");
                    }
                }

                if (labelCode != null) {
                    MOIDContext context = new MOIDContext(moid);
                    label = ContextManager.resolveContext(labelCode, context, false);
                }

                // If value is unknown we use the fallback label, or the object id
                if (label != null && label.indexOf("[?]") > -1) {
                    labelCode = e.getString("fblabel");
                    if (labelCode != null) {
                        MOIDContext context = new MOIDContext(moid);
                        label = ContextManager.resolveContext(labelCode, context, false);
                    } else {
                        label = (moid.getObjectId().toString());
                    }
                }
            }

            // A null label here, for example when no template defines "label", falls back to the
            // object id.
            if (label == null) {
                label = moid.getObjectId().toString();
            }
        }
        return label;
    }

    public boolean isSimulator(RID rid) {
        MOID query = new MOID("no.dravivio.im.AXXMETRO.device.Device", null, rid);
        MOIDList list = getMgtService().queryMBeans(query);
        // Only an exactly single Device match is inspected; a value ending in "SIMULATOR" marks a
        // simulator, and any failure, including a null brand, yields false.
        if (list != null && list.size() == 1) {
            try {
                String value = (String) getAttribute(list.get(0), "NEInfo.NeBrand");
                if (value.endsWith("SIMULATOR")) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                log.debug("isSimulator", e);
            }
        }
        return false;
    }

    /**
     * True if equipment is connected....
     */
    public boolean isEquipmentConnected(MOID moid) {
        boolean rc = false;
        if (null != moid && null != moid.getResourceId()) {
            // MOs on the "DBResource" resource always count as connected without querying the
            // equipment.
            if ("DBResource".equals(moid.getResourceId().getId())) {
                rc = true; // This is DB...
            } else {
                MOID root = IMLookup.getNeMoid(moid);
                if (null != root) {
                    try {
                        Boolean connected = (Boolean) getMgtService().getAttribute(root,
                                "Connected");
                        rc = connected.booleanValue();
                    } catch (MBeanException me) {
                        rc = false;
                    }
                }
            }
        } else {
            rc = false; // This is equipment, but info is missing... Assume not connected..
        }

        return rc;
    }
}
