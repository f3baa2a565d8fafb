/*
 * Starts a service profile holding a config manager, notification handler, MBean container and
 * relation service, then checks how the container finds managed resources: listing them all, by
 * null, by a known id and by an unknown id. The profile is built once per class, while every test
 * gets its own startup, container lookup and shutdown.
 */
package no.dravivio.mgt;

import java.util.Collection;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MBeanContainerTest {

	/**
	 * Shared static state; mbeanContainer is reassigned before every test because the services are
	 * restarted each time.
	 */
	static ServiceProfile mbeanContainerTestProfile = null;
	static ServiceStarter serviceStarter = null;
	static MBeanContainer mbeanContainer = null;
	
	
	@BeforeClass
	public static void runBeforeClass(){
		mbeanContainerTestProfile = new ServiceProfile("MBeanContainerTest");
		
		ServiceProperties configManagerServiceProperties = new ServiceProperties("ConfigManager", "no.dravivio.common.config.ConfigManagerImpl", null);
		ServiceProperties notificationHandlerServiceProperties = new ServiceProperties("NotificationHandler", "no.dravivio.mgt.impl.NotificationHandlerImpl", null);
		ServiceProperties mbeanContainerServiceProperties = new ServiceProperties("MBeanContainer", "no.dravivio.mgt.impl.MBeanContainterImpl", null);
		ServiceProperties relationServiceProperties = new ServiceProperties("RelationService", "no.dravivio.mgt.impl.RelationServiceImpl", null);
		
		mbeanContainerTestProfile.add( configManagerServiceProperties );
		mbeanContainerTestProfile.add( notificationHandlerServiceProperties );
		mbeanContainerTestProfile.add( mbeanContainerServiceProperties );
		mbeanContainerTestProfile.add( relationServiceProperties );
		
		// Only prepares the starter from the profile; the services are started per test in
		// runBeforeEveryTest.
		serviceStarter = ServiceStarter.create( mbeanContainerTestProfile );
	}

	
	@Before
	public void runBeforeEveryTest(){
		// Startup must come before the lookup, so the container used by each test comes from the
		// current startup.
		serviceStarter.startup();
		mbeanContainer = (MBeanContainer)ServiceLocator.getInstance().lookup("MBeanContainer", true);
	}
	
	@After
	public void runAfterEveryTest(){
		// Pairs with the startup in runBeforeEveryTest so the next test starts the services again.
		serviceStarter.shutdown();
	}
	
	@Test
	public void getMResources(){
		Collection<ManagedResource> mResources = mbeanContainer.getMResources();
		Assert.assertNotNull("Excepected collection to be 'not null'", mResources);
		Assert.assertEquals("Excepected collection to contain 1 resource", Integer.valueOf(1), Integer.valueOf(mResources.size()));
	}

	@Test
	public void getMResourceUsingNull(){
		// The cast picks the RID overload; a null RID is expected to give the default resource,
		// whose id is "DBResource".
		ManagedResource defaultResource = mbeanContainer.getMResource( (RID)null );
		Assert.assertNotNull( defaultResource );
		Assert.assertEquals("Expected default resource", "DBResource", defaultResource.getRID().getId() );
	}
	
	@Test
	public void getMResourceByRID(){
		String ridId = "DBResource";
		ManagedResource defaultResource = mbeanContainer.getMResource( new RID( ridId ) );
		Assert.assertNotNull( defaultResource );
		Assert.assertEquals("Expected " + ridId, ridId, defaultResource.getRID().getId() );
	}

	@Test
	public void getMResourceByNonExistingRID(){
		String ridId = "ResourceThatDoesNotExist";
		// An unknown id is expected to give null rather than throw.
		ManagedResource nonExistingResource = mbeanContainer.getMResource( new RID( ridId ) );
		Assert.assertNull( "Expected null", nonExistingResource );
		
	}
	
}
