package no.dravivio.common.security;

import java.security.Permission;

/**
 * A permission made of others, each of which is checked on its own.
 */
public interface CompositablePermission {

    Permission[] getCompositeElements();
}
