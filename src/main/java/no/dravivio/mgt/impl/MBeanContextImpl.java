/*
 * Holds the managed resource, notification handler, management server and relation service handed
 * to an MBean. Each can be replaced after construction and is null until set. getResource returns
 * the resource's implementation object rather than the stored wrapper, and the user context is
 * looked up on every call instead of being stored.
 */
package no.dravivio.mgt.impl;

import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.common.user.UserContext;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.relation.RelationService;

public class MBeanContextImpl implements MBeanContext {

	private ManagedResource managedResource = null;
	private NotificationHandler notificationHandler = null;
	private ManagementServer managementServer = null;
	private RelationService relationService = null;
	
	/**
	 * All four collaborators stay null until their setters are called.
	 */
	public MBeanContextImpl () { }

	public MBeanContextImpl (ManagedResource mr, NotificationHandler nh, ManagementServer ms, RelationService rs) {
		managedResource = mr;
		notificationHandler = nh;
		managementServer = ms;
		relationService = rs;
	}
	/** 
	 * @see no.dravivio.mgt.MBeanContext#setResource(no.dravivio.mgt.ManagedResource)
	 */	
	public void setResource(ManagedResource mr) {
		managedResource = mr;
	}
	
	/** 
	 * @see no.dravivio.mgt.MBeanContext#getResource()
	 */	
	public ManagedResource getResource() {
		// A null resource yields null instead of failing. Otherwise the caller gets whatever
		// getResourceImpl returns, not the ManagedResource passed to setResource.
		return managedResource == null ? null : managedResource.getResourceImpl();
	}

	/** 
	 * @see no.dravivio.mgt.MBeanContext#getNotificationHandler()
	 */
	public NotificationHandler getNotificationHandler() {
		return notificationHandler;
	}
	
	/** 
	 * @see no.dravivio.mgt.MBeanContext#setNotificationHandler(no.dravivio.mgt.notification.NotificationHandler)
	 */	
	public void setNotificationHandler(NotificationHandler nh) {
		notificationHandler = nh;
	}

	/** 
	 * @see no.dravivio.mgt.MBeanContext#getManagementServer()
	 */
	public ManagementServer getManagementServer() {
		return managementServer;
	}	

	/** 
	 * @see no.dravivio.mgt.MBeanContext#setManagementServer(no.dravivio.mgt.ManagementServer)
	 */		
	public void setManagementServer(ManagementServer ms) {
		managementServer = ms;
	}
	/**
	 * @see no.dravivio.mgt.MBeanContext#getRelationService()
	 */
	public RelationService getRelationService() {
		return relationService;
	}

	/**
	 * @see no.dravivio.mgt.MBeanContext#setRelationService(no.dravivio.mgt.relation.RelationService)
	 */
	public void setRelationService(RelationService rs) {
		relationService = rs;
	}

	/** 
	 * @see no.dravivio.mgt.MBeanContext#getUserContext()
	 */
	public UserContext getUserContext() {
		// Nothing is cached, so each call reflects the current DefaultUserContext and no setter
		// can change it.
		return DefaultUserContext.getUserContext();	
	}
	
}
