package no.dravivio.mgt.security;

import java.util.Collection;

import javax.security.auth.callback.Callback;

/**
 * A check performed with the login callbacks before the login itself.
 */
public interface PreLoginCheck {
    /**
     * The collection holds the callbacks of the coming login, and this runs before login does.
     */
    public void performPreLoginCheck(Collection<Callback> collection);
}
