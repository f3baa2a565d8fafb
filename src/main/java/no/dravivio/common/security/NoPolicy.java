/*
 * A Policy that grants every permission to any domain and code source, for running with access
 * control switched off.
 */
package no.dravivio.common.security;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.ProtectionDomain;

/**
 * Policy for running without access control: everything is granted.
 */
public class NoPolicy extends Policy {

    public PermissionCollection getPermissions(CodeSource codesource) {
        // The collection comes from AllPermission itself so that it can hold an AllPermission,
        // which implies every other permission.
        PermissionCollection pc = new AllPermission().newPermissionCollection();
        pc.add(new AllPermission());
        return pc;
    }

    public boolean implies(ProtectionDomain domain, Permission permission) {
        return true;
    }
}
