/*
 * Exports a target object over RMI so remote clients can call methods of its interfaces by name
 * and parameter types. The constructor collects the allowed interfaces into a MethodMap, and
 * invoke looks each call up there. Before each call, invoke sets the notification context from the
 * method name and swaps in the converter's session id for the thread. It then converts the
 * arguments, runs the call under a Subject through CustomAction, and converts the result. cleanUp
 * unexports the object and drops its references.
 */
package no.dravivio.mgt.server.rmi;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.AccessControlContext;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

import javax.security.auth.Subject;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.MethodMap;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.mgt.notification.NotificationContext;

public class RemoteServerImpl extends UnicastRemoteObject implements RemoteServer, ICleanUp {
    final static long serialVersionUID = -8400894894265865544L;
    private static final Logger cat = Logger.getLogger("RemoteServerImpl");
    private Object target;
    private MethodMap methods = new MethodMap();
    private ObjectConverter objConv;
    /**
     * Weak keys: an entry stays only while its converted result is still referenced elsewhere; the
     * values are always null.
     */
    private Map remoteObjects = new WeakHashMap();
    private Subject subject;
    private AccessControlContext accessContext;
    /**
     * Static indicator of notification.
     */
    public static final String CONTEXT_EXTERNAL_INVOCATION = "ExternalInvocation";

    public RemoteServerImpl(Object target, Class[] intf, ObjectConverter objConv,
                            Subject subject) throws RemoteException {
        // Exports on the configured server port, with socket factories chosen by the converter's
        // session id, so objConv must be non-null even before the fields are set.
        super(RMIPortConfig.getInstance().getServerPort(),
                RMIPortConfig.getInstance().getClientSocketFactory(objConv.getSessionId()),
                RMIPortConfig.getInstance().getServerSocketFactory(objConv.getSessionId()));

        this.target = target;
        this.objConv = objConv;
        methods.addAll(getAllInterfaces(intf));
        this.subject = subject;
        // With no subject, accessContext stays null and invoke falls back to the overload of
        // doActionAs without a context.
        if (subject != null) {
            accessContext = SubjectUtil.createContext(subject);
        }
    }

    static final Class[] getAllInterfaces(Class[] cl) {
	Collection tmp = new HashSet();
	addParentInterfaces(tmp, cl);
	return (Class[]) tmp.toArray(new Class[tmp.size()]);
    }

    /**
     * Interfaces are added directly, without their superinterfaces. For a class, only its directly
     * declared interfaces are added, and superclasses are not walked. For example,
     * {ArrayList.class} yields List, RandomAccess, Cloneable and Serializable, and the HashSet
     * drops duplicates.
     */
    private static final void addParentInterfaces(Collection col, Class[] cl) {
	for (int i = 0; i < cl.length; i++) {
	    if (cl[i].isInterface()) {
		col.add(cl[i]);
	    } else {
		Class[] parents = cl[i].getInterfaces();
		if (parents != null && parents.length > 0) {
		    addParentInterfaces(col, parents);
		}
	    }
	}
    }
    

    public Object invoke(String methodName, Object[] args, Class[] sigs,
                         Subject sub) throws RemoteException {
        // For example, "setName" sets the context "ExternalInvocation:setName", while
        // "setCollection" clears it.
        if (methodName.startsWith("set") ||
                methodName.startsWith("create") ||
                methodName.startsWith("delete")) {
            if ("setCollection".equals(methodName) ||
                    "setCurrentActivity".equals(methodName)) {
                // Clear old context
                NotificationContext.setContext(null);
            } else {
                NotificationContext.setContext(CONTEXT_EXTERNAL_INVOCATION +
                                               ":" + methodName);
            }
        } else if ("invoke".equals(methodName)) {
            String invokedMethod = " (real method not specified ?)";
            // Reflective calls such as invoke(x, "createUser") set "ExternalInvocation:invoke
            // (createUser)". A String naming a method like "getName" leaves the thread's current
            // context untouched.
            if (1 < args.length && args[1] instanceof String) {
                // Invoked method is the second argument
                invokedMethod = " (" + args[1].toString() + ")";
                if (invokedMethod.startsWith(" (set") ||
                   -1 < invokedMethod.toLowerCase().indexOf("create") ||
                   -1 < invokedMethod.toLowerCase().indexOf("delete") ||
                   -1 < invokedMethod.toLowerCase().indexOf("remove")) {
                    NotificationContext.setContext(CONTEXT_EXTERNAL_INVOCATION +
                                               ":" + methodName + invokedMethod);
                }
            } else {
                NotificationContext.setContext(CONTEXT_EXTERNAL_INVOCATION +
                                               ":" + methodName + invokedMethod);
            }
        } else {
            // Clear old context
            NotificationContext.setContext(null);
        }
        // The previous session id is restored in the finally block, so nested or failing calls do
        // not leak this converter's id onto the thread.
        String originalThreadSessionId = ObjectConverter.getThreadSessionId();
        try {
            Object result = null;

            AccessControlContext context;
            // A caller-supplied subject gets a fresh context; otherwise the subject and context
            // built at construction are used.
            if (sub == null) {
                sub = subject;
                context = accessContext;
            } else {
                context = SubjectUtil.createContext(sub);
            }
            ObjectConverter.setThreadSessionId(objConv.getSessionId());
            Method m = methods.getMethod(methodName, sigs);
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    Object arg = args[i];
                    // Arguments are converted in place, so the caller's array is modified.
                    args[i] = objConv.convertUnmarshal(arg);
                }
            }

            PrivilegedExceptionAction action = new CustomAction(m, target, args);
            try {
                if (context != null) {
                    result = SubjectUtil.doActionAs(action, subject, context);
                } else {
                    result = SubjectUtil.doActionAs(action, subject);
                }
            } catch (Throwable t) {
                // Any failure, including checked exceptions rethrown by CustomAction, reaches the
                // client as a RemoteException with the original as its cause.
                throw new RemoteException(t.toString(), t);
            }
            Object oldRes = result;
            result = objConv.convert(result, subject);
            // An identity comparison detects when convert produced a new object, for example a
            // remote wrapper.
            if (oldRes != result) {
                remoteObjects.put(result, null);
            }

            // Results that the converter does not treat as distributed must be Serializable to be
            // marshalled back to the client.
            if (result != null && (!(result instanceof Serializable)) && !objConv.isDistributed(result)) {
                String msg = result.getClass().getName() + " is not serializable, but returned from " + target.getClass().getName() + "." + methodName;
                cat.fatal(msg);
                throw new RemoteException(msg);
            }

            return result;
        } finally {
            ObjectConverter.setThreadSessionId(originalThreadSessionId);
        }
    }

    public void cleanUp() {
        try {
            // With force set to true, the object is unexported even if calls are still in
            // progress.
            UnicastRemoteObject.unexportObject(this, true);
        } catch (NoSuchObjectException e) {
            e.printStackTrace();
        }
        subject = null;
        target = null;
    }

    static final class CustomAction implements PrivilegedExceptionAction {
        private final Method m;
        private final Object target;
        private final Object[] args;

        public CustomAction(Method m, Object target, Object[] args) {
            this.m = m;
            this.target = target;
            this.args = args;
        }

        /**
         * Unwraps InvocationTargetException so the target's own exception is what invoke wraps.
         * Errors are instead wrapped in the unchecked PrivilegedActionThrowable, because run may
         * throw only Exception.
         */
        public Object run() throws Exception {
            try {
                return m.invoke(target, args);
            } catch (InvocationTargetException ite) {

                Throwable cause = ite.getCause();

                if (cause instanceof Exception) {
                    throw (Exception) cause;
                } else {
                    cat.fatal("Non-Exception Throwable caught", cause);
                    throw new PrivilegedActionThrowable(cause);
                }
            }
        }
    }

    static final class PrivilegedActionThrowable extends RuntimeException {
        static final long serialVersionUID = 6783038577808352930L;

        public PrivilegedActionThrowable(Throwable cause) {
            super(cause);
        }
    }
}
