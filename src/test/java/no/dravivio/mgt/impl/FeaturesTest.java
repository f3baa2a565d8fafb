/*
 * Starts a service profile of config manager, notification handler, MBean container and relation
 * service, with config read from res/config/ and the container's DBResource typed AxxCraft. The
 * test then checks features through the MBeanContainer found by its service name. setUp starts the
 * services before each test and tearDown shuts them down after it, so each test gets a newly
 * started container.
 */
package no.dravivio.mgt.impl;

import java.util.Properties;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.mgt.MBeanContainer;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The craft's features (res/config/AxxCraft.features.xml) are the default resource's, as the
 * feature viewer lists them; a dynamic one is turned on, a fixed one is not.
 */
public class FeaturesTest {

    private ServiceStarter starter;

    @Before
    public void setUp() {
        ServiceProfile profile = new ServiceProfile("FeaturesTest");
        Properties config = new Properties();
        config.setProperty("Config.RootDir", "res/config/");
        Properties container = new Properties();
        container.setProperty("DBResource.eqType", "AxxCraft");
        profile.add(new ServiceProperties("ConfigManager", "no.dravivio.common.config.ConfigManagerImpl", config));
        profile.add(new ServiceProperties("NotificationHandler", "no.dravivio.mgt.impl.NotificationHandlerImpl", null));
        profile.add(new ServiceProperties("MBeanContainer", "no.dravivio.mgt.impl.MBeanContainterImpl", container));
        profile.add(new ServiceProperties("RelationService", "no.dravivio.mgt.impl.RelationServiceImpl", null));
        starter = ServiceStarter.create(profile);
        starter.startup();
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    @Test
    public void featuresListedAndDynamicOneToggled() {
        // The lookup is by service name, so "MBeanContainer" must match the name this service is
        // registered under in setUp.
        MBeanContainer mc = (MBeanContainer) ServiceLocator.getInstance().lookup("MBeanContainer", true);
        FeatureList features = mc.getFeatures(null, false);
        Assert.assertTrue(features.isDefined("usermanager"));
        Assert.assertFalse(features.isEnabled("techsup"));

        // Both features are turned on here, but afterwards only techsup, the dynamic one, may read
        // as enabled, while view_only_user stays off.
        mc.setFeatureEnabled(null, "techsup", true);
        mc.setFeatureEnabled(null, "view_only_user", true);
        Assert.assertTrue(mc.isEnabled(null, "techsup"));
        Assert.assertFalse(mc.isEnabled(null, "view_only_user"));
    }
}
