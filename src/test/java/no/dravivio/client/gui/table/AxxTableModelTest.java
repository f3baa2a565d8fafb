/*
 * Tests a table model whose filter shows only the Name column: a row added with Name and Slot must
 * still carry Slot, and, with add monitoring on, must still be marked as added after it is read.
 */
package no.dravivio.client.gui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import no.dravivio.client.util.Filter;
import no.dravivio.common.OrderedMap;

import org.junit.Test;

/**
 * A row added to a page that shows only some of its columns keeps the values of the others.
 */
public class AxxTableModelTest {

    @Test
    public void rowAddedToFilteredPageKeepsHiddenValues() {
        AxxTableModel model = new AxxTableModel();
        // Only Name is listed, so Slot is a hidden column.
        model.setFilter(new Filter(0, new String[] {"Name"}));
        OrderedMap<String, Object> row = new OrderedMap<String, Object>();
        row.put("Name", "port-1");
        row.put("Slot", 3);
        model.addLast(row);
        // Slot is 3, as put into the row, even though the filter hides it.
        assertEquals(3, model.getRow(0).get("Slot"));
    }

    @Test
    public void addedRowOnFilteredPageStaysAddedAfterGetRow() {
        AxxTableModel model = new AxxTableModel();
        model.setFilter(new Filter(0, new String[] {"Name"}));
        model.setMonitorAdd(true);
        OrderedMap<String, Object> row = new OrderedMap<String, Object>();
        row.put("Name", "port-1");
        row.put("Slot", 3);
        model.addLast(row);
        // Reading the row must not clear its added mark.
        model.getRow(0);
        assertTrue(model.isRowAdded(0));
    }
}
