/*
 * A two-column AxxTableModel is built from row arrays, sorted on a column and read back in row
 * order. It is also filtered through TableFilter.getFilteredModel with a map from column name to
 * filter value. The checks show that sorting uses the values' type, that a new row is placed
 * within the current sort, and that filter entries are combined.
 */
package no.dravivio.client.gui.table;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.client.gui.filter.TableFilter;
import no.dravivio.common.OrderedMap;

import org.junit.Test;

/**
 * Rows of a table sorted on a column by the type of its values, new rows put in their place,
 * and rows filtered on the values of a filter window.
 */
public class TableSortFilterTest {

    /**
     * Each row is an OrderedMap keyed by column name, added in array order.
     */
    private static AxxTableModel model(Object[][] rows) {
        AxxTableModel model = new AxxTableModel();
        model.addColumn("Name");
        model.addColumn("Slot");
        for (Object[] r : rows) {
            OrderedMap<String, Object> row = new OrderedMap<String, Object>();
            row.put("Name", r[0]);
            row.put("Slot", r[1]);
            model.add(row);
        }
        return model;
    }

    /**
     * Reads by row index, so the list shows the model's current sorted or filtered order.
     */
    private static List<Object> column(AxxTableModel model, int col) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < model.getRowCount(); i++) {
            values.add(model.getValueAt(i, col));
        }
        return values;
    }

    @Test
    public void rowsSortedByTheirValues() {
        // Ascending on Slot gives null first and then numeric order, so 10 comes after 2, unlike
        // text order.
        AxxTableModel model = model(new Object[][] {{"b", 10}, {"C", 2}, {"a", 33}, {"d", null}});
        model.setSortColumn("Slot", true);
        assertEquals(Arrays.<Object>asList(null, 2, 10, 33), column(model, 1));
        // The new row with Slot 5 lands between 2 and 10 because the sort stays active.
        model.add(new OrderedMap<String, Object>(map("Name", "e", "Slot", 5)));
        assertEquals(Arrays.<Object>asList(null, 2, 5, 10, 33), column(model, 1));

        model.setSortColumn("Name", false);
        // Descending on Name puts "C" between "d" and "b", so case is ignored; plain String order
        // would rank uppercase "C" below every lowercase name.
        assertEquals(Arrays.<Object>asList("e", "d", "C", "b", "a"), column(model, 0));
    }

    @Test
    public void rowsFilteredOnTheWindowsValues() {
        AxxTableModel model = model(new Object[][] {{"Port-1", 1}, {"port-2", 2}, {"Card", 1}});
        // "port*" matches both "Port-1" and "port-2" regardless of case, but not "Card".
        assertEquals(Arrays.<Object>asList("Port-1", "port-2"), column(TableFilter.getFilteredModel(model, map("Name", "port*")), 0));
        // The list matches a Slot of either "1" or "3" against the Integer values, and the empty
        // Name entry excludes no row, so the two slot-1 rows remain.
        assertEquals(Arrays.<Object>asList("Port-1", "Card"),
                column(TableFilter.getFilteredModel(model, map("Slot", Arrays.asList("1", "3"), "Name", "")), 0));
        // No row has both a Name matching "card" and Slot 2, so the filtered model is empty.
        assertEquals(Arrays.<Object>asList(), column(TableFilter.getFilteredModel(model, map("Name", "card", "Slot", "2")), 0));
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... keyValue) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValue.length; i += 2) {
            map.put((String) keyValue[i], keyValue[i + 1]);
        }
        return map;
    }
}
