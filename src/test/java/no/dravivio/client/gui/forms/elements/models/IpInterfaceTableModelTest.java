package no.dravivio.client.gui.forms.elements.models;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.mgt.AttRef;

import org.junit.Test;

/**
 * An edited IP address of an interface row is saved with the row, not only shown in the setup
 * column that the save leaves out.
 */
public class IpInterfaceTableModelTest {

    @Test
    public void editedIpAddressIsSavedWithTheRow() {
        IpInterfaceTableModel model = new IpInterfaceTableModel();
        model.setMonitorAdd(true);
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("IpInterface", new AttRef("1:1"));
        row.put("IpAddress", "10.0.0.1");
        row.put("SubnetMask", "255.255.255.0");
        model.add(row);

        // Set by column name, read by column index. The edited rows must hold the new value, not
        // only the shown row.
        model.setValueAt("10.0.0.2", "IpAddress", 0);

        assertEquals("10.0.0.2", model.getValueAt(0, model.getColumnIndex("IpAddress")));
        // Only one row was edited, so the first edited entry is that row.
        Map edited = (Map) model.getEditedRows().values().iterator().next();
        assertEquals("10.0.0.2", edited.get("IpAddress"));
    }
}
