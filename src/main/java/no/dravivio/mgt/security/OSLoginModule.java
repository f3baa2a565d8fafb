/*
 * Logs in by running the JAAS configurations OSLogin.1 to OSLogin.4 against the module's subject;
 * the login succeeds if any of them does.
 */
package no.dravivio.mgt.security;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import no.dravivio.common.Logger;

/**
 * Delegates to JAAS login configurations recognized by name, OSLogin.1 to OSLogin.4.
 */
public class OSLoginModule extends AbstractLoginModule {
    private boolean succeeded = false;
    private static Logger log = Logger.getLogger();

    public boolean login() throws LoginException {
        boolean dbg = log.isDebugEnabled();
        Subject subject = getSubject();
        // All four are tried even after one succeeds; failures, including non-login errors, are
        // only logged at debug level and never stop the loop.
        for (int idx = 1; idx < 5; ++idx) {
            try {
                LoginContext ctx = new LoginContext("OSLogin." + idx, subject);
                ctx.login();
                succeeded = true;
            } catch (LoginException le) {
                if (dbg) {
                    log.debug("", le);
                }
            } catch (Throwable t) {
                if (dbg) {
                    log.debug("", t);
                }
            }
        }
        return succeeded;
    }

    /**
     * Commit reports the login result; logout always succeeds.
     */
    public boolean commit() throws LoginException {
        return succeeded;
    }

    public boolean abort() throws LoginException {
        return succeeded;
    }

    public boolean logout() throws LoginException {
        return true;
    }

}
