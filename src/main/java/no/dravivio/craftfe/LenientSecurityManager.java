package no.dravivio.craftfe;

import java.security.Permission;

/**
 * Security manager installed so that RMI may load the classes of the crafts that register with
 * the front end. This program's own code (its class path and the Java runtime's modules) is not
 * checked; while code from another source, such as a class RMI loaded from a remote codebase, is
 * on the stack, a permission is checked as the standard security manager checks it.
 */
public class LenientSecurityManager extends SecurityManager {

    public void checkPermission(Permission perm) {
        if (isForeignCodeOnStack())
            super.checkPermission(perm);
    }

    public void checkPermission(Permission perm, Object context) {
        if (isForeignCodeOnStack())
            super.checkPermission(perm, context);
    }

    /**
     * Whether a class of neither a named module (the Java runtime's) nor this program's class
     * path is on the stack. (The module is compared as its class loader may not be asked for
     * without a permission check.)
     */
    private boolean isForeignCodeOnStack() {
        Module own = LenientSecurityManager.class.getModule();
        Class[] stack = getClassContext();
        for (int i = 0; i < stack.length; i++) {
            Module m = stack[i].getModule();
            if (!m.isNamed() && m != own)
                return true;
        }
        return false;
    }
}
