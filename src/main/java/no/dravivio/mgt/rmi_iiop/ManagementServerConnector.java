/*
 * Forwards ManagementServer calls to a remote ManagementServerRMI object reached over RMI-IIOP.
 * Callers must call init() and then startup() first. init() stores the properties and builds a
 * naming context. startup() looks up the remote object under a configurable name, narrows it to a
 * stub and marks the connector ready. Until a lookup succeeds, server stays null, so every
 * forwarding method fails with a NullPointerException. Each forwarding method calls the stub and
 * handles a RemoteException by taking its detail cause: a cause matching one of the method's
 * declared checked exceptions is rethrown unchanged, and any other cause, or no cause, becomes a
 * RuntimeException that keeps only the message.
 */
package no.dravivio.mgt.rmi_iiop;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Set;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.IntrospectionException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanNotificationInfo;
import no.dravivio.mgt.MBeanRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementOperations;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.NotCompliantMBeanException;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.TransactionException;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.query.QueryPath;

import org.apache.log4j.Category;

/**
 * class to connect to a call ManagementServerRMI
 */

public class ManagementServerConnector implements BaseService, ManagementServer {

    // Constants
    private static Category cat = Category.getInstance("mgt.ManagementServerConnector");

    // Attributes
    private Properties properties = null;
    /**
     * Set by init() from the ServiceLocator. If that fails it stays null (on a first call), and
     * startup() then skips the lookup, leaving the connector not ready.
     */
    private InitialContext context;

    /**
     * Remote stub that every forwarding method calls directly. It is assigned only after a
     * successful lookup and narrow in startup().
     */
    private ManagementServerRMI server = null;

    /**
     * Becomes true only when startup() has found and narrowed the stub. shutdown() clears it but
     * leaves server and context as they are.
     */
    private boolean isReady = false;

    /**
     * Call init() and startup() before use
     */
    public ManagementServerConnector() {
        super();
    }

    public MBeanNotificationInfo[] getNotificationInfo() {
        //@todo implement getNotificationInfo()
        throw new java.lang.UnsupportedOperationException("Method getNotificationInfo not yet implemented.");
    }

    /**
     *
     * Not implemented
     */
    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalArgumentException {
        //@todo implement addNotificationListener()
        throw new java.lang.UnsupportedOperationException("Method addNotificationListener not yet implemented.");
    }

    /**
     *  Not implemented
     */
    public void removeNotificationListener(NotificationListener listener) {
        //@todo implement removeNotificationListener()
        throw new java.lang.UnsupportedOperationException("Method removeNotificationListener not yet implemented.");
    }

    /**
     * Not implemented
     */
    public FeatureList getFeatures(MOID moid, boolean onlyEnabled) {
        //@todo implement getFeatures()
        throw new java.lang.UnsupportedOperationException("Method getFeatures not yet implemented.");
    }

    public void setFeatureEnabled(MOID moid, String featureKey, boolean enableStatus) {
        //@todo implement setFeatureEnabled()
        throw new java.lang.UnsupportedOperationException("Method setFeatureEnabled not yet implemented.");
    }

    public boolean isEnabled(MOID moid, String featureKey) {
        //@todo implement isEnabled()
        throw new java.lang.UnsupportedOperationException("Method isEnabled not yet implemented.");
    }

    public Feature getFeature(MOID moid, String featureKey) {
        //@todo implement getFeature()
        throw new java.lang.UnsupportedOperationException("Method isEnabled not yet implemented.");
    }

    public String getEquipmentType(RID rid) {
        throw new java.lang.UnsupportedOperationException("Method not yet implemented.");
    }

    /**
     * Forwards to the stub and turns a RemoteException back into the checked exception that caused
     * it. For example, a detail of type ReflectionException is rethrown as itself, while a detail
     * of type IOException becomes a RuntimeException carrying the RemoteException's message.
     */
    public MBeanInfo getMBeanInfo(MOID moid) throws InstanceNotFoundException,
            ReflectionException, IntrospectionException {

        try {
            return server.getMBeanInfo(moid);
        } catch (RemoteException ex) {
            // With no cause there is nothing to match, so only the message survives.
            if (ex.detail == null) {
                throw new RuntimeException(ex.getMessage());
            }
            if (ex.detail instanceof InstanceNotFoundException) {
                throw (InstanceNotFoundException) ex.detail;
            } else if (ex.detail instanceof ReflectionException) {
                throw (ReflectionException) ex.detail;
            } else if (ex.detail instanceof IntrospectionException) {
                throw (IntrospectionException) ex.detail;
            } else {
                throw new RuntimeException(ex.getMessage());
            }
        }
    }

    /**
     * Same unwrapping as getMBeanInfo, except that NotCompliantMBeanException takes the place of
     * InstanceNotFoundException among the causes that are passed through.
     */
    public MBeanInfo registerMBean(String className) throws NotCompliantMBeanException, ReflectionException, IntrospectionException {
        try {
            return server.registerMBean(className);
        } catch (RemoteException ex) {
            if (ex.detail == null) {
                throw new RuntimeException(ex.getMessage());
            }
            if (ex.detail instanceof NotCompliantMBeanException) {
                throw (NotCompliantMBeanException) ex.detail;
            } else if (ex.detail instanceof ReflectionException) {
                throw (ReflectionException) ex.detail;
            } else if (ex.detail instanceof IntrospectionException) {
                throw (IntrospectionException) ex.detail;
            } else {
                throw new RuntimeException(ex.getMessage());
            }
        }
    }

    public MBeanInfo registerMBean(MBeanInfo beanInfo) {
        // @todo implement registerMBean(MBeanInfo)

        throw new RuntimeException("Operation not implemented");
    }

    /**
     * No checked exceptions are declared here, so every RemoteException, whatever its cause,
     * becomes a RuntimeException with the remote message.
     */
    public void unRegisterMBean(String className) {
        try {
            server.unRegisterMBean(className);
        } catch (RemoteException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    public MBeanRepository getRepository() {
        return null;
    }

    /**
     * Unwraps the RemoteException inline, without a null check. A null detail fails every
     * instanceof test and falls through to the RuntimeException at the end.
     */
    public Object invoke(MOID moid, String method, Object[] args, String[] sigs) throws TransactionException, ReflectionException, DBErrorException, InstanceNotFoundException, MBeanException {
        try {
            return server.invoke(moid, method, args, sigs);
        } catch (RemoteException ex) {

            // Each branch throws, so the first matching type wins. A cause that matches none of
            // them reaches the final RuntimeException.
            if (ex.detail instanceof TransactionException) {
                throw (TransactionException) ex.detail;
            } else if (ex.detail instanceof ReflectionException) {
                throw (ReflectionException) ex.detail;
            } else
            if (ex.detail instanceof DBErrorException) {
                throw (DBErrorException) ex.detail;
            } else
            if (ex.detail instanceof InstanceNotFoundException) {
                throw (InstanceNotFoundException) ex.detail;
            } else
            if (ex.detail instanceof InstanceNotFoundException) {
                throw (InstanceNotFoundException) ex.detail;
            } else
            if (ex.detail instanceof MBeanException) {
                throw (MBeanException) ex.detail;
            }


            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * Forwards the read and hands any cause to throwException1, which covers the five checked
     * types this method declares.
     */
    public Object getAttribute(MOID moid, String attribute) throws TransactionException, ReflectionException, DBErrorException, InstanceNotFoundException, MBeanException {
        try {
            return server.getAttribute(moid, attribute);

        } catch (RemoteException ex) {
            if (ex.detail != null) {
                // throwException1 always throws, so control reaches the next line only when detail
                // is null.
                throwException1(ex.detail);
            }
            throw new RuntimeException(ex.getMessage());
        }
    }


    /**
     * Same pattern as getAttribute: a matching cause is rethrown as its checked type, otherwise a
     * RuntimeException is thrown.
     */
    public void setAttribute(MOID moid, Attribute attribute) throws TransactionException, ReflectionException, DBErrorException, InstanceNotFoundException, MBeanException {
        try {
            server.setAttribute(moid, attribute);
        } catch (RemoteException ex) {


            if (ex.detail != null) {
                throwException1(ex.detail);
            }


            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * The attribute names go to the stub unchanged, and failures unwrap through throwException1 as
     * in getAttribute.
     */
    public AttributeList getAttributes(MOID moid, java.lang.String[] attributes) throws TransactionException, ReflectionException, DBErrorException, InstanceNotFoundException, MBeanException {
        try {
            return server.getAttributes(moid, attributes);
        } catch (RemoteException ex) {
            if (ex.detail != null) {
                throwException1(ex.detail);
            }
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * Writes the whole list through the stub. A remote failure unwraps exactly as in setAttribute.
     */
    public void setAttributes(MOID moid, no.dravivio.mgt.AttributeList attributes) throws TransactionException, ReflectionException, DBErrorException, InstanceNotFoundException, MBeanException {
        try {
            server.setAttributes(moid, attributes);
        } catch (RemoteException ex) {
            if (ex.detail != null) {
                throwException1(ex.detail);
            }
            throw new RuntimeException(ex.getMessage());
        }
    }

    public Batch executeBatch(Batch batch) {
        cat.error("executeBatch(Batch batch) is not implemented");
        return null;
    }

    public MOIDList queryMBeans(QueryPath qp) {
        cat.error("queryMBeans(QueryPath qp) is not implemented");
        return null;
    }

    /**
     * Any RemoteException becomes a RuntimeException, and its cause is not inspected.
     */
    public MOIDList queryMBeans(MOID moid) {
        try {

            return server.queryMBeans(moid);
        } catch (RemoteException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    public AxxIterator queryMBeans(MOID moid, QueryExp exp) {
        cat.error("queryMBeans(QueryPath qp) is not implemented");
        return null;
    }

    /**
     * Uses throwException2 instead of throwException1 because creation can also fail with
     * InstanceAlreadyExistsException, which this method declares.
     */
    public MOID create(MOID moid, Object[] params, String[] signature) throws ReflectionException, MBeanException, InstanceAlreadyExistsException, InstanceNotFoundException, DBErrorException, TransactionException {
        try {

            return server.create(moid, params, signature);
        } catch (RemoteException ex) {
            if (ex.detail != null) {
                throwException2(ex.detail);
            }
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * Only DBErrorException and TransactionException are declared, so just those two causes pass
     * through. Any other cause, or a null one, becomes a RuntimeException.
     */
    public void delete(MOID moid) throws DBErrorException, TransactionException {
        try {
            server.delete(moid);
        } catch (RemoteException ex) {
            if (ex.detail == null) {
                throw new RuntimeException(ex.getMessage());
            }
            if (ex.detail instanceof DBErrorException) {
                throw (DBErrorException) ex.detail;
            }
            if (ex.detail instanceof TransactionException) {
                throw (TransactionException) ex.detail;
            }

            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * A null argument is replaced by an empty Properties object, so startup() can always call
     * getProperty and fall back to its default name. Any failure while building the context is
     * logged at fatal level and not rethrown.
     */
    public void init(java.util.Properties properties) {
        if (properties == null) {
            this.properties = new Properties();
        } else {
            this.properties = properties;
        }
        try {
            ServiceLocator locator = ServiceLocator.getInstance();

            context = locator.getInitialContext(this.properties);
        } catch (Exception ex) {
            cat.fatal("Could not create InitialContext", ex);
        }
    }

    /**
     * Does nothing when init() produced no context. Otherwise it looks up the name given by
     * "ManagementServerRMI.name", or "ManagementServerRMI" if that property is absent. Any lookup
     * or narrowing error is logged, and isReady stays false.
     */
    public void startup() {
        Object ref;
        String name = null;

        if (context != null) {
            try {
                name = properties.getProperty("ManagementServerRMI.name", "ManagementServerRMI");

                ref = context.lookup(name);
                // PortableRemoteObject.narrow is the RMI-IIOP way to turn the looked-up reference
                // into the interface type; a plain cast is not enough for IIOP stubs.
                server = (ManagementServerRMI) PortableRemoteObject.narrow(ref, ManagementServerRMI.class);
                cat.info("Connected to:" + name);
                // Set last, so readiness is reported only after the stub is stored.
                isReady = true;
            } catch (Exception ex) {
                cat.error("Could not connect to ManagementServer:" + name, ex);
            }
        }
    }

    /**
     * Only the flag changes. The stub remains assigned, so forwarding calls still reach the remote
     * server after shutdown.
     */
    public void shutdown() {
        isReady = false;

    }

    public boolean isReady() {
        return isReady;
    }


    /**
     * Maps a remote cause onto the five checked exceptions shared by the invoke and attribute
     * methods. It never returns normally: an unmatched cause becomes a RuntimeException with the
     * cause's own message, not the RemoteException's message.
     */
    private void throwException1(Throwable ex) throws TransactionException, ReflectionException, DBErrorException, InstanceNotFoundException, MBeanException {
        if (ex instanceof TransactionException) {
            throw (TransactionException) ex;
        } else if (ex instanceof ReflectionException) {
            throw (ReflectionException) ex;
        } else if (ex instanceof DBErrorException) {
            throw (DBErrorException) ex;
        } else if (ex instanceof InstanceNotFoundException) {
            throw (InstanceNotFoundException) ex;
        } else if (ex instanceof MBeanException) {
            throw (MBeanException) ex;
        }

        throw new RuntimeException(ex.getMessage());
    }

    /**
     * Like throwException1, but it also passes through InstanceAlreadyExistsException, which
     * create declares. It likewise always throws.
     */
    private void throwException2(Throwable ex) throws TransactionException, ReflectionException, DBErrorException, InstanceAlreadyExistsException, InstanceNotFoundException, MBeanException {
        if (ex instanceof TransactionException) {
            throw (TransactionException) ex;
        } else if (ex instanceof ReflectionException) {
            throw (ReflectionException) ex;
        } else if (ex instanceof DBErrorException) {
            throw (DBErrorException) ex;
        } else if (ex instanceof InstanceAlreadyExistsException) {
            throw (InstanceAlreadyExistsException) ex;
        } else if (ex instanceof InstanceNotFoundException) {
            throw (InstanceNotFoundException) ex;
        } else if (ex instanceof MBeanException) {
            throw (MBeanException) ex;
        }

        throw new RuntimeException(ex.getMessage());
    }

    public java.util.Set getAncestors(String classname) {
        throw new java.lang.UnsupportedOperationException();
    }

    public java.util.Set getAncestors(no.dravivio.mgt.MOID child) {
        throw new java.lang.UnsupportedOperationException();
    }

    public java.util.Set getDescendants(String classname) {
        throw new java.lang.UnsupportedOperationException();
    }

    public java.util.Set getDescendants(no.dravivio.mgt.MOID m) {
        throw new java.lang.UnsupportedOperationException();
    }

    public boolean isInstanceOf(no.dravivio.mgt.MOID name, String className) {
        throw new java.lang.UnsupportedOperationException();
    }

    public boolean isAuthorized(no.dravivio.mgt.MOID moid, no.dravivio.mgt.ManagementOperations.OperationType opType, String name, Object[] args) {
        return true;
    }
}
