package no.dravivio.common.msg;

import java.security.Permission;

/**
 * An operation was refused for want of a permission; carries the permission refused.
 */
public class PermissionException extends SystemException {

    private static final long serialVersionUID = -1826381727604532410L;

    private Permission permission;

    /**
     * Category 3 and id 0; the permission stays null until setPermission.
     */
    public PermissionException(String s, Throwable t) {
        super(s, t);
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }
}
