/*
 * Gate for management operations on managed objects (MOIDs). Each call checks the caller's
 * MBeanPermission through AxxAccessController, finds the ManagementOperations for the MOID's
 * resource id, and mostly runs the operation as a built "system" Subject. Read results are trimmed
 * to what the caller may see: getMBeanInfo drops or downgrades attributes, and queryMBeans removes
 * MOIDs that can't be read. Batches are checked in full before anything runs, then split by
 * resource. init must run first, because it fills the resource locator, notification handler and
 * bean container that almost every other method uses.
 */
package no.dravivio.mgt.impl;

import java.security.AccessControlContext;
import java.security.AccessControlException;
import java.security.Permission;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.PermissionException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.common.user.UserContext;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchCreate;
import no.dravivio.mgt.BatchDelete;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.BatchInvoke;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.BatchSet;
import no.dravivio.mgt.IntrospectionException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanNotificationInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementOperations;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.NotCompliantMBeanException;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.ResourceLocator;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.security.AxxAccessController;
import no.dravivio.mgt.security.MBeanPermission;

public class ManagementServerImpl extends DefaultBaseService implements ManagementServer, BaseService, InternalMBeanRepository {

    /**
     * Shared by all instances; most debug messages are built only when debug is enabled, which
     * keeps string building off the normal path.
     */
    private static Logger cat = Logger.getLogger("mgt.ManagementServer");
    /**
     * Null until init runs; getMO dereferences it, so operations called before init fail with a
     * NullPointerException.
     */
    private ResourceLocator theResourceLocator = null;
    private MBeanContainer beanContainer;
    private NotificationHandler notificationHandler;

    /**
     * Builds a new Subject on each call, with a user and a role principal both named "system", and
     * runs the delegated operations as it. The first constructor argument false leaves the Subject
     * writable, so the principal and credential sets can be filled in afterwards. The current
     * UserContext is attached as a public credential only when one exists.
     */
    private static Subject getSystemSubject() {
        UserContext ctx = DefaultUserContext.getUserContext();
        Subject systemSubject = new Subject(false, new HashSet(), new HashSet(), new HashSet());
        Set<Principal> princ = systemSubject.getPrincipals();
        princ.add(new UserPrincipal("system"));
        princ.add(new RolePrincipal("system"));
        if (ctx != null) {
            systemSubject.getPublicCredentials().add(ctx);
        }
        return systemSubject;

    }

    /**
     * Checks read access when a subject is present, then reads the value as the system subject.
     * OperationException, SystemException, MBeanException and AccessControlException are rethrown
     * unchanged. Any other throwable is logged and wrapped as the cause of a new
     * OperationException.
     */
    public Object getAttribute(MOID moid, String attribute) throws OperationException, MBeanException {
        assertNotNull(moid, "getAttribute");

        // Ignore filtering if no subject.
        if (SubjectUtil.hasSubject()) {
            Permission perm = new MBeanPermission(moid, attribute, "read");
            AxxAccessController.getAccessController().checkAuditablePermission(perm);
        }


        // The resource is chosen from the MOID's resource id, not its class name, so the MOID must
        // carry a resolvable RID.
        final ManagementOperations mo = getMO(moid);

        final String attributeFinal = attribute;
        final MOID moidFinal = moid;

        PrivilegedExceptionAction<Object> action = new PrivilegedExceptionAction<Object>() {

            public Object run() throws Exception {
                return mo.getAttribute(moidFinal, attributeFinal);
            }
        };

        Object retvalue = null;

        try {
            // Unlike the other operations, this one builds the AccessControlContext explicitly and
            // passes it to doActionAs.
            Subject subject = getSystemSubject();
            AccessControlContext ctx = SubjectUtil.createContext(subject);
            retvalue = SubjectUtil.doActionAs(action, subject, ctx);
            if (cat.isDebugEnabled()) {
                cat.debug("GET - " + attribute + ": \"" + retvalue + "\" for MOID " + moid);
            }

        } catch (OperationException e) {
            throw e;
        } catch (SystemException e) {
            throw e;
        } catch (MBeanException e) {
            throw e;
        } catch (AccessControlException ae) {
            cat.error("getAttributes", ae);
            throw ae;
        } catch (Throwable e) {
            cat.error("getAttributes", e);

            OperationException ex = new OperationException("getAttribute failed");
            ex.initCause(e);

            throw ex;
        }
        // The "Access" attribute must be special-cased...
        if (moid.getClassname().equals("no.dravivio.mgt.AxxMBTable") && attribute.equals("Access")) {
            // Read out access data
            String rowClassName = (String) this.getAttribute(moid, "RowClassname");
            // The row MOID has no instance part, so create and delete are judged for the row class
            // on this resource as a whole.
            MOID rowMoid = new MOID(rowClassName, null, moid.getResourceId());

            // Insert correct access data
            MBeanPermission cperm = new MBeanPermission(rowMoid, "create");
            MBeanPermission dperm = new MBeanPermission(rowMoid, "delete");

            // isAllowed is used here, not a check, so a denial lowers the bits instead of
            // throwing; it runs even when there is no subject.
            boolean create = (AxxAccessController.getAccessController().isAllowed(cperm));
            boolean delete = (AxxAccessController.getAccessController().isAllowed(dperm));

            // A null value counts as 0. Example: stored "3" with delete denied gives 3 & ~2 = 1,
            // and an Integer replaces the original value.
            int access = (retvalue != null) ? Integer.parseInt(retvalue.toString()) : 0;

            // Clear the delete-row (2) and add-row (1) access bits when not permitted
            if (!delete) {
                access &= ~2;
            }
            if (!create) {
                access &= ~1;
            }

            retvalue = access;
        }
        return retvalue;
    }

    /**
     * Shared guard that names the calling operation in the IllegalArgumentException message.
     */
    private void assertNotNull(MOID moid, String operation) {
        if (moid == null) {
            throw new IllegalArgumentException("ManagementServer." + operation + " does not accept null MOID");
        }
    }

    /**
     * Reads several attributes as the system subject, with the same exception mapping as
     * getAttribute.
     */
    public AttributeList getAttributes(MOID moid, String[] attributes) throws OperationException, MBeanException {


        if (cat.isDebugEnabled() && attributes != null) {
            String attr = "";
            for (int i = 0; i < attributes.length; i++) {
                attr += "\n - " + attributes[i];
            }
        }


        assertNotNull(moid, "getAttributes");

        // Sort through which attributes that the subject has access to.
        if (SubjectUtil.hasSubject()) {
            // An explicit list is all or nothing: the first unreadable name throws and nothing is
            // read.
            if (attributes != null) {
                for (int i = 0; i < attributes.length; i++) {
                    String att = attributes[i];
                    Permission perm = new MBeanPermission(moid, att, "read");
                    AxxAccessController.getAccessController().checkAuditablePermission(perm);
                }
            } else {
                // When null is specified, return all readable attributes
                MBeanInfo beanInfo = getMBeanInfo(moid);
                MBeanAttributeInfo[] attInfos = beanInfo.getAttributes();
                Collection<String> legalAtts = new ArrayList<String>();
                for (int i = 0; i < attInfos.length; i++) {
                    MBeanAttributeInfo info = attInfos[i];
                    String attName = info.getName();
                    Permission perm = new MBeanPermission(moid, attName, "read");
                    try {
                        AxxAccessController.getAccessController().checkPermission(perm);
                        legalAtts.add(attName);
                    } catch (AccessControlException ace) {
                    }
                }
                attributes = legalAtts.toArray(new String[legalAtts.size()]);
            }

        }

        // Without a subject a null list stays null and goes to the resource as is.
        final String[] attsToGet = attributes;

        final ManagementOperations mo = getMO(moid);

        final MOID moidFinal = moid;

        PrivilegedExceptionAction<Object> action = new PrivilegedExceptionAction<Object>() {

            public Object run() throws Exception {
                return mo.getAttributes(moidFinal, attsToGet);
            }
        };



        AttributeList retvalue = null;

        try {
            retvalue = (AttributeList) SubjectUtil.doActionAs(action, getSystemSubject());
            if (cat.isDebugEnabled()) {
                cat.debug("GET - " + "\"" + retvalue + "\"" + "\nfor " + moid);
            }
            return retvalue;
        } catch (OperationException e) {
            throw e;
        } catch (MBeanException e) {
            throw e;
        } catch (SystemException e) {
            throw e;
        } catch (AccessControlException ae) {
            cat.error("getAttributes", ae);
            throw ae;
        } catch (Throwable e) {
            cat.error("getAttributes", e);

            OperationException ex = new OperationException("getAttributes failed");
            ex.initCause(e);

            throw ex;
        }


    }

    /**
     * The public form always applies access filtering when a subject is present.
     */
    public MBeanInfo getMBeanInfo(MOID moid) {
        return getMBeanInfo(moid, true);
    }

    /**
     * Returns the container's info, trimmed for the current subject. Null info, accessControl
     * false or no subject return it untouched.
     */
    public MBeanInfo getMBeanInfo(MOID moid, boolean accessControl) {
        assertNotNull(moid, "getMBeanInfo");

        MBeanInfo info = beanContainer.getMBeanInfo(moid);
        if (info != null && accessControl && SubjectUtil.hasSubject()) {

            boolean changed = false;

            // Filtering works on a copy of the attribute array; the result is written back only if
            // something changed.
            List<MBeanAttributeInfo> tmp = new ArrayList<MBeanAttributeInfo>();
            tmp.addAll(Arrays.asList(info.getAttributes()));
            ListIterator<MBeanAttributeInfo> iter = tmp.listIterator();

            while (iter.hasNext()) {
                MBeanAttributeInfo att = iter.next();
                String attname = att.getName();
                // Filter out attributes with no read access, set others to read-only if
                // no write access.
                MBeanPermission rperm = new MBeanPermission(moid, attname, "read");
                MBeanPermission wperm = new MBeanPermission(moid, attname, "write");

                boolean read = AxxAccessController.getAccessController().isAllowed(rperm);
                boolean write = AxxAccessController.getAccessController().isAllowed(wperm);

                int access = att.getAccess();


                // No read access removes the attribute entirely. Read without write clears both
                // the write and create bits, leaving the attribute read-only.
                if (!read) {
                    iter.remove();
                    changed = true;
                } else {
                    if (!write) {
                        access &= ~MBeanAttributeInfo.ACCESS_WRITE;
                        access &= ~MBeanAttributeInfo.ACCESS_CREATE;

                    }
                    if (access != att.getAccess()) {
                        // Immutable entries are cloned before setAccess; mutable ones are changed
                        // in place.
                        if (!att.isMutable()) {
                            att = (MBeanAttributeInfo) att.clone();
                        }
                        att.setAccess(access);

                        iter.set(att);
                        changed = true;
                    }
                }
            }

            if (changed) {
                // Same rule for the info object itself: clone only when it is immutable.
                if (!info.isMutable()) {
                    info = (MBeanInfo) info.clone();
                }
                info.setAttributes(tmp.toArray(new MBeanAttributeInfo[tmp.size()]));
            }

        }
        return info;
    }

    /**
     * The single attribute is wrapped in a list, so the write permission has the same form as in
     * setAttributes.
     */
    public void setAttribute(MOID moid, final Attribute attribute) throws OperationException, MBeanException {

        if (cat.isDebugEnabled()) {
            cat.debug("SET - " + attribute + " for MOID " + moid);
        }


        assertNotNull(moid, "setAttribute");

        AttributeList list = new AttributeList();
        list.add(attribute);

        // Check that the user has write access to the attribute.
        Permission perm = new MBeanPermission(moid, list, "write");

        if (SubjectUtil.hasSubject()) {
            // Throws before any change when a subject lacks write access.
            AxxAccessController.getAccessController().checkAuditablePermission(perm);
        }

        final ManagementOperations mo = getMO(moid);

        final MOID moidFinal = moid;

        PrivilegedExceptionAction action = new PrivilegedExceptionAction() {

            public Object run() throws Exception {
                mo.setAttribute(moidFinal, attribute);
                return null;
            }
        };



        try {
            SubjectUtil.doActionAs(action, getSystemSubject());
            // The audit runs only after the set succeeds, and it runs even when no subject was
            // checked.
            AxxAccessController.getAccessController().audit(perm);
        } catch (SystemException e) {
            throw e;
        } catch (MBeanException e) {
            throw e;
        } catch (AccessControlException ae) {
            cat.error("setAttribute", ae);
            throw ae;
        } catch (Throwable e) {
            cat.error("setAttribute", e);
        }


    }

    /**
     * Same flow as setAttribute, with one write permission covering the whole list. The list is
     * read for logging before the MOID null check.
     */
    public void setAttributes(MOID moid, final AttributeList attributes) throws OperationException, MBeanException {

        String attr = "";
        for (int i = 0; i < attributes.size(); i++) {
            attr += "\n - " + attributes.get(i);
        }
        if (cat.isDebugEnabled()) {
            cat.debug("SET - " + attr + "\nfor " + moid);
        }

        assertNotNull(moid, "setAttributes");

        // Check that the user has write access to the attributes.
        Permission perm = new MBeanPermission(moid, attributes, "write");

        if (SubjectUtil.hasSubject()) {
            AxxAccessController.getAccessController().checkAuditablePermission(perm);
        }

        final ManagementOperations mo = getMO(moid);

        final MOID moidFinal = moid;

        PrivilegedExceptionAction action = new PrivilegedExceptionAction() {

            public Object run() throws Exception {
                mo.setAttributes(moidFinal, attributes);
                return null;
            }
        };


        try {
            SubjectUtil.doActionAs(action, getSystemSubject());
            AxxAccessController.getAccessController().audit(perm);
        } catch (SystemException e) {
            throw e;
        } catch (MBeanException e) {
            throw e;
        } catch (AccessControlException ae) {
            cat.error("setAttributes", ae);
            throw ae;
        } catch (Throwable e) {
            cat.error("setAttributes", e);
        }
    }

    /**
     * Repository failures reach the caller here, while the MBeanInfo overload below logs them and
     * returns null.
     */
    public MBeanInfo registerMBean(String className) throws ReflectionException, NotCompliantMBeanException, IntrospectionException {
        return beanContainer.getMBeanRepository().registerMBean(className);
    }

    public MBeanInfo registerMBean(MBeanInfo beanInfo) {
        try {
            return beanContainer.getMBeanRepository().registerMBean(beanInfo);
        } catch (Exception ex) {
            cat.error("Failed to register bean", ex);
            return null;
        }
    }


    public void unRegisterMBean(String className) {
        beanContainer.getMBeanRepository().unRegisterMBean(className);
    }

    /**
     * Checks create access with the constructor parameters when a subject is present, then creates
     * as the system subject. Throwables other than OperationException and MBeanException become an
     * MBeanException.
     */
    public MOID create(MOID moid, final Object[] params, final String[] sigs) throws OperationException, MBeanException {
        if (cat.isDebugEnabled()) {
            cat.debug("CREATE MBean " + moid);
        }

        assertNotNull(moid, "create");


        // Check permissions
        if (SubjectUtil.hasSubject()) {
            Permission perm = new MBeanPermission(moid, params, "create");
            AxxAccessController.getAccessController().checkAuditablePermission(perm);
        }

        final ManagementOperations mo = getMO(moid);

        final MOID moidFinal = moid;

        PrivilegedExceptionAction<MOID> action = new PrivilegedExceptionAction<MOID>() {

            public MOID run() throws Exception {
                return mo.create(moidFinal, params, sigs);
            }
        };



        try {
            return SubjectUtil.doActionAs(action, getSystemSubject());
        } catch (OperationException e) {
            throw e;
        } catch (MBeanException e) {
            throw e;
        } catch (Throwable e) {
            throw new MBeanException(e);
        }
    }

    /**
     * Checks delete access when a subject is present, then deletes as the system subject.
     * SystemException and AccessControlException are rethrown. Other throwables are only logged,
     * and no audit call follows.
     */
    public void delete(MOID moid) throws OperationException {
        if (cat.isDebugEnabled()) {
            cat.debug("DELETE MBean " + moid);
        }


        assertNotNull(moid, "delete");


        if (SubjectUtil.hasSubject()) {
            Permission perm = new MBeanPermission(moid, "delete");
            AxxAccessController.getAccessController().checkAuditablePermission(perm);
        }

        final ManagementOperations mo = getMO(moid);

        final MOID moidFinal = moid;

        PrivilegedExceptionAction action = new PrivilegedExceptionAction() {

            public Object run() throws Exception {
                mo.delete(moidFinal);
                return null;
            }
        };



        try {
            SubjectUtil.doActionAs(action, getSystemSubject());
        } catch (SystemException e) {
            throw e;
        } catch (AccessControlException ae) {
            cat.error("delete", ae);
            throw ae;
        } catch (Throwable e) {
            cat.error("delete", e);
        }


    }

    /**
     * Chooses the permission to check, then calls the resource directly, not under the system
     * subject. Its exceptions therefore propagate unchanged, and audit runs only after a
     * successful call.
     */
    public Object invoke(MOID moid, final String method, final Object[] args, final String[] sigs) throws OperationException, MBeanException {

        assertNotNull(moid, "invoke");


        MOID checkedMOID = moid;
        String checkMethod = null;

        // Table row methods are checked against the row class. A method starting with addRow needs
        // create, and one starting with deleteRow needs delete, on MOID(RowClassname, "NA", rid).
        // For example, addRowX on a table whose rows are class R checks create on that row MOID.
        if (moid.getClassname() != null && moid.getClassname().equals("no.dravivio.mgt.AxxMBTable")) {
            if (method.startsWith("addRow")) {
                checkMethod = "create";
            } else if (method.startsWith("deleteRow")) {
                checkMethod = "delete";
            } else if (method.equals("editRows")) {
                // editRows is checked as a write on each edited row
                return invokeEditRows(moid, method, args, sigs);
            }

            if (checkMethod != null) {
                String rowClassName = (String) this.getAttribute(moid, "RowClassname");
                checkedMOID = new MOID(rowClassName, "NA", moid.getResourceId());
            }
        }
        // Every other method, including non-row methods on tables, is checked under its own name
        // against the original MOID.
        if (checkMethod == null) {
            checkMethod = method;
        }

        // Check permissions
        MBeanPermission perm = new MBeanPermission(checkedMOID, checkMethod, args, "invoke");
        perm.setMethod(checkMethod);
        if (SubjectUtil.hasSubject()) {
            AxxAccessController.getAccessController().checkAuditablePermission(perm);
        }

        final ManagementOperations mo = getMO(moid);


        Object retvalue = mo.invoke(moid, method, args, sigs);

        AxxAccessController.getAccessController().audit(perm);


        return retvalue;
    }

    /**
     * Expects args[0] to be a MoAttributeList[]; any other type fails with a ClassCastException.
     * Each edited row yields one write permission on that row's MOID and attributes. All of them
     * are checked together before the table's editRows runs, and all are audited after it
     * succeeds.
     */
    private Object invokeEditRows(final MOID moid, final String method, final Object[] args, final String[] sigs) throws OperationException, MBeanException {
        MoAttributeList[] lists = (MoAttributeList[]) args[0];
        Permission[] perms = new MBeanPermission[lists.length];
        for (int i = 0; i < lists.length; i++) {
            perms[i] = new MBeanPermission(lists[i].getMOID(), lists[i].getAttributeList(), "write");
        }


        if (SubjectUtil.hasSubject()) {
            AxxAccessController.getAccessController().checkAuditablePermission(perms);
        }

        final ManagementOperations mo = getMO(moid);


        Object retvalue = mo.invoke(moid, method, args, sigs);

        AxxAccessController.getAccessController().audit(perms);


        return retvalue;
    }

    /**
     * The resource is chosen by the MOID of the first query path element, so a path with no
     * elements fails at the array index.
     */
    public MOIDList queryMBeans(final QueryPath qp) {
        QueryPathElement elt = qp.getQueryPathElements()[0];

        final MOID fromMoid = elt.getElementMOID();

        final ManagementOperations mo = getMO(fromMoid);

        PrivilegedExceptionAction<MOIDList> action = new PrivilegedExceptionAction<MOIDList>() {

            public MOIDList run() throws Exception {
                return mo.queryMBeans(qp);
            }
        };



        MOIDList retvalue = null;
        // Throwables other than OperationException and SystemException are logged, not thrown, and
        // retvalue is left unset.
        try {
            retvalue = SubjectUtil.doActionAs(action, getSystemSubject());
        } catch (OperationException e) {
            throw e;
        } catch (SystemException se) {
            throw se;
        } catch (Throwable e) {
            cat.error("queryMBeans", e);
        }



        // Results go through filterAccess only when there is a subject, so callers never receive
        // MOIDs they can't read.
        if (SubjectUtil.hasSubject()) {
            filterAccess(retvalue);
        }
        return retvalue;
    }

    /**
     * Same flow as the QueryPath form, starting from a single MOID.
     */
    public MOIDList queryMBeans(final MOID moid) {
        assertNotNull(moid, "queryMBeans");

        final ManagementOperations mo = getMO(moid);

        PrivilegedExceptionAction<MOIDList> action = new PrivilegedExceptionAction<MOIDList>() {

            public MOIDList run() throws Exception {
                return mo.queryMBeans(moid);
            }
        };
        MOIDList retvalue = null;
        try {
            retvalue = SubjectUtil.doActionAs(action, getSystemSubject());
        } catch (OperationException e) {
            throw e;
        } catch (SystemException se) {
            throw se;
        } catch (Throwable e) {
            cat.error("queryMBeans:" + moid, e);
        }


        if (SubjectUtil.hasSubject()) {
            filterAccess(retvalue);
        }
        return retvalue;
    }

    /**
     * Unlike the other queries, this one applies no permission filtering and no system subject.
     */
    @Deprecated
    public AxxIterator queryMBeans(MOID moid, QueryExp exp) {
        ManagementOperations mo = getMO(moid);
        return mo.queryMBeans(moid, exp);
    }

    /**
     * Edits the list in place through its iterator, so the list must support remove. Each MOID is
     * kept only if it is readable.
     */
    private void filterAccess(MOIDList list) {
        Iterator<MOID> iter = list.iterator();
        while (iter.hasNext()) {
            MOID moid = iter.next();

            Permission p = new MBeanPermission(moid, "read");
            if (!AxxAccessController.getAccessController().isAllowed(p)) {

                iter.remove();
                if (cat.isDebugEnabled()) {
                    // The exception is created only to record the current stack in the debug log
                    // for each removed MOID.
                    try {
                        throw new Exception();
                    } catch (Exception e) {
                        cat.debug("Filtered out " + moid, e);
                    }
                }
            }
        }
    }

    /**
     * The notification methods delegate directly to the handler found in init, without any
     * permission checks.
     */
    public void addNotificationListener(NotificationListener listener,
            NotificationFilter filter,
            Object handback) throws IllegalArgumentException {
        notificationHandler.addNotificationListener(listener, filter, handback);
    }

    public void removeNotificationListener(NotificationListener listener) {
        notificationHandler.removeNotificationListener(listener);
    }

    public MBeanNotificationInfo[] getNotificationInfo() {
        return notificationHandler.getNotificationInfo();
    }

    /**
     * Each collaborator is found in the ServiceLocator under a name taken from the properties, and
     * the property key doubles as the default name. For example, with no ResourceLocator property
     * the service named "ResourceLocator" is used.
     */
    @Override
    public void init(Properties properties) {
        super.init(properties);

        String handlerName = properties.getProperty("NotificationHandler", "NotificationHandler");

        ServiceLocator locator = ServiceLocator.getInstance();

        NotificationHandler handler = (NotificationHandler) locator.lookup(handlerName, true);
        setNotificationHandler(handler);

        String resLocatorName = properties.getProperty("ResourceLocator", "ResourceLocator");

        ResourceLocator resLocator = (ResourceLocator) locator.lookup(resLocatorName, true);
        setResourceLocator(resLocator);

        String containerName = properties.getProperty("MBeanContainer", "MBeanContainer");

        beanContainer = (MBeanContainer) locator.lookup(containerName, true);
    }

    /**
     * Feature queries and toggles go to the bean container without any permission checks.
     */
    public FeatureList getFeatures(MOID moid, boolean onlyEnabled) {
        return beanContainer.getFeatures(moid, onlyEnabled);
    }

    public Feature getFeature(MOID moid, String featureKey) {
        return beanContainer.getFeature(moid, featureKey);
    }

    public void setFeatureEnabled(MOID moid, String featureKey, boolean enableStatus) {
        beanContainer.setFeatureEnabled(moid, featureKey, enableStatus);
    }

    public boolean isEnabled(MOID moid, String featureKey) {
        return beanContainer.isEnabled(moid, featureKey);
    }

    /**
     * A MOID holding only the RID is enough for getMO to pick the resource; no permission is
     * checked.
     */
    public String getEquipmentType(RID rid) {
        ManagementOperations mo = getMO(new MOID(null, null, rid));
        return mo.getEquipmentType(rid);
    }

    /**
     * Null MOIDs fail with AxxRuntimeException. Otherwise the locator's answer for the RID is
     * returned as is.
     */
    private ManagementOperations getMO(MOID moid) {
        if (moid != null) {
            RID rid = moid.getResourceId();
            return theResourceLocator.getResource(rid);
        } else {
            throw new AxxRuntimeException("Cannot resolve management operations for null MOID");
        }
    }

    private void setNotificationHandler(NotificationHandler notifHandler) {
        notificationHandler = notifHandler;
    }

    private void setResourceLocator(ResourceLocator theLocator) {
        theResourceLocator = theLocator;
    }

    /**
     * Null or empty batches are returned unchanged. Every operation is permission-checked before
     * any of them runs, so one denial stops the whole batch. The same Batch object is returned.
     */
    public Batch executeBatch(final Batch batch) throws SystemException {

        if (batch == null || batch.isEmpty()) {
            return batch;
        }

        // First check permissions
        checkPermissions(batch);

        if (isSameResource(batch)) {
            // Optimize...no sub-division necessary
            execute(batch);
        } else {

            // Run each sub-batch in turn.
            SystemException exceptionToThrow = null;
            // Sub-batches run in order. In operation mode 1 the first failure stops the rest; in
            // other modes all sub-batches run, and the first failure is thrown at the end.
            Batch[] batches = createSubBatches(batch);

            for (int i = 0; i < batches.length; i++) {
                Batch b = batches[i];
                try {
                    execute(b);
                } catch (SystemException e) {
                    // Operation mode 1 stops execution of the remaining sub-batches
                    if (batch.getOperationMode() == 1) {
                        throw e;
                    } else {
                        if (exceptionToThrow == null) {
                            exceptionToThrow = e;
                        }
                    }
                }
            }

            if (exceptionToThrow != null) {
                throw exceptionToThrow;
            }
        }

        return batch;
    }

    /**
     * Groups consecutive operations with equal RIDs. Same-resource operations that are not
     * adjacent go into separate sub-batches: RIDs A, A, B, A give [A, A], [B], [A]. Each sub-batch
     * keeps the parent's operation mode, and the caller must pass a non-empty batch.
     */
    private Batch[] createSubBatches(Batch batch) {
        List<Batch> subBatchList = new ArrayList<Batch>();

        int size = batch.size();
        List<BatchOp> batchList = batch.getBatchList();
        Batch subBatch = new Batch(batch.getOperationMode());
        subBatchList.add(subBatch);
        BatchOp curOp = batchList.get(0);
        subBatch.addBatchOperation(curOp);

        for (int i = 1; i < size; i++) {

            BatchOp tmpOp = batchList.get(i);
            // Grouping compares op.getRID(), while isSameResource compares the MOID's resource id.
            if (curOp.getRID().equals(tmpOp.getRID())) {
                subBatch.addBatchOperation(tmpOp);
            } else {
                subBatch = new Batch(batch.getOperationMode());
                subBatchList.add(subBatch);
                subBatch.addBatchOperation(tmpOp);
            }
            curOp = tmpOp;
        }

        return subBatchList.toArray(new Batch[subBatchList.size()]);
    }

    /**
     * Sends the whole batch to the resource of its first operation, so every operation must share
     * that resource. SystemExceptions pass through, and any other throwable is wrapped in an
     * ApplicationException.
     */
    private void execute(final Batch batch) {
        BatchOp op = batch.getBatchList().get(0);

        final MOID moid = op.getMoid();
        final ManagementOperations mo = getMO(moid);

        PrivilegedExceptionAction action = new PrivilegedExceptionAction() {

            public Object run() throws Exception {
                mo.executeBatch(batch);
                return null;
            }
        };

        try {
            SubjectUtil.doActionAs(action, getSystemSubject());
        } catch (Throwable e) {
            SystemException se = null;
            if (e instanceof SystemException) {
                se = (SystemException) e;
            } else {
                se = new ApplicationException("General error during batch operation", e);
            }

            throw se;
        }
    }

    /**
     * Compares each operation's resource id with that of the one before it; a single operation is
     * always the same resource. A null RID on an earlier operation makes any longer batch count as
     * mixed.
     */
    private boolean isSameResource(Batch batch) {
        List<BatchOp> batchList = batch.getBatchList();
        int size = batchList.size();
        RID rid = null;
        for (int i = 0; i < size; i++) {
            BatchOp op = batchList.get(i);
            if (i > 0) {
                RID tmpRid = op.getMoid().getResourceId();
                if (rid == null || !rid.equals(tmpRid)) {
                    return false;
                }
            }

            rid = op.getMoid().getResourceId();
        }

        return true;
    }

    /**
     * Checks only when there is a subject, and stops at the first operation that is denied.
     */
    private void checkPermissions(Batch batch) {
        if (SubjectUtil.hasSubject()) {
            List<BatchOp> batchList = batch.getBatchList();
            Iterator<BatchOp> iter = batchList.iterator();

            while (iter.hasNext()) {
                BatchOp op = iter.next();

                chechBatchOperationPermissions(op);

            }
        }
    }

    /**
     * Maps each operation type to the action used by the matching single-call method. A GET checks
     * every listed attribute, and an unknown type throws a RuntimeException.
     */
    private void chechBatchOperationPermissions(BatchOp op) throws PermissionException {
        MOID moid = null;
        try {
            switch (op.getType()) {
                case BatchOp.CREATE: { // create
                    BatchCreate createOp = (BatchCreate) op;
                    moid = createOp.getMoid();

                    AttributeList params = createOp.getAttributeList();
                    MBeanPermission perm = new MBeanPermission(moid, params, "create");
                    AxxAccessController.getAccessController().checkAuditablePermission(perm);
                    break;
                }
                case BatchOp.DELETE: { // delete
                    BatchDelete deleteOp = (BatchDelete) op;
                    moid = deleteOp.getMoid();
                    MBeanPermission perm = new MBeanPermission(moid, "delete");

                    AxxAccessController.getAccessController().checkAuditablePermission(perm);

                    break;
                }
                case BatchOp.SET: { // set
                    BatchSet setOp = (BatchSet) op;
                    MoAttributeList attributes = setOp.getAttributes();
                    moid = attributes.getMOID();

                    AttributeList params = attributes.getAttributeList();

                    MBeanPermission perm = new MBeanPermission(moid, params, "write");
                    AxxAccessController.getAccessController().checkAuditablePermission(perm);

                    break;
                }
                case BatchOp.INVOKE: { // invoke
                    BatchInvoke invokeOp = (BatchInvoke) op;
                    String checkMethod = invokeOp.getMethod();
                    moid = invokeOp.getMoid();

                    Object[] args = invokeOp.getArgs();


                    MBeanPermission perm = new MBeanPermission(moid, checkMethod, args, "invoke");
                    perm.setMethod(checkMethod);
                    AxxAccessController.getAccessController().checkAuditablePermission(perm);

                    break;
                }
                case BatchOp.GET: { // get
                    BatchGet getOp = (BatchGet) op;
                    String[] attrs = getOp.getAttributes();
                    moid = getOp.getMoid();

                    for (int i = 0; i < attrs.length; i++) {
                        String att = attrs[i];
                        MBeanPermission perm = new MBeanPermission(moid, att, "read");
                        AxxAccessController.getAccessController().checkAuditablePermission(perm);
                    }
                    break;
                }
                default:
                    throw new RuntimeException("Batch operation not recognized");
            }
        } catch (AccessControlException e) {

            PermissionException pe = new PermissionException("Insufficient permissions to execute batch operation", e);
            pe.setPermission(e.getPermission());
            op.setException(pe);
            throw pe;
        }
    }

    public Set<String> getDescendants(String classname) {
        return beanContainer.getMBeanRepository().getDescendants(classname);
    }

    public Set<String> getDescendants(MOID m) {
        return beanContainer.getMBeanRepository().getDescendants(m);
    }

    public Set<String> getAncestors(String classname) {
        return beanContainer.getMBeanRepository().getAncestors(classname);
    }

    public Set<String> getAncestors(MOID child) {
        return beanContainer.getMBeanRepository().getAncestors(child);
    }

    public boolean isInstanceOf(MOID name, String className) {
        return beanContainer.getMBeanRepository().isInstanceOf(name, className);
    }

    /**
     * Checks without auditing, and regardless of whether a subject is present. An operation type
     * outside the five mapped ones checks an empty action string.
     */
    public boolean isAuthorized(MOID moid, ManagementOperations.OperationType opType, String name, Object[] args) {
        //convert operation of type OperationType to action
        String action = "";
        if (opType == ManagementOperations.OperationType.SET) {
            action = "write";
        } else if (opType == ManagementOperations.OperationType.GET) {
            action = "read";
        } else if (opType == ManagementOperations.OperationType.INVOKE) {
            action = "invoke";
        } else if (opType == ManagementOperations.OperationType.CREATE) {
            action = "create";
        } else if (opType == ManagementOperations.OperationType.DELETE) {
            action = "delete";
        }
        MBeanPermission perm = new MBeanPermission(moid, name, args, action);
        return AxxAccessController.getAccessController().isAllowed(perm);
    }
}
