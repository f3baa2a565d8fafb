package no.dravivio.craftfe;

import java.security.Permission;

/**
 * Security manager that allows everything; installed so that RMI may load the classes of the
 * crafts that register with the front end.
 */
public class LenientSecurityManager extends SecurityManager {

    /**
     * Returning without throwing grants the permission, so every check passes.
     */
    public void checkPermission(Permission perm) {
    }

    public void checkPermission(Permission perm, Object context) {
    }
}
