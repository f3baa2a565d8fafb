package no.dravivio.client.gui.editors;

import static org.junit.Assert.assertTrue;

import javax.swing.JComponent;
import javax.swing.JTextField;

import no.dravivio.im.common.TrailTracePattern;

import org.junit.Test;

/**
 * A form field for a trail trace that has no value yet takes the text the user types.
 */
public class OctetStringEditorTest {

    @Test
    public void textTypedIntoAnEmptyFieldBecomesTheValue() {
        OctetStringEditor editor = new OctetStringEditor(TrailTracePattern.class);
        JComponent field = editor.getFormComponent(null, null, null, null);
        ((JTextField) field.getComponent(0)).setText("abc");

        Object value = editor.getCellEditorValue();

        assertTrue(value instanceof TrailTracePattern);
        assertTrue(value.toString().startsWith("abc"));
    }
}
