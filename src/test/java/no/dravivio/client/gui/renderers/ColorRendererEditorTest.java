/*
 * Checks that reading a composite colour back from the cell editor keeps red as the background and
 * white as the foreground, with no edit made in between.
 */
package no.dravivio.client.gui.renderers;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import no.dravivio.mgt.funcfac.CompositeColor;

import org.junit.Test;

public class ColorRendererEditorTest {

    @Test
    public void editsCompositeColourKeepingItsForeground() {
        ColorRendererEditor editor = new ColorRendererEditor();
        // No table, selected, row 0, column 0; only the value matters here.
        editor.getTableCellEditorComponent(null, new CompositeColor(Color.red, Color.white), true, 0, 0);
        CompositeColor edited = (CompositeColor) editor.getCellEditorValue();
        assertEquals(Color.red, edited.getBackgroundColor());
        assertEquals(Color.white, edited.getForegroundColor());
    }
}
