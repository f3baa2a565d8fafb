/*
 * User is a dynamic MBean for one user account. Name, role and builtin flag are kept in fields by
 * the constructors and written to the resource store in onCreate, which also strips write access
 * from the Role attribute of builtin users; setRole and getBuiltin depend on onCreate having set
 * builtIn first. getRole offers as choices the Role objects found under the "Roles" object through
 * an AXXRelation query. Named XML resources live as rows of the user's "Resources" table, each row
 * pointing to a separate object that holds the Data; setResource creates, updates or deletes them,
 * and getResource falls back to the role's table. Permissions come from a policy container named
 * after the user's object id.
 */
package no.dravivio.coreim.usermgt;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.security.policy.PolicyConfigContainer;

/**
 * 
 * User class for implementation of User mbean
 * 
 */
public class User extends DefaultDynamicMBean implements UserMBean {

    /**
     * Class name used with the current role value to build the Role MOID looked up in getResource.
     */
    private final String ROLE_CLASS = Role.class.getName();

    /**
     * Together with ROLES_OID, identifies the parent object whose related children are the
     * available roles in getRole.
     */
    private final String ROLES_CLASS = Roles.class.getName();

    private static final String ROLES_OID = "Roles";

    private static final String ATTR_ROLE_RESOURCES = "Resources";

    /**
     * The same attribute name is read on the user and, as fallback, on its Role in getResource.
     */
    private static final String ATTR_USER_RESOURCES = "Resources";

    private static final String ATTR_USER_NAME = "Name";

    private static final String ATTR_ROLE = "Role";

    /**
     * Stored attribute that carries the builtin flag across restarts; onCreate writes or reads it.
     */
    private static final String ATTR_BUILTIN = "BuiltIn";

    /**
     * Local user name
     */
    private String localUserName = null;

    /**
     * Local role
     */
    private String localRole = null;

    /**
     * Indicates if the current instance is builtin or not
     */
    private Boolean builtIn =
        null;

    /**
     * The logger
     */
    private static Logger log =
        Logger.getLogger();

    /**
     * Constructor
     * 
     * @param name
     * @param role
     */
    public User(String name, String role) {
        // An explicit FALSE, not null, so onCreate writes the flag instead of reading a stored
        // one.
        this(name, role, Boolean.FALSE);
    }

    /**
     * Constructor
     * 
     * @param name
     * @param role
     * @param builtIn
     */
    public User(String name, String role, Boolean builtIn) {
        super(null);
        this.localUserName = name;
        this.localRole = role;
        this.builtIn = builtIn;
    }

    /**
     * Constructor
     * 
     * @param info
     */
    public User(MBeanInfo info) {
        // Leaves builtIn at null, so onCreate reads the stored value rather than overwriting it.
        super(info);
    }

    /**
     * Stores or restores the builtin indicator, makes the role read-only
     * for builtin users and stores the local name and role.
     */
    public void onCreate() {
        super.onCreate();
        // builtIn is null when a caller passed null or the MBeanInfo constructor was used; then
        // the stored value is read back instead of overwritten.
        MOID m = getId();

        if (builtIn != null) {
            resource.setAttribute(m, ATTR_BUILTIN, builtIn);
        } else {
            // If nothing was stored either, builtIn falls back to FALSE.
            Boolean stored = (Boolean) resource.getAttribute(m, ATTR_BUILTIN);
            builtIn = stored != null ? stored : Boolean.FALSE;
        }

        // Only for builtin users: the Role attribute is made read-only in this bean's MBeanInfo,
        // matching the refusal in setRole.
        if (builtIn.booleanValue()) {
            MBeanInfo info = getMBeanInfo();
            // An immutable MBeanInfo cannot be edited in place, so a copy is changed and installed
            // instead.
            if (!info.isMutable()) {
                info = (MBeanInfo) info.clone();
            }
            MBeanAttributeInfo attInfo = info.getAttribute(ATTR_ROLE);
            if (attInfo != null) {
                int access = attInfo.getAccess();
                // remove the write access bit
                if ((access & MBeanAttributeInfo.ACCESS_WRITE) != 0) {
                    // Subtracting only after the bit test leaves every other access bit as it was;
                    // with access READ|WRITE the result is READ.
                    access = access - MBeanAttributeInfo.ACCESS_WRITE;
                    // An immutable attribute info is cloned and the clone added to info, so the
                    // access change below is carried by info.
                    if (!attInfo.isMutable()) {
                        // make attInfo mutable
                        attInfo = (MBeanAttributeInfo) attInfo.clone();
                        info.add(attInfo);
                    }
                    attInfo.setAccess(access);
                    // Both infos are frozen and then installed; when the write bit was already
                    // clear nothing is cloned or installed.
                    attInfo.makeImmutable();
                    info.makeImmutable();
                    setMBeanInfo(info);
                }
            }
        }

        // Set only by the name/role constructors; beans built from MBeanInfo keep the stored name.
        if (localUserName != null) {
            resource.setAttribute(m, ATTR_USER_NAME, localUserName);
        }

        if (localRole != null) {
            // The role is stored as an enum with an empty constraint id; getRole reads its value
            // as well as a stored plain String.
            AxxStringEnum newRole = new AxxStringEnum(localRole, "");
            resource.setAttribute(m, ATTR_ROLE, newRole);
        }

    }

    /**
     * Getter for user id
     * 
     * @return String
     */
    public String getUserId() {
        // The user id is the object id part of this bean's MOID, the same value Users took from
        // the UserId attribute.
        return getId().getObjectId().getId();
    }

    /**
     * Get assigned role for user
     * 
     * @return AxxStringEnum
     */
    public AxxStringEnum getRole() {
        // A new enum is built on every call, so its constraint always reflects the roles present
        // at that moment.
        AxxStringEnum roles = new AxxStringEnum();

        // To get end-roles available
        QueryPath query = new QueryPath();
        QueryPathElement qpe[] = new QueryPathElement[1];
        // Finds the beans related through AXXRelation to the "Roles" object in this resource, with
        // that object in the parent role.
        qpe[0] =
            new QueryPathElement("AXXRelation",
                "parent",
                "*",
                new MOID(ROLES_CLASS, ROLES_OID, resource.getRID()),
                null);
        query.setQueryPathElements(qpe);
        MOIDList list = resource.getMBeanContainer().queryMBeans(query);

        // Update constraint
        AxxStringEnumConstraint asec = new AxxStringEnumConstraint();
        for (int i = 0; i < list.size(); i++) {
            // Each found object id becomes an allowed value and both labels; found roles "admin"
            // and "operator" give exactly those two choices.
            String roleName = list.get(i).getObjectId().getId();
            asec.addValue(roleName, roleName, roleName);
        }
        roles.setDynamicConstraint(asec);

        // Get current value
        Object currentRole = resource.getAttribute(moid, ATTR_ROLE);

        // A stored AxxStringEnum (as written by onCreate or setRole) supplies its value; a plain
        // String is used directly.
        if (currentRole != null && currentRole instanceof String) {
            roles.setValue((String) currentRole);
        } else if (currentRole instanceof AxxStringEnum) {
            // If the stored value is neither type, including null, the enum is returned with the
            // constraint but no value.
            roles.setValue(((AxxStringEnum) currentRole).value());
        }

        return roles;
    }

    /**
     * Getter for builtin indicator
     * 
     * @return Boolean
     */
    public Boolean getBuiltin() {
        // Null when the bean was built from MBeanInfo and onCreate has not run yet.
        return builtIn;
    }

    /**
     * Set role for user
     * 
     * @param newRole The new role
     */
    public void setRole(AxxStringEnum newRole) {
        // Reads the flag set by onCreate, so it must be called after creation.
        if (builtIn.booleanValue()) {
            throw new OperationException("Cannot change role for built-in user",
                this.getId());
        }
        // The enum is stored as given; getRole later reads only its value.
        resource.setAttribute(this.moid, ATTR_ROLE, newRole);
    }

    /**
     * Sets resource
     * 
     * @param id Resource id
     * @param data The XML encoded resource data
     */
    public void setResource(String id, String data) {
        // Three cases: id and data create or update, id with null data deletes, and a null id does
        // nothing.
        if (id != null && data != null) {
            TableRef resources = (TableRef) this.getAttribute(ATTR_USER_RESOURCES);

            String currentUserId = getUserId();

            try {
                // A proxy to the user's resource table gives the row MOIDs; rows are then matched
                // by their Name attribute.
                MOID[] rows =
                    ((AxxMBTableMBean) MBeanProxy.createInstance(resources.getMoid(),
                        context.getManagementServer())).getRows();

                // Get row with specified name
                MOID found = null;
                // A linear scan that stops at the first row whose Name equals id, so with
                // duplicate names only the first is used.
                for (int i = 0; i < rows.length; i++) {
                    String name =
                        (String) context.getManagementServer().getAttribute(
                            rows[i],
                            "Name");

                    if (name.equals(id)) {
                        found = rows[i];
                        break;
                    }
                }

                if (found != null) {

                    // Modify timestampe
                    Attribute att = new Attribute("LastModified", new Date());
                    context.getManagementServer().setAttribute(found, att);

                    // Update resource
                    AttRef res =
                        (AttRef) context.getManagementServer().getAttribute(
                            found,
                            "Resource");
                    context.getManagementServer().setAttribute(
                        res.getMoid(),
                        new Attribute("Data", data));

                } else {

                    // Create XMLResource object
                    MOID res =
                        new MOID(
                            "no.dravivio.coreim.usermgt.XMLResource",
                            currentUserId + "_" + id,
                            getId().getResourceId());
                    // The MOID returned by create, not the requested one, is used for the data
                    // write and the row reference.
                    res = context.getManagementServer().create(res, null, null);

                    // Set XML data
                    context.getManagementServer().setAttribute(
                        res,
                        new Attribute("Data", data));

                    // Create AttributeList
                    AttributeList list = new AttributeList();
                    // Each row holds the name, a reference to the data object, a timestamp and a
                    // Writable flag that starts TRUE.
                    list.add(new Attribute("Name", id));
                    list.add(new Attribute("Resource", res));
                    list.add(new Attribute(
                        "LastModified",
                        Calendar.getInstance().getTime()));
                    list.add(new Attribute("Writable", Boolean.TRUE));

                    // Add row to table
                    ((AxxMBTableMBean) MBeanProxy.createInstance(
                        resources.getMoid(),
                        context.getManagementServer())).addRow(list);
                }
            } catch (Exception e) {
                // Every failure is only logged; the caller sees no exception and gets no result.
                log.error("Unable to set resource : " + id, e);
            }
        } else if (id != null && data == null) {
            // Delete path: the row is found by name exactly as in the update path.
            TableRef resources = (TableRef) this.getAttribute(ATTR_USER_RESOURCES);

            try {
                MOID[] rows =
                    ((AxxMBTableMBean) MBeanProxy.createInstance(resources.getMoid(),
                        context.getManagementServer())).getRows();

                // Get row with specified name
                MOID found = null;
                for (int i = 0; i < rows.length; i++) {
                    String name =
                        (String) context.getManagementServer().getAttribute(
                            rows[i],
                            "Name");

                    if (name.equals(id)) {
                        found = rows[i];
                        break;
                    }
                }

                if (found != null) {

                    // Delete resource
                    MOID res =
                        ((AttRef) context.getManagementServer().getAttribute(
                            found,
                            "Resource")).getMoid();

                    // The data object is deleted before its row; if that delete fails the row is
                    // kept and the error logged.
                    super.delete(res);

                    // Remove row
                    ((AxxMBTableMBean) MBeanProxy.createInstance(
                        resources.getMoid(),
                        context.getManagementServer())).deleteRow(found);

                } else {
                    // A missing id is not an error here; it is only logged at debug level.
                    if (log.isDebugEnabled()) {
                        log.debug("Unable to find resource with id : " + id);
                    }
                }
            } catch (Exception e) {
                log.error("Unable to delete resource : " + id, e);
            }
        }
    }

    /**
     * Gets resource
     * 
     * @param id Resource id
     * @return The XML encoded resource data
     */
    public String getResource(String id) {
        if (id == null) return null;
        TableRef resources = (TableRef) this.getAttribute(ATTR_USER_RESOURCES);

        // The Role bean is found from the current role value in the same resource as this user.
        MOID roleMoid = new MOID(ROLE_CLASS, getRole().value(), resource.getRID());
        Role role = (Role) resource.getContainerDB().getMBean(roleMoid);

        // When the user has no table of its own, the role's table is searched from the start.
        if (resources.getMoid() == null) {
            resources = (TableRef) role.getAttribute(ATTR_USER_RESOURCES);
        }

        try {
            MOID[] rows =
                ((AxxMBTableMBean) MBeanProxy.createInstance(resources.getMoid(),
                    context.getManagementServer())).getRows();

            // Get row with specified name
            MOID found = null;
            for (int i = 0; i < rows.length; i++) {
                String name =
                    (String) context.getManagementServer().getAttribute(
                        rows[i],
                        "Name");

                if (name.equals(id)) {
                    found = rows[i];
                    break;
                }
            }

            // Data is read from the object the row's Resource reference points to.
            if (found != null) {

                // Get resource
                MOID res =
                    ((AttRef) context.getManagementServer().getAttribute(
                        found,
                        "Resource")).getMoid();
                return (String) context.getManagementServer().getAttribute(
                    res,
                    "Data");
            } else {
                // Not found in the first table: the role's table is searched, which repeats the
                // search when it was the first table already.
                resources = (TableRef) role.getAttribute(ATTR_USER_RESOURCES);

                // Find role resource
                rows =
                    ((AxxMBTableMBean) MBeanProxy.createInstance(
                        resources.getMoid(),
                        context.getManagementServer())).getRows();
                for (int i = 0; i < rows.length; i++) {
                    String name =
                        (String) context.getManagementServer().getAttribute(
                            rows[i],
                            "Name");
                    if (name.equals(id)) {
                        found = rows[i];
                        break;
                    }
                }
                if (found != null) {
                    // Get resource
                    MOID res =
                        ((AttRef) context.getManagementServer().getAttribute(
                            found,
                            "Resource")).getMoid();
                    return
                        (String) context.getManagementServer().getAttribute(
                            res,
                            "Data");
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Unable to find resource with id : " + id);
                    }
                    // Null means the id is in neither table.
                    return null;
                }
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Unable to get resource : " + id, e);
            }
            // Any failure, including a missing table, yields null with only a debug log, the same
            // as not found.
            return null;
        }
    }

    /**
     * Looks up the policy container named after this user.
     */
    private PolicyConfigContainer getUserPolicies(boolean createIfNeeded) {
        // The policy container is keyed by the same object id that getUserId returns.
        String name = getId().getObjectId().getId();
        ConfigManager cm = ConfigManager.Default.lookup();
        return
            (PolicyConfigContainer) cm.getContainer("policy",
                name,
                createIfNeeded);
    }

    /**
     * Returns the user's granted permissions, optionally only those of the given class.
     */
    public List<Permission> getPermissions(String classname) {
        List<Permission> result = new ArrayList<Permission>();
        // No container is created here; without one the result is an empty list.
        PolicyConfigContainer pcc = getUserPolicies(false);
        if (pcc != null) {
            // Only permissions granted under the UserPrincipal class name are read.
            PermissionCollection pc = pcc
                .getPermissions(UserPrincipal.class.getName());
            if (pc != null) {
                Enumeration<Permission> e = pc.elements();
                while (e.hasMoreElements()) {
                    Permission p = e.nextElement();
                    // Null classname keeps all; otherwise the class name must match exactly, so
                    // "java.io.FilePermission" keeps only that class, not subclasses.
                    if (classname == null
                        || p.getClass().getName().equals(classname)) {
                        result.add(p);
                    }
                }
            }
        }
        // Never null; an empty list means no matching grants.
        return result;
    }

}
