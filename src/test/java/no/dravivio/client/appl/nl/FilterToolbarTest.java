/*
 * Checks the static helpers of FilterToolbar. createFilterArray parses a saved filter string, and
 * createExpression turns the per-field values into an expression that NotExprFilter evaluates
 * against alarms. A third test feeds a stored expression filter through getEnv and setConfig and
 * checks that the toolbar keeps it. Building the toolbar needs an image resource and an
 * application context, so the test supplies both.
 */
package no.dravivio.client.appl.nl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;

import org.junit.Test;

/**
 * A saved filter of the notification list (values and ranges of fields, as the settings keep
 * them) made into the filter expression that selects the alarms shown.
 */
public class FilterToolbarTest {

    @Test
    public void savedFilterSelectsAlarms() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        // The Id value is NOT the range 5-6 AND the open range 4-, which has no upper bound.
        values.put("Id", FilterToolbar.createFilterArray("FILTER[OP[!],LogicalValueRange[5-6],OP[AND],LogicalValueRange[4-]]"));
        values.put("Severity", FilterToolbar.createFilterArray("FILTER[Integer[2],OP[OR],Integer[1]]"));
        // The fields are combined so that an alarm must pass both the Id and the Severity parts.
        String expr = FilterToolbar.createExpression(values, NotificationType.NT_ALARM);
        NotExprFilter filter = new NotExprFilter(expr);

        long[] ids = {3, 4, 5, 7};
        // Trace for ids 3, 4, 5 and 7: 3 is below 4; 4 passes; 5 lies in 5-6 and is excluded; 7
        // passes.
        boolean[] shown = {false, true, false, true};
        for (int i = 0; i < ids.length; i++) {
            AlarmNotification alarm = AlarmNotificationFactory.createNotification(new MOID("Port", "1", new RID("NE1")), ids[i]);
            alarm.setSeverity(Severity.SEVERITY_MAJOR);
            assertEquals(expr + " on " + ids[i], shown[i], filter.match(alarm));
            alarm.setSeverity(Severity.SEVERITY_MINOR);
            // MINOR matches neither severity value, so no id passes.
            assertFalse(filter.match(alarm));
        }
        // With no field values, the expression built for type 7 still matches a plain alarm.
        assertTrue(new NotExprFilter(FilterToolbar.createExpression(new HashMap<String, Object>(), 7)).match(
                AlarmNotificationFactory.createNotification(new MOID("Port", "1", new RID("NE1")), 1)));
    }

    /**
     * A severity picked from the offered values (a Severity object) selects the alarms of that
     * severity, also once the filter is saved and read back.
     */
    @Test
    public void pickedSeveritySelectsAlarms() throws Exception {
        ArrayList<Object> picked = new ArrayList<Object>();
        picked.add(Severity.SEVERITY_CRITICAL);
        Map<String, Object> values = new HashMap<String, Object>();
        // The picked Severity object is written as a saved string and parsed back, as a stored
        // filter would be.
        values.put("Severity", FilterToolbar.createFilterArray(FilterToolbar.createFilterString(picked)));
        NotExprFilter filter = new NotExprFilter(FilterToolbar.createExpression(values, NotificationType.NT_ALARM));

        AlarmNotification alarm = AlarmNotificationFactory.createNotification(new MOID("Port", "1", new RID("NE1")), 1);
        alarm.setSeverity(Severity.SEVERITY_CRITICAL);
        assertTrue(filter.match(alarm));
        alarm.setSeverity(Severity.SEVERITY_MAJOR);
        assertFalse(filter.match(alarm));
    }

    /**
     * An expression filter, stored in the settings and read back at the next start, keeps its
     * expression.
     */
    @Test
    public void storedExpressionIsReadBack() {
        // An image resource that finds no images is registered before the toolbar is built.
        ResourceService.getInstance().addResource(ImageResource.ID, new ImageResource() {
            public ImageIcon getImage(String name) {
                return null;
            }
        });
        HashMap<String, Object> filter = new HashMap<String, Object>();
        filter.put("filterType", "expression");
        filter.put("expression", "Severity = 1");
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("Critical", filter);
        FilterToolbar toolbar = new FilterToolbar("NLFilter", "Filter", false, false);
        // The application context is mocked, because setConfig is reached without a running
        // application.
        toolbar.appContext = mock(ApplicationContext.class);

        // getEnv turns the filter map into the settings form, which setConfig reads back. The test
        // expects the filter kept under its name with its expression unchanged.
        toolbar.setConfig(FilterToolbar.getEnv(filters), null, true);
        assertEquals("Severity = 1", ((Map) toolbar.filters.get("Critical")).get("expression"));
    }
}
