/*
 * Exposes a ManagementServer over RMI-IIOP by handing each remote call to a local server instance
 * obtained from the ServiceLocator. Each delegating method catches any Throwable, logs it and
 * rethrows it wrapped in a RemoteException, so remote clients see a single failure type. The
 * BaseService lifecycle has a required order. init resolves the naming context and the server,
 * startup binds this object under a configurable name and marks it ready, and shutdown clears the
 * flag and unexports the object. Calls made before init find server null and fail as a wrapped
 * RemoteException.
 */
package no.dravivio.mgt.rmi_iiop;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.query.QueryPath;

import org.apache.log4j.Category;

/**
 * Remote servant that forwards calls to the local ManagementServer
 */

public class ManagementServerRMISrv extends PortableRemoteObject implements ManagementServerRMI,BaseService {

    //Constants
    private static Category cat = Category.getInstance("mgt.ManagementServerRMISrv");

    // attributes
    private Properties properties = null;
    /**
     * Set to true only after a successful rebind in startup, and cleared first thing in shutdown.
     */
    private boolean isReady = false;
    /**
     * Remains null when init cannot create the context; startup then logs a fatal message and the
     * servant never becomes ready.
     */
    private InitialContext context;

    /**
     * Filled by init from the ServiceLocator; every remote method except the QueryPath overload
     * dereferences it.
     */
    private ManagementServer server;

    /**
     * The PortableRemoteObject constructor exports this object, which is why construction can
     * throw RemoteException and why shutdown unexports it.
     */
    public ManagementServerRMISrv() throws RemoteException {
        super();
    }

    public MBeanInfo getMBeanInfo(MOID moid) throws RemoteException {
        try {
            return server.getMBeanInfo(moid);
        }catch(Throwable ex) {
            cat.error("getMBeanInfo", ex);
            throw new RemoteException("getMBeanInfo",ex);
        }
    }
    public MBeanInfo registerMBean(String className) throws RemoteException {
        try {
            return server.registerMBean(className);
        }catch(Throwable ex) {
            cat.error("registerMBean", ex);
            throw new RemoteException("registerMBean",ex);
        }
    }

    public void unRegisterMBean(String className) throws RemoteException {
        try {
            server.unRegisterMBean(className);
        }catch(Throwable ex) {
            cat.error("unRegisterMBean", ex);
            throw new RemoteException("unRegisterMBean",ex);
        }
    }

    public Object invoke(MOID moid,String method,Object[] args,String[] sigs) throws RemoteException
    {
        try {
            return server.invoke(moid,method,args,sigs);
        }catch(Throwable ex) {
            cat.error("invoke", ex);
            throw new RemoteException("invoke",ex);
        }

    }

    public Object getAttribute(MOID moid,String attribute) throws RemoteException
    {
        try {
            return server.getAttribute(moid,attribute);
        }catch(Throwable ex) {
            cat.error("getAttribute", ex);
            throw new RemoteException("getAttribute",ex);
        }
    }


    public void setAttribute(MOID moid,Attribute attribute) throws RemoteException
    {
        try {
            server.setAttribute(moid,attribute);
        }catch(Throwable ex) {
            cat.error("setAttribute", ex);
            throw new RemoteException("setAttribute",ex);
        }
    }

    public AttributeList getAttributes(MOID moid,String[] attributes) throws RemoteException
    {
        try {
            return server.getAttributes(moid,attributes);
        }catch(Throwable ex) {
            cat.error("getAttributes", ex);
            throw new RemoteException("getAttributes",ex);
        }

    }

    public void setAttributes(MOID moid,AttributeList attributes) throws RemoteException
    {
        try {
            server.setAttributes(moid,attributes);
        }catch(Throwable ex) {
            cat.error("setAttributes", ex);
            throw new RemoteException("setAttributes",ex);
        }

    }


    public MOIDList queryMBeans(QueryPath qp) throws RemoteException
    {
        cat.error("queryMBeans(QueryPath qp) is not implemented");
        return null;
    }

    public MOIDList queryMBeans(MOID moid) throws RemoteException {
        try {
            return server.queryMBeans(moid);
        }catch(Throwable ex) {
            cat.error("queryMBeans", ex);
            throw new RemoteException("queryMBeans",ex);
        }
    }

    public MOIDList queryMBeans(MOID moid,QueryExp exp) throws RemoteException {
        try {
            // Drains the server's iterator into a MOIDList so the whole result goes back in one
            // reply instead of as a live iterator.
            MOIDList list = new MOIDList();
            AxxIterator iter = server.queryMBeans(moid,exp);
            try {
                // The finally block closes the iterator even when hasNext, next or the MOID cast
                // throws. That failure is then wrapped like the others.
                while (iter.hasNext())
                    list.add((MOID)iter.next());
            } finally {
                iter.close();
            }
            return list;
        }catch(Throwable ex) {
            cat.error("queryMBeans", ex);
            throw new RemoteException("queryMBeans",ex);
        }
    }

    public MOID create(MOID moid,Object[] params,String[] signature) throws RemoteException {
        try {
            return  server.create(moid,params,signature);
        }catch(Throwable ex) {
            cat.error("create", ex);
            throw new RemoteException("create",ex);
        }
    }

    public void delete(MOID moid)throws RemoteException
    {
        try {
            server.delete(moid);
        }catch(Throwable ex) {
            cat.error("delete", ex);
            throw new RemoteException("delete",ex);
        }
    }

// BaseService

    public synchronized void init(java.util.Properties properties)
    {
        cat.debug("init");

        // A null argument becomes an empty Properties, so later getProperty calls in startup still
        // fall back to their defaults.
        if (properties == null)
            this.properties = new Properties();
        else
            this.properties = properties;

        ServiceLocator locator = ServiceLocator.getInstance();

        // A failure here is only logged. init carries on, leaving context null, which startup
        // checks before binding.
        try {
            context = locator.getInitialContext(this.properties);
        } catch (Exception ex) {
            cat.fatal("Could not create InitialContext", ex);
        }

        // The server lookup runs whether or not context creation succeeded, so server may be set
        // while the servant still cannot be bound.
        server = (ManagementServer)locator.lookup("ManagementServer", true);
    }

    public synchronized void startup()
    {
        cat.debug("startup");
        if(context != null )
        {
            // rebind replaces any existing binding under the same name. With no
            // "ManagementServerRMI.name" property the name used is "ManagementServerRMI".
            try {
                context.rebind(
                    properties.getProperty("ManagementServerRMI.name", "ManagementServerRMI"), this);

                isReady = true;
            } catch (Exception ex) {
                cat.fatal("Could not bind servant", ex);
            }
        }
        else
            cat.fatal("startup:InitialContext is null");
    }

    public synchronized void shutdown()
    {
        // The flag is cleared before unexporting, so isReady reports false even if unexportObject
        // throws.
        isReady = false;
        cat.info("shut down");

        try
        {
            // Unexporting stops this object from accepting further remote calls. Any failure is
            // logged and shutdown still completes.
            PortableRemoteObject.unexportObject ( this );
        }
        catch ( Exception ex )
        {
            cat.error("shutdown:got exception",ex);
        }

    }

    public boolean isReady()
    {
        return isReady;
    }
}
