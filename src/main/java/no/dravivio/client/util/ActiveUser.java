/*
 * Holds the logged-in user of a client session, derived from a JAAS Subject. setSubject must run
 * first: it sets the user id, publishes the user principal and name into the global Env, and
 * builds the user's management object id and proxy. getContext, getRole, getResources and isAdmin
 * all rely on that proxy. getContext answers context-variable lookups, either from fixed keys or
 * by reading a user attribute through MgtUtil. hasRights checks a local list, isAuthorized asks
 * the management service for a feature, and initEnvironment merges role-listed ".env.xml" user
 * configs into Env.
 */
package no.dravivio.client.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.as.UserProperties;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.coreim.usermgt.RoleMBean;
import no.dravivio.coreim.usermgt.Session;
import no.dravivio.coreim.usermgt.UserMBean;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;

/**
 * <p>Title: ActiveUser </p>
 * <p>Description: Maintain the active user and its properties for this session</p>
 */

public class ActiveUser implements IContextProvider {
    private Logger log = Logger.getLogger(ActiveUser.class);
    private String id;
    /**
     * Local rights list read by hasRights; in the code shown its only entry is the one added by
     * the constructor.
     */
    private Rights rights = new Rights();
    private Subject subject;
    private MOID userMoid;
    private UserMBean userMBean;
    /**
     * Starts empty and is replaced only when the Subject carries a UserProperties public
     * credential.
     */
    private UserProperties userProperties = new UserProperties();

    public ActiveUser() {
        rights.add("Run.UserManager");
    }

    public UserProperties getUserProperties() {
        return userProperties;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
        Set ups = subject.getPublicCredentials(UserProperties.class);
        // Only the first UserProperties credential is used; with none, the previous properties
        // stay in place.
        if (ups != null && !ups.isEmpty()) {
            userProperties = (UserProperties)ups.iterator().next();
        }
        // Takes the first UserPrincipal, so the Subject must hold at least one.
        UserPrincipal user = subject.getPrincipals(UserPrincipal.class).iterator().next();
        id = user.getName();
        Env.getInstance().set("user.subject", user);
        Env.getInstance().set("user.name", user.getName());

        try {
            // Set the userMBean, needed for getContext.
            userMoid = new MOID("no.dravivio.coreim.usermgt.User", id, new RID("DBResource"));
            userMBean = (UserMBean)MgtUtil.getInstance().getMBeanProxy(userMoid);
        } catch(ClassNotFoundException e) {
            UserMgtUtil.log.error("Unable to create user object!", e);
        }
    }

    public String getUserId() {
        return id;
    }

    public String getSessionId() {
        // Returns null when the Subject yields no Session credential.
        Session session = SubjectUtil.getPubCred(subject, Session.class);
        if(session != null) {
            return session.getId().toString();
        }
        return null;
    }

    /**
     * Implementation of IContextProvider. Used for resolving
     * user related context variables.
     */
    public String getContext(String id) {
        // Matching is case-insensitive, so "User" returns the user id held in the field, not the
        // parameter that shadows it.
        String lid = id.toLowerCase();
        if("id".equals(lid) || "user".equals(lid)) {
            return this.id;
        }
        else if ("role".equals(lid)) {
            if (subject != null) {
                // Returns the name of the first RolePrincipal in iteration order, or an empty
                // string when there is no subject or no role principal.
                for (Iterator i = subject.getPrincipals().iterator(); i.hasNext(); ) {
                    Object p = i.next();
                    if (p instanceof RolePrincipal)
                        return ((RolePrincipal)p).getName();
                }
            }
            return "";
        }
        // Any other key is read as a user attribute under its original spelling. The result is
        // null when the proxy is missing or the read throws.
        if(userMBean != null) {
            try {
                Object att = MgtUtil.getInstance().getAttribute(userMoid, id);
                return att.toString();
            } catch(Exception e) {
                log.error("Failed getting user attribute: " + id, e);
                return null;
            }
        }
        return null;
    }

    public boolean hasRights(String rightsKey) {
        return rights.hasRights(rightsKey);
    }

    public UserMBean getUserMBean() {
        return userMBean;
    }

    class Rights {
        ArrayList rights = new ArrayList();

        /**
         * Exact, case-sensitive match by linear scan.
         */
        public boolean hasRights(String rightsKey) {
            Iterator i = this.rights.iterator();

            while (i.hasNext()) {
                String k = (String) i.next();
                if (k.equals(rightsKey)) return true;
            }

            return false;
        }

        public void add(String string) {
            rights.add(string);
        }
    }

    public MOID getUserMoid() {
        return userMoid;
    }


    public boolean isAuthorized(String featureID) {
        // A null feature id counts as authorized, while an id the service does not know counts as
        // not authorized.
        if(featureID != null) {
            Feature f = MgtUtil.getInstance().getMgtService().getFeature(null, featureID);
            if(f != null) {
                return f.isAuthorized();
            }
            return false;
        }
        return true;
    }


    public boolean canChangePasswordWithoutOld() {
      return (isAuthorized("usermanager"));
    }

    public String getRole() {
        // Requires userMBean, which setSubject sets.
        return userMBean.getRole().getLabel();
    }


    public void initEnvironment() {
        // Configs are looked up and copied into Env in the row order of the role's resource table.
        ArrayList envList = getResources(".env.xml");
        Iterator i = envList.iterator();
        while(i.hasNext()) {
            String name = (String)i.next();
            Env e = UserMgtUtil.getInstance().getUserConfig(name, null);
            if(e != null) {
                Env.getInstance().copy(e);
            }
        }
    }

    private final String ROLE_CLASS = "no.dravivio.coreim.usermgt.Role";
    private final String ATTR_ROLE_RESOURCES = "Resources";
    private final String ATTR_USER_RESOURCES = "Resources";

    public ArrayList getResources(String match) {
        ArrayList list = new ArrayList();
        try {
            MgtUtil mgtUtil = MgtUtil.getInstance();
            // The role object id combines the role label with the user's resource id. Only the
            // role's Resources table is used afterwards.
            MOID roleMoid = new MOID(ROLE_CLASS, getRole(), userMoid.getResourceId());
            RoleMBean role = (RoleMBean)mgtUtil.getMBeanProxy(roleMoid);
            TableRef resources = (TableRef)mgtUtil.getAttribute(roleMoid, ATTR_ROLE_RESOURCES);
            AxxMBTableMBean table = (AxxMBTableMBean)MBeanProxy.createInstance(resources.getMoid(), mgtUtil.getMgtService());
            MOID[] rows = table.getRows();
            for(int i = 0;i< rows.length; i++) {
                String name = (String)mgtUtil.getMgtService().getAttribute(rows[i], "Name");
                // Suffix match, e.g. "net.env.xml" matches ".env.xml".
                if(name.endsWith(match)) {
                    list.add(name);
                }
            }
        }
        catch(Exception e) {
            // On any failure, returns the names collected so far, possibly none. The failure is
            // logged only at debug level.
            if(log.isDebugEnabled())log.debug("Unable to get resource : " + id, e);
        }
        return list;
    }

    public boolean isAdmin() {
        String rolename = getRole();
        // Exact, case-sensitive comparison of the role label.
        return("SystemAdministrator".equals(rolename)||("Administrator".equals(rolename)));
    }
}
