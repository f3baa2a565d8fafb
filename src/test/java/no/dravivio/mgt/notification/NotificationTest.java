package no.dravivio.mgt.notification;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NotificationTest {

    /**
     * A clone made after the map view was built gets a map of its own: an entry put on the clone
     * does not show on the original.
     */
    @Test
    public void clonePutDoesNotReachOriginal() {
        Notification original = new Notification(NotificationType.NT_EVENT, "source", 1);
        // Reading first builds the map view, which is the state the clone has to be taken from.
        original.get(Notification.ATTR_ADDITIONAL_TEXT);

        Notification clone = (Notification) original.clone();
        clone.put("Extra", "value");

        assertEquals("value", clone.get("Extra"));
        assertNull(original.get("Extra"));
    }
}
