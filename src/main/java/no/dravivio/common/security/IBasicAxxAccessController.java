package no.dravivio.common.security;

import java.security.AccessControlException;
import java.security.Permission;

/**
 * Checks permissions of the current Subject against the installed policy.
 */
public interface IBasicAxxAccessController {

    /**
     * Throws AccessControlException if the permission is not granted.
     */
    void checkPermission(Permission p) throws AccessControlException;

    /**
     * Returns whether the permission is granted.
     */
    boolean isAllowed(Permission p);
}
