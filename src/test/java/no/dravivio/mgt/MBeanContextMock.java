package no.dravivio.mgt;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.common.user.UserContext;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.relation.RelationService;

/**
 * MBeanContextMock implements the MBeanContext interface on top of a real configuration.  
 * 
 *  MBeanContextMock is constructed using the newMBeanContextMock() method.
 * 
 * <h1>Use by tests</h1>
 * Uses the real ResourceLocator, ConfigManager, NotificationHandler, MBeanContainer, RelationService and ManagementServer.
 * Creates a ManagedResourceMock and registers it in the MBeanContainer.
 */

public final class MBeanContextMock implements MBeanContext {

	/**
	 * Holds the real services looked up from the started profile; only the managed resource is
	 * simulated.
	 */
	private ManagementServer mockManagementServer;
	private NotificationHandler mockNotificationHandler;
	private RelationService mockRelationService;
	private ManagedResource mockManagedResource;
	
	/**
	 * Creates an instance of MBeanContextMock
	 * 
	 * <p>Only the Resource is simulated; NotificationHandler, RelationService and ManagementServer are the real services
	 * @return the new context mock
	 */
	public static MBeanContextMock newMBeanContextMock() {
		
		// create and populate the service profile
		ServiceProfile mockProfile = new ServiceProfile("MBeanContextMockServiceProfile");
		// The ResourceLocator and ManagementServer are included here, unlike in
		// MBeanContainerTest's profile.
		ServiceProperties resourceLocatorServiceProperties = new ServiceProperties("ResourceLocator", "no.dravivio.mgt.impl.ResourceLocatorImpl", null);
		ServiceProperties configManagerServiceProperties = new ServiceProperties("ConfigManager", "no.dravivio.common.config.ConfigManagerImpl", null);
		ServiceProperties notificationHandlerServiceProperties = new ServiceProperties("NotificationHandler", "no.dravivio.mgt.impl.NotificationHandlerImpl", null);
		ServiceProperties mbeanContainerServiceProperties = new ServiceProperties("MBeanContainer", "no.dravivio.mgt.impl.MBeanContainterImpl", null);
		ServiceProperties relationServiceProperties = new ServiceProperties("RelationService", "no.dravivio.mgt.impl.RelationServiceImpl", null);
		ServiceProperties managementServerProperties = new ServiceProperties("ManagementServer", "no.dravivio.mgt.impl.ManagementServerImpl", null);
		
		mockProfile.add( resourceLocatorServiceProperties );
		mockProfile.add( configManagerServiceProperties );
		mockProfile.add( notificationHandlerServiceProperties );
		mockProfile.add( mbeanContainerServiceProperties );
		mockProfile.add( relationServiceProperties );
		mockProfile.add( managementServerProperties );
		
		// get the starter and prepare the profile
		ServiceStarter starter =  ServiceStarter.create(mockProfile);
		// load the profile
		starter.startup();
		
		// fresh instance of the mock
		MBeanContextMock mock = new MBeanContextMock();
		
		// prepare the services
		
		mock.mockNotificationHandler = (NotificationHandler) ServiceLocator.getInstance().lookup("NotificationHandler", true);
		
		// Lookups must follow starter.startup(), since the services are only registered once the
		// profile is loaded.
		mock.mockRelationService = (RelationService) ServiceLocator.getInstance().lookup("RelationService", true);
		
		mock.mockManagementServer = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true);
		
		// create the managedresource mock using a well-known id
		mock.mockManagedResource = new ManagedResourceMock("ManagedResourceMock"); 
		
		// add the managed resource mock to the moi container
		MBeanContainer container = (MBeanContainer) ServiceLocator.getInstance().lookup("MBeanContainer", true);
		
		// Registers the mock in the container so that lookups by its RID reach it. Each call
		// starts a new profile and inserts another mock.
		container.insertMResource(mock.mockManagedResource);
		
		return mock;
	}

	/**
	 * Creates a MBean in the context of a ManagedResource
	 * 
	 */
	public void insertMockBeanToResource(MOID bean, AttributeList atts) {
		((ManagedResourceMock) this.mockManagedResource).insertMockBean(bean, atts);
	}

	/**
	 * Empties all MBeans in the context of a ManagedResource
	 */
	public void flushAllMockBeansInResource() {
		((ManagedResourceMock) this.mockManagedResource).flushAllMockBeans();
	}
	
	/**
	 * Reads an attributelist for each operation that was executed on a given
	 * MBean
	 * 
	 * @param bean
	 * @param operationName
	 * @return the parameter values passed to the operation
	 */
	public AttributeList readInvokeParameterValues(MOID bean, String operationName) {
		// The cast holds because mockManagedResource is only ever assigned a ManagedResourceMock.
		return ((ManagedResourceMock) this.mockManagedResource).readInvokeParameterValues(bean, operationName);
	}

	@Override
	public ManagementServer getManagementServer() {
		return this.mockManagementServer;
	}

	@Override
	public NotificationHandler getNotificationHandler() {
		return this.mockNotificationHandler;
	}

	@Override
	public RelationService getRelationService() {
		return this.mockRelationService;
	}

	@Override
	public ManagedResource getResource() {
		return this.mockManagedResource;
	}

	// Will return the actual user context and not the mock
	@Override
	public UserContext getUserContext() {
		// Not simulated; it returns whatever the real default user context provides.
		return DefaultUserContext.getUserContext();
	}
}
