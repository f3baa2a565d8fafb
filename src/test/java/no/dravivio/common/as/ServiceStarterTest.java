/*
 * Each test builds a profile in memory from name and class pairs, creates a ServiceStarter, and
 * calls init then startup. The tests then check the started services through the ServiceLocator.
 * tearDown shuts the starter down, unbinds "ServiceStarter" and clears the current profile, so the
 * shared locator and ApplicationRunner start the next test empty.
 */
package no.dravivio.common.as;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.mgt.deploy.MBeanDeployImpl;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Services of a profile started as the ApplicationRunner starts them, and found through the
 * ServiceLocator.
 */
public class ServiceStarterTest {

    /**
     * A new folder is made for each test and removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceStarter starter;

    @After
    public void tearDown() {
        // starter stays null when a test fails before create returns, because JUnit makes a new
        // instance for each test.
        if (starter != null) {
            starter.shutdown();
        }
        ServiceLocator.getInstance().unbind("ServiceStarter");
        ApplicationRunner.setCurrentProfile(null);
    }

    private ServiceProfile profile(String... nameAndClass) {
        ServiceProfile profile = new ServiceProfile("Test");
        // Arguments are read in pairs of name then class, so ("A", "x.A", "B", "x.B") gives two
        // services. An odd count makes the last i+1 run past the array's end.
        for (int i = 0; i < nameAndClass.length; i += 2) {
            profile.add(new ServiceProperties(nameAndClass[i], nameAndClass[i + 1], null));
        }
        return profile;
    }

    /** The ConfigManager of a profile runs, reads the profile's config root and goes at shutdown. */
    @Test
    public void profileServiceIsStartedAndLookedUp() throws Exception {
        // The file is read back below through container type "mbeanimpl" and name "T", where key
        // "I" must be found.
        FileWriter w = new FileWriter(new File(tmp.getRoot(), "T.mbeanimpl.xml"));
        w.write("<MBeanImpl><mbean interface=\"I\" impl=\"C\"/></MBeanImpl>");
        w.close();
        ServiceProfile profile = profile("ConfigManager", ConfigManagerImpl.class.getName());
        profile.setProperty("Config.RootDir", tmp.getRoot().getPath());
        ServiceLocator sl = ServiceLocator.getInstance();

        starter = ServiceStarter.create(profile);
        starter.init(null);
        starter.startup();

        BaseService cm = sl.lookup("ConfigManager", false);
        assertTrue(cm instanceof ConfigManagerImpl);
        assertTrue(cm.isReady());
        assertSame(cm, ConfigManager.Default.lookup());
        // Starting the profile makes it the current profile.
        assertSame(profile, ApplicationRunner.getCurrentProfile());
        assertNotNull(((ConfigManager) cm).getContainer("mbeanimpl", "T", false).get("I"));

        starter.shutdown();
        // shutdown unbinds the service and makes it not ready; tearDown's second shutdown then
        // runs on a starter already stopped.
        assertNull(sl.lookup("ConfigManager", false));
        assertFalse(cm.isReady());
    }

    /** A service an earlier service looks up in its init() is started then, before its turn. */
    @Test
    public void laterServiceStartsOnDemand() {
        // The deployer is listed before the ConfigManager it needs.
        starter = ServiceStarter.create(profile("MBeanDeployer", MBeanDeployImpl.class.getName(),
                "ConfigManager", ConfigManagerImpl.class.getName()));
        ServiceLocator sl = ServiceLocator.getInstance();
        assertNull(sl.lookup("ConfigManager", false));

        starter.init(null);
        // After init alone, the later ConfigManager is already ready while the deployer, which
        // looked it up, is not yet.
        assertTrue(sl.lookup("ConfigManager", false).isReady());
        assertFalse(sl.lookup("MBeanDeployer", false).isReady());
        // looked up by the deployer too, but not in the profile and no ConnectorFactory bound
        assertNull(sl.lookup("RelationService", true));
        assertNull(sl.lookup("RelationService", false));

        starter.startup();
        assertTrue(sl.lookup("MBeanDeployer", false).isReady());
    }

    @Test(expected = IllegalStateException.class)
    public void serviceOfUnknownClassFailsTheStart() {
        starter = ServiceStarter.create(profile("Missing", "no.dravivio.NoSuchService"));
        // The unknown class fails init itself, before startup is reached.
        starter.init(null);
    }
}
