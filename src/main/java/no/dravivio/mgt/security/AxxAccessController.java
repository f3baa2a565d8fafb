package no.dravivio.mgt.security;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.Permission;
import java.security.Policy;
import java.util.Date;

import javax.security.auth.Subject;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.security.BasicAxxAccessController;
import no.dravivio.common.security.IBasicAxxAccessController;
import no.dravivio.common.security.NoPolicy;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.audit.AuditLog;
import no.dravivio.mgt.audit.AuditLogRecord;

/**
 * The AAC - Axx extended Access Controller. Performs permission checks and
 * writes them to the audit log.
 */
public class AxxAccessController extends BasicAxxAccessController implements
		IAxxAccessController {

	private static Logger log = Logger.getLogger();

	/*
	 * The AAC instance
	 */
	private static volatile IAxxAccessController aac = null;

	/**
	 * Factory method to retrieve the AAC instance.
	 * 
	 * @return AAC
	 */
	public static IAxxAccessController getAccessController() {
		// Checked without a lock, so two threads may each create an instance; the field is
		// volatile, so each reader sees a fully built one.
		if (null == aac) {
			IBasicAxxAccessController bac = getBasicAccessController();
			// A basic controller that already offers the extended interface is reused, so the
			// custom class property is ignored then.
			if (bac instanceof IAxxAccessController) {
				aac = (IAxxAccessController) bac;
			}
			else {
				String cn = ApplicationRunner.getCurrentProfile().getProperty(
						"SOOEMPlugin.AccessController");
				if (cn != null) {
					try {
						aac = (IAxxAccessController) Class.forName(cn).newInstance();
					}
					catch (Exception e) {
						log.info("Unable to instantiate IAxxAccessController, classname: "
								+ cn);
						aac = new AxxAccessController();
						log.info("Using AxxAccessController");
					}
				}
				else {
					aac = new AxxAccessController();
				}
			}
		}
		return aac;
	}

	/*
	 * Performs a permission check and logs the operation. Does NOT imply
	 * bypassing the protection domain
	 */
	public void checkAuditablePermission(Permission p)
			throws java.security.AccessControlException {
        boolean success = false;
		// success stays false when the check throws, so the finally block audits a denied check as
		// a security violation.
		try {
			checkPermission(p);
            success = true;
		}
    	catch (AccessControlException ace) {
    	    throw ace;
    	}
		finally {
			audit(p, success);
		}
	}

	/*
	 * Performs a permission check and logs the operation in a specified
	 * function. Does NOT imply bypassing the protection domain
	 */
	public void checkAuditablePermission(Permission p, String function)
			throws AccessControlException {
        boolean success = false;
		try {
			// This overload goes directly to AccessController and not to the inherited
			// checkPermission used by the one-argument form.
			AccessController.checkPermission(p);
            success = true;
		}
    	catch (AccessControlException ace) {
    	    throw ace;
    	}
		finally {
			audit(p, function, success);
		}
	}

	/*
	 * Writes an operation to the audit log. An MBeanPermission gives richer
	 * information.
	 */
	private void audit(Permission p, boolean allowed) {
		// The function name is taken from the collection matched by a PrincipalFunctionPolicy and
		// is null for any other policy.
		Policy policy = Policy.getPolicy();
		String function = null;

		if (policy instanceof PrincipalFunctionPolicy) {
			PrincipalFunctionPolicy pfp = (PrincipalFunctionPolicy) policy;
			CollectionDefinition def = pfp.getCollectionFor(p);
			if (def != null) {
				function = def.getName();
			}
		}

		// Nothing is audited while a NoPolicy is installed.
		if (!(policy instanceof NoPolicy)) {
			audit(p, function, allowed);
		}
	}

	/*
	 * Writes an operation to the audit log, under a specified function
	 */
	private void audit(Permission p, String function, boolean allowed) {
		try {
			Subject subject = SubjectUtil.getSubject();
			String username = null;
			UserPrincipal user = SubjectUtil.getPrincipal(subject,
					UserPrincipal.class);
			if (user != null) {
				username = user.getName();
			}

			AuditLogRecord rec = new AuditLogRecord();

			String action = p.getActions();
			// The permission's action string becomes the numeric action code stored in the record.
			int actionCode = NegatablePermission.getActionCode(action);
			rec.setAction(actionCode);
			rec.setDate(new Date());

			rec.setFunction(function);
			rec.setUser(username);
			rec.setSecurityViolation(!allowed);

			if (p instanceof MBeanPermission) {
				MBeanPermission mp = (MBeanPermission) p;
				MOID moid = mp.getMoid();
				rec.setMoid(moid);
				AttributeList list = mp.getAttributes();
				if (list != null) {
					rec.setAttributes(list);
				}
				if (mp.getMethod() != null) {
					rec.setMessage(mp.getMethod());
				}
			}
			AuditLog.slog(rec);
		}
		catch (Throwable t) {
			/*
			 * We MUST be sure that no Exceptions pass this method!
			 */
			log.error("Failed inserting audit entry", t);
		}
	}

	/**
	 * These public audit overloads do nothing; only the check methods write records.
	 */
	public void audit(Permission p) {
		// Do nothing
	}

	public void audit(Permission[] p) {
		// Do nothing
	}

	public void checkAuditablePermission(Permission[] p) throws AccessControlException {
		// Stops at the first denied permission, so later entries are neither checked nor audited.
		for (Permission perm : p) {
			checkAuditablePermission(perm);
		}
	}

	public void checkAuditablePermission(Permission[] p, String function)
			throws AccessControlException {
		for (Permission perm : p) {
			checkAuditablePermission(perm, function);
		}
	}
}
