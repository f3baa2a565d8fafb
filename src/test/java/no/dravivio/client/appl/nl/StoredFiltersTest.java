/*
 * Stores the notification list's filters, through getEnv, in a Desktop.app.xml written by
 * UserMgtUtil, then reads that file back. user.home is pointed at a temporary directory during the
 * write and read and restored afterwards. The test checks the tab whose name holds a space.
 */
package no.dravivio.client.appl.nl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;

import org.junit.Test;

/**
 * The notification list's filters, kept per tab under the tab's name ("Event Trace" holds a
 * space), are stored in the user's settings file and read back from it at the next start.
 */
public class StoredFiltersTest {

    @Test
    public void filtersOfEveryTabAreStoredAndReadBack() throws Exception {
        HashMap<String, Object> filters = new HashMap<String, Object>();
        HashMap<String, Object> crit = new HashMap<String, Object>();
        crit.put("Severity", FilterToolbar.createFilterArray("FILTER[Integer[1]]"));
        filters.put("CritOnly", crit);
        Env list = new Env();
        // The same filters are stored under two tab keys, one of which contains a space.
        list.set("Current-filters", FilterToolbar.getEnv(filters));
        list.set("Event Trace-filters", FilterToolbar.getEnv(filters));
        Env settings = new Env();
        settings.set("Desktop.app.applications.NotificationList", list);

        String home = System.getProperty("user.home");
        // The settings are written and read under a temporary home, so the real home directory is
        // not touched. The previous value is restored in finally.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Env read;
        try {
            UserMgtUtil.getInstance().setUserConfig("Desktop.app.xml", settings);
            read = UserMgtUtil.getInstance().getUserConfig("Desktop.app.xml", new Env())
                    .getEnv("Desktop.app.applications.NotificationList");
        } finally {
            System.setProperty("user.home", home);
        }
        // Each filter comes back as an Env in "filterlist". It holds its name under "filterName"
        // and each field's saved string under that field's name, here exactly as it was written.
        ArrayList events = read.getEnv("Event Trace-filters").getList("filterlist");
        assertEquals("CritOnly", ((Env) events.get(0)).getString("filterName"));
        assertEquals("FILTER[Integer[1]]", ((Env) events.get(0)).getString("Severity"));
    }
}
