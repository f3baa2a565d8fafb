package no.dravivio.common.user;

import javax.security.auth.Subject;

import no.dravivio.common.as.SubjectUtil;

/**
 * A named user with the callback object that reaches him. The last one created is the context of
 * this process; a context in the current Subject's public credentials goes before it.
 */
public class DefaultUserContext implements UserContext {

    private static DefaultUserContext current;

    private String name;
    private CallbackObject callback;

    public DefaultUserContext(String name, CallbackObject callback) {
        this.name = name;
        this.callback = callback;
        // Each new context becomes the process context, replacing the earlier one.
        current = this;
    }

    /**
     * Returns the user context of the current Subject, else the last one created (may be null).
     */
    public static UserContext getUserContext() {
        Subject subject = SubjectUtil.getSubject();
        if (subject != null) {
            // Returns the first UserContext credential found. When there are several, the set's
            // order decides which.
            for (UserContext ctx : subject.getPublicCredentials(UserContext.class)) {
                return ctx;
            }
        }
        return current;
    }

    public String getName() {
        return name;
    }

    public CallbackObject getCallbackObject() {
        return callback;
    }

    /**
     * Drops the callback; the context no longer stands for the process.
     */
    public void cleanUp() {
        callback = null;
        // Clears the process context only if no newer context has replaced this one.
        if (current == this) {
            current = null;
        }
    }
}
