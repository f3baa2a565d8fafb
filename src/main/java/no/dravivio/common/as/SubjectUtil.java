package no.dravivio.common.as;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.SubjectDomainCombiner;

import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;

/**
 * Helpers for running actions as a Subject and reading principals and credentials.
 * The global subject is the one logged in for the whole process; it is the current
 * subject of threads that run as no subject.
 */
public final class SubjectUtil {

    private static Subject globalSubject;

    private static Subject systemSubject;

    private SubjectUtil() {
    }

    /** Sets the subject logged in for the process. */
    public static void setGlobalSubject(Subject subject) {
        globalSubject = subject;
    }

    /** @return the subject the current thread runs as, else the global subject, may be null */
    public static Subject getSubject() {
        // Null unless the thread runs inside Subject.doAs or doAsPrivileged.
        Subject subject = Subject.getSubject(AccessController.getContext());
        if (subject == null) {
            subject = globalSubject;
        }
        return subject;
    }

    /** @return true if getSubject() has a subject */
    public static boolean hasSubject() {
        return getSubject() != null;
    }

    /** @return the subject of the system user, with user and role "system" */
    public static synchronized Subject getSystemSubject() {
        // Created lazily on first use. The method lock makes all callers share one instance.
        if (systemSubject == null) {
            systemSubject = new Subject();
            systemSubject.getPrincipals().add(new UserPrincipal("system"));
            systemSubject.getPrincipals().add(new RolePrincipal("system"));
        }
        return systemSubject;
    }

    /** @return an access control context of the current one combined with the subject */
    public static AccessControlContext createContext(final Subject subject) {
        // The combiner adds the subject's principals to the protection domains of the current
        // context.
        return new AccessControlContext(AccessController.getContext(), new SubjectDomainCombiner(subject));
    }

    /**
     * Runs the action as the subject.
     * @throws Exception the exception thrown by the action
     */
    public static <T> T doActionAs(PrivilegedExceptionAction<T> action, Subject subject) throws Exception {
        try {
            return Subject.doAs(subject, action);
        } catch (PrivilegedActionException e) {
            // Unwraps the checked exception so callers see what the action threw. Unchecked
            // exceptions pass through doAs without wrapping.
            throw e.getException();
        }
    }

    /**
     * Runs the action as the subject in the given access control context.
     * @throws Exception the exception thrown by the action
     */
    public static <T> T doActionAs(PrivilegedExceptionAction<T> action, Subject subject, AccessControlContext context)
            throws Exception {
        try {
            // Uses the given context instead of the caller's. A null context runs the action in a
            // new empty context.
            return Subject.doAsPrivileged(subject, action, context);
        } catch (PrivilegedActionException e) {
            throw e.getException();
        }
    }

    /**
     * Runs the action as the system subject.
     * @throws Exception the exception thrown by the action
     */
    public static <T> T doSystemAction(PrivilegedExceptionAction<T> action) throws Exception {
        return doActionAs(action, getSystemSubject());
    }

    /** @return the first principal of the class in the subject, or null */
    public static <T extends Principal> T getPrincipal(Subject subject, Class<T> cl) {
        // A null subject gives null instead of throwing.
        return first(subject == null ? null : subject.getPrincipals(cl));
    }

    /** @return the first public credential of the class in the subject, or null */
    public static <T> T getPubCred(Subject subject, Class<T> cl) {
        return first(subject == null ? null : subject.getPublicCredentials(cl));
    }

    /** @return the first private credential of the class in the subject, or null */
    public static <T> T getPriCred(Subject subject, Class<T> cl) {
        return first(subject == null ? null : subject.getPrivateCredentials(cl));
    }

    private static <T> T first(Set<T> set) {
        if (set == null) {
            return null;
        }
        Iterator<T> iter = set.iterator();
        // The sets of a Subject have no defined order, so with several matches any one of them may
        // be returned.
        return iter.hasNext() ? iter.next() : null;
    }
}
