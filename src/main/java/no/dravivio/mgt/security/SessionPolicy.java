package no.dravivio.mgt.security;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.ProtectionDomain;
import java.util.Set;

import javax.security.auth.Subject;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.Session;
import no.dravivio.common.as.SessionId;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.mgt.server.ClientMgtService;
import no.dravivio.mgt.server.rmi.RemoteSessionImpl;

/**
 * For session-based login, the permissions for a given session are checked
 * before the principal based policy.
 */
public class SessionPolicy extends PrincipalFunctionPolicy {

	public SessionPolicy() {
	}

	/**
	 * Implements a session security policy on top of a principal based policy. For every
	 * permission query the session is checked first. If the method argument is not
	 * granted for a session, then no further check is performed.
	 */
	public boolean implies(ProtectionDomain domain, Permission permission) {
		Subject sub= SubjectUtil.getSubject();
		// Only the first SessionId found is used; with none, only the principal based policy
		// decides.
		Set sessionIds= sub.getPublicCredentials(SessionId.class);
		if (!sessionIds.isEmpty()) {
			SessionId sid= (SessionId) sessionIds.iterator().next();
			ClientMgtService clientService= (ClientMgtService) ServiceLocator.getInstance().lookup("ClientMgtService", false);
			Session session= clientService.getSession(sid);
			// Only RemoteSessionImpl sessions carry session permissions; any other session type,
			// or a null one, falls through to the principal check.
			if (session instanceof RemoteSessionImpl) {
				PermissionCollection sessionPermissions= ((RemoteSessionImpl) session).getSessionPermissions();
				// A null session collection restricts nothing, while a collection that does not
				// imply the permission denies it outright, before the principal policy is asked.
				if ((sessionPermissions != null) && !sessionPermissions.implies(permission))
					return false;
			}
		}
		return super.implies(domain, permission);
	}
}
