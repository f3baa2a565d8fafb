/*
 * Authorizes a subject that already holds a username and password. It looks up the User MBean by
 * name, compares the stored Password with the subject's Password credential, and on a match adds a
 * RolePrincipal if the user's Role names an existing Role MBean. A subject left with no
 * RolePrincipal produces an audit record and a login failure. The work runs as an action handed to
 * SubjectUtil.doSystemAction, and the instance that does it is chosen once from a profile
 * property.
 */
package no.dravivio.mgt.security;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.audit.AuditLog;
import no.dravivio.mgt.audit.AuditLogRecord;

/**
 * This class is to separate authentication (by userid/passwd) and authorization
 * (by role).
 */
public class AuthorizationUtil {

	private static Logger log = Logger.getLogger();

	/**
	 * Profile property whose value is the class name that getAuthorizationUtil instantiates.
	 */
	private static String AUTHORIZATION_UTIL_CLASSNAME = "SOOEMPlugin.AuthorizationUtil";

	/**
	 * The instance; its classname is loaded by reflection to allow
	 * customized authorization
	 */
	private static AuthorizationUtil authUtil;

	/**
	 * Factory method to get the instance
	 */
	public static AuthorizationUtil getAuthorizationUtil() {
		// The first call builds the instance and caches it in authUtil, so later calls return it
		// without reading the profile again.
		if (null == authUtil) {
			String cn = ApplicationRunner.getCurrentProfile().getProperty(
			        AUTHORIZATION_UTIL_CLASSNAME);
			try {
				// A missing property hands Class.forName a null name, which throws
				// NullPointerException; the catch turns that into the default, as it does for
				// unknown classes and classes that are not an AuthorizationUtil.
				authUtil = (AuthorizationUtil) Class.forName(cn).newInstance();
			}
			catch (Exception e) {
				log.info("Unable to instantiate AuthorizationUtil, classname: " + cn
				        + ", using default");
				authUtil = new AuthorizationUtil();
			}
		}
		return authUtil;
	}

	/**
	 * The default implementation checks the password against the stored user
	 * and adds the role stored for that user.
	 * 
	 * @param subject
	 * @param sloc
	 * @return
	 */
	public Subject authorize(Subject subject, ServiceLocator sloc)
	        throws AxxLoginException {

		PrivilegedExceptionAction action = new PrivilegedExceptionAction() {

			public Object run() throws Exception {
				// Authorize by roles
				UserPrincipal user = SubjectUtil.getPrincipal(
				        subject, UserPrincipal.class);
				if (user == null || user.getName() == null
				        || "".equals(user.getName())) {
					throw new SecurityException(
					        "Missing username");
				}
				String userName = user.getName();

				Password pw = SubjectUtil.getPriCred(subject,
				        Password.class);

				RolePrincipal role = null;
				ManagementServer mgt = (ManagementServer) sloc.lookup(
				        "ManagementServer", true);
				MOID query = new MOID("no.dravivio.coreim.usermgt.User", userName,
				        new RID("DBResource"));
				MOIDList qresult = mgt.queryMBeans(query);
				// An unknown user skips straight to the role check below and fails there.
				if (!qresult.isEmpty()) {
					MOID userMoid = qresult.getMOID(0);
					try {
						Object pwObj = mgt.getAttribute(userMoid, "Password");
						Password stored;
						// The attribute may come back as a Password or as any other object, whose
						// string form is wrapped in a Password before the comparison.
						if (pwObj instanceof Password) {
							stored = (Password) pwObj;
						}
            else {
        			stored = new Password(pwObj.toString());
            }
    				if (stored.equals(pw)) {
                AxxStringEnum retval = (AxxStringEnum) mgt.getAttribute(userMoid,
    				        "Role");
                // The role must be set and must match an existing Role MBean; otherwise no
                // principal is added and the login fails below.
                if (retval != null && retval.value() != null) {
                	String roleName = retval.value();
                	query = new MOID("no.dravivio.coreim.usermgt.Role", roleName,
                	        new RID("DBResource"));
                	qresult = mgt.queryMBeans(query);
                	if (qresult != null && !qresult.isEmpty()) {
                		role = new RolePrincipal(roleName);
                		subject.getPrincipals().add(role);
                	}
                }
    				}
					}
					catch (MBeanException anfe) {
						String msg = "Failed to read user/role data";
						log.error(msg, anfe);
						throw new AxxLoginException(false, msg,
								AxxLoginException.UNKNOWN_REASON);
					}
				}

				// This check counts every RolePrincipal the subject holds, including any present
				// before this call; a wrong password, an unknown user and a missing or unknown
				// role all end here.
				if (subject.getPrincipals(RolePrincipal.class).isEmpty()) {

					String msg = "Wrong username/password";
					AuditLogRecord record = new AuditLogRecord();
					record.setFunction("Login");
					record.setUser(user.getName());
					record.setMessage(msg);
					record.setSecurityViolation(true);
					AuditLog.getInstance().log(record);
					
					throw new AxxLoginException(false, msg,
					        AxxLoginException.UNKNOWN_USER_OR_PASSWORD);
				}

				return subject;
			}
		};

		try {
			// An AxxLoginException that reaches this point is rethrown unchanged; any other
			// throwable is logged and wrapped as UNKNOWN_REASON, with the original kept as its
			// cause.
			return (Subject) SubjectUtil.doSystemAction(action);
		}
		catch (AxxLoginException se) {
			// Let this one through
			throw se;
		}
		catch (Throwable t) {
			log.error("Failed authorizing ", t);
			AxxLoginException le = new AxxLoginException(false, t.getMessage(),
			        AxxLoginException.UNKNOWN_REASON);
			le.initCause(t);
			throw le;
		}
	}

}
