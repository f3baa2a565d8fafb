package no.dravivio.client.gui.table;

import static org.junit.Assert.assertEquals;

import no.dravivio.common.val.AxxInteger;

import org.junit.Test;

/**
 * A number typed into an empty integer cell is the value the cell takes.
 */
public class AxxIntegerEditorTest {

    @Test
    public void numberTypedIntoEmptyCellIsTaken() {
        AxxIntegerEditor editor = new AxxIntegerEditor();
        // With a null table and value, the cell starts empty. Text set afterwards must be parsed
        // into an AxxInteger holding a Long.
        editor.getTableCellEditorComponent(null, null, true, 0, 0);
        editor.textField.setText("42");
        assertEquals(Long.valueOf(42), ((AxxInteger) editor.getCellEditorValue()).getValue());
    }
}
