/*
 * Exercises PollSubscriptionDetails against a service environment started once for the class. That
 * environment has a configuration manager reading from src/test/resources and a mock management
 * server. Each entry test first registers RID PSDT with the mock under SRC_ID, then adds entries
 * and checks how they are grouped by poll interval. getAllEntries counts the groups, and
 * getEntries returns the entries stored under one interval key.
 */
package no.dravivio.mgt.poll;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServerMock;
import no.dravivio.mgt.RID;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Test subscription details
 */
public class PollSubscriptionDetailsTest {
    /**
     * Source id used both when registering the resource with the mock server and when adding
     * entries, so the two match.
     */
    private String SRC_ID = "PollSubscriptionDetailsTest";

    /**
     * Runs once before any test; the services must be initialised and then started before
     * ServiceLocator can hand out the ManagementServer mock used below.
     */
    @BeforeClass
    public static void setUpService() {
        ServiceProfile profile = new ServiceProfile("PollSubscriptionDetailsTest");
        // Points the configuration manager at the test resource tree.
        profile.setProperty("Config.RootDir", "src/test/resources/");

        ServiceProperties configManagerServiceProperties = new ServiceProperties("ConfigManager", "no.dravivio.common.config.ConfigManagerImpl", null);
        ServiceProperties managementServerServiceProperties = new ServiceProperties("ManagementServer", "no.dravivio.mgt.ManagementServerMock", null);
        profile.add(configManagerServiceProperties);
        profile.add(managementServerServiceProperties);

        ServiceStarter starter = ServiceStarter.create(profile);
        // init must come before startup.
        starter.init(null);
        starter.startup();
    }


    @Test
    public void constructorBasics() {
        PollSubscriptionDetails details = new PollSubscriptionDetails("someId");
        assertNotNull(details);
        // A details object built from a single id reports that id as its name too and falls into
        // the DEFAULT group.
        assertEquals("someId", details.getId());
        assertEquals("someId", details.getName());
        assertEquals("DEFAULT", details.getGroup());
    }


    @Test
    public void addOneEntry() {
        // The cast holds because the profile registered ManagementServerMock under the
        // ManagementServer name.
        ManagementServerMock msMock = (ManagementServerMock) ServiceLocator.getInstance().lookup("ManagementServer", false);
        // The resource must be known to the server before addEntry refers to it through SRC_ID.
        msMock.mockInsertResource(new RID("PSDT"), SRC_ID);

        // Verify insert
        PollSubscriptionDetails details = new PollSubscriptionDetails("someId");
        // A fresh details object starts with no groups.
        assertEquals(Integer.valueOf(0), Integer.valueOf(details.getAllEntries().size()));
        details.addEntry(createMoid1(), "NoConfig", SRC_ID, true);
        assertEquals(Integer.valueOf(1), Integer.valueOf(details.getAllEntries().size()));
    }


    @Test
    public void verifyGroupByPollInterval() {
        ManagementServerMock msMock = (ManagementServerMock) ServiceLocator.getInstance().lookup("ManagementServer", false);
        msMock.mockInsertResource(new RID("PSDT"), SRC_ID);

        // Insert
        PollSubscriptionDetails details = new PollSubscriptionDetails("someId");
        assertEquals(Integer.valueOf(0), Integer.valueOf(details.getAllEntries().size()));
        details.addEntry(createMoid1(), "NoConfig1", SRC_ID, true);
        assertEquals(Integer.valueOf(1), Integer.valueOf(details.getAllEntries().size()));
        // NoConfig1 opened the first interval group. NoConfig2 on the same MOID and Att2_1 on the
        // second MOID join that existing group, so the count stays at 1.
        details.addEntry(createMoid1(), "NoConfig2", SRC_ID, true);
        assertEquals(Integer.valueOf(1), Integer.valueOf(details.getAllEntries().size()));
        details.addEntry(createMoid2(), "Att2_1", SRC_ID, true);
        assertEquals(Integer.valueOf(1), Integer.valueOf(details.getAllEntries().size()));

        // Att1_1 has an interval not yet seen and opens a second group; the next three additions
        // reuse existing groups.
        details.addEntry(createMoid1(), "Att1_1", SRC_ID, true);
        assertEquals(Integer.valueOf(2), Integer.valueOf(details.getAllEntries().size()));
        details.addEntry(createMoid1(), "Att1_2", SRC_ID, true);
        assertEquals(Integer.valueOf(2), Integer.valueOf(details.getAllEntries().size()));
        details.addEntry(createMoid1(), "Att1_3", SRC_ID, true);
        assertEquals(Integer.valueOf(2), Integer.valueOf(details.getAllEntries().size()));

        details.addEntry(createMoid2(), "Att2_2", SRC_ID, true);
        assertEquals(Integer.valueOf(2), Integer.valueOf(details.getAllEntries().size()));
        // Att1_4 brings a third interval.
        details.addEntry(createMoid1(), "Att1_4", SRC_ID, true);
        assertEquals(Integer.valueOf(3), Integer.valueOf(details.getAllEntries().size()));

        // Verify
        assertEquals(Integer.valueOf(4), Integer.valueOf(details.getEntries("20000").size()));  // MID1 and MID2
        // The three interval groups hold 4 + 3 + 1 = 8 entries, one for each addEntry call above.
        assertEquals(Integer.valueOf(3), Integer.valueOf(details.getEntries("10000").size()));  // MID1
        assertEquals(Integer.valueOf(1), Integer.valueOf(details.getEntries("90000").size()));  // MID2
        // An interval with no entries yields an empty result rather than null, since size() is
        // called on it directly.
        assertEquals(Integer.valueOf(0), Integer.valueOf(details.getEntries("50000").size()));
    }


    /**
     * Both MOIDs share the PSDT RID registered with the mock and differ in class name and instance
     * part.
     */
    private MOID createMoid1() {
        return new MOID("no.dravivio.mgt.poll.PSDT1", "psdt:1", new RID("PSDT"));
    }


    private MOID createMoid2() {
        return new MOID("no.dravivio.mgt.poll.PSDT2", "psdt:2", new RID("PSDT"));
    }
}
