package no.dravivio.mgt.server.rmi;

import java.io.EOFException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.SocketException;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.CallbackCleanup;
import no.dravivio.common.as.CleanableCallback;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.mgt.server.CommStatusListener;

/**
 * Proxy class for remote network connection. Implements all interfaces specified by the
 * Implementation object. Invokations on this class are forwarded to the remote
 * interface, and converted to local objects. Exceptions on the remote side are
 * rethrown as the same exceptions locally.
 *
 */
public class RemoteObjectWrapper implements Serializable, InvocationHandler, ICleanUp {

    /** Serialization version. */
    static final long serialVersionUID = -708127973840755112L;

    /** Logging facility. */
    private static Logger log = Logger.getLogger();

    /** 
     * The remote object. 
     */
    private final RemoteServer remote;

    /** 
     * Class definitions for interfaces. 
     */
    private final Class[] intf;

    /** 
     * Whether invocations are forwarded; cleared by <code>cleanUp()</code>. 
     */
    private boolean active = false;

    /**
     * The cached hash code of the remote reference.
     */
    private transient int remoteHashCode = 1;

    /**
     * Transient, so a wrapper arriving by deserialization has no converter until unwrap sets one.
     * It stays inactive until createProxy.
     */
    private transient ObjectConverter objConv;

    /**
     * The Proxy created by this invocation handler.
     */
    private transient Object proxy = null;

    /**
     * This is our callbacks' cleanup implementation. 
     */
    private transient CallbackCleanup callbackCleanup;


    /**
     * Creates a wrapper for the remote object. If the interfaces are
     * auto-cleanable, <code>CleanableCallback</code> is added to them.
     *
     * @param remote
     *            the remote object
     * @param intf
     *            interfaces to wrap
     * @param objConv
     *            converter used for arguments and session id
     */
    public RemoteObjectWrapper(RemoteServer remote, Class[] intf, ObjectConverter objConv) {
        this.remote = remote;
        if (objConv.isAutoCleanable(intf)) {
            // CleanableCallback is appended last, so calls on its methods are routed to
            // handleCleanupInvokation.
            Class[] newIntf = new Class[intf.length + 1];
            System.arraycopy(intf, 0, newIntf, 0, intf.length);
            newIntf[intf.length] = CleanableCallback.class;
            intf = newIntf;
        }
        this.intf = intf;

        this.objConv = objConv;
    }


    /**
     * Returns list of wrapped interfaces.
     * 
     * @return interface list
     */
    public Class[] getInterfaces() {
        return this.intf;
    }


    /**
     * Sets the Object converter for this RemoteObjectWrapper.
     *
     * @param objConv
     *            is the object converter of this RemoteObjectWrapper
     */
    final void setObjectConverter(ObjectConverter objConv) {
        this.objConv = objConv;
    }


    private RemoteServer getRemoteServer() {
        return remote;
    }


    /**
     * Creates and returns a new Proxy object implementing the list of
     * interfaces we recorded in the constructor.
     * 
     * @return the Object implementing the wanted interfaces
     */
    public Object createProxy() {
        // The proxy is created at most once. A wrapper deactivated by cleanUp is not reactivated
        // here, since proxy is already set.
        if (proxy == null) {
            active = true;
            proxy = Proxy.newProxyInstance(getClass().getClassLoader(), intf, this);
        }
        return proxy;
    }


    /*
     * Forwards the invocation to the remote object, running with the session
     * id of the object converter. Connection failures are passed to
     * handleTerminatingException.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        if (method.getDeclaringClass().equals(Object.class)) {
            // equals, hashCode and toString run locally on this wrapper, not on the remote
            // server, whether or not the session is still active.
            return handleObjectInvokation(proxy, method, args, method.getName());
        }
        if (active) {
            // The previous thread session id is restored in the finally block, so nested calls
            // through wrappers of other sessions do not leak their id.
            String originalThreadSessionId = ObjectConverter.getThreadSessionId();
            try {
                ObjectConverter.setThreadSessionId(objConv.getSessionId());

                Exception terminatingException = null;
                try {
                    String name = method.getName();
                    if (method.getDeclaringClass().equals(CleanableCallback.class)) {
                        handleCleanupInvokation(proxy, args, name);
                    } else {
                        if (remote == null) {
                            throw new IllegalStateException("Not initialized");
                        }
                        // Converts args in place, so the caller's array is modified.
                        convertArguments(method, args);

                        Class[] sig = method.getParameterTypes();
                        try {
                            result = remote.invoke(name, args, sig, null);
                        } catch (UndeclaredThrowableException ute) {
                            // Unwraps a checked exception that the server side could not declare,
                            // so callers see the original.
                            throw ute.getCause();
                        }

                        // If received a RemoteObject, create
                        // a new ObjectWrapper for it and wrap this prior
                        // to returning.
                        if (result instanceof RemoteObjectWrapper) {
                            // Returned wrappers get this session's converter, so calls on the
                            // nested proxy use the same session id.
                            result = unwrap((RemoteObjectWrapper) result, name);
                        } else if (result != null && result.getClass().isArray()
                                   && !result.getClass().getComponentType().isPrimitive()) {
                            Object[] array = (Object[]) result;
                            for (int i = 0; i < array.length; i++) {
                                Object elt = array[i];
                                if (elt instanceof RemoteObjectWrapper) {
                                    array[i] = unwrap((RemoteObjectWrapper) elt, name);
                                }
                            }
                        }
                    }
                } catch (ConnectException ce) {
                    // These exception types mean the connection is lost; they go to
                    // handleTerminatingException instead of straight to the caller.
                    terminatingException = ce;
                } catch (ConnectIOException cioe) {
                    terminatingException = cioe;
                } catch (EOFException eofe) {
                    terminatingException = eofe;
                } catch (SocketException se) {
                    terminatingException = se;
                } catch (RemoteException re) {
                    Throwable cause = re.getCause();
                    if (cause == null) {
                        // A RemoteException without a cause is rethrown as it is; otherwise the
                        // cause is thrown, unwrapped at most one further RemoteException level.
                        throw re;
                    }
                    if (cause instanceof RemoteException) {
                        if (cause.getCause() != null) {
                            cause = cause.getCause();
                        }
                    }
                    // Only a NullPointerException thrown inside the TCP transport counts as lost
                    // communication; any other cause goes to the caller.
                    if (!(cause instanceof NullPointerException)) {
                        throw cause;
                    }

                    boolean isTcpError = isTcpError(cause);
                    if (!isTcpError) {
                        throw cause;
                    }
                    terminatingException = (Exception) cause;
                } catch (NullPointerException npe) {
                    // A broken TCP connection may show up as a NullPointerException.
                    boolean isTcpError = isTcpError(npe);
                    if (!isTcpError) {
                        throw npe;
                    }
                    terminatingException = npe;
                } finally {
                    if (terminatingException != null) {
                        // Runs in finally. It may swallow the failure, in which case invoke
                        // returns null, or a zero value for a primitive return type.
                        handleTerminatingException(terminatingException);
                    }
                }

            } finally {
                ObjectConverter.setThreadSessionId(originalThreadSessionId);
            }
        }
        if (result == null && method.getReturnType().isPrimitive()) {
            result = defaultValue(method.getReturnType());
        }
        return result;
    }


    /**
     * Returns the zero value for a primitive type, or null for void.
     */
    private static Object defaultValue(Class type) {
        if (type == Boolean.TYPE) {
            return Boolean.FALSE;
        } else if (type == Character.TYPE) {
            return new Character('\0');
        } else if (type == Byte.TYPE) {
            return new Byte((byte) 0);
        } else if (type == Short.TYPE) {
            return new Short((short) 0);
        } else if (type == Integer.TYPE) {
            return new Integer(0);
        } else if (type == Long.TYPE) {
            return new Long(0L);
        } else if (type == Float.TYPE) {
            return new Float(0f);
        } else if (type == Double.TYPE) {
            return new Double(0d);
        }
        return null;
    }


    /**
     * Wraps the result object to remote proxy in this JVM.
     * @param wrapper the return value from invoked method
     * @param name name of invoked method
     * @return new proxy object wrapping result
     */
    private Object unwrap(RemoteObjectWrapper wrapper, String name) {
        wrapper.setObjectConverter(objConv);
        if (log.isDebugEnabled()) {
            log.debug("Creating proxy for result on " + name);
        }
        return wrapper.createProxy();
    }


    /**
     * Recognises a broken connection by a stack frame in TCPConnection.getOutputStream of the
     * JDK's internal RMI transport.
     */
    private boolean isTcpError(Throwable cause) {
    	StackTraceElement[] trace = cause.getStackTrace();
        boolean isTcpError = false;
        for (int i = 0; i < trace.length && !isTcpError; i++) {
            if (trace[i].getMethodName().equals("getOutputStream")
                && trace[i].getClassName().equals("sun.rmi.transport.tcp.TCPConnection")) {
                isTcpError = true;
            }
        }
        return isTcpError;
    }


    /**
     * Called when connection related exception occurs. If there are no
     * CommStatusListener the exception is re-thrown, otherwise state is changed
     * to inactive and the listener informed about failure.
     * @param terminatingException the exception received from invokation on server
     * @throws Exception re-thrown if no listener present
     */
    private void handleTerminatingException(Exception terminatingException) throws Exception {
        CommStatusListener listener = objConv.getCommStatusListener();
        // Only the first failure is reported, because active is cleared next. Later calls, or
        // calls with no listener, rethrow the exception instead.
        if (null != listener && active) {
            String intfs = "";
            for (int i = 0; i < intf.length; i++) {
                if (i > 0) {
                    intfs += ", ";
                }
                Class cl = intf[i];
                intfs += cl.getName();
            }
            log.warn("Failed invoking client " + listener.getId() + "[" + intfs + "]" + ", terminating session"
                     , terminatingException);
            active = false;
            // After this, every call on the proxy returns null (or a zero value for primitive
            // results) without contacting the server.
            listener.commFailed(terminatingException);
        } else {
            log.debug("Remote invokation failed", terminatingException);
            throw terminatingException;
        }
    }


    private void appendCurrentStackTrace(Throwable cause, Throwable localException) {

    	StackTraceElement[] causeTrace = cause.getStackTrace();
        StackTraceElement[] localTrace = localException.getStackTrace();

        StackTraceElement[] newTrace = new StackTraceElement[causeTrace.length + localTrace.length];
        System.arraycopy(causeTrace, 0, newTrace, 0, causeTrace.length);
        System.arraycopy(localTrace, 0, newTrace, causeTrace.length, localTrace.length);

        cause.setStackTrace(newTrace);
    }


    /**
     * Convert the value object (arguments).
     * @param method pass param types...
     * @param args argument list to check
     * @throws RemoteException if convesion of any argument fails
     */
    private void convertArguments(Method method, Object[] args) throws RemoteException {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // A non-serializable argument that the converter does not distribute is only
                // logged. It is still passed to convert and may then fail during marshalling.
                if (args[i] != null) {
                    if (!(args[i] instanceof Serializable)) {
                        if (!objConv.isDistributed(args[i])) {
                            log.fatal(args[i].getClass().getName() + " is not serializable, "
                                      + "but passed as parameter in " + method.getDeclaringClass().getName() + "."
                                      + method.getName());
                        }
                    }
                }
                args[i] = objConv.convert(args[i], null);
            }
        }
    }


    /**
     * Invokes a method declared by Object on this wrapper.
     * @param proxy involved object
     * @param method the method in questions
     * @param args arguments passed to method
     * @param name name of method
     * @return value from call
     * @throws IllegalAccessException if method not available
     * @throws InvocationTargetException if the underlying method throws an exception.
     */
    private Object handleObjectInvokation(Object proxy, Method method, Object[] args, String name)
        throws IllegalAccessException, InvocationTargetException {
        Object result;
        if ("equals".equals(name)) {
            return Boolean.valueOf(proxy == args[0]);
        }
        // Dispatches to this wrapper's own Object methods, so hashCode and equals are based on
        // identity, not the remote reference.
        result = method.invoke(this, args);
        return result;
    }


    /**
     * Handles cleanup invokations (doCleanup and setCleanup).
     * @param proxy the proxy involved
     * @param args arguments; for setCleanup the first is the cleanup implementation
     * @param name method name of interest
     */
    private void handleCleanupInvokation(Object proxy, Object[] args, String name) {
        if ("doCleanup".equals(name)) {
            if ((callbackCleanup != null) && (proxy != null)) {
                if (proxy instanceof CleanableCallback) {
                    callbackCleanup.removeCallback((CleanableCallback) proxy);
                } else {
                    log.warn("doCleanup invoked, but proxy is not cleanable");
                }
            }
        } else if ("setCleanup".equals(name)) {
            // The first argument of setCleanup is the cleanup implementation; doCleanup uses it
            // later to remove this proxy.
            callbackCleanup = (CallbackCleanup) args[0];
        } else {
            throw new EnvironmentException("Unknown method from CleanableCallback invoked: " + name);
        }
    }


    /**
     * Returns the cached remote hash code, fetching it from the given
     * reference when the cached value is -1.
     */
    private Integer proxyHashCode(RemoteRef thisRef) {
        // remoteHashCode starts at 1, never -1, so the remote hash is fetched only once something
        // sets it to -1. A failed fetch leaves the old value in place.
        if (remoteHashCode == -1) {
            try {
                remoteHashCode = thisRef.remoteHashCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Integer(remoteHashCode);
    }

    /**
     * Invokes remoteEquals if arg is a RemoteProxy.
     */
    private Boolean proxyEquals(Object[] args, RemoteRef thisRef) {
        Boolean result = Boolean.FALSE;
        // Assumes one argument, as for equals; an empty array throws
        // ArrayIndexOutOfBoundsException.
        Object arg = args[0];
        if (arg == null) {
            log.debug("proxyEquals invoked with null param", new IllegalArgumentException("Null").fillInStackTrace());
        } else if (Proxy.isProxyClass(arg.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(arg);
            if (handler instanceof RemoteObjectWrapper) {
                // The cast assumes the remote server is a RemoteObject, such as an RMI stub.
                RemoteObject otherRemote = (RemoteObject) ((RemoteObjectWrapper) handler).getRemoteServer();
                RemoteRef otherRef = otherRemote.getRef();
                result = thisRef.remoteEquals(otherRef);
            }
        }
        return result;
    }


    ///////////////////////////////////////////////////////////
    //        ICleanUp Implementation
    ///////////////////////////////////////////////////////////
    public void cleanUp() {
        if (proxy != null) {
            if (proxy instanceof CleanableCallback) {
                try {
                    ((CleanableCallback) proxy).doCleanup();
                } catch (Exception e) {
                    log.warn("Failed doing auto-cleanup on " + proxy);
                }
            }
        }
        if (active) {
            active = false;
        }
    }
}
