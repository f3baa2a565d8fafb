/*
 * Decides each permission by asking the installed Policy about a domain holding only the current
 * Subject's principals, and checkPermission turns a refusal from isAllowed into an
 * AccessControlException.
 */
package no.dravivio.common.security;

import java.security.AccessControlException;
import java.security.Permission;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;

import javax.security.auth.Subject;

import no.dravivio.common.as.SubjectUtil;

/**
 * Asks the installed Policy about the principals of the current Subject.
 */
public class BasicAxxAccessController implements IBasicAxxAccessController {

    private static IBasicAxxAccessController bac = new BasicAxxAccessController();

    public static IBasicAxxAccessController getBasicAccessController() {
        return bac;
    }

    public void checkPermission(Permission p) throws AccessControlException {
        if (!isAllowed(p)) {
            throw new AccessControlException("access denied " + p, p);
        }
    }

    public boolean isAllowed(Permission p) {
        Subject subject = SubjectUtil.getSubject();
        // Without a Subject the array is empty, so the policy decides with no principals at all.
        Principal[] principals = (subject == null) ? new Principal[0]
                : subject.getPrincipals().toArray(new Principal[0]);
        // Code source and static permissions are null, so the answer rests on the principals and
        // the Policy.
        ProtectionDomain domain = new ProtectionDomain(null, null, null, principals);
        return Policy.getPolicy().implies(domain, p);
    }
}
