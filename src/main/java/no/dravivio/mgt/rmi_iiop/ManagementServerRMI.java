/*
 * Declares the remote operations that the connector forwards to over RMI-IIOP. Every method
 * declares only RemoteException. The connector recovers the specific failure from that exception's
 * detail cause and rethrows it as the matching checked exception.
 */
package no.dravivio.mgt.rmi_iiop;

import java.rmi.Remote;
import java.rmi.RemoteException;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.query.QueryPath;

/**
 * Remote interface of the management server
 */
public interface ManagementServerRMI extends Remote {

    /**
     * The connector rethrows this call's cause as InstanceNotFoundException, ReflectionException
     * or IntrospectionException when it matches one of them.
     */
    public MBeanInfo getMBeanInfo(MOID moid) throws RemoteException;

    public MBeanInfo registerMBean(String className) throws RemoteException;
    public void unRegisterMBean(String className) throws RemoteException;


    public Object invoke(MOID moid,String method,Object[] args,String[] sigs) throws RemoteException ;

    public Object getAttribute(MOID moid,String attribute) throws RemoteException ;

    public void setAttribute(MOID moid,Attribute attribute) throws RemoteException ;

    public AttributeList getAttributes(MOID moid,String[] attributes) throws RemoteException ;

    public void setAttributes(MOID moid,AttributeList attributes) throws RemoteException ;

    public MOIDList queryMBeans(QueryPath qp) throws RemoteException;
    public MOIDList queryMBeans(MOID moid) throws RemoteException;
    public MOIDList queryMBeans(MOID moid,QueryExp exp) throws RemoteException;

    /**
     * A remote cause of InstanceAlreadyExistsException reaches the caller of create unchanged.
     */
    public MOID create(MOID moid,Object[] params,String[] signature) throws RemoteException;

    public void delete(MOID moid) throws RemoteException;
}
