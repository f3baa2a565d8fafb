package no.dravivio.client.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.bs.util.BSUtil;
import no.dravivio.client.appl.mgttree.MOIDTreeNode;
import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ContId;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.common.val.ConstraintRepositoryImpl;
import no.dravivio.im.CraftLoginModule;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.AxxUnit;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.SingleNotifListener;
import no.dravivio.mgt.notification.filter.TypeFilter;
import no.dravivio.mgt.query.AnyElement;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.rule.BusinessRuleDefinition;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.ui.UIAttributeInfo;
import no.dravivio.mgt.ui.UIAttributeInfoSet;
import no.dravivio.mgt.ui.UIClassInfo;
import no.dravivio.mgt.ui.UIClassRepository;

/**
 * Utility class to access management and equipment information.
 */

public class MgtUtil implements ICleanUp
{
    private static final String PROP_SYSTEM_TYPE        = "DesktopService.SystemType";
    private static final String PROP_CR_DEFAULT          = "ConstraintRepository.Default";
    private static final String SYSTEM_TYPE_LCT_STANDALONE = "LCT";
    private static final String SYSTEM_TYPE_LCT_CLIENT     = "LCTClient";

    private static final String ID = "Id";

    private final static String DELIMITER = ".";

    private final static String stringType = new String();
    private final static Integer integerType = new Integer(0);
    private final static Long longType = new Long(0L);
    private final static Boolean booleanType = new Boolean(false);

    // Log
    private final static Logger log = Logger.getLogger(MgtUtil.class);

    private static MgtUtil instance = null;

    private static String systemId;

    // Possible systems
    public final static int SYSTEM_CRAFT = 0;
    public final static int SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER = 3;

    private static int system = -1;

    private FaultManagerMBean faultManager = null;
    private NotificationHandler notificationHandler = null;
    private NotificationFilter neMgtFilter = new TypeFilter(NotificationType.NT_NE_MGT);

    private ManagementServer mgtService = null;
    private RelationService relService = null;
    private ServiceLocator sLocator = null;
    private ConstraintRepository constrService = null;

    private ArrayList<NeListener> neListeners = new ArrayList<NeListener>();

    private UIClassRepository uiClassRepository = null;

    /**
     * Dispatches NE add and remove notifications to every registered NeListener. It is registered
     * with the handler only while at least one listener exists, as managed by addNeListener and
     * removeNeListener.
     */
    private NotificationListener neMgtReceiver = new SingleNotifListener() {
        public void handleNotification(Notification notification, Object pb)
        {
            NeMgtNotification mgtNotif = (NeMgtNotification) notification;
            MOID moid = mgtNotif.getMeMoid();
            int type = mgtNotif.getMgtNotifType();

            // The listener count is read once before dispatch. A listener added while the loop
            // runs is not called for this notification.
            int num = neListeners.size();

            switch (type) {
            // NE_LEFT_DOMAIN and NE_ENTERED_DOMAIN replace the MOID with the notification source and
            // then deliberately fall through into NE_UNMANAGED and NE_MANAGED, so both pairs share
            // the same listener loop. Adding a break here would skip the listeners for them.
            case NeMgtNotification.NE_LEFT_DOMAIN:
                moid = (MOID) mgtNotif.getSource();
            case NeMgtNotification.NE_UNMANAGED: {
                if (log.isDebugEnabled()) {
                    log.debug("Ne removed: " + moid.getResourceId());
                }
                for (int i = 0; i < num; i++) {
                    neListeners.get(i).removeNe(moid);
                }
                break;
            }
            case NeMgtNotification.NE_ENTERED_DOMAIN:
                moid = (MOID) mgtNotif.getSource();
            case NeMgtNotification.NE_MANAGED: {
                if (log.isDebugEnabled()) {
                    log.debug("Ne added: " + moid.getResourceId());
                }
                for (int i = 0; i < num; i++) {
                    neListeners.get(i).addNe(moid);
                }
                break;
            }
            }
        }

    };

    /**
     * Private Constructor.
     */
    private MgtUtil()
    {
        // Singleton
        MgtUtil.instance = this;

        // Get good references
        connect();

        // State listener manager
        StateListenerManager.create();

        // System management utilities
        SysMgtUtil.create();
    }

    /**
     * Clean up task.
     */
    public void cleanUp()
    {
        if (notificationHandler != null) {
            notificationHandler.removeNotificationListener(neMgtReceiver);
        }

        StateListenerManager.getInstance().cleanUp();

        // Clearing the instance lets a later create() build a fresh one with new service
        // references.
        MgtUtil.instance = null;
    }

    /**
     * Creates a instance of MgtUtil if one does not already exist.
     */
    public static void create()
    {
        // The check is not synchronized. Two threads calling create at once can each construct an
        // instance, and the last one to assign wins.
        if (MgtUtil.instance == null) {
            new MgtUtil();
        }
    }

    /**
     * Get instance of MgtUtil. Must create it using "create" first.
     *
     * @return Instance of MgtUtil
     */
    public static MgtUtil getInstance()
    {
        return MgtUtil.instance;
    }

    /**
     * Looks up references for server services.
     */
    private void connect()
    {
        // mgtService acts as the "already connected" flag. Every lookup below runs at most once
        // per instance unless connect fails before mgtService is assigned.
        if (mgtService == null) {

            // These values should be initialized only once
            String mgt = Env.getInstance().getString("resources.ManagementServer", "ManagementServer");
            String rel = Env.getInstance().getString("resources.RelationService", "RelationService");
            String cm = Env.getInstance().getString("resources.ConfigManager", "ConfigManager");

            sLocator = ServiceLocator.getInstance();
            mgtService = (ManagementServer) sLocator.lookup(mgt, true);
            relService = (RelationService) sLocator.lookup(rel, true);

            ConfigManager confmgr = (ConfigManager) sLocator.lookup(cm, true);

            // The constraint set name comes from the current profile. "DEFAULT" is used when the
            // profile does not define ConstraintRepository.Default.
            String conSet = ApplicationRunner.getCurrentProfile().getProperty(PROP_CR_DEFAULT);
            if (conSet == null)
            {
                conSet = "DEFAULT";
            }

            constrService = (ConstraintRepository) confmgr.getContainer("constraints", conSet, true);

            notificationHandler = BSLookup.getClientSideNotificationHandler();
            faultManager = BSLookup.getFaultManager();

            // connect() registers activeNEListener itself, so the list is never empty after a
            // successful connect. The receiver therefore stays registered until cleanUp.
            addNeListener(activeNEListener);

            uiClassRepository = UIClassRepository.getInstance();

            // Let CraftLoginModule initialize its environment parameters for the LCT client.
            if (getSystem() == SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER) {
                String ip = (String) Env.getInstance().getObject("SINGLE_NE_IP");
                if (ip != null) {
                    MOID rootMoid = new MOID("no.dravivio.im.AXXTMN", "tmn", new RID("DBResource"));
                    MOID eqMoid = getMOIDWithIP(ip);
                    CraftLoginModule.initEnvParameters(mgtService, rootMoid, eqMoid, ip);
                }
            }
        }
    }

    /**
     * Give name of object, get it's moid. Not too optimal - must do a query.
     *
     * @param className The class name of the MBean
     * @return MOID moid of instance.
     * @throws ClassNotFoundException if no instance is found
     */
    public MOID getMOID(String className) throws ClassNotFoundException
    {
        return getMBeanProxy(className).getId();
    }

    /**
     * Give name of object, get a proxy to its first instance. Not too optimal - must do a query.
     *
     * @param className The class name of the MBean
     * @return Mo proxy of instance.
     * @throws ClassNotFoundException if no instance is found
     */
    public Mo getMBeanProxy(String className) throws ClassNotFoundException
    {
        if (mgtService == null) {
            connect();
        }

        // A MOID with only the class name set matches every instance of that class. The first
        // result in query order is used.
        MOID moid = new MOID(className, null, (RID) null);
        MOIDList list = mgtService.queryMBeans(moid);

        if (list != null && list.size() > 0) {
            return MBeanProxy.createInstance(list.get(0), mgtService);
        } else {
            throw new ClassNotFoundException("No instance found!");
        }
    }

    /**
     * Get an instance of Mo.
     *
     * @param moid The moid of the mbean Instance to return
     * @return the Mo associated
     */
    public Mo getMBeanProxy(MOID moid) throws ClassNotFoundException
    {
        if (mgtService == null) {
            connect();
        }

        // A partially filled MOID is treated as a query template, and the first match becomes the
        // MOID to proxy.
        if (moid.getClassname() == null || moid.getObjectId() == null || moid.getResourceId() == null) {
            MOIDList list = mgtService.queryMBeans(moid);
            moid = (list != null && list.size() > 0) ? list.get(0) : null;
        }

        if (moid != null) {
            return MBeanProxy.createInstance(moid, mgtService);
        }
        return null;
    }

    /**
     * Get a moid by a given name.
     * <p/>
     * Normal use of this method require a common prefix of the result. As an example: If you have a MOID that have a attribute of
     * type MOID, say A, on which you want to query another attribute X. You may pass the string "A.X" and A will be resolved as a
     * reference. As a result, the MOID of X will be returned. It is required that A.X is a MOID.
     * <p/>
     * <p/>
     * If you are scaning through UI like: use.do.re.mi you must have a common prefix on your attribute names, like
     * management_tree.use, management_tree.use.do, management_tree.use.do.re and so on.
     *
     * @param moid The MOID which is root in fetching information.
     * @param name The name to be used in resolving. See javadoc for this methode.
     * @return The MOID of the attribute being resolved.
     */
    public MOID getMOID(MOID moid, String name) throws Exception
    {

        // For a dotted name such as "A.X", every segment except the last is read as an attribute.
        // AttRef values are followed to the next MOID. The last segment is left for the caller to
        // read on the returned MOID.
        if (name.indexOf(DELIMITER) != -1) {

            String[] tokens = name.split("\\.");

            for (int i = 0; i < tokens.length - 1; i++) { // Resolve all but the last attribute
                name = tokens[i];
                Object value = mgtService.getAttribute(moid, name);

                // A null value on any intermediate segment stops resolution and returns null.
                if (value == null) {
                    return null;
                }

                // A non-null value that is not an AttRef leaves moid unchanged, so the next
                // segment is read from the same MOID.
                if (value instanceof AttRef) {
                    moid = ((AttRef) value).getMoid();
                }
            }
        }
        return moid;
    }

    /**
     * Given a MOID, return all children of a certain type
     *
     * @param moid The MOID to get children of
     * @param type The type to query
     * @return The relations (child MOIDs)
     */
    public MOID[] getChildren(MOID moid, String type) throws Exception
    {
        // Tables list their rows directly. Other objects get children from the parent/child
        // relation, filtered by class type, where "*" means any type.
        if (isTable(moid)) { // Get rows of table

            AxxMBTableMBean tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(moid, mgtService);

            if (tableBean != null) {
                return tableBean.getRows();
            }

        } else { // Get children from relation service
            RelationResult[] res = relService.getReferencedMBeans("*", "parent", moid, "child", type);

            if (res != null) {
                MOID[] rows = new MOID[res.length];
                for (int i = 0; i < res.length; i++) {
                    rows[i] = res[i].getMOID();
                }
                return rows;
            }
        }
        // Null is returned when there are no children, not an empty array.
        return null;
    }

    /**
     * Get all children in the children relation.
     *
     * @param moid The MOID to get children of
     * @return The relations (child MOIDs)
     */
    public MOID[] getChildren(MOID moid) throws Exception
    {
        return getChildren(moid, "*");
    }

    /**
     * Get an attribute from the given MOID
     *
     * @param moid
     * @param name
     * @return the attribute
     * @throws Exception
     */
    public Object getAttribute(MOID moid, String name) throws Exception
    {
        if (name.indexOf(DELIMITER) != -1) {
            moid = getMOID(moid, name);
            // Only the last segment is the attribute name. For "A.X", X is read from the MOID that
            // A refers to.
            name = name.substring(name.lastIndexOf(DELIMITER) + 1); // Skip prefix
        }
        if (moid != null) {
            return mgtService.getAttribute(moid, name);
        } else {
            return null;
        }
    }

    /**
     * Get all attributes from the given MOID
     *
     * @param moid
     * @return Map containing all attributes in MBean
     */
    public Map<String, Object> getAttributes(MOID moid, Filter filter, boolean sorted) throws Exception
    {

        if (mgtService == null) {
            connect();
        }

        OrderedMap map = null;
        MBeanInfo info = mgtService.getMBeanInfo(moid);

        if (info != null) {
            map = new OrderedMap();
            MBeanAttributeInfo[] attr = info.getAttributes();
            boolean valid = true;

            if (attr != null) {
                String[] names = null;
                // Filter type -1 means no filtering. Type 1 keeps the attributes not in the
                // filter, and any other type keeps those in it.
                if (filter != null && filter.getType() != Filter.NO_FILTER) {
                    // Filter set specified
                    ArrayList<String> filteredNames = new ArrayList<String>();
                    String name;
                    int type = filter.getType();
                    for (int i = 0; i < attr.length; i++) {
                        name = attr[i].getName();
                        valid = filter.containsKey(name);
                        if (type == Filter.EXCLUDE) {
                            valid = !valid;
                        }
                        if (valid) {
                            filteredNames.add(name);
                        }
                    }
                    names = new String[filteredNames.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = filteredNames.get(i);
                    }
                } else {
                    // If no filter specified, all attributes
                    names = new String[attr.length];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = attr[i].getName();
                    }
                }

                AttributeList list = new AttributeList();

                // If the bulk read fails, each attribute is read on its own. A SystemException
                // from a single attribute is stored as that attribute's value, so one bad
                // attribute does not hide the rest.
                try {
                    list = mgtService.getAttributes(moid, names);
                } catch (Exception e) {
                    for (int i = 0; i < names.length; i++) {
                        try {
                            list.add(names[i], mgtService.getAttribute(moid, names[i]));
                        } catch (SystemException sE) {
                            list.add(names[i], sE);
                        }
                    }
                }
                // The "Id" attribute is moved to the front of the map. Every MOID value is wrapped
                // as a GUIMOID.
                try {
                    Object value = list.getValue(ID);

                    if (value instanceof MOID) {
                        map.put(ID, GUIMOID.getInstance((MOID)value));
                        list.removeAttribute(ID);
                    }

                    for (int i = 0; i < list.size(); i++) {
                        Attribute a = list.getAttribute(i);
                        Object key = a.getName();
                        value = a.getValue();

                        if (!(value instanceof MOID)) {
                            map.put(key, value);
                        } else {
                            map.put(key, GUIMOID.getInstance((MOID) value));
                        }
                    }

                } catch (Exception e) {
                    log.error("Unable to get attributes for MOID " + moid, e);
                }
            }
        }

        // Only the "Id" entry is forced first here. The sorted key list is not used to order the
        // rest, which keep their previous order.
        if (sorted && map != null)  // Sort the list of attributes - make sure ID is first
        {
            ArrayList list = new ArrayList(map.keySet());
            Collections.sort(list);
            Object id = map.remove(ID);
            OrderedMap newMap = new OrderedMap();
            if (id != null) {
                newMap.put(ID, id);
            }
            newMap.putAll(map);
            map = newMap;
        }
        return map;
    }

    /**
     * All attributes. No sorting required (no need to display this list)
     * @param moid
     * @param filter
     * @return
     * @throws Exception
     */
    public Map<String, Object> getAttributes(MOID moid, Filter filter)
            throws Exception
    {
        return getAttributes(moid, filter, false);
    }

    public Map<String, Object> getAttributes(MOID moid) throws Exception
    {
        return getAttributes(moid, null, false);
    }

    /**
     * Check if class is an implementation of a table
     *
     * @param moid Determine if the class of this moid is an implementation of a table
     * @return True if class is an implementation of a table
     */
    public boolean isTable(MOID moid)
    {
        // Any failure, such as an unknown class or a null class name, counts as "not a table".
        // This relies on the MBean class being loadable in this client.
        try {
            Class cls = Class.forName(moid.getClassname());
            if (!AxxMBTableMBean.class.isAssignableFrom(cls)) {
                return false;
            }
        } catch (Throwable t) {
            return false;
        }

        return true;
    }

    /**
     * Check if class is an implementation of a table
     *
     * @param moid the string has the following format:
     * className:classhash:id:resid:eqresid
     * @return True if class is an implementation of a table
     */
    public boolean isTable(String moid)
    {
        return isTable(MOID.createMOID(moid));
    }

    /**
     * Add a row to the table
     *
     * @param moid
     * @param attributes
     * @return The created MOID
     * @throws Exception
     */
    public MOID add(MOID moid, Map<String, Object> attributes) throws Exception
    {
        AttributeList list = mapToAttributeList(attributes);
        if (isTable(moid)) {
            AxxMBTableMBean tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(moid, mgtService);
            return tableBean.addRow(list);
        } else {
            log.error("Operation not supported in service");
            return null;
        }
    }

    /**
     * Deletes an entry
     *
     * @param parent The parent of the MBean to delete
     * @param moid   The moid of the MBean to delete
     */
    public void delete(MOID parent, MOID moid) throws Exception
    {
        if (isTable(parent)) {
            AxxMBTableMBean tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(parent, mgtService);
            tableBean.deleteRow(moid);
        } else {
            delete(moid);
        }
    }

    /**
     * Deletes an entry
     *
     * @param moid The moid of the MBean to delete
     */
    public void delete(MOID moid) throws Exception
    {
        mgtService.delete(moid);
    }

    /**
     * Set the given attributes to the given MOID
     *
     * @param moid
     * @param attributes
     */
    public void setAttributes(MOID moid, Map<String, Object> attributes) throws Exception
    {
        setAttributes(moid, mapToAttributeList(attributes));
    }

    /**
     * Set the given attributes to the given MOID
     *
     * @param moid
     * @param list
     */
    public void setAttributes(MOID moid, AttributeList list) throws Exception
    {
        mgtService.setAttributes(moid, list);
    }

    /**
     * Set a given attribute with a given value for the given MOID
     *
     * @param moid
     * @param name
     * @param value
     */
    public void setAttribute(MOID moid, String name, Object value) throws Exception
    {
        // Dotted names resolve the target MOID the same way getAttribute does. Here a null result
        // is passed straight to setAttribute.
        if (name.indexOf(DELIMITER) != -1) {
            moid = getMOID(moid, name);
            name = name.substring(name.lastIndexOf(DELIMITER) + 1); // Skip prefix
        }
        mgtService.setAttribute(moid, new Attribute(name, value));
    }

    /**
     * Given an array of MBeanAttributeInfo, return a map of
     * property constraints keyed by attribute name.
     */
    public Map<String, PropertyConstraint> getConstraints(RID rid, MBeanAttributeInfo[] attr)
    {
       return getConstraints(rid,attr,null);
    }

    /**
     * Given an array of MBeanAttributeInfo, return a map of
     * property constraints keyed by attribute name.
     */
    public Map<String, PropertyConstraint> getConstraints(RID rid, MBeanAttributeInfo[] attr, UIAttributeInfoSet uiInfo)
    {
        OrderedMap map = new OrderedMap();

        if (attr != null) {
            // Hidden attributes are only visible with techsup
            boolean techSup = getInstance().isFeatureEnabled("techsup");

            for (int i = 0; i < attr.length; i++) {
                String name = attr[i].getName();
                int kind = attr[i].getKind();
                boolean writable = attr[i].isWritable();
                boolean table = kind == MBeanAttributeInfo.KIND_TABLE;
                boolean creatable = attr[i].isCreateable();
                String type = attr[i].getType();
                AxxUnit unit = attr[i].getUnit();
                Object c = null;

                Object defaultValue = attr[i].getDefaultValue();

                // Hidden attributes are shown only when the "techsup" feature is enabled on the
                // current node.
                boolean visible = attr[i].isHidden() ? techSup : true;

                boolean complex = kind == MBeanAttributeInfo.KIND_STRUCT;
                String constId = attr[i].getConstraintId();

                if (type != null) {

                    // A constraint id is honoured only for plain attributes. Tables and complex
                    // attributes fall through to the branch that makes them writable.
                    if (constId != null && !table && !complex) {
                        String eqtype = mgtService.getEquipmentType(rid);
                        // When the resource has an equipment type, the node-specific repository
                        // for that resource id is used. Otherwise the profile's default repository
                        // from connect() is used.
                        if (eqtype != null) {  // constraint specific for node
                            ConstraintRepository rep = ConstraintRepositoryImpl.getInstance(new ContId(rid.getId()));
                            c = rep.getConstraint(constId);
                        } else {
                            c = constrService.getConstraint(constId);
                        }
                    } else if (type.equals("java.lang.String")) {
                        c = stringType;
                    } else if (type.equals("java.lang.Integer")) {
                        c = integerType;
                    } else if (type.equals("java.lang.Long")) {
                        c = longType;
                    } else if (type.equals("java.lang.Boolean")) {
                        c = booleanType;
                    } else if (table || complex) {
                        writable = true;
                    }
                }

                PropertyConstraint pc = new PropertyConstraint(c, type, writable, complex, table, creatable);
                pc.setDescription(attr[i].getDescription());
                pc.setTableHasAdd(attr[i].hasTableAdd());
                pc.setTableHasDelete(attr[i].hasTableDelete());

                if (unit != null) {
                    pc.setUnit(unit);
                }

                if (defaultValue != null) {
                    pc.setDefaultValue(defaultValue);
                }

                if (uiInfo != null &&  uiInfo.get(name)!= null) {
                    UIAttributeInfo ainfo = uiInfo.get(name);

                    if (ainfo != null) {
                        pc.setUserLabel(TranslationManager.getInstance().getString(ainfo.getUserLabel()));
                        pc.setShortUserLabel(TranslationManager.getInstance().getString(ainfo.getShortUserLabel()));
                        pc.setIcon(ainfo.getImage());
                    }
                }

                pc.setVisible(visible);
                map.put(name, pc);
            }
        }
        return map;
    }

    /**
     * Get the ui information for a given classname
     * @param classname
     * @param createDefault
     */
    public UIAttributeInfoSet getUIAttInfo(String classname, boolean createDefault)
    {
        return getUIAttInfo(new MOID(classname, null, null), createDefault);
    }

    /**
     * Get the ui information for a given moid
     * @param moid
     * @param createDefault
     */
    public UIAttributeInfoSet getUIAttInfo(MOID moid, boolean createDefault)
    {
        if (uiClassRepository != null) {
            String classname = moid.getClassname();
            String eqId = null;

            if (moid.getResourceId() != null) // Get equipment type first (using MOID)
            {
                eqId = getNeType(moid);
            }

            UIClassInfo uiInfo = uiClassRepository.get(classname, eqId, createDefault);

            if (uiInfo != null) {
                return uiInfo.getAttributes();
            } else {
                return null;
            }

        } else {
            return null;
        }
    }


    /**
     * Given a MOID, return the attribute names to be showed "splitted"
     *
     * @param moid
     * @return The split names, or null if no ui information is found
     * @throws Exception
     */
    public String getSplitNames(MOID moid) throws Exception
    {
        UIClassInfo uiInfo = uiClassRepository.get(moid.getClassname(), getNeType(moid));
        String splitNames = null;

        if (uiInfo != null) {
            splitNames = uiInfo.getSplitNames();
        }

        return splitNames;
    }

    /**
     * Given a MOID, return the constraints
     *
     * @param moid
     * @return Map of property constraints keyed by attribute name
     * @throws Exception
     */
    public Map<String, PropertyConstraint> getConstraints(MOID moid) throws Exception
    {
        Map<String, Object> defaultValues = null;
        // For a table, constraints describe the row class on the same resource. Table-level
        // default values override the per-attribute defaults below.
        if (isTable(moid)) {
            AxxMBTableMBean tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(moid, mgtService);
            moid = new MOID(tableBean.getRowClassname(), null, tableBean.getId().getResourceId());
            defaultValues = tableBean.getDefaultValues();
        }

        MBeanInfo info = mgtService.getMBeanInfo(moid);
        UIAttributeInfoSet uiInfo = getUIAttInfo(moid, true);
        MBeanAttributeInfo[] attInfo = info.getAttributes();

        // Look for default values on table level
        if (defaultValues != null && defaultValues.size() > 0) {
            for (int i = 0; i < attInfo.length; i++) {
                if (defaultValues.containsKey(attInfo[i].getName())) {
                    // This writes into the MBeanAttributeInfo objects returned by getMBeanInfo.
                    attInfo[i].setDefaultValue(defaultValues.get(attInfo[i].getName()));
                }
            }
        }

        return getConstraints(moid.getResourceId(), attInfo, uiInfo);
    }

    /**
     * Given a MOID, get the filtered set of attributes
     *
     * @param moid The MOID to get the constraints for
     * @param filter The filter to apply
     * @return The filtered set of constraints
     */
    public Filter getConstraints(MOID moid, Filter filter) throws Exception
    {
        Map<String, PropertyConstraint> map = getConstraints(moid);
        Filter f = new Filter(Filter.INCLUDE, map);
        // The result holds only constraints whose keys are also in the given filter. It uses
        // filter type 0, meaning keep the listed keys.
        f.retainAll(filter);
        return f;
    }

    /**
     * Given a class name, return the constraints
     *
     * @param className
     * @return Map of property constraints keyed by attribute name
     * @throws Exception
     */
    public Map<String, PropertyConstraint> getConstraints(String className) throws Exception
    {
        return getConstraints(new MOID(className, null, (RID) null));
    }

    /**
     * Given a class name and an NE, return the constraints
     *
     * @param id The class name
     * @param ne The NE whose resource id is used
     * @return Map of property constraints keyed by attribute name
     * @throws Exception
     */
    public Map<String, PropertyConstraint> getConstraints(String id, MOID ne) throws Exception
    {
        return getConstraints(new MOID(id, null, ne.getResourceId()));
    }

    /**
     * Check if feature is enabled for current node (local system).
     *
     * @param id feature id.
     * @return true if enabled, else false.
     */
    public boolean isFeatureEnabled(String id)
    {
        // Uses the current NE stored in Env by setCurrentNe. With no current NE, the MOID passed
        // on is null.
        return isFeatureEnabled((MOID) Env.getInstance().getObject("EQUIPMENT.MOID"), id);
    }

    /**
     * Checks if a feature is enabled on the node.
     *
     * @param id feature id to look for
     * @return true if enabled, else false
     */
    public boolean isFeatureEnabled(MOID eq, String id)
    {
        return mgtService.isEnabled(eq, id);
    }

    /**
     * Check if any of the features is enabled for the given node.
     *
     * @param id feature ids separated by comma (,).
     * @return true if any of the features are enabled, else false.
     */
    public boolean isAnyFeatureEnabled(MOID eq, String id)
    {
        // Ids are split on "," without trimming. "a, b" looks up " b", including the space.
        String[] ids = id.split(",");

        for (int i = 0; i < ids.length; i++) {
            if (isFeatureEnabled(eq, ids[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if all features are enabled on the node.
     *
     * @param ids feature ids.
     * @return true if enabled, else false.
     */
    public boolean isFeatureEnabled(MOID eq, String[] ids)
    {

        for (int i = 0; i < ids.length; i++) {
            if (!isFeatureEnabled(eq, ids[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get a branding property.
     *
     * @param propertyName The name of the property to retrive
     */
    public Object getBrandingProperty(String propertyName)
    {
        try {
            FunctionFactoryMBean ffm = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();
            return ffm.getValue("BRANDING_PROPERTIES", propertyName);
        } catch (Throwable t) {
            Logger.getLogger().error("Unable to get property", t);
            return null;
        }
    }

    /**
     * Get a branding property.
     *
     * @param group The group to get property from
     * @param propertyName The name of the property to retrive
     */
    public Object getBrandingProperty(String group, String propertyName)
    {
        try {
            FunctionFactoryMBean ffm = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();
            return ffm.getValue(group, propertyName);
        } catch (Throwable t) {
            Logger.getLogger().error("Unable to get property", t);
            return null;
        }
    }

    /**
     * Convert Map to AttributeList
     */
    public AttributeList mapToAttributeList(Map<String, Object> map)
    {
        AttributeList list = new AttributeList();
        Iterator<String> i = map.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            Object value = map.get(key);
            list.add(new Attribute(key, value));
        }
        return list;
    }

    /**
     * Get a user label for the given MOID.
     *
     * @param moid The MOID that the label should be found for.
     * @return An user label based on the current application language. If no
     * label is found, the object id of the moid is used
     */
    public String getLabel(MOID moid)
    {
        String label = null;

        if (moid != null) {

            if (moid.isNull()) {
                return moid.toString();
            }

            String className = moid.getClassname();
            Env defaults = (Env) ResourceService.getInstance().getResource("RepositoryObject",
                                                                           "default", null);

            if (className != null) {
                String neType = getInstance().getNeType(moid);
                Env e = (Env) ResourceService.getInstance().getResource("RepositoryObject", className, neType);

                if (e != null) {
                    String labelCode = e.getString("label");

                    // The class-specific entry is preferred. The "default" repository object
                    // supplies the label only when the class entry has none.
                    if (labelCode == null) { // Default
                        labelCode = defaults.getString("label");
                    }

                    if (labelCode != null) {
                        label = resolveLabelUsingContext(moid, labelCode, e.getString("contextprovider"));
                    }

                    // A label containing "[?]" is taken as a sign that the context could not
                    // resolve part of it. The "fblabel" entry is then tried, and otherwise the
                    // object id is used.
                    if (label != null && label.indexOf("[?]") > -1) { // object id resolved using context?
                        labelCode = e.getString("fblabel");

                        if (labelCode != null) {
                            label = resolveLabelUsingContext(moid, labelCode, e.getString("contextprovider"));
                        } else {
                            label = moid.getObjectId().toString(); // Use default
                        }

                    }

                }
            }

            if (label == null) {
                label = moid.getObjectId().toString();
            }
        }

        // Every path, including the object-id fallback, goes through translation. With a null
        // moid, null is passed to translation.
        return TranslationManager.getInstance().getString(label);
    }

    /**
     * Resolves a label in two passes: first against the MOID context (custom or default), then
     * against the active GUI manager. The order matters, since the second pass sees the output of
     * the first.
     */
    private String resolveLabelUsingContext(MOID moid, String labelCode, String customContextProvider)
    {
        //try to resolve context dependent label using a custom context provider (if available),
        //if not, use standard moidContext
        IContextProvider contextProvider = null;

        if (customContextProvider != null) {
            contextProvider = resolveCustomContextProvider(customContextProvider, moid);
        }

        if (contextProvider == null) {
            contextProvider = new MOIDContext(moid);
        }

        //resolve context using the contextProvider
        String label = CommandManager.resolveContext(labelCode, contextProvider, false);

        //resolve GUI context based on current GUI state (active manager)
        label = CommandManager.resolveContext(label, ApplicationManager.getInstance());

        return label;
    }

    private List<String> failedCustomContextProviders = new ArrayList<String>();

    private IContextProvider resolveCustomContextProvider(String customContextProvider, MOID moid)
    {

        // Class names that failed once are remembered for the lifetime of this instance. They are
        // not retried, so a failing provider costs one error log rather than one per label. The
        // list is never cleared.
        if (!failedCustomContextProviders.contains(customContextProvider)) {
            try {
                // Custom providers are loaded by name via reflection. They must have a public
                // constructor taking one MOID.
                Class<IContextProvider> providerClass = (Class<IContextProvider>) Class.forName(customContextProvider);
                Constructor<IContextProvider> constructor = providerClass.getConstructor(new Class[]{MOID.class});
                return constructor.newInstance(new Object[]{moid});
            } catch (Exception e) {
                log.error("Unable to create IContextProvider from class '" + customContextProvider + "'." +
                          " Requires constructor that takes MOID as an argument");
                failedCustomContextProviders.add(customContextProvider);
                return null;
            }
        } else {
            //has already tried and failed to initiate custom context resolver for this class:
            return null;
        }

    }

    /**
     * Given a MOID - this method will return it's NE (if any).
     *
     * @param moid The MOID to determine Ne of
     * @return The Ne
     */
    public MOID getNe(MOID moid)
    {
        if (moid == null) {
            return null;
        }

        RID rid = moid.getResourceId();

        return IMLookup.getNeMoid(rid);
    }

    /**
     * Get management service (Mgmt MBean Server)
     *
     * @return the ManagementServer API
     */
    public ManagementServer getMgtService()
    {
        return mgtService;
    }

    /**
     * Get ServiceLocator
     *
     * @return the ServiceLocator API
     */
    public ServiceLocator getServiceLocator()
    {
        return sLocator;
    }

    /**
     * Get RelationService
     *
     * @return the RelationService API
     */
    public RelationService getRelationService()
    {
        return relService;
    }

    /**
     * Get 'static' constraint service
     *
     * @return the ConstraintRepository API
     */
    public ConstraintRepository getConstraintsService()
    {
        return constrService;
    }

    /**
     * Get Notification Service
     *
     * @return the NotificationService API
     */
    public NotificationHandler getNotificationHandler()
    {
        if (notificationHandler == null) {
            notificationHandler = BSLookup.getClientSideNotificationHandler();
        }
        return notificationHandler;
    }

    /**
     * Get fault manager
     *
     * @return the FaultManagerMBean API
     */
    public FaultManagerMBean getFaultManager()
    {
        if (faultManager == null) {
            faultManager = BSLookup.getFaultManager();
        }
        return faultManager;
    }

    /**
     * Add a Ne listener
     *
     * @param listener
     */
    public void addNeListener(NeListener listener)
    {
        // The shared receiver is registered with the notification handler only on the first
        // listener. Later listeners just join the list, so the handler never sees the receiver
        // twice.
        if (neListeners.size() == 0) {
            notificationHandler.addNotificationListener(neMgtReceiver, neMgtFilter, null);
        }

        neListeners.add(listener);
    }

    /**
     * Remove an Ne listener
     *
     * @param listener
     */
    public void removeNeListener(NeListener listener)
    {
        neListeners.remove(listener);

        // The receiver is unregistered only when the last listener is gone. A remove of a listener
        // that was never added still triggers the removal when the list is already empty.
        if (neListeners.size() == 0) {
            notificationHandler.removeNotificationListener(neMgtReceiver);
        }
    }

    /**
     * Set current NE
     *
     * @param moid The moid to make active
     * @return true if the current NE was changed
     */
    public boolean setCurrentNe(MOID moid)
    {
        MOID last = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");

        // This compares references, not equals(). An equal but different MOID object still counts
        // as a change and refreshes the Env entries.
        if (last != moid) {
            String eqType = null;

            if (moid != null) { // Active NE

                eqType = mgtService.getEquipmentType(moid.getResourceId());
            }

            // The type and MOID are stored under both upper- and lower-case keys. Readers of
            // either form stay in step.
            Env.getInstance().set("EQUIPMENT.TYPE", eqType);
            Env.getInstance().set("EQUIPMENT.MOID", moid);

            Env.getInstance().set("equipment.type", eqType);
            Env.getInstance().set("equipment.moid", moid);

            if (log.isDebugEnabled()) {
                log.debug("Current NE: " + moid);
            }

            return true;
        }

        return false;
    }

    /**
     * Get the equipment type of the node the MOID belongs to.
     *
     * @return the equipment type.
     */
    public String getNeType(MOID moid)
    {
        return mgtService.getEquipmentType(moid.getResourceId());
    }

    public MOIDList getAllMOIDsOfType(String classType)
    {
        return mgtService.queryMBeans(new MOID(classType, null, null));
    }

    private NeListener activeNEListener = new NeListener() {
        public void addNe(MOID ne)
        {
        }

        public void removeNe(MOID ne)
        {
            MOID last = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");

            // When the active NE is removed, the current NE is cleared so that nothing keeps
            // pointing at it.
            if (ne.equals(last)) { // The active NE just died!
                // Erase NE information
                setCurrentNe(null);
            }
        }
    };

    public void unit()
    {
    }

    // Initialize static system variable
    private static void initSystem()
    {

        // The system type is resolved from the profile property first, matched case-insensitively.
        // A profile named exactly "LCTClient" without the property is also accepted, with a
        // warning. Any other value leaves system at -1, so initSystem runs again on every query.
        String prop_systemtype = ApplicationRunner.getCurrentProfile().getProperty(PROP_SYSTEM_TYPE);

        String name = ApplicationRunner.getCurrentProfile().getName();
        systemId = name;

        if ( SYSTEM_TYPE_LCT_STANDALONE.equalsIgnoreCase(prop_systemtype)) {
            system = SYSTEM_CRAFT;
        } else if ( SYSTEM_TYPE_LCT_CLIENT.equalsIgnoreCase(prop_systemtype)) {
            system = SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER;
        } else if (SYSTEM_TYPE_LCT_CLIENT.equals(name)) {
            log.warn("Specify property " + PROP_SYSTEM_TYPE + "=" + SYSTEM_TYPE_LCT_CLIENT + "!");
            system = SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER;
        }
    }

    /**
     * Get static variable!
     *
     * @return an id value from MgtUtil.SYSTEM_XXXX
     */
    public static int getSystem()
    {
        // Verify that system has been initialized first.
        if (system == -1) {
            initSystem();
        }
        return system;
    }

    /**
     * Get system id.
     *
     * @return the name of the current profile.
     */
    public static String getSystemId()
    {
        return systemId;
    }

    /**
     * Returns true if this is a Craft system or an LCT client.
     *
     * @return true if Craft or LCT client
     */
    public static boolean isCraft()
    {
        // Verify that system has been initialized first.
        if (system == -1) {
            initSystem();
        }
        // LCT clients also count as craft systems.
        return system == SYSTEM_CRAFT || system == SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER;
    }

    /**
     * Returns true if this is a LCT client.
     *
     * @return true if LCT.
     */
    public static boolean isLCT()
    {
        // Verify that system has been initialized first.
        if (system == -1) {
            initSystem();
        }
        return system == SYSTEM_SINGLE_NE_CLIENT_MULTI_NE_SERVER;
    }

   /**
     * Get all immediate parents from the given MOID.
     * The result is truncated to at most 5 entries.
     *
     * @param m MOID of child
     * @return The list of parents
     */
    public MOIDList getImmediateParents(MOID m)
    {
        QueryPathElement[] paths = new QueryPathElement[2];
        paths[0] = new QueryPathElement(null, "child", "parent", m, null);
        paths[1] = new AnyElement();

        MOIDList ml = MgtUtil.getInstance().getMgtService().queryMBeans(new QueryPath(paths));

        // An empty list replaces a null query result, so callers can always iterate the return
        // value.
        if (ml == null) {
            ml = new MOIDList();
        }

        // At most five parents are kept. Extra entries are dropped from the end of the list in
        // query order.
        final int MAX = 5;

        if (ml.size() > MAX) {
            log.warn("Query for immediate parents resulted in more than " + MAX + " results: " + m + ". Truncating result.");
            while (ml.size() > MAX) {
                ml.remove(ml.size() - 1);
            }
        }

        return ml;
    }

    /**
     * Depth-first walk. Each immediate parent is appended and its own ancestors are appended right
     * after it, so the list is not ordered by level.
     */
    private MOIDList getParents(MOID m, MOIDList parents)
    {
        MOIDList ml = getImmediateParents(m);

        // The guard is checked after the next query and before the children are walked. Once more
        // than 100 parents are collected, null propagates up and every caller's loop stops. The
        // collected list is still returned by the outermost call.
        if (parents.size() > 100) // Prevent "never-ending" rucursions.
        {
            return null;
        }

        if (ml.size() == 0) return parents;

        Iterator<MOID> iter = ml.iterator();

        while (iter.hasNext()) {

            MOID parent = iter.next();
            parents.add(parent);

            MOIDList ret = getParents(parent, parents);

            if (ret == null) {
                break;
            }
        }
        return parents;
    }

    /**
     * Get all parents from the given MOID.
     * Recursion stops once more than 100 parents have been collected.
     *
     * @param  m MOID of child
     * @return List of moids
     */
    public MOIDList getParents(MOID m)
    {
        return getParents(m, new MOIDList());
    }

    public MOIDPath getPath(MOID m)
    {
        MOIDList list = getParents(m);
        MOIDPath path = new MOIDPath();
        Iterator<MOID> iter = list.iterator();
        while (iter.hasNext()) {
            MOID element = iter.next();
            path.add(GUIMOID.getInstance(element));
        }
        return path;
    }

    /**
     * Builds a root-first path by repeatedly taking the first parent of the current node. A node
     * already in the path stops the walk, which ends cycles in the parent relation.
     */
    public MOIDPath getPathV2(MOID m)
    {
        MOIDPath path = new MOIDPath(GUIMOID.getInstance(m));

        MOID queryMoid = m;
        MOIDList ml = null;
        boolean running = true;
        while (running) {
            QueryPathElement[] paths = new QueryPathElement[2];
            paths[0] = new QueryPathElement(null, "child", "parent", queryMoid, null);
            paths[1] = new AnyElement();

            ml = MgtUtil.getInstance().getMgtService().queryMBeans(new QueryPath(paths));
            if (ml == null || ml.size() <= 0) {
                running = false;
            } else {
                queryMoid = ml.get(0);
                for (int j = 0; j < path.getSize(); j++) {
                    if (((MOID) path.get(j)).equals(queryMoid)) {
                        // Force stop in case of any looping rules.
                        running = false;
                        break;
                    }
                }
                if (running) {
                    path.addAtStart(GUIMOID.getInstance(queryMoid));
                }
            }
        }

        GUIMOID treeRoot = MgtUtil.getInstance().getManagementTreeRootNode();
        // On craft systems the tree root is prepended only when the top of the path is itself an
        // NE. Elsewhere it is prepended unless the path already starts with the root.
        if (isCraft()) {
            if (path.get(0) != null) {
                if (path.get(0).equals(getNe(path.get(0)))) {
                    path.addAtStart(treeRoot);
                }
            }
        } else {
            if (!(treeRoot).equals(path.get(0))) {
                path.addAtStart(treeRoot);
            }
        }
        return path;
    }

    public GUIMOID getManagementTreeRootNode()
    {
        ManagementTree tree = (ManagementTree) ApplicationManager.getInstance().getApplication(ManagementTree.class);
        return ((MOIDTreeNode)tree.getManagementTreePanel().getModel().getRoot()).getMOID();
    }

    /**
     * Lookup order: the IM lookup by IP as resource id first, then each NE root by resource id or
     * CurrentIP, and only after all roots are checked, a second pass by ManagementIP. A CurrentIP
     * match on any root therefore wins over a ManagementIP match.
     */
    public MOID getMOIDWithIP(String ip)
    {
        MOID moid = IMLookup.getNeMoid(new RID(ip));
        if (moid != null) {
            return moid;
        }

        MOIDList list = BSLookup.getNeRoots();
        if (list != null) {
            Iterator<MOID> i = list.iterator();
            while (i.hasNext()) {
                MOID m = i.next();

                if (ip.equals(m.getResourceId().toString())) {
                    return m;
                }

                try {
                    String ipRes = (String) getAttribute(m, "CurrentIP");
                    if (ip.equals(ipRes)) {
                        return m;
                    }
                } catch (Exception ex) {
                }
            }
            Iterator<MOID> i1 = list.iterator();
            while (i1.hasNext()) {
                MOID m = i1.next();

                try {
                    String ipRes = (String) getAttribute(m, "ManagementIP");
                    if (ip.equals(ipRes)) {
                        return m;
                    }
                } catch (Exception ex) {
                }
            }
        }

        // Reaching here means no match was found, and moid is null from the first lookup.
        return moid;
    }

    /**
     * Get the row class name for a given table moid.
     *
     * @param moid
     * @return The class name of a row. If moid is not a table, null will be
     *         returned
     */
    public String getRowClassName(MOID moid)
    {
        try {
            AxxMBTableMBean tableBean = (AxxMBTableMBean) MBeanProxy.createInstance(moid, MgtUtil.getInstance()
                                                                                    .getMgtService());
            String rowClassname = tableBean.getRowClassname();
            // Only the simple class name, after the last dot, is returned. Any failure, including
            // a non-table MOID, gives null.
            return rowClassname.substring(rowClassname.lastIndexOf('.') + 1);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Get the business rule of the given MOID.
     *
     * @return a business rule.
     */
    public IBusinessRule getBusinessRule(MOID moid) throws Exception
    {
        BusinessRuleDefinition[] brds = getBusinessRuleDefinitions(moid);
        if (brds.length > 0) {
            return BSUtil.getBusinessRule(brds);
        }
        return null;
    }

    /**
     * Get the business rule definitions.
     *
     * @return a business rule definitions.
     */
    public BusinessRuleDefinition[] getBusinessRuleDefinitions(MOID moid) throws Exception
    {
        MBeanInfo info = mgtService.getMBeanInfo(moid);
        return info.getBusinessRuleDefinitions();
    }

    /**
     * Get neRoots that is enabled for given feature
     *
     * @param feature The feature id
     * @return The roots for the given feature.
     */
    public MOIDList getNeRoots(String feature)
    {
        MOIDList l = BSLookup.getNeRoots();
        if (l != null) {
            Iterator<MOID> i = l.iterator();
            while (i.hasNext()) {
                MOID m = i.next();

                // Roots without the feature are removed through the iterator. This changes the
                // list returned by BSLookup.getNeRoots.
                if (!mgtService.isEnabled(m, feature)) {
                    i.remove();
                }
            }
        }
        return l;
    }

    /**
     * Returns the Access attribute for given table moid. Returns 0 if class
     * does not implment AxxMBTableMBean or if an error occurs.
     *
     * @param moid
     * @return The Access value
     */
    public int getTableAccessRights(MOID moid)
    {
        try {
            if (!getInstance().isTable(moid)) {
                return 0;
            }

            Object access = getInstance().getAttribute(moid, "Access");

            if (access == null) {
                return 0;
            }

            // Access is parsed from the value's string form. Non-numeric values are caught below
            // and give 0.
            return Integer.parseInt(access.toString());
        } catch (Exception e) {
            log.error("Getting table constraints failed for: " + moid, e);
        }

        return 0;
    }

    /**
     * Get meaningful class name of moid
     *
     * @param moid
     * @return The userlabel
     */
    public String getClassUserLabel(MOID moid)
    {
        String res = null;
        try {
            UIClassInfo uici = uiClassRepository.get(moid.getClassname());
            res = uici.getUserLabel();
        } catch (Exception e) {
        }

        // Falls back to the simple class name when there is no UI class info or it has no label.
        if (res == null) // use classname (basically last name)
        {
            res = moid.getClassname();
            res = res.substring(res.lastIndexOf('.') + 1);
        }

        return res;
    }

    /**
     * Get all parameters from a command string.
     */
    public Map<String, Object> getParamValues(String cmd) throws Exception
    {

        Map<String, String> params = CommandManager.getInstance().getParams(cmd);
        Map<String, Object> out = new HashMap<String, Object>();
        // The command must carry a "moid" parameter. Its constraints decide how every other
        // parameter string is converted.
        MOID moid = MOID.createMOID(params.get("moid")); // Must be moid
        Map constraints = getConstraints(moid);
        String toggle = params.get("toggleEdit");
        Iterator<String> iter = params.keySet().iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            PropertyConstraint pc = (PropertyConstraint) constraints.get(key);

            if (pc != null) {

                String text = params.get(key);
                Object value = PropertyConstraint.getConstraintValue(pc);

                // The constraint's prototype value picks the target type. Enum and AxxValue
                // prototypes are filled in place, and unsupported types drop the parameter.
                if (value instanceof String) {
                    value = text;
                } else if (value instanceof Integer) {
                    value = new Integer(text);
                } else if (value instanceof AxxEnum) {
                    ((AxxEnum) value).setValue(text);
                } else if (value instanceof Boolean) {
                    value = new Boolean(text);
                } else if (value instanceof Long) {
                    value = new Long(text);
                } else if (value instanceof AxxValue) {
                    ((AxxValue) value).setValue(text);
                } else {
                    value = null;
                    Logger.getLogger().error("Datatype not supported");
                }

                if (value != null) {
                    out.put(key, value);
                }
            } else {
                out.put(key, params.get(key));
            }

            // "moid" and "toggleEdit" are written on every loop pass, overwriting the raw string
            // copies made above. toggleEdit is true only for the exact string "true".
            out.put("moid", moid);
            out.put("toggleEdit", (toggle != null && toggle.toString().equals(Boolean.TRUE.toString())) ? Boolean.TRUE : Boolean.FALSE);
        }
        return out;
    }
}
