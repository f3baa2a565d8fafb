package no.dravivio.mgt;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.msg.SystemException;

/**
 * Utility class to create proxies for a subset of MBean instances of
 * the Mo class
 *
 */
public class MBeanProxy implements Mo, InvocationHandler
{
    /**
     * Proxies built by createInstance route every interface call through this handler to the
     * server for this MOID.
     */
    private MOID moid = null;

    private ManagementServer server = null;

    private static Logger log = Logger.getLogger();

    private MBeanProxy(MOID moid, ManagementServer server)
    {
        this.server = server;
        this.moid = moid;
    }

    /**
     * Creates proxies of all MO's that are found and implement
     * interface Mo. The request is executed directly
     * on the ManagementServer.
     *
     * @param moids  the list of MO's to map
     * @param server the management server
     * @return an array of MO's
     * @throws ClassNotFoundException - one MBean class does not exist
     */
    public static Mo[] createInstances(MOIDList moids, ManagementServer server)
            throws ClassNotFoundException
    {
        return createInstances(moids, server, Mo.class);
    }

    /**
     * Creates proxies of all MO's that are found and implement the
     * interface <code>Class</code> given
     *
     * @param moids  - the list of MO's to map
     * @param server - the management server
     * @param intf   - the interface that the proxies should implement
     * @return an array of proxies that implements the interface given
     * @throws SystemException - thrown if an MBean class cannot be found
     */
    public static Mo[] createInstances(MOIDList moids,
                                       ManagementServer server,
                                       Class intf)
            throws SystemException
    {
        Class intfClass = intf;

        // A null interface falls back to Mo.
        if (intfClass == null)
            intfClass = Mo.class;

        List list = new ArrayList();
        Mo instance;
        try
        {
            for (int i = 0; i < moids.size(); i++)
            {
                MOID moid = moids.getMOID(i);
                instance = createInstance(moid, server);
                // MOIDs whose proxy does not implement the interface are skipped with a warning,
                // so the result can be shorter than the list.
                if (instance != null && intfClass.isAssignableFrom(instance.getClass()))
                    list.add(instance);
                else
                    log.warn(moid + " does not implement " + intfClass.getName());
            }

            // The array's runtime component type is intf, so callers may cast the result to
            // intf[]; this fails with ArrayStoreException if intf is not a subtype of Mo.
            Mo[] result = (Mo[])Array.newInstance(intfClass, list.size());
            list.toArray(result);
            return result;
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new EnvironmentException(cnfe.getMessage(), cnfe);
        }
    }

    /**
     * Creates a proxy for an MO. The request is executed directly
     * on the ManagementServer.
     *
     * @param moid   the MO to map
     * @param server the management server
     * @return the MO instance
     * @throws ClassNotFoundException - the proxy class could not be found
     */
    public static Mo createInstance(MOID moid, ManagementServer server)
            throws ClassNotFoundException
    {
        String class_name = moid.getClassname();


        // Calculate interfaces to implement
        // We must extend all interfaces and
        // Mo if they exist
        ArrayList to_check = new ArrayList();
        // The class's own name comes first, so its MBean interface comes before those of its
        // ancestors.
        to_check.add(class_name);
        Set superclasses = server.getAncestors(moid);
        if (superclasses != null)
            to_check.addAll(superclasses);

        ArrayList interface_holder = new ArrayList();
        Iterator iter = to_check.iterator();
        while (iter.hasNext())
        {
            String cn = (String)iter.next();
            try
            {
                String bean_name = cn + "MBean";
                Class bean_class = Class.forName(bean_name);
                // Only classes that have a matching name + "MBean" interface on this class loader
                // are included.
                interface_holder.add(bean_class);
            }
            catch (ClassNotFoundException cnfe)
            {
                // No MBean interface for this class
            }
        }
        // Mo is always added last, so the array is never empty and interfaces[0] below always
        // exists.
        interface_holder.add(Mo.class);
        Class[] interfaces = new Class[interface_holder.size()];
        interfaces = (Class[])interface_holder.toArray(interfaces);

        InvocationHandler handler = new MBeanProxy(moid, server);
        Object object =
                Proxy.newProxyInstance(interfaces[0].getClassLoader(),
                        interfaces,
                        handler);
        return (Mo)object;
    }

    /**
     * Finds an existing instance of the <code>Class</code> given, for the
     * <code>RID</code> of the context's resource
     *
     * @param clazz  - the <code>Class</code> to find the instance for
     * @param ctx    - the <code>MBeanContext</code> to use
     * @return the <code>Mo</code> instance
     * @throws InstanceNotFoundException if no instance was found
     */
    public static Mo findInstance(Class clazz, MBeanContext ctx)
            throws InstanceNotFoundException
    {
        RID rid = ctx.getResource().getRID();
        return findInstance(clazz, rid, ctx);
    }

    /**
     * Finds an existing instance of the <code>Class</code> and
     * <code>RID</code> given
     *
     * @param clazz  - the <code>Class</code> to find the instance for
     * @param rid    - the <code>RID</code> to find the instance for
     * @param ctx    - the <code>MBeanContext</code> to use
     * @return the <code>Mo</code> instance
     * @throws InstanceNotFoundException if no instance was found
     */
    public static Mo findInstance(Class clazz, RID rid, MBeanContext ctx)
            throws InstanceNotFoundException
    {
        String clname = (clazz == null) ? null : clazz.getName();
        return findInstance(clname, rid, ctx.getManagementServer());
    }

    /**
     * Finds an existing instance of the class name and
     * <code>RID</code> given
     *
     * @param clname - the class name to find the instance for
     * @param rid    - the <code>RID</code> to find the instance for
     * @param server - the management server
     * @return the <code>Mo</code> instance
     * @throws InstanceNotFoundException if no instance was found
     */
    public static Mo findInstance(String clname, RID rid, ManagementServer server)
            throws InstanceNotFoundException
    {
        // A null class name is passed on, and the query then matches on the RID alone.
        return findInstance(new MOID(clname, null, rid), server);
    }

    public static Mo findInstance(MOID moid, ManagementServer server)
            throws InstanceNotFoundException
    {
        Mo result = null;
        MOIDList list = server.queryMBeans(moid);
        String errMsg = null;

        if (!list.isEmpty())
        {
            // When several MBeans match, only the first one returned is used.
            moid = list.getMOID(0);
            try
            {
                result = createInstance(moid, server);
            }
            catch (ClassNotFoundException e)
            {
                errMsg = e.getMessage();
            }
        }
        else
        {
            errMsg = moid.toString() + " not found";
        }

        // A null result is reported as not found, and the message is the one from the class lookup
        // when that failed.
        if (result == null)
            throw new InstanceNotFoundException(errMsg);

        return result;
    }

    public static Mo findInstanceOrNull(MOID moid, ManagementServer server)
    {
        Mo result = null;

        try
        {
            result = findInstance(moid, server);
        }
        catch (InstanceNotFoundException infe)
        { /* OK, no existing instance matching criteria */ }

        return result;
    }


    public MOID getId()
    {
        return moid;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
    {
        String name = method.getName();
        // getId and toString are answered locally, whatever their parameters, without a call to
        // the server; so are hashCode and equals, by proxy identity.
        if (name.equals("getId"))
        {
            return moid;
        }
        else if (name.equals("toString"))
        {
            return "MBeanProxy(" + moid.toString() + ")";
        }
        else if (name.equals("hashCode") && method.getParameterTypes().length == 0)
        {
            return new Integer(System.identityHashCode(proxy));
        }
        else if (name.equals("equals") && method.getParameterTypes().length == 1)
        {
            return Boolean.valueOf(proxy == args[0]);
        }

        Object result = null;

        Class[] parameterTypes = method.getParameterTypes();
        String[] signature = new String[parameterTypes.length];
        for (int i = 0; i < signature.length; i++)
            signature[i] = parameterTypes[i].getName();

        try
        {
            // A getter with no arguments and a non-void return reads the attribute named after
            // "get", e.g. getSpeed reads "Speed".
            if (name.startsWith("get") &&
                    parameterTypes.length == 0 &&
                    !method.getReturnType().equals(Void.TYPE))
            {
                result = server.getAttribute(moid, name.substring(3));
            }
            else if (name.startsWith("set") &&
                    parameterTypes.length == 1 &&
                    method.getReturnType().equals(Void.TYPE) &&
                    args.length == 1)
            {
                server.setAttribute(moid, new Attribute(name.substring(3), args[0]));
            }
            else
            {
                result = server.invoke(moid, method.getName(), args, signature);
            }
        }
        catch (MBeanException me)
        {
            // The cause is unwrapped so the caller sees the exception thrown by the MBean itself.
            Throwable cause = me.getCause();
            if (cause != null)
                throw cause;
            else
                throw me;
        }
        catch (UndeclaredThrowableException ute)
        {
            throw ute.getCause();
        }

        // For methods that has MO as return type, the MOID of this
        // MO is resolved and a proxy for this will be returned if
        // the MOID is complete
        Class returnType = method.getReturnType();
        // Mo-typed results arrive as AttRef and are turned into a proxy; an incomplete or null
        // reference gives null.
        if (Mo.class.isAssignableFrom(returnType) &&
                result instanceof AttRef)
        {
            AttRef ref = (AttRef)result;
            MOID refMoid = ref.getMoid();
            if (refMoid != null && !refMoid.isNull() &&
                    refMoid.isComplete())
                result = createInstance(refMoid, server);
            else
                result = null;
        }

        return result;
    }
}
