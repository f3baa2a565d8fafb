/*
 * Checks that resloveSlotSettings keeps only the slots named by the query's slot settings, and
 * returns them in the order the settings give rather than the order of the slot list.
 */
package no.dravivio.im.common.pm;

import static org.junit.Assert.assertEquals;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * The slots a performance query with slot settings reads.
 */
public class G826SNMPCollectorTest {

    /** Cards in slots 1, 3 and 7 only: asking for slots 7 and 3 gives those two slots. */
    @Test
    public void requestedSlotsArePickedBySlotNumber() {
        // The anonymous subclass makes getSlotClass return "Slot", the class the slot MOIDs below
        // are built with.
        G826SNMPCollector collector = new G826SNMPCollector() {
            protected String getSlotClass() {
                return "Slot";
            }
        };
        RID ne = new RID("NE1");
        MOIDList slots = new MOIDList();
        slots.add(new MOID("Slot", "161:1", ne));
        slots.add(new MOID("Slot", "161:3", ne));
        slots.add(new MOID("Slot", "161:7", ne));
        PMQuerySettings pqs = new PMQuerySettings(null);
        pqs.setSlotSettings(new PMQuerySlotSettings[] {
                new PMQuerySlotSettings(7), new PMQuerySlotSettings(3)});

        // The settings ask for 7, then 3, so the result must hold slots.get(2) ("161:7") and then
        // slots.get(1) ("161:3"), with slot 1 left out.
        MOIDList picked = collector.resloveSlotSettings(pqs, slots);
        assertEquals(2, picked.size());
        assertEquals(slots.get(2), picked.get(0));
        assertEquals(slots.get(1), picked.get(1));
    }
}
